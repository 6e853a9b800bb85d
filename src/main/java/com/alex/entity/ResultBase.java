/*
 * Reads the code, data and message envelope that result subclasses parse first. data is kept as
 * text so that subclasses can parse it further.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultBase
{
	public int code;
	public String data;
	public String message;
	public String errMsg;
	
	public ResultBase()
	{
		errMsg = "";
	}
	public void Parse(String json) throws JSONException
	{
			JSONObject jo = new JSONObject(json);
			code    = jo.getInt("code");
			data    = jo.getString("data");
			// Data that reads as the text null becomes "{}", so a subclass's new JSONObject(data)
			// still works.
			if (data.compareTo("null") == 0) data="{}";
			message = jo.getString("message");
			// errMsg mirrors the server message whether or not code signals success.
			errMsg = message;
	}
	
	/**
	 * className is not used; this overload behaves the same as the one above.
	 */
	public void Parse(String json,String className) throws JSONException
	{
			JSONObject jo = new JSONObject(json);
			code    = jo.getInt("code");
			data    = jo.getString("data");
			if (data.compareTo("null") == 0) data="{}";
			message = jo.getString("message");
			errMsg = message;
	}
}
