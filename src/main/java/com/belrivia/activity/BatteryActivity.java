/*
 * Shows the battery level of a connected device by polling it over the shared ConnectionManager
 * link. Each onResume starts a polling thread. The thread sleeps one second, sends command 2672,
 * and then waits on lock for up to two seconds. The wait ends early when reset() notifies lock,
 * which happens when a 12-byte reply carrying 2673 arrives or when the handler's one-second
 * counter reaches two. Each reply updates the percentage text, the charging indicator, and the
 * colour and angle of the ring. onPause ends polling and detaches the receive listener.
 */
package com.belrivia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrivia.net.CloseActivityClass;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.view.BatteryProgressView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

public class BatteryActivity extends Activity implements View.OnClickListener {
	
	private TextView tv_show,tv_charging;
	private BatteryProgressView bpv;
	private RelativeLayout top_back,container;
	private Context mContext;
	
	/**
	 * isHome is set only by finish() and lets onStop skip CloseActivityClass.exitClient.
	 * isRecording keeps mGetVoiceLevelRunnable looping until reset() clears it.
	 */
	private boolean isHome = false,isRecording=false;
	private SystemBarTintManager tintManager;
	private ImageView iv_charging;
	private float newAngle;
	/**
	 * Counts whole seconds since the last request was sent; reset() sets it back to zero.
	 */
	private int mTime = 0;
	/**
	 * The polling thread waits on this monitor and reset() notifies it, so a reply releases the
	 * thread before its two-second limit.
	 */
	Object lock = new Object();
	/**
	 * Volatile so the polling thread sees onPause setting it to null; the loop keeps running only
	 * while this field still refers to that same thread.
	 */
	private volatile Thread batteryThread;
	
	private final int MSG_AUDIO_PREPARED = 0x110;
	private final int MSG_VOICE_CHANGE = 0x111;
	
