/*
 * Maps one entry of my sign-up list. The outer fields carry my own application, while the activity
 * and its creator are filled from nested objects. Each is skipped when its key is missing or a
 * JSON null, so the defaults set at construction remain.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of my sign-ups (我报名的), an element of "list_apply_activity". status is my application
 * (2 shows as signed up), sign tells whether I have signed in, and activity is the activity
 * itself. activity is never null and keeps its defaults when the key is absent.
 */
public class ActivityWBMDItem extends ParseObj {
	public int id;
	public int status;
	public boolean sign;
	public Activity activity = new Activity();

	@Override
	public void Parse(JSONObject jo) throws JSONException {
		id = jo.has("id") ? jo.getInt("id") : -1;
		status = jo.has("status") ? jo.getInt("status") : -1;
		// getBoolean takes true or false, or the same words as strings; anything else throws.
		sign = jo.has("sign") ? jo.getBoolean("sign") : false;
		if (jo.has("activity") && !jo.isNull("activity")) {
			activity.Parse(new JSONObject(jo.getString("activity")));
		}
	}

	/**
	 * The signed-up activity. status 1 means ended. time and address are "" when absent or null,
	 * which the list reads as "hide the row".
	 */
	public class Activity {
		public int id = -1;
		public String title = "";
		public String time = "";
		public String address = "";
		public String createdTime = "";
		public int status = -1;
		/**
		 * Created with the activity and kept, so callers can read creator fields without a null
		 * test.
		 */
		public Creator creator = new Creator();

		public void Parse(JSONObject jo) throws JSONException {
			id = jo.has("id") ? jo.getInt("id") : -1;
			title = jo.has("title") ? jo.getString("title") : "";
			time = jo.has("time") && !jo.isNull("time") ? jo.getString("time") : "";
			address = jo.has("address") && !jo.isNull("address") ? jo.getString("address") : "";
			createdTime = jo.has("createdTime") ? jo.getString("createdTime") : "";
			// Separate from the outer status: this one is the activity's state, the outer one is
			// the application's.
			status = jo.has("status") ? jo.getInt("status") : -1;
			if (jo.has("creator") && !jo.isNull("creator")) {
				creator.Parse(new JSONObject(jo.getString("creator")));
			}
		}
	}
}
