/*
 * Parses an object holding an accept flag and an apply status, which default to false and -1 when
 * their keys are absent.
 */
package com.alex.v2.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the implicit no-argument constructor, which newInstance in BCResult needs.
 */
public class ItemViewActivity implements IJsonParse {
    public boolean accept;
	public int activityApplyStatus;
	@Override
	public void Parse(String strJson) throws JSONException {
        JSONObject jo=new JSONObject(strJson);
        this.accept=jo.has("accept") ? jo.getBoolean("accept"):false;
        this.activityApplyStatus=jo.has("activityApplyStatus") ? jo.getInt("activityApplyStatus"):-1;
	}
}
