/*
 * Maps one recommended-app entry to four fields, read once by Parse, with defaults for absent
 * keys.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recommended app from method "apps". icon is an image path relative to the image base, and
 * link is the page the app opens. A missing id becomes -1 and missing strings become "".
 */
public class AppRecommendItem extends ParseObj {
	public int id;
	public String name;
	public String icon;
	public String link;

	@Override
	public void Parse(JSONObject jo) throws JSONException {
		// getInt also takes a numeric string; any other text throws and ends the parse.
		id = jo.has("id") ? jo.getInt("id") : -1;
		name = jo.has("name") ? jo.getString("name") : "";
		icon = jo.has("icon") ? jo.getString("icon") : "";
		link = jo.has("link") ? jo.getString("link") : "";
	}
}
