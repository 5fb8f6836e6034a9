/*
 * Shows the app's version on a screen with a back control and tints the status bar on API 19 and
 * later. onCreate builds the view and adds the activity to CloseActivityClass.activityList so
 * exitClient can finish it; onClick finishes it when the back area is tapped.
 */
package com.belrivia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrivia.net.CloseActivityClass;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

public class AboutActivity extends Activity implements View.OnClickListener {

	private SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent flag and the tint need API 19; on older systems the status bar keeps its
		// default look.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		setContentView(R.layout.activity_about);
		findViewById(R.id.about_layrel_top_back).setOnClickListener(this);
		TextView tv_version = (TextView) findViewById(R.id.about_tv_version);
		try {
			// The label is the about_version string followed by the package's versionName; if the
			// package lookup fails, only the string is shown.
			tv_version.setText(getString(R.string.about_version)
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			tv_version.setText(R.string.about_version);
		}
		CloseActivityClass.activityList.add(this);
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS in the window attributes and applies them; here it is
	 * only called with true, and only on API 19 or later.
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
		case R.id.about_layrel_top_back:
			finish();
			break;
		}
	}
}
