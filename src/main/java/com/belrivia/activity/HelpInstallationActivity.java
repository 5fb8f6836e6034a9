/*
 * Shows one of three installation help layouts, chosen by the caller's "layout" int extra, with a
 * back control. The activity adds itself to CloseActivityClass.activityList on create and removes
 * itself on destroy.
 */
package com.belrivia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belrivia.net.CloseActivityClass;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

public class HelpInstallationActivity extends Activity implements View.OnClickListener {

	private SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		setContentView(R.layout.activity_help_installation);
		findViewById(R.id.help_installation_layrel_top_back).setOnClickListener(this);
		// The extra defaults to 1 when absent. 1 shows layout1, 2 shows layout2, and any other
		// value, such as 0 or 5, shows layout3; the other two keep the visibility their layout
		// file gives them.
		switch (getIntent().getIntExtra("layout", 1)) {
		case 1:
			findViewById(R.id.layout1).setVisibility(View.VISIBLE);
			break;
		case 2:
			findViewById(R.id.layout2).setVisibility(View.VISIBLE);
			break;

		default:
			findViewById(R.id.layout3).setVisibility(View.VISIBLE);
			break;
		}
		CloseActivityClass.activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once removed, exitClient no longer calls finish on this screen.
		CloseActivityClass.activityList.remove(this);
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS; only called with true, on API 19 or later.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_installation_layrel_top_back:
			finish();
			break;
		}
	}
}
