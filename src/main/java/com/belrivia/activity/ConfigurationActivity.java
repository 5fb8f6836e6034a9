/*
 * Offers three ways to add a device. Quick add opens ChangeWifiActivity, add opens
 * AddDeviceActivity with type 1, and the configuration button shows a confirmation dialog whose OK
 * opens AddDeviceActivity with type 0. The isHome flag is reset in onResume and set to true by
 * every navigation or exit this screen starts itself. When onStop runs with it still false,
 * CloseActivityClass.exitClient is called.
 */
package com.belrivia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belrivia.net.CloseActivityClass;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

public class ConfigurationActivity extends Activity implements View.OnClickListener {

	private RelativeLayout layrel_back;
	private Button btn_add_fast;
	private Button btn_configuration;
	private Button btn_add;
	private SystemBarTintManager tintManager;
	/**
	 * True means the screen was left through its own navigation. False at onStop means something
	 * else took it away, such as Home.
	 */
	private boolean isHome;
	/**
	 * Static reference to the most recently created instance; it is set in onCreate and never
	 * cleared here.
	 */
	public static ConfigurationActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		setContentView(R.layout.activity_configuration);
		instance = this;
		initView();
		CloseActivityClass.activityList.add(this);
	}

	private void initView() {
		btn_add_fast = (Button) findViewById(R.id.configuration_btn_add_fast);
		btn_configuration = (Button) findViewById(R.id.configuration_btn_configuration);
		btn_add = (Button) findViewById(R.id.configuration_btn_add);
		layrel_back = (RelativeLayout) findViewById(R.id.configuration_layrel_top_back);
		layrel_back.setOnClickListener(this);
		btn_configuration.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		btn_add_fast.setOnClickListener(this);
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
	protected void onResume() {
		super.onResume();
		// Reset on each return to the front, so an earlier navigation cannot hide a later Home
		// press.
		isHome = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isHome) {
			// Runs only when no in-app route set isHome since the last onResume.
			CloseActivityClass.exitClient(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloseActivityClass.activityList.remove(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.configuration_layrel_top_back:
			isHome = true;
			finish();
			break;
		case R.id.configuration_btn_configuration:
			// Shows the confirmation dialog only; isHome is not touched until its OK is pressed.
			showdialog();
			break;
		case R.id.configuration_btn_add_fast:
			Intent add = new Intent();
			add.setClass(this, ChangeWifiActivity.class);
			startActivityForResult(add, 1003);
			// Set right after the start call, which still comes before this screen's onStop.
			isHome = true;
			break;
		case R.id.configuration_btn_add:
			Intent tadd = new Intent();
			tadd.setClass(this, AddDeviceActivity.class);
			tadd.putExtra("type", 1);
			startActivityForResult(tadd, 1003);
			isHome = true;
			break;
		}
	}

	/**
	 * Builds a fresh one-button dialog on each call; outside touches do not close it. OK sets
	 * isHome before dismissing, so the onStop that follows keeps the app open.
	 */
	private void showdialog() {
		final Dialog dialog = new Dialog(this, R.style.popupDialog);
		dialog.setContentView(R.layout.dialog_configuration_ok);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Button btn_ok = (Button) dialog.findViewById(R.id.wifi_ok_btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent configuration = new Intent();
				configuration.setClass(ConfigurationActivity.this,
						AddDeviceActivity.class);
				configuration.putExtra("type", 0);
				startActivityForResult(configuration, 1003);
				isHome = true;
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isHome = true;
			finish();
			break;
		}
		// Back is consumed after finishing; other keys go to the default handler.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
