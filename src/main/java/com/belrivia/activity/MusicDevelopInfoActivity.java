/*
 * Remote-controls playback on a connected device and lets the user browse its catalog through a
 * category column, a grid of groups and a track list read from local SQLite. Commands go out
 * through ConnectionManager as fixed-size byte requests holding little-endian ints. Replies come
 * back through the listener set in onResume, and that listener updates the buttons, the rotating
 * cover, the title, the volume icon and the recently-played table. Most paths share a few fields:
 * getIntent_int (shown category), leveling (grid or list), typeing and grouping (type and group of
 * the playing track) and indexing (current track number). Track lists load on worker threads and
 * are shown by posting ADPTER_NOTIFI to mhandler, while a 50 ms Timer animates the play indicator
 * on the playing group's grid cell.
 */
package com.belrivia.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivia.bean.MusicDevelopInfoBean;
import com.belrivia.bean.MusicGroup;
import com.belrivia.data.DBManager;
import com.belrivia.data.MyDBHelper;
import com.belrivia.net.CloseActivityClass;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.util.Utils;
import com.belrivia.view.CircleImageView;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its own clicks and item clicks: onClick and onItemClick both switch on the id of the
 * view that fired, so every listener registered in initView lands in one of those two switches.
 */
public class MusicDevelopInfoActivity extends Activity implements View.OnClickListener , AdapterView.OnItemClickListener{

	/**
	 * Holds the tracks shown in the list. Several paths replace it with a new list rather than
	 * changing it in place, and the adapter keeps its own reference, so each replacement must be
	 * followed by mMusicListAdapter.setList before the list is redrawn.
	 */
	ArrayList<MusicDevelopInfoBean> mListList = new ArrayList<MusicDevelopInfoBean>();
	/**
	 * Group tiles for categories 3 to 8. getGridViewList clears and refills this same list, and a
	 * tile's position plus one is the group number used in database queries.
	 */
	private List<MusicGroup> mGridList = new ArrayList<MusicGroup>();
	
	private Toast mToast;
	private MusicListAdapter mMusicListAdapter;
	private MusicGridAdapter mMusicGridAdapter;
	private SystemBarTintManager tintManager;
	private View music_info_view;
	private TextView tv_name, tv_type1, tv_type2, tv_type3, tv_type4, tv_type5, tv_type6, tv_type7, tv_type8;
	private ImageView iv_type1, iv_type2, iv_type3, iv_type4, iv_type5, iv_type6, iv_type7, iv_type8,iv_volume_iv;
	private ImageView iv_iv, iv_add, iv_substract,iv_playing1,iv_playing2,iv_playing3,iv_playing4,iv_playing5,iv_playing6;
	private Button btn_next, btn_stop, btn_stops, btn_start, btn_pause, btn_mode;
	private RelativeLayout layrel_back, layrel_type1, layrel_type2, layrel_type3, layrel_type4, layrel_type5,
			layrel_type6, layrel_type7, layrel_type8,rel_progerss;
	private LinearLayout lin_body, lin_volume,lin_bottom;
	private GridView mGridView;
	private TextView grid_name;
	private ProgressBar progers,progerss;
	private ImageView iv_volume;
	private ListView mListView;
	/**
	 * For categories 3 to 8, getIntent_int - 2 is the type index passed to the database and
	 * compared with typeing; for example, category 5 queries type 3.
	 */
	private int getIntent_int = 0;// 传递过来的参数 type 大类 1 最近 2 喜爱 3-8 各分类
	/**
	 * Track number as stored in bean.getNumber(), not a list position; play, stop, next and pause
	 * replace any value outside 1..1386 with 100 before sending.
	 */
	private int indexing = -1;// 播放到哪一首 下标
	/**
	 * 1 means the group grid is on screen, 2 means a track list opened from a group; the back
	 * button and the Back key use it to step from the list back to the grid.
	 */
	private int leveling = 1;// 层级
	/**
	 * Type index (1-based) of the playing track; 0 means none is known, and the now-playing bar
	 * then does nothing.
	 */
	private int typeing ;//类型 英语/古诗 
	/**
	 * 1-based group of the playing track within its type, so its grid cell sits at position
	 * grouping - 1.
	 */
	private int grouping ;
	private Bitmap bitmap = null;
	private int[] image;
	private CircleImageView image_rotat;
	private View childAt;
	private boolean isHome = false;
	/**
	 * While true, mGetVoiceLevelRunnable adds one to mTime every second; reset() and the
	 * two-second timeout in mhandler clear it, which ends that loop.
	 */
	private boolean isRecording = false;
	private boolean isPopShowH = false;
	/**
	 * Frame counter for the grid play indicator, cycling 1 to 15 in the Timer handler.
	 */
	private int number = 0;
	/**
	 * Group of the track list currently shown, used by refresh and onItemClick to read the same
	 * list again.
	 */
	private int group;
	/**
	 * Seconds counted since the last MSG_AUDIO_PREPARED; mhandler hides the waiting overlay when
	 * it reaches 2.
	 */
	private int mTime = 0;
	/**
	 * Slide time in milliseconds for the volume panel animation.
	 */
	private int duration = 500;
	/**
	 * Volume step from 0 to 7; the default 2 matches the default volumed of 95 under the mapping
	 * in checkVolume.
	 */
	private int volumeing = 2;
	/**
	 * Raw volume value sent with request 1664, equal to 75 + 10 * step; for example step 4 gives
	 * 115.
	 */
	private int volumed =95;
	/**
	 * playMode only sends the next mode to the device; this field moves on in initPlayMode, and
	 * only after a successful reply.
	 */
	private int play_mode = 0;// 播放模式 0 顺序 1 单曲 2 随机
	/**
	 * playing records which button was last pressed (1 start, 2 stop) so initPlayControl can read
	 * a command 2 reply; musicStatus keeps the last command from a reply and is passed to play().
	 */
	private int playing ,musicStatus;
	
	/**
	 * Set first from MyDBHelper and then replaced by the database returned by
	 * DBManager.initDBManager, so every dbManager.query and dbManager.getMusic call receives the
	 * DBManager database.
	 */
	public SQLiteDatabase sdb;
	
	/**
	 * Local tables used here for the copied music rows, recently played and favorites; read with
	 * getMusicByid, getAllMusicRecetly and getAllMusicLove.
	 */
	private MyDBHelper db;
	private DBManager dbManager;
	private ViewPropertyAnimator animator;

	/**
	 * Reads the intent extras, builds the views and adapters, asks the device for its play mode,
	 * shows the start category and starts the indicator timer, in that order, because later steps
	 * use the views and adapters set up by earlier ones.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS and the tinted status bar only apply from API 19 on; older
		// devices keep the default status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		setContentView(R.layout.activity_music_develop_info);

		// getExtras() must not return null here; any key that is absent reads as 0, so a missing
		// typeing means no playing track.
		Intent i = getIntent();
		getIntent_int = i.getExtras().getInt("type");
		typeing = i.getExtras().getInt("typeing");
		grouping = i.getExtras().getInt("grouping");
		indexing = i.getExtras().getInt("indexing");
		/** 查找已实例化的控件 **/
		initView();
		
		// The screen height is used as the hidden offset of the volume panel, so the panel starts
		// fully above the screen; lin_volume exists only after initView, which is why this comes
		// after it.
		dialogHeiget  = this.getWindowManager().getDefaultDisplay().getHeight();// 获得屏幕高度
		lin_volume.setTranslationY(-dialogHeiget); 
		
