/*
 * Parses one activity notice: the referenced activity, a creation time, a type and the sending
 * user. Each nested object is created up front, so it is never null.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActiveItem extends ParseObj
{
	public Activity activity = new Activity();
	public String createdTime;
	public int type;
	public User user = new User();
	
	public boolean bChecked;
	public SearchActiveItem()
	{
	}
	
	public class Activity
	{
		public int id;
		public String title;
		
		public void Parse(JSONObject jo) throws JSONException
		{
			id    = jo.has("id")    ? jo.getInt("id") : -1;
			title = jo.has("title") ? jo.getString("title") : "";
		}
	}
	
	public class User
	{
		public String ava120;
		public String ava40;
		public String ava80;
		public int id;
		public int gener;
		public String nickname;
		
		public void Parse(JSONObject jo) throws JSONException
		{
			ava120   = jo.has("ava120")   ? jo.getString("ava120") : "";
			ava40    = jo.has("ava40")    ? jo.getString("ava40") : "";
			ava80    = jo.has("ava80")    ? jo.getString("ava80") : "";            
		    id       = jo.has("id")       ? jo.getInt("id") : -1;

		    gener    = jo.has("gener")    ? jo.getInt("gener"): -1;
		    
		    nickname = jo.has("nickname") ? jo.getString("nickname") : "";
		}
	}
	
	public void Parse(JSONObject jo) throws JSONException
	{
		// getJSONObject throws if activity is present but not an object.
		if (jo.has("activity"))
			activity.Parse(jo.getJSONObject("activity"));
		
		createdTime  = jo.has("createdTime") ? jo.getString("createdTime") : "";
		// Any time text containing null, such as a JSON null read as text, becomes empty.
		createdTime  = createdTime.contains("null") ? "" : createdTime;
		
		type = jo.has("type") ? jo.getInt("type") : -1;

		// A JSON-null sender reads as the text null and is skipped, leaving the user fields null.
		if (jo.has("sender") && (!jo.getString("sender").contains("null")) )
			user.Parse(jo.getJSONObject("sender"));
	}
}
