/*
 * Fills a friend's profile fields from a JSON object, using an empty string for each absent text
 * key and -1 for each absent number.
 */
package com.alex.friend;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend {
	public String ava120;
	public String ava40;
	public String ava80;
	public int gendar;
	public int gener;
	public int id;
	public int ucode;
	public String nickname;
	public String school;
	public String mobile;

	public void Parse(JSONObject jo) throws JSONException {
		ava120 = jo.has("ava120") ? jo.getString("ava120") : "";
		ava40 = jo.has("ava40") ? jo.getString("ava40") : "";
		ava80 = jo.has("ava80") ? jo.getString("ava80") : "";
		gendar = jo.has("gendar") ? jo.getInt("gendar") : -1;
		gener = jo.has("gener") ? jo.getInt("gener") : -1;
		id = jo.has("id") ? jo.getInt("id") : -1;
		// The ucode field is read from the JSON key "code".
		ucode = jo.has("code") ? jo.getInt("code") : -1;
		nickname = jo.has("nickname") ? jo.getString("nickname") : "";
		school = jo.has("school") ? jo.getString("school") : "";
		mobile = jo.has("mobile") ? jo.getString("mobile") : "";
	}

}
