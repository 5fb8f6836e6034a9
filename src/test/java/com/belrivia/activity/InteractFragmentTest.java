/*
 * Drives the interact screen inside the main activity against the test robot. The speak, face and
 * music buttons each open a list whose tapped item goes out as a 0x690 control: the list's kind is
 * at byte 4 and the item's code is at offset 8. Play stays disabled until a 0x691 reply arrives.
 * After that reply it sends a random action of kind 3.
 */
package com.belrivia.activity;

import static com.belrivia.activity.MusicRobot.*;
import static com.belrivia.support.Robots.intAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.belrivia.yaer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InteractFragmentTest {

	private MainActivity main;

	private View view(int id) {
		return main.findViewById(id);
	}

	/** Opens the list behind a button and taps an item: what the app sent for it. */
	private byte[] item(int button, int list, int count, int position) {
		view(button).performClick();
		ListView items = (ListView) view(list);
		assertTrue(shown(items));
		assertEquals(count, items.getAdapter().getCount());
		// sends counts the 0x690 controls sent so far, taps, then waits until there is one more,
		// so the result belongs to this tap.
		return sends(0x690, () -> tap(items, position));
	}

	@Test
	public void listsSendTheirItemAndPlayARandomAction() throws Exception {
		// reset runs before the activity is built so nothing of an earlier test carries over.
		// connect runs only after the interact layout is opened, and it puts back whatever
		// listener was set before it.
		reset();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		view(R.id.interact_layout).performClick();
		connect();
		View play = view(R.id.interact_iv_play);

		// Each item code reads as kind × 1000 + position + 1. Speak is kind 1 at position 2,
		// giving 1003. Face is kind 2 at position 1, giving 2002. Music is kind 3 at position 0,
		// giving 3001.
		byte[] sent = item(R.id.interact_iv_speak, R.id.interact_listview_left, 15, 2);
		assertEquals(1, sent[4]);
		assertEquals(1003, intAt(sent, 8));
		assertFalse(play.isEnabled());
		// Face and music share the right list, and opening it hides the left one.
		sent = item(R.id.interact_iv_face, R.id.interact_listview_right, 6, 1);
		assertFalse(shown(view(R.id.interact_listview_left)));
		assertEquals(2, sent[4]);
		assertEquals(2002, intAt(sent, 8));
		sent = item(R.id.interact_iv_music, R.id.interact_listview_right, 16, 0);
		assertEquals(3, sent[4]);
		assertEquals(3001, intAt(sent, 8));

		// reply encodes 0 and 1 as eight little-endian bytes. Only once the screen has had them
		// does play become enabled and the first wave start animating.
		reply(0x691, 0, 1);
		assertTrue(play.isEnabled());
		assertNotNull(view(R.id.wave1).getAnimation());
		sent = sends(0x690, play::performClick);
		assertEquals(3, sent[4]);
		// The random action is kind 3 with a code from 1 to 7. Play is disabled again until the
		// next reply.
		assertTrue(intAt(sent, 8) >= 1 && intAt(sent, 8) <= 7);
		assertFalse(play.isEnabled());
	}
}
