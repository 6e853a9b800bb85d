/*
 * Maps one news entry onto fields: -1 for a missing id and an empty string for any missing text. A
 * value of the wrong type throws to the caller.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem extends ParseObj
{
	public String cover;
	public String dateline;
	public int id;
	public String link;
	public String source;
	public String title;
	
	public NewsItem()
	{
	}
	
	public void Parse(JSONObject jo) throws JSONException
	{
		cover    = jo.has("cover")    ? jo.getString("cover") : "";
		dateline = jo.has("dateline") ? jo.getString("dateline") : "";
		id       = jo.has("id")       ? jo.getInt("id") : -1;
		link     = jo.has("link")     ? jo.getString("link") : "";
		source   = jo.has("source")   ? jo.getString("source") : "";
		title    = jo.has("title")    ? jo.getString("title") : "";
	}
}
