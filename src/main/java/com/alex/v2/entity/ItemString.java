/*
 * Stores the given data text unchanged in data; nothing is parsed, so it never throws.
 */
package com.alex.v2.entity;

import org.json.JSONException;

public class ItemString implements IJsonParse{
	public String data;
	public ItemString(){}
	@Override
	public void Parse(String strJson) throws JSONException {
		data=strJson;
	}
}
