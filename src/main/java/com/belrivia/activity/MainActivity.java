/*
 * Runs the home screen for one selected device out of those stored in the local database, and
 * manages its connection through the shared ConnectionManager. It also shows a left sliding menu,
 * four fragment tabs, a drop-down device picker, a slide-down volume panel and a round avatar.
 * onCreate builds the views, menu, animations and adapter before initDevice loads the stored
 * devices, because initDevice and setPhotoImage read those views. The last stored device becomes
 * current, and picking a row from the list reconnects and re-stores that row. Child screens set
 * isHome so that onStop keeps the app alive, and their results come back through onActivityResult,
 * which reloads the device state.
 */
package com.belrivia.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivia.bean.SearchDevice;
import com.belrivia.data.DeviceManager;
import com.belrivia.data.MyDBHelper;
import com.belrivia.net.CloseActivityClass;
import com.belrivia.net.ConnectionManager;
import com.belrivia.util.DSPUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public TextView connect_status_tv;
	/**
	 * Index of the current volume step, 0 to 7; the panel buttons never move it outside that
	 * range. It starts at 2, which checkVolume maps to 95, the same starting value as volumed.
	 */
	public int volumeing = 2;
	public String muid;
	public String mpassword;
	public boolean isHome = false;
	/**
	 * Length in milliseconds of the volume panel's slide animation, used both for opening and
	 * closing.
	 */
	private int duration = 500;	
	private MyDBHelper db;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Position of the current device in the device list; DeviceListAdapter ticks the row whose
	 * position equals this value.
	 */
	public int deviceNumber;
	/**
	 * Full display height; the volume panel is moved up by this amount to keep it off screen while
	 * closed.
	 */
	private int dialogHeiget;
	private SystemBarTintManager tintManager;

	public RelativeLayout layrel_error, iv_isconnect, layrel_add,layrel_pass_error,layrel_connect_error;
	private LinearLayout dialog_lin;
	// ///LISTVIEW
	
	private RelativeLayout layrel_list, layrel_device;
	private SlidingMenu menu_left;
	private ImageView iv_head_menu, iv_icon_name, iv_volume;
	public ImageView iv_head_contont, iv_volum;
	private TextView device_name, device_name_tv, music_tv, call_tv, 
	interact_tv, setting_tv,pass_xia_tv,pass_xia2_tv,add_tv,connect_xia_tv,connect_xia2_tv;
	private View mView, list_view;
	private ListView mListView;
	public FrameLayout mian_live_raterel;

	private FragmentManager fragmentManager;
	private MusicFragment musicfragment;
	private CallFragment callfragment;
	private InteractFragment interactfragment;
	private SettingFragment settingfragment;
	private RelativeLayout layrel_music, layrel_call, layrel_interact, layrel_setting;
	private ImageView music_image, call_image, interact_image, setting_image,volume_add,volume_subtract;
	
	/**
	 * fpSaved is the avatar image file inside the directory held in file; setPhotoImage decodes it
	 * each time the avatar is refreshed.
	 */
	private File fpSaved ,file;
	private String picSaved = "pSaved.jpg";
	private Bitmap photo = null;

	
	// -------音量权重
    private int volumed = 95;
    private AudioManager mAudioManager;
    /**
     * Holds the most recent slide animation of the volume panel, started by onPull or cancelOn.
     */
    private ViewPropertyAnimator oa;
    
    /**
     * Device rows read from the database; initDevice hands the same list to the adapter, so a list
     * position also indexes this list.
     */
    private ArrayList<SearchDevice> device = new ArrayList<SearchDevice>();
    
    private DeviceManager dm;
    /**
     * Set by the back key and cleared again by a Timer task on the timer's own thread, so it is
     * volatile so the UI thread sees the reset.
     */
    private volatile boolean mCanQuit;
    /**
     * Created lazily by the first back press and cancelled on exit or in onDestroy.
     */
    private Timer mTimer;

    /* 显示网络状态动画资源*/
    private ImageView connect_iv1, connect_iv2;
    private Animation anim, anim2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /* 设置手机状态栏颜色*/
		if (Build.VERSION.SDK_INT >= 19) {
			// The translucent status bar must be set before the tint manager colours the area
			// behind it.
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		
		/* 获取系统音量对象 */
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// Must come before initView, since every findViewById call there looks inside this layout.
		setContentView(R.layout.layout_home_content);
		
		/* 获取数据库对象*/
		db = new MyDBHelper(this);
		
		/* 创建设备管理对象 */
		dm = DeviceManager.getInstance();
		// DeviceManager is a shared instance; init gives it this activity as context, and
		// setPhotoImage later reads its avatar flag.
		dm.init(this);
		CloseActivityClass.activityList.add(this);
		initView();
		initMenu();
		initAnim();
		// The adapter must exist before initDevice runs at the end of onCreate, which gives it the
		// device list and attaches it to the ListView.
		mDeviceListAdapter = new  DeviceListAdapter(this,device);
		dialogHeiget = this.getWindowManager().getDefaultDisplay().getHeight();
		// Moves the volume panel up by a full screen height so it starts hidden; onPull slides it
		// down to 0.
		dialog_lin.setTranslationY(-dialogHeiget);
		
		/* 加载头像 */
		file = new File("mnt/sdcard/a");
		// Creates the avatar directory, including missing parents, when it does not exist yet.
		if (!file.exists()) {
			file.mkdirs();
		}
		fpSaved = new File(file.getAbsolutePath() + "/" + picSaved);
		// Needs iv_head_menu from initMenu, so initMenu must run first.
		setPhotoImage();
		setTabSelection(0);
		CloseActivityClass.activityList.add(this);
		initDevice();
    }
    
   
	
    /**
     * 描述：初始化网络状态动画.
     */
    private void initAnim(){
    	// The two status images play opposite animations from the right and left resources as soon
    	// as the screen is built; connect_iv1 and connect_iv2 come from initView, so this must run
    	// after it.
    	anim = AnimationUtils.loadAnimation(this, R.anim.right);
		anim2 = AnimationUtils.loadAnimation(this, R.anim.left);
		
		connect_iv1.startAnimation(anim);
		connect_iv2.startAnimation(anim2);
    }
	
	/**
	 * Attaches a left SlidingMenu 80 percent of the screen wide; for example a 1080 pixel wide
	 * screen gives an 864 pixel menu. Opening the menu hides the content avatar and shows the
	 * dimming view; closing reverses both. Its four rows and its avatar all report to this
	 * activity's onClick.
	 */
	public void initMenu(){
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		menu_left = new SlidingMenu(this);
		menu_left.setMode(SlidingMenu.LEFT);
		menu_left.setBehindWidth((int) (screenWidth * 0.8));
		menu_left.setFadeDegree(0.35f);
		menu_left.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu_left.setMenu(R.layout.layout_home_menu);
		menu_left.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				iv_head_contont.setVisibility(View.GONE);
				mView.setVisibility(View.VISIBLE);
			}
		});
		menu_left.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				iv_head_contont.setVisibility(View.VISIBLE);
				mView.setVisibility(View.GONE);
			}
		});
		menu_left.findViewById(R.id.layout_home_menu_add_rel).setOnClickListener(this);
		menu_left.findViewById(R.id.layout_home_menu_delete_rel).setOnClickListener(this);
		menu_left.findViewById(R.id.layout_home_menu_about_rel).setOnClickListener(this);
		menu_left.findViewById(R.id.layout_home_menu_exit_rel).setOnClickListener(this);
		iv_head_menu = (ImageView) menu_left.findViewById(R.id.layout_home_menu_head_iv);
		device_name = (TextView) menu_left.findViewById(R.id.layout_home_menu_device_name);
		iv_head_menu.setOnClickListener(this);
	}

	/**
	 * Reloads the stored devices and treats the last row as the current device. With rows present
	 * it fills the names, hides the error panel and reconnects. The reconnect happens when the
	 * manager is already running, so it switches to the new credentials, or when its uid differs
	 * from this device's. With no rows it stops the connection, resets both AV indexes to -1 and
	 * shows the add-device panel in place of the error panels.
	 */
	public void initDevice() {
		device = db.getAllDevice();
		int size = device.size();
		mDeviceListAdapter.setList(device);
		mListView.setAdapter(mDeviceListAdapter);
		if (device.size() != 0) {
			// For example three stored devices give deviceNumber 2, so the adapter ticks the third
			// row.
			deviceNumber = device.size() - 1;
			muid = device.get(size - 1).getUid();
			mpassword = device.get(size - 1).getPass();
			device_name_tv.setText(device.get(size - 1).getName());
			device_name.setText(device.get(size - 1).getName());
			layrel_error.setVisibility(View.GONE);
			iv_isconnect.setBackgroundResource(R.drawable.main_connect_statue_not);
			// stop is called before connect so the manager never runs two sessions; if its uid is
			// still null the equals test is false and a connection is started.
			if (ConnectionManager.getInstance().runing || !muid.equals(ConnectionManager.getInstance().uid)) {
				ConnectionManager.getInstance().uid = muid;
				ConnectionManager.getInstance().pass = mpassword;
				 mian_live_raterel.setVisibility(View.VISIBLE);
				ConnectionManager.getInstance().stop();
				ConnectionManager.getInstance().connect();
				connect_status_tv.setText(R.string.setting_item_wifi_text4);
			}
		} else {
			// clean
			ConnectionManager.getInstance().stop();
			ConnectionManager.getInstance().mAVIndexIn = -1;
			ConnectionManager.getInstance().mAVIndexOut = -1;
			device_name_tv.setText(R.string.layout_home_content_connect_name);
			connect_status_tv.setText(R.string.setting_item_wifi_text2);
			iv_isconnect.setBackgroundResource(R.drawable.main_connect_statue_not);
			layrel_error.setVisibility(View.VISIBLE);
			layrel_pass_error.setVisibility(View.GONE);
			layrel_connect_error.setVisibility(View.GONE);
			layrel_add.setVisibility(View.VISIBLE);
			 mian_live_raterel.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The result only controls the toast shown by checkNetwork; it is ignored here.
		checkNetwork();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// isHome is true only while a child screen opened from this activity is in front, so any
		// other stop, such as leaving the app, ends the client through CloseActivityClass.
		if (!isHome) {
			CloseActivityClass.exitClient(MainActivity.this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
		}
		// The connection is stopped when the screen is destroyed, after any pending quit timer has
		// been cancelled.
		ConnectionManager.getInstance().stop();
	}
	
	@Override
	protected void onRestart() {
		// Clears the child-screen flag on return, so the next stop with no child screen open exits
		// the client again.
		isHome = false;
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1002 comes from the avatar screen and refreshes the avatar and the title name
		// only. All other codes, such as 1003 for adding, 1006 for deleting, 1010 for password
		// reset or failure help, and 0 for about, reload the device state through initDevice.
		switch (requestCode) {
		case 1002:
			// 这是设置头像返回
			setPhotoImage();
			device = db.getAllDevice();
			if(device.size() != 0){
				device_name_tv.setText(device.get(device.size() - 1).getName());
			}
			break;

		default:
			initDevice();
			break;
		}
	}

	/**
	 * Slides the volume panel up by the screen height and hides the dimming view; the end listener
	 * pins the final offset after the animation.
	 */
	public void cancelOn() {
		isPopShowH = false;
		oa = dialog_lin.animate().translationY(-dialogHeiget).setDuration(duration);
		oa.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				dialog_lin.setTranslationY(-dialogHeiget);
			}
		});
		oa.start();
		mView.setVisibility(View.GONE);
	}
	/**
	 * True while the volume panel is open; dialogHide uses it to decide what the back key closes
	 * first.
	 */
	private boolean isPopShowH = false;
	/**
	 * Slides the volume panel from its hidden offset down to 0 and shows the dimming view behind
	 * it, which closes the panel when tapped.
	 */
	public void onPull() {
		isPopShowH = true;
		dialog_lin.setVisibility(View.VISIBLE);
		oa = dialog_lin.animate().translationY(0).setDuration(duration);
		oa.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				dialog_lin.setTranslationY(0);
			}
		});
		oa.start();
		mView.setVisibility(View.VISIBLE);

	}
	
	/**
	 * The avatar is decoded at the menu avatar's layout size. The custom image is shown only when
	 * the file decodes and DeviceManager reports the avatar flag as 1; otherwise both avatars fall
	 * back to the built-in picture.
	 */
	public void setPhotoImage() {
		photo = HeadPortraitActivity.decodeSampledBitmapFromFile(fpSaved.getAbsolutePath(), iv_head_menu.getLayoutParams().width, iv_head_menu.getLayoutParams().height);
		if (photo != null&&dm.getIsMyHead()==1) {
			 Bitmap bmBitmap = toRoundBitmap(photo);
			iv_head_menu.setImageBitmap(bmBitmap);
			iv_head_contont.setImageBitmap(bmBitmap);
		}else{
			iv_head_menu.setImageResource(R.drawable.menu_img_bighead3x);
			iv_head_contont.setImageResource(R.drawable.menu_img_bighead3x);
		}
	}

	
	/**
	 * Crops the centre square of the bitmap and draws it as a circle on a transparent ARGB_8888
	 * bitmap. A rounded rectangle with radius half the side is drawn first; SRC_IN then keeps the
	 * photo's pixels only where that circle is. For a 300 by 200 bitmap: clip is 50, the source
	 * rect is 50,0 to 250,200, and the output is 200 by 200 with radius 100.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {  
        int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
        float roundPx;  
        float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;  
        if(width<=height){  
            // width/2 is integer division before the float conversion, so an odd side such as 201
            // gives radius 100.
            roundPx = width/2;  
            top=0;  
            bottom=width;  
            left=0;  
            right=width;  
            // Portrait or square input keeps its top square, as the source rect starts at 0,0 and
            // is width by width.
            height=width;  
            dst_left=0;  
            dst_top=0;  
            dst_right=width;  
            dst_bottom=width;  
        }else{  
            roundPx = height/2; 
              
           // Landscape input drops equal margins on both sides, so the circle comes from the
           // horizontal centre.
           float clip=(width-height)/2;  
           left=clip;  
           right=width-clip;  
           top=0;  
           bottom=height; 
           width=height; 
           dst_left=0;  
           dst_top=0;  
           dst_right=height;  
           dst_bottom=height;  
        }  
          
        Bitmap output = Bitmap.createBitmap(width,  
                height, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(output);  
      
        final Paint paint = new Paint();  
        final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);  
        final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);  
        final RectF rectF = new RectF(dst);  
  
        paint.setAntiAlias(true);  
  
        // Clears the output to fully transparent so the corners outside the circle stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);  
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);  
  
        // Must be set after the circle is drawn and before the photo, since SRC_IN keeps source
        // pixels only where the destination already has alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
         canvas.drawBitmap(bitmap, src, dst, paint);  
        return output;  
    }  


	/**
	 * Shows a long toast when DSPUtil reports no internet connection and returns false in that
	 * case, true otherwise.
	 */
	private boolean checkNetwork() {
		boolean flag = true;
		if (!DSPUtil.isNetworkConnectInternet(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络异常，请检查网络链接状况或者配置", Toast.LENGTH_LONG).show();
			flag = false;
		}
		return flag;
	}

	
	/**
	 * Sets or clears the translucent status bar flag on the window attributes, then writes the
	 * attributes back to the window.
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
	
	/**
	 * Binds every home screen view and routes all clicks to onClick and list taps to onItemClick.
	 * It also takes the fragment manager that setTabSelection needs, so it must run before the
	 * first setTabSelection call.
	 */
	private void initView(){
		list_view= this.findViewById(R.id.main_home_content_list_dialog_view);
		iv_volum = (ImageView) this.findViewById(R.id.main_home_content_iv_volum);
		mian_live_raterel = (FrameLayout) this.findViewById(R.id.mian_live_raterel);
		connect_iv1 = (ImageView) this.findViewById(R.id.main_connect_img1);
		connect_iv2 = (ImageView) this.findViewById(R.id.main_connect_img2);
		connect_status_tv = (TextView) this.findViewById(R.id.main_home_connect_connect_status_tv);
		volume_add = (ImageView) this.findViewById(R.id.main_home_content_dialog_add);
		volume_subtract=(ImageView) this.findViewById(R.id.main_home_content_dialog_subtract);
		iv_volume = (ImageView) this.findViewById(R.id.layout_home_content_iv_volume);
		mView = this.findViewById(R.id.main_home_content_dialog_view);
		dialog_lin=(LinearLayout) this.findViewById(R.id.main_home_content_dialog_lin);
		layrel_add = (RelativeLayout) this.findViewById(R.id.layout_home_content_add);
		layrel_pass_error = (RelativeLayout) this.findViewById(R.id.layout_home_content_pass_error);
		layrel_connect_error = (RelativeLayout) this.findViewById(R.id.layout_home_content_connect_error);
		add_tv=(TextView) this.findViewById(R.id.main_home_content_add_tv2);
		pass_xia_tv=(TextView) this.findViewById(R.id.main_home_contont_pass_tv_xia);
		pass_xia2_tv=(TextView) this.findViewById(R.id.main_home_contont_pass_tv_xia2);
		connect_xia_tv=(TextView) this.findViewById(R.id.main_home_contont_connect_tv_xia);
		connect_xia2_tv=(TextView) this.findViewById(R.id.main_home_contont_connect_tv_xia2);
		layrel_error = (RelativeLayout) this.findViewById(R.id.layout_home_content_conect_rel);
		iv_isconnect = (RelativeLayout) this.findViewById(R.id.main_home_content_iv_iscontent);
		layrel_list = (RelativeLayout) this.findViewById(R.id.main_home_content_rel_list);
		mListView = (ListView) this.findViewById(R.id.main_home_content_listview);
		iv_icon_name = (ImageView) this.findViewById(R.id.main_iv_icon_name);
		layrel_device = (RelativeLayout) this.findViewById(R.id.main_layrel_device_name);
		device_name_tv = (TextView) this.findViewById(R.id.main_device_name_tv);
		fragmentManager = getFragmentManager();
		music_tv = (TextView) this.findViewById(R.id.layout_home_content_music_tv);
		call_tv = (TextView) this.findViewById(R.id.layout_home_content_call_tv);
		interact_tv = (TextView) this.findViewById(R.id.layout_home_content_interact_tv);
		setting_tv = (TextView) this.findViewById(R.id.layout_home_content_setting_tv);
		iv_head_contont = (ImageView) this.findViewById(R.id.layout_home_content_head_iv);
		layrel_music = (RelativeLayout) this.findViewById(R.id.musics_layout);
		layrel_interact = (RelativeLayout) this.findViewById(R.id.interact_layout);
		layrel_call = (RelativeLayout) this.findViewById(R.id.call_layout);
		layrel_setting = (RelativeLayout) this.findViewById(R.id.setting_layout);
		music_image = (ImageView) this.findViewById(R.id.musics_image);
		call_image = (ImageView) this.findViewById(R.id.call_image);
		interact_image = (ImageView) this.findViewById(R.id.interact_image);
		setting_image = (ImageView) this.findViewById(R.id.setting_image);

		layrel_connect_error.setOnClickListener(this);
		layrel_pass_error.setOnClickListener(this);
		layrel_add.setOnClickListener(this);
		layrel_device.setOnClickListener(this);
		layrel_call.setOnClickListener(this);
		layrel_music.setOnClickListener(this);
		layrel_interact.setOnClickListener(this);
		layrel_setting.setOnClickListener(this);
		iv_head_contont.setOnClickListener(this);
		pass_xia_tv.setOnClickListener(this);
		pass_xia2_tv.setOnClickListener(this);
		connect_xia_tv.setOnClickListener(this);
		connect_xia2_tv.setOnClickListener(this);
		add_tv.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mView.setOnClickListener(this);
		dialog_lin.setOnClickListener(this);
		iv_volume.setOnClickListener(this);
		volume_add.setOnClickListener(this);
		volume_subtract.setOnClickListener(this);
		list_view.setOnClickListener(this);
	  
	 }
	/**
	 * Maps step i to an icon and a value of 75 plus 10 times i, so step 3 sends 105. The value is
	 * packed little endian into bytes 8 to 11 of a 16 byte block and sent as command 1664. A
	 * negative result shows a toast. A step outside 0 to 7 leaves the icon and the previous value
	 * as they were but still sends.
	 */
	private void checkVolume(int i){
	    switch (i) {
		case 0:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n03x);
			volumed = 75;
			break;
		case 1:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n13x);
			volumed = 85;
			break;
		case 2:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n23x);
			volumed = 95;
			break;
		case 3:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n33x);
			volumed = 105;
			break;
		case 4:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n43x);
			volumed = 115;
			break;
		case 5:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n53x);
			volumed = 125;
			break;
		case 6:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n63x);
			volumed = 135;
			break;
		case 7:
			iv_volume.setImageResource(R.drawable.nav_btn_sounds_n73x);
			volumed = 145;
			break;
		default:
			break;
		}
	   //--------------设置音量大小-----------------
	   byte[] bs = intToBytes(volumed);
	   byte[] value = new byte[16];
	   // For volumed 95 the block is eight zero bytes, then 0x5F, 0, 0, 0, then four zero bytes.
	   System.arraycopy(bs, 0, value, 8, bs.length);
	   int res = ConnectionManager.getInstance()
				.sendData(1664, value,
						value.length);
		if (res < 0) {
			toast(R.string.music_develop_info_text_do_not);
		}    
	}

 /**
  * Splits value into four bytes with the lowest byte first; for example 145 gives 0x91, 0, 0, 0
  * and 256 gives 0, 1, 0, 0.
  */
 public byte[] intToBytes( int value ) 
{ 
    byte[] src = new byte[4];
    src[3] =  (byte) ((value>>24) & 0xFF);
    src[2] =  (byte) ((value>>16) & 0xFF);
    src[1] =  (byte) ((value>>8)  & 0xFF);
    src[0] =  (byte) (value & 0xFF);
    return src; 
}
	
	/**
	 * Resets every tab's colour and icon, hides every existing fragment, then highlights the
	 * chosen tab and shows its fragment, all in one transaction. The music, interact and setting
	 * tabs replace their fragment with a new instance on each selection, so their state is
	 * rebuilt. The call tab keeps its first instance and only shows it again. An index outside 0
	 * to 3 leaves all fragments hidden.
	 */
	public void setTabSelection(int index) {
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			music_tv.setTextColor(getResources().getColor(R.color.blue));
			music_image.setImageResource(R.drawable.tab_ico_edu_s3x);
			
			if (musicfragment == null) {
				musicfragment = new MusicFragment();
				// R.id.content is the container every tab fragment is added to, so the hidden ones
				// stay stacked in it.
				transaction.add(R.id.content, musicfragment);
			} else {
				transaction.remove(musicfragment);
				musicfragment=null;
				musicfragment = new MusicFragment();
				transaction.add(R.id.content, musicfragment);
			}
			break;
		case 1:
			call_tv.setTextColor(getResources().getColor(R.color.blue));
			call_image.setImageResource(R.drawable.tab_ico_call_s3x);
			if (callfragment == null) {
				callfragment = new CallFragment();
				transaction.add(R.id.content, callfragment);
			} else {
				transaction.show(callfragment);
			}
			break;
		case 2:
			interact_tv.setTextColor(getResources().getColor(R.color.blue));
			interact_image.setImageResource(R.drawable.tab_ico_joy_p3x);
			if (interactfragment == null) {
				interactfragment = new InteractFragment();
				transaction.add(R.id.content, interactfragment);
			} else {
				transaction.remove(interactfragment);
				interactfragment=null;
				interactfragment = new InteractFragment();
				transaction.add(R.id.content, interactfragment);
			}
			break;
		case 3:
			setting_tv.setTextColor(getResources().getColor(R.color.blue));
			setting_image.setImageResource(R.drawable.tab_ico_me_s3x);
			if (settingfragment == null) {
				settingfragment = new SettingFragment();
				transaction.add(R.id.content, settingfragment);
			} else {
				transaction.remove(settingfragment);
				settingfragment=null;
				settingfragment = new SettingFragment();
				transaction.add(R.id.content, settingfragment);
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * Puts every tab back to its normal icon and title colour before setTabSelection highlights
	 * one.
	 */
	private void clearSelection() {
		music_image.setImageResource(R.drawable.tab_ico_edu_n3x);
		call_image.setImageResource(R.drawable.tab_ico_call_n3x);
		interact_image.setImageResource(R.drawable.tab_ico_joy_n3x);
		setting_image.setImageResource(R.drawable.tab_ico_me_n3x);
		music_tv.setTextColor(getResources().getColor(R.color.font_color_title));
		call_tv.setTextColor(getResources().getColor(R.color.font_color_title));
		interact_tv.setTextColor(getResources().getColor(R.color.font_color_title));
		setting_tv.setTextColor(getResources().getColor(R.color.font_color_title));
	}

	/**
	 * Each fragment is hidden only once it has been created, since a tab never visited has a null
	 * field.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (musicfragment != null) {
			transaction.hide(musicfragment);
		}
		if (callfragment != null) {
			transaction.hide(callfragment);
		}
		if (settingfragment != null) {
			transaction.hide(settingfragment);
		}
		if (interactfragment != null) {
			transaction.hide(interactfragment);
		}
	}
	 /**
	  * The exit dialog cannot be dismissed by touching outside it; only its buttons close it, and
	  * confirming also exits the client through CloseActivityClass.
	  */
	 private void showDialog(){
		    final Dialog dialog = new Dialog(this, R.style.popupDialog);
			dialog.setContentView(R.layout.dialog_main_exit);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			Button btn_ok = (Button) dialog.findViewById(R.id.mian_dialog_exit_btn_ok);
			Button btn_cancel = (Button) dialog.findViewById(R.id.mian_dialog_exit_btn_cancel);
			 btn_ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						CloseActivityClass.exitClient(MainActivity.this);
					}
				});
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	 }
	@Override
	public void onClick(View view) {
		
		// Only the side menu cases use this shared intent; each other screen launcher builds its
		// own.
		Intent intent = new Intent();
		switch (view.getId()) {
		/* 加载左侧菜单 */
		case R.id.layout_home_content_head_iv:
			menu_left.toggle();
			break;
		case R.id.main_layrel_device_name:
			// Marks the device list open so the back key closes it before anything else.
			isListView=true;
			list_view.setVisibility(View.VISIBLE);
			layrel_list.setVisibility(View.VISIBLE);
			iv_icon_name.setImageResource(R.drawable.nav_img_arrow_up3x);
			break;
		case R.id.layout_home_content_iv_volume:
			// Opening the volume panel also sends command 1792 with a 16 byte all-zero block; a
			// negative result shows the same toast as checkVolume.
			onPull();
			byte[] value = new byte[16];
		    int res = ConnectionManager.getInstance().sendData(1792,value, value.length);
		    if (res < 0) {
		        toast(R.string.music_develop_info_text_do_not);
		      }
			break;
		case R.id.musics_layout:
			setTabSelection(0);
			break;
		case R.id.call_layout:
			setTabSelection(1);
			break;
		case R.id.interact_layout:
			setTabSelection(2);
			break;
		case R.id.setting_layout:
			setTabSelection(3);
			break;
		case R.id.main_home_content_add_tv2:
			Intent tadd = new Intent();
			tadd.setClass(this, ConfigurationActivity.class);
			startActivityForResult(tadd, 1003);
			// Each child screen is launched for a result, and isHome is set so the onStop that
			// follows does not end the client.
			isHome = true;
			break;
		case R.id.main_home_contont_pass_tv_xia:
			Intent reset=new Intent();
			reset.setClass(this, ResetPsswordActivity.class);
			startActivityForResult(reset, 1010);
			isHome = true;
			break;
		case R.id.main_home_contont_pass_tv_xia2:
			// The retry actions in both error panels reconnect by reloading the stored devices.
			initDevice();
			break;
		case R.id.main_home_contont_connect_tv_xia:
			Intent failure=new Intent();
			failure.setClass(this, FailureActivity.class);
			startActivityForResult(failure, 1010);
			isHome = true;
			break;
		case R.id.main_home_contont_connect_tv_xia2:
			initDevice();
			break;
		case R.id.main_home_content_list_dialog_view:
			deviceListCancle();
			break;
        case R.id.main_home_content_dialog_view:
        	cancelOn();
			break;
		case R.id.main_home_content_dialog_subtract:  
           // The minus and plus buttons stop at steps 0 and 7, so checkVolume only ever receives a
           // step from 0 to 7.
           if(volumeing>0){
        	volumeing--;
        	checkVolume(volumeing);
           }
			break;
		case R.id.main_home_content_dialog_add:
			if (volumeing<7) {
				volumeing++;
				checkVolume(volumeing);
			}
			break;
		case R.id.layout_home_menu_head_iv:
			intent.setClass(this, HeadPortraitActivity.class);
			startActivityForResult(intent, 1002);
			isHome = true;
			break;
		case R.id.layout_home_menu_add_rel:
			intent.setClass(this, ConfigurationActivity.class);
			startActivityForResult(intent, 1003);
			isHome = true;
			break;
		case R.id.layout_home_menu_delete_rel:
			intent.setClass(this, DelDeviceActivity.class);
			startActivityForResult(intent, 1006);
			isHome = true;
			break;
		case R.id.layout_home_menu_about_rel:
			intent.setClass(this, AboutActivity.class);
			startActivityForResult(intent, 0);
			isHome = true;
			break;
		case R.id.layout_home_menu_exit_rel:
			showDialog();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Closes the volume panel if it is open, otherwise the device list if it is open, and returns
	 * true; returns false only when neither was open.
	 */
	public boolean dialogHide(){
		boolean isTrue = true;
		if (isPopShowH) {
			cancelOn();
		}else if (isListView) {
			deviceListCancle();
		} else {
			isTrue = false;
		}
		return isTrue;
	}
   
	/**
	 * Back first closes any open panel. With none open, a first press shows a toast and arms
	 * mCanQuit for 2000 ms, and a second press inside that time finishes the activity. The volume
	 * keys change the phone's music stream with the system volume UI, not the device volume sent
	 * by checkVolume. Other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)  { 
		boolean isPress = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:;
		if (!dialogHide()) {
			if (mCanQuit) {
				if (mTimer != null) {
					mTimer.cancel();
					mTimer=null;
				}
				finish();
			} else {   
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mCanQuit = true;
				if (mTimer == null) {
					mTimer = new Timer();
				}
				// Each first press schedules another reset task on the same timer; the timer is
				// only cancelled when the activity finishes or is destroyed.
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mCanQuit = false;
					}
				}, 2000);
			}
		}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:  
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,  
            		AudioManager.FLAG_SHOW_UI);  
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN: 
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,  
					AudioManager.FLAG_SHOW_UI);  
			break;
		default:
			isPress = super.onKeyDown(keyCode, event);
			  break;
		}
     
		return isPress;
     }  
	
	/**
	 * Hides the device list and its dimming view, turns the arrow back down and clears the flag
	 * dialogHide checks.
	 */
	private void deviceListCancle() {
		layrel_list.setVisibility(View.GONE);
		list_view.setVisibility(View.GONE);
		iv_icon_name.setImageResource(R.drawable.nav_img_arrow_down3x);
		isListView=false;
	}
	private boolean isListView=false;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		switch (parent.getId()) {
		case R.id.main_home_content_listview:
			iv_icon_name.setImageResource(R.drawable.nav_img_arrow_down3x);
			deviceListCancle();
			SearchDevice devices = this.device.get(position);
			deviceNumber = position;
			// Refreshes the rows so the tick moves to the new deviceNumber.
			mDeviceListAdapter.notifyDataSetChanged();
			device_name_tv.setText(devices.getName());
			muid = devices.getUid();
			mpassword = devices.getPass();
			layrel_error.setVisibility(View.GONE);
			iv_isconnect.setBackgroundResource(R.drawable.main_connect_statue_not);
			if (ConnectionManager.getInstance().runing || !muid.equals(ConnectionManager.getInstance().uid)) {
				ConnectionManager.getInstance().uid = muid;
				ConnectionManager.getInstance().pass = mpassword;
				 mian_live_raterel.setVisibility(View.VISIBLE);
				ConnectionManager.getInstance().stop();
				ConnectionManager.getInstance().connect();
				connect_status_tv.setText(R.string.setting_item_wifi_text4);
			}
			db.deleteDevice(devices.getUid());
			ContentValues device = new ContentValues();
			device.put("name", devices.getName());
			device.put("uid", muid);
			device.put("pass", mpassword);
			db.addDevice(device);
			break;
		default:
			break;
		}		
   }
	
	

	private DeviceListAdapter mDeviceListAdapter;
	
	/**
	 * Lists stored devices by name and uid, ticking the row at deviceNumber; a row view that is
	 * recycled keeps its child views in a ViewHolder tag so they are not searched again.
	 */
	private class DeviceListAdapter extends BaseAdapter {

		private List<SearchDevice> mList;
		private LayoutInflater mInflater;

		public DeviceListAdapter(Context context, List<SearchDevice> list) {
			this.mList = list;
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * Only swaps the list; initDevice calls setAdapter straight after, and that call refreshes
		 * the ListView.
		 */
		public void setList(List<SearchDevice> list) {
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_main_home_content_list_item, null);
				holder = new ViewHolder();
				holder.item_name = (TextView) convertView.findViewById(R.id.main_home_content_list_tv_name);
				holder.item_uid = (TextView) convertView.findViewById(R.id.main_home_content_list_tv_uid);
				holder.iv_ischoose = (ImageView) convertView.findViewById(R.id.main_home_content_list_iv_ischoose);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_name.setText(mList.get(position).getName());
			holder.item_uid.setText(mList.get(position).getUid());
			if (position == deviceNumber) {
				holder.iv_ischoose.setImageResource(R.drawable.edu_iyar_choose_yes3x);
			}else {
				holder.iv_ischoose.setImageResource(R.drawable.edu_iyar_choose_no3x);
			}
			return convertView;
		}

		private final class ViewHolder {
			public TextView item_name, item_uid;
			public ImageView  iv_ischoose;
		}
	}

	/**
	 * Shows a short toast built from a string resource id.
	 */
	private void toast(int res) {
	    Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
	}

}
