/*
 * A static list that activities join in onCreate; exitClient finishes each one and then empties
 * the list.
 */
package com.belrivia.net;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** 打开的界面，退出时全部关闭 */
public class CloseActivityClass {

	public static List<Activity> activityList = new ArrayList<Activity>();

	public static void exitClient(Context context) {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
