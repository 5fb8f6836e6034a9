/*
 * Shows one of twelve problem-answer panels, chosen by the int "layout" extra that HelpActivity
 * sends (1–12). onCreate tints the status bar on API 19+, inflates the layout and looks up the
 * panels and five labels. It recolors the first two characters of those labels, makes the chosen
 * panel visible and registers in CloseActivityClass.activityList; onDestroy removes it. The back
 * bar finishes the activity.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrivia.net.CloseActivityClass;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

public class HelpProblemActivity extends Activity implements View.OnClickListener{

	/**
	 * Panels 2 and 8 are ScrollViews and the rest are LinearLayouts. The casts in initView must
	 * match the view types in activity_help_problem, or they throw ClassCastException.
	 */
	private LinearLayout layout1,layout3,layout4,layout5,layout6,layout7,layout9,layout10,layout11,layout12;
	private ScrollView layout2,layout8;
	/**
	 * Labels in panels 9 and 11 whose leading two characters initColor recolors.
	 */
	private TextView layout9_tv1,layout9_tv2,layout9_tv3,layout11_tv1,layout11_tv2;
	private RelativeLayout layrel_back;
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
		setContentView(R.layout.activity_help_problem);
		initView();
		// Must follow initView, because initColor reads the label fields that initView assigns.
		initColor();
		Intent intent=getIntent();
		// getInt returns 0 when the key is absent, which selects the default panel.
		layout=intent.getExtras().getInt("layout");
		// Values 1–11 each select their own panel. Any other value, 12 included, shows layout12.
		// Only the chosen panel is set visible here; the rest keep their layout-file visibility.
		switch (layout) {
		case 1:
			layout1.setVisibility(View.VISIBLE);
			break;
		case 2:
			layout2.setVisibility(View.VISIBLE);
			break;
		case 3:
			layout3.setVisibility(View.VISIBLE);
			break;
		case 4:
			layout4.setVisibility(View.VISIBLE);
			break;
		case 5:
			layout5.setVisibility(View.VISIBLE);
			break;
		case 6:
			layout6.setVisibility(View.VISIBLE);
			break;
		case 7:
			layout7.setVisibility(View.VISIBLE);
			break;
		case 8:
			layout8.setVisibility(View.VISIBLE);
			break;
		case 9:
			layout9.setVisibility(View.VISIBLE);
			break;
		case 10:
			layout10.setVisibility(View.VISIBLE);
			break;
		case 11:
			layout11.setVisibility(View.VISIBLE);
			break;
		default:
			layout12.setVisibility(View.VISIBLE);
			break;
		}
		CloseActivityClass.activityList.add(this);
	}
	private void initView(){
		layout9_tv1=(TextView) findViewById(R.id.layout9_tv1);
		layout9_tv2=(TextView) findViewById(R.id.layout9_tv2);
		layout9_tv3=(TextView) findViewById(R.id.layout9_tv3);
		layout11_tv1=(TextView) findViewById(R.id.layout11_tv1);
		layout11_tv2=(TextView) findViewById(R.id.layout11_tv2);
		
		layout1=(LinearLayout) findViewById(R.id.layout1);
		layout2=(ScrollView) findViewById(R.id.layout2);
		layout8=(ScrollView) findViewById(R.id.layout8);
		layout3=(LinearLayout) findViewById(R.id.layout3);
		layout4=(LinearLayout) findViewById(R.id.layout4);
		layout5=(LinearLayout) findViewById(R.id.layout5);
		layout6=(LinearLayout) findViewById(R.id.layout6);
		layout7=(LinearLayout) findViewById(R.id.layout7);
		layout9=(LinearLayout) findViewById(R.id.layout9);
		layout10=(LinearLayout) findViewById(R.id.layout10);
		layout11=(LinearLayout) findViewById(R.id.layout11);
		layout12=(LinearLayout) findViewById(R.id.layout12);
		
		layrel_back=(RelativeLayout) findViewById(R.id.help_problem_layrel_top_back);
		layrel_back.setOnClickListener(this);
	}
	/**
	 * Rebuilds each of the five labels from its plain text and colors characters 0–1 with
	 * help_fonter. For example, "2.Restart" shows "2." in that color. Each text must be at least
	 * two characters long, or setSpan throws IndexOutOfBoundsException.
	 */
	private void initColor(){
		ForegroundColorSpan Span = new ForegroundColorSpan(getResources().getColor(R.color.help_fonter));
		SpannableStringBuilder builder1=new SpannableStringBuilder(layout9_tv1.getText().toString());
		builder1.setSpan(Span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		layout9_tv1.setText(builder1);
		SpannableStringBuilder builder2=new SpannableStringBuilder(layout9_tv2.getText().toString());
		builder2.setSpan(Span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		layout9_tv2.setText(builder2);
		SpannableStringBuilder builder3=new SpannableStringBuilder(layout9_tv3.getText().toString());
		builder3.setSpan(Span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		layout9_tv3.setText(builder3);
		SpannableStringBuilder builder_1=new SpannableStringBuilder(layout11_tv1.getText().toString());
		builder_1.setSpan(Span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		layout11_tv1.setText(builder_1);
		SpannableStringBuilder builder_2=new SpannableStringBuilder(layout11_tv2.getText().toString());
		builder_2.setSpan(Span, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		layout11_tv2.setText(builder_2);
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
		// The back bar is the only view registered with this listener, so it is the only id
		// handled.
		switch (v.getId()) {
		case R.id.help_problem_layrel_top_back:
			finish();
			break;
		}
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Matches the add at the end of onCreate, so the shared list does not keep a destroyed
		// activity.
		CloseActivityClass.activityList.remove(this);
	}

}
