/*
 * Exercises MyDBHelper's device table (add, rename, change password, delete, look up by uid) and
 * its favourite and recently played song tables, each test on the database of its own Robolectric
 * application.
 */
package com.belrivia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.belrivia.bean.MusicDevelopInfoBean;
import com.belrivia.bean.SearchDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyDBHelperTest {

	/**
	 * Built per test instance, so each test writes to its own application's database.
	 */
	private final MyDBHelper db = new MyDBHelper(RuntimeEnvironment.getApplication());

	private void addDevice(String name, String uid, String pass) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("uid", uid);
		values.put("pass", pass);
		db.addDevice(values);
	}

	@Test
	public void deviceRows() {
		addDevice("小乐", "UID00000000000000001", "888888");
		addDevice("小雅", "UID00000000000000002", "123456");
		// Updates and deletes are keyed by uid: the rename hits device 1, which is then deleted,
		// and the new password goes to device 2.
		db.updateDeviceName("乐乐", "UID00000000000000001");
		db.updateDevicePass("654321", "UID00000000000000002");
		db.deleteDevice("UID00000000000000001");

		ArrayList<SearchDevice> devices = db.getAllDevice();
		assertEquals(1, devices.size());
		assertEquals("654321", db.getDeviceByUid("UID00000000000000002").getPass());
		assertEquals("小雅", devices.get(0).getName());

		// Looking up a deleted uid still returns an object, not null, with its uid and name left
		// null.
		SearchDevice unknown = db.getDeviceByUid("UID00000000000000001");
		assertNull(unknown.getUid());
		assertNull(unknown.getName());
	}

	private ContentValues music(int number, String name) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("name", name);
		// Every song row here is stored as collected.
		values.put("iscollect", "1");
		return values;
	}

	@Test
	public void loveAndRecentListsAreNewestFirst() {
		db.addMusicLove(music(1, "两只老虎"));
		db.addMusicLove(music(2, "小星星"));
		db.addMusicRecently(music(3, "静夜思"));
		db.addMusicRecently(music(1, "两只老虎"));
		// Deletes by number given as a string; only the favourite row goes, since the recent list
		// still holds both songs afterwards.
		db.deleteLove("1");

		ArrayList<MusicDevelopInfoBean> love = db.getAllMusicLove();
		assertEquals(1, love.size());
		assertEquals("小星星", love.get(0).getName());
		ArrayList<MusicDevelopInfoBean> recent = db.getAllMusicRecetly();
		assertEquals(2, recent.size());
		// Newest first: the second recent insert, number 1, comes before 静夜思.
		assertEquals(1, recent.get(0).getNumber());
		assertEquals("静夜思", recent.get(1).getName());
	}
}
