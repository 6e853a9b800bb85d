/*
 * Maps one activity of my posted list into flat fields, with -1 for missing numbers and "" for
 * missing text.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity I posted (我发布的), an element of "list_post_activity". status is 0 open, 1 ended
 * or 2 cancelled. time and address are "" when absent or null.
 */
public class ActivityWFBDItem extends ParseObj {
	public int id;
	public String title;
	public String time;
	public String address;
	public String createdTime;
	public int status;

	@Override
	public void Parse(JSONObject jo) throws JSONException {
		id = jo.has("id") ? jo.getInt("id") : -1;
		title = jo.has("title") ? jo.getString("title") : "";
		// A JSON null time or address also becomes "", not the text "null".
		time = jo.has("time") && !jo.isNull("time") ? jo.getString("time") : "";
		address = jo.has("address") && !jo.isNull("address") ? jo.getString("address") : "";
		createdTime = jo.has("createdTime") ? jo.getString("createdTime") : "";
		// -1 when absent, apart from the three states.
		status = jo.has("status") ? jo.getInt("status") : -1;
	}
}
