/*
 * Shows a connected device's firmware version, model and MAC address, compares that version with
 * one fetched from a web server, and pushes an upgrade to the device. Startup sends a query
 * (command 2440) through the shared ConnectionManager, and the listener set in onResume parses the
 * replies by frame length and type. A detection click runs checkNewVersion on a worker thread,
 * which posts the server answer to mHandler; from there the upgrade button starts showDownDialog.
 * showDownDialog either downloads the package and streams it in 1000-byte packets (command 2184),
 * or sends only the package location. Each packet waits for a device acknowledgement over the
 * monitor o. Worker threads reach the UI only through mHandler messages 2 to 6, and a one-second
 * counter thread hides the spinner after two ticks.
 */
package com.belrivia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrivia.net.CloseActivityClass;
import com.belrivia.net.HttpURL;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.util.CancelException;
import com.belrivia.util.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionActivity extends Activity implements View.OnClickListener {

	private Button btn_detection, btn_upgrade;
	private TextView tv_mac, tv_verson, tv_models, tv_new_verson, device_tv,
			tv1, tv2;
	private ProgressBar progerss, pd;
	private RelativeLayout rel_progerss, rel_new_verson;
	private Dialog dialog;
	private String uid, pass;
	private String ssid;
	private String wifiname;
	/**
	 * Query key and values for the server lookup; versonName and versonName_1113 hold the same
	 * text, so both branches of checkNewVersion build the same query.
	 */
	private String MEDIA_NAME = "mName", versonName = "Device_Version",
			versonName_1113 = "Device_Version",
			frist_half_ip = HttpURL.URL_MEDIA;
	private RelativeLayout layrel_back;
	private SystemBarTintManager tintManager;
	private Context mContext;
	/**
	 * Written by getServerVersion on the lookup thread; getVerson declares its own local ret, so
	 * it does not touch this field.
	 */
	private String ret = "";
	/**
	 * isRecording keeps the counter thread looping, and reset clears it. isback lets the back key
	 * finish the screen once a file download has begun. checkTime is set when the device reports
	 * state 4, so the countdown's last tick skips its timeout prompt.
	 */
	private boolean isRecording = false, isback = false, checkTime = false;
	// 计时秒数，到2秒时隐藏进度
	private int mTime = 0;
	/**
	 * status is the byte at offset 44 of the device info frame; old_verson stays 0 until a 2441
	 * reply arrives, and 0 is treated as "not yet known"; packageIndex is the 1-based packet
	 * number being sent, kept for logging.
	 */
	private int status, old_verson = 0, packageIndex = 0;
	private String app_url;
	private static final int MSG_AUDIO_PREPARED = 0x110;
	private static final int MSG_VOICE_CHANGE = 0x111;
	/**
	 * Bytes of the server version number and model, copied into the packet header at offsets 0 and
	 * 4 before each upgrade packet.
	 */
	private byte[] verson;
	private byte[] model;
	/**
	 * Monitor shared by the upload thread, which waits on it, and the receive callback, which
	 * notifies it after setting checkget on a result-1 frame. cancelDownload is polled once per
	 * downloaded chunk.
	 */
	private Object o = new Object();
	private boolean checkget, cancelDownload;
	/**
	 * Replaced by the device's Wi-Fi name from the 2441 frame and spliced into the connection
	 * prompts.
	 */
	private String devicewifi = "可用的";

	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case MSG_AUDIO_PREPARED:
				isRecording = true;
				new Thread(mGetVoiceLevelRunnable).start();
				break;
			case MSG_VOICE_CHANGE:
				// mTime counts whole seconds since the spinner started, so the spinner is hidden
				// on the second tick unless a device reply has already called reset.
				if (mTime >= 2) {
					reset();
				}

				break;
			}

		};
	};
	/*
	 * 每秒计时一次
	 */
	private Runnable mGetVoiceLevelRunnable = new Runnable() {

		@Override
		public void run() {
			// Runs off the main thread and only posts messages; after reset clears isRecording,
			// the loop exits once its current sleep ends.
			while (isRecording) {
				try {
					Thread.sleep(1000);
					mTime++;
					mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Message codes: 2 carries the server version text, 3 means the device missed three tries for
	 * one packet, 5 means the upgrade thread threw, 4 means the upgrade finished, and 6 carries a
	 * percentage in arg1.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2) {
				String obj = (String) msg.obj;
				try {

					// Expected text is "number@name@models@location". For example, if the device
					// reports 1113 and the server's first field is 1120, then 1113 < 1120, so the
					// new version row and the upgrade button are shown. A missing field or a null
					// obj (getServerVersion returns null on failure) throws here and is only
					// logged.
					String[] temp = obj.split("@");
					// A server reply that arrives before the device has reported its version is
					// dropped.
					if (old_verson != 0) {
						reset();
						if (old_verson < Integer.parseInt(temp[0].trim())) {

							String verso = temp[0];
							String VersonName = temp[1];
							String models = temp[2];
							app_url = temp[3];

							verson = verso.getBytes();
							model = models.getBytes();
							tv_new_verson.setText(VersonName);
							rel_new_verson.setVisibility(RelativeLayout.VISIBLE);
							btn_upgrade.setVisibility(RelativeLayout.VISIBLE);
						} else {
							showdialog();
						}
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else if (msg.what == 3 || msg.what == 5) {
				// Codes 3 and 5 come only from the threads started by showDownDialog, so dialog is
				// the progress dialog that method created.
				dialog.dismiss();
				showFailure();
				rel_new_verson.setVisibility(RelativeLayout.GONE);
				btn_upgrade.setVisibility(RelativeLayout.GONE);
			} else if (msg.what == 4) {
				// Sent after the last packet is acknowledged, or when the device returns result 2;
				// starts the 76-second countdown shown in tv2.
				tv1.setText(R.string.verson_upgrad_ok);
				TimerCountWifi timer = new TimerCountWifi(76000, 1000, tv2,
						dialog);
				timer.start();
			} else if (msg.what == 6) {
				// arg1 comes from the local download and upload loops or from the device's 2193
				// progress frames.
				pd.setProgress(msg.arg1);
				device_tv.setText("" + msg.arg1 + "%");
			}

		};
	};

	/**
	 * Requires "uid" and "pass" extras; getExtras() must not be null here. The version query goes
	 * out before onResume installs the receive listener.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_blue);// 通知栏所需颜色

		}
		mContext = this;
		setContentView(R.layout.activity_version);
		initView();
		Intent i = getIntent();
		uid = i.getExtras().getString("uid");
		pass = i.getExtras().getString("pass");
		progerss.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.progress_music_fragments));
		getVerson();

		// Adds itself to the shared CloseActivityClass.activityList.
		CloseActivityClass.activityList.add(this);

	}

	private void initView() {
		tv_mac = (TextView) findViewById(R.id.mac_tv);
		rel_new_verson = (RelativeLayout) findViewById(R.id.rel_new_verson);
		tv_new_verson = (TextView) findViewById(R.id.new_verson_tv);
		rel_progerss = (RelativeLayout) findViewById(R.id.verson_rel_progress);
		progerss = (ProgressBar) findViewById(R.id.verson_progressbars);
		tv_verson = (TextView) findViewById(R.id.verson_tv);
		tv_models = (TextView) findViewById(R.id.models_tv);
		btn_detection = (Button) findViewById(R.id.verson_btn_detection);
		btn_upgrade = (Button) findViewById(R.id.verson_btn_upgrade);

		layrel_back = (RelativeLayout) findViewById(R.id.ugragde_layrel_top_back);
		layrel_back.setOnClickListener(this);
		btn_detection.setOnClickListener(this);
		rel_progerss.setOnClickListener(this);
		btn_upgrade.setOnClickListener(this);

	}

	/**
	 * Sends command 2440 with a zeroed 16-byte buffer and a length of 8. A negative result shows a
	 * toast; otherwise the spinner and its 2-second timeout start, and a 2441 reply hides the
	 * spinner sooner.
	 */
	private void getVerson() {
		byte[] buff = new byte[16];
		int ret = ConnectionManager.getInstance().sendData(2440, buff, 8);
		if (ret < 0) {
			Utils.toast(VersionActivity.this,
					R.string.music_develop_info_text_do_not);
		} else {
			mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
			rel_progerss.setVisibility(RelativeLayout.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConnectionManager.getInstance().setRecDataCallBackListener(
				new RecDataCallBackListener() {

					@Override
					public void onReceiveData(byte[] recbuf) {
						Log.v("zk", " VersionActivity recbuf.length = "
								+ recbuf.length);

						// Layout of a 72-byte frame: offsets 0-3 hold the version digits, 4-7 the
						// model, 12-43 the Wi-Fi name, 44 the status byte, 48-67 the MAC text, and
						// 68-71 a little-endian type.
						if (recbuf.length == 72) {
							int type = bytesToInts(recbuf, 68);
							if (type == 2441) {
								reset();
								String verson = new String(recbuf, 0, 4);
								String models = new String(recbuf, 4, 4);
								String mac = new String(recbuf, 48, 20);
								// Keeps as many leading characters as the trimmed length, which
								// drops trailing padding such as zero bytes, since trim removes
								// characters up to the space character.
								int maclen = mac.trim().length();
								String macname = mac.substring(0, maclen);

								String tag = new String(recbuf, 12, 32);
								status = bytesToIn(recbuf, 44);

								int len = tag.trim().length();

								devicewifi = tag.substring(0, len);

								// The four version bytes must be ASCII digits; anything else makes
								// parseInt throw inside this callback.
								old_verson = Integer.parseInt(verson);
								tv_models.setText("机型：" + models);
								tv_mac.setText("物理地址：" + macname);
								if (verson.length() == 4) {
									StringBuilder sb = new StringBuilder(verson);
									sb.insert(3, ".");
									sb.insert(2, ".");
									sb.insert(1, ".");
									String marStrNew = sb.toString();
									tv_verson.setText(marStrNew);
								}
							}
						} else if (recbuf.length == 24) {// 升级结果返回（长度为24）
							int type = bytesToInts(recbuf, 20);
							// A 24-byte result frame keeps its type at offset 20 and its result
							// byte at offset 18.
							if (type == 2185) {
								bytesToInt(recbuf, 14);
								int result = bytesToIn(recbuf, 18);
								Log.v("zk", "packageIndex = " + packageIndex
										+ "  res =" + result);
								if (result == 1) { // 1：接收OK
									// checkget is set before notify, so an upload thread that has
									// not begun waiting sees it in its own check and skips the
									// wait.
									checkget = true;
									synchronized (o) {
										o.notify();
									}

								} else if (result == 2) { // 2：升级完成！

									Message msg = new Message();
									msg.what = 4;
									mHandler.sendMessage(msg);

								}

							}
						} else if (recbuf.length == 8) {// 进度条报的消息
							int type = bytesToInts(recbuf, 4);
							// The percentage is the 16-bit value at offset 0; it is forwarded as
							// message 6 to the progress bar.
							if (type == 2193) { // 下载升级包返回报文

								int index = bytesToInt(recbuf, 0);
								Log.v("zk", "index = " + index);
								Message msg = new Message();
								msg.what = 6;
								msg.arg1 = index;
								mHandler.sendMessage(msg);

							}
						} else if (recbuf.length == 1) {
							// States below 4 trigger a reconnect. State 4 while an upgrade dialog
							// exists closes the dialog, hides the upgrade controls, shows the tv7
							// prompt and queries the version again. dialog is not cleared after
							// dismiss, so any later state-4 frame repeats these steps.
							if (recbuf[0] < 4) {
								connect();
							}
							
							if (recbuf[0] == 4) {
								
								if (dialog != null){ 
									checkTime = true;
									dialog.dismiss();
									rel_new_verson
											.setVisibility(RelativeLayout.GONE);
									btn_upgrade
											.setVisibility(RelativeLayout.GONE);
									String s = getResources().getString(
											R.string.verson_prompt_tv7);
									showPromptdialog(s);
									getVerson();
								}
							}
						}

					}

				});
	}

	/**
	 * Reads 4 bytes little-endian: the bytes 0x89, 0x09, 0x00, 0x00 give 0x0989 = 2441.
	 */
	public int bytesToInts(byte[] src, int offset) {
		int value;
		value = (int) ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8)
				| ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24));
		return value;
	}

	/**
	 * Reads 2 bytes little-endian as an unsigned value from 0 to 65535.
	 */
	public int bytesToInt(byte[] src, int offset) {
		int value;
		value = (int) (((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8)));
		return value;
	}

	/**
	 * Reads one byte as unsigned, from 0 to 255.
	 */
	public int bytesToIn(byte[] src, int offset) {
		int value;
		value = (int) (((src[offset] & 0xFF)));
		return value;
	}

	/**
	 * Inverse of bytesToInts: lowest byte first, for example 2500 becomes C4 09 00 00.
	 */
	public byte[] intToBytes(int value)

	{

		byte[] src = new byte[4];

		src[3] = (byte) ((value >> 24) & 0xFF);

		src[2] = (byte) ((value >> 16) & 0xFF);

		src[1] = (byte) ((value >> 8) & 0xFF);

		src[0] = (byte) (value & 0xFF);

		return src;

	}

	/**
	 * Two-byte little-endian form; bits above 16 are dropped, so 65536 encodes as 00 00.
	 */
	public byte[] intToByte(int value)

	{
		byte[] src = new byte[2];
		src[1] = (byte) ((value >> 8) & 0xFF);

		src[0] = (byte) (value & 0xFF);

		return src;

	}

	/**
	 * Ends the spinner phase; it is called by the 2-second timeout, by the 2441 reply, and before
	 * a server reply is handled.
	 */
	private void reset() {
		rel_progerss.setVisibility(RelativeLayout.GONE);
		isRecording = false;
		mTime = 0;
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
	protected void onStop() {

		super.onStop();

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ugragde_layrel_top_back:
			finish();
			break;
		case R.id.verson_btn_detection:
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			ssid = wifiInfo.getSSID();
			// getSSID returns the name wrapped in quotes, which the substring removes; the SSID
			// needs at least two characters or substring throws.
			wifiname = ssid.substring(1, ssid.length() - 1);
			String s1 = getResources().getString(R.string.verson_prompt_tv1);

			String s2 = getResources().getString(R.string.verson_prompt_tv2)
					+ devicewifi
					+ getResources().getString(R.string.verson_prompt_tv3)
					+ devicewifi
					+ getResources().getString(R.string.verson_prompt_tv4);

			String s3 = getResources().getString(R.string.verson_prompt_tv5);
			// When the phone's Wi-Fi name contains uid, status 1 shows the prompt with the device
			// Wi-Fi name inserted and status 0 shows the tv1 prompt; otherwise no prompt appears.
			if (wifiname.contains(uid) && status == 1) {
				showPromptdialog(s2);
			} else if (wifiname.contains(uid) && status == 0) {
				showPromptdialog(s1);
			}
			Log.v("zk", "old_verson = " + old_verson);
			// With no device version yet, the device is queried again instead of the server, since
			// the server answer is ignored while old_verson is 0.
			if (old_verson == 0) {
				getVerson();
			} else {
				checkNewVersion(null);
				mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
				rel_progerss.setVisibility(RelativeLayout.VISIBLE);
			}
			break;
		case R.id.verson_btn_upgrade:
			// Devices at 1103 or below get the downloaded file streamed in packets (true), unless
			// mConnectStatus is 1, which shows the Wi-Fi prompt instead. Newer devices get only
			// the package location (false). heartSuccess is cleared before either send.
			if (old_verson <= 1103) {
				if (ConnectionManager.getInstance().mConnectStatus == 1) {
					String s = getResources().getString(
							R.string.verson_prompt_tv2)
							+ devicewifi
							+ getResources().getString(
									R.string.verson_prompt_tv3)
							+ devicewifi
							+ getResources().getString(
									R.string.verson_prompt_tv4);
					showPromptdialog(s);

				} else {
					ConnectionManager.getInstance().heartSuccess = false;
					showDownDialog(true);// 开始升级。
				}
			} else {
				ConnectionManager.getInstance().heartSuccess = false;
				showDownDialog(false);// 开始升级。
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 与服务器连接，检测版本号
	 */
	public void checkNewVersion(final View v) {
		// Network work runs on its own thread; the only output is message 2. A non-200 status
		// posts nothing, and the spinner then ends through its 2-second timeout.
		new Thread() {

			@Override
			public void run() {
				try {
					Uri.Builder uriBuilder;

					if (old_verson < 1113) {
						uriBuilder = Uri
								.parse(HttpURL.URL_NOSCREEN)
								.buildUpon()
								.appendQueryParameter(MEDIA_NAME,
										versonName_1113);
					} else {
						uriBuilder = Uri
								.parse(HttpURL.URL_NOSCREEN)
								.buildUpon()
								.appendQueryParameter(MEDIA_NAME, versonName);
					}

					String uri = uriBuilder.build().toString();
					Log.v("zk", "uri = " + uri);
					HttpGet httpRequest = new HttpGet(uri);

					// 取得HttpClient对象
					HttpClient httpClient = new DefaultHttpClient();
					// 请求HttpClient，取得HttpResponse
					HttpResponse httpResponse = httpClient.execute(httpRequest);

					// 请求成功
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 取得返回的字符串
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());

						JSONArray jsonArray = new JSONArray(strResult);
						// 获取数组中的第一个值
						String result = jsonArray.getString(0);

						JSONObject student = new JSONObject(result);
						String mPath = student.getString("mPath");
						String s = frist_half_ip + mPath;
						String ret = getServerVersion(s);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = ret;
						mHandler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	private void showdialog() {
		// A local dialog that shadows the field, so dismissing it leaves the progress dialog
		// untouched; it shows the dialog_verson_ok layout.
		final Dialog dialog = new Dialog(VersionActivity.this,
				R.style.popupDialog);
		dialog.setContentView(R.layout.dialog_verson_ok);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Button btn_ok = (Button) dialog.findViewById(R.id.wifi_ok_btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});
	}

	private void showPromptdialog(String name) {
		// Also a local dialog that shadows the field; name is the text shown and OK closes it.
		final Dialog dialog = new Dialog(VersionActivity.this,
				R.style.popupDialog);
		dialog.setContentView(R.layout.dialog_verson_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		TextView tv = (TextView) dialog.findViewById(R.id.verson_tv_name);
		Button btn_ok = (Button) dialog.findViewById(R.id.verson_ok_btn_ok);
		tv.setText(name);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});
	}

	/**
	 * 升级文件等等
	 */
	private void showDownDialog(final boolean isNew) {
		// Assigns the field dialog and the views tv1, tv2, device_tv and pd that mHandler updates
		// for messages 4 and 6, so these must exist before the threads post.
		dialog = new Dialog(VersionActivity.this, R.style.popupDialog);
		dialog.setContentView(R.layout.dialog_device_progress_verson);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		tv1 = (TextView) dialog.findViewById(R.id.tv1);
		tv2 = (TextView) dialog.findViewById(R.id.tv2);
		device_tv = (TextView) dialog.findViewById(R.id.device_tv);
		pd = (ProgressBar) dialog.findViewById(R.id.device_progress_verson);

		if (isNew) {
			isback = true;
			new Thread() {
				@Override
				public void run() {
					try {
						// app_url is set only when message 2 offered a newer version; without it
						// this throws and message 5 follows.
						URL url = new URL(app_url);
						HttpURLConnection urlConn = (HttpURLConnection) url
								.openConnection();
						// Asking for identity encoding keeps getContentLength equal to the raw
						// byte count used for the percentage.
						urlConn.setRequestProperty("Accept-Encoding",
								"identity");
						urlConn.setReadTimeout(10 * 1000);
						urlConn.setConnectTimeout(10 * 1000);
						InputStream input = urlConn.getInputStream();

						int total = urlConn.getContentLength();

						if (!new File("/mnt/sdcard/yazai").exists()) {
							new File("/mnt/sdcard/yazai").mkdirs();
						}
						// A fixed path, so each download overwrites the previous file.
						String  savedFilePath = "/mnt/sdcard/yazai/v1101_ds01_upload";
						File file = new File(savedFilePath);

						OutputStream output = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int len;
						int read = 0;
						while ((len = input.read(buffer)) != -1) {
							if (cancelDownload) {
								throw new CancelException();
							}
							output.write(buffer, 0, len);
							read += len;
							// For example, 51200 bytes read of 102400 gives 0.5, which is 50%; a
							// message is sent only when the whole percentage changes.
							final float progress = read / (float) total;
							final int progress_int = (int) (progress * 100);
							if (lastProgress != progress_int) {
								lastProgress = progress_int;
								Message msg = new Message();
								msg.what = 6;
								msg.arg1 = progress_int;
								mHandler.sendMessage(msg);
							}

						}
						output.flush();
						output.close();
						input.close();

						// Header layout in the 1020-byte buffer: bytes 0-3 version, 4-7 model,
						// 8-11 total size, 12-13 packet count, 14-15 packet index, 16-17 payload
						// length, 18 end flag, 19 attempt number, and 20 onward up to 1000 payload
						// bytes.
						byte[] bufferNumber = getBytes(savedFilePath);
						int size = bufferNumber.length;
						// A size of 2500 gives 3 packets of 1000, 1000 and 500 bytes. A size of
						// 3000 gives 4 packets, the last with a payload length of 0.
						int length = size / 1000 + 1;
						byte[] buff = new byte[1020];
						System.arraycopy(verson, 0, buff, 0, verson.length);
						System.arraycopy(model, 0, buff, 4, model.length);
						byte[] sizeBytes = intToBytes(size);
						byte[] countBytes = intToByte(length);
						System.arraycopy(sizeBytes, 0, buff, 8,
								sizeBytes.length);
						System.arraycopy(countBytes, 0, buff, 12,
								countBytes.length);
						for (int i = 1; i <= length; i++) {
							float progress = i / (float) length;
							int progress_int = (int) (progress * 100);
							if (lastProgress != progress_int) {
								lastProgress = progress_int;
								Message msg = new Message();
								msg.what = 6;
								msg.arg1 = progress_int;
								mHandler.sendMessage(msg);
							}
							packageIndex = i;
							byte[] indexBytes = intToByte(i);
							System.arraycopy(indexBytes, 0, buff, 14,
									indexBytes.length);
							byte[] lengthBytes;
							if (i != length) {
								lengthBytes = intToByte(1000);
								// In a short last packet, the bytes past the payload keep the
								// previous packet's data; the length field at offset 16 tells
								// where the payload ends.
								System.arraycopy(bufferNumber, (i - 1) * 1000
										+ 0, buff, 20, 1000);
							} else {
								lengthBytes = intToByte(size - (size / 1000)
										* 1000);
								System.arraycopy(bufferNumber, (i - 1) * 1000
										+ 0, buff, 20, (size - (size / 1000)
										* 1000));
							}
							System.arraycopy(lengthBytes, 0, buff, 16,
									lengthBytes.length);
							buff[19] = 1;
							// Cleared before each send so an acknowledgement for the previous
							// packet is not counted for this one.
							checkget = false;
							ConnectionManager.getInstance().sendData(2184,
									buff, buff.length);

							// Waits at most 5 seconds for a result-1 frame; the check under the
							// lock skips the wait if the acknowledgement already arrived.
							synchronized (o) {
								try {
									if (!checkget)
										o.wait(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// Up to two resends of the same packet, with byte 19 set to 2 and then
							// 3, each with its own 5-second wait. A packet can therefore take up
							// to 15 seconds before the upgrade is abandoned.
							if (!checkget) {
								buff[19] = 2;
								ConnectionManager.getInstance().sendData(2184,
										buff, buff.length);
								synchronized (o) {
									try {
										if (!checkget)
											o.wait(5000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								if (!checkget) {
									buff[19] = 3;
									ConnectionManager.getInstance().sendData(
											2184, buff, buff.length);
									synchronized (o) {
										try {
											if (!checkget)
												o.wait(5000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									if (!checkget) {// 升级失败
										Log.v("zk", "升级失败");
										// After three misses, byte 18 is set to 1 and the packet
										// is sent once more, the failure dialog is requested and
										// the thread stops.
										buff[18] = 1;
										int ret1 = ConnectionManager
												.getInstance().sendData(2184,
														buff, buff.length);
										Log.v("zk", "ret1 = " + ret1);
										Message msg = new Message();
										msg.what = 3;
										mHandler.sendMessage(msg);
										return;
									}
								}
							}
						}
						// Reached only when every packet was acknowledged.
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					} catch (CancelException e) {
						// Thrown only by the download loop when cancelDownload is set; the flag is
						// reset so a later download is not cancelled at once.
						Log.d("test", "取消下载啦");
						cancelDownload = false;
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(5);
					}
				}
			}.start();
		} else {
			new Thread() {
				@Override
				public void run() {
					try {
						// The package location's bytes form a single packet: size and payload
						// length are both its byte count, count and index are both 1, and the
						// buffer is 20 header bytes plus the text.
						int length = app_url.getBytes().length;
						byte[] buff = new byte[length + 20];
						System.arraycopy(verson, 0, buff, 0, verson.length);
						System.arraycopy(model, 0, buff, 4, model.length);
						byte[] sizeBytes = intToBytes(length);
						byte[] countBytes = intToByte(1);
						byte[] indexBytes = intToByte(1);
						byte[] lengthBytes = intToByte(length);
						System.arraycopy(sizeBytes, 0, buff, 8,
								sizeBytes.length);
						System.arraycopy(countBytes, 0, buff, 12,
								countBytes.length);
						System.arraycopy(indexBytes, 0, buff, 14,
								indexBytes.length);
						System.arraycopy(lengthBytes, 0, buff, 16,
								lengthBytes.length);
						buff[19] = 1;
						System.arraycopy(app_url.getBytes(), 0, buff, 20,
								app_url.getBytes().length);
						checkget = false;
						ConnectionManager.getInstance().sendData(2184, buff,
								buff.length);
						synchronized (o) {
							try {
								if (!checkget)
									o.wait(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						// Uses the same three tries as the file path, but an acknowledgement here
						// posts nothing; completion then depends on the device's result-2 frame.
						if (!checkget) {
							buff[19] = 2;
							ConnectionManager.getInstance().sendData(2184,
									buff, buff.length);
							synchronized (o) {
								try {
									if (!checkget)
										o.wait(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							if (!checkget) {
								buff[19] = 3;
								ConnectionManager.getInstance().sendData(2184,
										buff, buff.length);
								synchronized (o) {
									try {
										if (!checkget)
											o.wait(5000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								if (!checkget) {// 升级失败
									Log.v("zk", "升级失败");
									buff[18] = 1;
									int ret1 = ConnectionManager.getInstance()
											.sendData(2184, buff, buff.length);
									Log.v("zk", "ret1 = " + ret1);
									Message msg = new Message();
									msg.what = 3;
									mHandler.sendMessage(msg);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(5);
					}
				}
			}.start();
		}
	}

	/**
	 * Last percentage posted, shared by the download and packet loops. It starts at 0, so 0% is
	 * never posted by the first chunk.
	 */
	private int lastProgress;

	private void showFailure() {
		final Dialog dialog = new Dialog(VersionActivity.this,
				R.style.popupDialog);
		dialog.setContentView(R.layout.dialog_verson_failure);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		TextView tv = (TextView) dialog.findViewById(R.id.tv);
		Button btn_ok = (Button) dialog
				.findViewById(R.id.verson_failure_btn_ok);

		// mConnectStatus 0 shows the Wi-Fi prompt with the device Wi-Fi name; any other value
		// shows the generic failure text.
		if (ConnectionManager.getInstance().mConnectStatus == 0) {
			String s = getResources().getString(R.string.verson_prompt_tv2)
					+ devicewifi
					+ getResources().getString(R.string.verson_prompt_tv3)
					+ devicewifi
					+ getResources().getString(R.string.verson_prompt_tv4);
			tv.setText(s);
		} else {
			tv.setText(R.string.verson_upgrad_failure_tv2);
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});
	}

	/**
	 * 76-second countdown with one-second ticks; it writes the remaining time into tv and closes
	 * mdialog near the end.
	 */
	private class TimerCountWifi extends CountDownTimer {
		private TextView tv;
		private Dialog mdialog;

		public TimerCountWifi(long millisInFuture, long countDownInterval,
				TextView tv, Dialog dialog) {

			super(millisInFuture, countDownInterval);

			this.tv = tv;

			this.mdialog = dialog;

		}

		/**
		 * Leaves tv and mdialog unset, so onTick and onFinish need the four-argument constructor.
		 */
		public TimerCountWifi(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {

			String s = getResources().getText(R.string.verson_prompt_tv6)
					+ "76s)";
			tv.setText(s);

		}

		@Override
		public void onTick(long arg0) {

			// Shows whole seconds minus one: a tick at 75000 ms left shows "74s)".
			String s = getResources().getText(R.string.verson_prompt_tv6) + ""
					+ ((arg0 / 1000) - 1) + "s)";
			tv.setText(s);
			// With 20 seconds left the connection is restarted; at 1 second left the dialog
			// closes, and unless state 4 already arrived the upgrade controls are hidden and the
			// tv8 prompt is shown.
			if ((arg0 / 1000) == 20) {
				connect();
			}
			if ((arg0 / 1000) == 1) {
				mdialog.dismiss();

				if (!checkTime) {
					rel_new_verson.setVisibility(RelativeLayout.GONE);
					btn_upgrade.setVisibility(RelativeLayout.GONE);
					s = getResources().getString(R.string.verson_prompt_tv8);
					showPromptdialog(s);
				}

			}

		}

	}

	/**
	 * Reads the whole file into memory in 1000-byte chunks. It returns null when the file cannot
	 * be read, and the caller then throws on .length, which leads to message 5.
	 */
	private byte[] getBytes(String filePath) {
		byte[] buffer = null;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * 获取服务器端设备的版本信息。
	 * 
	 * @param urlStr
	 * @return 版本信息，失败时为null
	 */
	private String getServerVersion(String urlStr) {
		try {
			URL url = new URL(urlStr);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(60000);// 设置超时间为60秒
			conn.setReadTimeout(60000);
			InputStream input = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input,
					"GB2312"));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			ret = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return ret;
	}

	/**
	 * On a new thread, restarts ConnectionManager when it is marked runing or its uid differs from
	 * this screen's uid; it is called for state frames below 4 and by the countdown at 20 seconds.
	 */
	private void connect() {
		new Thread() {
			public void run() {
				if (ConnectionManager.getInstance().runing
						|| !ConnectionManager.getInstance().uid.equals(uid)) {
					ConnectionManager.getInstance().stop();
					ConnectionManager.getInstance().connect();
				}
			};
		}.start();
	}

	/**
	 * The back key finishes the screen only after a file download has started; before that it
	 * falls through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && isback) {

			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
