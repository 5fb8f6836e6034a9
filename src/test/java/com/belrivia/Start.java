/*
 * Runs the app under Robolectric as one JUnit test and drives it from standard input, one command
 * per line. run() installs the shadows, registers the robot, starts AccountServer and points the
 * server properties at it, then opens the launcher screen. For each line, step acts, settle
 * advances the main looper by the real time that has passed and follows screens opened and
 * finished, and print reports what changed. stack holds the open screens with the top first.
 * requestCodes routes results to the right screen, and the counters sent, audio and toasts make
 * each message print once.
 */
package com.belrivia;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioTrack;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivia.robot.SavedRobotTest;
import com.belrivia.server.AccountServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.Robot;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's start here: runs the manifest's launcher activity under Robolectric, the app's host, with the
 * stand-in robot registered and the stand-in account and media server on this machine, and prints what the
 * screen shows and what the app sent out. Each line read is a user's step, or the robot's: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Robot and account credentials registered by run.
	 */
	public static final String ROBOT_UID = "BELRIVIA000000000001";
	public static final String ROBOT_PASSWORD = "admin";
	public static final String PHONE = "13800000000";
	public static final String PHONE_PASSWORD = "123456";
	/**
	 * Printed when a line matches no command.
	 */
	private static final String STEPS = "click ID | type ID TEXT | item ID N | press ID | release ID | seek ID N | back | open NAME"
			+ " | pick PATH | scan TEXT | robot TYPE HEX | audio HEX | robotadd UID PASSWORD | offline UID | wait | quit";

	/** The phone's microphone: silence, at the pace the app records (8000 16-bit samples a second, 16 bytes a ms). */
	private static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
		@Override
		public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
			try {
				Thread.sleep(size / 16);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			Arrays.fill(buffer, offset, offset + size, (byte) 0);
			return size;
		}
	};

	/** The host's AudioTrack, which also takes 16-bit samples here: counts the bytes the phone played. */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		/**
		 * Atomic because it may be written on a different thread from print, which reads and
		 * resets it.
		 */
		static final AtomicLong played = new AtomicLong();

		@Implementation
		protected int native_write_short(short[] samples, int offset, int size, int format, boolean blocking) {
			// Two bytes a sample: 160 samples add 320.
			played.addAndGet(2L * size);
			return size;
		}
	}

	/** The host's activity as a phone's: back calls the screen's own finish(), the focus is its window's. */
	@Implements(Activity.class)
	public static class Screen extends ShadowActivity {
		@Implementation
		protected void onBackPressed() {
			// Going straight to finish() lets settle take the screen off the stack and pass its
			// result back.
			realActivity.finish();
		}

		@Implementation
		protected View getCurrentFocus() {
			return realActivity.getWindow().getDecorView().findFocus();
		}
	}

	/**
	 * Open screens, top first: push and peek both work at the head.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The wall-clock ms the main looper has been advanced to.
	 */
	private long clock = System.currentTimeMillis();
	private int toasts, sent, audio;
	/**
	 * The request code each open screen was started with; -1 comes from startActivity, and such a
	 * screen returns no result.
	 */
	private final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();
	/**
	 * The last picture request seen by outside, waiting for a pick line; null when there is none.
	 */
	private Intent request;
	/**
	 * The last enabled network that print reported, compared by reference.
	 */
	private Pair<Integer, Boolean> joined;

	/**
	 * Allows a plain java launch: JUnit runs the one test, each failure's trace is printed, and
	 * the exit code is 0 on success and 1 otherwise.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	@Config(shadows = { SavedRobotTest.Gallery.class, Speaker.class, Screen.class })
	public void run() throws Exception {
		// view animations move as the screen is drawn, which the start does as the host's clock follows the real one:
		// they run to their end, and the main screen's endlessly repeating arrows take only the time that passes
		ShadowView.setUseRealViewAnimations(true);
		ShadowAudioRecord.setSource(MICROPHONE);
		Robot.add(ROBOT_UID, ROBOT_PASSWORD, "127.0.0.1");
		AccountServer server = new AccountServer();
		server.start();
		server.addAccount(PHONE, PHONE_PASSWORD);
		server.setFirmware("1114", "v1.1.1.4", "DS01", new byte[3000]);
		System.setProperty("belrivia.server", server.url());
		System.setProperty("belrivia.media", server.url());
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// The stack is checked before reading, so no line is read once the app has closed; end of
		// input or quit also stops the loop.
		for (String line; !stack.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit");) {
			try {
				step(line.trim());
			} catch (Exception e) {
				// A failing step is printed, and the loop still settles and prints.
				System.out.println("! " + e);
			}
			settle();
			print();
		}
		server.stop();
	}

	/** Opens a screen as a phone does: the old one pauses, the new one starts, then the old one stops. */
	private void open(Intent intent, int requestCode) throws ClassNotFoundException {
		// pause() returns the controller, so old is the paused top screen, or null for the first
		// screen.
		ActivityController<? extends Activity> old = stack.isEmpty() ? null : stack.peek().pause();
		// The class comes from the intent's component name; asSubclass throws ClassCastException
		// if it is not an Activity.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the new screen through create, start and resume.
		stack.push(Robolectric.buildActivity(screen, intent).setup());
		requestCodes.put(stack.peek().get(), requestCode);
		if (old != null) {
			old.stop();
		}
		// Settling here follows a screen that starts another at once before open returns.
		settle();
	}

	private void step(String line) throws Exception {
		// At most three parts, so the last keeps its spaces: "type ID hi there" gives TEXT "hi
		// there".
		String[] words = line.split(" ", 3);
		// rest is everything after the command word, used by single-argument commands.
		String rest = line.substring(words[0].length()).trim();
		Activity top = stack.peek().get();
		if (words[0].equals("back")) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Down then up, as one key press; a showing dialog gets them instead of the screen.
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (dialog != null && dialog.isShowing()) {
					dialog.dispatchKeyEvent(key);
				} else {
					top.dispatchKeyEvent(key);
				}
			}
		} else if (words[0].equals("wait")) {
			// Two rounds, at least a second, for work that outlasts one settle.
			settle();
			settle();
		} else if (words[0].equals("open")) {
			// NAME is a simple class name in the activity package; the next settle picks up the
			// start.
			top.startActivity(new Intent().setClassName(app, "com.belrivia.activity." + rest));
		} else if (words[0].equals("robot")) {
			// TYPE goes through Integer.decode, so it can be decimal or 0x hex; the hex payload
			// may be left out.
			Robot.reply(Integer.decode(words[1]), bytes(words.length > 2 ? words[2] : ""));
		} else if (words[0].equals("audio")) {
			Robot.audio(bytes(rest));
		} else if (words[0].equals("robotadd")) {
			Robot.add(words[1], words[2], "127.0.0.1");
		} else if (words[0].equals("offline")) {
			Robot.remove(rest);
		} else if (words[0].equals("scan")) {
			scan(top, rest);
		} else if (words[0].equals("pick")) {
			if (request == null) {
				throw new IllegalStateException("no screen asked for a picture");
			}
			// The file's bytes are served under one fixed content Uri, which reaches the top
			// screen with RESULT_OK as the answer to the saved request.
			Uri picture = Uri.parse("content://media/external/images/media/1");
			shadowOf(app.getContentResolver()).registerInputStream(picture, new FileInputStream(rest));
			shadowOf(top).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
			// Each picture request takes one pick.
			request = null;
		} else if (words.length > 1 && words[0].matches("click|type|item|press|release|seek")) {
			// Commands that touch a view need an ID; without one the usage is printed.
			touch(words[0], find(words[1]), words.length > 2 ? words[2] : "");
		} else {
			System.out.println("? " + STEPS);
		}
	}

	/** What a finger does to the view. */
	private void touch(String how, View view, String text) {
		if (how.equals("type")) {
			// Focus comes first, so the view is the one getCurrentFocus returns when its text
			// changes.
			view.requestFocus();
			((TextView) view).setText(text);
		} else if (how.equals("item")) {
			AdapterView<?> list = (AdapterView<?>) view;
			int n = Integer.parseInt(text);
			// A fresh row view from the adapter is passed as the tapped row, with N as both
			// position and id.
			list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
		} else if (!view.isEnabled() || how.equals("click") && !view.isClickable()) {
			System.out.println("! it takes no tap now");
		} else if (how.equals("click")) {
			view.performClick();
		} else if (how.equals("seek")) {
			// The hidden tracking and progress methods are called as a drag would call them:
			// onStartTrackingTouch, a change with fromUser true and no animation, then
			// onStopTrackingTouch.
			ReflectionHelpers.callInstanceMethod(AbsSeekBar.class, view, "onStartTrackingTouch");
			ReflectionHelpers.callInstanceMethod(ProgressBar.class, view, "setProgressInternal",
					from(int.class, Integer.parseInt(text)), from(boolean.class, true), from(boolean.class, false));
			ReflectionHelpers.callInstanceMethod(AbsSeekBar.class, view, "onStopTrackingTouch");
		} else {
			// the finger lands on the window in the middle of the view's part on the screen: the views above it see
			// the touch first
			int action = how.equals("press") ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
			Rect shown = new Rect();
			view.getGlobalVisibleRect(shown);
			long now = SystemClock.uptimeMillis();
			view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0));
		}
	}

	/** The camera of the open screen sees a QR code of text: one NV21 preview frame, as the tests make it. */
	private static void scan(Activity screen, String text) throws Exception {
		// Only a screen that takes preview frames can scan.
		if (!(screen instanceof Camera.PreviewCallback)) {
			throw new IllegalStateException("no camera is open on this screen");
		}
		// Its private camera field gives the preview size and the callback; with the camera closed
		// the field is null and the step fails with an exception.
		Camera camera = ReflectionHelpers.getField(screen, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is side x side with a 20 px white margin on every side; 640x480 gives side 440,
		// covering 20 to 459.
		int side = Math.min(size.width, size.height) - 40;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21: a width*height luminance plane, then half as many chroma bytes, all set to 128,
		// the neutral value.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean dark = x >= 20 && y >= 20 && x < 20 + side && y < 20 + side && code.get(x - 20, y - 20);
				// Dark modules get luminance 0, everything else 255.
				frame[y * size.width + x] = dark ? 0 : (byte) 255;
			}
		}
		// The frame reaches the screen's onPreviewFrame in the same way a camera frame does.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private static byte[] bytes(String hex) {
		// Two hex digits a byte: "0aff" gives 10 and -1; an odd last digit is dropped, and a
		// non-hex digit throws.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// %02x on a byte prints its unsigned value, so -1 gives "ff".
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** ID, or ID:N for the N-th (from 0) shown view with that id, in the open dialog first. */
	private View find(String name) {
		String[] parts = name.split(":");
		// getIdentifier gives 0 for an unknown name, which is reported below.
		int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
		List<View> found = new ArrayList<View>();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// Dialog views are collected first, so index 0 prefers the dialog.
			collect(dialog.getWindow().getDecorView(), id, found);
		}
		collect(stack.peek().get().getWindow().getDecorView(), id, found);
		// "ID:1" picks the second match, in children() order, which is also the order print uses.
		int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
		if (id == 0 || n >= found.size()) {
			throw new IllegalArgumentException("no view " + name + " on the screen");
		}
		return found.get(n);
	}

	private static void collect(View view, int id, List<View> found) {
		// A hidden view hides its whole subtree, as on the screen.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() == id) {
			found.add(view);
		}
		for (View child : children(view)) {
			collect(child, id, found);
		}
	}

	/** Lets the app's threads and messages run, then follows the screens it opened and closed. */
	private void settle() {
		try {
			// Ten rounds with 50 ms sleeps, at least half a second, give background threads time
			// to post their work.
			for (int i = 0; i < 10; i++) {
				// the host's clock follows the real one, so that timers and delayed steps run
				long now = System.currentTimeMillis();
				// Runs the messages and timers that fall due in the real time passed since the
				// last round.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
				clock = now;
				draw();
				Thread.sleep(50);
			}
			// Screens the top one started open here when the intent names a component; other
			// intents go to outside.
			for (IntentForResult next; !stack.isEmpty() && (next = shadowOf(stack.peek().get()).getNextStartedActivityForResult()) != null;) {
				if (next.intent.getComponent() != null) {
					open(next.intent, next.requestCode);
				} else {
					outside(next.intent);
				}
			}
			// a screen that finished beneath the top one goes at once
			for (Iterator<ActivityController<? extends Activity>> i = stack.iterator(); i.hasNext();) {
				ActivityController<? extends Activity> screen = i.next();
				if (screen != stack.peek() && screen.get().isFinishing()) {
					// The request code is dropped too, and no result is delivered.
					requestCodes.remove(screen.destroy().get());
					i.remove();
				}
			}
			while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
				// Finished top screens go through pause, stop and destroy; the loop repeats when
				// the screen below has finished as well.
				Activity done = stack.pop().pause().stop().destroy().get();
				// a result goes back only to a screen that asked for one
				if (!stack.isEmpty() && requestCodes.remove(done) >= 0) {
					// done.getIntent() is the intent the screen below started, which receiveResult
					// matches to that screen's request code.
					shadowOf(stack.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
				}
				if (!stack.isEmpty()) {
					// The screen below comes back as it does on a phone: restart, then resume.
					stack.peek().restart().resume();
				}
			}
		} catch (Exception e) {
			// Rethrown unchecked: inside step the failure is printed like any failed step, and
			// elsewhere it ends run.
			throw new RuntimeException(e);
		}
	}

	/** Draws the screen, as a phone does each frame, at the host's time: the view animations move on. */
	private void draw() {
		if (stack.isEmpty()) {
			return;
		}
		View screen = stack.peek().get().getWindow().getDecorView();
		Object attached = ReflectionHelpers.getField(screen, "mAttachInfo");
		// Only an attached, laid-out screen can draw.
		if (attached != null && screen.getWidth() > 0) {
			// Animations read mDrawingTime while drawing, so they advance with the host clock.
			ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis());
			// The bitmap is thrown away; drawing matters only for its side effects, such as
			// animation steps and views that schedule their next frame.
			screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	/** An intent that opens no screen of the app: the share chooser, the picture request, the WiFi settings. */
	private void outside(Intent intent) {
		// A chooser carries the real request in EXTRA_INTENT, whose action, type and stream are
		// printed.
		Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		Intent shown = inner != null ? inner : intent;
		Object stream = shown.getParcelableExtra(Intent.EXTRA_STREAM);
		System.out.println("-> intent " + intent.getAction() + (inner != null ? " " + inner.getAction() : "")
				+ (shown.getType() != null ? " " + shown.getType() : "") + (stream != null ? " " + stream : ""));
		if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
			// Kept for the next pick line.
			request = intent;
		}
	}

	private void print() {
		List<Robot.IOCtrl> messages = Robot.sent();
		// Only messages after the last printed count, one line each with type and hex data.
		for (Robot.IOCtrl message : messages.subList(sent, messages.size())) {
			System.out.println("-> robot " + message.type + " " + hex(message.data));
		}
		sent = messages.size();
		List<byte[]> frames = Robot.audioSent();
		if (frames.size() > audio) {
			int length = 0;
			for (byte[] frame : frames.subList(audio, frames.size())) {
				length += frame.length;
			}
			System.out.println("-> robot audio " + (frames.size() - audio) + " frames, " + length + " bytes");
			audio = frames.size();
		}
		// getAndSet(0) makes each played byte be reported once.
		long played = Speaker.played.getAndSet(0);
		if (played > 0) {
			System.out.println("-> speaker " + played + " bytes");
		}
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Compared by reference: a Pair other than the last one reported counts as a new join.
		if (shadowOf(wifi).getLastEnabledNetwork() != joined) {
			joined = shadowOf(wifi).getLastEnabledNetwork();
			// The app is then told it is on that network, with the SSID's quotes removed.
			WifiInfo network = ShadowWifiInfo.newInstance();
			shadowOf(network).setSSID(shadowOf(wifi).getWifiConfiguration(joined.first).SSID.replace("\"", ""));
			shadowOf(wifi).setConnectionInfo(network);
			System.out.println("-> wifi joins " + network.getSSID().replace("\"", ""));
		}
		if (stack.isEmpty()) {
			System.out.println("== the app closed");
			return;
		}
		System.out.println("== " + stack.peek().get().getClass().getSimpleName());
		print(stack.peek().get().getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog");
			print(dialog.getWindow().getDecorView(), "");
		}
		List<Toast> shown = shadowOf(app).getShownToasts();
		for (Toast toast : shown.subList(toasts, shown.size())) {
			// The toast's text is read from a private field of its shadow.
			System.out.println("-- toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
		}
		toasts = shown.size();
	}

	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only app resource ids are shown, those with top byte 0x7f such as 0x7f0a0012; framework
		// ids are skipped.
		String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? "[" + app.getResources().getResourceEntryName(view.getId()) + "] " : "";
		String state = view.isEnabled() ? "" : " (disabled)";
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			// A list prints its count and then each row, and its children are not walked again.
			System.out.println(indent + id + adapter.getCount() + " entries");
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < adapter.getCount(); i++) {
				// the rows on the screen as they are, the others as the list would make them
				int row = i - list.getFirstVisiblePosition();
				print(row >= 0 && row < list.getChildCount() ? list.getChildAt(row) : adapter.getView(i, null, list), indent + "  " + i + ": ");
			}
			return;
		}
		// Text views print when they have an id or text; checkable ones add on or off.
		if (view instanceof TextView && (id.length() > 0 || ((TextView) view).length() > 0)) {
			String checked = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " (on)" : " (off)") : "";
			System.out.println(indent + id + ((TextView) view).getText() + checked + state);
		} else if (view instanceof ImageView && id.length() > 0) {
			Drawable image = ((ImageView) view).getDrawable();
			int res = image == null ? 0 : shadowOf(image).getCreatedFromResId();
			// A drawable made from a resource prints its name, a drawable set in code prints
			// picture, and an empty view prints none.
			System.out.println(indent + id + "image " + (res > 0 ? app.getResources().getResourceEntryName(res) : image == null ? "none" : "picture") + state);
		} else if (view instanceof SeekBar && id.length() > 0) {
			System.out.println(indent + id + "seek " + ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax() + state);
		} else if (id.length() > 0 && view.isClickable()) {
			// trim drops the space that follows the bracketed id.
			System.out.println(indent + id.trim() + state);
		}
		// Children are printed even when the view itself printed nothing.
		for (View child : children(view)) {
			print(child, indent);
		}
	}

	/** A group's views in the order a user reads them on the screen: top to bottom, then left to right (a pager's pages). */
	private static List<View> children(View view) {
		List<View> children = new ArrayList<View>();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			children.add(((ViewGroup) view).getChildAt(i));
		}
		// Sorted by each view's top in the window, then its left; Collections.sort is stable, so
		// ties keep layout order.
		Collections.sort(children, new Comparator<View>() {
			@Override
			public int compare(View a, View b) {
				int[] at = new int[2];
				int[] bt = new int[2];
				a.getLocationInWindow(at);
				b.getLocationInWindow(bt);
				return at[1] != bt[1] ? Integer.compare(at[1], bt[1]) : Integer.compare(at[0], bt[0]);
			}
		});
		return children;
	}
}
