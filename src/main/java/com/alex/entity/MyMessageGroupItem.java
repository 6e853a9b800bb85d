/*
 * Parses a message-group entry: a count, a sender id and a nested user profile, with 0 or -1 for
 * absent numbers.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageGroupItem extends ParseObj
{
	public int count;
	/**
	 * Created eagerly so it is never null; without a user key, its fields stay null.
	 */
	public User user = new User();
	public int userId;
	
	public MyMessageGroupItem()
	{
	}
	public class User
	{
		public String ava120;
		public String ava80;
		public String nickname;
		public String school;
		public int gendar;
		
		public void Parse(JSONObject jo) throws JSONException
		{
			ava120   = jo.has("ava120")   ? jo.getString("ava120") : "";
		    ava80    = jo.has("ava80")    ? jo.getString("ava80") : "";
		    nickname = jo.has("nickname") ? jo.getString("nickname") : "";
		    school   = jo.has("school")   ? jo.getString("school") : "";
		    gendar   = jo.has("gendar")   ? jo.getInt("gendar") : 0;
		}
	}
	public void Parse(JSONObject jo) throws JSONException
	{
		count  = jo.has("count")  ? jo.getInt("count") : 0;
		
		// getJSONObject throws if user is present but not an object, and userId is then left
		// unset.
		if (jo.has("user"))
			user.Parse(jo.getJSONObject("user"));
		
		userId = jo.has("userId") ? jo.getInt("userId") : -1;
	}
}
