/*
 * Runs the app's Start entry point with a script of typed steps fed through System.in, captures
 * everything it prints to System.out, and cuts that transcript into one chunk per step so each
 * test can check what a given step showed or sent. The gallery, speaker and screen shadows named
 * in @Config replace the platform parts Start drives. setUp resets Robots and removes the saved
 * photo, and tearDown restores view animations and the AudioRecord source and removes the photo
 * again. Tests that need a known device first store one in the database with saveRobot.
 */
package com.belrivia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.belrivia.data.MyDBHelper;
import com.belrivia.robot.SavedRobotTest;
import com.belrivia.support.Robots;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The start as a user drives it: the steps typed, what it prints of the screens and of what the app sent out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { SavedRobotTest.Gallery.class, Start.Speaker.class, Start.Screen.class })
public class StartTest {

	// Relative path the picture test expects the app to write after a head portrait is picked; it
	// is deleted before and after each test so a file left by an earlier run cannot satisfy that
	// check.
	private final File photo = new File("mnt/sdcard/a/pSaved.jpg");

	@Before
	public void setUp() {
		Robots.reset();
		photo.delete();
	}

	@After
	public void tearDown() {
		ShadowView.setUseRealViewAnimations(false);
		ShadowAudioRecord.clearSource();
		photo.delete();
	}

