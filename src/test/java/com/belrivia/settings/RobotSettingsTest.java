/*
 * Robolectric tests of the robot settings screens: battery, lights, prompt tones, sensitivity,
 * sleep time and voice. Each test opens a screen through Tab and confirms with Robots.sent that
 * its read request went out. It then answers with a reply, waits for the views to show the values,
 * taps OK and compares a byte range of the write request. Every compared range starts at byte 8 of
 * the request's data. Replies to writes are checked by the toast that Tab.toast waits for: a first
 * byte of 1 gives the success string and 0 the failure string.
 */
package com.belrivia.settings;

import static com.belrivia.settings.Tab.background;
import static com.belrivia.settings.Tab.ints;
import static com.belrivia.settings.Tab.text;
import static com.belrivia.settings.Tab.textColor;
import static com.belrivia.settings.Tab.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrivia.activity.BatteryActivity;
import com.belrivia.activity.SemanticsActivity;
import com.belrivia.activity.SetLightActivity;
import com.belrivia.activity.SetPromptActivity;
import com.belrivia.activity.SetSensitiveActivity;
import com.belrivia.activity.SetSleepActivity;
import com.belrivia.support.Robots;
import com.belrivia.support.Wait;
import com.belrivia.yaer.R;
import com.tutk.IOTC.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RobotSettingsTest {

	/**
	 * Each int becomes one byte, so reply(2673, 55, 1, 0, 0, 0, 0, 0, 0) sends 55 and then 1.
	 */
	private static void reply(int type, int... bytes) {
		Robot.reply(type, bytes(bytes));
	}

	private static byte[] sent(int type, int from, int to) {
		return Arrays.copyOfRange(Robots.sent(type).data, from, to);
	}

	/** Taps OK once more and returns the bytes of the request it sends. */
	private static byte[] again(Activity a, int ok, int type, int from, int to) {
		// Counting before the tap lets the wait see a new request even when its bytes match the
		// previous one.
		long before = Robot.sent().stream().filter(m -> m.type == type).count();
		a.findViewById(ok).performClick();
		Wait.until("another " + type, () -> Robot.sent().stream().filter(m -> m.type == type).count() > before);
		return sent(type, from, to);
	}

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < b.length; i++) {
			// Keeps only the low 8 bits of each value, so values above 127 wrap to negative bytes.
			b[i] = (byte) v[i];
		}
		return b;
	}

	/** The colour of the battery ring. */
	private static int ring(BatteryActivity a) {
		ViewGroup container = a.findViewById(R.id.container);
		// Takes the container's last child and reads its private mBorderPaint by reflection
		// through Tab.field. Adding a view after the ring or renaming that field would break this.
		return ((Paint) Tab.field(container.getChildAt(container.getChildCount() - 1), "mBorderPaint")).getColor();
	}

	private static void battery(BatteryActivity a, int percent, int charging) {
		// Percent goes in byte 0 and the charging flag in byte 1. Waiting for the percent text
		// makes sure the reply was handled before the ring colour is read.
		reply(2673, percent, charging, 0, 0, 0, 0, 0, 0);
		Wait.until(percent + "%", () -> text(a, R.id.batter_tv_shou).equals(percent + "%"));
	}

	@Test
	public void batteryShowsPercentChargingAndRing() {
		BatteryActivity a = new Tab().open(R.id.setting_layrel_battery, BatteryActivity.class);
		Robots.sent(2672);
		// 55% while charging shows both charging views and a battery3 ring; 19% while not charging
		// hides them and gives battery1.
		battery(a, 55, 1);
		TextView percent = a.findViewById(R.id.batter_tv_shou);
		assertEquals("DIN-Alternate-Bold.ttf", shadowOf(percent.getPaint().getTypeface()).getFontDescription().getFamilyName());
		assertEquals(View.VISIBLE, a.findViewById(R.id.battery_iv).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.battery_charging).getVisibility());
		assertEquals(a.getColor(R.color.battery3), ring(a));
		battery(a, 19, 0);
		assertEquals(View.GONE, a.findViewById(R.id.battery_iv).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.battery_charging).getVisibility());
		assertEquals(a.getColor(R.color.battery1), ring(a));
	}

	@Test
	public void batteryRingColourByBand() {
		BatteryActivity a = Tab.direct(BatteryActivity.class);
		// Percent and expected colour at the checked edges: 20 and 39 give battery2, 40 battery3,
		// 60 and 79 battery4, 80 and 100 battery5.
		int[][] bands = { { 20, R.color.battery2 }, { 39, R.color.battery2 }, { 40, R.color.battery3 },
				{ 60, R.color.battery4 }, { 79, R.color.battery4 }, { 80, R.color.battery5 }, { 100, R.color.battery5 } };
		for (int[] band : bands) {
			battery(a, band[0], 0);
			assertEquals(band[0] + "%", a.getColor(band[1]), ring(a));
		}
	}

	@Test
	public void batteryPollsOnlyWhileShown() throws Exception {
		ActivityController<BatteryActivity> c = Tab.shown(BatteryActivity.class);
		Robots.sent(2672);
		c.pause();
		// Real sleeps, because polling is measured in wall time. The first sleep lets a poll
		// already on its way land before the count, and the count must then stay fixed through the
		// second.
		Thread.sleep(3500);
		long polls = Robot.sent().stream().filter(m -> m.type == 2672).count();
		Thread.sleep(3500);
		assertEquals(polls, Robot.sent().stream().filter(m -> m.type == 2672).count());
		c.resume();
		Wait.until("polling again", () -> Robot.sent().stream().filter(m -> m.type == 2672).count() > polls);
		// Paused again so polling stops before the next test runs.
		c.pause();
	}

	@Test
	public void lightsShownFlippedAndSent() {
		SetLightActivity a = new Tab().open(R.id.setting_layrel_light, SetLightActivity.class);
		Robots.sent(2176);
		// eye: mode 2, blue, speed 4; mouth: mode 1, purple, speed 7
		reply(0x881, 2, 3, 4, 1, 5, 7, 0, 0);
		int blue = a.getColor(R.color.blue);
		Wait.until("eye mode 2", () -> textColor(a, R.id.rel1_btn_mode2) == blue);
		assertEquals(a.getColor(R.color.lightcolor), textColor(a, R.id.rel1_btn_mode1));
		assertEquals(R.drawable.me_btn_color_blue_p3x, background(a, R.id.rel1_btn_color3));
		// Eye mode 2 hides both eye panels; mouth mode 1 shows its colour panel but not its speed
		// panel.
		assertEquals(View.GONE, a.findViewById(R.id.eye_color_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.eye_speed_view).getVisibility());
		assertEquals(60, ((SeekBar) a.findViewById(R.id.eye_seekbar)).getProgress());
		assertEquals(blue, textColor(a, R.id.rel2_btn_mode1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.mouth_color_view).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.mouth_speed_view).getVisibility());
		assertEquals(30, ((SeekBar) a.findViewById(R.id.mouth_seekbar)).getProgress());
		a.findViewById(R.id.light_btn_ok).performClick();
		// OK with nothing changed sends the same six values back in bytes 8 to 13 of the 2178
		// request.
		assertArrayEquals(bytes(2, 3, 4, 1, 5, 7), sent(2178, 8, 14));

		a.findViewById(R.id.rel1_btn_color6).performClick();
		a.findViewById(R.id.light_tv_mouth).performClick();
		Wait.until("the mouth panel", () -> a.findViewById(R.id.rl_layout02).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.rl_layout01).getVisibility());
		a.findViewById(R.id.rel2_btn_mode4).performClick();
		// The bytes carry eye colour 6 picked above and mouth mode 4, and the mouth speed becomes
		// 10 with that mode though no bar was moved.
		assertArrayEquals(bytes(2, 6, 4, 4, 5, 10), again(a, R.id.light_btn_ok, 2178, 8, 14));
		a.findViewById(R.id.light_tv_eyes).performClick();
		Wait.until("the eye panel", () -> a.findViewById(R.id.rl_layout01).getVisibility() == View.VISIBLE);
		// A write reply starting with 1 must show the success toast.
		reply(0x883, 1, 0, 0, 0);
		toast(a, R.string.regisy_verify_tv_phone);
	}

	@Test
	public void promptTonesShownAndSent() {
		SetPromptActivity a = new Tab().open(R.id.setting_layrel_prompt, SetPromptActivity.class);
		Robots.sent(2928);
		// Bytes 0 to 3 are boot, WiFi status, run and low battery, as the asserts below check
		// them: on, off, on, off.
		reply(2929, 1, 0, 1, 0, 0, 0, 0, 0);
		CheckBox lowBattery = a.findViewById(R.id.prompt_cry_low_battery);
		Wait.until("the switches", () -> ((CheckBox) a.findViewById(R.id.prompt_cry_boot)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.prompt_cry_boot_wifi_status)).isChecked());
		assertTrue(((CheckBox) a.findViewById(R.id.prompt_cry_boot_run)).isChecked());
		assertFalse(lowBattery.isChecked());
		lowBattery.performClick();
		a.findViewById(R.id.prompt_btn_ok).performClick();
		// Tapping low battery flips only the last of the four bytes.
		assertArrayEquals(bytes(1, 0, 1, 1), sent(3184, 8, 12));
		reply(3185, 1, 0, 0, 0);
		toast(a, R.string.regisy_verify_tv_phone);
	}

	@Test
	public void sensitivityShownSnappedAndSent() {
		SetSensitiveActivity a = new Tab().open(R.id.setting_layrel_sensitive, SetSensitiveActivity.class);
		Robots.sent(2432);
		// Level 3 shows as progress 20, and progress 50 is sent as 6, which fits one level per 10
		// of progress.
		reply(2433, 3, 0, 0, 0);
		SeekBar level = a.findViewById(R.id.sensitive_seekbar);
		Wait.until("level 3", () -> level.getProgress() == 20);
		level.setProgress(47);
		// setProgress alone does not call the listener, so the release is simulated to make the
		// bar snap from 47 to 50.
		a.onStopTrackingTouch(level);
		assertEquals(50, level.getProgress());
		a.findViewById(R.id.sensitive_btn_ok).performClick();
		assertEquals(6, Robots.sent(2434).data[8]);
		reply(2435, 1, 0, 0, 0);
		toast(a, R.string.regisy_verify_tv_phone);
	}

	@Test
	public void sleepTimeShownAndSent() {
		SetSleepActivity a = new Tab().open(R.id.setting_layrel_sleep, SetSleepActivity.class);
		Robots.sent(1634);
		// The chosen time is marked by white text while the others keep sleepcolor; 20 goes out
		// unchanged at byte 8.
		reply(1635, 20, 0, 0, 0);
		int white = a.getColor(R.color.white);
		Wait.until("20 minutes", () -> textColor(a, R.id.btn_twenty) == white);
		assertEquals(a.getColor(R.color.sleepcolor), textColor(a, R.id.btn_no));
		a.findViewById(R.id.sleep_btn_ok).performClick();
		assertEquals(20, Robots.sent(1636).data[8]);
		a.findViewById(R.id.btn_sixty).performClick();
		assertEquals(white, textColor(a, R.id.btn_sixty));
		assertEquals(a.getColor(R.color.sleepcolor), textColor(a, R.id.btn_twenty));
		assertArrayEquals(bytes(60), again(a, R.id.sleep_btn_ok, 1636, 8, 9));
		reply(1637, 1, 0, 0, 0);
		toast(a, R.string.regisy_verify_tv_phone);
	}

	@Test
	public void voiceShownSwappedAndSent() {
		Tab tab = new Tab();
		tab.open(R.id.setting_layrel_chat, SemanticsActivity.class);
		// The chat entry must also start SemanticsActivity; the instance from the semantics entry
		// is the one driven.
		SemanticsActivity a = tab.open(R.id.setting_layrel_semantics, SemanticsActivity.class);
		Robots.sent(1910);
		// Cantonese, English on, henry (17), speed 30, volume 70, tone 50
		Robot.reply(1911, ints(1, 1, 17, 30, 70, 50));
		int white = a.getColor(R.color.white);
		Wait.until("Cantonese", () -> textColor(a, R.id.semantics_Cantonese) == white);
		assertEquals(a.getColor(R.color.blue), textColor(a, R.id.semantics_Mandarin));
		assertTrue(((CheckBox) a.findViewById(R.id.semantics_cry_switch)).isChecked());
		ListView speakers = a.findViewById(R.id.semantics_content_listview);
		// With the switch on, the list holds 2 speakers; turning it off widens the list to 11.
		assertEquals(2, speakers.getAdapter().getCount());
		assertEquals(30, ((SeekBar) a.findViewById(R.id.speed_seekbar)).getProgress());
		assertEquals(70, ((SeekBar) a.findViewById(R.id.volume_seekbar)).getProgress());
		assertEquals(50, ((SeekBar) a.findViewById(R.id.tone_seekbar)).getProgress());
		a.findViewById(R.id.semantics_btn_ok).performClick();
		assertArrayEquals(ints(1, 1, 17, 30, 70, 50), sent(1912, 8, 32));

		a.findViewById(R.id.semantics_cry_switch).performClick();
		assertEquals(11, speakers.getAdapter().getCount());
		// Picking position 2 sends speaker value 2, and Mandarin sends language 0 with the switch
		// now 0.
		speakers.performItemClick(null, 2, 0);
		a.findViewById(R.id.semantics_Mandarin).performClick();
		assertArrayEquals(ints(0, 0, 2, 30, 70, 50), again(a, R.id.semantics_btn_ok, 1912, 8, 32));
		reply(1913, 1, 0, 0, 0);
		toast(a, R.string.regisy_verify_tv_phone);
	}

	/** A result other than 1 tells the setting failed, on every screen that sets one. */
	@Test
	public void refusedSettingShowsFailure() {
		// Each screen paired with its write-reply type. Tab.direct clears the previous screen's
		// listener, so only the newly opened screen gets the refusal.
		Object[][] screens = { { SetLightActivity.class, 0x883 }, { SetPromptActivity.class, 3185 },
				{ SetSensitiveActivity.class, 2435 }, { SetSleepActivity.class, 1637 }, { SemanticsActivity.class, 1913 } };
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Activity a = Tab.direct((Class<? extends Activity>) screen[0]);
			reply((Integer) screen[1], 0, 0, 0, 0);
			toast(a, R.string.regisy_verify_tv_phone2);
		}
	}
}
