/*
 * Builds a music screen with three parts: a fixed category grid, a three-page pager showing either
 * favourite or recently played tracks from the local database, and play, pause, stop and next
 * controls for a remote player. Selecting a track or pressing a control builds a 16-byte message
 * and sends it through ConnectionManager with type 0x660. The message carries a command byte at
 * offset 4 and the track index, little-endian, at offset 8. The listener registered in onResume
 * decodes 20-byte replies by the type word at offset 16 and updates the rotating cover, the title
 * and the buttons; one-byte status codes update connection views on MainActivity instead. The
 * fields indexing (current track), musicStatus (last reported command) and recentlyorlove (which
 * list is shown) carry state between clicks and replies. After each successful send, mhandler
 * starts a one-second tick thread, and reset() clears the waiting state once two ticks have
 * passed.
 */
package com.belrivia.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrivia.adapter.MusicDevelopGridAdapter;
import com.belrivia.adapter.MusicDevelopGridItemAdapter;
import com.belrivia.adapter.MusicDevelopGridItemAdapter2;
import com.belrivia.adapter.MusicDevelopGridItemAdapter3;
import com.belrivia.bean.MusicDevelopBean;
import com.belrivia.bean.MusicDevelopInfoBean;
import com.belrivia.data.DBManager;
import com.belrivia.data.MyDBHelper;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.util.Utils;
import com.belrivia.view.CircleImageView;
import com.belrivia.yaer.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("HandlerLeak")
public class MusicFragment extends Fragment implements android.widget.AdapterView.OnItemClickListener,View.OnClickListener{

	private View contactsLayout;
	private ViewPager adViewPager;
	/**
	 * Page indicator dots, one per pager page, so index i here is the dot for page i.
	 */
	private ImageView[] imageViews;
	private LinearLayout lin_content;
	private LinearLayout lin_viewGroup;
	private TextView tv_love;
	private TextView tv_name;
	private TextView tv_recenlty;
	private TextView tv_love_null;
	private TextView tv_recently_null;
	private GridView mGridView;
	private ImageView iv_pause;
	private ImageView iv_play;
	private ImageView iv_stop;
	private ImageView iv_next;
	private ImageView iv_image;
	private RelativeLayout layrel_broadcast;
	private MyDBHelper db;
	private RelativeLayout layrel_left_love;
	private RelativeLayout layrel_right_recently;
	private RelativeLayout rel_progerss;
	private ProgressBar play_wait_progressbars;
	private MusicDevelopGridAdapter mGridAdapter;
	private MusicDevelopGridItemAdapter itemgridadapter1;
	private MusicDevelopGridItemAdapter2 itemgridadapter2;
	private MusicDevelopGridItemAdapter3 itemgridadapter3;
	private List<MusicDevelopBean> mGridList;
	private List<MusicDevelopInfoBean> mBeanRecentlyList;
	private List<MusicDevelopInfoBean> mBeanLoveList;
	private MainActivity mActivity;
	private RelativeLayout layrel_search;
	private CircleImageView image_rotat;
	
	private GridView itemgridview1;
	private GridView itemgridview2;
	private GridView itemgridview3;
	private AdPageAdapter adapter;
	/**
	 * Holds the position of the most recently selected pager page, written in onPageSelected.
	 */
	private AtomicInteger atomicInteger = new AtomicInteger(0);
	/**
	 * Last command value reported in a 0x661 or 0x671 reply; play() passes it on, so a stored 3
	 * makes it send command 1 and any other value makes it send command 2.
	 */
	private int musicStatus;
	/**
	 * Set to 1 by the pause button and to 2 by the play button; initPlayControl reads it only when
	 * a reply reports command 2.
	 */
	private int playing;
	private List<View> pageViews = new ArrayList<View>();
	
	private List<MusicDevelopInfoBean> mItemList1;
	private List<MusicDevelopInfoBean> mItemList2;
	private List<MusicDevelopInfoBean> mItemList3;
	/**
	 * True shows the recently played list and false shows favourites; the two tab clicks set it
	 * before initPageAdapter rebuilds the pages.
	 */
	private boolean recentlyorlove = false;
	/**
	 * The three pager pages are inflated from the same layout, and each holds one grid of up to
	 * four tracks.
	 */
	private View viewitem1;
	private View viewitem2;
	private View viewitem3;
	/**
	 * First assigned the helper's writable database, then replaced in onCreateView by the
	 * DBManager database; the later value is the one initPlayStatus reads from.
	 */
	public SQLiteDatabase sdb;
	private DBManager dbManager;
	private Bitmap bitmap = null;
	/**
	 * Index of the current track, kept within 1..1466 by play, stop, next and initPlayStatus; it
	 * stays 0 until a 0x671 reply sets it, and it is passed as an extra to the detail activity.
	 */
	private int indexing = 0;
	/**
	 * Parsed from the current track's type and group in initPlayStatus and forwarded as extras
	 * when the broadcast column is opened.
	 */
	private int typeing = 0;
	private int grouping = 0;
	private ImageView imageView;
	private float newAngle; 
    /**
     * The tick thread loops while this is true; reset() clears it, so the thread exits after its
     * current one-second sleep.
     */
    private boolean isRecording = false;// 计时线程控制标记
    /**
     * Incremented by the tick thread, compared against 2 in mhandler and zeroed again by reset().
     */
    private int mTime = 0;// 计时秒数
	/**
	 * MSG_AUDIO_PREPARED starts a new tick thread, and MSG_VOICE_CHANGE is sent once per tick from
	 * that thread.
	 */
	private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGE = 0x111; 
    private Context mContext;
    