	@SuppressLint("HandlerLeak") 
    private Handler mhandler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			// Posted after every request, so each request starts one more counter thread over
			// mGetVoiceLevelRunnable.
			case MSG_AUDIO_PREPARED:
				isRecording = true;
				new Thread(mGetVoiceLevelRunnable).start();
				break;
			case MSG_VOICE_CHANGE:
				// Once two seconds have been counted with no reply, reset() releases the polling
				// thread so the next request goes out.
				if(mTime>=2){
					reset();
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT>=19){
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);//通知栏所需颜色
		}//透明状态栏;
		setContentView(R.layout.activity_battery);
		mContext = this;
		initView();
		CloseActivityClass.activityList.add(this);
	}
	
	private void initView(){
		iv_charging = (ImageView) findViewById(R.id.battery_iv);
		tv_charging = (TextView) findViewById(R.id.battery_charging);
		WindowManager wm = getWindow().getWindowManager();  
	    int sWidth = wm.getDefaultDisplay().getWidth();  
	    int sHeight = wm.getDefaultDisplay().getHeight();  
		bpv  = new BatteryProgressView(this,sWidth,sHeight);
		container = (RelativeLayout) findViewById(R.id.container);
		tv_show = (TextView) findViewById(R.id.batter_tv_shou);
		Typeface type = Typeface.createFromAsset(getAssets(), "DIN-Alternate-Bold.ttf");  
		tv_show.getPaint().setTypeface(type);
		top_back = (RelativeLayout) findViewById(R.id.battery_layrel_top_back);
		top_back.setOnClickListener(this);
		container.addView(bpv);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving without finish(), for example by going to the background, hands this activity to
		// CloseActivityClass.exitClient.
		if(!isHome){
			CloseActivityClass.exitClient(this);
		}
	}
	@Override
	public void finish() {
		// Marks a deliberate close before the activity stops, so onStop does not call exitClient.
		isHome = true;
		super.finish();
	}
	
	private void getBattery(){
		batteryThread = new Thread(){
			public void run() {
				// The loop ends after onPause sets the field to null, or after a later onResume
				// replaces it; the thread only notices once its current sleep and wait are over.
				while (batteryThread == this) {
					try {
						sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					byte[] data = new byte[16];
					ConnectionManager.getInstance().sendData(2672, data, data.length);
					mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
					synchronized (lock) {
						try {
							// The wait is bounded at 2000 ms, so polling continues even if neither
							// a reply nor the counter calls reset().
							lock.wait(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				}
			};
		};
		batteryThread.start();
	}
	
	/**
	 * Packs little-endian: 2673 (0x0A71) becomes {0x71, 0x0A, 0x00, 0x00}.
	 */
	public byte[] intToBytes(int value)   
	{   
	    byte[] src = new byte[4];  
	    src[3] =  (byte) ((value>>24) & 0xFF);  
	    src[2] =  (byte) ((value>>16) & 0xFF);  
	    src[1] =  (byte) ((value>>8) & 0xFF);    
	    src[0] =  (byte) (value & 0xFF);       
	    return src;  
	}  
	
	/**
	 * Reverse of intToBytes; it reads src[offset] to src[offset+3], so the array needs at least
	 * offset+4 bytes.
	 */
	public int bytesToInt(byte[] src, int offset) {  
	    int value;    
	    value = (src[offset] & 0xFF)   
	            | ((src[offset+1] & 0xFF)<<8)   
	            | ((src[offset+2] & 0xFF)<<16)   
	            | ((src[offset+3] & 0xFF)<<24);  
	    return value;  
	} 
	
	protected void onResume() {
		super.onResume();
		getBattery();
		ConnectionManager.getInstance().setRecDataCallBackListener(new RecDataCallBackListener() {
			@Override
			public void onReceiveData(byte[] recbuf) {
				// Only 12-byte frames are handled, with the command as a little-endian int at
				// offset 8; all other frames are ignored.
				if(recbuf.length==12){
					int command = bytesToInt(recbuf, 8);
					if(command==2673){
						// Wakes the polling thread and stops the counter, because the reply has
						// arrived.
						reset();
						int end = recbuf[0] & 0xFF;
						// Gives the same value as end: 0x4B becomes "4b", which parses back to 75.
						// The result can range from 0 to 255.
						int customEnd = Integer.parseInt(Integer.toHexString(end), 16);
						String bet = customEnd+"%";
						int length = bet.length();
						
						SpannableString  ss = new SpannableString(customEnd+"%");
						ss.setSpan(new RelativeSizeSpan(0.5f), length-1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //百分号缩小为一半
						tv_show.setText(ss);
						int charging = recbuf[1] & 0xFF;
						int customCharging = Integer.parseInt(Integer.toHexString(charging), 16);
					    // Byte 1 equal to 1 shows the charging icon and label; any other value
					    // hides both.
					    if(customCharging==1){
			    			iv_charging.setVisibility(View.VISIBLE);
			    			tv_charging.setVisibility(View.VISIBLE);
			    		}else{
			    			iv_charging.setVisibility(View.GONE);
			    			tv_charging.setVisibility(View.GONE);
			    		}
					    
						// Colour bands are below 20, 20–39, 40–59, 60–79, and 80 or more; for
						// example, 45 gives battery3.
						if(customEnd<20){
							bpv.setBorderColor(getResources().getColor(R.color.battery1));
						}else if(customEnd<40){
							bpv.setBorderColor(getResources().getColor(R.color.battery2));
						}else if(customEnd<60){
							bpv.setBorderColor(getResources().getColor(R.color.battery3));
						}else if(customEnd<80){
							bpv.setBorderColor(getResources().getColor(R.color.battery4));
						}else{
							bpv.setBorderColor(getResources().getColor(R.color.battery5));
						}
						// Maps the percentage to degrees: 75 gives 0.75 × 360 = 270, and 100 gives
						// a full circle.
						newAngle = ((customEnd/100.0f)*360.0f);  
				        bpv.setProgress(newAngle);   
						
					}
			   }
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Setting the field to null stops the polling loop; clearing the listener stops replies
		// from updating this screen.
		batteryThread = null;
		ConnectionManager.getInstance().setRecDataCallBackListener(null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivityClass.activityList.remove(this);
	}
	
	private Runnable mGetVoiceLevelRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Ticks once a second, incrementing mTime and posting MSG_VOICE_CHANGE until reset()
			// clears isRecording.
			while (isRecording)
			{
				try
				{
					Thread.sleep(1000);
					mTime++;
					mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	};
	
	private void reset(){
		isRecording = false;
		mTime=0;
		synchronized (lock) {
			lock.notify();
		}
	}
	
	
	
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if(on)
			winParams.flags |= bits;
		else
			winParams.flags &= ~bits;
		win.setAttributes(winParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.battery_layrel_top_back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
