/*
 * Reads one vote user entry: three avatar strings, id and genre. A missing id becomes -1 and a
 * missing genre becomes 0.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteUserItem extends ParseObj {

	
	public String ava120;
	public String ava40;
	public String ava80;
	public int id;
	public int genre;
	
	@Override
	public void Parse(JSONObject jo) throws JSONException {
		ava120 = jo.has("ava120") ? jo.getString("ava120") : "";
		ava40 = jo.has("ava40") ? jo.getString("ava40") : "";
		ava80 = jo.has("ava80") ? jo.getString("ava80") : "";
		id = jo.has("id") ? jo.getInt("id") : -1;
		genre = jo.has("genre") ? jo.getInt("genre") : 0;
	}

}
