/*
 * Walks the add-robot screens under Robolectric. The configuration screen opens AddDeviceActivity,
 * which connects to a robot by uid and password, then asks for a name and saves it, or hands off
 * to the WiFi setup screen. follow() and back() play the system's part: follow builds the screen
 * the last click started and remembers its intent in last, and back passes the finished screen's
 * result to its opener with that intent, so each back must come after its follow. Other tests
 * cover LAN search, QR scanning from camera frames and the quick add through the robot's access
 * point.
 */
package com.belrivia.robot;

import static com.belrivia.robot.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.belrivia.activity.*;
import com.belrivia.support.Robots;
import com.belrivia.support.Wait;
import com.belrivia.yaer.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.Robot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddRobotTest {

	/**
	 * A second robot uid, registered only in the tests that need it.
	 */
	static final String OTHER = "BELRIVIA000000000002";
	private ConfigurationActivity config;
	private AddDeviceActivity add;
	/**
	 * Intent of the screen opened last by follow; back passes it as the request the result
	 * answers.
	 */
	private Intent last;

	@Before
	public void setUp() {
		Robots.reset();
		config = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
	}

	/** Opens the screen that the click started from this one. */
	private <T extends Activity> T follow(Activity from, Class<T> screen) {
		last = shadowOf(from).getNextStartedActivity();
		// Fails if the click started a different screen.
		assertEquals(screen.getName(), last.getComponent().getClassName());
		return Robolectric.buildActivity(screen, last).setup().get();
	}

	/** Hands the result of the finished screen back to the one that opened it. */
	private void back(Activity to, Activity done) {
		assertTrue(done.isFinishing());
		// Forwards the result code and data the finished screen set.
		shadowOf(to).receiveResult(last, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private void openAdd() {
		click(config, R.id.configuration_btn_add);
		add = follow(config, AddDeviceActivity.class);
	}

	private void next(String uid, String pass) {
		((EditText) view(add, R.id.add_device_ed_uid)).setText(uid);
		((EditText) view(add, R.id.add_device_ed_pass)).setText(pass);
		// The button must already be clickable with these values, or the click would prove
		// nothing.
		assertTrue(view(add, R.id.add_device_btn_next).isClickable());
		click(add, R.id.add_device_btn_next);
	}

	private Dialog nameDialog() {
		// Polls, because the name dialog comes up after the connection started by next() and not
		// at once.
		Wait.until("the name dialog", () -> view(dialog(), R.id.add_device_ed_name) != null && dialog().isShowing());
		return dialog();
	}

	@Test
	public void addsRobotByIdOnceNamed() {
		openAdd();
		// With both fields empty the next button is not clickable.
		assertFalse(view(add, R.id.add_device_btn_next).isClickable());
		((EditText) view(add, R.id.add_device_ed_pass)).setText("admin");
		((EditText) view(add, R.id.add_device_ed_uid)).setText("BELRIVIA00000000000");
		// A 19-character uid keeps the button disabled even with a password present.
		assertFalse(view(add, R.id.add_device_btn_next).isClickable());
		next(Robots.UID, Robots.PASSWORD);
		Dialog name = nameDialog();
		// Confirming an empty name shows a toast and saves nothing.
		click(name, R.id.add_device_btn_name);
		assertEquals("设备名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) view(name, R.id.add_device_ed_name)).setText("小乐");
		click(name, R.id.add_device_btn_name);
		// The saved row joins name, uid and password, and both the add and configuration screens
		// close.
		assertEquals(List.of("小乐 " + Robots.UID + " admin"), saved());
		assertTrue(add.isFinishing());
		assertTrue(config.isFinishing());
	}

	@Test
	public void wrongPasswordAndSavedRobotAreRefused() {
		// The robot is saved beforehand, so the later add is refused as a duplicate.
		save("甲", Robots.UID, Robots.PASSWORD);
		openAdd();
		next(Robots.UID, "wrong");
		Dialog connect = dialog();
		// A wrong password shows the password panel in the connect dialog and hides its connecting
		// view.
		Wait.until("the password panel", () -> shown(view(connect, R.id.add_device_lin_password)));
		assertFalse(shown(view(connect, R.id.add_device_layrel_connect)));
		next(Robots.UID, Robots.PASSWORD);
		Dialog name = nameDialog();
		((EditText) view(name, R.id.add_device_ed_name)).setText("小乐");
		click(name, R.id.add_device_btn_name);
		assertEquals("该设备已添加", ShadowToast.getTextOfLatestToast());
		// The earlier row is kept as it was, name included.
		assertEquals(List.of("甲 " + Robots.UID + " admin"), saved());
	}

	@Test
	public void leavingDuringTheWaitAfterConnectingShowsNoNameDialog() throws Exception {
		openAdd();
		next(Robots.UID, Robots.PASSWORD);
		Dialog connect = dialog();
		// Waits for the connected state, then finishes the screen and interrupts its worker
		// threads to cut their pause short.
		Wait.until("connected", () -> shown(view(connect, R.id.add_device_layrel_ok)));
		add.finish();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(AddDeviceActivity.class.getName() + "$")) {
				t.interrupt(); // the user's second passes at once
			}
		}
		join(AddDeviceActivity.class);
		Wait.until("the connect dialog closed", () -> !connect.isShowing());
		// No name dialog opens: the latest dialog is still the closed connect dialog.
		assertEquals(connect, dialog());
	}

	@Test
	public void configureGoesOnToWifiOnceConnected() {
		click(config, R.id.configuration_btn_configuration);
		// Confirming the WiFi dialog opens the add screen, which first starts the system WiFi
		// settings.
		click(dialog(), R.id.wifi_ok_btn_ok);
		add = follow(config, AddDeviceActivity.class);
		assertEquals("android.settings.WIFI_SETTINGS", started(add));
		next(Robots.UID, Robots.PASSWORD);
		// On success the add screen finishes and starts SetWifiActivity with the uid and password
		// it connected with.
		Wait.until("the WiFi screen", () -> add.isFinishing());
		Intent wifi = shadowOf(add).getNextStartedActivity();
		assertEquals(SetWifiActivity.class.getName(), wifi.getComponent().getClassName());
		assertEquals(Robots.UID, wifi.getStringExtra("uid"));
		assertEquals(Robots.PASSWORD, wifi.getStringExtra("pass"));
	}

	@Test
	public void lanSearchMarksSavedRobotsAndFillsNewOnesUid() {
		// Two robots answer the search, and one of them is already saved as 甲.
		Robot.add(OTHER, "admin", "192.168.1.9");
		save("甲", Robots.UID, Robots.PASSWORD);
		openAdd();
		click(add, R.id.add_device_tv_search_device);
		SearchDeviceActivity search = follow(add, SearchDeviceActivity.class);
		// The search button is enabled once the search has ended.
		Wait.until("the search", () -> view(search, R.id.search_iv_search).isEnabled());
		ListView list = (ListView) view(search, R.id.search_list);
		Wait.until("both robots listed", () -> list.getCount() == 2); // the search thread posts once per robot found
		// Result order is not fixed, so the saved robot's row is found through mList.
		int saved = search.mList.get(0).getUid().equals(Robots.UID) ? 0 : 1;
		android.view.View row = list.getAdapter().getView(saved, null, list);
		assertEquals("已添加", text(row.findViewById(R.id.search_ischoose)));
		assertEquals("甲", text(row.findViewById(R.id.search_added_name)));
		row = list.getAdapter().getView(1 - saved, null, list);
		assertEquals("选择", text(row.findViewById(R.id.search_ischoose)));
		assertEquals("192.168.1.9", text(row.findViewById(R.id.search_ip)));
		// Picking the saved robot leaves the screen open; picking the new one returns its uid to
		// the add screen.
		pick(list, saved);
		assertFalse(search.isFinishing());
		pick(list, 1 - saved);
		back(add, search);
		assertEquals(OTHER, text(view(add, R.id.add_device_ed_uid)));

		// With no robots registered, a new search shows the not-found toast and enables the button
		// again.
		Robot.reset();
		click(search, R.id.search_iv_search);
		Wait.until("the toast", () -> "未搜索到设备，请重新搜索".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(view(search, R.id.search_iv_search).isEnabled());
	}

	/** Joins the screen's worker threads that are still running. */
	static void join(Class<?> screen) throws InterruptedException {
		// Matches the screen's inner and anonymous classes by its name plus "$".
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(screen.getName() + "$")) {
				t.join();
			}
		}
	}

	@Test
	public void searchListChangesOnTheMainThreadOnly() throws Exception {
		SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
		ListView list = (ListView) view(search, R.id.search_list);
		// After the worker threads end the list is still empty; the robot shows up only once the
		// wait lets queued main-thread work run.
		join(SearchDeviceActivity.class);
		assertEquals(0, search.mList.size());
		Wait.until("the robot listed", () -> list.getCount() == 1);
		assertEquals(Robots.UID, search.mList.get(0).getUid());
	}

	/** A camera preview frame (NV21) showing the QR code of text. */
	static byte[] frame(String text, int size) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// NV21 holds a size×size luminance plane followed by a half-size chroma plane, so 240
		// gives 57600 + 28800 = 86400 bytes. Chroma is filled with 128, neutral grey, and each
		// luma byte is set row by row to 0 for a dark module or 255 for a light one.
		byte[] frame = new byte[size * size * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		for (int i = 0; i < size * size; i++) {
			frame[i] = code.get(i % size, i / size) ? 0 : (byte) 255;
		}
		return frame;
	}

	static Camera camera(int size) {
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		// A square preview size matching the frames built by frame().
		parameters.setPreviewSize(size, size);
		camera.setParameters(parameters);
		return camera;
	}

	@Test
	public void scannedQrCodeFillsTheUid() throws Exception {
		openAdd();
		click(add, R.id.add_device_tv_scan_qrcode);
		CaptureAddActivity capture = follow(add, CaptureAddActivity.class);
		// A blank frame decodes to nothing and leaves the screen open; the QR frame finishes it
		// with the uid.
		capture.onPreviewFrame(new byte[240 * 240 * 3 / 2], camera(240));
		assertFalse(capture.isFinishing());
		capture.onPreviewFrame(frame(OTHER, 240), camera(240));
		back(add, capture);
		assertEquals(OTHER, text(view(add, R.id.add_device_ed_uid)));
	}

	@Test
	public void quickAddJoinsRobotsAccessPointThenSetsItsWifi() {
		click(config, R.id.configuration_btn_add_fast);
		ChangeWifiActivity change = follow(config, ChangeWifiActivity.class);
		click(change, R.id.chenge_wifi_btn_change);
		Intent scan = shadowOf(change).peekNextStartedActivity();
		assertEquals(CaptureAddActivity.class.getName(), scan.getComponent().getClassName());
		// Answers the scan as if the robot's QR code held Robots.UID, under the extra key "date".
		shadowOf(change).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("date", Robots.UID));
		WifiManager wifi = (WifiManager) change.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int network = shadowOf(wifi).getLastEnabledNetwork().first;
		WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(network);
		// The phone joins an open network named BelriVia_ plus the uid, quoted as
		// WifiConfiguration SSIDs are.
		assertEquals("\"BelriVia_" + Robots.UID + "\"", joined.SSID);
		assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		Wait.until("the WiFi screen", () -> change.isFinishing());
		Intent next = shadowOf(change).getNextStartedActivity();
		assertEquals(SetWifiActivity.class.getName(), next.getComponent().getClassName());
		// The WiFi screen gets type 1, the scanned uid and the password admin.
		assertEquals(1, next.getIntExtra("type", 0));
		assertEquals(Robots.UID, next.getStringExtra("uid"));
		assertEquals("admin", next.getStringExtra("pass"));
	}
}
