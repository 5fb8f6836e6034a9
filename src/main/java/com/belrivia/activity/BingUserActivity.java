/*
 * Sends the account token saved under "account" to HttpURL.URL_BINDUSER as a form POST on a worker
 * thread. When the JSON reply has an err of "0" or "1", its msg is shown as a toast. Any failure
 * shows the net_failure string.
 */
package com.belrivia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.belrivia.net.CloseActivityClass;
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

public class BingUserActivity extends Activity {
	
	
	private Dialog mDialog;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bing_user);
		sp= getSharedPreferences("account", Context.MODE_PRIVATE);
		CloseActivityClass.activityList.add(this);
	}
	
	public void cliclBing(View v){
		// Returns an empty string when no token is stored; in that case nothing is sent.
		final String token=  sp.getString("token", "");
		
		if(!token.equals("")){
			// The request runs off the main thread, and every message to the user goes back
			// through toast().
			new Thread(){
				public void run() {
					
					    try {
					        HttpPost httpRequest =new HttpPost(HttpURL.URL_BINDUSER);
					 
					        //Post运作传送变量必须用NameValuePair[]数组储存
					        List <NameValuePair> parms = new ArrayList <NameValuePair>();
					        parms.add(new BasicNameValuePair("token",token));
					        // clientId is always sent as "1".
					        parms.add(new BasicNameValuePair("clientId","1"));
					        httpRequest.setEntity(new UrlEncodedFormEntity(parms, "UTF-8")); 
					        //发出HTTP request
					        HttpClient clent = new DefaultHttpClient();
					    	// Connect and read timeouts are both 5000 ms; exceeding either throws
					    	// and leads to the net_failure toast.
					    	HttpConnectionParams.setConnectionTimeout(clent.getParams(), 5000);  //请求超时
					    	HttpConnectionParams.setSoTimeout(clent.getParams(), 5000);  //读取超时
					        HttpResponse httpResponse=clent.execute(httpRequest);
					 
					        //取得HTTP response
					        String result = EntityUtils.toString(httpResponse.getEntity());  
					        clent.getConnectionManager().shutdown();
					        Log.i("wifi", "result = "+ result);
					   
					        JSONObject json = new JSONObject(result);
					        String err = json.getString("err");
					    		 
					    	// err values "0" and "1" are handled the same way; any other value
					    	// only logs the result and shows no toast.
					    	if(err.equals("0")){
					    		String msg = json.getString("msg");
					    		Log.i("wifi", "msg = "+msg);
					    		toast(msg);
					    	}else if(err.equals("1")){
					    		String msg = json.getString("msg");
					    		Log.i("wifi", "msg = "+msg);
					    		toast(msg);
							 }
					        
					    } catch (Exception e) {
					        e.printStackTrace();
					        toast(getString(R.string.net_failure));
					    }
				};
			}.start();
		}
		
	}
	
	private void toast(final String id) {
		// Posts to the UI thread because callers are on the worker thread; any shown mDialog is
		// dismissed first.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(BingUserActivity.this, id, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
