/*
 * Lets the user find a song by name in a local database and asks the connected device to play it,
 * while keeping a history of chosen songs. Typing swaps the history panel for a results panel:
 * each text change queries dbManager through sdb and refreshes MusicAdapter. Clearing the text
 * reloads the history from MyDBHelper into MusicAdapter2. Choosing a result or a history entry
 * packs the song number into a 16-byte request, passes it to ConnectionManager with 1632 as the
 * first argument, then finishes. Every path that finishes sets isHome first, so onStop calls
 * CloseActivityClass.exitClient only when the activity is stopped without finishing.
 */
package com.belrivia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrivia.bean.MusicDevelopInfoBean;
import com.belrivia.bean.MusicRecords;
import com.belrivia.data.DBManager;
import com.belrivia.data.MyDBHelper;
import com.belrivia.net.CloseActivityClass;
import com.belrivia.net.ConnectionManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

import java.util.ArrayList;
import java.util.List;

public class SearchMusicsActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private String TAG = "SearchMusicsActivity";
	private EditText ed_music_name;
	private ImageView iv_del;
	private ListView mListView;
	private RelativeLayout rel_search;
	private boolean isHome = false;
	private MusicAdapter mMusicAdapter;
	private DBManager dbManager;
	public SQLiteDatabase sdb;
	
	private RelativeLayout rel_clear;
	private MyDBHelper db;
	private ListView mListView2;
	private MusicAdapter2 mMusicAdapter2;
	private RelativeLayout rel_history;
	private RelativeLayout rel_cancel;
	private RelativeLayout rel_tv1;
	private TextView search_tv2;
	private TextView search_tv1;
	
	private byte[] valueBytes;
	private byte[] requestBytes;
	private SystemBarTintManager tintManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar is made translucent and tinted only on API 19 and later, which matches
		// the @TargetApi(19) on setTranslucentStatus.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		setContentView(R.layout.activity_search_music);
		initView();
		db = new MyDBHelper(this);
		// sdb first holds the helper's writable database, but it is then replaced by the handle
		// from initDBManager, and that handle is the one song searches use.
		sdb = db.getWritableDatabase();
		dbManager = new DBManager(this);
		sdb = dbManager.initDBManager(getPackageName());
		// History is loaded once here; later reloads happen after each delete, after a full clear
		// and whenever the search box becomes empty.
		mListList2 = db.getAllRecords();
		mMusicAdapter2 = new MusicAdapter2(this,mListList2);
		mListView2.setAdapter(mMusicAdapter2);
		// mListList is already an empty list from its field initializer, which runs before
		// onCreate.
		mMusicAdapter = new MusicAdapter(this, mListList);
		mListView.setAdapter(mMusicAdapter);
		CloseActivityClass.activityList.add(this);
	}
	
	private void initView(){
		rel_clear = (RelativeLayout)findViewById(R.id.search_music_history_cancel);
		rel_tv1 = (RelativeLayout)findViewById(R.id.rel_search_tv1);
		search_tv1 = (TextView)findViewById(R.id.search_tv1);
		search_tv2 = (TextView)findViewById(R.id.search_tv2);
		mListView2 = (ListView)findViewById(R.id.search_music_list_history);
		rel_search = (RelativeLayout)findViewById(R.id.search_music_rel_search);
		rel_history = (RelativeLayout)findViewById(R.id.search_music_rel_history);
		rel_cancel = (RelativeLayout)findViewById(R.id.search_music_cancel);
		ed_music_name = (EditText)findViewById(R.id.search_music_ed);
		iv_del = (ImageView)findViewById(R.id.search_music_iv_del);
		mListView = (ListView)findViewById(R.id.search_music_list);
		mListView.setOnItemClickListener(this);
		mListView2.setOnItemClickListener(this);
		rel_clear.setOnClickListener(this);
		iv_del.setOnClickListener(this);
		rel_cancel.setOnClickListener(this);
		ed_music_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Empty text shows the history panel and hides the results and the delete icon;
				// the result list is emptied and the history re-read, so both adapters show
				// current data.
				if(arg0.length()==0){
					rel_history.setVisibility(View.VISIBLE);
					rel_search.setVisibility(View.GONE);
					iv_del.setVisibility(View.GONE);
					mListList.clear();
					mMusicAdapter.setList(mListList);
					mMusicAdapter.notifyDataSetChanged();
					mListList2 = db.getAllRecords();
					mMusicAdapter2.setList(mListList2);
					mMusicAdapter2.notifyDataSetChanged();
				}else{
					rel_history.setVisibility(View.GONE);
					rel_search.setVisibility(View.VISIBLE);
					mListList.clear();
					iv_del.setVisibility(View.VISIBLE);
					//sqlite监听改歌曲名称有单引号的情况
					if(!ed_music_name.getText().toString().trim().contains("\'"))
					mListList = dbManager.getMusicByName(sdb, ed_music_name.getText().toString().trim());
					// When the trimmed text contains a single quote, the query is skipped, so
					// mListList stays the list just cleared.
					Log.v(TAG, mListList.size()+"");
					mMusicAdapter.setList(mListList);
					mMusicAdapter.notifyDataSetChanged();
					// A count of 0, including the skipped-query case, hides the count row and
					// shows search_tv2; otherwise search_tv1 shows how many songs matched.
					if(mListList.size()==0){
						rel_tv1.setVisibility(View.GONE);
						search_tv2.setVisibility(View.VISIBLE);
					}else{
						rel_tv1.setVisibility(View.VISIBLE);
						search_tv2.setVisibility(View.GONE);
						search_tv1.setText(mListList.size()+"");
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	}
	
	 @TargetApi(19)
	 private void setTranslucentStatus(boolean on) {
	 Window win = getWindow();
	 WindowManager.LayoutParams winParams = win.getAttributes();
	 final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	 if (on) {
	 // Sets or clears only the translucent-status bit and leaves the other window flags as they
	 // were.
	 winParams.flags |= bits;
	 } else {
	 winParams.flags &= ~bits;
	 }
	 win.setAttributes(winParams);
	 }
	
	
	@Override
	protected void onStop() {
		super.onStop();
		if(!isHome)
		CloseActivityClass.exitClient(this);
	}
	/**
	 * Reloads assign these fields from database calls, so each reload passes the new reference to
	 * its adapter through setList before calling notifyDataSetChanged.
	 */
	ArrayList<MusicDevelopInfoBean> mListList = new ArrayList<MusicDevelopInfoBean>();
	ArrayList<MusicRecords> mListList2 = new ArrayList<MusicRecords>();
	/**
	 * Writes value least significant byte first; for example 300 (0x12C) gives {0x2C, 0x01, 0x00,
	 * 0x00}, and negative values keep their two's-complement bytes, so -1 gives four 0xFF bytes.
	 */
	public byte[] intToBytes(int value){
		byte[] src = new byte[4];
		src[3] = (byte) ((value>>24) & 0xFF);
		src[2] = (byte) ((value>>16) & 0xFF);
		src[1] = (byte) ((value>>8) & 0xFF);
		src[0] = (byte) (value & 0xFF);
		return src;
	}
	/**
	 * Shows search results by name; setList only swaps the backing list, so callers must call
	 * notifyDataSetChanged afterwards.
	 */
	private class MusicAdapter extends BaseAdapter{
		private List<MusicDevelopInfoBean> mList;
		private LayoutInflater mInflater;
		public MusicAdapter(Context mContext,List<MusicDevelopInfoBean> list){
			mList = list;
			mInflater = LayoutInflater.from(mContext);
		}
		public void setList(List<MusicDevelopInfoBean> list){
			mList = list;
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end return null instead of throwing.
			return position < getCount() ? mList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row is inflated once and its TextView cached in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_adapter_search_music_list, null);
				holder.tv = (TextView)convertView.findViewById(R.id.adapter_search_music_tv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			MusicDevelopInfoBean bean = mList.get(position);
			holder.tv.setText(bean.getName());
			return convertView;
		}
		private class ViewHolder{
			public TextView tv;
		}
	}
	/**
	 * Shows history entries, each with an icon that deletes that entry.
	 */
	private class MusicAdapter2 extends BaseAdapter{
		private List<MusicRecords> mList;
		private LayoutInflater mInflater;
		public MusicAdapter2(Context mContext,List<MusicRecords> list){
			mList = list;
			mInflater = LayoutInflater.from(mContext);
		}
		public void setList(List<MusicRecords> list){
			mList = list;
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return position < getCount() ? mList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_adapter_search_music_list2, null);
				holder.tv = (TextView)convertView.findViewById(R.id.adapter_search_music_tv);
				holder.iv = (ImageView)convertView.findViewById(R.id.adapter_search_music_iv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.tv.setText(mList.get(position).getName());
			// The listener is set again on every bind because rows are recycled, so the captured
			// position always matches the row now shown; a delete reloads the whole history and
			// refreshes this adapter.
			holder.iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String str = mList.get(position).getName();
					db.deleteRecords(str);
					mListList2 = db.getAllRecords();
					mMusicAdapter2.setList(mListList2);
					mMusicAdapter2.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		private class ViewHolder{
			public TextView tv;
			public ImageView iv;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.search_music_list:
			int number = mListList.get(position).getNumber();
			// The chosen song is written to history by first deleting the records with its name
			// and then adding the name and number afresh.
			db.deleteRecords(mListList.get(position).getName());
			ContentValues cv = new ContentValues();
			cv.put("name", mListList.get(position).getName());
			cv.put("number", mListList.get(position).getNumber());
			db.addRecords(cv);
			// request: flag at offset 4, song number (little-endian) at offset 8
			valueBytes = intToBytes(number);
			requestBytes = new byte[16];
			requestBytes[4] = 0x01;
			System.arraycopy(valueBytes, 0, requestBytes, 8, valueBytes.length);
			// The 16-byte buffer goes to ConnectionManager as built; every byte except offset 4
			// and offsets 8 to 11 stays zero.
			ConnectionManager.getInstance().sendData(
					1632, requestBytes,
					requestBytes.length);
			// The keyboard is hidden using the window token of the currently focused view before
			// finishing.
			isHome = true;
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		case R.id.search_music_list_history:
			// A history tap sends the same request as a result tap but leaves the history
			// unchanged.
			valueBytes = intToBytes(mListList2.get(position).getNumber());
			requestBytes = new byte[16];
			requestBytes[4] = 0x01;
			System.arraycopy(valueBytes, 0, requestBytes, 8, valueBytes.length);
			ConnectionManager.getInstance().sendData(
					1632, requestBytes,
					requestBytes.length);
			isHome = true;
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
			
		default:
			break;
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_music_history_cancel:
			// Clears all history, then re-reads it so the list shows what the database now holds.
			db.deleteAllRecords();
			mListList2 = db.getAllRecords();
			mMusicAdapter2.setList(mListList2);
			mMusicAdapter2.notifyDataSetChanged();
			break;
		case R.id.search_music_iv_del:
			Log.v(TAG, "删除");
			// Setting empty text fires the watcher's empty branch, which restores the history
			// panel.
			ed_music_name.setText("");
			break;
		case R.id.search_music_cancel:
			isHome = true;
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isHome = true;
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;

		default:
			break;
		}
		// Back is consumed after finishing by returning true; other keys fall through to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
