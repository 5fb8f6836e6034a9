/*
 * Keeps one static MediaPlayer and pause flag for every caller; resume does nothing unless a
 * player exists and is marked paused.
 */
package com.belrivia.bean;

import android.media.MediaPlayer;

/**
 * 录音播放
 */
public class MediaManager {

	private static MediaPlayer mMediaPlayer;
	private static boolean isPause;

	/** 继续播放暂停的录音 */
	public static void resume() {
		if (mMediaPlayer != null && isPause) {
			mMediaPlayer.start();
			isPause = false;
		}
	}
}
