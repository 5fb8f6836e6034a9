/*
 * Lets the user pick a Wi-Fi network for a device reached through the shared ConnectionManager,
 * send that network's name and password to it, and wait for its verdict. onStart either shows a
 * prompt (type 1) or calls startSearch, which sends command 832 on a background thread; mhandler
 * then starts a 10-second timer or reports failure. Replies come through the callback installed in
 * onResume and cleared in onPause, and are sorted by length: a 12-byte 835 acknowledgement, a
 * network list longer than 40 bytes, a 16-byte 2161 result, or a 1-byte code. isRecording and
 * mTime are shared between the timer thread and the handler. dialog, timeout and checkTime are
 * shared between the reply callback and the countdown. isHome decides whether onStop calls
 * exitClient.
 */
package com.belrivia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrivia.bean.SearchDevice;
import com.belrivia.bean.wifiBean;
import com.belrivia.data.MyDBHelper;
import com.belrivia.net.CloseActivityClass;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.util.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

import java.util.ArrayList;

/**
 * 功：连接WiFi页面
 */
public class SetWifiActivity extends Activity implements OnClickListener, OnItemClickListener {
	/**开始连设备的WiFi，但还未连接上的标志 */
	public static int ischeck = 0;
	/** 对话框 */
	private Dialog dialog;
	/** LOG标志常量 */
	private String TAG = "SetWifiActivity";
	/** 页面传进来的一个值 */
	private int getIntent_int;
	/** 上下文 */
	private Context mContext;
	/** WiFI列表 */
	private ListView mListView;
	/** 管理WiFi列表 */
	private WifiListAdapter mAdapter;
	/** WiFI列表数据 */
	private ArrayList<wifiBean> mList = new ArrayList();
	/** 搜索计时标志 */
	private boolean isRecording = false;
	/** title返回按钮 */
	private RelativeLayout layrel_top_back;
	/** 搜索按钮 */
	private ImageView iv_refresh;
	/** 搜索进度 */
	private ProgressBar mProgressBar;
	/** 搜索ui */
	private TextView tv_search;
	/** 连接ui */
	private TextView tv_check;
	/** 超时ui */
	private TextView tv_timeout;
	/** 分格线ui */
	private ImageView iv_line;
	/** 超时标志 */
	private boolean timeout = true;
	/** 数据库 */
	private MyDBHelper db;
	/** 是否主动退出，为true时onStop不关闭客户端 */
	private boolean isHome = false;
	/** 设备ID */
	private String uid;
	/** 设备密码 */
	private String pass;
	/** WiFi名字 */
	private String wifiname;
	/** 是否是检测WIFI而超时 */
	private boolean checkTime = false;
	/** SSID */
	private String ssid;
	/** 检测SSID是否变换广播 */
	private NetworkConnectChangedReceiver mNetworkChangeListener;
	/** 是否是第一次点击配置 */
	private boolean frist = false;

	/**
	 * Only created on API 19 and above; it stays null on older systems.
	 */
	private SystemBarTintManager tintManager;

