/*
 * Lets the user enter a new password for the last stored device and records it in the local
 * database. onCreate binds the views, then initMessage fills the name and UID labels from the
 * final MyDBHelper entry and keeps the trimmed UID for the save step. A TextWatcher enables the OK
 * button only while the field holds text, and the OK handler writes the password for that UID and
 * closes the screen. While resumed, a ConnectionManager listener watches 12-byte frames tagged
 * 2161 and closes the screen when their first integer is 0. Every close path sets result code
 * 1010.
 */
package com.belrivia.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrivia.bean.SearchDevice;
import com.belrivia.data.MyDBHelper;
import com.belrivia.net.CloseActivityClass;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.util.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

import java.util.ArrayList;

public class ResetPsswordActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener,
		CompoundButton.OnCheckedChangeListener {
	private String TAG = "ChangePsswordActivity";
	private CheckBox cry_password1;
	private Button btn_ok;
	private EditText ed_pass1;
	private RelativeLayout rel_back;
	private RelativeLayout rel_pass1;
	private TextView tv_name;
	private TextView tv_uid;
	private SystemBarTintManager tintManager;
	/**
	 * Trimmed UID of the last stored device. It stays null when the database holds no device.
	 */
	private String uid;
	private MyDBHelper db;
	private ArrayList<SearchDevice> device = new ArrayList<SearchDevice>();
	/**
	 * Kept so the receive callback can pass the activity as a Context to Utils.toast.
	 */
	private Context mConetxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);
		}
		setContentView(R.layout.activity_reset_password);
		db = new MyDBHelper(this);
		mConetxt = this;
		initView();
		initMessage();
		CloseActivityClass.activityList.add(this);
	}

	private void initView() {
		cry_password1 = (CheckBox) findViewById(R.id.reset_pass_cry_password1);
		btn_ok = (Button) findViewById(R.id.reset_pass_btn_next);
		rel_pass1 = (RelativeLayout) findViewById(R.id.reset_name_rel_pass1);
		ed_pass1 = (EditText) findViewById(R.id.reset_pass_ed_pass1);

		rel_back = (RelativeLayout) findViewById(R.id.reset_password_layrel_top_back);
		tv_name = (TextView) findViewById(R.id.reset_pass_new_password1);
		tv_uid = (TextView) findViewById(R.id.reset_pass_new_password2);

		// setOnClickListener makes a view clickable. The call that disables btn_ok must therefore
		// come after these registrations to take effect.
		rel_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		// 输入密码前按钮不可点击
		btn_ok.setClickable(false);
		ed_pass1.setOnFocusChangeListener(this);
		cry_password1.setOnCheckedChangeListener(this);
		ed_pass1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit. Any non-empty text enables the button with the active
				// background, and clearing the field disables it and turns it gray again.
				if (s.length() > 0) {
					btn_ok.setClickable(true);
					btn_ok.setBackgroundResource(R.drawable.selector_layout_add_device_next_btn_backgroup);
				} else {
					btn_ok.setClickable(false);
					btn_ok.setBackgroundResource(R.drawable.menu_btn_gray_d3x);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initMessage() {
		device = db.getAllDevice();
		if (device.size() != 0) {
			// Both the UID and the name come from the last device in the list and are trimmed of
			// surrounding spaces before display.
			uid = device.get(device.size() - 1).getUid().trim();

			tv_name.setText(device.get(device.size() - 1).getName().trim());
			tv_uid.setText(uid);
		}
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
	 * Reads four bytes at offset as a little-endian int. The receive callback uses it for the tag
	 * at offset 8 and the result at offset 0.
	 */
	public int bytesToInt(byte[] src, int offset) {
		int value;
		value = (int) ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8) | ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24));
		return value;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConnectionManager.getInstance().setRecDataCallBackListener(new RecDataCallBackListener() {

			@Override
			public void onReceiveData(byte[] recbuf) {
				Log.v(TAG, "recbuf.length = " + recbuf.length);
				// A frame is handled only if it is 12 bytes long and its last int, at offset 8,
				// equals 2161. Other frames are only logged by length.
				if (recbuf.length == 12 && bytesToInt(recbuf, recbuf.length - 4) == 2161) {
					int number = bytesToInt(recbuf, 0);
					Log.v(TAG, "number = " + number);
					// A result of 0 shows one message and closes the screen. Any other value shows
					// a different message and keeps the screen open for another try.
					if (number == 0) {
						Utils.toast(mConetxt, R.string.regisy_verify_tv_phone);
						finish();
					} else {
						Utils.toast(mConetxt, R.string.regisy_verify_tv_phone2);
					}
				}
			}
		});
	}

	@Override
	public void finish() {
		Log.v(TAG, "finish");
		Intent ret = new Intent();
		ret.putExtra("date", "修改");
		// Result code 1010 with the date extra is set on every close, whether from the back
		// button, the OK button or a 0 reply. The caller therefore cannot tell these apart by the
		// code.
		setResult(1010, ret);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_password_layrel_top_back:
			finish();
			break;
		case R.id.reset_pass_btn_next:// 更新密码
			// Only the local database is updated here: the typed text is stored as the password of
			// the saved UID, and no frame is sent from this handler.
			db.updateDevicePass(ed_pass1.getText().toString(), uid);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.reset_pass_ed_pass1:
			if (hasFocus) {
				// The container behind the field switches between the focused and unfocused
				// background.
				rel_pass1.setBackgroundResource(R.drawable.menu_textfied_gray_s3x);
			} else {
				rel_pass1.setBackgroundResource(R.drawable.menu_textfied_gray_n3x);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		switch (v.getId()) {
		case R.id.reset_pass_cry_password1:
			// Checked masks the text, and unchecked shows it in plain form. Until the box first
			// changes, the field keeps whatever look the layout gives it.
			if (isChecked) {
				ed_pass1.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				ed_pass1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;

		default:
			break;
		}
	}

}
