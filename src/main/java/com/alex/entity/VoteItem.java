/*
 * Parses one vote record: activity title, comment text, created time, ids, type, and nested user
 * and owner objects. Both nested objects are read as strings and then parsed again as JSON. When
 * owner is absent, the owner id falls back to the user id.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteItem extends ParseObj {

	public String activityTitle;
	public String commentContent;
	public String createdTime;
	public int id;
	public Owner owner;
	public int targetId;
	public int type;
	public User user;

	public class User {
		public String ava40;
		public String ava80;
		public String ava120;
		public int gener;
		public int id;
		public String nickname;

		public void Parse(JSONObject jo) throws JSONException {
			ava120 = jo.has("ava120") ? jo.getString("ava120") : "";
			ava40 = jo.has("ava40") ? jo.getString("ava40") : "";
			ava80 = jo.has("ava80") ? jo.getString("ava80") : "";
			// This reads the key gener, not gendar. A missing key gives -1.
			gener = jo.has("gener") ? jo.getInt("gener") : -1;
			id = jo.has("id") ? jo.getInt("id") : -1;
			nickname = jo.has("nickname") ? jo.getString("nickname") : "";
		}
	}

	public class Owner {
		public int id;
		public String nickname;

		public void Parse(JSONObject jo) throws JSONException {
			id = jo.has("id") ? jo.getInt("id") : -1;
			nickname = jo.has("nickname") ? jo.getString("nickname") : "";
		}
	}

	public VoteItem() {
		user = new User();
		owner = new Owner();
	}

	@Override
	public void Parse(JSONObject jo) throws JSONException {
		activityTitle = jo.has("activityTitle") ? jo.getString("activityTitle") : "";
		commentContent = jo.has("commentContent") ? jo.getString("commentContent")
				: "";
		// A missing createdTime gets a fixed timestamp string, so the field is never empty.
		createdTime = jo.has("createdTime") ? jo.getString("createdTime")
				: "2014-01-01T00:00:00";
		id = jo.has("id") ? jo.getInt("id") : -1;
		targetId = jo.has("targetId") ? jo.getInt("targetId") : -1;
		type = jo.has("type") ? jo.getInt("type") : -1;
		if (jo.has("user")) {
			user.Parse(new JSONObject((String) jo.getString("user")));
		}
		// user is parsed first, so the fallback below copies the id that was just read. If user is
		// also absent, owner.id becomes the unparsed user id, which is 0.
		if (jo.has("owner")) {
			owner.Parse(new JSONObject((String) jo.getString("owner")));
		}else {
			owner.id = user.id;
		}
	}
}
