/*
 * Reads one user entry with a hit count from a JSON object into public fields. When a key is
 * absent, strings become "", hits, gendar and genre become 0, and ucode, id and type become -1.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUserHitsItem extends ParseObj {

	public String ava120;
	public String ava40;
	public String ava80;
	public int ucode;
	public String description;
	public int hits;
	public int id;
	public int gendar;
	public int genre;
	public String nickname;
	public String school;
	public int type;

	@Override
	public void Parse(JSONObject jo) throws JSONException {
		ava120 = jo.has("ava120") ? jo.getString("ava120") : "";
		ava40 = jo.has("ava40") ? jo.getString("ava40") : "";
		ava80 = jo.has("ava80") ? jo.getString("ava80") : "";
		// The JSON key is code, not ucode. A value of -1 marks a missing key, which keeps it apart
		// from a real 0.
		ucode = jo.has("code") ? jo.getInt("code") : -1;
		description = jo.has("description") ? jo.getString("description") : "";
		hits = jo.has("hits") ? jo.getInt("hits") : 0;
		id = jo.has("id") ? jo.getInt("id") : -1;
		gendar = jo.has("gendar") ? jo.getInt("gendar") : 0;
		genre = jo.has("genre") ? jo.getInt("genre") : 0;
		nickname = jo.has("nickname") ? jo.getString("nickname") : "";
		school = jo.has("school") ? jo.getString("school") : "";
		type = jo.has("type") ? jo.getInt("type") : -1;
	}
}