	/** oncreate方法 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar is made translucent first, so the tint view that SystemBarTintManager
		// draws behind it shows through.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);// 通知栏所需颜色
		}
		mContext = this;
		setContentView(R.layout.activity_set_wifi);
		initView();//初始化UI
		ConnectionManager.getInstance().heartSuccess = false;
		Intent i = getIntent();
		// getExtras() is null when the starting Intent has no extras, so callers must always
		// supply "type", "uid" and "pass". A type of 1 opens the select prompt and asks for a
		// device name after success; any other value searches at once and finishes on success.
		getIntent_int = i.getExtras().getInt("type");
		uid = i.getExtras().getString("uid");
		pass = i.getExtras().getString("pass");
		mAdapter = new WifiListAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		db = new MyDBHelper(this);
		// Removed again in onDestroy, so the shared list only holds live instances of this screen.
		CloseActivityClass.activityList.add(this);

		mNetworkChangeListener = new NetworkConnectChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Unregistered in onDestroy; the register and unregister calls must stay paired, because
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		registerReceiver(mNetworkChangeListener, filter);
	}

	/** 监听网络变化接口 */
	private class NetworkConnectChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// getActiveNetworkInfo returns null when no network is active, which the next
				// check guards against.
				NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
				if (activeNetwork != null) { // connected to the internet
					if (activeNetwork.isConnected()) {
						if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
						} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
						}
					}
				}
			}
		}
	}

	/** 初始化UI */
	private void initView() {
		// Must run after setContentView, or every findViewById here returns null. All clicks from
		// the refresh icon, the back area and list rows go to this activity's onClick and
		// onItemClick.
		iv_line = (ImageView) findViewById(R.id.setwifi_iv_line);
		tv_timeout = (TextView) findViewById(R.id.setwifi_timeout_tv);
		tv_check = (TextView) findViewById(R.id.setwifi_check_wifi);
		iv_refresh = (ImageView) findViewById(R.id.set_wifi_iv_refresh);
		mProgressBar = (ProgressBar) findViewById(R.id.set_wifi_progressbars);
		tv_search = (TextView) findViewById(R.id.wifi_tv_search);
		mListView = (ListView) findViewById(R.id.wifi_listview);
		layrel_top_back = (RelativeLayout) findViewById(R.id.wifi_layrel_top_back);
		iv_refresh.setOnClickListener(this);
		layrel_top_back.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_set_wifi));
	}

	/** 是否更新状态栏颜色 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		// Only the translucent-status bit is set or cleared, and other window flags are kept. The
		// changed attributes take effect only when written back through setAttributes.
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

	/** 销毁该activity方法 */
	public void finish() {
		// isHome is set before super.finish so that the onStop which follows skips
		// CloseActivityClass.exitClient. querySuccess on the shared manager is also cleared.
		Log.v(TAG, "finish");
		isHome = true;
		ConnectionManager.getInstance().querySuccess = false;
		super.finish();
	}

	/** onStart */
	protected void onStart() {
		super.onStart();

		// onStart runs each time the screen becomes visible again, so coming back from another
		// screen repeats the prompt or the search.
		if (getIntent_int == 1) {
			showSelectWifiing();
		} else {
			/** 开始搜索 */
			startSearch();
		}
	}

	/** 开始搜索 */
	private void startSearch() {
		// The send runs off the main thread after a 100 ms pause. Its outcome goes back through
		// mhandler, because views may only be touched on the main thread. A negative return from
		// sendData shows the failure toast; otherwise the 10-second search timer starts.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				int number = 0;
				byte[] b = new byte[8];
				byte[] command = new byte[8];
				number = 832;
				// b is never written, so the 8-byte payload sent with command 832 stays all zeros.
				System.arraycopy(b, 0, command, 0, 8);
				int ret = ConnectionManager.getInstance().sendData(number, command, command.length);
				if (ret < 0) {
					mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
				} else {
					mhandler.sendEmptyMessage(MSG_GET_WIFI_TIME);
				}
			}
		}.start();
	}

	/** 消息通知变量初始化 */
	private final int MSG_AUDIO_PREPARED = 0x110;
	/**
	 * Each code selects one branch in mhandler.handleMessage.
	 */
	private final int MSG_GET_WIFI_TIME = 0x111;
	private final int MSG_GET_WIFI_TIMEOUT = 0x112;

	/** 消息通知 */
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		// The Handler is built in a field initializer while the activity is being constructed, so
		// it is bound to the main looper and these view changes run on the UI thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_AUDIO_PREPARED:// 未发现WIFI
				Utils.toast(mContext, R.string.wifi_text_do_not);
				iv_refresh.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				tv_search.setVisibility(View.GONE);
				break;
			case MSG_GET_WIFI_TIME:// 计时搜索WiFi
				isRecording = true;
				new Thread(mGetVoiceLevelRunnable).start();
				break;
			case MSG_GET_WIFI_TIMEOUT:// 搜索WiFi时间10秒
				iv_refresh.setVisibility(View.VISIBLE);
				tv_check.setVisibility(View.GONE);
				tv_timeout.setVisibility(View.VISIBLE);
				iv_line.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				tv_search.setVisibility(View.GONE);
				// Stops the timer loop, so the timeout is posted at most once per search.
				reset();
				break;
			}
		};
	};

	/** 搜索计时线程，10秒后通知超时 */
	private Runnable mGetVoiceLevelRunnable = new Runnable() {
		@Override
		public void run() {
			// The loop adds one to mTime each second until reset() clears isRecording. Replies and
			// the timeout branch both call reset(). Starting from 0, the tenth one-second sleep
			// makes mTime exactly 10 and posts MSG_GET_WIFI_TIMEOUT. If nothing resets it, mTime
			// keeps climbing past 10 with no further message.
			while (isRecording) {
				try {
					Thread.sleep(1000);
					mTime++;
					if (mTime == 10) {
						mhandler.sendEmptyMessage(MSG_GET_WIFI_TIMEOUT);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/** 搜索计时秒数 */
	private int mTime = 0;

	/** 重置搜索计时 */
	private void reset() {
		// Clearing isRecording ends the timer thread after its current sleep. Zeroing mTime lets
		// the next search count from 0 again.
		isRecording = false;
		mTime = 0;
	}

	/** onStop */
	protected void onStop() {
		Log.v(TAG, "onStop");
		Log.v(TAG, "isHome = " + isHome);
		super.onStop();
		// Leaving the screen any other way, such as pressing Home, shuts the client down through
		// exitClient. finish and the Wi-Fi-settings jump set isHome first to avoid this.
		if (!isHome) {
			CloseActivityClass.exitClient(SetWifiActivity.this);
		}
	}

	/** onDestroy */
	protected void onDestroy() {
		// Balances the registerReceiver and activityList.add calls in onCreate.
		unregisterReceiver(mNetworkChangeListener);
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}

	/** 四字节装换成一个int */
	public int bytesToInt(byte[] src, int offset) {
		int value;
		value = ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8) | ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24));
		return value;
	}

	/** 离开页面时不再接收数据，onResume重新设置 */
	protected void onPause() {
		super.onPause();
		// Replies that arrive while the screen is paused are not handled here. onResume installs a
		// fresh listener.
		ConnectionManager.getInstance().setRecDataCallBackListener(null);
	}

	/** 接收数据，并判断该如何处理 */
	protected void onResume() {
		super.onResume();
		// Replies are told apart only by their length. Lengths other than 1, 12, 16 or over 40 are
		// ignored, as are matching lengths whose trailing tag does not match.
		ConnectionManager.getInstance().setRecDataCallBackListener(new RecDataCallBackListener() {
			@Override
			public void onReceiveData(byte[] recbuf) {
				int number;
				int result;
				if (recbuf.length == 1) {// 错误返回码
					Log.v(TAG, "recbuf[0] = " + recbuf[0]);
					// Java bytes are signed, so any value from 0x80 to 0xFF is negative and also
					// passes this test and triggers a reconnect.
					if (recbuf[0] < 4) {
						connect();
					}
				} else if (recbuf.length == 16) {//设备执行成功返回码
					// The tag sits in the last four bytes. number is read from offset 0 and result
					// from offset 4. Only the pairs (1, 0) and (0, 0) are acted on, and only while
					// the wait dialog from showSetDialog exists.
					if (bytesToInt(recbuf, 12) == 2161) {
						reset();
						number = bytesToInt(recbuf, 0);
						result = bytesToInt(recbuf, 4);
						Log.v(TAG, "number = " + number + "result = " + result);
						if (number == 1 && result == 0) {
							// Clearing timeout stops TimerCountWifi.onTick from dismissing the
							// dialog and showing the failure dialog at the last second.
							timeout = false;
							Utils.toast(mContext, R.string.add_device_dialog_ok_text2);
							ConnectionManager.getInstance().querySuccess = false;
							if (dialog != null) {
								// checkTime also keeps onTick from calling showFailure if the
								// countdown still reaches its final tick.
								checkTime = true;
								dialog.dismiss();
								if (getIntent_int == 1) {
									showDialogAddDevice();
								} else {
									finish();
								}
							}
						} else if (number == 0 && result == 0) {
							ConnectionManager.getInstance().querySuccess = false;
							if (dialog != null) {
								dialog.dismiss();
								showFailure();
								timeout = false;
							}
						}
					}
				} else if (recbuf.length == 12) {
					// The tag is the last int at offset 8 and number is at offset 0. A number of 1
					// opens the 60-second wait dialog, which also schedules the reconnect. Any
					// other value shows a toast and brings back the refresh icon.
					reset();
					if (bytesToInt(recbuf, recbuf.length - 4) == 835) {
						number = bytesToInt(recbuf, 0);
						Log.v(TAG, "recbuf.length == 12  number = " + number);
						if (number == 1) {
							showSetDialog();
						} else {
							Utils.toast(mContext, R.string.wifi_text2);
							iv_refresh.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.GONE);
							tv_search.setVisibility(View.GONE);
						}
					}
				} else if (recbuf.length > 40) {
					reset();
					// Layout: a 4-byte count, then one 36-byte record per network, with 8 bytes in
					// total outside the records. Integer division makes the check loose. With 2
					// networks, lengths 80 to 115 all give (length - 8) / 36 = 2 and pass.
					if (bytesToInt(recbuf, 0) == (recbuf.length - 8) / 36) {
						tv_check.setVisibility(View.VISIBLE);
						tv_timeout.setVisibility(View.GONE);
						iv_line.setVisibility(View.VISIBLE);
						mProgressBar.setVisibility(View.GONE);
						tv_search.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mList.clear();
						for (int i = 0; i < bytesToInt(recbuf, 0); i++) {
							// Each record starts at 4 + 36 * i and holds 32 name bytes, decoded
							// with the platform default charset. trim removes padding characters
							// such as NUL, since they sort at or below a space, and the name keeps
							// the first len characters.
							String tag = new String(recbuf, (i * 36) + 4, 32);
							int len = tag.trim().length();
							wifiBean bean = new wifiBean();
							String name = tag.substring(0, len);
							// Record bytes 33, 34 and 35 hold ispass, signal and issave; byte 32
							// is skipped. Parsing the hex string back gives the unsigned value, so
							// byte -1 becomes "ff" and then 255.
							int ispass = Integer.parseInt(Integer.toHexString(recbuf[36 * i + 4 + 33] & 0xFF), 16);
							int signal = Integer.parseInt(Integer.toHexString(recbuf[36 * i + 4 + 33 + 1] & 0xFF), 16);
							int issave = Integer.parseInt(Integer.toHexString(recbuf[36 * i + 4 + 33 + 2] & 0xFF), 16);
							bean.setName(name);
							bean.setIspass(ispass);
							bean.setIssave(issave);
							bean.setSignal(signal);
							mList.add(bean);
						}
						// The adapter already holds this same list object, so setList changes
						// nothing. notifyDataSetChanged redraws the rows.
						mAdapter.setList(mList);
						mAdapter.notifyDataSetChanged();
						iv_refresh.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/** 监听点击事件 */
	@Override
	public void onClick(View view) {
		// Back goes through the overridden finish, so the client stays open. Refresh resends the
		// search and swaps the list for the progress views until a reply or the timeout arrives.
		switch (view.getId()) {
		case R.id.wifi_layrel_top_back:
			finish();
			break;
		case R.id.set_wifi_iv_refresh:
			/** 开始搜索WiFi */
			startSearch();
			tv_check.setVisibility(View.GONE);
			tv_timeout.setVisibility(View.GONE);
			iv_line.setVisibility(View.GONE);
			iv_refresh.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			tv_search.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			break;
		}
	}

	/** WiFI列表数据填充 */
	private class WifiListAdapter extends BaseAdapter {
		/** 列表 */
		private ArrayList<wifiBean> mList;
		/**
		 * The adapter keeps a reference to the activity's list, not a copy. getItem returns null
		 * and getItemId returns 0, so onItemClick reads mList directly.
		 */
		private LayoutInflater mInflater;

		private WifiListAdapter(Context context, ArrayList<wifiBean> list) {
			this.mList = list;
			this.mInflater = LayoutInflater.from(context);
		}

		public void setList(ArrayList<wifiBean> list) {
			this.mList = list;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows reuse their views through ViewHolder tags. The name turns blue when issave is
			// 1. ispass picks the icon set, and signal picks the level at 75, 50 and 25. Example:
			// signal 60 uses menu_ico_wifisrong_bb3x when ispass is 1 and menu_ico_wifisrong_b3x
			// otherwise. Values under 25, including 0, use the d icons.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_wifi_list_item, null);
				holder = new ViewHolder();
				holder.item_name = (TextView) convertView.findViewById(R.id.wifi_item_name);
				holder.item_image = (ImageView) convertView.findViewById(R.id.wifi_item_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			wifiBean bean = mList.get(position);
			int issave = bean.getIssave();
			int ispass = bean.getIspass();
			int signal = bean.getSignal();
			holder.item_name.setText(bean.getName());
			if (issave == 1) {
				holder.item_name.setTextColor(getResources().getColor(R.color.blue));
			} else {
				holder.item_name.setTextColor(getResources().getColor(R.color.music_font_color));
			}
			if (ispass == 1) {
				if (signal >= 75) {
					holder.item_image.setImageResource(R.drawable.menu_ico_wifisrong_aa3x);
				} else if (signal >= 50 && signal < 75) {
					holder.item_image.setImageResource(R.drawable.menu_ico_wifisrong_bb3x);
				} else if (signal >= 25 && signal < 50) {
					holder.item_image.setImageResource(R.drawable.menu_ico_wifisrong_cc3x);
				} else {
					holder.item_image.setImageResource(R.drawable.menu_ico_wifisrong_dd3x);
				}
			} else {
				if (signal >= 75) {
					holder.item_image.setImageResource(R.drawable.menu_ico_wifisrong_a3x);
				} else if (signal >= 50 && signal < 75) {
					holder.item_image.setImageResource(R.drawable.menu_ico_wifisrong_b3x);
				} else if (signal >= 25 && signal < 50) {
					holder.item_image.setImageResource(R.drawable.menu_ico_wifisrong_c3x);
				} else {
					holder.item_image.setImageResource(R.drawable.menu_ico_wifisrong_d3x);
				}
			}
			return convertView;
		}

		private final class ViewHolder {
			public TextView item_name;
			public ImageView item_image;
		}
	}

	/** 监听点击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the Wi-Fi list is handled. The tapped network's name and ispass flag decide whether
		// the password field is shown.
		switch (parent.getId()) {
		case R.id.wifi_listview:
			String name = mList.get(position).getName();
			showDialog(name, mList.get(position).getIspass());
			break;
		}
	}

	/** 输入设备名字的对话框 */
	private void showDialogAddDevice() {
		// Reached only after a success reply when type is 1. OK with empty text shows a toast.
		// Otherwise the database is checked by uid: a stored uid means the device already exists.
		// If not, name, uid and pass are saved, ConfigurationActivity.instance is finished (it
		// must be non-null here), and the success dialog follows.
		final Dialog dialog = new Dialog(this, R.style.popupDialog);
		dialog.setContentView(R.layout.dialog_add_device_name);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		final EditText ed = (EditText) dialog.findViewById(R.id.add_device_ed_name);
		String text = ed.getText().toString();
		// Puts the cursor after any text the layout pre-fills.
		ed.setSelection(text.length());
		Button btn_ok = (Button) dialog.findViewById(R.id.add_device_btn_name);
		ImageView iv_delete = (ImageView) dialog.findViewById(R.id.add_device_iv_delete);
		iv_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ed.setText("");
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ed.getText().toString().equals("")) {
					Utils.toast(mContext, R.string.add_device_tv_do_not_empty);
					return;
				} else {
					SearchDevice device = db.getDeviceByUid(uid);
					Log.v(TAG, "device = " + device.getName());
					Log.v(TAG, "device = " + device.getUid());
					if (device.getUid() != null) {
						Utils.toast(mContext, R.string.add_device_tv_added);
					} else {
						dialog.dismiss();
						ContentValues devices = new ContentValues();
						devices.put("name", ed.getText().toString());
						devices.put("uid", uid);
						devices.put("pass", pass);
						db.addDevice(devices);
						ConfigurationActivity.instance.finish();
						showOKDialog();
					}
				}
			}
		});
	}

	/** 配置成功的对话框 */
	private void showOKDialog() {
		// getSSID usually returns the name wrapped in double quotes, which the substring strips,
		// so "Home" with quotes becomes Home. The SSID needs at least two characters, or substring
		// throws. For type 1, an SSID containing uid leads to showSelectWifi; every other case
		// finishes with isHome set.
		final Dialog dialog = new Dialog(this, R.style.popupDialog);
		dialog.setContentView(R.layout.dialog_wifi_ok);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Button btn_ok = (Button) dialog.findViewById(R.id.wifi_ok_btn_ok);
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		ssid = wifiInfo.getSSID();
		wifiname = ssid.substring(1, ssid.length() - 1);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (getIntent_int == 1) {
					if (wifiname.contains(uid)) {
						showSelectWifi();
					} else {
						isHome = true;
						finish();
					}
				} else {
					isHome = true;
					finish();
				}
			}
		});
	}

	/** 输入wifi密码对话框 */
	private void showDialog(final String name, final int ispass) {
		// Shows the password row only for secured networks (ispass not 0). A checked box masks the
		// password and an unchecked one shows it. Secured networks need at least 8 characters;
		// open networks send whatever was typed. On a successful send the dialog closes and the
		// 835 acknowledgement drives the next step.
		final Dialog dialog = new Dialog(this, R.style.popupDialog);
		dialog.setContentView(R.layout.dialog_wifi_input);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		final EditText ed_pass = (EditText) dialog.findViewById(R.id.wifi_ed_passwords);
		final TextView tv_name = (TextView) dialog.findViewById(R.id.wifi_tv_name);
		Button btn_ok = (Button) dialog.findViewById(R.id.wifi_btn_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.wifi_btn_cancel);
		CheckBox cry_switch = (CheckBox) dialog.findViewById(R.id.wifi_cry_password);
		RelativeLayout rel = (RelativeLayout) dialog.findViewById(R.id.wifi_rel);
		tv_name.setText(name);
		if (ispass == 0) {
			rel.setVisibility(View.INVISIBLE);
		}
		cry_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ed_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					ed_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ispass != 0 && ed_pass.getText().toString().equals("")) {// 无密码的WiFi不输入密码
					Utils.toast(mContext, R.string.connect_wifi_init_text_password);
				} else if (ispass != 0 && ed_pass.getText().toString().length() < 8) {
					Utils.toast(mContext, R.string.connect_wifi_init_text_password2);
				} else {
					byte[] nameBytes = name.getBytes();
					byte[] passBytes = ed_pass.getText().toString().getBytes();
					// Fixed 76-byte frame: the name goes in bytes 0 to 31 and the password in
					// bytes 32 to 75, with longer input cut off and unused bytes left zero.
					// Example: a 4-byte name fills 0 to 3, and a 10-byte password fills 32 to 41.
					// getBytes uses the default charset, so multi-byte characters use up the
					// limits faster.
					byte[] buffer = new byte[76];
					System.arraycopy(nameBytes, 0, buffer, 0, Math.min(nameBytes.length, 32));// 名字32字节，密码44字节
					System.arraycopy(passBytes, 0, buffer, 32, Math.min(passBytes.length, 44));
					int ret = ConnectionManager.getInstance().sendData(834, buffer, buffer.length);
					Log.v(TAG, "SetWifiActivity ret = " + ret);
					if (ret < 0) {
						Utils.toast(mContext, R.string.wifi_text_do_not);
					} else {
						dialog.dismiss();
					}
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 配置等待60秒对话框 */
	private void showSetDialog() {

		// Kept in the field rather than a local so the reply callback and TimerCountWifi can
		// dismiss it. Setting frist makes connect wait 12 seconds before reconnecting.
		dialog = new Dialog(this, R.style.popupDialog);
		dialog.setContentView(R.layout.dialog_wifi_set);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		ProgressBar dialog_progress = (ProgressBar) dialog.findViewById(R.id.set_wifi_dialog_progressbars);
		TextView tv_time = (TextView) dialog.findViewById(R.id.wifi_dialog_tv_time);

		dialog_progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_set_wifi_dialog));

		TimerCountWifi timer = new TimerCountWifi(60000, 1000, tv_time, dialog);
		timer.start();
		frist = true;
		connect();
	}

	/** 配置失败的对话框 */
	private void showFailure() {
		// Overwrites ssid and wifiname. Cancel offers the Wi-Fi-settings jump when the SSID
		// contains uid. OK repeats the search, except for type 1 when the SSID lacks uid: then it
		// finishes with isHome set and opens ConfigurationActivity.
		final Dialog dialog = new Dialog(this, R.style.popupDialog);
		dialog.setContentView(R.layout.dialog_wifi_failure);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Button btn_cancel = (Button) dialog.findViewById(R.id.wifi_failure_btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.wifi_failure_btn_ok);
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		ssid = wifiInfo.getSSID();
		wifiname = ssid.substring(1, ssid.length() - 1);
		Log.v(TAG, "wifiname = " + wifiname + "   uid = " + uid);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (wifiname.contains(uid)) {
					dialog.dismiss();
					showSelectWifi();
				}
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIntent_int == 1) {
					if (wifiname.contains(uid)) {
						dialog.dismiss();
						startSearch();
						iv_refresh.setVisibility(View.GONE);
						mProgressBar.setVisibility(View.VISIBLE);
						tv_search.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						isHome = true;
						finish();
						jumpConfig();
					}
				} else {
					dialog.dismiss();
					startSearch();
					iv_refresh.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.VISIBLE);
					tv_search.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}
		});
	}

	/** 跳到配置界面 */
	private void jumpConfig() {
		// Called right after finish in showFailure, so the new screen replaces this one.
		Intent config = new Intent();
		config.setClass(this, ConfigurationActivity.class);
		startActivity(config);
	}

	/** 提示选择WiFi，确认后开始搜索 */
	private void showSelectWifiing() {
		// Shown when type is 1. The search starts only after the user confirms.
		final Dialog dialog = new Dialog(this, R.style.popupDialog);
		dialog.setContentView(R.layout.dialog_wifi_select);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Button btn_ok = (Button) dialog.findViewById(R.id.wifi_select_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startSearch();
			}
		});
	}

	/** 选择连接WiFi的对话框 */
	private void showSelectWifi() {
		// Reuses the select layout. isHome is set before leaving for the system Wi-Fi settings so
		// that onStop keeps the client open.
		final Dialog dialog = new Dialog(this, R.style.popupDialog);
		dialog.setContentView(R.layout.dialog_wifi_select);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Button btn_ok = (Button) dialog.findViewById(R.id.wifi_select_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isHome = true;
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				finish();
			}
		});
	}

	/** 连接WiFi */
	private void connect() {
		// Runs off the main thread because it may sleep and reconnect. frist is set only by
		// showSetDialog, so only that path waits 12 seconds; the 1-byte error path reconnects at
		// once.
		new Thread() {
			public void run() {
				if (frist) {
					try {
						sleep(12000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				frist = false;
				// Restarts only when the manager is running or is bound to a different uid;
				// TextUtils.equals treats two nulls as equal. querySuccess is set before
				// sendQuery.
				if (ConnectionManager.getInstance().runing || !TextUtils.equals(ConnectionManager.getInstance().uid, uid)) {
					ConnectionManager.getInstance().stop();
					ConnectionManager.getInstance().connect();
					ConnectionManager.getInstance().querySuccess = true;
					ConnectionManager.getInstance().sendQuery();
				}
			}
		}.start();
	}

	/** 配置WiFi对话框倒计时接口 */
	private class TimerCountWifi extends CountDownTimer {
		private TextView tv;
		private Dialog dialog;

		/**
		 * Used with 60000 ms and 1000 ms ticks. tv and dialog are the wait dialog's label and the
		 * dialog itself.
		 */
		public TimerCountWifi(long millisInFuture, long countDownInterval, TextView tv, Dialog dialog) {
			super(millisInFuture, countDownInterval);
			this.tv = tv;
			this.dialog = dialog;
		}

		public TimerCountWifi(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			tv.setText("60s");
		}

		public void onTick(long millisUntilFinished) {

			// The label shows whole seconds left minus one. The first tick comes right after start
			// with about 60000 ms left and shows 59s. The tick with 1000 to 1999 ms left closes
			// the wait dialog when no result cleared timeout and the screen is not finishing. It
			// shows the failure dialog unless checkTime is set.
			tv.setText((millisUntilFinished / 1000 - 1) + "s");
			if (millisUntilFinished / 1000 == 1 && timeout && !isFinishing()) {// 已离开页面时不再弹框
				dialog.dismiss();
				if (!checkTime) {
					showFailure();
				}
			}
		}
	}
}
