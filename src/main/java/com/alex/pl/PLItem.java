/*
 * Fills one comment from JSON, falling back to empty strings for missing keys.
 */
package com.alex.pl;

import com.alex.entity.Creator;
import com.alex.entity.ParseObj;

import org.json.JSONException;
import org.json.JSONObject;

public class PLItem extends ParseObj {

	/**
	 * Created up front, so it is never null even when the JSON has no authorUser.
	 */
	public Creator authorUser = new Creator();
	
	public String content;
	
	public String createdTime;
	
	@Override
	public void Parse(JSONObject jo) throws JSONException {
		if (jo.has("authorUser")) {
			this.authorUser.Parse(jo.getJSONObject("authorUser"));
		}
		this.content = jo.has("content") ? jo.getString("content") : "";
		this.createdTime = jo.has("createdTime") ? jo.getString("createdTime") : "";
		// A JSON null read by getString yields "null", so such a time becomes an empty string.
		this.createdTime = this.createdTime.contains("null") ? "" : this.createdTime;
	}

}
