/*
 * Declares three parse entry points: one from a JSON object, and two from a raw response string.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public interface IParse {
	public void Parse(JSONObject json) throws JSONException;

	public void ParseInt(String result) throws NumberFormatException;
	
	public void ParseString(String result) throws NumberFormatException;
}
