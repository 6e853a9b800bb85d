/*
 * Holds a user record read from JSON. The field initializers give the same defaults Parse applies
 * to missing keys, so an unparsed HotUser and one parsed from {} hold identical values.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class HotUser {
	public int id = -1;
	public String ava120 = "";
	public String ava40 = "";
	public String ava80 = "";
	public int genre = -1;
	public String nickname = "";

	public void Parse(JSONObject json) throws JSONException {
		ava120 = json.has("ava120") ? json.getString("ava120") : "";
		ava40 = json.has("ava40") ? json.getString("ava40") : "";
		ava80 = json.has("ava80") ? json.getString("ava80") : "";
		genre = json.has("genre") ? json.getInt("genre") : -1;
		id = json.has("id") ? json.getInt("id") : -1;
		nickname = json.has("nickname") ? json.getString("nickname") : "";
	}
}
