/*
 * Parses one record made of an address, notes, a sign flag with its time, a status, a time, and a
 * nested user. Any of the four text fields that contains "null" is blanked. isChecked is never
 * read from JSON.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewSignItem extends ParseObj {

	public String address;
	public int id;
	public String notes;
	public boolean sign;
	public String signTime;
	public int status;
	public String time;
	public User user;
	//若选中
	public boolean isChecked = false;

	public class User {
		public String ava120;
		public String ava40;
		public String ava80;
		public int gendar;
		public int genre;
		public int id;
		public String nickname;
		public String school;

		public void Parse(JSONObject jo) throws JSONException {
			ava120 = jo.has("ava120") ? jo.getString("ava120") : "";
			ava40 = jo.has("ava40") ? jo.getString("ava40") : "";
			ava80 = jo.has("ava80") ? jo.getString("ava80") : "";
			gendar = jo.has("gendar") ? jo.getInt("gendar") : 0;
			genre = jo.has("genre") ? jo.getInt("genre") : 0;
			// id is -1 when the key is missing. The other ints default to 0.
			id = jo.has("id") ? jo.getInt("id") : -1;
			nickname = jo.has("nickname") ? jo.getString("nickname") : "";
			school = jo.has("school") ? jo.getString("school") : "";
		}

	}

	/**
	 * user is created in advance, so it is non-null even when the JSON has no user key.
	 */
	public ViewSignItem() {
		user = new User();
	}

	@Override
	public void Parse(JSONObject jo) throws JSONException {
		address = jo.has("address") ? jo.getString("address") : "";
		// An address that contains the text "null", as a JSON null does when read through
		// getString, is replaced with "".
		address = address.contains("null") ? "" : address;
		id = jo.has("id") ? jo.getInt("id") : -1;
		notes = jo.has("notes") ? jo.getString("notes") : "";
		notes = notes.contains("null") ? "" : notes;
		sign = jo.has("sign") ? jo.getBoolean("sign") : false;
		signTime = jo.has("signTime") ? jo.getString("signTime") : "";
		signTime = signTime.contains("null") ? "" : signTime;
		status = jo.has("status") ? jo.getInt("status") : 0;
		time = jo.has("time") ? jo.getString("time") : "";
		time = time.contains("null") ? "" : time;
		if (jo.has("user")) {
			user.Parse(jo.getJSONObject("user"));
		}
	}
}
