/*
 * Shows one of three connection-help panels, chosen by the int "layout" extra that HelpActivity
 * sends (1, 2 or 3). onCreate tints the status bar on API 19+, inflates the layout, and looks up
 * the panels and the seven step labels. It recolors the first two characters of each label, makes
 * the chosen panel visible and registers in CloseActivityClass.activityList, which onDestroy
 * removes it from. The back bar and the back key both just finish the activity.
 */
package com.belrivia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrivia.net.CloseActivityClass;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

public class HelpConnectActivity extends Activity implements View.OnClickListener{

	private LinearLayout layout1,layout2,layout3;
	private TextView layout2_tv1,layout2_tv2,layout2_tv3,layout3_tv1,layout3_tv2,layout3_tv3,layout3_tv4;
	private RelativeLayout layrel_back;
	/**
	 * Panel index read from the starting intent. 1 and 2 select their own panel, and every other
	 * value selects layout3.
	 */
	private int layout;
	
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
		setContentView(R.layout.activity_help_connect);
		initView();
		// Runs after initView because it reads the label fields that initView fills.
		initColor();
		Intent intent=getIntent();
		// A missing "layout" key reads as 0 from getInt and falls to the default panel.
		layout=intent.getExtras().getInt("layout");
		// Only the selected panel is made visible here. The other two keep whatever visibility the
		// layout file gives them.
		switch (layout) {
		case 1:
			layout1.setVisibility(View.VISIBLE);
			break;
		case 2:
			layout2.setVisibility(View.VISIBLE);
			break;

		default:
			layout3.setVisibility(View.VISIBLE);
			break;
		}
		CloseActivityClass.activityList.add(this);
	}
	private void initView(){
		layout1=(LinearLayout) findViewById(R.id.layout1);
		layout2=(LinearLayout) findViewById(R.id.layout2);
		layout3=(LinearLayout) findViewById(R.id.layout3);
		layout2_tv1=(TextView) findViewById(R.id.layout2_tv1);
		layout2_tv2=(TextView) findViewById(R.id.layout2_tv2);
		layout2_tv3=(TextView) findViewById(R.id.layout2_tv3);
		layout3_tv1=(TextView) findViewById(R.id.layout3_tv1);
		layout3_tv2=(TextView) findViewById(R.id.layout3_tv2);
		layout3_tv3=(TextView) findViewById(R.id.layout3_tv3);
		layout3_tv4=(TextView) findViewById(R.id.layout3_tv4);
		layrel_back=(RelativeLayout) findViewById(R.id.help_connect_layrel_top_back);
		layrel_back.setOnClickListener(this);
	}
	/**
	 * Shares one color span across all seven labels. Each label's text is rebuilt from its plain
	 * string, which drops any existing styling, and then characters 0–1 are recolored. For
	 * example, a label reading "1.Open settings" gets "1." in help_fonter.
	 */
	private void initColor(){
		ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(R.color.help_fonter));
		SpannableStringBuilder builder1=new SpannableStringBuilder(layout2_tv1.getText().toString());
		// End index 2 means each label must be at least two characters long, or setSpan throws
		// IndexOutOfBoundsException.
		builder1.setSpan(Span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		layout2_tv1.setText(builder1);
		SpannableStringBuilder builder2=new SpannableStringBuilder(layout2_tv2.getText().toString());
		builder2.setSpan(Span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		layout2_tv2.setText(builder2);
		SpannableStringBuilder builder3=new SpannableStringBuilder(layout2_tv3.getText().toString());
		builder3.setSpan(Span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		layout2_tv3.setText(builder3);
		SpannableStringBuilder builder_1=new SpannableStringBuilder(layout3_tv1.getText().toString());
		builder_1.setSpan(Span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		layout3_tv1.setText(builder_1);
		SpannableStringBuilder builder_2=new SpannableStringBuilder(layout3_tv2.getText().toString());
		builder_2.setSpan(Span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		layout3_tv2.setText(builder_2);
		SpannableStringBuilder builder_3=new SpannableStringBuilder(layout3_tv3.getText().toString());
		builder_3.setSpan(Span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		layout3_tv3.setText(builder_3);
		SpannableStringBuilder builder_4=new SpannableStringBuilder(layout3_tv4.getText().toString());
		builder_4.setSpan(Span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		layout3_tv4.setText(builder_4);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_connect_layrel_top_back:
			finish();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK only finishes. True is returned for BACK so the default handler does not act on it
		// as well.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Undoes the registration made at the end of onCreate.
		CloseActivityClass.activityList.remove(this);
	}

}
