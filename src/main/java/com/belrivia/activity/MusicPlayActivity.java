/*
 * Shows play and stop controls for a remote music player and drives them from 20-byte frames
 * delivered through the shared ConnectionManager. onResume registers a receiver that reads
 * little-endian integers with bytesToInt. The receiver routes command type 1633 replies to
 * initPlayControl and 1649 replies to initPlayStatus, and onPause removes it again. A status reply
 * stores the track index in indexing, and the play and pause buttons send command 1632 only once
 * that index is at least 1. After a successful send the progress bar replaces both buttons until a
 * 1633 reply hides it.
 */
package com.belrivia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belrivia.net.CloseActivityClass;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

public class MusicPlayActivity extends Activity implements View.OnClickListener {
	private String TAG = "MusicPlayActivity";
	private ImageView iv_back;
	private ImageView iv_play;
	private ImageView iv_stop;
	private ImageView iv_next;
	private ImageView iv_pause;
	private ImageView iv_mode;
	private ImageView iv_love;

	private ProgressBar progress;
	private SystemBarTintManager tintManager;
	/**
	 * Track index last reported by a 1649 reply. It stays 0 until one arrives, and while it is 0
	 * the play and pause handlers send nothing.
	 */
	private int indexing = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_brown);
		}
		setContentView(R.layout.activity_music_play);
		initView();
		CloseActivityClass.activityList.add(this);
		// The progress bar is only looked up in initView, so its drawables can only be set after
		// that call. The same drawable serves as both the indeterminate and the determinate image.
		progress
				.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_music_develop_info_play_wait));
		progress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_music_develop_info_play_wait));
	}

	private void initView() {
		progress = (ProgressBar) findViewById(R.id.music_play_wait_progressbars);

		iv_play = (ImageView) findViewById(R.id.music_play_iv_play);
		iv_stop = (ImageView) findViewById(R.id.music_play_iv_stop);
		iv_next = (ImageView) findViewById(R.id.music_play_iv_next);
		iv_pause = (ImageView) findViewById(R.id.music_play_iv_pause);
		iv_mode = (ImageView) findViewById(R.id.music_play_iv_mode);
		iv_love = (ImageView) findViewById(R.id.music_play_iv_love);
		iv_back = (ImageView) findViewById(R.id.music_play_iv_back);
		iv_play.setOnClickListener(this);
		iv_stop.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		iv_pause.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_mode.setOnClickListener(this);
		iv_love.setOnClickListener(this);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Writes the value least significant byte first, the order bytesToInt reads back. For example,
	 * 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
	 */
	public byte[] intToBytes(int value) {
		byte[] src = new byte[4];
		src[3] = (byte) ((value >> 24) & 0xFF);
		src[2] = (byte) ((value >> 16) & 0xFF);
		src[1] = (byte) ((value >> 8) & 0xFF);
		src[0] = (byte) ((value) & 0xFF);
		return src;
	}

	/**
	 * Rebuilds a little-endian int from the four bytes starting at offset, masking each with 0xFF
	 * so negative bytes don't sign-extend. offset + 3 must lie inside src, or the array access
	 * throws.
	 */
	public int bytesToInt(byte[] src, int offset) {
		int value;
		value = (int) ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8) | ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24));
		return value;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "md onResume");
		ConnectionManager.getInstance().setRecDataCallBackListener(new RecDataCallBackListener() {

			@Override
			public void onReceiveData(byte[] recbuf) {
				// Frames of any other length are ignored. The command type sits in the last four
				// bytes, offsets 16 to 19.
				if (recbuf.length == 20) {
					int commandtype = bytesToInt(recbuf, 16);
					if (commandtype == 1633) {
						// The progress bar is hidden for every 1633 reply. This happens even when
						// the return state is 0 and the buttons are left as they were.
						progress.setVisibility(View.GONE);
						int commandControl = bytesToInt(recbuf, 0);
						int returnState = bytesToInt(recbuf, 4);
						if (returnState != 0) {
							Log.i(TAG, "command 控制返回状态 = " + commandControl);
							initPlayControl(commandControl);
						}
					} else if (commandtype == 1649) {
						int commandStatus = bytesToInt(recbuf, 12);
						int musicIndexStatus = bytesToInt(recbuf, 0);
						int totalLength = bytesToInt(recbuf, 4);
						int currentPosition = bytesToInt(recbuf, 8);
						// Status is applied only when the position does not pass the total. A
						// frame with position 120 and total 100 leaves the buttons and indexing
						// untouched.
						if (currentPosition <= totalLength) {
							Log.i(TAG, "command 查询返回 = " + commandStatus);
							initPlayStatus(commandStatus, musicIndexStatus, totalLength, currentPosition);
						}
					}
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the listener stops frames from reaching this paused screen; onResume installs
		// it again.
		ConnectionManager.getInstance().setRecDataCallBackListener(null);
	}

	/**
	 * A control value of 1 shows the stop button, and any other value shows play. Both paths hide
	 * the progress bar.
	 */
	private void initPlayControl(int controlstatus) {
		switch (controlstatus) {
		case 1:
			iv_stop.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			iv_play.setVisibility(View.GONE);
			break;
		default:
			iv_play.setVisibility(View.VISIBLE);
			iv_stop.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			break;
		}
	}

	private void initPlayStatus(int muiscstatus, int musicIndexStatus, int totalLength, int currentPosition) {
		switch (muiscstatus) {
		case 1:
			iv_stop.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			iv_play.setVisibility(View.GONE);
			break;
		default:
			iv_stop.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
			iv_play.setVisibility(View.VISIBLE);
			break;
		}
		// Runs after the button update on every accepted status frame. A reported index of 0
		// therefore turns the play and pause handlers back into no-ops.
		indexing = musicIndexStatus;
	}

	@Override
	public void finish() {
		super.finish();
		// Every close path, including the back button, goes through here and plays the zoomout
		// animation.
		overridePendingTransition(R.anim.zoomout, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.music_play_iv_back:
			finish();
			break;
		case R.id.music_play_iv_play:
			if (indexing >= 1) {
				byte[] indexb = intToBytes(indexing);
				// The payload is 16 bytes: all zero except byte 4, which is set to 2, and bytes 8
				// to 11, which hold the index. With indexing 3, only send[4] = 2 and send[8] = 3
				// are non-zero.
				byte[] send = new byte[16];
				send[4] = 2;
				System.arraycopy(indexb, 0, send, 8, indexb.length);
				int ret = ConnectionManager.getInstance().sendData(1632, send, send.length);
				// A negative result from sendData shows a toast and leaves the buttons as they
				// are. Otherwise both buttons hide behind the progress bar until a 1633 reply
				// picks one.
				if (ret < 0) {
					toast(R.string.music_develop_info_text_do_not);
				} else {
					progress.setVisibility(View.VISIBLE);
					iv_play.setVisibility(View.GONE);
					iv_stop.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.music_play_iv_pause:
			// Sends the same 1632 payload as the play button, built from the current indexing.
			if (indexing >= 1) {
				byte[] indexb = intToBytes(indexing);
				byte[] send = new byte[16];
				send[4] = 2;
				System.arraycopy(indexb, 0, send, 8, indexb.length);
				int ret = ConnectionManager.getInstance().sendData(1632, send, send.length);
				if (ret < 0) {
					toast(R.string.music_develop_info_text_do_not);
				} else {
					progress.setVisibility(View.VISIBLE);
					iv_play.setVisibility(View.GONE);
					iv_stop.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	private void toast(int resId) {
		Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		toast.show();
	}
}
