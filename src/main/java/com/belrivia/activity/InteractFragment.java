/*
 * Shows three toggle buttons (speak, face, music) that fill one shared string list into a left or
 * right ListView, and sends a 16-byte play command of type 0x0690 through the ConnectionManager
 * singleton when the play button or a list row is tapped. The field checkNumber records which
 * category is open, and it is written into every command. On resume the fragment registers a
 * receive listener that decodes little-endian replies. Volume frames update the host activity's
 * volume icon; a play reply re-enables the play button and may start a ripple animation; one-byte
 * status frames update MainActivity's connection widgets. The ripple starts three wave views 200
 * ms apart through a Handler and clears all of them at 600 ms.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.yaer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InteractFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Assigned by casting getActivity() in onCreateView. The receive listener writes
	 * MainActivity's public views directly, so the host must be a MainActivity.
	 */
	private MainActivity mActivity;
	private View interactLayout;
	/**
	 * 0 means no list is open, 1 speak, 2 face, 3 music. It is copied into bytes 4-7 of each
	 * command and chooses the item-number base for right-list taps.
	 */
	private int checkNumber = 0;
	private ListView lv_left,lv_right;
	private ImageView iv_speak,iv_play;
	private ImageView iv_music;
	private ImageView iv_face;
	/**
	 * The same list instance is handed to both adapters and refilled in place on each button
	 * press, so whichever list is visible renders the current contents.
	 */
	private List<String> mList = new ArrayList<String>();
	
	/**
	 * Each wave view gets its own set so that each one can be started at its own delay.
	 */
	private AnimationSet mAnimationSet1;
	private AnimationSet mAnimationSet2;
	private AnimationSet mAnimationSet3;
	private ImageView wave1, wave2, wave3;
	
	/**
	 * Messages 2 and 3 start wave2 and wave3; message 4 stops all three waves.
	 */
	private static final int MSG_WAVE2_ANIMATION = 2;
	private static final int MSG_WAVE3_ANIMATION = 3;
	private static final int MSG_WAVE4_ANIMATION = 4;
	/**
	 * Delay step in milliseconds. wave2 starts at 200, wave3 at 400, and the stop message arrives
	 * at 600.
	 */
	private static final int OFFSET = 200;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		interactLayout = inflater.inflate(R.layout.interact_layout, container, false);
		// Must run before the adapters are attached, because lv_left and lv_right are looked up
		// here.
		init();
		mActivity = (MainActivity) getActivity();
		mListAdapter = new DanceListAdapter(getActivity(), mList);
		mRListAdapter = new DanceRightListAdapter(getActivity(), mList);
		lv_left.setAdapter(mListAdapter);
		lv_right.setAdapter(mRListAdapter);
		return interactLayout;
	}

	private void init() {
		lv_left = (ListView)interactLayout.findViewById(R.id.interact_listview_left);
		lv_right = (ListView)interactLayout.findViewById(R.id.interact_listview_right);
		iv_speak = (ImageView)interactLayout.findViewById(R.id.interact_iv_speak);
		iv_music = (ImageView)interactLayout.findViewById(R.id.interact_iv_music);
		iv_face = (ImageView)interactLayout.findViewById(R.id.interact_iv_face);
		iv_play = (ImageView)interactLayout.findViewById(R.id.interact_iv_play);

		wave1 = (ImageView) interactLayout.findViewById(R.id.wave1);
		wave2 = (ImageView) interactLayout.findViewById(R.id.wave2);
		wave3 = (ImageView) interactLayout.findViewById(R.id.wave3);
		mAnimationSet1 = initAnimationSet();
		mAnimationSet2 = initAnimationSet(); 
		mAnimationSet3 = initAnimationSet(); 
		iv_play.setOnClickListener(this);
		iv_speak.setOnClickListener(this);
		iv_music.setOnClickListener(this);
		iv_face.setOnClickListener(this);
		lv_left.setOnItemClickListener(this);
		lv_right.setOnItemClickListener(this);
	}
	
	/**
	 * Scales from 1 to 1.4 around the view centre while fading alpha from 1 to 0.5. Both run for
	 * 600 ms and repeat forever; passing true makes them share the set's interpolator.
	 */
	private AnimationSet initAnimationSet() {
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1f, 1.4f, 1f, 1.4f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(600);
		sa.setRepeatCount(Animation.INFINITE);
		AlphaAnimation aa = new AlphaAnimation(1f, 0.5f);
		aa.setDuration(600);
		aa.setRepeatCount(Animation.INFINITE);
		as.addAnimation(sa);
		as.addAnimation(aa);
		return as;
	}
	
	/**
	 * Only the delayed stop message ends the infinite animations. Starting at 0 ms and stopping at
	 * 600 ms, wave1 completes about one cycle and wave3 about a third of one.
	 */
	public void start() {
		wave1.startAnimation(mAnimationSet1);
		WaveHandler1.sendEmptyMessageDelayed(MSG_WAVE2_ANIMATION, OFFSET);
		WaveHandler1.sendEmptyMessageDelayed(MSG_WAVE3_ANIMATION, OFFSET * 2);
		WaveHandler1.sendEmptyMessageDelayed(MSG_WAVE4_ANIMATION, OFFSET * 3);
	}
	
	public void stop() {
		wave1.clearAnimation();
		wave2.clearAnimation();
		wave3.clearAnimation();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * the waves are touched from handleMessage on that thread.
	 */
	private Handler WaveHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WAVE2_ANIMATION:
				wave2.startAnimation(mAnimationSet2);
				break;
			case MSG_WAVE3_ANIMATION:
				wave3.startAnimation(mAnimationSet3);
				break;
			case MSG_WAVE4_ANIMATION:
				stop();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered on every resume. Frames from ConnectionManager arrive here and drive both the
		// volume icon and the play-button state.
		ConnectionManager.getInstance().setRecDataCallBackListener(
				new RecDataCallBackListener() {

					@Override
					public void onReceiveData(byte[] recbuf) {
						// A 20-byte frame holds little-endian ints: command at offset 0, result at
						// 4 and type at 16, each read with bytesToInt.
						if (recbuf.length == 20) {
							int type = bytesToInt(recbuf, 16);
							// Types 0x0701 and 0x0681 are handled identically. When result is
							// nonzero, the command value is mapped to a volume icon.
							if(type == 0x0701) {
								int command = bytesToInt(recbuf, 0);
								int result = bytesToInt(recbuf, 4);
								if(result != 0) {
									getVolueNumber(command);
								}
							} else if(type == 0x0681) {
								int command = bytesToInt(recbuf, 0);
								int result = bytesToInt(recbuf, 4);
								if(result != 0) {
									getVolueNumber(command);
								}
							} else if(type == 0x0691) {
								int result = bytesToInt(recbuf, 4);
								iv_play.setEnabled(true);
								if(result == 1) {
									start();
								}
							}
							
						} else if (recbuf.length == 1) {
							// Any code other than 2, 3 or 4 gets the same widget states as code 3.
							switch (recbuf[0]) {
							case 2:// WIFI没有成功连接到模块
								mActivity.iv_isconnect
										.setBackgroundResource(R.drawable.main_connect_statue_not);
								mActivity.layrel_error.setVisibility(View.VISIBLE);
								mActivity.layrel_connect_error
										.setVisibility(View.GONE);
								mActivity.layrel_pass_error
										.setVisibility(View.VISIBLE);
								mActivity.layrel_add.setVisibility(View.GONE);
								mActivity.connect_status_tv
										.setText(R.string.setting_item_wifi_text2);
								break;
							case 3:// WIFI成功连接到模块，但是模块没有连上后台服务器
								mActivity.iv_isconnect
										.setBackgroundResource(R.drawable.main_connect_statue_not);
								mActivity.layrel_error.setVisibility(View.VISIBLE);
								mActivity.layrel_connect_error
										.setVisibility(View.VISIBLE);
								mActivity.layrel_pass_error
										.setVisibility(View.GONE);
								mActivity.layrel_add.setVisibility(View.GONE);
								mActivity.connect_status_tv
										.setText(R.string.setting_item_wifi_text2);
								break;
							case 4:// WIFI成功连接到模块，并且模块连上后台服务器
								// Only status 4 sets heartSuccess and sends a heartbeat.
								ConnectionManager.getInstance().heartSuccess = true;
								ConnectionManager.getInstance().sendHeart();
								mActivity.iv_isconnect
										.setBackgroundResource(R.drawable.main_connect_statue_ok);
								mActivity.layrel_error.setVisibility(View.GONE);
								mActivity.connect_status_tv
										.setText(R.string.setting_item_wifi_text3);
								break;

							default:
								mActivity.iv_isconnect
										.setBackgroundResource(R.drawable.main_connect_statue_not);
								mActivity.layrel_error.setVisibility(View.VISIBLE);
								mActivity.layrel_connect_error
										.setVisibility(View.VISIBLE);
								mActivity.layrel_pass_error
										.setVisibility(View.GONE);
								mActivity.layrel_add.setVisibility(View.GONE);
								mActivity.connect_status_tv
										.setText(R.string.setting_item_wifi_text2);
								break;
							}
							// Runs after every one-byte status frame, whatever its code.
							mActivity.mian_live_raterel.setVisibility(View.GONE);
						}
					}
				});
	}
	
	/**
	 * Maps raw command values to levels 1 to 7. The values rise in steps of 10 (0x55 = 85 up to
	 * 0x91 = 145); for example, 0x69 = 105 gives level 3 and the matching icon. Any other value
	 * gives level 0 and the silent icon.
	 */
	private int getVolueNumber(int number) {
		int volueNumber = 0;
		switch (number) {
		case 0x55:
			volueNumber = 1;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound13x);
			break;
		case 0x5f:
			volueNumber = 2;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound23x);
			break;
		case 0x69:
			volueNumber = 3;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound33x);
			break;
		case 0x73:
			volueNumber = 4;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound43x);
			break;
		case 0x7d:
			volueNumber = 5;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound53x);
			break;
		case 0x87:
			volueNumber = 6;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound63x);
			break;
		case 0x91:
			volueNumber = 7;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound73x);
			break;

		default:
			volueNumber = 0;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound03x);
			break;
		}
		return volueNumber;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.interact_iv_speak://语音
			clearImageBg();
			// Pressing the active button again hides its list and resets checkNumber to 0.
			// clearImageBg has already shown all buttons unpressed.
			if(checkNumber == 1) {
				checkNumber = 0;
				lv_left.setVisibility(View.GONE);
			} else {
				startLayoutAnim();
				checkNumber = 1;
				iv_speak.setImageResource(R.drawable.enjoy_btn_talk_p3x);
				lv_left.setVisibility(View.VISIBLE);
				lv_right.setVisibility(View.GONE);
				// The list is cleared and refilled in place; setList then passes the same instance
				// back before the adapter is notified.
				mList.clear();
				mList.add("宝宝笑一个");
				mList.add("你不开心吗");
				mList.add("奥特曼打小怪兽");
				mList.add("想跟我聊什么");
				mList.add("怎么会这样");
				mList.add("做得很好哦");
				mList.add("我们一起玩什么");
				mList.add("我的眼睛在闪烁");
				mList.add("亲亲我");
				mList.add("多多陪陪我");
				mList.add("大自然真好");
				mList.add("机器人定律");
				mList.add("谁干坏事");
				mList.add("有什么事吗");
				mList.add("机器人伴你成长");
				mListAdapter.setList(mList);
				mListAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.interact_iv_play://播放
			// Bytes 8-11 carry a random item number from 1 to 7 and bytes 4-7 carry checkNumber;
			// the rest stay zero. For example, checkNumber 3 and a roll of 5 give {0,0,0,0,
			// 3,0,0,0, 5,0,0,0, 0,0,0,0}.
			byte[] a = intToBytes(getRandomInt());
			byte[] b = intToBytes(checkNumber);
			byte[] c = new byte[16]; 
			
			System.arraycopy(a, 0, c, 8, a.length);
			System.arraycopy(b, 0, c, 4, b.length);
			
			int ret = ConnectionManager.getInstance().sendData(0x0690, c, c.length);
			// A nonnegative return counts as sent, and play stays disabled until the 0x0691 reply
			// arrives.
			if(ret >= 0) {
				iv_play.setEnabled(false);
			}
			break;
		case R.id.interact_iv_music://音乐
			clearImageBg();
			// Music and face both use the right list, so each hides the left one.
			if(checkNumber == 3) {
				checkNumber = 0;
				lv_right.setVisibility(View.GONE);
			} else {
				startRightLayoutAnim();
				checkNumber = 3;
				iv_music.setImageResource(R.drawable.enjoy_btn_music_p3x);
				lv_left.setVisibility(View.GONE);
				lv_right.setVisibility(View.VISIBLE);
				mList.clear();
				mList.add("绕口令-打醋");
				mList.add("绕口令-鹅");
				mList.add("甩葱歌");
				mList.add("拍手歌");
				mList.add("小毛驴");
				mList.add("最炫民族风");
				mList.add("小苹果");
				mList.add("双节棍");
				mList.add("青春修炼手册");
				mList.add("动感舞曲");
				mList.add("鬼步舞曲");
				mList.add("劲舞");
				mList.add("民族舞曲");
				mList.add("轻快舞曲");
				mList.add("欢快舞曲");
				mList.add("喜悦舞曲");
				mRListAdapter.setList(mList);
				mRListAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.interact_iv_face://表情
			clearImageBg();
			if(checkNumber == 2) {
				checkNumber = 0;
				lv_right.setVisibility(View.GONE);
			} else {
				startRightLayoutAnim();
				iv_face.setImageResource(R.drawable.enjoy_btn_face_p3x);
				checkNumber = 2;
				lv_left.setVisibility(View.GONE);
				lv_right.setVisibility(View.VISIBLE);
				mList.clear();
				mList.add("哈哈哈~~");
				mList.add("睡觉打呼噜");
				mList.add("哇塞，你真棒");
				mList.add("哈哈，好开心");
				mList.add("打喷嚏");
				mList.add("呜呜，好难过");
				mRListAdapter.setList(mList);
				mRListAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int positon,
			long arg3) {
		// Rows are numbered from a base per list: left rows from 1001, so position 2 sends 1003.
		// Right rows start at 2001 when face is open and at 3001 otherwise. The frame layout
		// matches the play button's.
		switch (arg0.getId()) {
		case R.id.interact_listview_left:
			byte[] a = intToBytes(positon+1001);
			byte[] b = intToBytes(checkNumber);
			byte[] c = new byte[16]; 
			
			System.arraycopy(a, 0, c, 8, a.length);
			System.arraycopy(b, 0, c, 4, b.length);
			
			int ret = ConnectionManager.getInstance().sendData(0x0690, c, c.length);
			if(ret >= 0) {
				iv_play.setEnabled(false);
			}
			break;
		case R.id.interact_listview_right:
			int number = 0;
			if(checkNumber == 2) {
				number = positon+2001;
			} else {
				number = positon+3001;
			}
			
			byte[] a1 = intToBytes(number);
			byte[] b1 = intToBytes(checkNumber);
			byte[] c1 = new byte[16]; 
			
			System.arraycopy(a1, 0, c1, 8, a1.length);
			System.arraycopy(b1, 0, c1, 4, b1.length);
			
			int ret1 = ConnectionManager.getInstance().sendData(0x0690, c1, c1.length);
			if(ret1 >= 0) {
				iv_play.setEnabled(false);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Resets all three buttons to their unpressed images, so only the button just chosen shows
	 * pressed.
	 */
	private void clearImageBg() {
		iv_face.setImageResource(R.drawable.enjoy_btn_face_n3x);
		iv_music.setImageResource(R.drawable.enjoy_btn_music_n3x);
		iv_speak.setImageResource(R.drawable.enjoy_btn_talk_n3x);
	}
	
	/**
	 * Little-endian packing, lowest byte first. For example, 1003 = 0x03EB gives {0xEB, 0x03, 0,
	 * 0}.
	 */
	public byte[] intToBytes(int value)  
	{   
		byte[] src = new byte[4];  
		 src[3] =  (byte) ((value>>24) & 0xFF);
	     src[2] =  (byte) ((value>>16) & 0xFF);  
	     src[1] =  (byte) ((value>>8)  & 0xFF);  
	     src[0] =  (byte) (value  & 0xFF);
	    return src;  
	}
	
	/**
	 * Inverse of intToBytes. The caller must ensure offset + 3 is inside src; the 20-byte frames
	 * read at offsets 0, 4 and 16 all fit.
	 */
	public int bytesToInt(byte []src, int offset)
    {
        int value    = 0;
        value = (int)((src[offset]&0xFF)
        |((src[offset+1]&0xFF)<<8)
        |((src[offset+2]&0xFF)<<16)
        |((src[offset+3]&0xFF)<<24));
        return value;
    }
	
	/**
	 * nextInt(7) yields 0 to 6, so the result is 1 to 7 inclusive. The first nextInt value is
	 * discarded.
	 */
	private int getRandomInt() {  
	    Random rand = new Random();  
	    rand.nextInt();  
	    return (rand.nextInt(7) + 1);  
	}
	
    private DanceListAdapter mListAdapter;
    private DanceRightListAdapter mRListAdapter;

	/**
	 * Takes effect on the list's next layout pass. Children slide in one after another, each
	 * delayed by 0.1 of the animation's duration.
	 */
	private void startLayoutAnim() {  
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);  
        LayoutAnimationController lac = new LayoutAnimationController(  animation);  
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL); //0123  
        lac.setDelay(0.1f);  //设置开始动画的延迟时间    
        lv_left.setLayoutAnimation(lac);  
    }  
	
	 /**
	  * Called from getView for every bound row. The row root must be a ViewGroup for the cast to
	  * succeed, and its children are staggered by 0.05 of the duration.
	  */
	 private void startLayoutAnim2(final View v) {  
	    	 Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);  
             LayoutAnimationController lac = new LayoutAnimationController(animation);  
             lac.setOrder(LayoutAnimationController.ORDER_NORMAL); //0123  
             lac.setDelay(0.05f);  //设置开始动画的延迟时间    
             ((ViewGroup) v).setLayoutAnimation(lac);  
	        
	    }
	 
	 /**
	  * Right-list counterpart of startLayoutAnim, using the slide_right animation.
	  */
	 private void startRightLayoutAnim() {  
	        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);  
	        LayoutAnimationController lac = new LayoutAnimationController(  animation);  
	        lac.setOrder(LayoutAnimationController.ORDER_NORMAL); //0123  
	        lac.setDelay(0.1f);  //设置开始动画的延迟时间    
	        lv_right.setLayoutAnimation(lac);  
	    }  
		
		 private void startRightLayoutAnim2(final View v) {  
		    	 Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);  
	             LayoutAnimationController lac = new LayoutAnimationController(animation);  
	             lac.setOrder(LayoutAnimationController.ORDER_NORMAL); //0123  
	             lac.setDelay(0.05f);  //设置开始动画的延迟时间    
	             ((ViewGroup) v).setLayoutAnimation(lac);  
		        
		    }
	
	/**
	 * Renders strings into right-list rows. getItem returns null and getItemId returns 0, so click
	 * handling relies on the row position alone.
	 */
	private class DanceRightListAdapter extends  BaseAdapter{
		private List<String> mList;
		private LayoutInflater mInflater;
		/**
		 * Reassigned on every getView call and meaningful only within that call.
		 */
		private ViewHolder holder = null;
		
		private DanceRightListAdapter(Context context,List<String> list) {
			this.mList = list;
			mInflater = LayoutInflater.from(context);
		}

		public void setList(List<String> list) {
			this.mList = list;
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

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its holder as a tag, so the view lookup runs only
			// once per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.activity_interact_right_list_item, null);
				holder = new ViewHolder();
				holder.item_dance = (TextView) convertView
						.findViewById(R.id.item_dance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.item_dance.setText(mList.get(position));
			startRightLayoutAnim2(convertView);
			return convertView;
		}
		
		/** * cache view */  
		private final class ViewHolder {  
			public TextView item_dance;  
			
		}  
	}
	
	
	/**
	 * Left-list counterpart of DanceRightListAdapter, using its own row layout and the slide_left
	 * row animation.
	 */
	private class DanceListAdapter extends  BaseAdapter {
		
		private List<String> mList;
		private LayoutInflater mInflater;
		private ViewHolder holder = null;
		
		private DanceListAdapter(Context context,List<String> list) {
			this.mList = list;
			mInflater = LayoutInflater.from(context);
		}

		public void setList(List<String> list) {
			this.mList = list;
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

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.activity_interact_list_item, null);
				holder = new ViewHolder();
				holder.item_dance = (TextView) convertView
						.findViewById(R.id.item_dance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_dance.setText(mList.get(position));
			startLayoutAnim2(convertView);
			return convertView;
		}
		
		/** * cache view */  
		private final class ViewHolder {  
			public TextView item_dance;  
			
		}  
	}
}
