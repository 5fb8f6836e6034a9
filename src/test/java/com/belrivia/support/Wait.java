package com.belrivia.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds: the app's threads post to it from outside. */
public class Wait {

	public static void until(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				// Runs what the app's threads posted to the main thread before each check, so UI
				// updates are seen.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// Gives the app's own threads time between checks. The whole wait gives up after
				// 10 s.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting for " + what);
	}
}
