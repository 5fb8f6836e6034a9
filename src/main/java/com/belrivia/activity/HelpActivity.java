/*
 * Shows the help menu: three installation rows, three connection rows and twelve problem rows,
 * each opening a detail screen with a 1-based "layout" index that picks the panel to show there.
 * onCreate tints the status bar, inflates the layout, wires every row and the back bar to this
 * activity's onClick, and adds the activity to CloseActivityClass.activityList; onDestroy removes
 * it. The isHome flag ties onResume, onClick, onKeyDown and onStop together. When the screen stops
 * without a row click or back key since it last resumed, onStop calls
 * CloseActivityClass.exitClient.
 */
package com.belrivia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.belrivia.net.CloseActivityClass;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

public class HelpActivity extends Activity implements View.OnClickListener{

	/**
	 * All rows below are clickable help entries, and layrel_back is the top back bar. Each row's
	 * position in its group (1–3 or 1–12) is the "layout" extra sent to the matching detail
	 * activity.
	 */
	private RelativeLayout rel_Installation_method1,rel_Installation_method2,rel_Installation_method3,
							rel_connect_method1,rel_connect_method2,rel_connect_method3,
							layrel_back,
							rel_problem_answer1,rel_problem_answer2,rel_problem_answer3,rel_problem_answer4,rel_problem_answer5,rel_problem_answer6,rel_problem_answer7,rel_problem_answer8,rel_problem_answer9,rel_problem_answer10,rel_problem_answer11,rel_problem_answer12;
	/**
	 * Reset to false in onResume and set to true by any click or back key. onStop reads it to tell
	 * whether this screen itself caused the stop (opening a detail page or closing) or whether it
	 * stopped for another reason.
	 */
	private boolean isHome;
	
