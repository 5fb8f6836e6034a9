/*
 * Tests the player screen's play and pause buttons against the test robot. A 1649 status reply
 * sets the song and its paused state. Play and pause each send 1632 with kind 2 and that song's
 * number. Each 1633 reply then switches which of play and the playing icon shows.
 */
package com.belrivia.activity;

import static com.belrivia.activity.MusicRobot.*;
import static com.belrivia.support.Robots.intAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.view.View;

import com.belrivia.yaer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {

	@Test
	public void playAndPauseSendForTheSongTheStatusSetAndRepliesSwitchThem() throws Exception {
		reset();
		connect();
		MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
		// getActivityInfo throws NameNotFoundException if the screen is not declared in the
		// manifest.
		player.getPackageManager().getActivityInfo(new ComponentName(player, MusicPlayActivity.class), 0);
		View play = player.findViewById(R.id.music_play_iv_play);
		View pause = player.findViewById(R.id.music_play_iv_pause);
		View playing = player.findViewById(R.id.music_play_iv_stop);
		View waiting = player.findViewById(R.id.music_play_wait_progressbars);
		// A last field of 2 marks the song as paused, so play shows and the playing icon is
		// hidden.
		reply(1649, 633, 100, 10, 2);
		assertTrue(shown(play));
		assertFalse(shown(playing));

		byte[] sent = sends(1632, play::performClick);
		assertEquals(2, sent[4]);
		assertEquals(633, intAt(sent, 8));
		// Between the send and its reply, the wait bar replaces play.
		assertTrue(shown(waiting));
		assertFalse(shown(play));
		// A kind 1 reply with result 1 shows the playing icon and drops the wait bar. A kind 2
		// reply returns the screen to play.
		reply(1633, 1, 1);
		assertTrue(shown(playing));
		assertFalse(shown(waiting));

		sent = sends(1632, pause::performClick);
		assertEquals(2, sent[4]);
		assertEquals(633, intAt(sent, 8));
		reply(1633, 2, 1);
		assertTrue(shown(play));
		assertFalse(shown(playing));
	}
}
