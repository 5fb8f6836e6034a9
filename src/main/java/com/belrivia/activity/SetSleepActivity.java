/*
 * Lets the user choose a sleep time of 0, 10, 20, 30 or 60 and exchanges packets with a device
 * through the shared ConnectionManager singleton. On create it sends a query with code 1634 and
 * shows a progress overlay. Replies reach a listener that is registered in onResume and removed in
 * onPause. An 8-byte reply typed 1635 highlights the matching button, and one typed 1637 shows a
 * result toast. Pressing OK sends code 1636 with the chosen value. After each successful send, a
 * background ticker posts to the handler once a second, and the handler hides the overlay after
 * two ticks unless a reply has already reset it.
 */
package com.belrivia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belrivia.net.CloseActivityClass;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.util.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

/**
 * The activity sits in CloseActivityClass.activityList from onCreate until onDestroy. onStop calls
 * exitClient unless finish() ran first.
 */
public class SetSleepActivity extends Activity implements View.OnClickListener {
	private String TAG = "SetSleepActivity";
	private RelativeLayout layrel_top_back, rel_progerss;
	private ProgressBar progerss;
	private Button btn_ok, btn_no, btn_ten, btn_twenty, btn_thirty, btn_sixty;
	/**
	 * The currently selected value, set by a button tap or by a 1635 reply. OK sends it as a
	 * single byte, so only its low 8 bits reach the device.
	 */
	private int time;
	private Context mContext;
	/**
	 * Only finish() sets this to true. Leaving the screen by any other route reaches onStop with
	 * it still false, which triggers CloseActivityClass.exitClient.
	 */
	private boolean isHome = false;
	private SystemBarTintManager tintManager;
	/**
	 * Loop flag for mGetVoiceLevelRunnable. The handler sets it to true when a send starts, and
	 * reset() sets it to false.
	 */
	private boolean isRecording = false;
	private static final int MSG_AUDIO_PREPARED = 0x110;
	private static final int MSG_VOICE_CHANGE = 0x111;
	/**
	 * Ticks counted by the ticker since the last reset. The MSG_VOICE_CHANGE branch compares it
	 * against 2.
	 */
	private int mTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS and the tint manager need API 19, which matches the
		// @TargetApi(19) on setTranslucentStatus.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		setContentView(R.layout.activity_set_sleep);
		mContext = this;
		initView();
		getSleep();
		progerss.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.progress_music_fragments));
		// Registered so CloseActivityClass can reach this activity. onDestroy removes it again.
		CloseActivityClass.activityList.add(this);

	}

	private void initView() {

		rel_progerss = (RelativeLayout) findViewById(R.id.sleep_rel_progress);
		progerss = (ProgressBar) findViewById(R.id.sleep_progressbars);
		btn_no = (Button) findViewById(R.id.btn_no);
		btn_ten = (Button) findViewById(R.id.btn_ten);
		btn_twenty = (Button) findViewById(R.id.btn_twenty);
		btn_thirty = (Button) findViewById(R.id.btn_thirty);
		btn_sixty = (Button) findViewById(R.id.btn_sixty);
		btn_ok = (Button) findViewById(R.id.sleep_btn_ok);
		layrel_top_back = (RelativeLayout) findViewById(R.id.sleep_layrel_top_back);
		layrel_top_back.setOnClickListener(this);
		rel_progerss.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_ten.setOnClickListener(this);
		btn_no.setOnClickListener(this);
		btn_twenty.setOnClickListener(this);
		btn_thirty.setOnClickListener(this);
		btn_sixty.setOnClickListener(this);

	}

	/**
	 * Asks the device for its current sleep time.
	 */
	private void getSleep() {
		// A 16-byte all-zero payload. A negative return from sendData means the send failed, so a
		// toast is shown and no ticker or overlay is started.
		byte[] buffer = new byte[16];
		int ret = ConnectionManager.getInstance().sendData(
				1634, buffer, buffer.length);
		if (ret < 0) {
			Utils.toast(SetSleepActivity.this, R.string.music_develop_info_text_do_not);

		} else {
			// Starts the ticker thread through the handler, so that the overlay is hidden even if
			// no reply arrives.
			mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
			rel_progerss.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_AUDIO_PREPARED:
				isRecording = true;

				// Runs on the main thread because the Handler is created on it. The ticker thread
				// itself only sleeps and posts messages.
				new Thread(mGetVoiceLevelRunnable).start();

				break;
			case MSG_VOICE_CHANGE:
				// For example, after one second mTime is 1 and nothing happens. After two seconds
				// mTime is 2, so reset() hides the overlay, clears the loop flag and zeroes the
				// counter.
				if (mTime >= 2) {
					reset();
				}
				break;
			}
		}

	};
	private Runnable mGetVoiceLevelRunnable = new Runnable() {

		@Override
		public void run() {
			while (isRecording) {
				try {
					Thread.sleep(1000);
					mTime++;
					mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Called by the handler on timeout and by onReceiveData on any 8-byte reply. It returns the
	 * screen to its idle state for the next send.
	 */
	private void reset() {

		rel_progerss.setVisibility(View.GONE);
		isRecording = false;
		mTime = 0;
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// ORs the flag in to enable it. The else branch masks it out with its complement.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void finish() {
		Log.v(TAG, "finish");
		isHome = true;
		super.finish();
	}
	/**
	 * 字节数组转为int
	 * @param src
	 *            byte数组
	 * @param offset
	 *            从数组的第offset位开始
	 * @return int数值
	 */
	public int bytesToInt(byte[] src, int offset) {
		int value;
		// Reads four bytes little-endian starting at offset. For example, bytes {0x63, 0x06, 0x00,
		// 0x00} give 0x0663 = 1635. The caller must ensure offset + 3 is inside src, or an
		// ArrayIndexOutOfBoundsException is thrown.
		value = (int) ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8)
				| ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24));
		return value;
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * wifi rec
		 */
		ConnectionManager.getInstance().setRecDataCallBackListener(
				new RecDataCallBackListener() {

					@Override
					public void onReceiveData(byte[] recbuf) {
						// Only 8-byte packets are handled: bytes 0 to 3 hold the payload and bytes
						// 4 to 7 the type. reset() runs before the type check, so any 8-byte reply
						// hides the overlay.
						if (recbuf.length == 8) {
							int type = bytesToInt(recbuf, 4);
							reset();
							if (type == 1635) {
								// The hex round trip yields the unsigned value of byte 0, in the
								// range 0 to 255. For example, 0x3C becomes "3c" and then 60.
								time = Integer.parseInt(Integer
										.toHexString(recbuf[0] & 0xff), 16);
								Log.v("zk", "time = " + time);
								clearView();
								switch (time) {
								case 0:
									btn_no.setBackgroundResource(R.drawable.shape_set_sleep_blue);
									btn_no.setTextColor(getResources()
											.getColor(R.color.white));
									break;
								case 10:
									clearView();
									btn_ten.setBackgroundResource(R.drawable.shape_set_sleep_blue);
									btn_ten.setTextColor(getResources()
											.getColor(R.color.white));
									break;
								case 20:
									btn_twenty
											.setBackgroundResource(R.drawable.shape_set_sleep_blue);
									btn_twenty.setTextColor(getResources()
											.getColor(R.color.white));
									break;
								case 30:
									btn_thirty
											.setBackgroundResource(R.drawable.shape_set_sleep_blue);
									btn_thirty.setTextColor(getResources()
											.getColor(R.color.white));
									break;

								// Every value that is not 0, 10, 20 or 30 highlights the sixty
								// button, including 60 itself and any unexpected value.
								default:
									btn_sixty
											.setBackgroundResource(R.drawable.shape_set_sleep_blue);
									btn_sixty.setTextColor(getResources()
											.getColor(R.color.white));
									break;
								}
							} else if (type == 1637) {
								// The whole first four bytes are read as a little-endian int. A
								// value of 1 picks one toast, and anything else picks the other.
								int result = bytesToInt(recbuf, 0);
								switch (result) {
								case 1:
									Utils.toast(mContext, R.string.regisy_verify_tv_phone);
									break;
								default:
									Utils.toast(mContext, R.string.regisy_verify_tv_phone2);
									break;
								}
							}

						}
					}
				});

	}

	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
		Log.v(TAG, "isHome = " + isHome);
		super.onStop();
		if (!isHome) {
			CloseActivityClass.exitClient(SetSleepActivity.this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops replies from reaching this screen while it is not in the foreground. onResume
		// registers a new listener.
		ConnectionManager.getInstance().setRecDataCallBackListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivityClass.activityList.remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_layrel_top_back:
			finish();
			break;
		case R.id.btn_no:
			// Each choice button stores its value, clears every highlight with clearView, and then
			// highlights itself in blue with white text.
			time = 0;
			clearView();
			btn_no.setBackgroundResource(R.drawable.shape_set_sleep_blue);
			btn_no.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.btn_ten:
			time = 10;
			clearView();
			btn_ten.setBackgroundResource(R.drawable.shape_set_sleep_blue);
			btn_ten.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.btn_twenty:
			time = 20;
			clearView();
			btn_twenty.setBackgroundResource(R.drawable.shape_set_sleep_blue);
			btn_twenty.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.btn_thirty:
			time = 30;
			clearView();
			btn_thirty.setBackgroundResource(R.drawable.shape_set_sleep_blue);
			btn_thirty.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.btn_sixty:
			time = 60;
			clearView();
			btn_sixty.setBackgroundResource(R.drawable.shape_set_sleep_blue);
			btn_sixty.setTextColor(getResources().getColor(R.color.white));
			break;

		case R.id.sleep_btn_ok:
			// A 12-byte payload in which only byte 8 is set. The other bytes stay zero.
			byte[] buffer = new byte[12];
			buffer[8] = (byte) time;
			int ret = ConnectionManager.getInstance().sendData(
					1636, buffer, buffer.length);
			if (ret < 0) {
				Utils.toast(SetSleepActivity.this, R.string.music_develop_info_text_do_not);
			} else {
				mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
				rel_progerss.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Puts all five choice buttons back to the unselected background and text colour. Callers then
	 * highlight one button.
	 */
	private void clearView() {
		btn_no.setBackgroundResource(R.drawable.shape_set_sleep_tran);
		btn_ten.setBackgroundResource(R.drawable.shape_set_sleep_tran);
		btn_twenty.setBackgroundResource(R.drawable.shape_set_sleep_tran);
		btn_thirty.setBackgroundResource(R.drawable.shape_set_sleep_tran);
		btn_sixty.setBackgroundResource(R.drawable.shape_set_sleep_tran);

		btn_no.setTextColor(getResources().getColor(R.color.sleepcolor));
		btn_ten.setTextColor(getResources().getColor(R.color.sleepcolor));
		btn_twenty.setTextColor(getResources().getColor(R.color.sleepcolor));
		btn_thirty.setTextColor(getResources().getColor(R.color.sleepcolor));
		btn_sixty.setTextColor(getResources().getColor(R.color.sleepcolor));
	}

}
