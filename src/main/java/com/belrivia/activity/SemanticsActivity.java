/*
 * Lets the user choose a speech voice and its settings (accent, a bilingual switch, a voice entry,
 * speed, volume and tone), then reads and writes those settings as binary frames through the
 * shared ConnectionManager. At startup it sends command 1910 to request the current settings,
 * shows a progress overlay, and starts a one-second counting thread through the handler; the
 * overlay closes after two ticks or when a reply arrives. Replies reach the listener registered in
 * onResume and cleared in onPause: a 28-byte frame tagged 1911 fills the buttons, list and seek
 * bars, and an 8-byte frame tagged 1913 shows a result toast. Pressing OK packs the fields accent,
 * issmart and informant plus the seek bar values into a 32-byte frame sent as command 1912.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrivia.bean.Semantics;
import com.belrivia.net.CloseActivityClass;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.util.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

import java.util.ArrayList;
import java.util.List;

public class SemanticsActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener{
	private String TAG ="SmartChatActivity";
	private SystemBarTintManager tintManager;
	private Context mContext;
	private RelativeLayout layrel_back;
	private Button btn_mandarin,btn_cantonese,btn_ok;
	private CheckBox cry_switch;
	private ListView mListView;
	private SeekBar speed_seekbar,volume_seekbar,tone_seekbar;
	private DeviceListAdapter mDeviceListAdapter;
	private ProgressBar progerss;
	private RelativeLayout rel_progerss;
	private ScrollView scrollView;
	
	private ArrayList<Semantics> mList;
	/**
	 * accent is 0 while Mandarin is selected and 1 after Cantonese is clicked, issmart mirrors the
	 * bilingual switch as 0 or 1, and informant holds the number of the chosen voice entry; all
	 * three are written into the OK frame.
	 */
	private int accent=0,issmart=0,informant=0;
	private static final int MSG_AUDIO_PREPARED = 0x110;
	private static final int MSG_VOICE_CHANGE = 0x111;
	/**
	 * isRecording keeps the counting thread looping and mTime counts its one-second ticks; reset
	 * clears both.
	 */
	private boolean isRecording = false;
	private int mTime=0;
	 /**
	  * The handler is created with the activity, so its messages run on the main thread, where
	  * reset may touch views.
	  */
	 @SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler()
	    {
	        public void handleMessage(android.os.Message msg)
	        {
	    	  switch(msg.what){
				case MSG_AUDIO_PREPARED:
					isRecording=true;
					// isRecording is set before the thread starts, so its loop runs until reset
					// clears the flag.
					new Thread(mGetVoiceLevelRunnable).start();
					break;
				case MSG_VOICE_CHANGE:
					// hide the progress after two seconds
					if(mTime>=2){
						reset();
					}
				
					break;
	    	  }
	        }
	    };
	    private Runnable mGetVoiceLevelRunnable = new Runnable(){
		  @Override
		  public void run(){
			  // Each pass sleeps one second, then bumps mTime and posts a tick. After reset clears
			  // the flag, the loop ends once the current pass finishes.
			  while (isRecording){
				  try{
					Thread.sleep(1000);		  
					mTime++;
					mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
				  }catch (InterruptedException e){
					e.printStackTrace();
				  }
			  }
		  }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar and its tint are applied only on API 19 and above.
		if (Build.VERSION.SDK_INT >= 19) {
	        setTranslucentStatus(true);
	        tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.color.top_blue);
	    }
		setContentView(R.layout.activity_semantics);
		mContext=this;
		// The list must exist before the adapter is built from it below.
		initList();
		initView();
		
		mDeviceListAdapter=new DeviceListAdapter(mContext, mList);
		mListView.setAdapter(mDeviceListAdapter);
		progerss.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_music_fragments));
		getSemantics();
		// The activity is registered in the shared CloseActivityClass list and removed again in
		// onDestroy.
		CloseActivityClass.activityList.add(this);
	}
	private void initView() {
		scrollView=(ScrollView) findViewById(R.id.scrollView);
		btn_mandarin=(Button) findViewById(R.id.semantics_Mandarin);
		btn_cantonese=(Button) findViewById(R.id.semantics_Cantonese);
		mListView=(ListView) findViewById(R.id.semantics_content_listview);
		speed_seekbar=(SeekBar) findViewById(R.id.speed_seekbar);
		volume_seekbar=(SeekBar) findViewById(R.id.volume_seekbar);
		tone_seekbar=(SeekBar) findViewById(R.id.tone_seekbar);
		progerss=(ProgressBar) findViewById(R.id.semantics_progressbars);
		rel_progerss=(RelativeLayout)findViewById(R.id.semantics_rel_progress);
		btn_ok=(Button) findViewById(R.id.semantics_btn_ok);
		layrel_back=(RelativeLayout)findViewById(R.id.semantics_layrel_top_back);
		cry_switch=(CheckBox) findViewById(R.id.semantics_cry_switch);
		cry_switch.setOnCheckedChangeListener(this);
		rel_progerss.setOnClickListener(this);
		layrel_back.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		btn_mandarin.setOnClickListener(this);
		btn_cantonese.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		
		// keep the outer ScrollView from stealing touches while the list is scrolled
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move events tell the ScrollView not to intercept, and up releases it.
				// Returning false still lets the ListView handle the event itself.
				if( event.getAction()== MotionEvent.ACTION_UP ){
					scrollView.requestDisallowInterceptTouchEvent(false); 
				}else{
					scrollView.requestDisallowInterceptTouchEvent(true); 
				}
				return false;
			}
		});
	}
	/**
	 * Sends command 1910 with a 16-byte zero payload. A negative result from sendData means the
	 * send failed and only a toast is shown; otherwise the overlay and the counting thread start,
	 * and the 1911 reply is handled by the listener set in onResume.
	 */
	private void getSemantics() {
		byte[] b = new byte[16]; 
		int ducx = ConnectionManager.getInstance().sendData(1910, b, b.length);
		if(ducx<0){
			Utils.toast(SemanticsActivity.this, R.string.music_develop_info_text_do_not);
		}else{
			mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
			rel_progerss.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Builds a new list of the default voice entries. Their numbers (0 to 7, 13, 14, 23) are the
	 * values sent to and received from the device, not list positions.
	 */
	private void initList() {
		mList=new ArrayList<Semantics>();
		mList.clear();
		mList.add(new Semantics(0, "小燕", "普通话", "青年女生"));
		mList.add(new Semantics(1, "燕平", "普通话", "青年女生"));
		mList.add(new Semantics(2, "宇峰", "普通话", "青年男生"));
		mList.add(new Semantics(3, "晓婧", "普通话", "青年女生"));
		mList.add(new Semantics(4, "唐老鸭", "普通话", "卡通"));
		mList.add(new Semantics(5, "许小宝", "普通话", "童声"));
		mList.add(new Semantics(6, "楠楠", "普通话", "童声"));
		mList.add(new Semantics(7, "晓梦", "普通话", "青年女生"));
		mList.add(new Semantics(13, "晓美", "粤语", "青年女生"));
		mList.add(new Semantics(14, "大龙", "粤语", "青年男生"));
		mList.add(new Semantics(23, "芽仔", "双语", "青年男生"));
	}
	/**
	 * The list used while the bilingual switch is on; entry 23 also appears in the default list.
	 */
	private void initList2() {
		mList=new ArrayList<Semantics>();
		mList.clear();
		mList.add(new Semantics(17, "henry", "英文", "青年男生"));
		mList.add(new Semantics(23, "芽仔", "双语", "青年男生"));
		
	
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
	 * Little-endian encoding: v = 1912 (0x778) gives {0x78, 0x07, 0x00, 0x00}.
	 */
	public byte[] intToBytes(int v)
	{
		byte[] src = new byte[4];
		src[3] = (byte) ((v >> 24) & 0xFF);
		src[2] = (byte) ((v >> 16) & 0xFF);
		src[1] = (byte) ((v >> 8) & 0xFF);
		src[0] = (byte) (v & 0xFF);
		return src;
	}
	/**
	 * Reads four little-endian bytes from offset, which needs offset + 3 to be within b. Masking
	 * each byte with 0xff stops sign extension, so 0x78 0x07 0x00 0x00 gives 1912.
	 */
	public int bytesToInt(byte[] b, int offset)
	{
		int ret = 0;
		ret = (0xff & b[offset]) | (0xff & b[offset + 1]) << 8 | (0xff & b[offset + 2]) << 16 | (0xff & b[offset + 3]) << 24;
		return ret;
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// The listener is installed on every resume, so replies update only the visible activity.
		ConnectionManager.getInstance().setRecDataCallBackListener(new RecDataCallBackListener() {
			
			@Override
			public void onReceiveData(byte[] recbuf) {
				
				// Every received frame is logged as its length followed by a hex dump.
				String data = "buflen:" + recbuf.length + "";
				
				for (int i = 0; i < recbuf.length ; i++) {
					data += " " + Integer.toHexString((int)recbuf[i]&0xff);
				}
				
				Log.v("zk", data);
				
				// An 8-byte frame holds two ints: a result at offset 0 and the tag 1913 at offset
				// 4. A result of 1 shows the first message and any other value shows the second.
				if(recbuf.length==8){
					int check= bytesToInt(recbuf, 4); 
					if(check ==1913){
						int what = bytesToInt(recbuf, 0); 
						reset();
						switch(what){
						case 1:
							Utils.toast(mContext, R.string.regisy_verify_tv_phone);
							break;
						default :
							Utils.toast(mContext, R.string.regisy_verify_tv_phone2);
							break;
						}
					}
				}
				
				// A 28-byte frame holds seven ints, with the tag 1911 at offset 24. Offset 0 is
				// the accent, 4 the bilingual flag, 8 the voice number, and 12, 16 and 20 hold
				// speed, volume and tone.
				if(recbuf.length==28){
					int check= bytesToInt(recbuf, 24); 	
					if(check ==1911){
						reset();
						accent= bytesToInt(recbuf, 0);
						int english= bytesToInt(recbuf, 4);
						Log.v(TAG, "accent = " + accent+"   english = "+english);
						switch(accent){
						case 0:
							btn_cantonese.setBackgroundResource(R.drawable.edu_btn_right_n3x);
							btn_cantonese.setTextColor(getResources().getColor(R.color.blue));
							btn_mandarin.setBackgroundResource(R.drawable.edu_btn_left_p3x);
							btn_mandarin.setTextColor(getResources().getColor(R.color.white));
							break;
						default:
							btn_cantonese.setBackgroundResource(R.drawable.edu_btn_right_p3x);
							btn_cantonese.setTextColor(getResources().getColor(R.color.white));
							btn_mandarin.setBackgroundResource(R.drawable.edu_btn_left_n3x);
							btn_mandarin.setTextColor(getResources().getColor(R.color.blue));
							break;
						}
						
						// setChecked calls onCheckedChanged only when the state actually changes,
						// and that is where issmart is updated. The explicit initList calls here
						// rebuild the list even when the state is unchanged.
						switch(english){
						case 0:
							cry_switch.setChecked(false);
							initList();
							break;
						default:
							cry_switch.setChecked(true);
							initList2();
							break;
						}
						
						// The adapter keeps its own reference to the list, so it needs the new one
						// before it is notified.
						mDeviceListAdapter.setList(mList);
						mDeviceListAdapter.notifyDataSetChanged();
						
						// informant is stored here so that pressing OK resends the same voice
						// unless the user taps another row.
						int informantNumber= informant= bytesToInt(recbuf, 8);
						int speed= bytesToInt(recbuf, 12);
						int volume= bytesToInt(recbuf, 16);
						int tone= bytesToInt(recbuf, 20);
						Log.v(TAG, "informantNumber = "+informantNumber+"   speed = "+speed+"   volume = "+volume+"   tone = "+tone);
						// Scrolls to the row whose number matches; if no row matches, the list
						// position is left as it is.
						for (int i = 0; i < mList.size(); i++) {
							if (mList.get(i).getNumber() == informantNumber) {
								mListView.setSelection(i);
							}
						}
						// SeekBar clamps each value to the range 0 to its max.
						speed_seekbar.setProgress(speed);
						volume_seekbar.setProgress(volume);
						tone_seekbar.setProgress(tone);
					}
				}
				
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the listener stops replies from reaching this activity while it is paused.
		ConnectionManager.getInstance().setRecDataCallBackListener(null);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivityClass.activityList.remove(this);
	}
	/**
	 * Hides the overlay, ends the counting loop after its current pass, and zeroes the tick count
	 * so the next request waits the full two ticks again. Both the handler tick and the reply
	 * frames call it.
	 */
	private void reset() {
		rel_progerss.setVisibility(View.GONE);
		isRecording=false;
		mTime=0;
	}

	/**
	 * Seek bar values are read only when OK is pressed, so these callbacks do nothing.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch(seekBar.getId()){
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Toggling the bilingual box sets issmart and swaps the displayed list between the two
		// voice sets.
		switch(buttonView.getId()){
		case R.id.semantics_cry_switch:
			if(isChecked){
				issmart=1;
				initList2();
			}else {
				issmart=0;
				initList();
			}
			mDeviceListAdapter.setList(mList);
			mDeviceListAdapter.notifyDataSetChanged();
			;break;
		}
	}
	@Override
	public void onClick(View v) {
		// The accent buttons only restyle themselves and set accent locally; nothing is sent until
		// OK is pressed.
		switch(v.getId()){
		case R.id.semantics_layrel_top_back:
			finish();
		break;
		case R.id.semantics_Mandarin:
			btn_cantonese.setBackgroundResource(R.drawable.edu_btn_right_n3x);
			btn_cantonese.setTextColor(getResources().getColor(R.color.blue));
			btn_mandarin.setBackgroundResource(R.drawable.edu_btn_left_p3x);
			btn_mandarin.setTextColor(getResources().getColor(R.color.white));
			accent=0;
		break;
		case R.id.semantics_Cantonese:
			btn_cantonese.setBackgroundResource(R.drawable.edu_btn_right_p3x);
			btn_cantonese.setTextColor(getResources().getColor(R.color.white));
			btn_mandarin.setBackgroundResource(R.drawable.edu_btn_left_n3x);
			btn_mandarin.setTextColor(getResources().getColor(R.color.blue));
			accent=1;
		break;
		case R.id.semantics_btn_ok:
			// Bytes 0 to 7 stay zero, and six little-endian ints follow at offsets 8, 12, 16, 20,
			// 24 and 28. The copies overwrite the single-byte writes at 8 and 9, so accent = 1
			// ends up as 01 00 00 00 in bytes 8 to 11.
			byte[] b = new byte[32]; 
			b[8]=(byte)this.accent;
			b[9]=(byte)this.issmart;
			byte[] one=intToBytes(accent);
			// 存入第一个数组
	        System.arraycopy(one, 0, b, 8, one.length);	
	        byte[] two = intToBytes(issmart);
			//存入第二个数组
	        System.arraycopy(two, 0, b, 12, two.length);
	        byte[] thr = intToBytes(informant);
			//存入第三个数组
	        System.arraycopy(thr, 0, b, 16, thr.length);
	        byte[] four = intToBytes(speed_seekbar.getProgress());
			//存入第四个数组
	        System.arraycopy(four, 0, b, 20, four.length);
	        byte[] five = intToBytes(volume_seekbar.getProgress());
			//存入第五个数组
	        System.arraycopy(five, 0, b, 24, five.length);
	        byte[] six = intToBytes(tone_seekbar.getProgress());
			//存入第六个数组
	        System.arraycopy(six, 0, b, 28, six.length);
			// Same failure handling as getSemantics: the overlay closes after two ticks or when a
			// matching reply arrives.
			int ducx = ConnectionManager.getInstance().sendData(1912, b, b.length); 
			if(ducx<0){
				Utils.toast(SemanticsActivity.this, R.string.music_develop_info_text_do_not);
			}else{
				mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
				rel_progerss.setVisibility(View.VISIBLE);
			}
		break;
	}
	}
	
	/**
	 * Holds its own list reference, which setList replaces. getItem returns null and every id is
	 * 0, so callers read entries from the activity's mList instead.
	 */
	private class DeviceListAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private List<Semantics> mList;
		
		public DeviceListAdapter(Context context, List<Semantics> list){
			this.mList=list;
			mInflater=LayoutInflater.from(context);
			
		}
		
		public void setList(List<Semantics> list){
			
			this.mList=list;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.activity_semantics_content_list_item, null);
				holder=new ViewHolder();
				holder.informant=(TextView) convertView.findViewById(R.id.semantics_content_list_tv_informant);
				holder.Languages=(TextView) convertView.findViewById(R.id.semantics_content_list_tv_Languages);
				holder.timbre=(TextView) convertView.findViewById(R.id.semantics_content_list_tv_timbre);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.informant.setText(mList.get(position).getInformant());
			holder.Languages.setText(mList.get(position).getLanguages());
			holder.timbre.setText(mList.get(position).getTimbre());
			return convertView;
		}

		private final class ViewHolder {
			public TextView informant,Languages,timbre;
		}
		
	}
	
	/**
	 * Stores the tapped entry's number for the next OK frame. mList and the adapter's list are
	 * always set together, so positions match.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch(parent.getId()){
		case R.id.semantics_content_listview:
			informant=mList.get(position).getNumber();
		break;
		}
	}
	
}