	/**
	 * Exists only on API 19+; colors the status-bar area that becomes translucent in
	 * setTranslucentStatus.
	 */
	private SystemBarTintManager tintManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS and the @TargetApi(19) method need API 19, so older devices keep
		// the default status bar and tintManager stays null.
		if (Build.VERSION.SDK_INT >= 19) {
			// Sets the translucent flag before the tint manager is built, so the window is already
			// translucent when the manager is created.
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		setContentView(R.layout.activity_help);
		initView();
		// Registers this activity in the shared list. onDestroy removes it, so the entry lives
		// exactly as long as the activity.
		CloseActivityClass.activityList.add(this);
	}
	/**
	 * Has to run after setContentView. findViewById would find nothing before that, and the
	 * setOnClickListener calls would throw NullPointerException.
	 */
	private void initView(){
		rel_Installation_method1=(RelativeLayout) findViewById(R.id.help_Installation_method1);
		rel_Installation_method2=(RelativeLayout) findViewById(R.id.help_Installation_method2);
		rel_Installation_method3=(RelativeLayout) findViewById(R.id.help_Installation_method3);
		
		rel_connect_method1=(RelativeLayout) findViewById(R.id.help_connect_method1);
		rel_connect_method2=(RelativeLayout) findViewById(R.id.help_connect_method2);
		rel_connect_method3=(RelativeLayout) findViewById(R.id.help_connect_method3);
		
		rel_problem_answer1=(RelativeLayout) findViewById(R.id.help_problem_answer1);
		rel_problem_answer2=(RelativeLayout) findViewById(R.id.help_problem_answer2);
		rel_problem_answer3=(RelativeLayout) findViewById(R.id.help_problem_answer3);
		rel_problem_answer4=(RelativeLayout) findViewById(R.id.help_problem_answer4);
		rel_problem_answer5=(RelativeLayout) findViewById(R.id.help_problem_answer5);
		rel_problem_answer6=(RelativeLayout) findViewById(R.id.help_problem_answer6);
		rel_problem_answer7=(RelativeLayout) findViewById(R.id.help_problem_answer7);
		rel_problem_answer8=(RelativeLayout) findViewById(R.id.help_problem_answer8);
		rel_problem_answer9=(RelativeLayout) findViewById(R.id.help_problem_answer9);
		rel_problem_answer10=(RelativeLayout) findViewById(R.id.help_problem_answer10);
		rel_problem_answer11=(RelativeLayout) findViewById(R.id.help_problem_answer11);
		rel_problem_answer12=(RelativeLayout) findViewById(R.id.help_problem_answer12);
		
		layrel_back=(RelativeLayout) findViewById(R.id.help_layrel_top_back);
		
		layrel_back.setOnClickListener(this);
		
		rel_Installation_method1.setOnClickListener(this);
		rel_Installation_method2.setOnClickListener(this);
		rel_Installation_method3.setOnClickListener(this);
		
		rel_connect_method1.setOnClickListener(this);
		rel_connect_method2.setOnClickListener(this);
		rel_connect_method3.setOnClickListener(this);
		
		rel_problem_answer1.setOnClickListener(this);
		rel_problem_answer2.setOnClickListener(this);
		rel_problem_answer3.setOnClickListener(this);
		rel_problem_answer4.setOnClickListener(this);
		rel_problem_answer5.setOnClickListener(this);
		rel_problem_answer6.setOnClickListener(this);
		rel_problem_answer7.setOnClickListener(this);
		rel_problem_answer8.setOnClickListener(this);
		rel_problem_answer9.setOnClickListener(this);
		rel_problem_answer10.setOnClickListener(this);
		rel_problem_answer11.setOnClickListener(this);
		rel_problem_answer12.setOnClickListener(this);
		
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
	protected void onResume(){
		super.onResume();
		// Each return to the foreground, including coming back from a detail screen, clears the
		// flag, so one earlier click does not stop exitClient from running at a later stop.
		isHome=false;
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// Reached when the activity stopped with no click or back key since it resumed. A detail
		// launch or finish() always sets isHome first and skips this call.
		if(!isHome){
			CloseActivityClass.exitClient(this);
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Matches the add in onCreate. Without it the shared list would keep a reference to the
		// destroyed activity.
		CloseActivityClass.activityList.remove(this);
	}
	
	@Override
	public void onClick(View v) {
		// Maps each row id to a target class and an index: installation rows to
		// HelpInstallationActivity with 1–3, connect rows to HelpConnectActivity with 1–3, and
		// problem rows to HelpProblemActivity with 1–12. For example, help_problem_answer9 sends
		// layout=9.
		switch (v.getId()) {
		case R.id.help_layrel_top_back:
			finish();
			break;
		case R.id.help_Installation_method1:
			Intent it=new Intent();
			it.setClass(HelpActivity.this, HelpInstallationActivity.class);
			it.putExtra("layout", 1);
			startActivity(it);
			break;
		case R.id.help_Installation_method2:
			Intent intent1=new Intent();
			intent1.setClass(HelpActivity.this, HelpInstallationActivity.class);
			intent1.putExtra("layout", 2);
			startActivity(intent1);
			break;
		case R.id.help_Installation_method3:
			Intent intent2=new Intent();
			intent2.setClass(HelpActivity.this, HelpInstallationActivity.class);
			intent2.putExtra("layout", 3);
			startActivity(intent2);
			break;
		case R.id.help_connect_method1:
			Intent intent3=new Intent();
			intent3.setClass(HelpActivity.this, HelpConnectActivity.class);
			intent3.putExtra("layout", 1);
			startActivity(intent3);
			break;
		case R.id.help_connect_method2:
			Intent intent4=new Intent();
			intent4.setClass(HelpActivity.this, HelpConnectActivity.class);
			intent4.putExtra("layout", 2);
			startActivity(intent4);
			break;
		case R.id.help_connect_method3:
			Intent intent5=new Intent();
			intent5.setClass(HelpActivity.this, HelpConnectActivity.class);
			intent5.putExtra("layout", 3);
			startActivity(intent5);
			break;
		case R.id.help_problem_answer1:
			Intent intent6=new Intent();
			intent6.setClass(HelpActivity.this, HelpProblemActivity.class);
			intent6.putExtra("layout", 1);
			startActivity(intent6);
			break;
		case R.id.help_problem_answer2:
			Intent intent7=new Intent();
			intent7.setClass(HelpActivity.this, HelpProblemActivity.class);
			intent7.putExtra("layout", 2);
			startActivity(intent7);
			break;
		case R.id.help_problem_answer3:
			Intent intent8=new Intent();
			intent8.setClass(HelpActivity.this, HelpProblemActivity.class);
			intent8.putExtra("layout", 3);
			startActivity(intent8);
			break;
		case R.id.help_problem_answer4:
			Intent intent9=new Intent();
			intent9.setClass(HelpActivity.this, HelpProblemActivity.class);
			intent9.putExtra("layout", 4);
			startActivity(intent9);
			break;
		case R.id.help_problem_answer5:
			Intent intent10=new Intent();
			intent10.setClass(HelpActivity.this, HelpProblemActivity.class);
			intent10.putExtra("layout", 5);
			startActivity(intent10);
			break;
		case R.id.help_problem_answer6:
			Intent intent11=new Intent();
			intent11.setClass(HelpActivity.this, HelpProblemActivity.class);
			intent11.putExtra("layout", 6);
			startActivity(intent11);
			break;
		case R.id.help_problem_answer7:
			Intent intent12=new Intent();
			intent12.setClass(HelpActivity.this, HelpProblemActivity.class);
			intent12.putExtra("layout", 7);
			startActivity(intent12);
			break;
		case R.id.help_problem_answer8:
			Intent intent13=new Intent();
			intent13.setClass(HelpActivity.this, HelpProblemActivity.class);
			intent13.putExtra("layout", 8);
			startActivity(intent13);
			break;
		case R.id.help_problem_answer9:
			Intent intent14=new Intent();
			intent14.setClass(HelpActivity.this, HelpProblemActivity.class);
			intent14.putExtra("layout", 9);
			startActivity(intent14);
			break;
		case R.id.help_problem_answer10:
			Intent intent15=new Intent();
			intent15.setClass(HelpActivity.this, HelpProblemActivity.class);
			intent15.putExtra("layout", 10);
			startActivity(intent15);
			break;
		case R.id.help_problem_answer11:
			Intent intent16=new Intent();
			intent16.setClass(HelpActivity.this, HelpProblemActivity.class);
			intent16.putExtra("layout", 11);
			startActivity(intent16);
			break;
		case R.id.help_problem_answer12:
			Intent intent17=new Intent();
			intent17.setClass(HelpActivity.this, HelpProblemActivity.class);
			intent17.putExtra("layout", 12);
			startActivity(intent17);
			break;
		}
		// Set after every branch, including the back bar, so the onStop that follows launching a
		// detail screen or finishing does not call exitClient.
		isHome=true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Marks the stop as self-caused before finishing, for the same reason as onClick.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			isHome=true;
			finish();
		}
		// Returns true for BACK so the key is consumed here. Any other key falls through to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
