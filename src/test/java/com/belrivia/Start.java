package com.belrivia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrivia.server.AccountServer;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's start here: runs the manifest's launcher activity under Robolectric, the app's host, with the
 * stand-in robot registered and the stand-in account and media server on this machine, and prints what the
 * screen shows. Each line read is a user's step:
 * click ID, type ID TEXT, item ID N (an entry of a list), back, quit. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static final String ROBOT_UID = "BELRIVIA000000000001";
	public static final String ROBOT_PASSWORD = "admin";
	public static final String PHONE = "13800000000";
	public static final String PHONE_PASSWORD = "123456";

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	private final Application app = RuntimeEnvironment.getApplication();
	private CharSequence toast;
	private long clock = System.currentTimeMillis();

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// the main screen's connection arrows repeat forever, which the host's animation runner would play without
		// end: view animations are left to drawing, which the host does not do
		ShadowView.setUseRealViewAnimations(true);
		Robot.add(ROBOT_UID, ROBOT_PASSWORD, "127.0.0.1");
		AccountServer server = new AccountServer();
		server.start();
		server.addAccount(PHONE, PHONE_PASSWORD);
		server.setFirmware("1104", "v1.1.0.4", "DS01", new byte[3000]);
		System.setProperty("belrivia.server", server.url());
		System.setProperty("belrivia.media", server.url());
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; !stack.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String[] words = line.trim().split(" ", 3);
			try {
				step(words);
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			settle();
			print();
		}
		server.stop();
	}

	private void open(Intent intent) throws ClassNotFoundException {
		if (!stack.isEmpty()) {
			stack.peek().pause().stop();
		}
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.push(Robolectric.buildActivity(screen, intent).setup());
		settle();
	}

	private void step(String[] words) {
		Activity top = stack.peek().get();
		if (words[0].equals("back")) {
			top.onBackPressed();
			return;
		}
		View view = find(words[1]);
		if (words[0].equals("click")) {
			view.performClick();
		} else if (words[0].equals("type")) {
			((TextView) view).setText(words.length > 2 ? words[2] : "");
		} else if (words[0].equals("item")) {
			AdapterView<?> list = (AdapterView<?>) view;
			int n = Integer.parseInt(words[2]);
			list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
		} else {
			System.out.println("? click ID | type ID TEXT | item ID N | back | quit");
		}
	}

	private View find(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		return view != null ? view : stack.peek().get().findViewById(id);
	}

	/** Lets the app's threads and messages run, then follows the screens it opened and closed. */
	private void settle() {
		try {
			for (int i = 0; i < 10; i++) {
				// the host's clock follows the real one, so that timers and delayed steps run
				long now = System.currentTimeMillis();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
				clock = now;
				Thread.sleep(50);
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				open(next);
			}
			while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
				Activity done = stack.pop().pause().stop().destroy().get();
				if (!stack.isEmpty()) {
					shadowOf(stack.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
					stack.peek().restart().resume();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void print() {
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
		if (ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast() != toast) {
			toast = ShadowToast.getTextOfLatestToast();
			System.out.println("-- toast: " + toast);
		}
	}

	private void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? "[" + app.getResources().getResourceEntryName(view.getId()) + "] " : "";
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			System.out.println(indent + id + adapter.getCount() + " entries");
			for (int i = 0; i < adapter.getCount(); i++) {
				print(adapter.getView(i, null, (ViewGroup) view), indent + "  " + i + ": ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		} else if (view instanceof TextView && (id.length() > 0 || ((TextView) view).length() > 0)) {
			String checked = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " (on)" : " (off)") : "";
			System.out.println(indent + id + ((TextView) view).getText() + checked + (view.isEnabled() ? "" : " (disabled)"));
		}
	}
}
