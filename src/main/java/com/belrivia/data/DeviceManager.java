/*
 * Keeps one process-wide set of session and playback settings, plus a list of Recorder entries,
 * and persists them in the private SharedPreferences file named device. getInstance lazily creates
 * the single instance. init must run first because it stores the Context that saveDeviceDate later
 * needs, and it then reloads fields from preferences. saveDeviceDate writes the marker value wmyb,
 * and init reloads stored values only when that marker is present, so before the first save the
 * field initializers stay in effect.
 */
package com.belrivia.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.belrivia.bean.Recorder;

import java.util.ArrayList;

public class DeviceManager {
	private static DeviceManager mDeviceManager;
	private Context context;
	private String wifiname = "";
	private String islogin = "";
	/**
	 * The -1 here is only the value before saved data is loaded; init reads missing keys as 0, so
	 * after a reload an absent index shows up as 0 rather than -1.
	 */
	private int currIndex = -1;
	private int type = -1;
	private int playIndex = -1;
	private int playtype = -1;
	private String token = "";
	private String userphone = "";
	private String userpassword = "";
	private int progress = 0;
	private int callnumber = -1;
	/**
	 * Starts as 1, but once a save marker exists init replaces it with the stored value or an
	 * empty string.
	 */
	private String idName = "1";
	private String uid = "";
	private int isMyHead = 0;
	/**
	 * Has no initializer, so it is 0 until init loads a stored value.
	 */
	private int checkUID;
	private ArrayList<Recorder> mDatas = new ArrayList<Recorder>();
	/**
	 * Returns the live list, so edits made through it are what the next saveDeviceDate writes.
	 */
	public ArrayList<Recorder> getmDatas() {
		return mDatas;
	}

	public void setmDatas(ArrayList<Recorder> mDatas) {
		this.mDatas = mDatas;
	}

	public static DeviceManager getInstance() {
		if (mDeviceManager == null) {
			mDeviceManager = new DeviceManager();
		}
		return mDeviceManager;
	}

	public void init(Context context) {
		this.context = context;
		// The list is emptied before the marker check, so even when no saved data exists the
		// recorder list comes back empty while the other fields keep their current values.
		mDatas.clear();
		SharedPreferences pref = context.getSharedPreferences("device", Activity.MODE_PRIVATE);
		if (!pref.getString("devicecode", "").equals("wmyb")) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences("device", Activity.MODE_PRIVATE);
		String filePathString;
		float time;
		int mDatasNum = preferences.getInt("mDatasNum", 0);
		// Recorders are stored as a count plus indexed keys: with mDatasNum 2, the entries are
		// read from mDatastype0, time0 and filePathString0, and then from the same keys ending in
		// 1.
		for (int i = 0; i < mDatasNum; i++) {
			int mDatastype = preferences.getInt("mDatastype" + i, 0);
			filePathString = preferences.getString("filePathString" + i, "");
			time = preferences.getFloat("time" + i, 0);
			mDatas.add(new Recorder(mDatastype, time, filePathString));
		}
		uid = preferences.getString("uid", "");
		wifiname = preferences.getString("wifiname", "");
		islogin = preferences.getString("islogin", "");
		token = preferences.getString("token", "");
		userphone = preferences.getString("userphone", "");
		idName = preferences.getString("idName", "");
		currIndex = preferences.getInt("currIndex", 0);
		progress = preferences.getInt("progress", 0);
		
		type = preferences.getInt("type", 0);
		playIndex = preferences.getInt("playIndex", 0);
		playtype = preferences.getInt("playtype", 0);
		
		callnumber = preferences.getInt("callnumber", 0);
		isMyHead = preferences.getInt("isMyHead", 0);
		checkUID = preferences.getInt("checkUID", 0);
	}

	public void saveDeviceDate() {
		SharedPreferences prefs = context.getSharedPreferences("device", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Wiping every key first drops leftovers from a longer earlier list; going from three
		// recorders to two would otherwise leave the index-2 keys behind. It also removes the
		// marker until the final commit writes it again.
		editor.clear().commit();
		editor.putInt("mDatasNum", mDatas.size());
		for (int i = 0; i < mDatas.size(); i++) {
			Recorder r = mDatas.get(i);
			editor.putInt("mDatastype" + i, r.getType());
			editor.putFloat("time" + i, r.getTime());
			editor.putString("filePathString" + i, r.getFilePathString());
		}
		// This marker is what init checks before it loads any stored value.
		editor.putString("devicecode", "wmyb");
		editor.putString("wifiname", wifiname);
		editor.putString("uid", uid);
		editor.putString("islogin", islogin);
		editor.putString("token", token);
		editor.putString("userphone", userphone);
		editor.putString("idName", idName);
		editor.putInt("currIndex", currIndex);
		editor.putInt("type", type);
		editor.putInt("playIndex", playIndex);
		editor.putInt("playtype", playtype);
		editor.putInt("progress", progress);
		editor.putInt("callnumber", callnumber);
		editor.putInt("isMyHead", isMyHead);
		editor.putInt("checkUID", checkUID);
		// commit writes synchronously, so the values are stored when this method returns.
		editor.commit();
	}

	public int getPlayIndex() {
		return playIndex;
	}

	public void setPlayIndex(int playIndex) {
		this.playIndex = playIndex;
	}

	public int getPlaytype() {
		return playtype;
	}

	public void setPlaytype(int playtype) {
		this.playtype = playtype;
	}

	public String getWifiname() {
		return wifiname;
	}

	public void setWifiname(String wifiname) {
		this.wifiname = wifiname;
	}

	public String getIslogin() {
		return islogin;
	}

	public void setIslogin(String islogin) {
		this.islogin = islogin;
	}

	public int getCurrIndex() {
		return currIndex;
	}

	public void setCurrIndex(int currIndex) {
		this.currIndex = currIndex;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	/**
	 * The password is held only in memory: neither init nor saveDeviceDate reads or writes it, so
	 * it is empty again after the process restarts.
	 */
	public String getUserpassword() {
		return userpassword;
	}

	public void setUserpassword(String userpassword) {
		this.userpassword = userpassword;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getCallnumber() {
		return callnumber;
	}

	public void setCallnumber(int callnumber) {
		this.callnumber = callnumber;
	}

	

	public String getIdName() {
		return idName;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getIsMyHead() {
		return isMyHead;
	}

	public void setIsMyHead(int isMyHead) {
		this.isMyHead = isMyHead;
	}

	public int getCheckUID() {
		return checkUID;
	}

	public void setCheckUID(int checkUID) {
		this.checkUID = checkUID;
	}
}
