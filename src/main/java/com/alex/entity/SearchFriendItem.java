/*
 * Parses one user found by a search into profile fields: -1 for a missing id, 0 for other missing
 * numbers and an empty string for missing text.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendItem extends ParseObj
{
	public String ava120;
	public String ava40;
	public String ava80;
	public int id;
	public int gendar;
	public int genre;
	public int type;
	public String mobile;
	public String nickname;
	public String school;
	
	public boolean selected;
	
	public SearchFriendItem()
	{
	}
	
	public void Parse(JSONObject jo) throws JSONException
	{
		// selected is reset on every parse, so an item refilled from new JSON starts unselected.
		selected = false;

		ava120   = jo.has("ava120")   ? jo.getString("ava120") : "";
		ava40    = jo.has("ava40")    ? jo.getString("ava40") : "";
		ava80    = jo.has("ava80")    ? jo.getString("ava80") : "";            
	    id       = jo.has("id")       ? jo.getInt("id") : -1;
	    gendar   = jo.has("gendar")   ? jo.getInt("gendar") : 0;
	    genre    = jo.has("genre")    ? jo.getInt("genre") : 0;
	    type     = jo.has("type")     ? jo.getInt("type") : 0;
	    mobile   = jo.has("mobile")   ? jo.getString("mobile") : "";
	    nickname = jo.has("nickname") ? jo.getString("nickname") : "";
	    school   = jo.has("school")   ? jo.getString("school") : "";
	}
}
