/*
 * Runs a phone-registration screen that talks to the server in three ways. While the phone field
 * is edited, an 11-character entry posts the number to a check endpoint and writes the answer into
 * tv_phone. The get button posts the number to a code endpoint and, on success, starts a countdown
 * on that button through mHandler. The OK button checks field lengths, then posts phone, password
 * and code, and returns to LoginActivity on success. Every request runs on its own thread with
 * 5-second timeouts, reads the JSON "err"/"msg" pair, and hands its UI changes to the main thread.
 */
package com.belrivia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

public class VerifyActivity extends Activity implements View.OnClickListener {

	private RelativeLayout layrel_back;
	private Dialog mDialog;
	private TextView tv_phone;
	private Button btn_get;
	private Button btn_ok;
	private EditText et_get;
	private EditText et_password;
	private EditText et_phone;

	/**
	 * The handler is created while the activity is built on the main thread, so it runs there; a
	 * message with what 1 from the get-code thread makes startTimer run on the UI thread, and any
	 * other what value is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startTimer();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		initView();
	}

	/**
	 * Binds the views, registers this activity as click listener for the get button, OK button and
	 * back bar, and attaches the phone watcher.
	 */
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

		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Runs after every edit, so each edit that leaves exactly 11 characters after trimming
			// sends a fresh check; for example "12345678901 " trims to 11 and is sent, while 10 or
			// 12 characters only show regisy_tv_phone1.
			@Override
			public void afterTextChanged(Editable arg0) {
				final String phone = et_phone.getText().toString().trim();
				if (phone.length() == 11) {
					Log.i("wifi", "send phone = " + phone);
					// The request runs on a new thread because Android rejects network access on
					// the main thread.
					new Thread() {
						public void run() {
							try {
								// 实例化HttpPost对象
								HttpPost httpRequest = new HttpPost(
										HttpURL.URL_CHECKPHONE);
								List<NameValuePair> parms = new ArrayList<NameValuePair>();
								parms.add(new BasicNameValuePair("phone", phone));
								httpRequest.setEntity(new UrlEncodedFormEntity(
										parms, "UTF-8"));
								HttpClient client = new DefaultHttpClient();
								// Both the connect and socket timeouts are 5000 ms, so an
								// unreachable server lands in the catch block after about five
								// seconds.
								HttpConnectionParams.setConnectionTimeout(
										client.getParams(), 5000); // 设置连接超时
								HttpConnectionParams.setSoTimeout(
										client.getParams(), 5000); // 设置请求超时
								// 获取HttpResponse的实例
								HttpResponse httpResponse = client
										.execute(httpRequest);
								// 获取服务器返回的数据,获得返回的字符串
								String result = EntityUtils
										.toString(httpResponse.getEntity());
								client.getConnectionManager().shutdown();
								Log.i("wifi", "result = " + result);
								JSONObject o = new JSONObject(result);
								// getString throws if "err" is absent, which shows net_failure; an
								// "err" other than "0" or "1" leaves tv_phone unchanged.
								String register = o.getString("err");
								if (register.equals("0")) {
									Log.i("wifi", "result0 = " + register);
									// View updates have to be posted back to the UI thread from
									// this worker thread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											tv_phone.setText(R.string.regisy_tv_phone2);
										}
									});
								} else if (register.equals("1")) {
									Log.i("wifi", "result1 = " + register);
									final String err = o.getString("msg");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											tv_phone.setText(err);
										}
									});
								}
							} catch (Exception e) {
								// A single catch covers network, encoding and JSON errors alike,
								// so the user sees the same net_failure text for all of them.
								e.printStackTrace();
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
	 * Builds a new TimerCount from 60000, 1000 and btn_get on each call; it is reached only
	 * through mHandler's what-1 message.
	 */
	private void startTimer() {
		TimerCount timer = new TimerCount(60000, 1000, btn_get);
		timer.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_layrel_top_back:
			// Returns to LoginActivity and finishes this screen so it leaves the back stack.
			Intent login = new Intent();
			login.setClass(VerifyActivity.this, LoginActivity.class);
			startActivity(login);
			finish();
			break;
		case R.id.regist_btn_get:
			final String phone = et_phone.getText().toString().trim();
			// With any length other than 11 the click does nothing and gives no feedback.
			if (phone.length() == 11) {
				new Thread() {
					@Override
					public void run() {
						try {
							// 实例化HttpPost对象
							HttpPost httpRequest = new HttpPost(
									HttpURL.URL_GETCODE);
							List<NameValuePair> parms = new ArrayList<NameValuePair>();
							parms.add(new BasicNameValuePair("phone", phone));
							httpRequest.setEntity(new UrlEncodedFormEntity(
									parms, "UTF-8"));
							HttpClient client = new DefaultHttpClient();
							HttpConnectionParams.setConnectionTimeout(
									client.getParams(), 5000); // 设置连接超时
							HttpConnectionParams.setSoTimeout(
									client.getParams(), 5000); // 设置请求超时
							// 获取HttpResponse的实例
							HttpResponse httpResponse = client
									.execute(httpRequest);
							// 获取服务器返回的数据,获得返回的字符串
							String result = EntityUtils.toString(httpResponse
									.getEntity());
							client.getConnectionManager().shutdown();
							Log.i("wifi", "result = " + result);
							JSONObject o = new JSONObject(result);
							String register = o.getString("err");
							// On "0" the handler message starts the countdown, and a separate
							// UI-thread task makes the button unclickable and swaps its
							// background.
							if (register.equals("0")) {
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
								Log.i("wifi", "err0 = " + register);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										btn_get.setClickable(false);
										btn_get.setBackgroundResource(R.drawable.login_btn_getno_d);
									}
								});
							} else if (register.equals("1")) {
							    Log.i("wifi", "err1 = " + register);
								String err = o.getString("msg");
								Log.i("wifi", "err = " + err);
								// toast(String) posts to the UI thread itself, so it can be called
								// straight from this worker thread.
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
			// Checks run in order and the first failure shows its toast with no request sent. The
			// phone test is "< 11", so 12 characters pass here, unlike the exact-11 tests
			// elsewhere. For example, password "abcd" (4) gives regisy_tv_phone3, and code "12345"
			// gives regisy_tv_phone4.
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
							// 实例化HttpPost对象
							HttpPost httpRequest = new HttpPost(
									HttpURL.URL_VERIFY);
							List<NameValuePair> parms = new ArrayList<NameValuePair>();
							// Sends the three fields as URL-encoded UTF-8 form parameters named
							// phone, pwd and code.
							parms.add(new BasicNameValuePair("phone", phones));
							parms.add(new BasicNameValuePair("pwd", passwords));
							parms.add(new BasicNameValuePair("code", gets));
							httpRequest.setEntity(new UrlEncodedFormEntity(
									parms, "UTF-8"));
							HttpClient client = new DefaultHttpClient();
							HttpConnectionParams.setConnectionTimeout(
									client.getParams(), 5000); // 设置连接超时
							HttpConnectionParams.setSoTimeout(
									client.getParams(), 5000); // 设置请求超时
							// 获取HttpResponse的实例
							HttpResponse httpResponse = client
									.execute(httpRequest);
							// 获取服务器返回的数据,获得返回的字符串
							String result = EntityUtils.toString(httpResponse
									.getEntity());
							client.getConnectionManager().shutdown();
							Log.i("wifi", "result = " + result);
							JSONObject o = new JSONObject(result);
							String register = o.getString("err");
							if (register.equals("0")) {
								Log.i("wifi", "err0 = " + register);
								// On success the toast is queued for the UI thread, then
								// LoginActivity is started and this activity finished from the
								// worker thread.
								toast(R.string.regisy_verify_tv_phone);
								Intent ok = new Intent();
								ok.setClass(VerifyActivity.this,
										LoginActivity.class);
								startActivity(ok);
								finish();
							} else if (register.equals("1")) {
								String err = o.getString("msg");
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
		default:
			break;
		}
	}

	/**
	 * Posts to the UI thread, dismisses mDialog when one is set, and shows a short toast for the
	 * given string resource ID.
	 */
	private void toast(final int id) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(VerifyActivity.this, id, Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * Same as the resource version but shows the literal text, such as the server's "msg".
	 */
	private void toast(final String id) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(VerifyActivity.this, id, Toast.LENGTH_SHORT).show();

			}
		});
	}
}