		// Both databases are opened before the adapters and initList, which read from them
		// straight away.
		db = new MyDBHelper(this);//音乐数据库
		sdb = db.getWritableDatabase();
		dbManager = new DBManager(this);//音乐数据库
		// From this line on sdb refers to the DBManager database, the source of addDbDate and
		// initPlayStatus lookups.
		sdb =dbManager.initDBManager(getPackageName());
		/** 音乐列表适配器 **/
		mMusicListAdapter = new MusicListAdapter(this, mListList);
		/** 获取二级音乐列表 **/
		mMusicGridAdapter = new MusicGridAdapter(this, mGridList);
		// Adapters must be attached before initList, because getGridViewList calls setList and
		// notifyDataSetChanged on them.
		mListView.setAdapter(mMusicListAdapter);
		mGridView.setAdapter(mMusicGridAdapter);
		/** 获取播放模式 **/
		getMode();
		/** 初始化左侧 一级 列表栏 **/
		initList();
		/** 记录Activity,在退出时使用 **/
		CloseActivityClass.activityList.add(this);
		// 设置加载进度条风格二
		progerss.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_music_fragments));
		progers.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_music_fragment));
		// After 50 ms and then every 50 ms, task posts message 1 to handler, and each post
		// advances the grid play indicator by one frame.
		timer.schedule(task, 50, 50);
	}

	/**
	 * When opened as "recent" (1) with a known playing type, jumps to the playing track's category
	 * and group list instead. For example type=1, typeing=2, grouping=3 sets getIntent_int to 4,
	 * draws that category's grid, then loads the list for type 2, group 3.
	 */
	private void initList() {
		if (getIntent_int == 1) {
			if (typeing!=0) {
				getIntent_int =typeing+2;
				getGridViewList(typeing+2);
				mGridView.setVisibility(View.GONE);
				progers.setVisibility(View.VISIBLE);
				// The database read runs off the main thread; the list is shown only when mhandler
				// handles ADPTER_NOTIFI, which also hides the spinner shown above.
				new Thread(new Runnable() {
					public void run() {
						leveling = 2;
							mListList = db.getMusicByid(2, typeing, grouping);
							// An empty result means this group has not been copied into the local
							// table yet; addDbDate copies it and reads mListList again.
							if (mListList.size() == 0) {
								addDbDate(2, typeing, grouping);
							}
							group = grouping;
						mMusicListAdapter.setList(mListList);
						mhandler.sendEmptyMessage(ADPTER_NOTIFI);
					}
				}).start();
			}else {
				getGridViewList(getIntent_int);
			}
		}else {
			getGridViewList(getIntent_int);
		}
	}

	/**
	 * Binds every view by id, routes all clicks to this activity, and sets up the title for
	 * marquee scrolling.
	 */
	private void initView() {
		lin_bottom=(LinearLayout) findViewById(R.id.music_fragment_lin_bottom);
		iv_volume_iv =(ImageView) findViewById(R.id.music_develop_info_iv_volum);
		music_info_view = findViewById(R.id.music_develop_info_dialog_view);
		lin_volume=(LinearLayout) findViewById(R.id.music_develop_info_dialog_lin);
		iv_volume =(ImageView) findViewById(R.id.music_develop_info_iv_volume);
		iv_add =(ImageView) findViewById(R.id.music_develop_info_dialog_add);
		iv_substract =(ImageView) findViewById(R.id.music_develop_info_dialog_subtract);
		grid_name = (TextView) findViewById(R.id.music_grid_name);
		iv_iv = (ImageView) findViewById(R.id.music_develop_info_image_iv);
		iv_playing1 = (ImageView) findViewById(R.id.music_develop_iv_playing3);
		iv_playing2 = (ImageView) findViewById(R.id.music_develop_iv_playing4);
		iv_playing3 = (ImageView) findViewById(R.id.music_develop_iv_playing5);
		iv_playing4 = (ImageView) findViewById(R.id.music_develop_iv_playing6);
		iv_playing5 = (ImageView) findViewById(R.id.music_develop_iv_playing7);
		iv_playing6 = (ImageView) findViewById(R.id.music_develop_iv_playing8);
		rel_progerss = (RelativeLayout) findViewById(R.id.music_develop_info_laytrl_progress);
		progerss = (ProgressBar) findViewById(R.id.music_develop_info_progressbars);
		progers = (ProgressBar) findViewById(R.id.music_develop_info_progressbar);
		lin_body = (LinearLayout) findViewById(R.id.music_develop_info_lin_body);
		btn_next = (Button) findViewById(R.id.music_develop_info_btn_next);
		btn_stop = (Button) findViewById(R.id.music_develop_info_btn_stop);
		btn_stops = (Button) findViewById(R.id.music_develop_info_btn_stops);
		btn_start = (Button) findViewById(R.id.music_develop_info_btn_start);
		btn_pause = (Button) findViewById(R.id.music_develop_info_btn_pause);
		btn_mode = (Button) findViewById(R.id.music_develop_info_btn_mode);
		tv_name = (TextView) findViewById(R.id.music_develop_info_name);
		image_rotat = (CircleImageView) findViewById(R.id.music_develop_info_image_rotat);
		iv_type1 = (ImageView) findViewById(R.id.music_develop_iv_type1);
		iv_type2 = (ImageView) findViewById(R.id.music_develop_iv_type2);
		iv_type3 = (ImageView) findViewById(R.id.music_develop_iv_type3);
		iv_type4 = (ImageView) findViewById(R.id.music_develop_iv_type4);
		iv_type5 = (ImageView) findViewById(R.id.music_develop_iv_type5);
		iv_type6 = (ImageView) findViewById(R.id.music_develop_iv_type6);
		iv_type7 = (ImageView) findViewById(R.id.music_develop_iv_type7);
		iv_type8 = (ImageView) findViewById(R.id.music_develop_iv_type8);
		layrel_back = (RelativeLayout) findViewById(R.id.music_develop_info_layrel_top_back);
		layrel_type1 = (RelativeLayout) findViewById(R.id.music_develop_info_left_layrel_type1);
		layrel_type2 = (RelativeLayout) findViewById(R.id.music_develop_info_left_layrel_type2);
		layrel_type3 = (RelativeLayout) findViewById(R.id.music_develop_info_left_layrel_type3);
		layrel_type4 = (RelativeLayout) findViewById(R.id.music_develop_info_left_layrel_type4);
		layrel_type5 = (RelativeLayout) findViewById(R.id.music_develop_info_left_layrel_type5);
		layrel_type6 = (RelativeLayout) findViewById(R.id.music_develop_info_left_layrel_type6);
		layrel_type7 = (RelativeLayout) findViewById(R.id.music_develop_info_left_layrel_type7);
		layrel_type8 = (RelativeLayout) findViewById(R.id.music_develop_info_left_layrel_type8);
		tv_type1 = (TextView) findViewById(R.id.music_develop_info_left_text_type1);
		tv_type2 = (TextView) findViewById(R.id.music_develop_info_left_text_type2);
		tv_type3 = (TextView) findViewById(R.id.music_develop_info_left_text_type3);
		tv_type4 = (TextView) findViewById(R.id.music_develop_info_left_text_type4);
		tv_type5 = (TextView) findViewById(R.id.music_develop_info_left_text_type5);
		tv_type6 = (TextView) findViewById(R.id.music_develop_info_left_text_type6);
		tv_type7 = (TextView) findViewById(R.id.music_develop_info_left_text_type7);
		tv_type8 = (TextView) findViewById(R.id.music_develop_info_left_text_type8);
		mListView = (ListView) findViewById(R.id.music_develop_info_listview);
		mGridView = (GridView) findViewById(R.id.music_develop_info_grid);

		/** 设置点击事件 **/
		mGridView.setOnItemClickListener(this);
		mListView.setOnItemClickListener(this);

		rel_progerss.setOnClickListener(this);
		layrel_back.setOnClickListener(this);
		layrel_type1.setOnClickListener(this);
		layrel_type2.setOnClickListener(this);
		layrel_type3.setOnClickListener(this);
		layrel_type4.setOnClickListener(this);
		layrel_type5.setOnClickListener(this);
		layrel_type6.setOnClickListener(this);
		layrel_type7.setOnClickListener(this);
		layrel_type8.setOnClickListener(this);
		lin_bottom.setOnClickListener(this);
		/** 播放器设置 **/
		btn_next.setOnClickListener(this);
		btn_stop.setOnClickListener(this);
		btn_stops.setOnClickListener(this);
		btn_start.setOnClickListener(this);
		btn_pause.setOnClickListener(this);
		btn_mode.setOnClickListener(this);

		lin_body.setOnClickListener(this);
		lin_volume.setOnClickListener(this);
		music_info_view.setOnClickListener(this);
		iv_volume.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_substract.setOnClickListener(this);

		// A marquee only scrolls when the TextView is single-line and selected, hence these three
		// calls together.
		tv_name.setSingleLine(true);
		tv_name.setSelected(true);
		tv_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}

	/**
	 * Sends request 2436 with 16 zero bytes; the answer arrives as an 8-byte packet of type 2437
	 * in the onResume listener, which sets play_mode and the mode button. A negative send result
	 * only shows a toast.
	 */
	private void getMode() {
		byte[] request = new byte[16];
		int ret = ConnectionManager.getInstance().sendData(
				2436, request, request.length);
		if (ret < 0) {
			Utils.toast(this, R.string.music_develop_info_text_do_not);
		}
	}

	// 重置播放器状态
	private void reset() {
		// Hides the waiting overlay, stops the timeout counter, and puts back the normal
		// backgrounds on the five control buttons that play, stop, next and pause switch to
		// pressed art when they send.
		rel_progerss.setVisibility(View.GONE);
		isRecording=false;
		mTime=0;
		btn_next.setBackgroundResource(R.drawable.play_btn_next_n3x);
		btn_stops.setBackgroundResource(R.drawable.play_btn_playm_stop_n3x);
		btn_stop.setBackgroundResource(R.drawable.play_btn_playm_play_n3x);
		btn_start.setBackgroundResource(R.drawable.play_btn_playm_pause_n3x);
		btn_pause.setBackgroundResource(R.drawable.play_btn_preview_n3x);
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS on the window's layout params, then writes the params
	 * back so the change takes effect.
	 */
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

	/** 初始化大圆图片 **/
	@SuppressWarnings("deprecation")
	public void initBitmap(int pic) {
		// Swaps the static cover for the rotating circle and fills it with the raw resource pic
		// decoded to a Bitmap; the stream is closed after decoding, and the bitmap is kept in the
		// bitmap field.
		iv_iv.setVisibility(View.GONE);
		image_rotat.setVisibility(View.VISIBLE);
		Resources r = this.getBaseContext().getResources();
		InputStream is = r.openRawResource(pic);
		BitmapDrawable bmpDraw = new BitmapDrawable(is);
		bitmap = bmpDraw.getBitmap();
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		image_rotat.setImageBitmap(bitmap);
		image_rotat.setBorderWidth(10);
		image_rotat.setBorderColor(getResources().getColor(R.color.blue));
		image_rotat.setBorderColor2(getResources().getColor(R.color.music_font_color_gray));
	}

	/**
	 * The reply listener is set on every resume and removed in onPause, so device replies update
	 * this screen only while it is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		/** 设置事件监听 **/
		ConnectionManager.getInstance().setRecDataCallBackListener(new RecDataCallBackListener() {
			@Override
			public void onReceiveData(byte[] recbuf) {
				// 20-byte packets carry their packet type as an int at offset 16, 8-byte packets
				// at offset 4; all ints are little-endian as read by bytesToInt, and packets of
				// any other length are ignored.
				if (recbuf.length == 20) {
					int type = bytesToInt(recbuf, 16);
					// Type 1633: reset() runs first so the overlay and pressed art clear whatever
					// the outcome; a result of 0 at offset 4 shows the failure toast, otherwise
					// the command at offset 0 is stored and drives the buttons.
					if (type == 1633) {
						reset();
						int command = bytesToInt(recbuf, 0);
						int result = bytesToInt(recbuf, 4);
						if (result == 0) {
							Utils.toast(MusicDevelopInfoActivity.this,
									R.string.music_develop_info_text_do_not);
						} else {
							musicStatus=command;
							initPlayControl(command);
						}

					} else if (type == 1649) {
						String log = "buflen:" + recbuf.length;
						for (int i = 0; i < recbuf.length; i++) {
							// Masking with 0xff turns the signed byte into 0..255 so, for example,
							// byte -1 logs as "ff" rather than a sign-extended value.
							log += " " + Integer.toHexString(recbuf[i] & 0xff);// 此处取其十六进制码字符串
						}
						Log.v("zk", log);
						int command = bytesToInt(recbuf, 12);
						int index = bytesToInt(recbuf, 0);
						Log.v("zk", "index = " + index);
						int duration = bytesToInt(recbuf, 4);
						int pos = bytesToInt(recbuf, 8);
						if (pos<=duration) {
							musicStatus=command;
							initPlayStatus(command,index,duration,pos);
						}

					} else if (type == 1793) {
						int command = bytesToInt(recbuf, 0);
						int result = bytesToInt(recbuf, 4);
						if (result != 0) {
							volumeing=getVolueNumber(command);
						}
					}else if (type == 1665) {
						int command = bytesToInt(recbuf, 0);
						int result = bytesToInt(recbuf, 4);
						if (result == 0) {
							Utils.toast(MusicDevelopInfoActivity.this,R.string.music_develop_info_text_do_not);
						}
						else {
							volumeing=getVolueNumber(command);
						}
					}
				} else if (recbuf.length == 8) {
					int type = bytesToInt(recbuf, 4);
					if (type == 2437) {
						// Formatting to hex and parsing back as base 16 gives the same value as
						// recbuf[0] & 0xff; for example byte 2 becomes "2" and then 2. Any value
						// above 1 selects the random button art.
						play_mode = Integer.parseInt(
								Integer.toHexString(recbuf[0] & 0xff), 16);
						switch (play_mode) {
						case 0:
							btn_mode.setBackgroundResource(R.drawable.selector_music_develop_info_btn_order);
							break;
						case 1:
							btn_mode.setBackgroundResource(R.drawable.selector_music_develop_info_btn_single);
							break;
						default:
							btn_mode.setBackgroundResource(R.drawable.selector_music_develop_info_btn_random);
							break;
						}
					}else if (type == 2439) {
						reset();
						int result =bytesToInt(recbuf,0);
						initPlayMode(result);
					}
				}
			}
		});
	}

	/**
	 * Removing the listener stops replies from reaching this paused activity and its views.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		ConnectionManager.getInstance().setRecDataCallBackListener(null);
	}

	/**
	 * On result 1, play_mode moves through 0 -> 1 -> 2 -> 0, matching the value playMode sent; for
	 * example play_mode 1 sent 2, so a success reply sets 2 (random). Any other result leaves the
	 * mode unchanged and shows the failure toast.
	 */
	private void initPlayMode(int result) {
		if (result==1) {
			switch (play_mode) {
			case 0:
				Utils.toast(this, R.string.music_play_mode_single);
				btn_mode.setBackgroundResource(R.drawable.selector_music_develop_info_btn_single);
				play_mode=1;
				break;
			case 1:
				Utils.toast(this, R.string.music_play_mode_random);
				btn_mode.setBackgroundResource(R.drawable.selector_music_develop_info_btn_random);
				play_mode=2;
				break;
			default:
				Utils.toast(this, R.string.music_play_mode_order);
				btn_mode.setBackgroundResource(R.drawable.selector_music_develop_info_btn_order);
				play_mode=0;
				break;
			}
		} else {
			Utils.toast(this, R.string.music_develop_info_text_do_not);
		}
	}

	/**
	 * Turns a raw device volume into a step 0..7 and updates the top-bar volume icon; this is the
	 * reverse of checkVolume's 75 + 10 * step mapping, so 105 gives 3. Any raw value not in the
	 * table is treated as step 0.
	 */
	private int getVolueNumber(int number) {
		int volueNumber;
		switch (number) {
		case 75:
			volueNumber =0;
			iv_volume_iv.setImageResource(R.drawable.nav_btn_sound03x);
			break;
		case 85:
			volueNumber =1;
			iv_volume_iv.setImageResource(R.drawable.nav_btn_sound13x);
			break;
		case 95:
			volueNumber =2;
			iv_volume_iv.setImageResource(R.drawable.nav_btn_sound23x);
			break;
		case 105:
			volueNumber =3;
			iv_volume_iv.setImageResource(R.drawable.nav_btn_sound33x);
			break;
		case 115:
			volueNumber =4;
			iv_volume_iv.setImageResource(R.drawable.nav_btn_sound43x);
			break;
		case 125:
			volueNumber =5;
			iv_volume_iv.setImageResource(R.drawable.nav_btn_sound53x);
			break;
		case 135:
			volueNumber =6;
			iv_volume_iv.setImageResource(R.drawable.nav_btn_sound63x);
			break;
		case 145:
			volueNumber =7;
			iv_volume_iv.setImageResource(R.drawable.nav_btn_sound73x);
			break;
		default:
			volueNumber =0;
			iv_volume_iv.setImageResource(R.drawable.nav_btn_sound03x);
			break;
		}
		return volueNumber;
	}

	/**
	 * Command 1 shows the playing state and rotates the cover. Command 2 shows playing only if the
	 * last button pressed was btn_stop (playing 2), otherwise paused. Every other command shows
	 * paused.
	 */
	private void initPlayControl(int command) {
		switch (command) {
		case 1:
			btn_stop.setVisibility(View.GONE);
			btn_start.setVisibility(View.VISIBLE);
			image_rotat.roatateStart();
			break;
		case 2:
			if (playing==2) {
				btn_stop.setVisibility(View.GONE);
				btn_start.setVisibility(View.VISIBLE);
				image_rotat.roatateStart();
			}else {
				image_rotat.roatatePause();
				btn_stop.setVisibility(View.VISIBLE);
				btn_start.setVisibility(View.GONE);
			}
			break;
		default:
			image_rotat.roatatePause();
			btn_stop.setVisibility(View.VISIBLE);
			btn_start.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Applies one status packet: ignores track numbers outside 1..1466, looks the track up in the
	 * DBManager database, redraws the cover and progress ring, moves the track to the top of
	 * recently played, sets the buttons and title, and finally records the track's type and group
	 * and marks its category.
	 */
	private void initPlayStatus(int command, int index, int duration, int pos) {
		String music_name;
		String name;
		if (index>1466||index<1) {
			return;
		}
		indexing=index;
		MusicDevelopInfoBean bean = dbManager.getMusic(sdb, indexing);
		initBitmap(getMusicImage(bean.getPic()));
		// The float cast comes before the division, so 30 of 120 gives 0.25 * 360 = 90 degrees
		// instead of integer 0. With duration 0 and position 0 the result is NaN.
		newAngle = (float)pos/duration*360;
		image_rotat.setProgress(newAngle);
		name = bean.getName();
		// The old title is read before any change so the switch below can tell whether state or
		// track actually changed.
		music_name=tv_name.getText().toString();
		// Deleting before adding keeps the track in the recently table once, as its newest row.
		db.deleteRecently(indexing+"");
		ContentValues musicRecently = new ContentValues();
		musicRecently.put("number",bean.getNumber());  
		musicRecently.put("classes",bean.getClasses());  
		musicRecently.put("type",bean.getType());
		musicRecently.put("groups",bean.getGroup());
		musicRecently.put("name", bean.getName());
		musicRecently.put("singer", bean.getSinger());
		musicRecently.put("pic", bean.getPic());
		musicRecently.put("iscollect", bean.getIscollect());
		musicRecently.put("isplay", bean.getIsplay());
		musicRecently.put("isrecently", bean.getIsrecently());
		db.addMusicRecently(musicRecently);
		switch (command) {
		case 1:
			btn_stop.setVisibility(View.GONE);
			btn_start.setVisibility(View.VISIBLE);
			image_rotat.roatateStart();
			String play_name=getResources().getString(R.string.music_fragment_tv_playing);
			String play_names=play_name+name;
			// Refreshing only when the full title text changes avoids reloading the list on every
			// status packet while the same track keeps playing.
			if (!music_name.equals(play_names)) {
				tv_name.setText(play_names);
				refresh();
			}
			break;
		case 2:
			btn_stop.setVisibility(View.VISIBLE);
			btn_start.setVisibility(View.GONE);
			image_rotat.roatatePause();
			String pause_name=getResources().getString(R.string.music_fragment_tv_pause);
			String pause_names=pause_name+name;
			if (!music_name.equals(pause_names)) {
				tv_name.setText(pause_names);
				refresh();
			}
			break;
		default:
			btn_stop.setVisibility(View.VISIBLE);
			btn_start.setVisibility(View.GONE);
			image_rotat.roatatePause();
			String stop_name=getResources().getString(R.string.music_fragment_tv_stop);
			String stop_names=stop_name+name;
			if (!music_name.equals(stop_names)) {
				tv_name.setText(stop_names);
				refresh();
			}
			break;
		}
				
		// Type and group are stored as strings; Integer.parseInt throws NumberFormatException if
		// either is not numeric.
		typeing=Integer.parseInt(bean.getType());
		grouping=Integer.parseInt(bean.getGroup());
		setImagePlay(typeing);
	}

	/**
	 * Reads the shown list again for the current category (recently, favorites, or type
	 * getIntent_int - 2 with the last opened group) and notifies both adapters, so the highlighted
	 * row follows indexing.
	 */
	private void refresh() {
		switch (getIntent_int) {
		case 1:
			mListList = db.getAllMusicRecetly();
			break;
		case 2:
			mListList = db.getAllMusicLove();
			break;
		default:
			mListList = db.getMusicByid(2, getIntent_int - 2, group);
			break;
		}
		mMusicListAdapter.setList(mListList);
		mMusicListAdapter.notifyDataSetChanged();
		mMusicGridAdapter.notifyDataSetChanged();
	}

	/**改变正在播放类型*/
	private void setImagePlay(int type) {
		// Shows exactly one playing marker: types 1 to 5 use their own marker, and every other
		// type, 6 included, uses iv_playing6. The markers are bound to ids playing3 to playing8,
		// so type t marks left category t + 2.
		allImagePlayGONE();
		switch (type) {
		case 1:
			iv_playing1.setVisibility(View.VISIBLE);
			break;
		case 2:
			iv_playing2.setVisibility(View.VISIBLE);
			break;
		case 3:
			iv_playing3.setVisibility(View.VISIBLE);
			break;
		case 4:
			iv_playing4.setVisibility(View.VISIBLE);
			break;
		case 5:
			iv_playing5.setVisibility(View.VISIBLE);
			break;
		default:
			iv_playing6.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void allImagePlayGONE() {
		iv_playing1.setVisibility(View.GONE);
		iv_playing2.setVisibility(View.GONE);
		iv_playing3.setVisibility(View.GONE);
		iv_playing4.setVisibility(View.GONE);
		iv_playing5.setVisibility(View.GONE);
		iv_playing6.setVisibility(View.GONE);
	}
	
	/**
	 * Categories 1 and 2 show their list at once and return early, leaving leveling as it was.
	 * Categories 3 to 8 fill the grid, show it and set leveling to 1. Any other value shows an
	 * empty grid.
	 */
	private void getGridViewList(int type) {
		grid_name.setText(R.string.music_develop_info_top_text);
		// Clearing before the switch means the early-return cases 1 and 2 also leave the grid list
		// empty.
		mGridList.clear();
		switch (type) {
		case 1:
			clearLeftView();
			iv_type1.setVisibility(View.VISIBLE);
			tv_type1.setTextColor(getResources().getColor(R.color.blue));
			/** 获取播放列表 **/
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			mListList = db.getAllMusicRecetly();
			mMusicListAdapter.setList(mListList);
			mMusicListAdapter.notifyDataSetChanged();
			return;
		case 2:
			clearLeftView();
			iv_type2.setVisibility(View.VISIBLE);
			tv_type2.setTextColor(getResources().getColor(R.color.blue));
			/** 获取播放列表 **/
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			mListList = db.getAllMusicLove();
			mMusicListAdapter.setList(mListList);
			mMusicListAdapter.notifyDataSetChanged();
			return;
		case 3:// 儿歌
			clearLeftView();
			iv_type3.setVisibility(View.VISIBLE);
			tv_type3.setTextColor(getResources().getColor(R.color.blue));
			// The order of these adds sets the group numbers: onItemClick queries position + 1, so
			// the third tile here loads type 1, group 3.
			mGridList.add(new MusicGroup("流行儿歌", R.drawable.edu_img_song32x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("经典儿歌", R.drawable.edu_img_song103x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("动物儿歌", R.drawable.edu_img_song52x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("童谣", R.drawable.edu_img_song22x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("温馨家庭", R.drawable.edu_img_song12x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("活泼欢快", R.drawable.edu_img_song42x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("舒缓儿歌", R.drawable.edu_img_song92x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("生活儿歌", R.drawable.edu_img_song102x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("英语儿歌", R.drawable.edu_img_song72x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("新年儿歌", R.drawable.edu_img_song62x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("粤语儿歌", R.drawable.edu_img_song82x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("班得瑞", R.drawable.edu_img_song122x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("莫扎特", R.drawable.edu_img_song142x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("贝多芬", R.drawable.edu_img_song112x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("肖邦", R.drawable.edu_img_song132x,R.drawable.selector_setting_btn_mplay, 0));
			break;
		case 4:// 英语
			clearLeftView();
			iv_type4.setVisibility(View.VISIBLE);
			tv_type4.setTextColor(getResources().getColor(R.color.blue));
			mGridList.add(new MusicGroup("儿歌英语", R.drawable.edu_img_eng102x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("认知英语", R.drawable.edu_img_eng42x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("人物称呼", R.drawable.edu_img_eng32x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("英语动物", R.drawable.edu_img_eng92x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("日常生活", R.drawable.edu_img_eng12x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("礼貌用语", R.drawable.edu_img_eng22x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("食物用语", R.drawable.edu_img_eng72x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("大自然", R.drawable.edu_img_eng52x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("日期季节", R.drawable.edu_img_eng62x,R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("文体英语", R.drawable.edu_img_eng82x,R.drawable.selector_setting_btn_mplay, 0));
			break;
		case 5:// 故事
			clearLeftView();
			iv_type5.setVisibility(View.VISIBLE);
			tv_type5.setTextColor(getResources().getColor(R.color.blue));
			mGridList.add(new MusicGroup("益智故事", R.drawable.edu_img_story52x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("一千零一夜", R.drawable.edu_img_story112x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("伊索寓言", R.drawable.edu_img_story102x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("格林童话", R.drawable.edu_img_story132x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("安徒生童话", R.drawable.edu_img_story122x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("中国神话", R.drawable.edu_img_story92x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("希腊神话", R.drawable.edu_img_story82x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("人物故事", R.drawable.edu_img_story42x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("成语故事", R.drawable.edu_img_story12x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("谚语故事", R.drawable.edu_img_story32x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("西游记", R.drawable.edu_img_story72x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("水浒传", R.drawable.edu_img_story62x, R.drawable.selector_setting_btn_mplay, 0));
			break;
		case 6:// 古诗
			clearLeftView();
			iv_type6.setVisibility(View.VISIBLE);
			tv_type6.setTextColor(getResources().getColor(R.color.blue));
			mGridList.add(new MusicGroup("成语", R.drawable.edu_img_poetry12x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("唐诗", R.drawable.edu_img_poetry22x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("李白诗集", R.drawable.edu_img_poetry82x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("杜甫诗词", R.drawable.edu_img_poetry92x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("五言绝句", R.drawable.edu_img_poetry42x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("五言律诗", R.drawable.edu_img_poetry52x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("七言绝句", R.drawable.edu_img_poetry62x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("七言律诗", R.drawable.edu_img_poetry72x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("宋词", R.drawable.edu_img_poetry32x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("苏轼诗词", R.drawable.edu_img_poetry102x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("李清照诗词", R.drawable.edu_img_poetry112x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("三曹诗词", R.drawable.edu_img_poetry122x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("诗经", R.drawable.edu_img_poetry172x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("论语", R.drawable.edu_img_poetry132x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("道德经", R.drawable.edu_img_poetry162x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("三字经", R.drawable.edu_img_poetry142x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("千字文", R.drawable.edu_img_poetry182x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("弟子规", R.drawable.edu_img_poetry152x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("声律启蒙", R.drawable.edu_img_poetry192x, R.drawable.selector_setting_btn_mplay, 0));
			break;
		case 7:// 科普
			clearLeftView();
			iv_type7.setVisibility(View.VISIBLE);
			tv_type7.setTextColor(getResources().getColor(R.color.blue));
			mGridList.add(new MusicGroup("社会科学", R.drawable.edu_img_scie12x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("生活科普", R.drawable.edu_img_scie22x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("生物科普", R.drawable.edu_img_scie32x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("自然科学", R.drawable.edu_img_scie42x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("航天科普", R.drawable.edu_img_scie52x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("自然植物", R.drawable.edu_img_scie62x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("地理科普", R.drawable.edu_img_scie72x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("发明家", R.drawable.edu_img_scie82x, R.drawable.selector_setting_btn_mplay, 0));
			break;
		case 8:// 性格
			clearLeftView();
			iv_type8.setVisibility(View.VISIBLE);
			tv_type8.setTextColor(getResources().getColor(R.color.blue));
			mGridList.add(new MusicGroup("好习惯", R.drawable.edu_img_character72x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("爱学习", R.drawable.edu_img_character52x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("懂礼貌", R.drawable.edu_img_character62x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("爱动脑", R.drawable.edu_img_character32x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("爱交朋友", R.drawable.edu_img_character42x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("讲诚信", R.drawable.edu_img_character82x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("有爱心", R.drawable.edu_img_character92x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("情绪控制", R.drawable.edu_img_character12x, R.drawable.selector_setting_btn_mplay, 0));
			mGridList.add(new MusicGroup("性格养成", R.drawable.edu_img_character22x, R.drawable.selector_setting_btn_mplay, 0));
			break;
		}
		mListView.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
		leveling = 1;
		mMusicGridAdapter.setList(mGridList);
		mMusicGridAdapter.notifyDataSetChanged();
	}
	/**
	 * Resets every left-column entry to unselected (marker hidden, normal text colour) so the
	 * caller can highlight just one.
	 */
	private void clearLeftView() {
		iv_type1.setVisibility(View.GONE);
		iv_type2.setVisibility(View.GONE);
		iv_type3.setVisibility(View.GONE);
		iv_type4.setVisibility(View.GONE);
		iv_type5.setVisibility(View.GONE);
		iv_type6.setVisibility(View.GONE);
		iv_type7.setVisibility(View.GONE);
		iv_type8.setVisibility(View.GONE);
		tv_type1.setTextColor(getResources().getColor(R.color.music_font_color));
		tv_type2.setTextColor(getResources().getColor(R.color.music_font_color));
		tv_type3.setTextColor(getResources().getColor(R.color.music_font_color));
		tv_type4.setTextColor(getResources().getColor(R.color.music_font_color));
		tv_type5.setTextColor(getResources().getColor(R.color.music_font_color));
		tv_type6.setTextColor(getResources().getColor(R.color.music_font_color));
		tv_type7.setTextColor(getResources().getColor(R.color.music_font_color));
		tv_type8.setTextColor(getResources().getColor(R.color.music_font_color));
	}
	
	/**
	 * Copies every row for this level, type and group from the DBManager database into the local
	 * music table through addMusic, then reads the local table back into mListList so the list
	 * shows local fields such as iscollect. Callers run it on a worker thread.
	 */
	private void addDbDate(int level , int typeIndex , int groupIndex) {
		ArrayList<MusicDevelopInfoBean> sdbmListList = new ArrayList<MusicDevelopInfoBean>();
		sdbmListList = dbManager.query(sdb,level,typeIndex,groupIndex);
		for (int i = 0; i <sdbmListList.size(); i++) {
			MusicDevelopInfoBean musicdb = sdbmListList.get(i);
			ContentValues music = new ContentValues();
			music.put("number",musicdb.getNumber());  
			music.put("classes",musicdb.getClasses());  
			music.put("type",musicdb.getType());
			music.put("groups",musicdb.getGroup());
			music.put("name", musicdb.getName());
			music.put("singer", musicdb.getSinger());
			music.put("pic", musicdb.getPic());
			music.put("iscollect", musicdb.getIscollect());
			music.put("isplay", musicdb.getIsplay());
			music.put("isrecently", musicdb.getIsrecently());
			db.addMusic(music);
		}
		mListList = db.getMusicByid(level, typeIndex, groupIndex);
	}

	/**
	 * Little-endian encoding, lowest byte first; for example 300 (0x12C) gives {0x2C, 0x01, 0x00,
	 * 0x00}.
	 */
	public byte[] intToBytes(int value) {
		byte[] src = new byte[4];
		src[3] = (byte) ((value >> 24) & 0xFF);
		src[2] = (byte) ((value >> 16) & 0xFF);
		src[1] = (byte) ((value >> 8) & 0xFF);
		src[0] = (byte) (value & 0xFF);
		return src;
	}

	/**
	 * Reverse of intToBytes, reading four bytes from offset; offset + 3 must be inside src. Bytes
	 * {0x2C, 0x01, 0, 0} give 300.
	 */
	public int bytesToInt(byte[] src, int offset) {
		int value = (int) ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8)
				| ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24));
		return value;
	}

	/**
	 * A list tap asks the device to play that track; a grid tap opens the group's track list on a
	 * worker thread.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.music_develop_info_listview:
			// Play request layout: 16 bytes, sub-command 1 at byte 4, track number little-endian
			// at bytes 8 to 11, everything else zero.
			int index = mListList.get(position).getNumber();
			byte[] indexBytes = intToBytes(index);
			byte[] request = new byte[16];
			request[4] = 1;
			System.arraycopy(indexBytes, 0, request, 8, indexBytes.length);
			int ret = ConnectionManager.getInstance().sendData(1632, request, request.length);
			if (ret < 0) {
				toast(R.string.music_develop_info_text_do_not);
			} else {
				// Starts the two-second overlay timer; a 1633 reply calls reset(), which hides the
				// overlay sooner.
				mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
				rel_progerss.setVisibility(View.VISIBLE);
				tv_name.setText(mListList.get(position).getName());
				indexing = mListList.get(position).getNumber();
				
				// The list is read again so the new indexing is highlighted; the same position is
				// then read from the new list for the cover and the recently row.
				switch (getIntent_int) {
				case 1:
					mListList = db.getAllMusicRecetly();
					break;
				case 2:
					mListList = db.getAllMusicLove();
					break;
				default:
					mListList = db.getMusicByid(2, getIntent_int - 2, group);
					break;
				}
				mMusicListAdapter.setList(mListList);
				mMusicListAdapter.notifyDataSetChanged();
				
				image_rotat.setImageResource(getMusicImage(mListList.get(position).getPic()));
				// Delete then add keeps one recently-played row per track, with this play as its
				// newest entry.
				db.deleteRecently(index+"");
				ContentValues musicRecently = new ContentValues();
				musicRecently.put("number",mListList.get(position).getNumber());  
				musicRecently.put("classes",mListList.get(position).getClasses());  
				musicRecently.put("type",mListList.get(position).getType());
				musicRecently.put("groups",mListList.get(position).getGroup());
				musicRecently.put("name", mListList.get(position).getName());
				musicRecently.put("singer", mListList.get(position).getSinger());
				musicRecently.put("pic", mListList.get(position).getPic());
				musicRecently.put("iscollect", mListList.get(position).getIscollect());
				musicRecently.put("isplay", mListList.get(position).getIsplay());
				musicRecently.put("isrecently", mListList.get(position).getIsrecently());
				db.addMusicRecently(musicRecently);
			}
			break;
		// Hides the grid behind a spinner, then loads group position + 1 of type getIntent_int -
		// 2, copying it in first if the local table has none.
		case R.id.music_develop_info_grid:
			mGridView.setVisibility(View.GONE);
			progers.setVisibility(View.VISIBLE);
			grid_name.setText(mGridList.get(position).getGroupName());
			new Thread(new Runnable() {
				public void run() {
						leveling = 2;
						mListList = db.getMusicByid(2, getIntent_int - 2, position + 1);
						grouping = position + 1;
						if (mListList.size() == 0) {
							addDbDate(2, getIntent_int - 2, position + 1);
						}
						group = position + 1;
					mMusicListAdapter.setList(mListList);
					mhandler.sendEmptyMessage(ADPTER_NOTIFI);
				}
			}).start();
			break;
		}
	}

	/**
	 * Marks the exit as deliberate so onStop does not close the app's other activities.
	 */
	@Override
	public void finish() {
		isHome = true;
		super.finish();
	}

	/**
	 * When the activity stops without finish() (for example another app comes to the front),
	 * exitClient runs on the activity list kept in CloseActivityClass. The Timer is cancelled on
	 * every stop, and a cancelled java.util.Timer accepts no new tasks.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!isHome) {
			CloseActivityClass.exitClient(this);
		}
		timer.cancel();
	}

	/**
	 * Dispatches every click registered in initView by view id.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.music_develop_info_layrel_top_back:
			// From a track list it returns to the current category's grid; from the grid it stops
			// the cover rotation and closes the activity.
			if (leveling == 2) {
				getGridViewList(getIntent_int);
				leveling = 1;
			} else {
				image_rotat.roatatePause();
				finish();
			}
			break;
		case R.id.music_develop_info_iv_volume:
			// Slides the volume panel in and asks the device for its current volume with request
			// 1792; the 1793 reply sets volumeing and the icon.
			onPull();
			byte[] request = new byte[16];
			int ret = ConnectionManager.getInstance().sendData(1792, request,
					request.length);
			if (ret < 0) {
				toast( R.string.music_develop_info_text_do_not);
			}
			break;
		case R.id.music_develop_info_left_layrel_type1:
			// Each left-column entry stores its category number first, because getGridViewList and
			// later requeries read getIntent_int.
			getIntent_int = 1;
			getGridViewList(getIntent_int);
			break;
		case R.id.music_develop_info_left_layrel_type2:
			getIntent_int = 2;
			getGridViewList(getIntent_int);
			break;
		case R.id.music_develop_info_left_layrel_type3:
			getIntent_int = 3;
			getGridViewList(getIntent_int);
			break;
		case R.id.music_develop_info_left_layrel_type4:
			getIntent_int = 4;
			getGridViewList(getIntent_int);
			break;
		case R.id.music_develop_info_left_layrel_type5:
			getIntent_int = 5;
			getGridViewList(getIntent_int);
			break;
		case R.id.music_develop_info_left_layrel_type6:
			getIntent_int = 6;
			getGridViewList(getIntent_int);
			break;
		case R.id.music_develop_info_left_layrel_type7:
			getIntent_int = 7;
			getGridViewList(getIntent_int);
			break;
		case R.id.music_develop_info_left_layrel_type8:
			getIntent_int = 8;
			getGridViewList(getIntent_int);
			break;
		// The now-playing bar opens the playing track's group list the same way initList does;
		// with no known type (typeing 0) it does nothing.
		case R.id.music_develop_info_lin_body:
			if (typeing>0) {
				getGridViewList(typeing+2);
				mGridView.setVisibility(View.GONE);
				progers.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					public void run() {
						leveling = 2;
							mListList = db.getMusicByid(2, typeing, grouping);
							if (mListList.size() == 0) {
								addDbDate(2, typeing, grouping);
							}
							group = grouping;
						mMusicListAdapter.setList(mListList);
						mhandler.sendEmptyMessage(ADPTER_NOTIFI);
					}
				}).start();
			}
			break;
		// This button's handler calls pause(), which sends the previous track to the device.
		case R.id.music_develop_info_btn_pause:
			pause();
			break;
		case R.id.music_develop_info_btn_start:
			// playing is stored before play() so the reply can be read by initPlayControl with the
			// right button in mind.
			playing =1;
			play(musicStatus);
			break;
		case R.id.music_develop_info_btn_stop:
			playing =2;
			play(musicStatus);
			break;
		case R.id.music_develop_info_btn_stops:
			stop();
			break;
		case R.id.music_develop_info_btn_next:
			next();
			break;
		case R.id.music_develop_info_btn_mode:
			playMode();
			break;
		// Tapping the dimmed overlay behind the volume panel closes the panel.
		case R.id.music_develop_info_dialog_view:
			cancelOn();
			break;
		case R.id.music_develop_info_dialog_subtract:
			// The step only changes inside 0..7, and a request is sent only when it changed.
			if (volumeing>0) {
				volumeing--;
				checkVolume(volumeing);
			}
			break;
		case R.id.music_develop_info_dialog_add:
			if (volumeing<7) {
				volumeing++;
				checkVolume(volumeing);
			}
			break;
		}
	}

	/**
	 * 音量0-7
	 */
	private void checkVolume(int volume) {
		// Maps the step to the panel icon and the raw value 75 + 10 * step, then sends request
		// 1664 with that value at bytes 8 to 11. A step outside 0..7 leaves volumed unchanged and
		// sends its previous value.
		switch (volume) {
		case 0:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n03x);
			volumed=75;
			break;
		case 1:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n13x);
			volumed=85;
			break;
		case 2:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n23x);
			volumed=95;
			break;
		case 3:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n33x);
			volumed=105;
			break;
		case 4:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n43x);
			volumed=115;
			break;
		case 5:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n53x);
			volumed=125;
			break;
		case 6:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n63x);
			volumed=135;
			break;
		case 7:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n73x);
			volumed=145;
			break;
		}
		byte[] volumeBytes = intToBytes(volumed);
		byte[] request = new byte[16];
		System.arraycopy(volumeBytes, 0, request, 8, volumeBytes.length);
		int ret = ConnectionManager.getInstance().sendData(1664, request, request.length);
		if (ret < 0) {
			toast( R.string.music_develop_info_text_do_not);
		}
	}

	/**
	 * Sends request 1632 for the current track with sub-command 1 when the last reported status is
	 * 3 and 2 otherwise; on a successful send it shows pressed art and starts the overlay timeout.
	 */
	private void play(int status) {
		// A track number outside 1..1386, including the initial -1, is replaced by 100 before
		// sending.
		if (indexing<=0 || indexing>1386) {
			indexing = 100;
		}
		byte[] indexBytes = intToBytes(indexing);
		byte[] request = new byte[16];
		if (status==3) {
			request[4] = 1;
		}else {
			request[4] = 2;
		}
		System.arraycopy(indexBytes, 0, request, 8, indexBytes.length);
		int ret = ConnectionManager.getInstance().sendData(1632,
				request, 16);
		if (ret < 0) {
			toast( R.string.music_develop_info_text_do_not);
		} else {
			btn_stop.setBackgroundResource(R.drawable.play_btn_playm_play_p3x);
			btn_start.setBackgroundResource(R.drawable.play_btn_playm_pause_p3x);
			mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);// 判断数据返回是否超时
		}
	}

	/**
	 * Sends request 2438 (12 bytes) with the next mode at byte 8: 0 sends 1, 1 sends 2, anything
	 * else sends 0. play_mode changes only in initPlayMode when the 2439 reply arrives.
	 */
	private void playMode() {
		byte[] request = new byte[12];
		switch (play_mode) {
		case 0:
			request[8] = 1;
			break;
		case 1:
			request[8] = 2;
			break;
		default:
			request[8] = 0;
			break;
		}
		int ret = ConnectionManager.getInstance().sendData(
				2438, request, 12);
		if (ret < 0) {
			toast( R.string.music_develop_info_text_do_not);
		} else {// 表示数据发送成功
			mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);// 判断数据返回是否超时
		}
	}

	/**
	 * Sends request 1632 with sub-command 3 for the current track, clamped to 1..1386 as in
	 * play().
	 */
	private void stop() {
		if (indexing<=0 || indexing>1386) {
			indexing = 100;
		}
		byte[] indexBytes = intToBytes(indexing);
		byte[] request = new byte[16];
		request[4] = 3;
		System.arraycopy(indexBytes, 0, request, 8, indexBytes.length);
		int ret = ConnectionManager.getInstance().sendData(1632,
				request, 16);
		if (ret < 0) {
			toast( R.string.music_develop_info_text_do_not);
		} else {
			btn_stops.setBackgroundResource(R.drawable.play_btn_playm_stop_p3x);
			mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);// 判断数据返回是否超时
		}
	}

	/**
	 * Advances the track and sends sub-command 1: random mode picks a number in the current band,
	 * other modes step forward and wrap 1386 to 1. For example indexing 0 becomes 100, then 101.
	 */
	private void next() {
		if (indexing<=0 || indexing>1386) {
			indexing = 100;
		}
		switch (play_mode) {
		case 2:
			indexing=getRandomNumber();
			break;
		default:
			if (indexing==1386) {
				indexing=1;
			}else {
				indexing++;
			}
			break;
		}
		byte[] indexBytes = intToBytes(indexing);
		byte[] request = new byte[16];
		request[4] = 1;
		System.arraycopy(indexBytes, 0, request, 8, indexBytes.length);
		int ret = ConnectionManager.getInstance().sendData(1632,
				request, 16);
		if (ret < 0) {
			toast( R.string.music_develop_info_text_do_not);
		} else {
			btn_next.setBackgroundResource(R.drawable.play_btn_next_p3x);
			mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);// 判断数据返回是否超时
		}
	}

	/**
	 * Steps back one track (wrapping 1 to 1386), or picks a random one in random mode, and sends
	 * sub-command 1, the same request next() sends.
	 */
	private void pause() {
		if (indexing<=0 || indexing>1386) {
			indexing = 100;
		}
		switch (play_mode) {
		case 2:
			indexing=getRandomNumber();
			break;
		default:
			if (indexing==1) {
				indexing=1386;
			}else {
				indexing--;
			}
			break;
		}
		byte[] indexBytes = intToBytes(indexing);
		byte[] request = new byte[16];
		request[4] = 1;
		System.arraycopy(indexBytes, 0, request, 8, indexBytes.length);
		int ret = ConnectionManager.getInstance().sendData(1632,
				request, 16);
		if (ret < 0) {
			toast( R.string.music_develop_info_text_do_not);
		} else {
			btn_pause.setBackgroundResource(R.drawable.play_btn_preview_p3x);
			mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);// 判断数据返回是否超时
		}
	}
	
	/**
	 * Picks a random track in the band that holds indexing: 1-305, 306-405, 407-627, 629-1111,
	 * 1113-1217 or 1219-1385. For example indexing 500 yields 407..627. An indexing of 1387 or
	 * more returns 1.
	 */
	private int getRandomNumber() {
		int number = 1;
		if (indexing<306) {
			number = (int)(Math.random()*305)+1;
		}else if (indexing<407) {
			number = (int)(Math.random()*100)+306;
		}else if (indexing<629) {
			number = (int)(Math.random()*221)+407;
		}else if (indexing<1113) {
			number = (int)(Math.random()*483)+629;
		}else if (indexing<1219) {
			number = (int)(Math.random()*105)+1113;
		}else if (indexing<1387) {
			number = (int)(Math.random()*167)+1219;
		}
		return number;
	}
	/**
	 * Maps a 0-based picture index from a track row to a cover drawable by array lookup; an index
	 * outside the array throws ArrayIndexOutOfBoundsException. The array is rebuilt and stored in
	 * image on every call.
	 */
	private int getMusicImage(int index) {
		image = new int[]{R.drawable.music_img_1,R.drawable.music_img_2,R.drawable.music_img_3,R.drawable.music_img_4,R.drawable.music_img_5,
				R.drawable.music_img_6,R.drawable.music_img_7,R.drawable.music_img_8,R.drawable.music_img_9,R.drawable.music_img_10,
				R.drawable.music_img_11,R.drawable.music_img_12,R.drawable.music_img_13,R.drawable.music_img_14,R.drawable.music_img_15,
				R.drawable.music_img_16,R.drawable.music_img_17,R.drawable.music_img_18,R.drawable.music_img_19,R.drawable.music_img_20,
				R.drawable.music_img_21,R.drawable.music_img_22,R.drawable.music_img_23,R.drawable.music_img_24,R.drawable.music_img_25,
				R.drawable.music_img_26,R.drawable.music_img_27,R.drawable.music_img_28,R.drawable.music_img_29,R.drawable.music_img_30,
				R.drawable.music_img_31,R.drawable.music_img_32,R.drawable.music_img_33,R.drawable.music_img_34,R.drawable.music_img_35,
				R.drawable.music_img_36,R.drawable.music_img_37,R.drawable.music_img_38,R.drawable.music_img_39,R.drawable.music_img_40,
				R.drawable.music_img_41,R.drawable.music_img_42,R.drawable.music_img_43,R.drawable.music_img_44,R.drawable.music_img_45,
				R.drawable.music_img_47,R.drawable.music_img_47,R.drawable.music_img_48,R.drawable.music_img_49,R.drawable.music_img_50,
				R.drawable.music_img_51,R.drawable.music_img_52,R.drawable.music_img_53,R.drawable.music_img_54,R.drawable.music_img_55,
				R.drawable.music_img_56,R.drawable.music_img_57,R.drawable.music_img_58,R.drawable.music_img_59,R.drawable.music_img_60,
				R.drawable.music_img_61,R.drawable.music_img_62,R.drawable.music_img_63,R.drawable.music_img_64,R.drawable.music_img_65,
				R.drawable.music_img_66,R.drawable.music_img_67,R.drawable.music_img_68,R.drawable.music_img_69,R.drawable.music_img_70,
				R.drawable.music_img_71,R.drawable.music_img_72,R.drawable.music_img_73,R.drawable.music_img_74,R.drawable.music_img_75,
				R.drawable.music_img_76,R.drawable.music_img_77,R.drawable.music_img_78,R.drawable.music_img_79,R.drawable.music_img_80,
				R.drawable.music_img_81,R.drawable.music_img_82,R.drawable.music_img_83,R.drawable.music_img_84,R.drawable.music_img_85,
				R.drawable.music_img_86,R.drawable.music_img_87,R.drawable.music_img_88,R.drawable.music_img_89,R.drawable.music_img_90,
				R.drawable.music_img_91,R.drawable.music_img_92,R.drawable.music_img_93,R.drawable.music_img_94,R.drawable.music_img_95,
				R.drawable.music_img_96,R.drawable.music_img_97,R.drawable.music_img_98,R.drawable.music_img_99,R.drawable.music_img_100,
				R.drawable.music_img_101,R.drawable.music_img_102,R.drawable.music_img_103,R.drawable.music_img_104,R.drawable.music_img_105,
				R.drawable.music_img_106,R.drawable.music_img_107,R.drawable.music_img_108,R.drawable.music_img_109,R.drawable.music_img_110,
				R.drawable.music_img_111,R.drawable.music_img_112,R.drawable.music_img_113,R.drawable.music_img_114,R.drawable.music_img_115,
				R.drawable.music_img_116,R.drawable.music_img_117,R.drawable.music_img_118,R.drawable.music_img_119,R.drawable.music_img_120,
				R.drawable.music_img_121,R.drawable.music_img_122,R.drawable.music_img_123,R.drawable.music_img_124,R.drawable.music_img_125,
				R.drawable.music_img_126,R.drawable.music_img_127,R.drawable.music_img_128,R.drawable.music_img_129,R.drawable.music_img_130,
				R.drawable.music_img_131,R.drawable.music_img_132,R.drawable.music_img_133,R.drawable.music_img_134,R.drawable.music_img_135,
				R.drawable.music_img_136,R.drawable.music_img_137,R.drawable.music_img_138,R.drawable.music_img_139,R.drawable.music_img_140,
				R.drawable.music_img_141,R.drawable.music_img_142,R.drawable.music_img_143,R.drawable.music_img_144,R.drawable.music_img_145,
				R.drawable.music_img_146,R.drawable.music_img_147,R.drawable.music_img_148,R.drawable.music_img_149,R.drawable.music_img_150,
				R.drawable.music_img_151,R.drawable.music_img_152,R.drawable.music_img_153,R.drawable.music_img_154,R.drawable.music_img_155,
				R.drawable.music_img_156,R.drawable.music_img_157,R.drawable.music_img_158,R.drawable.music_img_159,R.drawable.music_img_160,
				R.drawable.music_img_161,R.drawable.music_img_162,R.drawable.music_img_163,R.drawable.music_img_164,R.drawable.music_img_165,
				R.drawable.music_img_166,R.drawable.music_img_167,R.drawable.music_img_168,R.drawable.music_img_169,R.drawable.music_img_170,
				R.drawable.music_img_171,R.drawable.music_img_172,R.drawable.music_img_173,R.drawable.music_img_174,R.drawable.music_img_175,
				R.drawable.music_img_176,R.drawable.music_img_177,R.drawable.music_img_178,R.drawable.music_img_179,R.drawable.music_img_180,
				R.drawable.music_img_181,R.drawable.music_img_182,R.drawable.music_img_183,R.drawable.music_img_184,R.drawable.music_img_185,
				R.drawable.music_img_186,R.drawable.music_img_187,R.drawable.music_img_188,R.drawable.music_img_189,R.drawable.music_img_190,
				R.drawable.music_img_191,R.drawable.music_img_192,R.drawable.music_img_193,R.drawable.music_img_194,R.drawable.music_img_195,
				R.drawable.music_img_196,R.drawable.music_img_197,R.drawable.music_img_198,R.drawable.music_img_1,R.drawable.music_img_2,
				R.drawable.music_img_3,R.drawable.music_img_4,R.drawable.music_img_5,R.drawable.music_img_6,R.drawable.music_img_7,
				R.drawable.music_img_8,R.drawable.music_img_9,R.drawable.music_img_10,R.drawable.music_img_11,R.drawable.music_img_12,
				R.drawable.music_img_13,R.drawable.music_img_14,R.drawable.music_img_15,R.drawable.music_img_16,R.drawable.music_img_17,
				R.drawable.music_img_18,R.drawable.music_img_19,R.drawable.music_img_20,R.drawable.music_img_21,R.drawable.music_img_22,
				R.drawable.music_img_23,R.drawable.music_img_24,R.drawable.music_img_25,R.drawable.music_img_26,R.drawable.music_img_27,
				R.drawable.music_img_28,R.drawable.music_img_29,R.drawable.music_img_30,R.drawable.music_img_31,R.drawable.music_img_32,
				R.drawable.music_img_33,R.drawable.music_img_34,R.drawable.music_img_35,R.drawable.music_img_36,R.drawable.music_img_37,
				R.drawable.music_img_38,R.drawable.music_img_39,R.drawable.music_img_40,R.drawable.music_img_41,R.drawable.music_img_42,
				R.drawable.music_img_43,R.drawable.music_img_44,R.drawable.music_img_45,R.drawable.music_img_47,R.drawable.music_img_47,
				R.drawable.music_img_48,R.drawable.music_img_49,R.drawable.music_img_50,R.drawable.music_img_51,R.drawable.music_img_52,
				R.drawable.music_img_53,R.drawable.music_img_54,R.drawable.music_img_55,R.drawable.music_img_56,R.drawable.music_img_57,
				R.drawable.music_img_58,R.drawable.music_img_59,R.drawable.music_img_60,R.drawable.music_img_61,R.drawable.music_img_62,
				R.drawable.music_img_63,R.drawable.music_img_64,R.drawable.music_img_65,R.drawable.music_img_66,R.drawable.music_img_67,
				R.drawable.music_img_68};
		int pic = image[index];
		return pic;
	}

	/** 获取指定范围内的随机数 **/
	private int getNumber(int min, int max) {
		// Computes nextInt(max) % (max - min + 1) + min, and nextInt needs max > 0; for min 10,
		// max 14 the draw is 0..13, the remainder 0..4, so the result is 10..14.
		Random random = new Random();
		int value = random.nextInt(max) % (max - min + 1) + min;
		return value;
	}

	/**
	 * Progress ring angle in degrees, computed from position over duration in initPlayStatus.
	 */
	private float newAngle;

	/**
	 * Binds track rows: name, singer, round cover, a highlight for the track equal to indexing,
	 * and a favorite toggle that writes straight to the database.
	 */
	private class MusicListAdapter extends BaseAdapter {
		private Context mcontext;
		private List<MusicDevelopInfoBean> mList;
		private LayoutInflater mInflater;

		private MusicListAdapter(Context context, List<MusicDevelopInfoBean> list) {
			this.mcontext = context;
			this.mList = list;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to
		 * redraw.
		 */
		public void setList(List<MusicDevelopInfoBean> list) {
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

		/**
		 * Reuses recycled row views through a ViewHolder stored as the view tag, so findViewById
		 * runs only when a row is first inflated.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_music_develop_info_list_item, null);
				holder = new ViewHolder();

				holder.item_name = (TextView) convertView.findViewById(R.id.music_develop_info_item_name);
				holder.item_singer = (TextView) convertView.findViewById(R.id.music_develop_info_item_singer);
				holder.item_iv = (ImageView) convertView.findViewById(R.id.music_develop_info_item_iv);
				holder.item_collect = (ImageView) convertView.findViewById(R.id.music_sex_check_collection);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final MusicDevelopInfoBean bean = mList.get(position);
			holder.item_name.setText(bean.getName());
			holder.item_singer.setText(bean.getSinger());
			// The cover is decoded and made round on every bind, including for recycled rows.
			Bitmap bitmap =BitmapFactory.decodeResource(mcontext.getResources(),getMusicImage(bean.getPic()));
			bitmap=getRoundedCornerBitmap(bitmap);
			holder.item_iv.setImageBitmap(bitmap);
			// 判断是否正在播放
			if (bean.getNumber() == indexing) {
				holder.item_name.setTextColor(mcontext.getResources().getColor(R.color.blue));
				holder.item_name.setSingleLine(true);
				holder.item_name.setSelected(true);
				holder.item_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				holder.item_singer.setTextColor(mcontext.getResources().getColor(R.color.blue));
			} else {
				holder.item_name.setTextColor(mcontext.getResources().getColor(R.color.font_color));
				holder.item_name.setEllipsize(TextUtils.TruncateAt.END);
				holder.item_singer.setTextColor(mcontext.getResources().getColor(R.color.font_color_singer));
			}
			// iscollect is a string, "0" meaning not a favorite; any other value shows the
			// selected heart.
			if (bean.getIscollect().equals("0")) {
				holder.item_collect.setImageResource(R.drawable.edu_btn_love_n3x);
			} else {
				holder.item_collect.setImageResource(R.drawable.edu_btn_love_s3x);
			}
			final ViewHolder itemHolder =holder;

			// The toggle reads the current favorite state from the database rather than the bound
			// bean, which may be stale, then updates the music and recently tables and adds or
			// deletes the favorites row. The icon is set directly without rebinding the list.
			holder.item_collect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					MusicDevelopInfoBean IsCollect = db.getMusicByindex(bean.getNumber()+"");
					if (IsCollect.getIscollect().equals("0")) {
						db.updateIsCollectByMusicIndex("1",bean.getNumber()+"");
						db.updateIsCollectByRecentlyIndex("1",bean.getNumber()+"");
						ContentValues musicLove = new ContentValues();
						musicLove.put("number",IsCollect.getNumber());  
						musicLove.put("classes",IsCollect.getClasses());  
						musicLove.put("type",IsCollect.getType());
						musicLove.put("groups",IsCollect.getGroup());
						musicLove.put("name", IsCollect.getName());
						musicLove.put("singer", IsCollect.getSinger());
						musicLove.put("pic", IsCollect.getPic());
						musicLove.put("iscollect", "1");
						musicLove.put("isplay", IsCollect.getIsplay());
						musicLove.put("isrecently", IsCollect.getIsrecently());
						db.addMusicLove(musicLove);
						itemHolder.item_collect.setImageResource(R.drawable.edu_btn_love_s3x);
					} else {
						db.updateIsCollectByMusicIndex("0",bean.getNumber()+"");
						db.updateIsCollectByRecentlyIndex("0",bean.getNumber()+"");
						db.deleteLove(IsCollect.getNumber()+"");
						itemHolder.item_collect.setImageResource(R.drawable.edu_btn_love_n3x);
					}
				}
			});
			return convertView;
		}

		private final class ViewHolder {
			public TextView item_name, item_singer;
			public ImageView item_iv,item_collect;
		}
	}

	/**
	 * Binds group tiles and wires each tile's play-all button; it also owns the frame update used
	 * by the Timer animation.
	 */
	private class MusicGridAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<MusicGroup> list;
		/**
		 * Holder shared across calls; getView and updateItem both overwrite it, so it is only
		 * valid right after being set.
		 */
		private ViewHolder holder = null;

		public MusicGridAdapter(Context context, List<MusicGroup> lists) {
			this.list = lists;
			this.mInflater = LayoutInflater.from(context);
		}

		public void setList(List<MusicGroup> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Reuses tiles through a ViewHolder tag; isHere 0 hides the top image, 1 shows it, and any
		 * other value leaves it as the recycled view had it.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.music_info_grid_item, null);
				holder = new ViewHolder();

				holder.tv = (TextView) convertView.findViewById(R.id.remo_grid_tv);
				holder.iv = (ImageView) convertView.findViewById(R.id.remote_grid_top_iv);
				holder.btn = (ImageView) convertView.findViewById(R.id.remo_grid_btn);
				holder.layrel = (RelativeLayout) convertView.findViewById(R.id.remo_grid_layrel);
				holder.layrel_btn = (RelativeLayout) convertView.findViewById(R.id.rel_remo_grid_btn);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MusicGroup mgroup = list.get(position);

			if (list.get(position).getIsHere()==0) {
				holder.iv.setVisibility(View.GONE);
			}else if(list.get(position).getIsHere()==1){
				holder.iv.setVisibility(View.VISIBLE);
			}
			holder.tv.setText(mgroup.getGroupName());
			holder.layrel.setBackgroundResource(list.get(position).getPicBg());
			// The tile of the playing group is kept in childAt for the frame animation. Position 0
			// is looked up with getChildAt in the Timer handler instead. Every other tile gets the
			// static play icon.
			if (typeing==getIntent_int-2 && grouping-1==position) {
				if (position>0) {
					childAt=convertView;
				}
			}else {
				holder.btn.setImageResource(R.drawable.edu_btn_mplay_n3x);
			}
			
			// For a group other than the playing one, reads its rows from the DBManager database,
			// picks a random number from the first row's number up to first + size - 1, and sends
			// it with sub-command 1. For example first 306 with 10 rows gives 306..315.
			holder.layrel_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (typeing!=getIntent_int-2 || grouping-1!=position) {
						mListList =dbManager.query(sdb,2,getIntent_int-2,position+1);
						if (mListList.size()>0) {
							int index = mListList.get(0).getNumber();
							int number =getNumber(index,index+mListList.size()-1);
							byte[] indexBytes = intToBytes(number);
							byte[] request = new byte[16];
							request[4] = 1;
							System.arraycopy(indexBytes, 0, request, 8, indexBytes.length);
							int ret = ConnectionManager.getInstance().sendData(1632, request, request.length);
							if (ret < 0) {
								toast(R.string.music_develop_info_text_do_not);
							} else {
								mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
								rel_progerss.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});

			return convertView;
		}
		
		/**
		 * Sets the frame only when the view's text still matches the group name at that position,
		 * because a recycled view may now show another group.
		 */
		public void updateItem(int refreshItemPostion,View view,int pic) {
			if (refreshItemPostion<=list.size() && refreshItemPostion>=0 && view!=null) {
				holder = (ViewHolder) view.getTag();
				if (holder.tv.getText().toString().trim().equals(list.get(refreshItemPostion).getGroupName().trim())) {
					holder.btn.setImageResource(pic);
				}
			}
		}

		private final class ViewHolder {
			ImageView iv,btn;
			TextView tv;
			RelativeLayout layrel,layrel_btn;
		}
	}

	/**
	 * Reuses one Toast so repeated failures replace its text instead of queueing several toasts.
	 */
	private void toast(int id) {
		if (mToast == null) {
			mToast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(id);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * What values for mhandler: start the reply timeout, count one second, show a loaded track
	 * list.
	 */
	private static final int MSG_AUDIO_PREPARED = 0x110;
	private static final int MSG_VOICE_CHANGE = 0x111;
	private static final int ADPTER_NOTIFI = 0x112;

	/**
	 * Adds one to mTime each second and posts MSG_VOICE_CHANGE until isRecording becomes false;
	 * each MSG_AUDIO_PREPARED starts another such thread on the same mTime.
	 */
	private Runnable mGetVoiceLevelRunnable = new Runnable() {
		@Override
		public void run() {
			while (isRecording) {
				try {
					Thread.sleep(1000);
					mTime += 1;
					mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Created while the activity is built, so it is bound to the main looper and its handleMessage
	 * may touch views; worker threads post here instead of updating views themselves.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_AUDIO_PREPARED:
				isRecording = true;
				new Thread(mGetVoiceLevelRunnable).start();
				break;
			case MSG_VOICE_CHANGE:
				// Two one-second ticks with no reply hide the overlay, so the timeout is about two
				// seconds.
				if (mTime >= 2) {
					mTime = 0;
					rel_progerss.setVisibility(View.GONE);
					isRecording = false;
				}
				break;
			case ADPTER_NOTIFI:
				progers.setVisibility(View.GONE);
				mGridView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mMusicListAdapter.notifyDataSetChanged();
				// The row index is derived as indexing minus the first track number; for example
				// first 306 and indexing 310 scroll to row 4. Negative differences skip the
				// scroll.
				if (mListList.size()>0 && indexing- mListList.get(0).getNumber()>=0) {
					mListView.setSelection(indexing- mListList.get(0).getNumber());
				}
				break;
			}
		};
	};
	
	
	/**
	 * Drives task every 50 ms from its own background thread.
	 */
	Timer timer = new Timer();
	/**
	 * On each tick, and only while the playing type is the shown category, draws the next of 15
	 * frames on the playing group's tile; after frame 15, number is set to 0 and then incremented,
	 * so the cycle restarts at 1.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1 && typeing==getIntent_int-2)
            {
            	// Group 1's tile (position 0) is never stored by getView, so it is fetched as the
            	// grid's first child here.
            	if (grouping==1) {
            		childAt = mGridView.getChildAt(grouping-1);
				}
            	 if (number == 1) {
            		 mMusicGridAdapter.updateItem(grouping-1,childAt,R.drawable.edu_img_playwhole_13x);
				}else if (number == 2) {
					mMusicGridAdapter.updateItem(grouping-1,childAt,R.drawable.edu_img_playwhole_23x);
				}else if (number == 3) {
					mMusicGridAdapter.updateItem(grouping-1,childAt,R.drawable.edu_img_playwhole_33x);
				}else if (number == 4) {
					mMusicGridAdapter.updateItem(grouping-1,childAt,R.drawable.edu_img_playwhole_43x);
				}else if (number == 5) {
					mMusicGridAdapter.updateItem(grouping-1,childAt,R.drawable.edu_img_playwhole_53x);
				}else if (number == 6) {
					mMusicGridAdapter.updateItem(grouping-1,childAt,R.drawable.edu_img_playwhole_63x);
				}else if (number == 7) {
					mMusicGridAdapter.updateItem(grouping-1,childAt,R.drawable.edu_img_playwhole_73x);
				}else if (number == 8) {
					mMusicGridAdapter.updateItem(grouping-1,childAt,R.drawable.edu_img_playwhole_83x);
				}else if (number == 9) {
					mMusicGridAdapter.updateItem(grouping-1,childAt,R.drawable.edu_img_playwhole_93x);
				}else if (number == 10) {
					mMusicGridAdapter.updateItem(grouping-1,childAt,R.drawable.edu_img_playwhole_103x);
				}else if (number == 11) {
					mMusicGridAdapter.updateItem(grouping-1,childAt,R.drawable.edu_img_playwhole_113x);
				}else if (number == 12) {
					mMusicGridAdapter.updateItem(grouping-1,childAt,R.drawable.edu_img_playwhole_123x);
				}else if (number == 13) {
					mMusicGridAdapter.updateItem(grouping-1,childAt,R.drawable.edu_img_playwhole_133x);
				}else if (number == 14) {
					mMusicGridAdapter.updateItem(grouping-1,childAt,R.drawable.edu_img_playwhole_143x);
				}else if (number == 15) {
					mMusicGridAdapter.updateItem(grouping-1,childAt,R.drawable.edu_img_playwhole_153x);
					number = 0;
				}
				 number++;
            }
        }
    };
    /**
     * Runs on the Timer thread, so it only posts a message and leaves all view work to handler.
     */
    TimerTask task = new TimerTask(){
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
	/**
	 * 屏幕高度, 音量弹窗收起时的偏移量
	 */
	private int dialogHeiget ;
	/**
	 * Slides the volume panel up by the screen height to hide it and removes the dimmed overlay at
	 * once; the end listener pins the final offset.
	 */
	public void cancelOn(){
		isPopShowH=false;
		animator = lin_volume.animate().translationY(-dialogHeiget).setDuration(duration);
		animator.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				lin_volume.setTranslationY(-dialogHeiget);
			}
		});
		animator.start();
		music_info_view.setVisibility(View.GONE);
	}
	/**
	 * Makes the panel visible and slides it to offset 0 over duration ms, showing the dimmed
	 * overlay that closes it when tapped.
	 */
	public void onPull() {
		isPopShowH=true;
		lin_volume.setVisibility(View.VISIBLE);
		animator = lin_volume.animate().translationY(0).setDuration(duration);// y坐标
		animator.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				lin_volume.setTranslationY(0);
			}
		});
		animator.start();
		music_info_view.setVisibility(View.VISIBLE);
	}
	/**
	 * Returns true only if it closed an open volume panel, so Back first closes the panel before
	 * doing anything else.
	 */
	public boolean dialogHide() {
		boolean flag = false;
		if (isPopShowH) {
			cancelOn();
			flag = true;
		}
		return flag;
	}
	
	// 监听 Back键按下事件,注意回调函数和自定义函数区分
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the volume panel if open, otherwise returns from a track list to the grid,
		// otherwise stops rotation and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!dialogHide()) {
				if (leveling == 2) {
					getGridViewList(getIntent_int);
					leveling = 1;
				} else {
					image_rotat.roatatePause();
					finish();
				}
			}
		}
		// Back is reported as handled in every case; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	/**
	 * Draws an opaque rounded rectangle with radius half the width, then paints the bitmap with
	 * SRC_IN so only pixels inside that shape remain. A 100x100 bitmap gets radius 50 and becomes
	 * a circle; non-square bitmaps get rounded ends.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {  
        		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),  
            	         	Bitmap.Config.ARGB_8888);  
        		Canvas canvas = new Canvas(output);    
        		final int color = 0xff424242;  
            	final Paint paint = new Paint();  
            	final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());    
            	final RectF rectF = new RectF(rect);   
            	float roundPx = bitmap.getWidth()/2;
        		paint.setAntiAlias(true);  
            	canvas.drawARGB(0, 0, 0, 0);  
            	paint.setColor(color);  
            	canvas.drawRoundRect(rectF, roundPx, roundPx, paint);    
            	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
            	canvas.drawBitmap(bitmap, rect, rect, paint);  
            	return output;  
    }  
}
