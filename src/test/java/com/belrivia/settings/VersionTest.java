/*
 * Robolectric tests of VersionActivity's firmware check and upgrade, run against the in-memory
 * robot and the local HTTP server. Each test opens the screen and has the robot report a version.
 * It offers a firmware through Server and taps check, then reads the 2184 messages the app sends
 * and answers them with 2185 replies. A robot reporting 1104 gets the firmware's download address,
 * while one reporting 1103 gets the bytes themselves in parts. Wait.until pumps the main looper
 * between polls, because the app's background threads post their results to it.
 */
package com.belrivia.settings;

import static com.belrivia.settings.Tab.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belrivia.activity.VersionActivity;
import com.belrivia.support.Robots;
import com.belrivia.support.Server;
import com.belrivia.support.Wait;
import com.belrivia.yaer.R;
import com.tutk.IOTC.Robot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {

	/**
	 * 1500 bytes, so that with 1000-byte parts the firmware splits into one full part and one
	 * 500-byte part.
	 */
	private static final byte[] FIRMWARE = new byte[1500];

	@Before
	public void setUp() {
		// Started before any screen opens, so the server properties are already set when the app
		// first reads them.
		Server.get();
		for (int i = 0; i < FIRMWARE.length; i++) {
			// Each byte is a varied value so that a misplaced byte fails the array comparisons;
			// for example i = 40 gives 280, stored as 24.
			FIRMWARE[i] = (byte) (i * 7);
		}
	}

	@After
	public void tearDown() {
		// Undoes the 1500 ms delay that partReceivedWhileItIsBeingSentIsNotLost sets, which would
		// otherwise slow every IOCtrl sent afterwards.
		Robot.sendTakes(0);
		// File first, then its folders, because File.delete removes a directory only when it is
		// empty.
		new File("/mnt/sdcard/yazai/v1101_ds01_upload").delete();
		new File("/mnt/sdcard/yazai").delete(); // the app's absolute download folder, if the test made it
		new File("/mnt/sdcard").delete();
	}

	/** The robot answers 2440 with its version, model, Wi-Fi and MAC. */
	private static void robotIs(String version) {
		byte[] b = new byte[68];
		// Only 8 bytes are copied, so the version must be 4 characters; for example "1104" gives
		// "1104DS01".
		System.arraycopy((version + "DS01").getBytes(), 0, b, 0, 8);
		System.arraycopy("Home".getBytes(), 0, b, 12, 4);
		System.arraycopy("00:11:22:33:44:55".getBytes(), 0, b, 48, 17);
		// The reply is queued only after the app has sent its 2440 request.
		Robots.sent(2440);
		Robot.reply(2441, b);
	}

	/** Offers the firmware; once the screen shows the robot's version, taps check. */
	private static VersionActivity check(VersionActivity a, String robot, String offered) {
		// The shown name is "V" plus the version, which newerFirmwareSentByAddress reads back as
		// "V1205".
		Server.get().setFirmware(offered, "V" + offered, "DS01", FIRMWARE);
		robotIs(robot);
		String dotted = String.join(".", robot.split(""));
		Wait.until(dotted, () -> text(a, R.id.verson_tv).equals(dotted));
		a.findViewById(R.id.verson_btn_detection).performClick();
		return a;
	}

	private static void upgrade(VersionActivity a) {
		// The button is visible only when the check found a newer firmware; sameFirmwareIsUpToDate
		// sees it GONE.
		Wait.until("the upgrade", () -> a.findViewById(R.id.verson_btn_upgrade).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.verson_btn_upgrade).performClick();
	}

	/** Waits for a firmware message (2184) that matches. */
	private static byte[] part(String what, Predicate<byte[]> match) {
		// A one-element array lets the lambda hand the match back out.
		byte[][] found = new byte[1][];
		// reduce keeps the last match, so a retried message returns the newest copy.
		Wait.until(what, () -> Robot.sent().stream().filter(m -> m.type == 2184 && match.test(m.data))
				.reduce((x, y) -> y).map(m -> found[0] = m.data).isPresent());
		return found[0];
	}

	private static int u16(byte[] b, int offset) {
		// Little-endian 16-bit value: bytes 0xE8 0x03 give 1000.
		return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
	}

	private static void received(int result) {
		byte[] b = new byte[20];
		// The result travels in byte 18 of the 20-byte 2185 reply; the tests send 1, and 2 as well
		// on the address path.
		b[18] = (byte) result;
		Robot.reply(2185, b);
	}

	private static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d == null ? null : d.findViewById(id);
		// Returns "" when there is no dialog or view, so a Wait condition stays false rather than
		// throwing.
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	@Test
	public void newerFirmwareSentByAddress() {
		VersionActivity a = check(new Tab().open(R.id.setting_layrel_ugrage, VersionActivity.class), "1104", "1205");
		assertEquals("1.1.0.4", text(a, R.id.verson_tv));
		assertEquals("机型：DS01", text(a, R.id.models_tv));
		assertEquals("物理地址：00:11:22:33:44:55", text(a, R.id.mac_tv));
		upgrade(a);
		assertEquals("V1205", text(a, R.id.new_verson_tv));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_new_verson).getVisibility());
		// Bytes 0-7 hold version and model, byte 19 is 1, and the URL fills everything from byte
		// 20 on.
		byte[] sent = part("the address", b -> true);
		String url = Server.get().url() + "/media/firmware.bin";
		assertEquals("1205DS01", new String(sent, 0, 8));
		assertEquals(1, sent[19]);
		assertEquals(url, new String(sent, 20, sent.length - 20));
		received(1);
		received(2);
		String upgraded = a.getString(R.string.verson_upgrad_ok);
		Wait.until("upgraded", () -> dialogText(R.id.tv1).equals(upgraded));
		// The prompt's text is followed by "75s)".
		assertEquals(a.getString(R.string.verson_prompt_tv6) + "75s)", dialogText(R.id.tv2));
	}

	@Test
	public void sameFirmwareIsUpToDate() {
		VersionActivity a = check(Tab.direct(VersionActivity.class), "1104", "1104");
		Wait.until("the up-to-date dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.wifi_ok_btn_ok) != null);
		assertEquals(View.GONE, a.findViewById(R.id.verson_btn_upgrade).getVisibility());
	}

	@Test
	public void oldRobotGetsFirmwareInParts() {
		VersionActivity a = check(Tab.direct(VersionActivity.class), "1103", "1205");
		upgrade(a);
		// Part layout: an int at 8 holds the total 1500, u16 at 12 the part count 2, u16 at 14 the
		// part number, u16 at 16 this part's length, and the data starts at 20.
		byte[] first = part("part 1", b -> u16(b, 14) == 1);
		assertEquals(1500, Robots.intAt(first, 8));
		assertEquals(2, u16(first, 12));
		assertEquals(1000, u16(first, 16));
		assertArrayEquals(Arrays.copyOfRange(FIRMWARE, 0, 1000), Arrays.copyOfRange(first, 20, 1020));
		received(1);
		// Awaited only after part 1 was acknowledged.
		byte[] second = part("part 2", b -> u16(b, 14) == 2);
		assertEquals(500, u16(second, 16));
		assertArrayEquals(Arrays.copyOfRange(FIRMWARE, 1000, 1500), Arrays.copyOfRange(second, 20, 520));
		received(1);
		String upgraded = a.getString(R.string.verson_upgrad_ok);
		Wait.until("upgraded", () -> dialogText(R.id.tv1).equals(upgraded));
	}

	@Test
	public void unansweredPartFailsAfterThreeTries() {
		VersionActivity a = check(Tab.direct(VersionActivity.class), "1103", "1205");
		upgrade(a);
		// No 2185 reply is given here, so byte 19 counts the tries of the same part: 1, 2, 3.
		part("try 1", b -> b[19] == 1);
		part("try 2", b -> b[19] == 2);
		part("try 3", b -> b[19] == 3);
		// After the third try, a message with byte 18 set to 1 goes out; its byte 14 holds 1, the
		// low byte of part number 1.
		assertEquals(1, part("give up", b -> b[18] == 1)[14]);
		String failed = a.getString(R.string.verson_upgrad_failure_tv2);
		Wait.until("the failure dialog", () -> dialogText(R.id.tv).equals(failed));
		assertTrue(a.findViewById(R.id.verson_btn_upgrade).getVisibility() == View.GONE);
	}

	@Test
	public void failedDownloadShowsFailure() {
		VersionActivity a = check(Tab.direct(VersionActivity.class), "1103", "1205");
		Wait.until("the upgrade", () -> a.findViewById(R.id.verson_btn_upgrade).getVisibility() == View.VISIBLE);
		// Swapped in after the check found 1205, so the download of /media/firmware.bin gets a
		// 404.
		Server.get().setFirmware("1205", "V1205", "DS01", null);
		upgrade(a);
		String failed = a.getString(R.string.verson_upgrad_failure_tv2);
		Wait.until("the failure dialog", () -> dialogText(R.id.tv).equals(failed));
	}

	@Test
	public void backLeavesBeforeAnUpgrade() {
		VersionActivity a = Tab.direct(VersionActivity.class);
		// Both down and up are sent, as a real key press would be.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void partReceivedWhileItIsBeingSentIsNotLost() {
		VersionActivity a = check(Tab.direct(VersionActivity.class), "1103", "1205");
		// Each IOCtrl send now sleeps 1.5 s, leaving time for the acknowledgement to arrive
		// mid-send.
		Robot.sendTakes(1500);
		upgrade(a);
		String upgrader = VersionActivity.class.getName() + "$";
		// Looks for a thread whose stack has a sendData frame and a frame of a nested class of
		// VersionActivity, meaning part 1 is still being sent.
		Wait.until("part 1 on its way", () -> Thread.getAllStackTraces().values().stream().anyMatch(
				s -> Arrays.stream(s).anyMatch(f -> f.getMethodName().equals("sendData"))
						&& Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(upgrader))));
		received(1);
		part("part 2", b -> u16(b, 14) == 2);
		received(1);
		String upgraded = a.getString(R.string.verson_upgrad_ok);
		Wait.until("upgraded", () -> dialogText(R.id.tv1).equals(upgraded));
	}
}
