/*
 * Maps a JSON user profile into nested objects: the user's own details, a friendship flag, a
 * counter, and a list of track entries, each with an activity and that activity's creator. Parse
 * hands each sub-object to the matching inner class's Parse. The constructors create those inner
 * objects in advance, so they are never null even when their key is absent. A missing scalar key
 * falls back to "", 0 or -1 instead of throwing.
 */
package com.alex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaInfoItem extends ParseObj {

	public boolean isFriended;
	public UserTracks userTracks;
	public User user;
	public int toggerNum;

	/**
	 * One entry in the track list. activity is created in advance but filled only when the JSON
	 * has an activity key. Without that key, its title and id stay null.
	 */
	public class ResultItem {
		public Integer type;
		public Activity activity;
		public String createdTime;

		public ResultItem() {
			activity = new Activity();
		}

		public void Parse(JSONObject jo) throws JSONException {
			if (jo.has("activity")) {
				activity.Parse(jo.getJSONObject("activity"));
			}
			createdTime = jo.has("createdTime") ? jo.getString("createdTime")
					: "";
			type = jo.has("type") ? jo.getInt("type") : 0;
		}
	}

	public class UserTracks {
		public List<ResultItem> results;
		public int totalCount;

		public UserTracks() {
			results = new ArrayList<ResultItem>();
		}

		/**
		 * Items are added to the existing results list, so calling Parse twice on one instance
		 * keeps the entries from both calls.
		 */
		public void Parse(JSONObject jo) throws JSONException {
			if (jo.has("results")) {
				JSONArray ja = jo.getJSONArray("results");
				for (int i = 0; i < ja.length(); i++) {
					ResultItem item = new ResultItem();
					item.Parse(ja.getJSONObject(i));
					results.add(item);
				}
			}
			totalCount = jo.has("totalCount") ? jo.getInt("totalCount") : 0;
		}
	}

	public class User {
		public String ava120;
		public String ava40;
		public String ava80;
		public int ucode;
		public String description;
		public int hits;
		public int id;
		public int gendar;
		public int genre;
		public String mobile;
		public String nickname;
		public String school;
		public int type;

		public void Parse(JSONObject jo) throws JSONException {
			ava120 = jo.has("ava120") ? jo.getString("ava120") : "";
			ava40 = jo.has("ava40") ? jo.getString("ava40") : "";
			ava80 = jo.has("ava80") ? jo.getString("ava80") : "";
			// The JSON key code is stored in ucode. A value of -1 here, and in id and type, means
			// the key was missing.
			ucode = jo.has("code") ? jo.getInt("code") : -1;
			description = jo.has("description") ? jo.getString("description")
					: "";
			hits = jo.has("hits") ? jo.getInt("hits") : 0;
			id = jo.has("id") ? jo.getInt("id") : -1;
			gendar = jo.has("gendar") ? jo.getInt("gendar") : 0;
			genre = jo.has("genre") ? jo.getInt("genre") : 0;
			mobile = jo.has("mobile") ? jo.getString("mobile") : "";
			nickname = jo.has("nickname") ? jo.getString("nickname") : "";
			school = jo.has("school") ? jo.getString("school") : "";
			type = jo.has("type") ? jo.getInt("type") : -1;
		}
	}

	/**
	 * creator is created in advance, so when the key is absent its Integer id stays null and its
	 * strings stay null.
	 */
	public class Activity {
		public String title;
		public Integer id;
		public Creator creator;

		public Activity() {
			creator = new Creator();
		}

		public void Parse(JSONObject jo) throws JSONException {
			title = jo.has("title") ? jo.getString("title") : "";
			id = jo.has("id") ? jo.getInt("id") : 0;
			if (jo.has("creator")) {
				creator.Parse(jo.getJSONObject("creator"));
			}
		}
	}

	public class Creator {
		public String nickname;
		public String ava40;
		public String ava80;
		public String ava120;
		public Integer id;

		public void Parse(JSONObject jo) throws JSONException {
			nickname = jo.has("nickname") ? jo.getString("nickname") : "";
			ava40 = jo.has("ava40") ? jo.getString("ava40") : "";
			ava80 = jo.has("ava80") ? jo.getString("ava80") : "";
			ava120 = jo.has("ava120") ? jo.getString("ava120") : "";
			id = jo.has("id") ? jo.getInt("id") : 0;
		}
	}

	public TaInfoItem() {
		userTracks = new UserTracks();
		user = new User();
	}

	@Override
	public void Parse(JSONObject jo) throws JSONException {
		// A key that is present but cannot be read as the expected type makes the getter throw a
		// JSONException, which Parse passes on to its caller.
		isFriended = jo.has("isFriended") ? jo.getBoolean("isFriended") : false;
		if (jo.has("userTracks")) {
			userTracks.Parse(jo.getJSONObject("userTracks"));
		}
		if (jo.has("user")) {
			user.Parse(jo.getJSONObject("user"));
		}
		toggerNum = jo.has("toggerNum") ? jo.getInt("toggerNum") : 0;
	}
}
