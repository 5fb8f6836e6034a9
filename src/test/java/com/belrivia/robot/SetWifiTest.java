/*
 * Robolectric tests of SetWifiActivity. They answer each IOCtrl request with Robot.reply and read
 * what the app sent with Robots.sent and count. networks builds the robot's network-list reply,
 * and robotJoins plays the robot accepting a network, cutting the screen's timed wait short. One
 * test takes the new-robot path (type 1), which ends by naming and saving the robot; the others
 * take the settings path (type 0), including a search again after a failure.
 */
package com.belrivia.robot;

import static com.belrivia.robot.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrivia.activity.*;
import com.belrivia.net.ConnectionManager;
import com.belrivia.support.Robots;
import com.belrivia.support.Wait;
import com.belrivia.yaer.R;
import com.tutk.IOTC.Robot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetWifiTest {

	private SetWifiActivity wifi;

	@Before
	public void setUp() {
		// Clears the shared robot state and the connection manager's querySuccess flag, so nothing
		// from an earlier test leaks into this one.
		Robots.reset();
		ConnectionManager.getInstance().querySuccess = false;
	}

	@After
	public void tearDown() {
		// The real-animation switch is global to the view shadows, so it is turned back off after
		// fromSettingsTabFailureLetsSearchAgainAndSuccessCloses turns it on.
		ShadowView.setUseRealViewAnimations(false);
	}

	/** The robot's list of networks (833): a count, then per network its name in 32 bytes, a byte, lock, signal, saved. */
	static byte[] networks(Object... nameLockSignalSaved) {
		// Four arguments per network; integer division drops any trailing partial group. Two
		// networks make 4 + 2 * 36 = 76 bytes, with the count in byte 0.
		int n = nameLockSignalSaved.length / 4;
		byte[] list = new byte[4 + 36 * n];
		list[0] = (byte) n;
		for (int i = 0; i < n; i++) {
			byte[] name = ((String) nameLockSignalSaved[4 * i]).getBytes();
			// The name fills the start of its 36-byte record, and the zeroed array leaves a
			// shorter name terminated by 0. Lock, signal and saved go at offsets 33 to 35,
			// skipping byte 32.
			System.arraycopy(name, 0, list, 4 + 36 * i, name.length);
			for (int k = 1; k < 4; k++) {
				// Unboxes to Integer and then narrows, so a value above 127 would wrap.
				list[4 + 36 * i + 32 + k] = (byte) (int) (Integer) nameLockSignalSaved[4 * i + k];
			}
		}
		return list;
	}

	private Dialog latest(int id) {
		// Requires the named view inside the showing dialog, so a dialog left from an earlier step
		// is not taken for the expected one.
		Wait.until("the dialog with " + id, () -> dialog() != null && dialog().isShowing() && view(dialog(), id) != null);
		return dialog();
	}

	/** The robot took the network (835): the 60-second dialog, and after the robot's 12 s, a reconnection asking 2160. */
	private void robotJoins() {
		// Taken before the reply, so the last wait can tell a new 2160 query from earlier ones.
		int queries = count(2160);
		Robot.reply(835, new byte[] { 1, 0, 0, 0, 0, 0, 0, 0 });
		assertEquals("59s", text(view(latest(R.id.wifi_dialog_tv_time), R.id.wifi_dialog_tv_time)));
		// Finds the screen's own nested thread sleeping with a timeout and interrupts it. The wait
		// retries until that thread exists.
		Wait.until("the 12 s wait", () -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getName().startsWith(SetWifiActivity.class.getName() + "$")
						&& t.getState() == Thread.State.TIMED_WAITING) {
					t.interrupt(); // the user waits that long; the test does not
					return true;
				}
			}
			return false;
		});
		Wait.until("queries", () -> count(2160) > queries);
	}

	@Test
	public void newRobotGetsNetworkThenItsName() {
		Robots.connect();
		ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		// Type 1 is the new-robot path; tapping OK on its first dialog sends the 832 search
		// request.
		wifi = Robolectric.buildActivity(SetWifiActivity.class, new Intent().putExtra("type", 1)
				.putExtra("uid", Robots.UID).putExtra("pass", Robots.PASSWORD)).setup().get();
		click(latest(R.id.wifi_select_ok), R.id.wifi_select_ok);
		assertEquals(8, Robots.sent(832).data.length);
		// HomeNet is locked with signal 80 and saved; Cafe is open with signal 30. The rows must
		// therefore show different lock icons.
		Robot.reply(833, networks("HomeNet", 1, 80, 1, "Cafe", 0, 30, 0));
		ListView list = (ListView) view(wifi, R.id.wifi_listview);
		Wait.until("the networks", () -> list.getCount() == 2);
		assertEquals("Cafe", text(list.getAdapter().getView(1, null, list).findViewById(R.id.wifi_item_name)));
		ImageView lock = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.wifi_item_image);
		assertEquals(R.drawable.menu_ico_wifisrong_aa3x, shadowOf(lock.getDrawable()).getCreatedFromResId());
		lock = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.wifi_item_image);
		assertEquals(R.drawable.menu_ico_wifisrong_c3x, shadowOf(lock.getDrawable()).getCreatedFromResId());

		pick(list, 0);
		Dialog input = latest(R.id.wifi_ed_passwords);
		assertEquals("HomeNet", text(view(input, R.id.wifi_tv_name)));
		// OK with an empty field only toasts. Seven characters are still rejected, and eight is
		// the shortest password that gets sent.
		click(input, R.id.wifi_btn_ok);
		assertEquals("请输入WiFi密码", ShadowToast.getTextOfLatestToast());
		((EditText) view(input, R.id.wifi_ed_passwords)).setText("1234567");
		click(input, R.id.wifi_btn_ok);
		assertEquals("WiFi密码不能少于8位", ShadowToast.getTextOfLatestToast());
		((EditText) view(input, R.id.wifi_ed_passwords)).setText("12345678");
		click(input, R.id.wifi_btn_ok);
		byte[] sent = Robots.sent(834).data;
		// The 834 request holds the network name from byte 0 and the password from byte 32.
		assertEquals("HomeNet", stringAt(sent, 0));
		assertEquals("12345678", stringAt(sent, 32));

		robotJoins();
		// A first byte of 1 must bring the success toast and the naming dialog.
		Robot.reply(2161, new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		Dialog name = latest(R.id.add_device_ed_name);
		assertEquals("设备联网成功", ShadowToast.getTextOfLatestToast());
		((EditText) view(name, R.id.add_device_ed_name)).setText("小乐");
		click(name, R.id.add_device_btn_name);
		// The robot is saved with pass admin rather than the intent's password, and
		// ConfigurationActivity is finished as well.
		assertEquals(List.of("小乐 " + Robots.UID + " admin"), saved());
		assertTrue(config.isFinishing());
		click(latest(R.id.wifi_ok_btn_ok), R.id.wifi_ok_btn_ok);
		assertTrue(wifi.isFinishing());
	}

	/** The robot's screen for its WiFi as the settings tab opens it, connected, with its search sent. */
	private ActivityController<SetWifiActivity> fromSettings() {
		Robots.connect();
		ActivityController<SetWifiActivity> screen = Robolectric.buildActivity(SetWifiActivity.class, new Intent()
				.putExtra("type", 0).putExtra("uid", Robots.UID).putExtra("pass", Robots.PASSWORD)).setup();
		wifi = screen.get();
		// Looks up the search request sent when the screen opened; the result is discarded.
		Robots.sent(832);
		return screen;
	}

	@Test
	public void openNetworkTakesNoPasswordAndALongOneIsCutToItsField() {
		fromSettings();
		// Cafe now comes first and is open, so OK with no password sends an empty password field.
		Robot.reply(833, networks("Cafe", 0, 30, 0, "HomeNet", 1, 80, 1));
		ListView list = (ListView) view(wifi, R.id.wifi_listview);
		Wait.until("the networks", () -> list.getCount() == 2);
		pick(list, 0);
		click(latest(R.id.wifi_btn_ok), R.id.wifi_btn_ok);
		byte[] sent = Robots.sent(834).data;
		assertEquals("Cafe", stringAt(sent, 0));
		assertEquals("", stringAt(sent, 32));
		pick(list, 1);
		// A 50-character password of which only the first 44 reach the request, so the password
		// ends at byte 76.
		String longPassword = "0123456789".repeat(5);
		((EditText) view(latest(R.id.wifi_ed_passwords), R.id.wifi_ed_passwords)).setText(longPassword);
		click(dialog(), R.id.wifi_btn_ok);
		// Waits for the second send because it may not have gone out by the time the click
		// returns.
		Wait.until("the second network sent", () -> count(834) == 2);
		assertEquals(longPassword.substring(0, 44), stringAt(Robots.sent(834).data, 32));
	}

	@Test
	public void leavingDuringTheWaitShowsNoFailureLater() {
		ActivityController<SetWifiActivity> screen = fromSettings();
		robotJoins();
		Dialog waiting = dialog();
		// The countdown is cancelled and the screen destroyed mid-wait. Idling the main looper for
		// 60 s then must leave the cancelled dialog as the latest, so no failure dialog appeared.
		waiting.cancel();
		wifi.finish();
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(waiting, dialog());
	}

	@Test
	public void fromSettingsTabFailureLetsSearchAgainAndSuccessCloses() {
		ShadowView.setUseRealViewAnimations(true); // the main screen's connecting animation repeats forever
		// Saved first so that MainActivity finds the robot and connects to it when it starts.
		save("甲", Robots.UID, Robots.PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Wait.until("connected", () -> text(view(main, R.id.main_home_connect_connect_status_tv)).equals("已连接"));
		click(main, R.id.setting_layout);
		Wait.until("the settings tab", () -> view(main, R.id.setting_layrel_wifi) != null);
		click(main, R.id.setting_layrel_wifi);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The settings entry must open the screen with type 0.
		assertEquals(0, intent.getIntExtra("type", -1));
		wifi = Robolectric.buildActivity(SetWifiActivity.class, intent).setup().get();
		Robots.sent(832);

		// A first byte of 0 in the 835 reply only toasts, and the robot can still join on the next
		// reply.
		Robot.reply(835, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 });
		Wait.until("the toast", () -> "获取WiFi信息失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		robotJoins();
		// A failed 2161 shows the failure dialog; its OK sends a second 832 search, and a later
		// success finishes the screen with no naming step.
		Robot.reply(2161, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		click(latest(R.id.wifi_failure_btn_ok), R.id.wifi_failure_btn_ok);
		Wait.until("a second search", () -> count(832) == 2);
		robotJoins();
		Robot.reply(2161, new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		Wait.until("closed", () -> wifi.isFinishing());
	}
}
