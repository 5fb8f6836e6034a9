/*
 * Reads and sets one sensitivity level of the remote device through a seek bar, using the shared
 * ConnectionManager link. Creation sends an empty 16-byte query and shows a progress overlay that
 * a reply or the two-tick timer hides through reset(). While resumed, an 8-byte reply of type 2433
 * moves the seek bar to the received level, and one of type 2435 reports the outcome of a save as
 * a toast. Seek bar progress is snapped to multiples of ten and mapped to a level as progress / 10
 * + 1, which the OK button sends.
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
import android.widget.SeekBar;

import com.belrivia.net.CloseActivityClass;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.util.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

public class SetSensitiveActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private String TAG = SetSleepActivity.class.getSimpleName();

	private Button btn_ok;																		// 确定按钮
	private RelativeLayout rel_progerss;
	private ProgressBar progerss;
	private RelativeLayout layrel_top_back;										// 返回按钮
	private boolean isHome = false;																// 是否退出程序变量
	private SeekBar mSeekBar;
	
	private SystemBarTintManager tintManager;			// 标题栏
	private Context mContext;
	
	/**
	 * Loop flag of the timer thread: set on MSG_AUDIO_PREPARED and cleared by reset().
	 */
	private boolean isRecording = false;
	private int mTime = 0;
	/**
	 * Level as sent and received; the progress mapping makes it run from 1 at progress 0 to 10 at
	 * progress 90.
	 */
	private int speed;
	
	private static final int MSG_AUDIO_PREPARED = 0x110;
	private static final int MSG_VOICE_CHANGE = 0x111;
	
	// Shows the progress overlay and hides it again after about two seconds
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case MSG_AUDIO_PREPARED:
				isRecording = true;
				new Thread(mGetVoiceLevelRunnable).start();
				break;
			case MSG_VOICE_CHANGE:
				// mTime reaches 2 about two seconds after the start, because each tick sleeps
				// first.
				if (mTime >= 2)
					reset();
				break;
			default:
				break;
			}
		}
	};
	
	private Runnable mGetVoiceLevelRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The flag is read only between sleeps, so one late tick can still follow reset(),
			// which leaves mTime at 1 and is ignored.
			while (isRecording)
			{
				try
				{
					Thread.sleep(1000);
					mTime += 1;
					mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		setContentView(R.layout.activity_set_semsitive);
		mContext = this;
		initView();
		// Needs initView() first, since it makes rel_progerss visible on success.
		getSensitivity();
		progerss.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_music_fragments));
		CloseActivityClass.activityList.add(this);
	}

	private void initView() {
		rel_progerss = (RelativeLayout) findViewById(R.id.sensitive_rel_progress);
		progerss = (ProgressBar) findViewById(R.id.sensitive_progressbars);
		btn_ok = (Button) findViewById(R.id.sensitive_btn_ok);
		mSeekBar = (SeekBar) findViewById(R.id.sensitive_seekbar);
		layrel_top_back = (RelativeLayout) findViewById(R.id.sleep_layrel_top_back);
		layrel_top_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		rel_progerss.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
	}

	private void getSensitivity() {
		// The query is 16 zero bytes; a negative sendData result shows a toast and starts no
		// timer.
		byte[] b = new byte[16];
		int ret = ConnectionManager.getInstance().sendData(2432, b, b.length);
        if (ret < 0)
        	Utils.toast(this, R.string.music_develop_info_text_do_not);
        else
        {
			mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
			rel_progerss.setVisibility(View.VISIBLE);        
        }

	}

	/**
	 * Little-endian read of four bytes at offset; for example 0x81, 0x09, 0, 0 gives 0x0981 =
	 * 2433.
	 */
	public int bytesToInt(byte[] src, int offset) {
		int value;
		// little-endian
		value = (int) ((src[offset] & 0xFF)
				| ((src[offset + 1] & 0xFF) << 8)
				| ((src[offset + 2] & 0xFF) << 16)
				| ((src[offset + 3] & 0xFF) << 24));
		return value;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConnectionManager.getInstance().setRecDataCallBackListener(
				new RecDataCallBackListener() {
					@Override
					public void onReceiveData(byte[] recbuf) {
						// Only 8-byte replies are handled: bytes 4 to 7 hold the type and bytes 0
						// to 3 the data, and replies of other lengths are ignored.
						if (recbuf.length == 8) 
						{
							int type = bytesToInt(recbuf, 4);
							reset();
							if (type == 2433) 
							{
								reset();	
								speed = Integer.parseInt(Integer.toHexString(recbuf[0]&0xff), 16);
								// Inverse of the OK mapping: level 3 gives progress 20. A level of
								// 0 gives -10, which SeekBar clamps to its minimum.
								mSeekBar.setProgress(speed * 10 - 10);
							}
							else if (type == 2435)
							{
								reset();
								int result = bytesToInt(recbuf, 0);
								// A result of 1 shows one message; any other value shows the
								// other.
								switch (result)
								{
								case 1:
									Utils.toast(mContext,
											R.string.regisy_verify_tv_phone);
									break;

								default:
									Utils.toast(mContext,
											R.string.regisy_verify_tv_phone2);
									break;
								}
							}
						}
					}
				});
	}
	private void reset()
	{
		rel_progerss.setVisibility(View.GONE);
		isRecording = false;
		mTime = 0;
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = this.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public void finish() {
		Log.v(TAG, "finish");
		// Set before super.finish() so that onStop() skips exitClient.
		isHome = true;
		super.finish();
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
		Log.v(TAG, "isHome = " + isHome);
		super.onStop();
		if (!isHome)
			CloseActivityClass.exitClient(SetSensitiveActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause and set again in onResume(), so replies that arrive while paused are
		// not handled here.
		ConnectionManager.getInstance().setRecDataCallBackListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivityClass.activityList.remove(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.sleep_layrel_top_back:
			finish();
			break;
		case R.id.sensitive_btn_ok:
			// Integer division gives progress 40 → level 5 and progress 37 → level 4; snapping in
			// onStopTrackingTouch normally leaves a multiple of ten.
			speed = mSeekBar.getProgress() / 10 + 1;
			Log.v(TAG, "speed = " + speed);
			// Only byte 8 carries data; the other eleven bytes stay zero.
			byte[] b = new byte[12];
			b[8] = (byte) speed;
			int ret = ConnectionManager.getInstance().sendData(2434, b, b.length);
			if (ret < 0)
				Utils.toast(this, R.string.music_develop_info_text_do_not);
			else
			{
				mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
				rel_progerss.setVisibility(View.VISIBLE);        
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Left empty because the level is only read when OK is pressed.
	 */
	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		
	}

	// Snaps the seek bar to the nearest multiple of ten
	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		int number;
		switch (arg0.getId()) {
		case R.id.sensitive_seekbar:
			number = mSeekBar.getProgress();
			// For example 37 becomes 40 and 44 also becomes 40, while any value of 85 or more
			// becomes 90.
			if (number < 5)
				mSeekBar.setProgress(0);
			else if (number < 15)
				mSeekBar.setProgress(10);
			else if (number < 25)
				mSeekBar.setProgress(20);
			else if (number < 35)
				mSeekBar.setProgress(30);
			else if (number < 45)
				mSeekBar.setProgress(40);
			else if (number < 55)
				mSeekBar.setProgress(50);
			else if (number < 65)
				mSeekBar.setProgress(60);
			else if (number < 75)
				mSeekBar.setProgress(70);
			else if (number < 85)
				mSeekBar.setProgress(80);
			else
				mSeekBar.setProgress(90);
			break;

		default:
			break;
		}
	}
}
