/*
 * Opens the bundled song catalogue through DBManager and checks that it is copied into the app's
 * data folder as julong.db and answers queries by group, by partial name and by number.
 */
package com.belrivia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.belrivia.bean.MusicDevelopInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	@Test
	public void catalogueIsCopiedAndRead() {
		Application app = RuntimeEnvironment.getApplication();
		DBManager manager = new DBManager(app);
		SQLiteDatabase db = manager.initDBManager(app.getPackageName());
		assertTrue(new File(app.getApplicationInfo().dataDir, "julong.db").exists());

		// More than one song must come back, and every one must carry type and group "1".
		ArrayList<MusicDevelopInfoBean> songs = manager.query(db, 2, 1, 1);
		assertTrue(songs.size() > 1);
		for (MusicDevelopInfoBean song : songs) {
			assertEquals("1", song.getType());
			assertEquals("1", song.getGroup());
		}
		// A partial name finds exactly one song, and looking that song up again by its number
		// returns the same name.
		ArrayList<MusicDevelopInfoBean> found = manager.getMusicByName(db, "静夜");
		assertEquals(1, found.size());
		assertEquals("静夜思", found.get(0).getName());
		assertEquals("静夜思", manager.getMusic(db, found.get(0).getNumber()).getName());
	}
}
