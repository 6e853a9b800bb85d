/*
 * Posts index-paired field names and values as a UTF-8 form to a routes endpoint and returns the
 * first line of the reply. The endpoint prefix comes from the shared `MyApp`, chosen by its debug
 * flag, and `ISWLAN` gates every request. After the reply is read, a task is queued on the UI
 * thread. If the reply carries the re-login phrase while `bSessionFailReLogin` is set, that task
 * shows a toast, finishes every activity in `BaseActivity.activityList` and opens `LoginActivity`.
 * `Post` takes arrays and `Post2` takes lists; otherwise their steps match.
 */
package com.alex.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.alex.bc3.BaseActivity;
import com.alex.bc3.LoginActivity;
import com.alex.bc3.MyApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Posts form fields to the routes endpoint and returns the first reply line. The context is held in
 * a static field, so each call replaces the previous call's value; the reply is each call's own, as
 * calls run at once on several threads.
 */
public final class HttpHelper {
	/**
	 * Rebuilt on each call as the prefix plus "client/routes.do", so this initial value is
	 * replaced before any request uses it.
	 */
	private static String URL_PRE="web/client/routes.do";
	/**
	 * Must be assigned before either method runs. It supplies the network gate, the debug switch,
	 * both URL prefixes and the one-shot re-login flag.
	 */
	public static MyApp myApp;
	/**
	 * Read later by the queued UI task for the toast and the login intent.
	 */
	private static Context context;
	/**
	 * Names and values pair by index, so `strParamValue` must be at least as long as
	 * `strParamName`. For example, names {"a","b"} with values {"1","2"} send the body a=1&b=2.
	 * `context` is cast to `Activity` to reach the UI thread.
	 */
	public static String Post(String strParamName[], String strParamValue[], Context context)
	{		
		// Returns null without sending anything when the network flag is off, so callers must
		// handle null.
		if (!myApp.ISWLAN)return null;
		HttpHelper.context = context;		
		String line = "";
		if(myApp.bDebug)HttpHelper.URL_PRE=myApp.URL_PRE_DEBUG+"client/routes.do";
		else HttpHelper.URL_PRE=myApp.URL_PRE_RELEASE+"client/routes.do";
		
		HttpPost postRequest = new HttpPost(HttpHelper.URL_PRE);  
		String strTemp=URL_PRE+"?";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (int i=0;i<strParamName.length;i++) 
		{
			nameValuePairs.add(new BasicNameValuePair(strParamName[i], strParamValue[i]));
			strTemp+=strParamName[i]+"="+strParamValue[i]+"&";
		}		
		
		strTemp.substring(0, strTemp.length()-1);
		
		UrlEncodedFormEntity entityRequest = null;
		try {
			// UTF-8 form encoding percent-encodes non-ASCII values in the body.
			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		postRequest.setEntity(entityRequest);
		
		// Each call builds a new client, so no connection state carries over between calls.
		HttpClient httpClient = new DefaultHttpClient();		
		HttpResponse response = null;		
		try {
			response = httpClient.execute(postRequest);			
		} catch (ClientProtocolException e) {
			Log.e("LOGIN", "ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("LOGIN", "IOException");
			e.printStackTrace();
		}
		
		InputStream is = null;	
		try {
			is = response.getEntity().getContent();
		} catch (IllegalStateException e) {
			e.printStackTrace();	
			Log.e("LOGIN", "IllegalStateException");
		} catch (IOException e) {
			e.printStackTrace();		
			Log.e("LOGIN", "IOException2");
		}
				
		// No charset is given, so the reply is decoded with the platform default.
		BufferedReader brReader = new BufferedReader(new InputStreamReader(is));
		try {
			// Only the first line is kept. An empty body yields null.
			line = brReader.readLine();
		} catch (IOException e1) {
			Log.e("LOGIN", "IOException3");
			e1.printStackTrace();
		}
		try {				
			brReader.close();
		} catch (IOException e) {
			Log.e("LOGIN", "IOException4");
			e.printStackTrace();
		}		
		
		// Copied to a final local so the anonymous task can capture it.
		final String strRet = line;
		try{		
			((Activity) HttpHelper.context).runOnUiThread(new Runnable() {
				// Runs on the UI thread after this method may already have returned its value.
				public void run() {
					// a session-expired reply sends the user back to the login screen once
		    		if(strRet != null && strRet.contains("请重新登录")){
		    			// The flag makes the logout sequence happen once until other code sets it
		    			// again.
		    			if(myApp.bSessionFailReLogin){
		    				try {
		    					Toast.makeText(HttpHelper.context, "您的账号在其他设备登录, 请重新登录", Toast.LENGTH_SHORT).show();	        			
		    					// Finishes each tracked activity before starting the login screen.
		    					for (int i = 0; i < BaseActivity.activityList.size(); i++) {
		    						 BaseActivity.activityList.get(i).finish();
		    					}		
		    					HttpHelper.context.startActivity(new Intent(HttpHelper.context, LoginActivity.class));
		    				} catch (Exception e) {
		    					e.printStackTrace();
		    					Log.e("HttpHelper", e.getLocalizedMessage());
		    				} 
		    			}
		    			// Cleared on every re-login reply, whether or not the sequence ran.
		    			myApp.bSessionFailReLogin=false;
		    		}						
		    	}
		    });
		}catch(Exception e){
			e.printStackTrace();
			Log.e("HttpHelper", e.getLocalizedMessage());
		}	
		
		// The raw first line is returned even when it triggered the re-login.
		return strRet;
	}
	
	/**
	 * Uses the same steps as `Post`, but reads names and values from lists paired by index, so
	 * `strParamValue` needs at least `strParamName.size()` entries.
	 */
	public static String Post2(List<String> strParamName, List<String> strParamValue, Context context)
	{	
		// Returns null when the network flag is off, as in `Post`.
		if (!myApp.ISWLAN)return null;
		HttpHelper.context = context;		
		String line = "";
		if(myApp.bDebug)HttpHelper.URL_PRE=myApp.URL_PRE_DEBUG+"client/routes.do";
		else HttpHelper.URL_PRE=myApp.URL_PRE_RELEASE+"client/routes.do";
		HttpPost postRequest = new HttpPost(HttpHelper.URL_PRE);  
		String strTemp=URL_PRE+"?";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		for (int i=0;i<strParamName.size();i++) 
		{
			nameValuePairs.add(new BasicNameValuePair(strParamName.get(i), strParamValue.get(i)));
			strTemp+=strParamName.get(i)+"="+strParamValue.get(i)+"&";
		}		
		
		strTemp.substring(0, strTemp.length()-1);
		((Activity) HttpHelper.context).runOnUiThread(new Runnable() {
			public void run() {
			}
		});	
		
		UrlEncodedFormEntity entityRequest = null;
		try {
			// Body encoding and request handling below match `Post`.
			entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		postRequest.setEntity(entityRequest);
		
		HttpClient httpClient = new DefaultHttpClient();		
		HttpResponse response = null;		
		try {
			response = httpClient.execute(postRequest);
		} catch (ClientProtocolException e) {
			Log.e("LOGIN", "ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("LOGIN", "IOException");
			e.printStackTrace();
		}
		
		InputStream is = null;	
		try {
			is = response.getEntity().getContent();
		} catch (IllegalStateException e) {
			e.printStackTrace();	
			Log.e("LOGIN", "IllegalStateException");
		} catch (IOException e) {
			e.printStackTrace();		
			Log.e("LOGIN", "IOException2");
		}
				
		BufferedReader brReader = new BufferedReader(new InputStreamReader(is));
		try {
			// Keeps only the first reply line, and null on an empty body.
			line = brReader.readLine();
		} catch (IOException e1) {
			Log.e("LOGIN", "IOException3");
			e1.printStackTrace();
		}
		try {				
			brReader.close();
		} catch (IOException e) {
			Log.e("LOGIN", "IOException4");
			e.printStackTrace();
		}		
		
		final String strRet = line;
		try{		
			((Activity) HttpHelper.context).runOnUiThread(new Runnable() {
				public void run() {
					// a session-expired reply sends the user back to the login screen once
		    		if(strRet != null && strRet.contains("请重新登录")){
		    			// Shares the one-shot flag with `Post`, so whichever call sees the phrase
		    			// first runs the logout.
		    			if(myApp.bSessionFailReLogin){
		    				try {
		    					Toast.makeText(HttpHelper.context, "您的账号在其他设备登录, 请重新登录.", Toast.LENGTH_SHORT).show();	        			
		    					for (int i = 0; i < BaseActivity.activityList.size(); i++) {
		    						 BaseActivity.activityList.get(i).finish();
		    					}		
		    					HttpHelper.context.startActivity(new Intent(HttpHelper.context, LoginActivity.class));
		    				} catch (Exception e) {
		    					e.printStackTrace();
		    					Log.e("HttpHelper", e.getLocalizedMessage());
		    				} 
		    			}
		    			myApp.bSessionFailReLogin=false;
		    		}						
		    	}
		    });
		}catch(Exception e){
			e.printStackTrace();
			Log.e("HttpHelper", e.getLocalizedMessage());
		}	
		
		// Returns the reply line unchanged whatever the UI task decides.
		return strRet;
	}
}
