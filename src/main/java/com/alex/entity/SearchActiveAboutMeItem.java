/*
 * Parses one activity entry: counts, title, status, place and time with visibility flags, a
 * creation time and a nested creator. Absent numbers become -1, absent text an empty string and
 * absent flags false. The creator object is created eagerly, so it is never null even when the
 * JSON has none.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActiveAboutMeItem extends ParseObj
{
	public int applicantNum;
	public int commentNum;
	public Creator creator = new Creator();
	public int down;
	public int id;
	public int status;
	public String title;
	public int up;
	
	public String address;
	public String time;
	public boolean timeVisibility;
	public boolean addressVisibility;
	
	public String createdTime;
	
	/**
	 * Parse never sets bChecked, so it keeps whatever value the caller gives it.
	 */
	public boolean bChecked;
	public SearchActiveAboutMeItem()
	{
	}
	
	public class Creator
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

		    // Reads the key gener as it stands, defaulting to -1.
		    gener    = jo.has("gener")    ? jo.getInt("gener"): -1;
		    
		    nickname = jo.has("nickname") ? jo.getString("nickname") : "";
		}
	}
	
	public void Parse(JSONObject jo) throws JSONException
	{
		applicantNum = jo.has("applicantNum") ? jo.getInt("applicantNum") : -1;
		commentNum   = jo.has("commentNum") ? jo.getInt("commentNum") : -1;
		down         = jo.has("down") ? jo.getInt("down") : -1;
		id           = jo.has("id") ? jo.getInt("id") : -1;
		status       = jo.has("status") ? jo.getInt("status") : -1;
		title        = jo.has("title") ? jo.getString("title") : "";
		up           = jo.has("up") ? jo.getInt("up") : -1; 
		
		address = jo.has("address") ? jo.getString("address") : "";
		time    = jo.has("time")    ? jo.getString("time") : "";
		timeVisibility     = jo.has("timeVisibility") ? jo.getBoolean("timeVisibility") : false;
		addressVisibility  = jo.has("addressVisibility") ? jo.getBoolean("addressVisibility") : false;
		
		createdTime  = jo.has("createdTime") ? jo.getString("createdTime") : "";
		
		// creator is read as text and reparsed as an object. A value that is not object text
		// throws to the caller after all other fields are set.
		if (jo.has("creator"))
			creator.Parse(new JSONObject(jo.getString("creator")));
	}
}
