/*
 * Reports whether the device has an active network that is currently connected, by asking the
 * connectivity system service for its active network info.
 */
package com.belrivia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DSPUtil {

	public static boolean isNetworkConnectInternet(Context context){
		  ConnectivityManager conManager =
		             (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		         NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		         // With no active network the info is null, and the method returns false rather
		         // than throwing.
		         if (networkInfo != null)
		         {
		             if (networkInfo.isConnected()) 
		             {
		            	 return true;
		             } 
		         }
		         return false;
	}
}
