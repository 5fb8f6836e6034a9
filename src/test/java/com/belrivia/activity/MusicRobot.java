package com.belrivia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrivia.data.MyDBHelper;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.support.Robots;
import com.belrivia.support.Wait;
import com.tutk.IOTC.Robot;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;

/** The robot's side for the music, talk and play screens: connecting, replies as int fields, what the app sent. */
class MusicRobot {

	/** Forgets the last test's robot and screens; view animations run only as time passes (the app's repeat forever). */
	static void reset() {
		Robots.reset();
		ShadowView.setUseRealViewAnimations(true);
	}

	/** Connects to the stand-in robot, as the main screen does, and waits until a send has gone through. */
	static void connect() throws Exception {
		ConnectionManager manager = ConnectionManager.getInstance();
		RecDataCallBackListener screen = listener();
		// Cleared so no screen sees what the connect brings in.
		manager.setRecDataCallBackListener(null);
		Robots.connect();
		// sendData answers with the result of the send before it: let one go through first
		manager.sendData(1648, new byte[16], 16);
		// ret holds the result of the last send; wait until it reports 0 and the robot has had at
		// least one message.
		Field ret = ConnectionManager.class.getDeclaredField("ret");
		ret.setAccessible(true);
		Wait.until("a send", () -> ret.getInt(manager) == 0 && !Robot.sent().isEmpty());
		// A screen that registered during the connect keeps its listener; otherwise the one from
		// before is put back.
		if (listener() == null) {
			manager.setRecDataCallBackListener(screen);
		}
	}

	/** The robot sends a reply made of little-endian ints; waits until the screen listening has had it. */
	static void reply(int type, int... values) throws Exception {
		// Four bytes per int, low byte first: 633 (0x279) becomes 0x79, 0x02, 0x00, 0x00.
		byte[] data = new byte[values.length * 4];
		for (int i = 0; i < values.length; i++) {
			for (int b = 0; b < 4; b++) {
				data[i * 4 + b] = (byte) (values[i] >> (8 * b));
			}
		}
		ConnectionManager manager = ConnectionManager.getInstance();
		RecDataCallBackListener screen = listener();
		boolean[] had = new boolean[1];
		// A screen must be listening: with none, the wrapper's call fails, and the wait never
		// ends.
		manager.setRecDataCallBackListener(bytes -> {
			screen.onReceiveData(bytes);
			had[0] = true;
		});
		Robot.reply(type, data);
		Wait.until("reply " + type, () -> had[0]);
		// Put the screen's own listener back so later replies skip the wrapper.
		manager.setRecDataCallBackListener(screen);
	}

	private static RecDataCallBackListener listener() throws Exception {
		Field field = ConnectionManager.class.getDeclaredField("listener");
		field.setAccessible(true);
		return (RecDataCallBackListener) field.get(ConnectionManager.getInstance());
	}

	/** Runs the user's step and returns the bytes of the next IOCtrl of this type it sent. */
	static byte[] sends(int type, Runnable step) {
		// Count before the step so an earlier send of the same type is not taken for this one.
		int before = count(type);
		step.run();
		Wait.until("IOCtrl " + type, () -> count(type) > before);
		return Robots.sent(type).data;
	}

	static int count(int type) {
		int n = 0;
		for (Robot.IOCtrl message : Robot.sent()) {
			n += message.type == type ? 1 : 0;
		}
		return n;
	}

	static void tap(AdapterView<?> list, int position) {
		// The item's id is passed as its position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static int drawable(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	static MyDBHelper db() {
		return new MyDBHelper(RuntimeEnvironment.getApplication());
	}

	/** A song of the catalogue as the app's own tables hold it. */
	static ContentValues song(int number, String name, int pic, String iscollect) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		// classes 2, type 1 and groups 1 are what getMusicByid(2, 1, 1) matches in the library
		// test.
		values.put("classes", "2");
		values.put("type", "1");
		values.put("groups", "1");
		values.put("name", name);
		values.put("pic", pic);
		values.put("iscollect", iscollect);
		values.put("isplay", "0");
		values.put("isrecently", "0");
		return values;
	}
}
