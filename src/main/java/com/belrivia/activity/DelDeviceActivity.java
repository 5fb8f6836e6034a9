/*
 * Lists the devices stored in MyDBHelper and lets the user delete them one at a time. Each row's
 * button opens a confirmation dialog. On OK that uid is deleted, the whole list is reloaded into
 * the adapter, and the heading switches between its empty and non-empty strings. onStop calls
 * CloseActivityClass.exitClient unless isHome is true. finish() is overridden to set that flag, so
 * every exit through finish counts as an in-app exit.
 */
package com.belrivia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrivia.bean.SearchDevice;
import com.belrivia.data.MyDBHelper;
import com.belrivia.net.CloseActivityClass;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

import java.util.ArrayList;
import java.util.List;

public class DelDeviceActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private SystemBarTintManager tintManager;

	private RelativeLayout layrel_back;
	private MyDBHelper db;
	private DelDeviceListAdapter mDelDeviceListAdapter;
	/**
	 * Replaced rather than edited after each delete; the adapter keeps a reference to the same
	 * list object.
	 */
	private ArrayList<SearchDevice> devices;
	private ListView mlistView;
	private String TAG = "DelDeviceActivity";
	/**
	 * Set only by the finish() override and read in onStop.
	 */
	private boolean isHome = false;
	private TextView del_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		setContentView(R.layout.activity_del_device);
		initView();
		db = new MyDBHelper(this);
		// The adapter gets its list before setAdapter, because getCount reads mBeansList and would
		// throw on null.
		mDelDeviceListAdapter = new DelDeviceListAdapter(this);
		devices = db.getAllDevice();
		mDelDeviceListAdapter.setData(devices);
		mlistView.setAdapter(mDelDeviceListAdapter);
		// The heading follows the count: zero devices shows the not-added string, one or more the
		// added string.
		if (devices.size() == 0) {
			del_tv.setText(R.string.del_device_tv_addnot);
		} else {
			del_tv.setText(R.string.del_device_tv_added);
		}
		/**
		 * 添加到带删除的activity集合里
		 */
		CloseActivityClass.activityList.add(this);
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
		Log.v(TAG, "isHome = " + isHome);
		super.onStop();
		// Leaving by Home, or by any path that skips finish(), reaches exitClient.
		if (!isHome) {
			CloseActivityClass.exitClient(this);
		}
	}

	private void initView() {
		del_tv = (TextView) findViewById(R.id.del_tv);
		layrel_back = (RelativeLayout) findViewById(R.id.del_layrel_top_back);
		mlistView = (ListView) findViewById(R.id.del_device_listview);
		mlistView.setOnItemClickListener(this);
		layrel_back.setOnClickListener(this);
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
	 * Shows the list passed to setData without copying it. After a new list is set,
	 * notifyDataSetChanged must follow, as the delete dialog does.
	 */
	class DelDeviceListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public List<SearchDevice> mBeansList;

		public void setData(List<SearchDevice> list) {
			this.mBeansList = list;
		}

		public DelDeviceListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mBeansList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end return null instead of throwing.
			if (position >= getCount()) {
				return null;
			} else {
				return mBeansList.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row position.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only a newly inflated row runs findViewById; recycled rows reuse the holder stored
			// in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.adapter_del_device,
						null);
				// 得到各个控件的对象
				holder.del_name = (TextView) convertView
						.findViewById(R.id.del_device_name);
				holder.del_uid = (TextView) convertView
						.findViewById(R.id.del_device_uid);
				holder.del_iv = (Button) convertView
						.findViewById(R.id.del_device_iv);
				// 给View添加一个格外的数据
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SearchDevice device = mBeansList.get(position);
			holder.del_name.setText(device.getName());
			holder.del_uid.setText(device.getUid());
			// The listener is set again on every bind, because a recycled row may now show another
			// device; it captures this position's device.
			holder.del_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog(device.getUid());
				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView del_name;
			public TextView del_uid;
			public Button del_iv;
		}
	}

	@Override
	public void finish() {
		Log.v(TAG, "finish");
		isHome = true;
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A row tap only logs; deletion goes through the row button instead.
		switch (parent.getId()) {
		case R.id.del_device_listview:
			Log.v(TAG, "arg2 == + arg2");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.del_layrel_top_back:
			finish();
			break;
		}
	}

	/**
	 * Asks before deleting uid. Cancel only closes the dialog, and outside touches are ignored.
	 */
	private void showDialog(final String uid) {
		final Dialog dialog = new Dialog(this, R.style.popupDialog);
		dialog.setContentView(R.layout.dialog_main_exit2);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Button btn_ok = (Button) dialog.findViewById(R.id.mian_dialog_exit_btn_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.mian_dialog_exit_btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rereads every device after the delete so the list and heading match the
				// database, including when the last device is removed.
				db.deleteDevice(uid);
				devices = db.getAllDevice();
				mDelDeviceListAdapter.setData(devices);
				mDelDeviceListAdapter.notifyDataSetChanged();
				if (devices.size() == 0) {
					del_tv.setText(R.string.del_device_tv_addnot);
				} else {
					del_tv.setText(R.string.del_device_tv_added);
				}
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
