/*
 * Runs a two-way audio screen over the TUTK AVAPIs channel and ConnectionManager. Tapping the
 * listen icon turns incoming audio on or off, and mType records which state is active.
 * AudioRecordButton's finish callback covers talking. For a value of 1, it stops incoming audio
 * and starts the outgoing audio thread. For any other value, it restores listening if mType is 1,
 * sends 849, stops outgoing audio, and shows the button row again after 1.5 seconds. While
 * resumed, the receive listener turns 20-byte volume frames and 1-byte connection status frames
 * into changes on MainActivity's views.
 */
package com.belrivia.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrivia.bean.MediaManager;
import com.belrivia.bean.PcmRecorder;
import com.belrivia.net.AudioStreamIn;
import com.belrivia.net.AudioStreamOut;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.util.Utils;
import com.belrivia.view.AudioRecordButton;
import com.belrivia.view.WaveView;
import com.belrivia.yaer.R;
import com.tutk.IOTC.AVAPIs;

public class CallFragment extends Fragment implements View.OnClickListener {
	
	private View messageLayout;//主界面打电话Fragment
	private AudioRecordButton btn_call_out;
	private MainActivity mActivity;
	private WaveView iv_call_waceview;//水波纹对话框
	private ImageView iv_call_in;
	/**
	 * 0 means not listening and 1 means listening; onClick changes it only after the stream start
	 * or stop has succeeded.
	 */
	private int mType = 0;
	private Thread mAudioStreamInThread,mAudioStreamOutThread;
	
	private RelativeLayout rel;
	private Context mContext;
	private static final int MSG_VOICE_CHANGE = 0x111;
	