	// Swaps in the script as standard input and a byte buffer as standard output, runs Start to
	// completion, and returns the whole transcript decoded as UTF-8 so the non-ASCII labels
	// compare correctly.
	private static String start(String... steps) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		// Steps are joined with newlines, so each one reaches Start as a separate input line.
		System.setIn(new ByteArrayInputStream(String.join("\n", steps).getBytes("UTF-8")));
		// Auto-flush keeps every println in the buffer even if run throws before finishing.
		System.setOut(new PrintStream(shown, true, "UTF-8"));
		try {
			new Start().run();
		} finally {
			// Restoring in finally means a failing run cannot leave later tests reading the script
			// or printing into a dead buffer.
			System.setIn(in);
			System.setOut(out);
		}
		return shown.toString("UTF-8");
	}

	/** What the start printed for the step-th step (0: the first screen): its refusal, what the app sent, the screen. */
	private static String after(String shown, int step) {
		List<String> steps = new ArrayList<String>();
		String current = "";
		for (String line : shown.split("\n")) {
			// A new chunk starts at a line beginning with "! ", "-> " or "== " only once the
			// current chunk already holds a screen header, so a refusal or sent message stays in
			// front of the screen that follows it; for "== A", "-> x", "== A" the chunks are "==
			// A" and then "-> x" plus "== A". Asking for a step past the last chunk throws
			// IndexOutOfBoundsException.
			if (line.matches("(!|->|==) .*") && current.contains("== ")) {
				steps.add(current);
				current = "";
			}
			current += line + "\n";
		}
		// The text after the last break is never added inside the loop, so it is added here.
		steps.add(current);
		return steps.get(step);
	}

	// Stores a device row with a name, Robots.UID and Robots.PASSWORD through
	// MyDBHelper.addDevice, giving the app a saved robot before Start opens the main screen.
	private static void saveRobot() {
		ContentValues robot = new ContentValues();
		robot.put("name", "小乐");
		robot.put("uid", Robots.UID);
		robot.put("pass", Robots.PASSWORD);
		new MyDBHelper(RuntimeEnvironment.getApplication()).addDevice(robot);
	}

	@Test
	public void theRobotsPartReachesTheScreensAndWhatTheAppSendsShows() throws Exception {
		saveRobot();
		String shown = start("offline " + Robots.UID, "open MainActivity", "wait",
				"robotadd " + Robots.UID + " admin", "click main_home_contont_connect_tv_xia2", "wait",
				"click setting_layout", "click setting_layrel_battery", "robot 2673 4b01000000000000", "back");
		// Step 3 is the first wait, taken while the robot is offline, so the home screen shows its
		// connect-error label.
		assertTrue(after(shown, 3).contains("[layout_home_content_connect_error]"));
		assertTrue(after(shown, 6).contains("已连接"));
		assertTrue(after(shown, 6).contains("-> robot 1648 00000000000000000000000000000000"));
		// The chunk itself is the assertion message, so a failure prints what step 9 showed.
		assertTrue(after(shown, 9), after(shown, 9).contains("75%"));
		// The request may be printed when the battery screen opens or together with the reply, so
		// steps 8 and 9 are checked together.
		assertTrue((after(shown, 8) + after(shown, 9)).contains("-> robot 2672 "));
		// back closes the battery screen alone, and the main screen does not connect again
		assertTrue(after(shown, 10).contains("== MainActivity"));
		assertTrue(after(shown, 10).contains("已连接"));
	}

	@Test
	public void keysAndTapsActAsOnAPhone() throws Exception {
		String shown = start("open MainActivity", "click main_home_content_add_tv2", "click configuration_btn_add",
				"click add_device_btn_next", "type add_device_ed_pass admin", "click add_device_tv_scan_qrcode",
				"scan " + Robots.UID, "back", "back", "back", "back");
		// Step 4 taps next before any password is typed and gets a refusal line instead of a
		// screen change.
		assertTrue(after(shown, 4).contains("! it takes no tap now"));
		assertTrue(after(shown, 6).contains("== CaptureAddActivity"));
		assertTrue(after(shown, 7).contains("[add_device_ed_uid] " + Robots.UID));
		// back goes through each screen's own key handling: the window's focus lets AddDeviceActivity hide the keyboard
		assertTrue(after(shown, 8).contains("== ConfigurationActivity"));
		assertTrue(after(shown, 9).contains("== MainActivity"));
		// The first back on the main screen only shows the toast; the second, in step 11, ends the
		// start, so no main screen follows it.
		assertTrue(after(shown, 10).contains("-- toast: 再按一次退出"));
		assertFalse(after(shown, 11).contains("== MainActivity"));
	}

	/** How many bytes of talk the robot got in one step. */
	private static int talk(String screen) {
		// Only the first audio line in the chunk is read, and a chunk without one counts as 0
		// bytes.
		Matcher bytes = Pattern.compile("-> robot audio \\d+ frames, (\\d+) bytes").matcher(screen);
		return bytes.find() ? Integer.parseInt(bytes.group(1)) : 0;
	}

	@Test
	public void listeningPlaysTheRobotAndTalkGoesAtTheMicrophonesPace() throws Exception {
		saveRobot();
		// Each audio step hands the app a 16-byte frame; the check for a 32-byte speaker write
		// follows from it.
		String frame = "audio 000102030405060708090a0b0c0d0e0f";
		String shown = start("open MainActivity", "wait", "click call_layout", "click call_layout_iv_call_in", frame, frame,
				frame, frame, "press call_layout_btn_call_out", "wait", "release call_layout_btn_call_out",
				"click call_layout_iv_call_in");
		assertTrue(after(shown, 4).contains("[call_layout_iv_call_in] image talk_btn_listen_s3x"));
		assertTrue(shown.contains("-> speaker 32 bytes"));
		// 8000 A-law bytes a second
		int sent = talk(after(shown, 9)) + talk(after(shown, 10)) + talk(after(shown, 11));
		// The upper bound is four seconds of talk at that rate (8000 × 4 = 32000 bytes), summed
		// over the press, wait and release steps; the sent count is the assertion message.
		assertTrue(String.valueOf(sent), sent > 0 && sent < 8000 * 4);
		assertTrue(after(shown, 11).contains("-> robot 849 "));
		assertTrue(after(shown, 12).contains("[call_layout_iv_call_in] image talk_btn_listen_n3x"));
	}

	@Test
	public void pictureSeekBarsAnimationsAndGalleryAsOnAPhone() throws Exception {
		saveRobot();
		// A real 40×40 PNG on disk gives the pick step an image to load; it is deleted once Start
		// returns, before the checks.
		File picture = File.createTempFile("picture", ".png");
		try (FileOutputStream png = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		String shown = start("open HeadPortraitActivity", "click head_portrait_iv", "pick " + picture, "back",
				"open SetLightActivity", "click light_tv_mouth", "seek mouth_seekbar 40", "back",
				"open QrCodeActivity", "click btn_share");
		picture.delete();
		// Step 2 taps the portrait, which must ask the system for an image through GET_CONTENT.
		assertTrue(after(shown, 2).contains("-> intent android.intent.action.GET_CONTENT image/*"));
		assertTrue(after(shown, 3).contains("[head_portrait_iv] image picture"));
		assertTrue(photo.isFile());
		// the flip ends, and the mouth's panel shows
		assertTrue(after(shown, 6).contains("[mouth_seekbar] seek 0 of 100"));
		assertTrue(after(shown, 7).contains("[mouth_seekbar] seek 40 of 100"));
		// Sharing the QR code must go out as a chooser around a SEND intent carrying a file URI.
		assertTrue(after(shown, 10).contains("-> intent android.intent.action.CHOOSER android.intent.action.SEND image/* file:"));
	}
}
