/*
 * Maps one entry of my reactions list. Top-level fields default to -1 or "". The nested activity
 * and owner are parsed from their text only when their keys exist; otherwise their defaults
 * remain.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of my reactions (我表态的), an element of "list_vote_activity". type is 0 like, 1 dislike or
 * 2 comment; commentContent is set for comments. activity and owner are never null.
 */
public class ActivityWBTDItem extends ParseObj {
	public int id;
	public int type;
	public String activityTitle;
	public String commentContent;
	public Activity activity = new Activity();
	public Owner owner = new Owner();

	@Override
	public void Parse(JSONObject jo) throws JSONException {
		id = jo.has("id") ? jo.getInt("id") : -1;
		// -1 when missing, which matches none of the three types.
		type = jo.has("type") ? jo.getInt("type") : -1;
		activityTitle = jo.has("activityTitle") ? jo.getString("activityTitle") : "";
		commentContent = jo.has("commentContent") ? jo.getString("commentContent") : "";
		if (jo.has("activity")) {
			// The text is parsed as a JSON object, so the key must hold an object or a JSON string
			// of one.
			activity.Parse(new JSONObject(jo.getString("activity")));
		}
		if (jo.has("owner")) {
			owner.Parse(new JSONObject(jo.getString("owner")));
		}
	}

	/**
	 * The activity reacted to.
	 */
	public class Activity {
		/**
		 * Defaults that stay when "activity" is missing.
		 */
		public int id = -1;
		public String createdTime = "";

		public void Parse(JSONObject jo) throws JSONException {
			id = jo.has("id") ? jo.getInt("id") : -1;
			createdTime = jo.has("createdTime") ? jo.getString("createdTime") : "";
		}
	}

	/**
	 * The user who posted the activity.
	 */
	public class Owner {
		public String nickname = "";

		public void Parse(JSONObject jo) throws JSONException {
			nickname = jo.has("nickname") ? jo.getString("nickname") : "";
		}
	}
}