	@SuppressLint("HandlerLeak") 
    private Handler mhandler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case MSG_VOICE_CHANGE:
				// Shows the button row again; it was hidden when talking ended.
				rel.setVisibility(View.VISIBLE);
				break;
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		messageLayout = inflater.inflate(R.layout.call_layout, container, false);
		mContext = getActivity();
		initView();
		mActivity = (MainActivity) getActivity();
		return messageLayout;
	}
	
	private void initView(){
		rel = (RelativeLayout) messageLayout.findViewById(R.id.call_layout_btn_rel);
		iv_call_waceview = (WaveView) messageLayout.findViewById(R.id.call_waceview);
		
		iv_call_in = (ImageView) messageLayout.findViewById(R.id.call_layout_iv_call_in);
		btn_call_out = (AudioRecordButton) messageLayout.findViewById(R.id.call_layout_btn_call_out);
		iv_call_in.setOnClickListener(this);
		//自定义控件的监听，一按下按钮就开始录音，松开就停止录音
		btn_call_out.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener(){
			@Override
			public void onFinished(int seconds) {
				// A value of 1 stops incoming audio and then starts outgoing audio; outgoing audio
				// starts only if the stop succeeded.
				if(seconds==1){
					iv_call_in.setImageResource(R.drawable.talk_btn_listen_n3x);
					if(startIpcamStreamStop(ConnectionManager.getInstance().mAVIndexIn)){
						iv_call_waceview.amplitude = 10;
						if(mAudioStreamInThread!=null){
							mAudioStreamInThread.interrupt();
							mAudioStreamInThread = null;
						}
						//Start sending audio out from phone
			    		if(startIpcamStreamOutStart()){
			    			mAudioStreamOutThread = new Thread(new AudioStreamOut(),"AudioStreamOut Thread");
			    			mAudioStreamOutThread.start();
			    		}
					}
					
				}else{
					// Any other value hides the button row, zeroes PcmRecorder.volume, and resumes
					// listening if mType was 1.
					rel.setVisibility(View.INVISIBLE);
					PcmRecorder.volume = 0;
					if(mType == 1) {
						if(startIpcamStreamStart(ConnectionManager.getInstance().mAVIndexIn))
						{
							iv_call_in.setImageResource(R.drawable.talk_btn_listen_s3x);
							iv_call_waceview.amplitude = 90;
							mAudioStreamInThread = new Thread(new AudioStreamIn(),"AudioStreamIn Thread");
							mAudioStreamInThread.start();
						}
					}
					
					// Sends command 849 with an 8-byte zero payload, then interrupts the outgoing
					// thread and stops the server on mAVIndexOut.
					ConnectionManager.getInstance().sendData(849, new byte[8],8);
					if(mAudioStreamOutThread!=null){
						mAudioStreamOutThread.interrupt();
						mAudioStreamOutThread = null;
					}
					AVAPIs.avServStop(ConnectionManager.mAVIndexOut);
					// Waits 1500 ms on a plain thread, then goes through mhandler so the button
					// row is shown again from the handler's thread.
					new Thread(){
						public void run() {
							try {
								sleep(1500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
						};
					}.start();
				}
			}
			
		});
	}
	
	/**
	 * Little-endian packing: 0x701 becomes {0x01, 0x07, 0x00, 0x00}.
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
	 * Reverse of intToBytes; it reads four bytes starting at offset, so the array needs at least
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
	
	@Override
	public void onResume() {
		super.onResume();
		MediaManager.resume();
		ConnectionManager.getInstance().setRecDataCallBackListener(new RecDataCallBackListener() {
		@Override
		public void onReceiveData(byte[] recbuf) {
			// A 20-byte frame carries the volume at offset 0, a result at offset 4, and the
			// command at offset 16. Commands 0x701 and 0x681 are handled the same way.
			if(recbuf.length==20){
				int command = bytesToInt(recbuf, 16);
				if(command==0x701){
					int volume = bytesToInt(recbuf, 0);
					int result = bytesToInt(recbuf, 4);
					// A result of 0 leaves the volume icon as it is.
					if(result!=0){
						getVolueNumber(volume);
					}
			   }else if(command == 0x681){
					int volume = bytesToInt(recbuf, 0);
					int result = bytesToInt(recbuf, 4);
					if(result!=0){
						getVolueNumber(volume);
					}
			   }
				
			}else if(recbuf.length==1){
				// A 1-byte frame is a connection status code: 2 shows the password error and 3
				// shows the connect error. 4 marks the connection as good, and any other code is
				// treated like 3.
				switch (recbuf[0]) {
				case 2:
					mActivity.iv_isconnect.setBackgroundResource(R.drawable.main_connect_statue_not);
					mActivity.layrel_error.setVisibility(View.VISIBLE);
					mActivity.layrel_connect_error.setVisibility(View.GONE);
					mActivity.layrel_pass_error.setVisibility(View.VISIBLE);
					mActivity.layrel_add.setVisibility(View.GONE);
					
					mActivity.connect_status_tv.setText(R.string.setting_item_wifi_text2);
					break;
				case 3:
					mActivity.iv_isconnect.setBackgroundResource(R.drawable.main_connect_statue_not);
					mActivity.layrel_error.setVisibility(View.VISIBLE);
					mActivity.layrel_connect_error.setVisibility(View.VISIBLE);
					mActivity.layrel_pass_error.setVisibility(View.GONE);
					mActivity.layrel_add.setVisibility(View.GONE);
					
					mActivity.connect_status_tv.setText(R.string.setting_item_wifi_text2);
					break;
				case 4:
					// Code 4 sets heartSuccess, calls sendHeart, shows the connected icon and
					// hides the error layer.
					ConnectionManager.getInstance().heartSuccess = true;
					ConnectionManager.getInstance().sendHeart();
					mActivity.iv_isconnect.setBackgroundResource(R.drawable.main_connect_statue_ok);
					mActivity.layrel_error.setVisibility(View.GONE);
					
					mActivity.connect_status_tv.setText(R.string.setting_item_wifi_text3);
					break;
				default:
					mActivity.iv_isconnect.setBackgroundResource(R.drawable.main_connect_statue_not);
					mActivity.layrel_error.setVisibility(View.VISIBLE);
					mActivity.layrel_connect_error.setVisibility(View.VISIBLE);
					mActivity.layrel_pass_error.setVisibility(View.GONE);
					mActivity.layrel_add.setVisibility(View.GONE);
					
					mActivity.connect_status_tv.setText(R.string.setting_item_wifi_text2);
					break;
				}
				// Every status frame, whatever its code, hides mian_live_raterel.
				mActivity.mian_live_raterel.setVisibility(View.GONE);
		}
	  }
	});
	}
	
	
    /**
     * Only seven exact levels, 0x55 (85) to 0x91 (145) in steps of 10, map to icons 1–7. For
     * example, 0x69 (105) gives 3, and any other value shows icon 0 and returns 0.
     */
    private int getVolueNumber(int volume){
    	int volumtype=0;
		switch (volume) {
		case 0x55:
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound13x);
			volumtype = 1;
			break;
		case 0x5f:
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound23x);
			volumtype = 2;
			break;
		case 0x69:
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound33x);
			volumtype = 3;
			break;
		case 0x73:
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound43x);
			volumtype = 4;
			break;
		case 0x7d:
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound53x);
			volumtype = 5;
			break;
		case 0x87:
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound63x);
			volumtype = 6;
			break;
		case 0x91:
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound73x);
			volumtype = 7;
			break;
		default:
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound03x);
			volumtype = 0;
			break;
		}
		return volumtype;
    	
    }
    

	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.call_layout_iv_call_in:
			// Starts listening when mType is 0 and stops it when mType is 1. If the stream call
			// fails, mType, the icon and the wave amplitude stay unchanged.
			if(mType == 0)
			{
				if(startIpcamStreamStart(ConnectionManager.getInstance().mAVIndexIn))
				{
					iv_call_waceview.amplitude = 90;
					mAudioStreamInThread = new Thread(new AudioStreamIn(),"AudioStreamIn Thread");
					mAudioStreamInThread.start();
					iv_call_in.setImageResource(R.drawable.talk_btn_listen_s3x);
					mType = 1;
				}
			}
			else if(mType == 1)
			{
				if(startIpcamStreamStop(ConnectionManager.getInstance().mAVIndexIn))
				{
					iv_call_waceview.amplitude = 10;
					if(mAudioStreamInThread!=null){
						mAudioStreamInThread.interrupt();
						mAudioStreamInThread = null;
					}
					iv_call_in.setImageResource(R.drawable.talk_btn_listen_n3x);
					mType = 0;
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * To control and get audio in from ipcam
	 */
	private boolean startIpcamStreamStart(int avIndex)
	{
		int ret;
		
		// Sends three IO controls in order: 0xff with a 2-byte zero payload, then 0x01ff and 0x300
		// with 8 zero bytes. The first negative return shows a toast and returns false, so later
		// controls are not sent.
		byte[] data = new byte[2];
		ret = AVAPIs.avSendIOCtrl(
    			avIndex, 
    			0xff,//IOTYPE_USER_IPCAM_SPEAKERPROCESS_REQ, 
    			data, 
    			data.length);
		
		if(ret < 0){
			Utils.toast(mContext, R.string.music_develop_info_text_do_not);
			return false;
		}
		
		byte[] setDefaultParam = new byte[8];
		ret = AVAPIs.avSendIOCtrl(
    			avIndex,
    			0x01ff,//IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, 
    			setDefaultParam, 
    			setDefaultParam.length);
		if(ret < 0){
			Utils.toast(mContext, R.string.music_develop_info_text_do_not);
			return false;
		}
		
		ret = AVAPIs.avSendIOCtrl(
    			avIndex, 
    			0x300,//IOTYPE_USER_IPCAM_AUDIOSTART, 
    			setDefaultParam, 
    			setDefaultParam.length);
		if(ret < 0){
			Utils.toast(mContext, R.string.music_develop_info_text_do_not);
			return false;
		}
		return true;
	}
	
	
	/**
	 * Sends 0x301 and then 0x2FF with 8 zero bytes, stopping at the first negative return. Unlike
	 * the start method, it shows no toast on failure.
	 */
	private boolean startIpcamStreamStop(int avIndex)
	{
		int ret;
		byte[] setDefaultParam = new byte[8];
		ret = AVAPIs.avSendIOCtrl(
    			avIndex, 
    			0x301,//IOTYPE_USER_IPCAM_AUDIOSTOP, 
    			setDefaultParam, 
    			setDefaultParam.length);
		if(ret < 0){
			return false;
		}
		
		ret = AVAPIs.avSendIOCtrl(
    			avIndex, 
    			0x2FF,
    			setDefaultParam, 
    			setDefaultParam.length);
		if(ret < 0){
			return false;
		}
		
		return true;
	}
	
	/**
	 * To control and send audio out from phone
	 */
	private boolean startIpcamStreamOutStart()
	{
		int ret;
		// The payload is 8 bytes with only the first byte set to 1, sent as command 0x350; a
		// negative result from sendData returns false.
		byte[] data = new byte[8];
		data[0] = 1;
		ret = ConnectionManager.getInstance().sendData(0x350, data,data.length);
		if(ret < 0){
			return false;
		}
		return true;
	}

}
