/*
 * Static helpers that the robot-screen tests use to act as the user and read the results. Every
 * db() call builds a new MyDBHelper on the Robolectric application, so save() and saved() both go
 * through the app's own device store. The view, click, text and shown helpers work the same way on
 * activities and on dialogs. started() reads the next intent that Robolectric recorded, and
 * count() tallies the messages in Robot.sent().
 */
package com.belrivia.robot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrivia.bean.SearchDevice;
import com.belrivia.data.MyDBHelper;
import com.tutk.IOTC.Robot;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the robot screens' tests do as the user and read back: saved robots, views, started screens, IOCtrl bytes. */
final class Screens {

	static MyDBHelper db() {
		return new MyDBHelper(RuntimeEnvironment.getApplication());
	}

	/**
	 * Stores one robot under the content keys name, uid and pass, which saved() reads back later.
	 */
	static void save(String name, String uid, String pass) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("uid", uid);
		values.put("pass", pass);
		db().addDevice(values);
	}

	/** The saved robots, oldest first, as "name uid pass". */
	static List<String> saved() {
		List<String> all = new ArrayList<String>();
		for (SearchDevice d : db().getAllDevice()) {
			// Fields are joined with single spaces, so name 小乐, uid U and pass admin give "小乐 U
			// admin".
			all.add(d.getName() + " " + d.getUid() + " " + d.getPass());
		}
		return all;
	}

	static View view(Activity a, int id) {
		return a.findViewById(id);
	}

	static View view(Dialog d, int id) {
		return d.findViewById(id);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// An explicit target gives its class name, an intent with no component gives its action,
		// and null means nothing was started. Each call takes the intent off Robolectric's queue,
		// so a second call sees the next one.
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	static void pick(ListView list, int position) {
		// Builds an item view from the adapter only so that performItemClick hands the list's
		// listener a real row view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	static String stringAt(byte[] b, int at) {
		int end = at;
		// Stops at the first 0 byte or at the end of the array, so a field filled to its last byte
		// still reads; bytes H,o,m,e,N,e,t,0 at 0 give "HomeNet".
		while (end < b.length && b[end] != 0) {
			end++;
		}
		return new String(b, at, end - at);
	}

	/** How many IOCtrl messages of this type the app has sent. */
	static int count(int type) {
		int n = 0;
		// Counts over the whole log, so callers take a count before an action and then wait for it
		// to grow.
		for (Robot.IOCtrl m : Robot.sent()) {
			if (m.type == type) {
				n++;
			}
		}
		return n;
	}
}
