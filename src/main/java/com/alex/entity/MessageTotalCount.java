/*
 * Reads unread counts. The top level gives code, a message text and data, and the data object
 * gives the message, activity and new-app counts, each 0 when absent.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTotalCount extends ParseObj 
{
	public int code;
	public String strMessage;
	public String data;
	
	public int message;
	public int activity;
	public int totalNewApp;
	
	public MessageTotalCount() 
	{
	}

	public void Parse(JSONObject jo) throws JSONException
	{
		code       = jo.has("code")    ? jo.getInt("code") : -1;
		strMessage    = jo.has("message") ? jo.getString("message") : ""; 
		data = jo.has("data") ? jo.getString("data") : ""; 
		// data must be an object; if it is missing or not one, this throws to the caller after the
		// three fields above are set.
		JSONObject jo_data = jo.getJSONObject("data");
		message = jo_data.has("message") ? jo_data.getInt("message") : 0;
		activity = jo_data.has("activity") ? jo_data.getInt("activity") : 0;
		totalNewApp = jo_data.has("totalNewApp") ? jo_data.getInt("totalNewApp") : 0;
	}
}
