/*
 * Registers a new account in three server exchanges that share this screen's views and the
 * "account" preferences. While the phone field is edited, each change that leaves exactly 11
 * characters posts the number to a check URL and writes the answer into tv_phone. The get button
 * asks the server for a code; on success it sends a message to mHandler, which starts the button
 * countdown, and the button is disabled. The OK button validates phone, password and code and
 * posts all three. On success it stores phone, password and token and opens MainActivity with the
 * token. Each request runs on its own thread, and every UI change is posted back to the UI thread.
 */
package com.belrivia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivia.util.TimerCount;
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

public class RegistActivity extends Activity implements View.OnClickListener {

	private RelativeLayout layrel_back;
	private Button btn_get;
	private Button btn_ok;
	private EditText et_phone;
	private EditText et_password;
	private EditText et_get;
	private TextView tv_phone;

	private Dialog mDialog;
	private SharedPreferences sp;
	/**
	 * The handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there; only what == 1 is acted on, and other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				startTimer();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		sp = getSharedPreferences("account", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		tv_phone = (TextView) findViewById(R.id.regist_tv_phone);
		btn_get = (Button) findViewById(R.id.regist_btn_get);
		btn_ok = (Button) findViewById(R.id.regist_btn_ok);
		et_get = (EditText) findViewById(R.id.regist_et_get);
		et_password = (EditText) findViewById(R.id.regist_et_password);
		et_phone = (EditText) findViewById(R.id.regist_et_phone);
		layrel_back = (RelativeLayout) findViewById(R.id.regist_layrel_top_back);

		btn_get.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		layrel_back.setOnClickListener(this);

		// Only afterTextChanged does any work; the other two callbacks are required by the
		// interface and left empty.
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The field is re-read and trimmed rather than using s, so surrounding spaces do
				// not count toward the 11-character rule.
				final String phone = et_phone.getText().toString().trim();
				
				// A check fires every time an edit leaves exactly 11 characters. Deleting the last
				// digit and typing it again sends a second request. Any other length shows the
				// phone-format prompt at once, without a request.
				if (phone.length() == 11) {
					Log.i("wifi", "send phone = " + phone);

					new Thread() {
						@Override
						public void run() {
							try {
								HttpPost httpRequest = new HttpPost(HttpURL.URL_CHECKPHONE);
								List<NameValuePair> parms = new ArrayList<NameValuePair>();
								parms.add(new BasicNameValuePair("phone", phone));

								httpRequest.setEntity(new UrlEncodedFormEntity(parms,
										"UTF-8"));
								HttpClient httpClient = new DefaultHttpClient();
								HttpConnectionParams.setConnectionTimeout(
										httpClient.getParams(), 5000);
								HttpConnectionParams.setSoTimeout(
										httpClient.getParams(), 5000);
								HttpResponse httpResponse = httpClient
										.execute(httpRequest);
								String result = EntityUtils.toString(httpResponse
										.getEntity());
								httpClient.getConnectionManager().shutdown();
								// Unlike the login and register calls, this response body is
								// logged in full.
								Log.i("wifi", "result = " + result);

								JSONObject json = new JSONObject(result);
								String register = json.getString("err");
								// "0" shows the success text and "1" shows the server's "msg". Any
								// other value leaves tv_phone with its previous text.
								if (register.equals("0")) {
									Log.i("wifi", "result0 = " + register);
									// TextView updates must happen on the UI thread, hence the
									// post from this worker thread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											tv_phone.setText(R.string.regisy_tv_phone2);
										}
									});
								} else if (register.equals("1")) {
									Log.i("wifi", "result1 = " + register);
									final String err = json.getString("msg");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											tv_phone.setText(err);
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Failures are shown inline in tv_phone rather than as a toast.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										tv_phone.setText(R.string.net_failure);
									}
								});
							}
						}
					}.start();
				} else {
					tv_phone.setText(R.string.regisy_tv_phone1);
				}
			}
		});

	}

	/**
	 * Each call builds and starts a new TimerCount with 60000, 1000 and the get button.
	 */
	private void startTimer() {
		TimerCount mTimerCount = new TimerCount(60000, 1000, btn_get);
		mTimerCount.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.regist_layrel_top_back:
				Intent login = new Intent();
				login.setClass(this, LoginActivity.class);
				startActivity(login);
				finish();
				break;
			case R.id.regist_btn_get:
				final String phone = et_phone.getText().toString().trim();
				// A number that is not exactly 11 characters makes this button do nothing, with no
				// message shown.
				if (phone.length() == 11) {
					new Thread() {
						@Override
						public void run() {
							try {
								HttpPost httpRequest = new HttpPost(HttpURL.URL_GETCODE);
								List<NameValuePair> parms = new ArrayList<NameValuePair>();
								parms.add(new BasicNameValuePair("phone", phone));

								httpRequest.setEntity(new UrlEncodedFormEntity(parms,
										"UTF-8"));
								HttpClient httpClient = new DefaultHttpClient();
								HttpConnectionParams.setConnectionTimeout(
										httpClient.getParams(), 5000);
								HttpConnectionParams.setSoTimeout(
										httpClient.getParams(), 5000);
								HttpResponse httpResponse = httpClient
										.execute(httpRequest);
								String result = EntityUtils.toString(httpResponse
										.getEntity());
								httpClient.getConnectionManager().shutdown();
								Log.i("wifi", "result = " + result);

								JSONObject json = new JSONObject(result);
								String register = json.getString("err");
								if (register.equals("0")) {
									// what must be 1 for mHandler to start the timer; the message
									// is handled on the main thread, so the timer is started
									// there.
									Message msg = new Message();
									msg.what = 1;
									mHandler.sendMessage(msg);
									Log.i("wifi", "err0 = " + register);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Turning off clickability stops repeated code
											// requests from this button while it shows the
											// disabled background.
											btn_get.setClickable(false);
											btn_get.setBackgroundResource(R.drawable.login_btn_getno_d);
										}
									});
								} else if (register.equals("1")) {
									Log.i("wifi", "err1 = " + register);
									String err = json.getString("msg");
									Log.i("wifi", "err = " + err);
									toast(err);
								}
							} catch (Exception e) {
								e.printStackTrace();
								toast(R.string.net_failure);
							}
						}
					}.start();
				}
				break;
			case R.id.regist_btn_ok:
				final String phones = et_phone.getText().toString().trim();
				final String passwords = et_password.getText().toString().trim();
				final String gets = et_get.getText().toString().trim();
				// The checks stop at the first failure: phone under 11 characters, then password
				// under 5, then a code that is not exactly 6 characters. For example, phone
				// "13800000000", password "secret" and code "12345" fail only the last check.
				if (phones.length() < 11) {
					toast(R.string.regisy_tv_phone1);
				} else if (passwords.length() < 5) {
					toast(R.string.regisy_tv_phone3);
				} else if (gets.length() != 6) {
					toast(R.string.regisy_tv_phone4);
				} else {
					new Thread() {
						@Override
						public void run() {
							try {
								HttpPost httpRequest = new HttpPost(HttpURL.URL_REGISTER);
								List<NameValuePair> parms = new ArrayList<NameValuePair>();
								parms.add(new BasicNameValuePair("phone", phones));
								parms.add(new BasicNameValuePair("pwd", passwords));
								// The form carries phone, pwd and code, matching the names the
								// login request uses for the first two.
								parms.add(new BasicNameValuePair("code", gets));

								httpRequest.setEntity(new UrlEncodedFormEntity(parms,
										"UTF-8"));
								HttpClient httpClient = new DefaultHttpClient();
								HttpConnectionParams.setConnectionTimeout(
										httpClient.getParams(), 5000);
								HttpConnectionParams.setSoTimeout(
										httpClient.getParams(), 5000);
								HttpResponse httpResponse = httpClient
										.execute(httpRequest);
								String result = EntityUtils.toString(httpResponse
										.getEntity());
								httpClient.getConnectionManager().shutdown();
								// the response carries the session token, so its body is not logged
								Log.i("wifi", "result received");

								JSONObject json = new JSONObject(result);
								String register = json.getString("err");
								if (register.equals("0")) {
									Log.i("wifi", "err0 = " + register);
									toast(R.string.regisy_tv_phone5);
									String token =json.getString("token");
									Log.i("wifi", "token received");
									
									SharedPreferences.Editor editor = sp.edit();  
									// Phone, password and token are written together to the
									// "account" file. commit completes the write before
									// MainActivity starts.
									editor.putString("phone", phones);  
									editor.putString("password", passwords);  
									editor.putString("token", token);
									editor.commit();
									
									Intent ok = new Intent();
									ok.setClass(RegistActivity.this, MainActivity.class);
									// The token is also passed directly, so MainActivity receives
									// it both in the intent and in the preferences.
									ok.putExtra("token", token);
									startActivity(ok);
									finish();
								} else if (register.equals("1")) {
									String err = json.getString("msg");
									toast(err);
								}

							} catch (Exception e) {
								// As in the other requests, any exception, including a missing
								// "err" or "token" key, ends in the network-failure toast.
								e.printStackTrace();
								toast(R.string.net_failure);
							}
						}
					}.start();
				}
				break;
		}
	}

	/**
	 * These helpers work like the ones in LoginActivity: they post to the UI thread, dismiss
	 * mDialog when it is set, and show either a string resource or raw server text.
	 */
	private void toast(final int id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(RegistActivity.this, id, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
	
	private void toast(final String id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(RegistActivity.this, id, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
}
