/*
 * Tests the song library screen, which opens with the "type" and "indexing" extras, against the
 * test robot and the app's database. setUp resets and connects, each test builds the screen
 * through open, and tearDown finishes and stops it. The left column switches between recent, loved
 * and grouped views. Tapping a grid group loads that group's songs into the list. Song taps, the
 * transport buttons, the mode button and volume are checked by the controls they send (1632, 2438,
 * 1792, 1664) and by how the screen handles the robot's replies.
 */
package com.belrivia.activity;

import static com.belrivia.activity.MusicRobot.*;
import static com.belrivia.support.Robots.intAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrivia.data.MyDBHelper;
import com.belrivia.support.Wait;
import com.belrivia.yaer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicDevelopInfoActivityTest {

	/**
	 * Kept so that tearDown pauses and stops the very screen that open built.
	 */
	private ActivityController<MusicDevelopInfoActivity> controller;
	private MusicDevelopInfoActivity library;
	private ListView list;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		// The connection is up before any test calls open, so the screen is created on a live
		// link.
		reset();
		connect();
	}

	private void open(int type, int indexing) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicDevelopInfoActivity.class);
		controller = Robolectric.buildActivity(MusicDevelopInfoActivity.class, intent.putExtra("type", type).putExtra("indexing", indexing));
		library = controller.setup().get();
		list = (ListView) view(R.id.music_develop_info_listview);
		grid = (GridView) view(R.id.music_develop_info_grid);
	}

	@After
	public void tearDown() {
		library.finish();
		controller.pause().stop(); // its timer ticks until then
	}

	private View view(int id) {
		return library.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
	}

	/** The names the song list shows. */
	private List<String> songs() {
		List<String> names = new ArrayList<String>();
		// Each name is read from a row built fresh by the adapter, so rows that are not laid out
		// on screen count too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) row(i).findViewById(R.id.music_develop_info_item_name)).getText().toString());
		}
		return names;
	}

	private View row(int i) {
		// A null convertView builds a new row on every call. Clicks on a view taken from row(i)
		// act on that built row.
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps group n of the type shown and waits for its songs. */
	private List<String> group(int n) {
		tap(grid, n);
		// The list becomes visible only after the songs have loaded, so this polls for it rather
		// than reading the adapter at once.
		Wait.until("the songs", () -> shown(list));
		return songs();
	}

	@Test
	public void leftColumnSwitchesAndGroupsListTheirSongsCopiedOnce() {
		// Rows are saved before open so the screen finds them when the left column switches to
		// recent or loved.
		MyDBHelper db = db();
		db.addMusicRecently(song(2, "小星星", 1, "0"));
		db.addMusicLove(song(1, "两只老虎", 0, "1"));
		open(3, 0);
		assertEquals(15, grid.getAdapter().getCount());
		assertTrue(shown(view(R.id.music_develop_iv_type3)));
		// type1 lists the recent table and type2 the loved table, each holding the one song saved
		// above.
		click(R.id.music_develop_info_left_layrel_type1);
		assertEquals(Arrays.asList("小星星"), songs());
		click(R.id.music_develop_info_left_layrel_type2);
		assertEquals(Arrays.asList("两只老虎"), songs());
		// type4 hides the list and shows 10 groups, against 15 for type 3, and moves the selection
		// marker from type3 to type4.
		click(R.id.music_develop_info_left_layrel_type4);
		assertFalse(shown(list));
		assertEquals(10, grid.getAdapter().getCount());
		assertTrue(shown(view(R.id.music_develop_iv_type4)));
		assertFalse(shown(view(R.id.music_develop_iv_type3)));

		click(R.id.music_develop_info_left_layrel_type3);
		// Before any group is opened, getMusicByid(2, 1, 1) returns nothing. Opening group 0
		// leaves 4 rows there. Going back and opening it again still leaves 4, so the songs are
		// copied only once.
		assertTrue(db.getMusicByid(2, 1, 1).isEmpty());
		List<String> group = Arrays.asList("两只老虎", "小星星", "找朋友", "拍手歌");
		assertEquals(group, group(0));
		assertEquals("流行儿歌", text(library, R.id.music_grid_name));
		assertEquals(4, db.getMusicByid(2, 1, 1).size());
		click(R.id.music_develop_info_layrel_top_back);
		assertFalse(shown(list));
		assertEquals(group, group(0));
		assertEquals(4, db.getMusicByid(2, 1, 1).size());
	}

	@Test
	public void groupWithNoSongsShowsAnEmptyList() {
		open(3, 0);
		assertTrue(group(3).isEmpty()); // 童谣: the catalogue holds no songs of this group
		assertEquals("童谣", text(library, R.id.music_grid_name));
	}

	@Test
	public void tappedSongPlaysAndTheHeartLovesIt() {
		open(3, 0);
		group(0);
		// 1632 is 0x660. Tapping row 1 sends kind 1 at byte 4 and number 2 at offset 8, shows that
		// song's name and puts it first in the recent table.
		byte[] sent = sends(1632, () -> tap(list, 1));
		assertEquals(1, sent[4]);
		assertEquals(2, intAt(sent, 8));
		assertEquals("小星星", text(library, R.id.music_develop_info_name));
		MyDBHelper db = db();
		assertEquals(2, db.getAllMusicRecetly().get(0).getNumber());

		// The heart is taken from a freshly built row 1. The first click fills the icon, adds the
		// song to love and sets iscollect "1" on its recent row. The second click reverses all
		// three.
		ImageView heart = (ImageView) row(1).findViewById(R.id.music_sex_check_collection);
		heart.performClick();
		assertEquals(R.drawable.edu_btn_love_s3x, drawable(heart));
		assertEquals("小星星", db.getAllMusicLove().get(0).getName());
		assertEquals("1", db.getAllMusicRecetly().get(0).getIscollect());
		heart.performClick();
		assertEquals(R.drawable.edu_btn_love_n3x, drawable(heart));
		assertTrue(db.getAllMusicLove().isEmpty());
		assertEquals("0", db.getMusicByindex("2").getIscollect());
	}

	private String toastAfterMode(int sentMode) throws Exception {
		// The mode button sends 2438 with the new mode at byte 8: 0 order, 1 single, 2 random, as
		// the toasts confirm.
		assertEquals(sentMode, sends(2438, () -> click(R.id.music_develop_info_btn_mode))[8]);
		// The toast appears only once the 2439 reply with value 1 has been handled.
		reply(2439, 1);
		return ShadowToast.getTextOfLatestToast().toString();
	}

	private int step(int button) {
		// Each transport step must send kind 1. The song number at offset 8 is what the tests
		// compare.
		byte[] sent = sends(1632, () -> click(button));
		assertEquals(1, sent[4]);
		return intAt(sent, 8);
	}

	@Test
	public void modeStepsOrderSingleRandomAndNextPreviousFollowIt() throws Exception {
		// With indexing 1, the first pause sends 1386. In order mode the next two steps then send
		// 1 and 2, and in single mode pause sends 1.
		open(3, 1);
		assertEquals(1386, step(R.id.music_develop_info_btn_pause));
		assertEquals(1, step(R.id.music_develop_info_btn_next));
		assertEquals(2, step(R.id.music_develop_info_btn_next));
		assertEquals(library.getString(R.string.music_play_mode_single), toastAfterMode(1));
		assertEquals(1, step(R.id.music_develop_info_btn_pause));
		assertEquals(library.getString(R.string.music_play_mode_random), toastAfterMode(2));
		for (int i = 0; i < 5; i++) {
			int next = step(i % 2 == 0 ? R.id.music_develop_info_btn_next : R.id.music_develop_info_btn_pause);
			// In random mode every pick lies from 1 to 305. The value is given as the failure
			// message so a bad pick shows up.
			assertTrue(String.valueOf(next), next >= 1 && next < 306);
		}
		assertEquals(library.getString(R.string.music_play_mode_order), toastAfterMode(0));
	}

	@Test
	public void statusShowsTheSongAndRecordsItStopAndVolumeSend() throws Exception {
		open(3, 0);
		// 1649 is 0x671, the status reply. A last field of 1 shows the playing prefix with the
		// song's name, swaps the still image for the rotating one, shows playing6 and records the
		// song as the newest recent entry.
		reply(1649, 633, 100, 10, 1);
		assertEquals(library.getString(R.string.music_fragment_tv_playing) + "静夜思", text(library, R.id.music_develop_info_name));
		assertTrue(shown(view(R.id.music_develop_info_image_rotat)));
		assertFalse(shown(view(R.id.music_develop_info_image_iv)));
		assertTrue(shown(view(R.id.music_develop_iv_playing6)));
		assertEquals("静夜思", db().getAllMusicRecetly().get(0).getName());

		// Stop sends kind 3 with 633, the number taken from the status reply.
		byte[] sent = sends(1632, () -> click(R.id.music_develop_info_btn_stops));
		assertEquals(3, sent[4]);
		assertEquals(633, intAt(sent, 8));
		sends(1792, () -> click(R.id.music_develop_info_iv_volume));
		assertTrue(shown(view(R.id.music_develop_info_dialog_lin)));
		// Volume opens the dialog with a 1792 send. Add then sends 1664 with 105 at offset 8, five
		// above the 100 in the status reply, and sets the sounds_n3 icon.
		assertEquals(105, intAt(sends(1664, () -> click(R.id.music_develop_info_dialog_add)), 8));
		assertEquals(R.drawable.nav_btn_sounds_n33x, drawable((ImageView) view(R.id.music_develop_info_iv_volume)));
	}
}
