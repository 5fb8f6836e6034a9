/*
 * Drives the app's launch, main screen, head picture editor, QR scanner and light screen as a user
 * would. Each test starts from Robots.reset with no saved photo file. tearDown turns real view
 * animations back off and deletes the photo again. main() saves one robot and waits for the
 * connected status. Results between screens are passed back by hand with receiveResult, since no
 * activity manager runs them.
 */
package com.belrivia.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrivia.data.MyDBHelper;
import com.belrivia.support.Robots;
import com.belrivia.support.Wait;
import com.belrivia.twodimensioncode.EncodingHandler;
import com.belrivia.view.RotateAnimation;
import com.belrivia.yaer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

/** The app's start and the screens issue 4 wrote, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the file the portrait screen writes for a chosen picture. It is deleted before and
	 * after each test, so isFile proves that this test's save made it.
	 */
	private final File photo = new File("mnt/sdcard/a/pSaved.jpg");

	@Before
	public void setUp() {
		Robots.reset();
		photo.delete();
	}

	@After
	public void tearDown() {
		ShadowView.setUseRealViewAnimations(false);
		photo.delete();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherOpensLogin() {
		// The launch intent comes from the manifest's launcher entry and must name LoginActivity.
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
		assertEquals(app.getString(R.string.login_login), text(login, R.id.login_btn_login_blue));
	}

	/** The main screen with one saved robot, connected to the stand-in. */
	private MainActivity main() {
		// The robot row is saved before main is built, so main finds it on setup and shows its
		// name.
		ContentValues robot = new ContentValues();
		robot.put("name", "小乐");
		robot.put("uid", Robots.UID);
		robot.put("pass", Robots.PASSWORD);
		new MyDBHelper(app).addDevice(robot);
		// its connection arrows repeat forever (an AnimationSet of infinite parts), which the host's animation
		// runner would play without end: leave view animations to drawing, which the host does not do
		ShadowView.setUseRealViewAnimations(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String connected = app.getString(R.string.setting_item_wifi_text3);
		// Connecting completes later, so this polls the status text until it reads connected.
		Wait.until("connected", () -> text(main, R.id.main_home_connect_connect_status_tv).equals(connected));
		return main;
	}

	@Test
	public void mainConnectsAndMenuSlides() {
		MainActivity main = main();
		assertEquals("小乐", text(main, R.id.main_device_name_tv));
		Robots.sent(1648); // connected: the heartbeat starts
		View head = main.findViewById(R.id.layout_home_content_head_iv);
		View shade = main.findViewById(R.id.main_home_content_dialog_view);
		head.performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_home_menu_head_iv).getVisibility());
		assertEquals("小乐", text(main, R.id.layout_home_menu_device_name));
		assertEquals(View.GONE, head.getVisibility());
		assertEquals(View.VISIBLE, shade.getVisibility());
		// a tap on the content beside the open menu closes it
		ViewGroup menu = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// At screenWidth - 1 the tap lands at the right edge, beside the open menu.
		float x = main.screenWidth - 1;
		// A down and an up at the same point make a tap. It closes the menu, so head shows again
		// and the shade goes.
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 100, 0));
		assertEquals(View.VISIBLE, head.getVisibility());
		assertEquals(View.GONE, shade.getVisibility());
	}

	@Test
	public void headPictureAndNameReachMain() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.layout_home_content_head_iv).performClick();
		main.findViewById(R.id.layout_home_menu_head_iv).performClick();
		// The editor is built from the very intent main started, with request code 1002, so it
		// shows the robot's name.
		IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1002, open.requestCode);
		Activity portrait = Robolectric.buildActivity(HeadPortraitActivity.class, open.intent).setup().get();
		assertEquals("小乐", text(portrait, R.id.head_portrait_ed_name));

		portrait.findViewById(R.id.head_portrait_iv).performClick();
		IntentForResult pick = shadowOf(portrait).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// A 40×40 PNG is registered under a content URI and returned as the picked image. The
		// portrait screen reads it from there and writes the photo file.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(portrait).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		assertTrue(photo.isFile());
		((TextView) portrait.findViewById(R.id.head_portrait_ed_name)).setText("乐乐");
		portrait.findViewById(R.id.head_portrait_btn_save).performClick();
		portrait.findViewById(R.id.head_portrait_layrel_top_back).performClick();
		assertTrue(portrait.isFinishing());

		// The portrait's result code and intent are handed to main as the result for request 1002.
		shadowOf(main).receiveResult(open.intent, shadowOf(portrait).getResultCode(), shadowOf(portrait).getResultIntent());
		assertEquals("乐乐", text(main, R.id.main_device_name_tv));
		// The content head and the menu head must show the same 40-pixel bitmap.
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.layout_home_content_head_iv)).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth()); // the picture chosen, not the 2×2 placeholder
		assertEquals(shown, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.layout_home_menu_head_iv)).getDrawable()).getBitmap());
	}

	@Test
	public void scanReadsRobotUid() throws Exception {
		Activity add = Robolectric.buildActivity(AddDeviceActivity.class, new Intent().putExtra("type", 1)).setup().get();
		add.findViewById(R.id.add_device_tv_scan_qrcode).performClick();
		IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(1005, scan.requestCode);
		Activity capture = Robolectric.buildActivity(CaptureAddActivity.class, scan.intent).setup().get();

		// The camera is read from the capture screen's field so the frame can match its preview
		// size.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		Bitmap code = EncodingHandler.createQRCode(Robots.UID, 240);
		// The frame is YUV 4:2:0, with width × height luma bytes plus half that again for chroma.
		// All bytes start at 255, and only the luma plane gets the code.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Code pixel (x, y) goes to luma row y + 20, column x + 20: black becomes 0 and
				// anything else 255. For example, pixel (0, 0) lands at 20 × width + 20.
				frame[(y + 20) * size.width + x + 20] = (byte) (code.getPixel(x, y) == Color.BLACK ? 0 : 255);
			}
		}
		// The frame reaches the screen's preview callback as a camera frame would. The screen
		// decodes it and finishes with the uid.
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		shadowOf(add).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals(Robots.UID, text(add, R.id.add_device_ed_uid));

		add.findViewById(R.id.add_device_tv_scan_qrcode).performClick();
		scan = shadowOf(add).getNextStartedActivityForResult();
		capture = Robolectric.buildActivity(CaptureAddActivity.class, scan.intent).setup().get();
		// Going back without scanning returns no data, so the uid field stays empty.
		capture.findViewById(R.id.capture_layrel_top_back).performClick();
		shadowOf(add).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("", text(add, R.id.add_device_ed_uid)); // back: no data
	}

	@Test
	public void lightPanelsFlip() {
		Activity light = Robolectric.buildActivity(SetLightActivity.class).setup().get();
		View eyes = light.findViewById(R.id.rl_layout01);
		View mouth = light.findViewById(R.id.rl_layout02);
		light.findViewById(R.id.light_tv_mouth).performClick();
		// idle runs the posted flip steps so the visibility swap has happened before the asserts.
		shadowOf(getMainLooper()).idle();
		// The container is turned with the app's own RotateAnimation, not the platform class of
		// that name.
		assertTrue(light.findViewById(R.id.container).getAnimation() instanceof RotateAnimation);
		assertEquals(View.GONE, eyes.getVisibility());
		assertEquals(View.VISIBLE, mouth.getVisibility());
		light.findViewById(R.id.light_tv_eyes).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, eyes.getVisibility());
		assertEquals(View.GONE, mouth.getVisibility());
	}
}
