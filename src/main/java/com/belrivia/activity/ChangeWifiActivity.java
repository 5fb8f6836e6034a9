/*
 * Lets the user scan a device with CaptureAddActivity, then joins the network named from the
 * scanned uid and restarts the shared ConnectionManager session for that uid. onActivityResult
 * connects and opens a progress dialog. The receive listener, registered in onResume and cleared
 * in onPause, switches that dialog's panels on single-byte replies. On code 4 a background thread
 * waits a second, closes the dialog and posts MSG_JUMP, so the main-thread handler opens
 * SetWifiActivity and finishes this screen. The dialog field is shared by onActivityResult, the
 * dialog buttons and the listener.
 */
package com.belrivia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrivia.data.MyDBHelper;
import com.belrivia.net.CloseActivityClass;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.net.WifiConnector;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

public class ChangeWifiActivity extends Activity implements View.OnClickListener {

	private Button btn_change;
	private RelativeLayout layrel_back;
	private SystemBarTintManager tintManager;
	private WifiConnector wac;
	private WifiManager wifiManager;
	private String uid;
	/**
	 * Picks the cipher type in onActivityResult: an empty value selects WIFICIPHER_NOPASS, any
	 * other value WIFICIPHER_WPA.
	 */
	private String pwd = "";// 当前用的默认密码为空
	/**
	 * Given both to ConnectionManager and to SetWifiActivity as the "pass" extra.
	 */
	private String pass = "admin";// 默认密码
	/**
	 * Stays null until the first scan result, so the listener ignores replies that arrive before
	 * any dialog exists.
	 */
	private Dialog dialog = null;
	private MyDBHelper db;

