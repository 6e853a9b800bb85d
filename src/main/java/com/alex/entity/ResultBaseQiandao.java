/*
 * Reads a code, data and message envelope, but only while errMsg is empty. A non-empty errMsg
 * makes both Parse calls do nothing.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultBaseQiandao
{
	public int code;
	public String data;
	public String message;
	public String errMsg;
	
	public ResultBaseQiandao()
	{
		errMsg = "";
	}
	public void Parse(String json) throws JSONException
	{
		if (errMsg.length()==0)
		{
			JSONObject jo = new JSONObject(json);
			code    = jo.getInt("code");
			data    = jo.getString("data");
			// Unlike ResultBase, a data text of null is kept as it is.
			message = jo.getString("message");
		}
	}
	
	public void Parse(String json,String className) throws JSONException
	{
		if (errMsg.length()==0)
		{
			JSONObject jo = new JSONObject(json);
			code    = jo.getInt("code");
			data    = jo.getString("data");
			message = jo.getString("message");
		}
	}
}
