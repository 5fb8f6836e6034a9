/*
 * Checks that saveDeviceDate writes the phone number into the "device" preferences under
 * userphone, while no stored value equals the password.
 */
package com.belrivia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

	@Test
	public void savedDataKeepsThePhoneButNotThePassword() {
		Application app = RuntimeEnvironment.getApplication();
		// init gives the shared instance the test application, whose preferences are read back
		// below.
		DeviceManager manager = DeviceManager.getInstance();
		manager.init(app);
		manager.setUserphone("13800000000");
		manager.setUserpassword("123456");
		manager.saveDeviceDate();
		SharedPreferences prefs = app.getSharedPreferences("device", Context.MODE_PRIVATE);
		assertEquals("13800000000", prefs.getString("userphone", ""));
		// Checks every stored value and not one key, so the password fails the test under any key
		// name.
		assertFalse(prefs.getAll().containsValue("123456"));
	}
}
