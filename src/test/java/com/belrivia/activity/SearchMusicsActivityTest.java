/*
 * Drives the music search screen under Robolectric: typing into its field filters the song
 * catalogue, tapping a match sends a play message to the connected robot and records the pick, and
 * the history list replays, deletes one or clears all past picks. Each test starts with reset()
 * and connect(), so history and robot link are fresh. open() must run before view(), list() or
 * names(), since they read the activity it builds.
 */
package com.belrivia.activity;

import static com.belrivia.activity.MusicRobot.*;
import static com.belrivia.support.Robots.intAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrivia.bean.MusicRecords;
import com.belrivia.data.MyDBHelper;
import com.belrivia.yaer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchMusicsActivityTest {

	private SearchMusicsActivity search;

	@Before
	public void setUp() throws Exception {
		reset();
		connect();
	}

	private void open() {
		search = Robolectric.buildActivity(SearchMusicsActivity.class).setup().get();
		shadowOf(search).setCurrentFocus(view(R.id.search_music_ed)); // as on a phone, the field has the focus
	}

	private View view(int id) {
		return search.findViewById(id);
	}

	private ListView list(int id) {
		return (ListView) view(id);
	}

	private List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Asks the adapter for a fresh row at each position, so the names follow the adapter's
			// data and not whatever rows the ListView holds.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.adapter_search_music_tv)).getText().toString());
		}
		return names;
	}

	private void type(String text) {
		((TextView) view(R.id.search_music_ed)).setText(text);
	}

	@Test
	public void typedNameListsMatchesAndPickingPlaysAndKeepsIt() {
		open();
		type("小");
		assertTrue(shown(view(R.id.search_music_rel_search)));
		assertFalse(shown(view(R.id.search_music_rel_history)));
		// Six catalogue songs start with the typed character, and they come back in this order;
		// the counter beside the list shows the same count.
		assertEquals(Arrays.asList("小星星", "小老鼠上灯台", "小白兔白又白", "小花猫", "小鸭子", "小马过河"), names(list(R.id.search_music_list)));
		assertEquals("6", text(search, R.id.search_tv1));
		type("恐龙");
		// A name with no match shows the empty-result text and hides the count line.
		assertTrue(shown(view(R.id.search_tv2)));
		assertFalse(shown(view(R.id.rel_search_tv1)));
		type("静夜");
		assertFalse(shown(view(R.id.search_tv2)));
		assertEquals("1", text(search, R.id.search_tv1));

		// Tapping the single match, 静夜思 (stored as number 633, as the history test also uses),
		// sends one message of type 1632. Byte 4 holds 1 and the int at offset 8 holds the song
		// number.
		byte[] sent = sends(1632, () -> tap(list(R.id.search_music_list), 0));
		assertEquals(1, sent[4]);
		assertEquals(633, intAt(sent, 8));
		assertTrue(search.isFinishing());
		// The pick is written to the history table, and the screen finishes.
		List<MusicRecords> history = db().getAllRecords();
		assertEquals(1, history.size());
		assertEquals("静夜思", history.get(0).getName());
	}

	private void pick(MyDBHelper db, int number, String name) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("name", name);
		db.addRecords(values);
	}

	@Test
	public void historyPlaysPastPicksAndEachCanGo() {
		MyDBHelper db = db();
		pick(db, 2, "小星星");
		pick(db, 633, "静夜思");
		pick(db, 407, "乌鸦喝水");
		open();
		ListView history = list(R.id.search_music_list_history);
		assertEquals(Arrays.asList("小星星", "静夜思", "乌鸦喝水"), names(history));
		assertEquals(633, intAt(sends(1632, () -> tap(history, 1)), 8));

		open();
		ListView again = list(R.id.search_music_list_history);
		again.getAdapter().getView(1, null, again).findViewById(R.id.adapter_search_music_iv).performClick();
		assertEquals(Arrays.asList("小星星", "乌鸦喝水"), names(again));
		view(R.id.search_music_history_cancel).performClick();
		assertEquals(0, again.getAdapter().getCount());
		assertTrue(db.getAllRecords().isEmpty());
	}
}