	private static final int MSG_JUMP = 0x111;
	/**
	 * Created with the main thread's looper, so jump() runs on the UI thread even when the message
	 * comes from the background thread in the code-4 branch.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_JUMP:
				jump();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tint is applied only from KitKat on, because setTranslucentStatus needs the API 19
		// flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		setContentView(R.layout.activity_change_wifi);
		db = new MyDBHelper(this);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wac = new WifiConnector(wifiManager);
		initView();
		getIntent();
		// Paired with the removal in onDestroy, so the list holds this screen only while it
		// exists.
		CloseActivityClass.activityList.add(this);
	}

	private void initView() {
		btn_change = (Button) findViewById(R.id.chenge_wifi_btn_change);
		layrel_back = (RelativeLayout) findViewById(R.id.change_uid_layrel_top_back);
		layrel_back.setOnClickListener(this);
		btn_change.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request 1005, the scanner started by the change button, are handled,
		// and a null Intent is skipped.
		if (requestCode == 1005 && data != null) {
			// The scanned uid comes back in the "date" extra.
			uid = data.getStringExtra("date");
			Log.v("zk", "uid = " + uid);
			// A failed connect is only logged; the dialog still opens and the session check below
			// still runs.
			try {
				wac.connect("BelriVia_" + uid, pwd,
						pwd.equals("") ? WifiConnector.WifiCipherType.WIFICIPHER_NOPASS
								: WifiConnector.WifiCipherType.WIFICIPHER_WPA);
			} catch (Exception e) {
				Log.v("zk", "e.getMessage() = " + e.getMessage());
			}
			showDialogConnect();
			// The session is restarted when its runing flag is set or when it holds a different
			// uid. For example, a stopped session that already holds the same uid is left alone.
			if (ConnectionManager.getInstance().runing
					|| !uid.equals(ConnectionManager.getInstance().uid)) {
				ConnectionManager.getInstance().uid = uid;
				ConnectionManager.getInstance().pass = pass;
				ConnectionManager.getInstance().stop();
				ConnectionManager.getInstance().connect();
			}
		}
	}

	/**
	 * Reads four bytes from offset as a little-endian int: the bytes 0x01, 0x02, 0x00, 0x00 give
	 * 0x0201 = 513. The caller must ensure that offset+3 lies inside src.
	 */
	public int bytesToInt(byte[] src, int offset) {
		int value;
		value = ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8)
				| ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24));
		return value;
	}

	/**
	 * Each call builds a new Dialog and overwrites the field the listener updates. Outside touches
	 * do not close it, and both buttons only dismiss it.
	 */
	private void showDialogConnect() {
		dialog = new Dialog(ChangeWifiActivity.this, R.style.popupDialog);
		dialog.setContentView(R.layout.dialog_add_device_connect);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Button btn_not_connect = (Button) dialog
				.findViewById(R.id.add_device_btn_do_not_connect);
		Button btn_pass = (Button) dialog
				.findViewById(R.id.add_device_password);
		btn_not_connect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConnectionManager.getInstance().setRecDataCallBackListener(
				new RecDataCallBackListener() {

					@Override
					public void onReceiveData(byte[] recbuf) {
						// Only one-byte replies drive the dialog. The byte selects the visible
						// panel, and values other than 1 to 4 change nothing.
						if (recbuf.length == 1 && dialog != null) {
							RelativeLayout layrel_connect = (RelativeLayout) dialog
									.findViewById(R.id.add_device_layrel_connect);
							RelativeLayout layrel_ok = (RelativeLayout) dialog
									.findViewById(R.id.add_device_layrel_ok);
							LinearLayout lin_not_connect = (LinearLayout) dialog
									.findViewById(R.id.add_device_lin_do_not_connet);
							LinearLayout lin_password = (LinearLayout) dialog
									.findViewById(R.id.add_device_lin_password);
							switch (recbuf[0]) {
							// Codes 1 and 3 produce the same layout, with only the not-connect
							// panel shown.
							case 1:// 初始密码
								layrel_ok.setVisibility(View.GONE);
								layrel_connect.setVisibility(View.GONE);
								lin_not_connect.setVisibility(View.VISIBLE);
								lin_password.setVisibility(View.GONE);
								break;
							case 2:// 输入密码
								layrel_ok.setVisibility(View.GONE);
								layrel_connect.setVisibility(View.GONE);
								lin_not_connect.setVisibility(View.GONE);
								lin_password.setVisibility(View.VISIBLE);
								break;
							case 3:// 密码错误
								layrel_ok.setVisibility(View.GONE);
								layrel_connect.setVisibility(View.GONE);
								lin_not_connect.setVisibility(View.VISIBLE);
								lin_password.setVisibility(View.GONE);
								break;
							case 4:// 密码正确
								layrel_connect.setVisibility(View.GONE);
								lin_not_connect.setVisibility(View.GONE);
								lin_password.setVisibility(View.GONE);
								layrel_ok.setVisibility(View.VISIBLE);
								// Sleeps off the UI thread so the success panel stays visible for
								// one second before the dialog closes and the jump is posted.
								new Thread() {
									public void run() {
										try {
											sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										dialog.dismiss();
										mhandler.sendEmptyMessage(MSG_JUMP);
									}
								}.start();
								break;
							}
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Without this, replies would keep changing this dialog while another screen is in front.
		ConnectionManager.getInstance().setRecDataCallBackListener(null);
	}

	/**
	 * Passes type 1, the scanned uid and pass to SetWifiActivity, then finishes this screen at
	 * once.
	 */
	private void jump() {
		Intent setwifi = new Intent();
		setwifi.setClass(this, SetWifiActivity.class);
		setwifi.putExtra("type", 1);
		setwifi.putExtra("uid", uid);
		setwifi.putExtra("pass", pass);
		startActivityForResult(setwifi, 1007);
		finish();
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

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivityClass.activityList.remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_uid_layrel_top_back:
			finish();
			break;
		case R.id.chenge_wifi_btn_change:
			Intent camera = new Intent();
			camera.setClass(this, CaptureAddActivity.class);
			camera.putExtra("type", 1);
			// The scanner is opened with type 1, and its answer returns to onActivityResult under
			// 1005.
			startActivityForResult(camera, 1005);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		// Back is consumed after finishing; other keys fall through to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
