/*
 * Reads a partner's id and nickname from JSON, giving -1 and an empty string when either key is
 * absent.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerItem 
{
	public int id;
	public String nickname;
	
	public PartnerItem()
	{
	}
	
	public void Parse(JSONObject jo) throws JSONException
	{
		id       = jo.has("id")       ? jo.getInt("id") : -1;
		nickname = jo.has("nickname") ? jo.getString("nickname") : "";
	}
}
