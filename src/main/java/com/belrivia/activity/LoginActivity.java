/*
 * Signs a user in by phone number and password, then opens the main screen. Taps arrive in
 * onClick, which checks the input on the UI thread and then posts a form to the login URL on a
 * worker thread. On err "0" the returned token goes into the "account" preferences and also into
 * the MainActivity intent. Worker-thread results reach the screen only through the two toast
 * helpers, which post to the UI thread.
 */
package com.belrivia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivia.net.HttpURL;
import com.belrivia.yaer.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the buttons and the recover-password text, and as the
 * checked-change listener for the show-password box.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private TextView tv_back_password;
	private CheckBox cry_password;
	private Button btn_login;
	private Button btn_regist;
	private EditText et_phone;
	private EditText et_password;

	private Dialog mDialog;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// "account" is the same preferences file RegistActivity writes, so a token saved by either
		// screen lands under the same "token" key.
		sp = getSharedPreferences("account", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		tv_back_password = (TextView) findViewById(R.id.login_tv_back_password);
		cry_password = (CheckBox) findViewById(R.id.login_cry_password);
		btn_login = (Button) findViewById(R.id.login_btn_login_blue);
		btn_regist = (Button) findViewById(R.id.login_btn_regist_red);
		et_phone = (EditText) findViewById(R.id.login_et_phone);
		et_password = (EditText) findViewById(R.id.login_et_password);

		btn_login.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		tv_back_password.setOnClickListener(this);
		cry_password.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.login_cry_password:
				// Checked shows the password as plain text; unchecked masks it again with the
				// password transformation.
				if (isChecked) {
					et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				break;
	
			default:
				break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_tv_back_password:
				Intent back = new Intent();
				back.setClass(this, VerifyActivity.class);
				startActivity(back);
				// Finishing here keeps this screen from staying in the back stack behind the next
				// screen; the register branch does the same.
				finish();
				break;
			case R.id.login_btn_login_blue:
				final String phone = et_phone.getText().toString().trim();
				final String password = et_password.getText().toString().trim();
				// Checks run in order and stop at the first failure. Both fields are trimmed
				// first, so "  abcd " becomes "abcd", whose length 4 fails the password check. A
				// 12-digit phone passes, because only lengths under 11 are rejected.
				if (phone.length() < 11) {
					toast(R.string.regisy_tv_phone1);
				} else if (password.length() < 5) {
					toast(R.string.regisy_tv_phone3);
				} else {
					// The HTTP call runs on a new thread because Android refuses network access on
					// the main thread; each tap starts another thread.
					new Thread() {
						@Override
						public void run() {
							try {
								HttpPost httpRequest = new HttpPost(HttpURL.URL_LOGIN);
								List<NameValuePair> parms = new ArrayList<NameValuePair>();
								parms.add(new BasicNameValuePair("phone", phone));
								parms.add(new BasicNameValuePair("pwd", password));
	
								// The body is sent form-encoded in UTF-8 as phone and pwd fields.
								httpRequest.setEntity(new UrlEncodedFormEntity(parms,
										"UTF-8"));
								HttpClient httpClient = new DefaultHttpClient();
								// Both connecting and waiting for data are capped at 5000 ms; a
								// timeout throws and ends in the net_failure toast.
								HttpConnectionParams.setConnectionTimeout(
										httpClient.getParams(), 5000);
								HttpConnectionParams.setSoTimeout(
										httpClient.getParams(), 5000);
								HttpResponse httpResponse = httpClient
										.execute(httpRequest);
								String result = EntityUtils.toString(httpResponse
										.getEntity());
								// The body has already been read into result, so closing the
								// connection manager here loses nothing.
								httpClient.getConnectionManager().shutdown();
								// the response carries the session token, so its body is not logged
								Log.i("wifi", "result received");
	
								JSONObject json = new JSONObject(result);
								// "err" is read as a string. "0" means success and "1" shows the
								// server's "msg"; any other value gives no feedback at all. A
								// missing key throws and is reported as a network failure.
								String register = json.getString("err");
								if (register.equals("0")) {
									Log.i("wifi", "err0 = " + register);
									toast(R.string.Login_login_tv_phone);
									String token =json.getString("token");
									Log.i("wifi", "token received");
									
									SharedPreferences.Editor editor = sp.edit();  
									editor.putString("token", token);
									// commit writes synchronously, so the token is saved before
									// MainActivity starts.
									editor.commit();
									
									Intent login = new Intent();
									login.setClass(LoginActivity.this, MainActivity.class);
									login.putExtra("token", token);
									startActivity(login);
									finish();
								} else if (register.equals("1")) {
									String err = json.getString("msg");
									toast(err);
								}
	
							} catch (Exception e) {
								// Any failure, including bad JSON, is caught here and shown as the
								// same network-failure toast.
								e.printStackTrace();
								toast(R.string.net_failure);
							}
						}
					}.start();
				}
				break;
			case R.id.login_btn_regist_red:
				Intent regist = new Intent();
				regist.setClass(this, RegistActivity.class);
				startActivity(regist);
				finish();
				break;
		}
	}

	/**
	 * Both overloads may be called from worker threads, so they post to the UI thread; they also
	 * dismiss mDialog when it is set. This one takes a string resource id; the String overload
	 * below shows server text as given.
	 */
	private void toast(final int id) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, id, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	private void toast(final String id) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, id, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

}
