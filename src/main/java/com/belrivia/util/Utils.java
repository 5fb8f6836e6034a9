/*
 * Shows a short toast from a string resource id.
 */
package com.belrivia.util;

import android.content.Context;
import android.widget.Toast;

public class Utils {

	public static void toast(Context context, int res) {
		Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
	}
}
