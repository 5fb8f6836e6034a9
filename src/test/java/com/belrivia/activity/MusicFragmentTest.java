/*
 * Tests the music page of the main activity. Its six tiles open the library at types 3 to 8. Its
 * love and recent pages show saved songs four to a page, newest first. Its controls send 0x660
 * controls, and the 0x661 and 0x671 replies switch the buttons, the status text and the volume
 * icon. setUp resets, builds main and then connects, and connect puts back main's listener if the
 * connection left none.
 */
package com.belrivia.activity;

import static com.belrivia.activity.MusicRobot.*;
import static com.belrivia.support.Robots.intAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.belrivia.bean.MusicDevelopInfoBean;
import com.belrivia.data.MyDBHelper;
import com.belrivia.yaer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		reset();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		connect();
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	@Test
	public void tilesOpenTheLibraryAtTheirType() {
		GridView tiles = (GridView) view(R.id.music_gridview);
		// Tile i opens the library with type i + 3, so tile 0 gives type 3 and tile 5 gives type
		// 8.
		assertEquals(6, tiles.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			tap(tiles, i);
			// getNextStartedActivity takes each started intent off the queue, so every pass reads
			// the one its own tap started.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(MusicDevelopInfoActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(i + 3, intent.getIntExtra("type", 0));
		}
	}

	/** What page n of the love or recent pages lists: the song names. */
	private List<String> page(int n) {
		// Names come from the adapter's items cast to the bean, not from row views, so a page need
		// not be drawn to be read.
		List<String> names = new ArrayList<String>();
		GridView grid = grid(n);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((MusicDevelopInfoBean) grid.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private GridView grid(int n) {
		// setCurrentItem followed by idle lets the pager build the requested page before its
		// children are searched.
		ViewPager pager = (ViewPager) ((ViewGroup) view(R.id.view_pager_content)).getChildAt(0);
		pager.setCurrentItem(n);
		shadowOf(getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i);
			// Children are found by adapter class name because their order is not tied to page
			// number. Page 0's name ends in "Adapter" and page n's in "Adapter" + (n + 1), so page
			// 1 matches "Adapter2", which does not end in "Adapter".
			if (grid.getAdapter().getClass().getSimpleName().endsWith(n == 0 ? "Adapter" : "Adapter" + (n + 1))) {
				return grid;
			}
		}
		throw new AssertionError("no page " + n);
	}

	@Test
	public void loveAndRecentPagesShowTheSavedSongs() {
		// At start no songs are saved, so the love page shows its empty text. Switching to recent
		// hides it and shows the recent one.
		View loveNone = view(R.id.music_fargment_tv_love_null);
		View recentNone = view(R.id.music_fargment_tv_recently_null);
		View love = view(R.id.music_layrel_left_heartshape);
		View recent = view(R.id.music_layrel_right_recently);
		assertTrue(shown(loveNone));
		recent.performClick();
		assertTrue(shown(recentNone));
		assertFalse(shown(loveNone));

		MyDBHelper db = db();
		for (int i = 1; i <= 5; i++) {
			db.addMusicLove(song(i, "歌" + i, i, "1"));
			db.addMusicRecently(song(i, "歌" + i, i, "0"));
		}
		// The click reloads the page after the five saves. Without it the page would still show
		// the empty text.
		recent.performClick();
		assertFalse(shown(recentNone));
		// Newest first, four per page: songs 5 down to 2 fill page 0 and song 1 is alone on page
		// 1, on both pages alike.
		assertEquals(Arrays.asList("歌5", "歌4", "歌3", "歌2"), page(0));
		assertEquals(Arrays.asList("歌1"), page(1));
		love.performClick();
		assertFalse(shown(loveNone));
		assertEquals(Arrays.asList("歌5", "歌4", "歌3", "歌2"), page(0));
		assertEquals(Arrays.asList("歌1"), page(1));
	}

	@Test
	public void tappedSongPlaysAndComesFirstInRecentStillLoved() {
		MyDBHelper db = db();
		// Song 2 is already both recent and loved before the tap.
		db.addMusicRecently(song(2, "小星星", 1, "1"));
		db.addMusicRecently(song(1, "两只老虎", 0, "0"));
		db.addMusicLove(song(2, "小星星", 1, "1"));
		view(R.id.music_layrel_left_heartshape).performClick();
		GridView grid = grid(0);
		// The first loved song is tapped. It sends kind 1 with number 2 and shows the progress
		// layout.
		byte[] sent = sends(0x660, () -> tap(grid, 0));
		assertEquals(1, sent[4]);
		assertEquals(2, intAt(sent, 8));
		assertTrue(shown(view(R.id.music_fragment_laytrl_progress)));
		// The recent table still holds 2 rows. The tapped song moves to the front instead of being
		// added again, and it keeps iscollect "1".
		List<MusicDevelopInfoBean> recent = db.getAllMusicRecetly();
		assertEquals(2, recent.size());
		assertEquals(2, recent.get(0).getNumber());
		assertEquals("1", recent.get(0).getIscollect());
	}

	@Test
	public void controlsSendTheirCommandAndRepliesSwitchPlayAndPause() throws Exception {
		View play = view(R.id.music_fragment_iv_play);
		View pause = view(R.id.music_fragment_iv_pause);
		// Play with no song chosen sends kind 2 with 100 at offset 8.
		byte[] sent = sends(0x660, play::performClick);
		assertEquals(2, sent[4]);
		assertEquals(100, intAt(sent, 8));
		// A 0x661 reply of kind 2 with result 1 swaps play for pause. The same reply after pause
		// swaps them back.
		reply(0x661, 2, 1);
		assertTrue(shown(pause));
		assertFalse(shown(play));
		assertEquals(2, sends(0x660, pause::performClick)[4]);
		reply(0x661, 2, 1);
		assertTrue(shown(play));
		assertFalse(shown(pause));
		// After stop and its kind 3 reply, play sends kind 1 instead of kind 2.
		assertEquals(3, sends(0x660, view(R.id.music_fragment_iv_stop)::performClick)[4]);
		reply(0x661, 3, 1);
		assertEquals(1, sends(0x660, play::performClick)[4]);
		// Next sends kind 1 with 101. A reply with result 0 shows the "do not" toast.
		sent = sends(0x660, view(R.id.music_fragment_iv_next)::performClick);
		assertEquals(1, sent[4]);
		assertEquals(101, intAt(sent, 8));
		reply(0x661, 1, 0);
		assertEquals(main.getString(R.string.music_develop_info_text_do_not), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void statusShowsTheSongAndVolumeRepliesSetTheIcon() throws Exception {
		// The status fields are number 2, then 100, a third value, and a state. State 1 prefixes
		// the name with playing, 2 with pause and 3 with stop.
		reply(0x671, 2, 100, 50, 1);
		assertEquals(main.getString(R.string.music_fragment_tv_playing) + "小星星", text(main, R.id.music_fragment_tv_name));
		assertFalse(shown(view(R.id.music_develop_info_image_music)));
		assertTrue(((ImageView) view(R.id.music_develop_info_image_rotat)).getDrawable() != null);
		reply(0x671, 2, 100, 60, 2);
		assertEquals(main.getString(R.string.music_fragment_tv_pause) + "小星星", text(main, R.id.music_fragment_tv_name));
		reply(0x671, 2, 100, 100, 3);
		assertEquals(main.getString(R.string.music_fragment_tv_stop) + "小星星", text(main, R.id.music_fragment_tv_name));
		// Volume replies on 0x701 and 0x681 both set the icon: 105 gives sound3 and 125 gives
		// sound5.
		reply(0x701, 105, 1);
		assertEquals(R.drawable.nav_btn_sound33x, drawable(main.iv_volum));
		reply(0x681, 125, 1);
		assertEquals(R.drawable.nav_btn_sound53x, drawable(main.iv_volum));
	}
}
