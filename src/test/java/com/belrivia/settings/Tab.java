package com.belrivia.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belrivia.activity.MainActivity;
import com.belrivia.data.MyDBHelper;
import com.belrivia.net.ConnectionManager;
import com.belrivia.support.Robots;
import com.belrivia.support.Wait;
import com.belrivia.yaer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen's settings tab with the robot it remembers, and the screens its entries open. */
class Tab {

	final MainActivity main;

	/** The main screen connected to the stand-in robot, on the settings tab. */
	Tab() {
		this(Robots.UID);
		String connected = main.getString(R.string.setting_item_wifi_text3);
		// Reads the main screen's connect_status_tv field directly rather than by view id.
		Wait.until("connected", () -> connected.equals(main.connect_status_tv.getText().toString()));
		main.findViewById(R.id.setting_layout).performClick();
		// Runs the tab switch's posted work before open() taps an entry.
		idle();
	}

	/** The main screen remembering the robot uid, which connects to it. */
	Tab(String uid) {
		// Clears the previous listener and robot state before saving, so the old screen gets none
		// of this test's replies.
		forget();
		ContentValues robot = new ContentValues();
		robot.put("name", "Yaer");
		robot.put("uid", uid);
		robot.put("pass", Robots.PASSWORD);
		new MyDBHelper(RuntimeEnvironment.getApplication()).addDevice(robot);
		// Only create() runs here, so the animations can be cleared before the rest of the
		// lifecycle.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
		main = c.get();
		// their endless animations would keep the looper busy for ever
		main.findViewById(R.id.main_connect_img1).clearAnimation();
		main.findViewById(R.id.main_connect_img2).clearAnimation();
		c.start().postCreate(null).resume().visible();
	}

	/** Taps an entry of the settings tab and opens the screen it starts. */
	<T extends Activity> T open(int entry, Class<T> screen) {
		main.findViewById(entry).performClick();
		return next(main, screen);
	}

	/** Opens a screen straight away, the robot connected. */
	static <T extends Activity> T direct(Class<T> screen) {
		return shown(screen).get();
	}

	/** Opens a screen straight away, the robot connected, with its lifecycle at hand. */
	static <T extends Activity> ActivityController<T> shown(Class<T> screen) {
		forget();
		Robots.connect();
		Intent intent = new Intent().putExtra("uid", Robots.UID).putExtra("pass", Robots.PASSWORD);
		// setup() runs the screen through to resumed and visible.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Forgets the robot and the last test's screen, lest it get this test's replies. */
	private static void forget() {
		ConnectionManager.getInstance().setRecDataCallBackListener(null);
		Robots.reset();
	}

	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Takes the intent off the queue. It fails if another screen was started, or throws if
		// none was started or the intent is implicit.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the toast, then forgets it. */
	static void toast(Activity a, int text) {
		String s = a.getString(text);
		Wait.until(s, () -> s.equals(ShadowToast.getTextOfLatestToast()));
		// Without the reset, a later toast() could match a stale toast with the same text.
		ShadowToast.reset();
	}

	/** Little-endian 4-byte ints, as the robot packs its values. */
	static byte[] ints(int... values) {
		byte[] b = new byte[values.length * 4];
		for (int i = 0; i < b.length; i++) {
			// Index i / 4 picks the value and i % 4 * 8 shifts by 0, 8, 16 or 24. For example,
			// ints(17) gives 17, 0, 0, 0, and ints(-1) gives four 0xFF bytes.
			b[i] = (byte) (values[i / 4] >> (i % 4 * 8));
		}
		return b;
	}

	static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static int textColor(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	/**
	 * Only the object's own class is searched, not its superclasses. Any reflection failure fails
	 * the test.
	 */
	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
