/*
 * Builds the list of days that have activities from the raw reply, checking the reply code itself.
 */
package com.alex.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The days of a calendar window that have activities, from "list_calendar_activity". Parse gets
 * the whole reply envelope and reads its data array of "yyyy-MM-dd" dates (a time after the date
 * is ignored). A failed reply or a missing data leaves list empty.
 */
public class CalendarActivityItem extends ParseObj {
	public List<Date> list = new ArrayList<Date>();

	@Override
	public void Parse(JSONObject jo) throws JSONException {
		int code = jo.has("code") ? jo.getInt("code") : -1;
		if (code != 0 || !jo.has("data") || jo.isNull("data")) {
			return;
		}
		// Dates are read in the device's default time zone, each at midnight of its day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		JSONArray ja = jo.getJSONArray("data");
		for (int i = 0; i < ja.length(); i++) {
			// A bad entry is only logged and the loop goes on, so one wrong string drops just that
			// day.
			try {
				list.add(sdf.parse(ja.getString(i)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
