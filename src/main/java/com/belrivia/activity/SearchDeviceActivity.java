/*
 * Scans the local network for devices on a background thread, lists each device found, and returns
 * the UID of the chosen one to the caller. onCreate builds the list and starts the first scan. The
 * scan thread posts one message per result to mHandler, which appends the device to mList and
 * stops the progress indicator. The search button stays disabled while a scan runs and is
 * re-enabled by the first message handled. Picking a row finishes the activity with result code
 * 1004 and the UID under the extra "date".
 */
package com.belrivia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrivia.adapter.SearchDeviceListAdapter;
import com.belrivia.bean.SearchDevice;
import com.belrivia.data.MyDBHelper;
import com.belrivia.net.CloseActivityClass;
import com.belrivia.yaer.R;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private String TAG = "SearchDeviceActivity";
	private ListView mListView;
	private RelativeLayout layrel_back;
	private ProgressBar search_progressbars;
	private Button iv_search;
	/**
	 * Set by finish(), so onStop can tell leaving through finish() apart from being stopped any
	 * other way; CloseActivityClass.exitClient is called only in the second case.
	 */
	private boolean isHome = false;
	private SearchDeviceListAdapter searchAdapter;
	private MyDBHelper db;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			stopProgerss();
			if(msg.obj!=null){
				mList.add((SearchDevice)msg.obj);
			}
			searchAdapter.notifyDataSetChanged();
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		db = new MyDBHelper(this);
		// mList and the adapter must exist before search() runs, because the handler adds to mList
		// and refreshes searchAdapter.
		mList = new ArrayList<SearchDevice>();
		searchAdapter = new SearchDeviceListAdapter(this);
		searchAdapter.setData(mList);
		mListView.setAdapter(searchAdapter);
		search_progressbars.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_search));
		search_progressbars.setProgressDrawable(getResources().getDrawable(R.drawable.progress_search));
		search();
	}
	private void initView() {
		mListView = (ListView)findViewById(R.id.search_list);
		layrel_back = (RelativeLayout)findViewById(R.id.search_layrel_top_back);
		search_progressbars = (ProgressBar)findViewById(R.id.search_progressbars);
		iv_search = (Button)findViewById(R.id.search_iv_search);
		iv_search.setOnClickListener(this);
		layrel_back.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		// Stays disabled until the first scan reports back through mHandler.
		iv_search.setEnabled(false);
	}
	@Override
	public void finish() {
		isHome = true;
		super.finish();
	}
	private void search(){
		// the list's data changes on the UI thread only: the search thread hands mHandler each device it finds
		mList.clear();
		searchAdapter.notifyDataSetChanged();
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					Log.v("VideoCall","search");
					IOTCAPIs.IOTC_Initialize2(0);
					int i = 0;
					st_LanSearchInfo2[] ret = IOTCAPIs.IOTC_Lan_Search2(new int[10],3000);
					for(i=0;i<ret.length;i++){
						// UID and IP arrive as raw byte arrays and are decoded with the platform
						// default charset; the IP text is stored as the device's pass, and the
						// name is copied from the stored record for that UID.
						String uid = new String(ret[i].UID,0,ret[i].UID.length);
						String pass = new String(ret[i].IP,0,ret[i].IP.length); 
						SearchDevice dbdevice = db.getDeviceByUid(uid);
						SearchDevice device = new SearchDevice();
						Log.v("VideoCall","dbdevice.getName() = " + dbdevice.getName());
						device.setUid(uid);
						device.setPass(pass);
						device.setName(dbdevice.getName());
						Message msg = new Message();
						msg.obj = device;
						mHandler.sendMessage(msg);
					}
					if(ret.length==0){
						mHandler.sendMessage(new Message());
						// toasts must be shown from the UI thread
						SearchDeviceActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SearchDeviceActivity.this, "未搜索到设备，请重新搜索", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (NullPointerException e) {
					SearchDeviceActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SearchDeviceActivity.this, "未搜索到 ，请检查你的wifi", Toast.LENGTH_SHORT).show();
						}
					});
					Message msg = new Message();
					mHandler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}
	private void stopProgerss() {
		search_progressbars.setIndeterminateDrawable(getResources().getDrawable(R.drawable.menu_img_searchbar3x));
		search_progressbars.setProgressDrawable(getResources().getDrawable(R.drawable.menu_img_searchbar3x));
		iv_search.setEnabled(true);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_layrel_top_back:
			finish();
			break;
		case R.id.search_iv_search:
			iv_search.setEnabled(false);
			search_progressbars.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_search));
			search_progressbars.setProgressDrawable(getResources().getDrawable(R.drawable.progress_search));
			search();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
		Log.v(TAG, "isHome = " + isHome);
		super.onStop();
		if(!isHome)
		CloseActivityClass.exitClient(this);
	}
	public List<SearchDevice> mList;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.search_list:
			SearchDevice device = mList.get(position);
			// Only a device whose stored name is null is returned to the caller; tapping any other
			// row does nothing.
			if(device.getName()==null){
				Intent data = new Intent();
				data.putExtra("date", device.getUid());
				setResult(1004,data);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