	/**
	 * Rebuilt on every getMusicImage call and read only there.
	 */
	private int[] image;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The three page views get no parent here because the ViewPager becomes their parent in
		// instantiateItem.
		contactsLayout = inflater.inflate(R.layout.musics_layout, container, false);
		db = new MyDBHelper(getActivity());
		mContext = getActivity();
		viewitem1 = inflater.inflate(R.layout.activity_music_develop_view_item, null);
		viewitem2 = inflater.inflate(R.layout.activity_music_develop_view_item, null);
		viewitem3 = inflater.inflate(R.layout.activity_music_develop_view_item, null);
		// Must run before getGridList and initViewPager, because both use views that are looked up
		// here.
		initView();
		sdb = db.getWritableDatabase();
		dbManager = new DBManager(getActivity());
        // Overwrites the helper's database; dbManager.getMusic is later called with this value.
        sdb = dbManager.initDBManager(getActivity().getPackageName());
        mActivity =  (MainActivity) getActivity();
		// The lists must exist before initViewPager, because initPageAdapter calls clear() on them
		// first and would throw on null.
		mBeanRecentlyList = new ArrayList<MusicDevelopInfoBean>();
		mBeanLoveList = new ArrayList<MusicDevelopInfoBean>();
		mItemList1 = new ArrayList<MusicDevelopInfoBean>();
		mItemList2 = new ArrayList<MusicDevelopInfoBean>();
		mItemList3 = new ArrayList<MusicDevelopInfoBean>();
		mGridList = new ArrayList<MusicDevelopBean>();
		mGridAdapter = new MusicDevelopGridAdapter(getActivity());
		getGridList();
		// initViewPager fills pageViews through initPageAdapter before initCirclePoint reads its
		// size, so three dots are created.
		initViewPager();
		play_wait_progressbars.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_music_fragments));
		return contactsLayout;
	}
	
	/**
	 * Looks up every view and routes clicks to onClick, which tells the sources apart by view id,
	 * and category grid taps to onItemClick.
	 */
	private void initView() {
		rel_progerss = (RelativeLayout) contactsLayout.findViewById(R.id.music_fragment_laytrl_progress);
		iv_image = (ImageView) contactsLayout.findViewById(R.id.music_develop_info_image_music);
		layrel_search = (RelativeLayout) contactsLayout.findViewById(R.id.music_layrel_right_search);
		tv_name = (TextView) contactsLayout.findViewById(R.id.music_fragment_tv_name);
		play_wait_progressbars = (ProgressBar) contactsLayout.findViewById(R.id.music_fragment_progressbars);
		iv_stop = (ImageView) contactsLayout.findViewById(R.id.music_fragment_iv_stop);
		iv_pause = (ImageView) contactsLayout.findViewById(R.id.music_fragment_iv_pause);
		iv_next = (ImageView) contactsLayout.findViewById(R.id.music_fragment_iv_next);
		iv_play = (ImageView) contactsLayout.findViewById(R.id.music_fragment_iv_play);
		tv_love_null = (TextView) contactsLayout.findViewById(R.id.music_fargment_tv_love_null);
		tv_recently_null = (TextView) contactsLayout.findViewById(R.id.music_fargment_tv_recently_null);
		image_rotat = (CircleImageView) contactsLayout.findViewById(R.id.music_develop_info_image_rotat);
		
		tv_love = (TextView) contactsLayout.findViewById(R.id.music_text_heartshape);
		tv_recenlty = (TextView) contactsLayout.findViewById(R.id.music_text_recently);
		lin_content = (LinearLayout) contactsLayout.findViewById(R.id.view_pager_content);
		lin_viewGroup = (LinearLayout) contactsLayout.findViewById(R.id.music_viewGroup);
		layrel_left_love = (RelativeLayout) contactsLayout.findViewById(R.id.music_layrel_left_heartshape);
		layrel_right_recently = (RelativeLayout) contactsLayout.findViewById(R.id.music_layrel_right_recently);
		mGridView = (GridView) contactsLayout.findViewById(R.id.music_gridview);
		layrel_broadcast = (RelativeLayout) contactsLayout.findViewById(R.id.music_develop_layrel_broadcast_column);
		
		layrel_left_love.setOnClickListener(this);
		layrel_right_recently.setOnClickListener(this);
		layrel_broadcast.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		iv_pause.setOnClickListener(this);
		rel_progerss.setOnClickListener(this);
		iv_stop.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		layrel_search.setOnClickListener(this);
		// A marquee only scrolls on a selected or focused view, so the title is made single-line
		// and selected before marquee truncation is set.
		tv_name.setSingleLine(true);  
		tv_name.setSelected(true);  
		tv_name.setEllipsize(TextUtils.TruncateAt.MARQUEE); 
	}

	/**
	 * The pager is created in code and added into lin_content; its adapter is set only here, once.
	 */
	private void initViewPager(){
		adViewPager = new ViewPager(getActivity());
		lin_content.addView(adViewPager);
		initPageAdapter();
        initCirclePoint();
		adViewPager.setAdapter(adapter);
        adViewPager.setOnPageChangeListener(new AdPageChangeListener());
	}
	
	/**
	 * The first dot starts blue to match page 0, which is the page shown at start; lin_viewGroup
	 * is not cleared, so this is called only from initViewPager.
	 */
	private void initCirclePoint() {
		imageViews = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(getActivity());
            imageViews[i] = imageView;
        	if(i == 0){
                imageViews[i].setBackgroundResource(R.drawable.music_ico_point_blue);
        	}else{
        		imageViews[i].setBackgroundResource(R.drawable.music_ico_point_gray);
        	}
            lin_viewGroup.addView(imageViews[i]);
        }
    }
	
	/**
     * 填充ViewPager页面的适配器
     * 
     */
	private void initPageAdapter() {
		mBeanRecentlyList.clear();
		mBeanLoveList.clear();
		// clear() above applies to the old lists, which are then replaced by fresh database
		// results.
		mBeanRecentlyList = db.getAllMusicRecetly();
		mBeanLoveList = db.getAllMusicLove();
		pageViews.clear();
		itemgridview1 = (GridView) viewitem1.findViewById(R.id.gridview);
		itemgridview2 = (GridView) viewitem2.findViewById(R.id.gridview);
		itemgridview3 = (GridView) viewitem3.findViewById(R.id.gridview);
		mItemList1.clear();
		// When the list has fewer than four rows, the try stops at the first missing index and
		// keeps the earlier rows; a list of 2 gives mItemList1 with items 0 and 1, and the
		// exception is printed.
		if(recentlyorlove && mBeanRecentlyList.size() > 0){
			try {
				tv_recently_null.setVisibility(View.GONE);
				tv_love_null.setVisibility(View.GONE);
				mItemList1.add(mBeanRecentlyList.get(0));
				mItemList1.add(mBeanRecentlyList.get(1));
				mItemList1.add(mBeanRecentlyList.get(2));
				mItemList1.add(mBeanRecentlyList.get(3));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(!recentlyorlove && mBeanLoveList.size() > 0){
			try {
				tv_love_null.setVisibility(View.GONE);
				tv_recently_null.setVisibility(View.GONE);
				mItemList1.add(mBeanLoveList.get(0));
				mItemList1.add(mBeanLoveList.get(1));
				mItemList1.add(mBeanLoveList.get(2));
				mItemList1.add(mBeanLoveList.get(3));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Reached when the selected list is empty: the recent tab shows its empty text, and
			// otherwise the favourites empty text is shown.
			if(recentlyorlove && mBeanRecentlyList.size() == 0){
				tv_recently_null.setVisibility(View.VISIBLE);
				tv_love_null.setVisibility(View.GONE);
			}else{
				tv_recently_null.setVisibility(View.GONE);
				tv_love_null.setVisibility(View.VISIBLE);
			}
		}
		itemgridadapter1 = new MusicDevelopGridItemAdapter(getActivity());
		itemgridadapter1.setData(mItemList1);
		itemgridview1.setAdapter(itemgridadapter1);
		// Each page's grid gets its own listener that reads from that page's list, so position p
		// on page 2 means mItemList2.get(p).
		itemgridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				MusicDevelopInfoBean bean = mItemList1.get(position);
				int index = bean.getNumber();
				// Example: track number 300 becomes bytes 2C 01 00 00, which are copied into
				// message[8..11].
				byte[] indexBytes = intToBytes(index);
				byte[] message = new byte[16];
				// Command byte 1, the same value next() always sends.
				message[4] = 1;
				System.arraycopy(indexBytes, 0, message, 8, indexBytes.length);
				int ret = ConnectionManager.getInstance().sendData(0x660, message, message.length);
				// A negative return from sendData is treated as a failed send and only shows a
				// toast.
				if (ret < 0) {
					Utils.toast(mContext,R.string.music_develop_info_text_do_not);
				} else {
					// Shows the waiting overlay and starts the tick thread, which hides the
					// overlay again after two seconds; a 0x661 reply also hides it by calling
					// reset().
					mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
					rel_progerss.setVisibility(View.VISIBLE);
					image_rotat.setImageResource(getMusicImage(bean.getPic()));
					// Called with the track number in string form before addRecently inserts the
					// new recent row.
					db.deleteRecently(index+"");
					addRecently(bean);
				}
			}
		});
		mItemList2.clear();
		// Page 2 takes items 4-7 under the same partial-fill rule; the empty-list texts are
		// handled only for page 1.
		if(recentlyorlove && mBeanRecentlyList.size() > 4){
			try {
				mItemList2.add(mBeanRecentlyList.get(4));
				mItemList2.add(mBeanRecentlyList.get(5));
				mItemList2.add(mBeanRecentlyList.get(6));
				mItemList2.add(mBeanRecentlyList.get(7));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			if(!recentlyorlove && mBeanLoveList.size() > 4){
				try {
					mItemList2.add(mBeanLoveList.get(4));
					mItemList2.add(mBeanLoveList.get(5));
					mItemList2.add(mBeanLoveList.get(6));
					mItemList2.add(mBeanLoveList.get(7));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		itemgridadapter2 = new MusicDevelopGridItemAdapter2(getActivity());
		itemgridadapter2.setData(mItemList2);
		itemgridview2.setAdapter(itemgridadapter2);
		itemgridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				MusicDevelopInfoBean bean = mItemList2.get(position);
				int index = bean.getNumber();
				byte[] indexBytes = intToBytes(index);
				byte[] message = new byte[16];
				message[4] = 1;
				System.arraycopy(indexBytes, 0, message, 8, indexBytes.length);
				int ret = ConnectionManager.getInstance().sendData(0x660, message, message.length);
				if (ret < 0) {
					Utils.toast(mContext,R.string.music_develop_info_text_do_not);
				} else {
					mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
					rel_progerss.setVisibility(View.VISIBLE);
					image_rotat.setImageResource(getMusicImage(bean.getPic()));
					db.deleteRecently(index+"");
					addRecently(bean);
				}
			}
		});
		mItemList3.clear();
		// Page 3 takes items 8-11, so any rows from index 12 on are not shown.
		if(recentlyorlove && mBeanRecentlyList.size() > 8){
			try {
				mItemList3.add(mBeanRecentlyList.get(8));
				mItemList3.add(mBeanRecentlyList.get(9));
				mItemList3.add(mBeanRecentlyList.get(10));
				mItemList3.add(mBeanRecentlyList.get(11));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			if(!recentlyorlove && mBeanLoveList.size() > 8){
				try {
					mItemList3.add(mBeanLoveList.get(8));
					mItemList3.add(mBeanLoveList.get(9));
					mItemList3.add(mBeanLoveList.get(10));
					mItemList3.add(mBeanLoveList.get(11));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		itemgridadapter3 = new MusicDevelopGridItemAdapter3(getActivity());
		itemgridadapter3.setData(mItemList3);
		itemgridview3.setAdapter(itemgridadapter3);
		itemgridview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				MusicDevelopInfoBean bean = mItemList3.get(position);
				int index = bean.getNumber();
				byte[] indexBytes = intToBytes(index);
				byte[] message = new byte[16];
				message[4] = 1;
				System.arraycopy(indexBytes, 0, message, 8, indexBytes.length);
				int ret = ConnectionManager.getInstance().sendData(0x660, message, message.length);
				if (ret < 0) {
					Utils.toast(mContext,R.string.music_develop_info_text_do_not);
				} else {
					mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
					rel_progerss.setVisibility(View.VISIBLE);
					image_rotat.setImageResource(getMusicImage(bean.getPic()));
					db.deleteRecently(index+"");
					addRecently(bean);
				}
			}
		});
		// All three views are always added, even with empty grids, so the pager always has three
		// pages.
		pageViews.add(viewitem1);
		pageViews.add(viewitem2);
		pageViews.add(viewitem3);
		// Later calls build a new adapter that is not set on the pager; the pages still update
		// because the same page views now hold grids with new adapters.
		adapter = new AdPageAdapter(pageViews);
	}
	/**
	 * Copies every bean field into ContentValues under column-name keys; the keys must match the
	 * table used by addMusicRecently.
	 */
	private void addRecently(MusicDevelopInfoBean bean){
		ContentValues musicRecently = new ContentValues();
		musicRecently.put("number",bean.getNumber());
		musicRecently.put("classes",bean.getClasses());
		musicRecently.put("type",bean.getType());
		musicRecently.put("groups",bean.getGroup());
		musicRecently.put("name",bean.getName());
		musicRecently.put("singer",bean.getSinger());
		musicRecently.put("pic",bean.getPic());
		musicRecently.put("iscollect",bean.getIscollect());
		musicRecently.put("isplay",bean.getIsplay());
		musicRecently.put("isrecently",bean.getIsrecently());
		db.addMusicRecently(musicRecently);
	}
	/**
     * ViewPager页面适配器
     * 
     *
     */
	private final class AdPageAdapter extends PagerAdapter {

		/**
		 * A fixed list of views that is never recreated; pages are added to and removed from the
		 * pager by identity.
		 */
		private List<View> views = null;

		public AdPageAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * Removes the same view that instantiateItem added, so it can be re-added when the page
		 * comes back into range.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Returns the view itself as the page key, which is why isViewFromObject compares by
		 * reference.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
	}
	
	/**
     * ViewPager页面切换监听器
     * 
     *
     */
    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Turns the selected dot blue and every other dot gray; for example, selecting page 2 of 3
		 * makes dots 0 and 1 gray and dot 2 blue.
		 */
		@Override
		public void onPageSelected(int arg0) {
			atomicInteger.getAndSet(arg0);
			for (int i = 0; i < imageViews.length; i++) {
                imageViews[arg0].setBackgroundResource(R.drawable.music_ico_point_blue);
                if (arg0 != i) {
                    imageViews[i].setBackgroundResource(R.drawable.music_ico_point_gray);
                }
            }
		}
		
	}
	
	/**
	 * Six fixed categories in grid positions 0-5; onItemClick turns position p into type p+3, so
	 * the categories open as types 3 through 8.
	 */
	private void getGridList() {
		mGridList.add(new MusicDevelopBean(1, R.drawable.edu_btn_song_n3x,
				R.string.music_develop_item_text3));
		mGridList.add(new MusicDevelopBean(2, R.drawable.edu_btn_eng_n3x,
				R.string.music_develop_item_text4));
		mGridList.add(new MusicDevelopBean(3, R.drawable.edu_btn_story_n3x,
				R.string.music_develop_item_text5));
		mGridList.add(new MusicDevelopBean(4, R.drawable.edu_btn_poetry_n3x,
				R.string.music_develop_item_text6));
		mGridList.add(new MusicDevelopBean(5, R.drawable.edu_btn_science3x,
				R.string.music_develop_item_text7));
		mGridList.add(new MusicDevelopBean(6, R.drawable.edu_btn_smile_n3x,
				R.string.music_develop_item_text8));
		mGridAdapter.setData(mGridList);
		mGridView.setAdapter(mGridAdapter);
	}

	/**
	 * Little-endian encoding with the lowest byte first; for example, 1466 (0x05BA) becomes BA 05
	 * 00 00.
	 */
	public byte[] intToBytes(int value) {
		byte[] src = new byte[4];
		src[3] = (byte) ((value >> 24) & 0xFF);
		src[2] = (byte) ((value >> 16) & 0xFF);
		src[1] = (byte) ((value >> 8) & 0xFF);
		src[0] = (byte) ((value & 0xFF));
		return src;
	}
	
	/**
	 * The inverse of intToBytes, reading src[offset..offset+3], so offset+3 must be inside the
	 * array. Masking each byte with 0xFF stops values of 0x80 and above from sign-extending, so BA
	 * 05 00 00 reads back as 1466.
	 */
	public int bytesToInt(byte[] src, int offset) {
		int value;
		value = (int) ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8)
				| ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24));
		return value;
	}
	/**
	 * Hides the waiting overlay, stops the tick loop, zeroes the counter and restores the
	 * unpressed images that play, stop and next swap in on a successful send.
	 */
	private void reset(){
		rel_progerss.setVisibility(View.GONE);
		isRecording = false;
		mTime = 0;
		iv_next.setBackgroundResource(R.drawable.playbar_btn_next_n3x);
		iv_stop.setBackgroundResource(R.drawable.playbar_btn_stop_n3x);
		iv_play.setBackgroundResource(R.drawable.playbar_btn_play_n3x);
		iv_pause.setBackgroundResource(R.drawable.playbar_btn_pause_n3x);
	}
	@Override
	public void onResume() {
		super.onResume();
		// A new listener is registered on every resume; it decodes each reply by its length, 20
		// bytes or 1 byte.
		ConnectionManager.getInstance().setRecDataCallBackListener(new RecDataCallBackListener() {
			@Override
			public void onReceiveData(byte[] recbuf) {
				// A 20-byte reply is five little-endian ints, and the fifth, at offset 16, gives
				// the reply type.
				if (recbuf.length == 20) {
					int type = bytesToInt(recbuf, 16);
					// Reply to a playback command: word 0 is the command and word 1 the result; a
					// result of 0 shows the failure toast, and otherwise the command is stored and
					// the buttons are updated.
					if (type == 0x661) {
						reset();
						int command = bytesToInt(recbuf, 0);
						int result = bytesToInt(recbuf, 4);
						if(result == 0){
							Utils.toast(mActivity,R.string.music_develop_info_text_do_not);
						}else{
							musicStatus = command;
							initPlayControl(command);
						}
					}else if (type == 0x671) {
						int command = bytesToInt(recbuf, 12);
						int index = bytesToInt(recbuf, 0);
						int duration = bytesToInt(recbuf, 4);
						int pos = bytesToInt(recbuf, 8);
						if(pos <= duration){
							musicStatus = command;
							initPlayStatus(command,index,duration,pos);
						}
					}else if (type == 0x701) {
						int command = bytesToInt(recbuf, 0);
						int result = bytesToInt(recbuf, 4);
						if(result != 0){
							mActivity.volumeing=getVolueNumber(command);
						}
					}else if(type == 0x681){
						int command = bytesToInt(recbuf, 0);
						int result = bytesToInt(recbuf, 4);
						if(result == 0){
							Utils.toast(mActivity,R.string.music_develop_info_text_do_not);
						}else{
							mActivity.volumeing = getVolueNumber(command);
						}
					}
				}else if(recbuf.length == 1){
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
						// The heartbeat flag is set before sendHeart is called.
						ConnectionManager.getInstance().heartSuccess = true;
						ConnectionManager.getInstance().sendHeart();
						mActivity.iv_isconnect.setBackgroundResource(R.drawable.main_connect_statue_ok);
						mActivity.layrel_error.setVisibility(View.GONE);
		    		    mActivity.connect_status_tv.setText(R.string.setting_item_wifi_text3);
		    		    break;
					case 5:
						mActivity.initDevice();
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
					mActivity.mian_live_raterel.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Command 1 starts the rotation and shows pause. Command 2 does the same only when playing is
	 * 2, that is, after the play button; otherwise it pauses and shows play. Command 3 and any
	 * other value pause and show play.
	 */
	private void initPlayControl(int command){
		switch (command) {
		case 0x0001:
			image_rotat.roatateStart();
			iv_pause.setVisibility(View.VISIBLE);
			iv_play.setVisibility(View.GONE);
			break;
		case 0x0002:
			if(playing ==2){
				image_rotat.roatateStart();
				iv_pause.setVisibility(View.VISIBLE);
				iv_play.setVisibility(View.GONE);
			}else{
				image_rotat.roatatePause();
				iv_pause.setVisibility(View.GONE);
				iv_play.setVisibility(View.VISIBLE);
			}
			
			break;
		case 0x0003:
			image_rotat.roatatePause();
			iv_pause.setVisibility(View.GONE);
			iv_play.setVisibility(View.VISIBLE);
			break;
		default:
			image_rotat.roatatePause();
			iv_pause.setVisibility(View.GONE);
			iv_play.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Acts only on indexes 1..1466. It loads the track from the DBManager database and updates the
	 * cover, progress angle, stored type and group, and a title prefixed by playing, paused or
	 * stopped.
	 */
	private void initPlayStatus(int command,int index,int duration, int pos){
		String music_name ;
		String play_name;
		String play_names;
		String pause_name;
		String pause_names;
		String stop_name;
		String stop_names;
		if (index <= 1466 && index >= 1) {
			indexing = index;
			MusicDevelopInfoBean bean = dbManager.getMusic(sdb,indexing);
			initBitmap(getMusicImage(bean.getPic()));
			// The progress is a fraction of a full turn; position 30 of duration 120 gives 0.25 *
			// 360 = 90 degrees.
			newAngle = (float) pos / (float) duration * 360f;
			image_rotat.setProgress(newAngle);
			String name = bean.getName();
			// getType and getGroup must hold decimal integer strings, or parseInt throws
			// NumberFormatException.
			typeing = Integer.parseInt(bean.getType());
			grouping = Integer.parseInt(bean.getGroup());
			music_name = tv_name.getText().toString();
			switch (command) {
			case 0x0001:
				image_rotat.roatateStart();
				iv_pause.setVisibility(View.VISIBLE);
				iv_play.setVisibility(View.GONE);
				play_name = getResources().getString(R.string.music_fragment_tv_playing);
				play_names = play_name + name;
				// The title is set only when it differs, so repeated status replies for the same
				// track leave the view unchanged.
				if(!music_name.equals(play_names)){
					tv_name.setText(play_names);
				}
				break;
			case 0x0002:
				image_rotat.roatatePause();
				image_rotat.roatatePause();
				iv_pause.setVisibility(View.GONE);
				iv_play.setVisibility(View.VISIBLE);
				pause_name = getResources().getString(R.string.music_fragment_tv_pause);
				pause_names = pause_name + name;
				if(!music_name.equals(pause_names)){
					tv_name.setText(pause_names);
				}
				break;
			default:
				image_rotat.roatatePause();
				image_rotat.roatatePause();
				iv_pause.setVisibility(View.GONE);
				iv_play.setVisibility(View.VISIBLE);
				stop_name = getResources().getString(R.string.music_fragment_tv_stop);
				stop_names = stop_name + name;
				if(!music_name.equals(stop_names)){
					tv_name.setText(stop_names);
				}
				break;
			}
		}
	}
	/**
	 * Decodes the drawable's raw stream into a bitmap and shows it in the rotating view in place
	 * of the static image, so pic must be a bitmap resource id.
	 */
	public void initBitmap(int pic){
		iv_image.setVisibility(View.GONE);
		Resources res = getActivity().getBaseContext().getResources();
		// The stream is closed only after BitmapDrawable has decoded it.
		InputStream is = res.openRawResource(pic);
		BitmapDrawable bmpDraw = new BitmapDrawable(is);
		bitmap = bmpDraw.getBitmap();
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		image_rotat.setImageBitmap(bitmap);
		image_rotat.setBorderWidth(10);
		image_rotat.setBorderColor(getResources().getColor(R.color.white));
		image_rotat.setBorderColor2(getResources().getColor(R.color.music_font_color_gray));
	}
	
	/**
	 * Maps device volume values 85 to 145, in steps of 10, to levels 1 to 7 and sets the matching
	 * icon on MainActivity; for example, 125 gives 5, and any other value gives 0.
	 */
	private int getVolueNumber(int number){
		int volueNumber;
		switch (number) {
		case 105:
			volueNumber = 3;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound33x);
			break;
		case 115:
			volueNumber = 4;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound43x);
			break;
		case 125:
			volueNumber = 5;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound53x);
			break;
		case 135:
			volueNumber = 6;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound63x);
			break;
		case 145:
			volueNumber = 7;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound73x);
			break;
		case 85:
			volueNumber = 1;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound13x);
			break;
		case 95:
			volueNumber = 2;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound23x);
			break;
		default:
			volueNumber = 0;
			mActivity.iv_volum.setImageResource(R.drawable.nav_btn_sound03x);
			break;
		}
		return volueNumber;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3001 is the request code used by both the broadcast column and the category grid, so
		// returning from either reloads the lists, whatever the result code.
		if (requestCode == 3001) {
			initPageAdapter();
		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// The favourites and recent tabs each set recentlyorlove, recolour both tabs and rebuild
		// the pages from the database.
		case R.id.music_layrel_left_heartshape:
			recentlyorlove = false;
			layrel_left_love.setBackgroundResource(R.color.white);
			layrel_right_recently.setBackgroundResource(R.color.main_fragment_bg);
			tv_love.setTextColor(getResources().getColor(R.color.blue));
			tv_recenlty.setTextColor(getResources().getColor(R.color.font_color));
			initPageAdapter();
			break;
		case R.id.music_layrel_right_recently:
			recentlyorlove = true;
        	layrel_right_recently.setBackgroundResource(R.color.white);
        	layrel_left_love.setBackgroundResource(R.color.main_fragment_bg);
        	tv_love.setTextColor(getResources().getColor(R.color.font_color));
        	tv_recenlty.setTextColor(getResources().getColor(R.color.blue));
        	initPageAdapter();
			break;
		case R.id.music_layrel_right_search:
			Intent search = new Intent();
			search.setClass(getActivity(), SearchMusicsActivity.class);
			startActivity(search);
			mActivity.isHome = true;
			break;
		case R.id.music_develop_layrel_broadcast_column:
			Intent music = new Intent();
			music.setClass(getActivity(), MusicDevelopInfoActivity.class);
			// Type 1 opens the detail view for the current track with its type, group and index,
			// while the category grid sends types 3 to 8 with no track extras.
			music.putExtra("type", 1);
			music.putExtra("typeing", typeing);
			music.putExtra("grouping", grouping);
			music.putExtra("indexing", indexing);
			startActivityForResult(music, 3001);
			mActivity.isHome = true;
			image_rotat.roatatePause();
			break;
		case R.id.music_fragment_iv_next:
			next();
			break;
		case R.id.music_fragment_iv_stop:
			stop();
			break;
		// The pause and play buttons differ only in the playing flag, which initPlayControl checks
		// if the device answers with command 2.
		case R.id.music_fragment_iv_pause:
			playing = 1;
			play(musicStatus);
			break;
		case R.id.music_fragment_iv_play:
			playing = 2;
			play(musicStatus);
			break;
		default:
			break;
		}
	}
	
	/**
	 * An index outside 1..1466, including the initial 0, falls back to 100. A stored status of 3
	 * sends command 1 and anything else sends 2, so after a reported command 1 this sends 2.
	 */
	private void play(int status){
		if(indexing <= 0 || indexing > 1466){
			indexing = 100;
		}
		byte[] indexBytes = intToBytes(indexing);
		byte[] message = new byte[16];
		if (status == 3) {
			message[4] = 1;
		} else {
			message[4] = 2;
		}
		System.arraycopy(indexBytes, 0, message, 8, indexBytes.length);
		int ret = ConnectionManager.getInstance().sendData(0x660,message,16);
		if(ret < 0){
			Utils.toast(mContext,R.string.music_develop_info_text_do_not);
		}else{
			iv_play.setBackgroundResource(R.drawable.playbar_btn_play_pressed3x);
			iv_pause.setBackgroundResource(R.drawable.playbar_btn_pause_pressed3x);
			mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
		}
	}
	
	/**
	 * Sends command 3 for the current index, using the same fallback to 100 as play.
	 */
	private void stop(){
		if(indexing <= 0 || indexing > 1466){
			indexing = 100;
		}
		byte[] indexBytes = intToBytes(indexing);
		byte[] message = new byte[16];
		message[4] = 3;
		System.arraycopy(indexBytes, 0, message, 8, indexBytes.length);
		int ret = ConnectionManager.getInstance().sendData(0x660,message,16);
		if(ret < 0){
			Utils.toast(mContext,R.string.music_develop_info_text_do_not);
		}else{
			iv_stop.setBackgroundResource(R.drawable.playbar_btn_stop_pressed3x);
			mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
		}
	}
	
	/**
	 * Advances the index and wraps 1466 back to 1. Nothing is sent while indexing is still 0, that
	 * is, before any status report has set it.
	 */
	private void next(){
		if(indexing > 0){
			if(indexing == 1466){
				indexing = 1;
			}else{
				indexing ++;
			}
			byte[] indexBytes = intToBytes(indexing);
			byte[] message = new byte[16];
			message[4] = 1;
			System.arraycopy(indexBytes, 0, message, 8, indexBytes.length);
			int ret = ConnectionManager.getInstance().sendData(0x660,message,16);
			if(ret < 0){
				Utils.toast(mContext,R.string.music_develop_info_text_do_not);
			}else{
				iv_next.setBackgroundResource(R.drawable.playbar_btn_next_pressed3x);
				mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (arg0.getId()) {
		case R.id.music_gridview:
			Intent music = new Intent();
			music.setClass(getActivity(), MusicDevelopInfoActivity.class);
			music.putExtra("type", arg2+3);
			startActivityForResult(music, 3001);
			mActivity.isHome = true;
			image_rotat.roatatePause();
			break;

		default:
			break;
		}
	}
	/**
	 * The array is rebuilt on each call and indexed directly by the bean's pic value as a 0-based
	 * position. It has 266 entries, with positions 198 to 265 repeating the first 68 images, so
	 * pic 198 maps to music_img_1; any value outside 0..265 throws ArrayIndexOutOfBoundsException.
	 */
	private int getMusicImage(int index){
		image = new int[]{
        		R.drawable.music_img_1,R.drawable.music_img_2,R.drawable.music_img_3,R.drawable.music_img_4,
        		R.drawable.music_img_5,R.drawable.music_img_6,R.drawable.music_img_7,R.drawable.music_img_8,
        		R.drawable.music_img_9,R.drawable.music_img_10,R.drawable.music_img_11,R.drawable.music_img_12,
        		R.drawable.music_img_13,R.drawable.music_img_14,R.drawable.music_img_15,R.drawable.music_img_16,
        		R.drawable.music_img_17,R.drawable.music_img_18,R.drawable.music_img_19,R.drawable.music_img_20,
        		R.drawable.music_img_21,R.drawable.music_img_22,R.drawable.music_img_23,R.drawable.music_img_24,
        		R.drawable.music_img_25,R.drawable.music_img_26,R.drawable.music_img_27,R.drawable.music_img_28,
        		R.drawable.music_img_29,R.drawable.music_img_30,R.drawable.music_img_31,R.drawable.music_img_32,
        		R.drawable.music_img_33,R.drawable.music_img_34,R.drawable.music_img_35,R.drawable.music_img_36,
        		R.drawable.music_img_37,R.drawable.music_img_38,R.drawable.music_img_39,R.drawable.music_img_40,
        		R.drawable.music_img_41,R.drawable.music_img_42,R.drawable.music_img_43,R.drawable.music_img_44,
        		R.drawable.music_img_45,R.drawable.music_img_47,R.drawable.music_img_47,R.drawable.music_img_48,
                R.drawable.music_img_49,R.drawable.music_img_50,R.drawable.music_img_51,R.drawable.music_img_52,
        		R.drawable.music_img_53,R.drawable.music_img_54,R.drawable.music_img_55,R.drawable.music_img_56,
        		R.drawable.music_img_57,R.drawable.music_img_58,R.drawable.music_img_59,R.drawable.music_img_60,
        		R.drawable.music_img_61,R.drawable.music_img_62,R.drawable.music_img_63,R.drawable.music_img_64,
        		R.drawable.music_img_65,R.drawable.music_img_66,R.drawable.music_img_67,R.drawable.music_img_68,
        		
        		R.drawable.music_img_69,R.drawable.music_img_70,R.drawable.music_img_71,R.drawable.music_img_72,
        		R.drawable.music_img_73,R.drawable.music_img_74,R.drawable.music_img_75,R.drawable.music_img_76,
        		R.drawable.music_img_77,R.drawable.music_img_78,R.drawable.music_img_79,R.drawable.music_img_80,
        		R.drawable.music_img_81,R.drawable.music_img_82,R.drawable.music_img_83,R.drawable.music_img_84,
        		R.drawable.music_img_85,R.drawable.music_img_86,R.drawable.music_img_87,R.drawable.music_img_88,
        		R.drawable.music_img_89,R.drawable.music_img_90,R.drawable.music_img_91,R.drawable.music_img_92,
        		R.drawable.music_img_93,R.drawable.music_img_94,R.drawable.music_img_95,R.drawable.music_img_96,
        		R.drawable.music_img_97,R.drawable.music_img_98,R.drawable.music_img_99,R.drawable.music_img_100,
        		R.drawable.music_img_101,R.drawable.music_img_102,R.drawable.music_img_103,R.drawable.music_img_104,
        		R.drawable.music_img_105,R.drawable.music_img_106,R.drawable.music_img_107,R.drawable.music_img_108,
        		R.drawable.music_img_109,R.drawable.music_img_110,R.drawable.music_img_111,R.drawable.music_img_112,
        		R.drawable.music_img_113,R.drawable.music_img_114,R.drawable.music_img_115,R.drawable.music_img_116,
        		R.drawable.music_img_117,R.drawable.music_img_118,R.drawable.music_img_119,R.drawable.music_img_120,
        		R.drawable.music_img_121,R.drawable.music_img_122,R.drawable.music_img_123,R.drawable.music_img_124,
        		R.drawable.music_img_125,R.drawable.music_img_126,R.drawable.music_img_127,R.drawable.music_img_128,
        		R.drawable.music_img_129,R.drawable.music_img_130,R.drawable.music_img_131,R.drawable.music_img_132,
        		
        		R.drawable.music_img_133,R.drawable.music_img_134,R.drawable.music_img_135,R.drawable.music_img_136,
        		R.drawable.music_img_137,R.drawable.music_img_138,R.drawable.music_img_139,R.drawable.music_img_140,
        		R.drawable.music_img_141,R.drawable.music_img_142,R.drawable.music_img_143,R.drawable.music_img_144,
        		R.drawable.music_img_145,R.drawable.music_img_146,R.drawable.music_img_147,R.drawable.music_img_148,
        		R.drawable.music_img_149,R.drawable.music_img_150,R.drawable.music_img_151,R.drawable.music_img_152,
        		R.drawable.music_img_153,R.drawable.music_img_154,R.drawable.music_img_155,R.drawable.music_img_156,
        		R.drawable.music_img_157,R.drawable.music_img_158,R.drawable.music_img_159,R.drawable.music_img_160,
        		R.drawable.music_img_161,R.drawable.music_img_162,R.drawable.music_img_163,R.drawable.music_img_164,
        		R.drawable.music_img_165,R.drawable.music_img_166,R.drawable.music_img_167,R.drawable.music_img_168,
        		R.drawable.music_img_169,R.drawable.music_img_170,R.drawable.music_img_171,R.drawable.music_img_172,
        		R.drawable.music_img_173,R.drawable.music_img_174,R.drawable.music_img_175,R.drawable.music_img_176,
        		R.drawable.music_img_177,R.drawable.music_img_178,R.drawable.music_img_179,R.drawable.music_img_180,
        		R.drawable.music_img_181,R.drawable.music_img_182,R.drawable.music_img_183,R.drawable.music_img_184,
        		R.drawable.music_img_185,R.drawable.music_img_186,R.drawable.music_img_187,R.drawable.music_img_188,
        		R.drawable.music_img_189,R.drawable.music_img_190,R.drawable.music_img_191,R.drawable.music_img_192,
        		R.drawable.music_img_193,R.drawable.music_img_194,R.drawable.music_img_195,R.drawable.music_img_196,
        		R.drawable.music_img_197,R.drawable.music_img_198,
        		
        		R.drawable.music_img_1,R.drawable.music_img_2,R.drawable.music_img_3,R.drawable.music_img_4,
        		R.drawable.music_img_5,R.drawable.music_img_6,R.drawable.music_img_7,R.drawable.music_img_8,
        		R.drawable.music_img_9,R.drawable.music_img_10,R.drawable.music_img_11,R.drawable.music_img_12,
        		R.drawable.music_img_13,R.drawable.music_img_14,R.drawable.music_img_15,R.drawable.music_img_16,
        		R.drawable.music_img_17,R.drawable.music_img_18,R.drawable.music_img_19,R.drawable.music_img_20,
        		R.drawable.music_img_21,R.drawable.music_img_22,R.drawable.music_img_23,R.drawable.music_img_24,
        		R.drawable.music_img_25,R.drawable.music_img_26,R.drawable.music_img_27,R.drawable.music_img_28,
        		R.drawable.music_img_29,R.drawable.music_img_30,R.drawable.music_img_31,R.drawable.music_img_32,
        		R.drawable.music_img_33,R.drawable.music_img_34,R.drawable.music_img_35,R.drawable.music_img_36,
        		R.drawable.music_img_37,R.drawable.music_img_38,R.drawable.music_img_39,R.drawable.music_img_40,
        		R.drawable.music_img_41,R.drawable.music_img_42,R.drawable.music_img_43,R.drawable.music_img_44,
        		R.drawable.music_img_45,R.drawable.music_img_47,R.drawable.music_img_47,R.drawable.music_img_48,
        		R.drawable.music_img_49,R.drawable.music_img_50,R.drawable.music_img_51,R.drawable.music_img_52,
        		R.drawable.music_img_53,R.drawable.music_img_54,R.drawable.music_img_55,R.drawable.music_img_56,
        		R.drawable.music_img_57,R.drawable.music_img_58,R.drawable.music_img_59,R.drawable.music_img_60,
        		R.drawable.music_img_61,R.drawable.music_img_62,R.drawable.music_img_63,R.drawable.music_img_64,
        		R.drawable.music_img_65,R.drawable.music_img_66,R.drawable.music_img_67,R.drawable.music_img_68,
		};
        
		int pic = image[index];
		return pic;
		
	}
	/**
	 * A Handler built with no arguments runs on the Looper of the thread that constructs the
	 * fragment. Each MSG_AUDIO_PREPARED starts a new tick thread, and each tick message calls
	 * reset() once mTime reaches 2.
	 */
	private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_AUDIO_PREPARED:
                isRecording = true;
                new Thread(mGetVoiceLevelRunnable).start();
                break;
            case MSG_VOICE_CHANGE:
            	if(mTime >= 2){
            		reset();
                }
                break;
            }
        };
    };
    
    // 每秒计时一次，满2秒后复位等待状态
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is checked only between sleeps. Example: a send at t=0 gives ticks at 1 s
            // and 2 s, the second tick triggers reset(), and the loop then exits.
            while (isRecording) {
                try {
                	Thread.sleep(1000);
                    mTime++;
                    // The tick is handed back to mhandler so that reset() changes views on the
                    // handler's thread rather than this worker thread.
                    mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
