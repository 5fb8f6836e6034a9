/*
 * Reads and edits four on/off prompt settings of a remote device over the shared ConnectionManager
 * link. Creation sends an empty 16-byte query and shows a progress overlay. While the screen is
 * resumed, a receive listener turns a 12-byte reply into the four int flags and ticks the matching
 * check boxes. Check box changes only update those ints, and the OK button sends them, with an
 * 8-byte reply reporting the result as a toast. The overlay is hidden either by a reply or by the
 * two-tick timer, both through reset().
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belrivia.net.CloseActivityClass;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.util.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

public class SetPromptActivity extends Activity implements View.OnClickListener
																,CompoundButton.OnCheckedChangeListener{

	private String TAG = SetSleepActivity.class.getSimpleName();

	private Button btn_ok;																		// 确定按钮
	private CheckBox cry_boot,cry_boot_run,cry_boot_wifi_status,cry_low_battery;															// 开关机哭声提示，开机进入布防，wifi信号提示，低电提示
	private RelativeLayout rel_progerss;
	private ProgressBar progerss;
	private RelativeLayout layrel_top_back;										// 返回按钮
	/**
	 * Set in finish() so that onStop() can tell a normal close from the screen being left in any
	 * other way.
	 */
	private boolean isHome = false;																// 是否退出程序变量
	
	private SystemBarTintManager tintManager;			// 标题栏
	private Context mContext;
	
	/**
	 * Loop flag of the timer thread: MSG_AUDIO_PREPARED sets it and reset() clears it, and the
	 * thread stops at its next check.
	 */
	private boolean isRecording = false;
	/**
	 * Counts the one-second ticks since the timer started; the worker thread increments it and
	 * reset() puts it back to 0.
	 */
	private int mTime = 0;
	/**
	 * Flags start at 1 until a device reply or a check box changes them; the reply code treats 0
	 * as off and any other value as on.
	 */
	private int isBoot = 1;
	private int isBootStatus = 1;
	private int isBootRun = 1;
	private int isLowBattery = 1;
	
	private static final int MSG_AUDIO_PREPARED = 0x110;
	private static final int MSG_VOICE_CHANGE = 0x111;
	
	// Shows the progress overlay and hides it again after about two seconds
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			// The handler was created on the main thread, so view work here and in reset() runs
			// there, while the ticking runs on a new thread.
			case MSG_AUDIO_PREPARED:
				isRecording = true;
				new Thread(mGetVoiceLevelRunnable).start();
				break;
			case MSG_VOICE_CHANGE:
				// Because the thread sleeps before each tick, mTime reaches 2 about two seconds
				// after the start, and reset() then hides the overlay unless a reply already did.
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
			// The flag is checked only between sleeps, so after reset() the thread may wake once
			// more, set mTime to 1 and post a message that is ignored because 1 is below 2.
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

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so the tinted status bar is set up only
		// there.
		if (Build.VERSION.SDK_INT >= 19)
		{
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		
		mContext = this;
		setContentView(R.layout.activity_set_prompt);
		initView();
		progerss.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_music_fragments));
		// Must follow initView(), because getPrompt() uses rel_progerss.
		getPrompt();
		// Registered in the shared list here and removed again in onDestroy().
		CloseActivityClass.activityList.add(this);
	
	}
	
	private void initView()
	{
		rel_progerss = (RelativeLayout) findViewById(R.id.prompt_rel_progress);
		progerss = (ProgressBar) findViewById(R.id.prompt_progressbars);
		btn_ok = (Button) findViewById(R.id.prompt_btn_ok);
		cry_boot = (CheckBox) findViewById(R.id.prompt_cry_boot);
		cry_boot_wifi_status = (CheckBox) findViewById(R.id.prompt_cry_boot_wifi_status);
		cry_boot_run = (CheckBox) findViewById(R.id.prompt_cry_boot_run);
		cry_low_battery = (CheckBox) findViewById(R.id.prompt_cry_low_battery);
		layrel_top_back = (RelativeLayout) findViewById(R.id.sleep_layrel_top_back);
		
		btn_ok.setOnClickListener(this);
		layrel_top_back.setOnClickListener(this);
		cry_boot.setOnCheckedChangeListener(this);
		rel_progerss.setOnClickListener(this);
		cry_boot_wifi_status.setOnCheckedChangeListener(this);
		cry_boot_run.setOnCheckedChangeListener(this);
		cry_low_battery.setOnCheckedChangeListener(this);
	}
	private void getPrompt()
	{
		// The query payload is 16 zero bytes; a negative return from sendData shows a toast and
		// does not start the overlay or timer.
		byte[] b = new byte[16];
		int ret = ConnectionManager.getInstance().sendData(2928, b, b.length);
		if (ret < 0)
			Utils.toast(mContext, R.string.music_develop_info_text_do_not);
		else
		{
			mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
			rel_progerss.setVisibility(View.VISIBLE);
		}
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
		// Set before super.finish() so the later onStop() sees it and skips exitClient.
		isHome = true;
		super.finish();
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
		Log.v(TAG, "isHome = " + isHome);
		super.onStop();
		// Reached when the activity stops without finish(), for example when another app comes to
		// the front.
		if (!isHome)
			CloseActivityClass.exitClient(SetPromptActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The listener is cleared on pause and set again in onResume(), so replies that arrive
		// while paused are not handled by this screen.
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
			this.finish();
			break;
		case R.id.prompt_btn_ok:
			// Bytes 0 to 7 and 12 to 15 stay zero; bytes 8 to 11 carry the four flags in the order
			// boot, wifi status, boot run, low battery.
			byte[] b = new byte[16];
			b[8] = (byte) isBoot;
			b[9] = (byte) isBootStatus;
			b[10] = (byte) isBootRun;
			b[11] = (byte) isLowBattery;
			 int ret = ConnectionManager.getInstance().sendData(3184, b, b.length);
			if (ret < 0) 
				Utils.toast(SetPromptActivity.this, R.string.music_develop_info_text_do_not);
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
	 * Reads four bytes at offset as a little-endian int; for example 0x71, 0x0B, 0, 0 gives 0x0B71
	 * = 2929. The array needs at least offset + 4 bytes.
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
						// In a 12-byte reply, bytes 0 to 3 hold the flags and bytes 8 to 11 the
						// reply type.
						if (recbuf.length == 12) 
						{
							reset();
							// reset() runs before the type check, so any 12-byte reply hides the
							// overlay.
							int type = bytesToInt(recbuf, 8);
							if (type == 2929) 
							{
								// Converting the unsigned byte to hex and parsing it back gives
								// the same value 0 to 255, for example 0x0A gives "a" and then 10.
								isBoot = Integer.parseInt(Integer.toHexString(recbuf[0]&0xff), 16);
								isBootStatus = Integer.parseInt(Integer.toHexString(recbuf[1]&0xff), 16);
								isBootRun = Integer.parseInt(Integer.toHexString(recbuf[2]&0xff), 16);
								isLowBattery = Integer.parseInt(Integer.toHexString(recbuf[3]&0xff), 16);
								// setChecked fires onCheckedChanged only when the state changes,
								// which rewrites the field to 0 or 1; otherwise the received
								// value, such as 2, is kept.
								switch (isBoot)
								{
								case 0:
									cry_boot.setChecked(false);
									break;
								default:
									cry_boot.setChecked(true);
									break;
								}
								switch (isBootStatus)
								{
								case 0:
									cry_boot_wifi_status.setChecked(false);
									break;
								default:
									cry_boot_wifi_status.setChecked(true);
									break;
								}
								switch (isBootRun)
								{
								case 0:
									cry_boot_run.setChecked(false);
									break;
								default:
									cry_boot_run.setChecked(true);
									break;
								}
								switch (isLowBattery)
								{
								case 0:
									cry_low_battery.setChecked(false);
									break;
								default:
									cry_low_battery.setChecked(true);
									break;
								}
							}							
						}
						else if (recbuf.length == 8)
						{
							// In an 8-byte reply, bytes 4 to 7 hold the type and bytes 0 to 3 the
							// result.
							int type = bytesToInt(recbuf, 4);
							reset();
							if (type == 3185)
							{
								int result = bytesToInt(recbuf, 0);
								reset();
								switch (result)
								{
								// A result of 1 shows one message; any other value shows the
								// other.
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

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						
		// Only stores 1 or 0; nothing is sent until the OK button is pressed.
		switch (arg0.getId())
		{
		case R.id.prompt_cry_boot:
			if (arg1)
				isBoot = 1;
			else
				isBoot = 0;
			break;
			
		case R.id.prompt_cry_boot_wifi_status:
			if (arg1)
				isBootStatus = 1;
			else
				isBootStatus = 0;
			break;
			
		case R.id.prompt_cry_boot_run:
			if (arg1)
				isBootRun = 1;
			else
				isBootRun = 0;
			break;
		case R.id.prompt_cry_low_battery:
			if (arg1)
				isLowBattery = 1;
			else
				isLowBattery = 0;
			break;

		default:
			break;
		}
	}
	
}
