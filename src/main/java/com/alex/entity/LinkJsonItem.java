/*
 * Reads a link's share flag, URL and text from JSON, giving false or an empty string for absent
 * keys.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkJsonItem 
{
	public boolean share;
	public String link;
	public String text;
	
	public LinkJsonItem()
	{
	}
	
	public void Parse(JSONObject jo) throws JSONException
	{
		share = jo.has("share") ? jo.getBoolean("share") : false;
		link = jo.has("link") ? jo.getString("link") : "";
		text = jo.has("text") ? jo.getString("text") : "";
	}
}
