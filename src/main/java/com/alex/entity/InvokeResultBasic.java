/*
 * Parses the envelope through the base, then turns its data text into a new item of the named
 * class.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply whose data is one object, parsed into item.
 */
public class InvokeResultBasic<TItem extends ParseObj> extends ResultBase {
	public TItem item;
	public String json;

	@Override
	public void Parse(String json, String className) throws JSONException {
		super.Parse(json, className);
		// A non-zero code returns before item is created, so item stays unset.
		if (code != 0) return;
		try {
			item = new Generic().getObject(Class.forName(className));
		} catch (Exception e) {
			// Reflection failures become a JSONException, so callers handle one exception type.
			throw new JSONException(e.toString());
		}
		item.Parse(new JSONObject(data));
	}
}
