/*
 * Parses a featured entry: a cover, a video flag with its URL, and a nested activity. That
 * activity carries location, counts, visibility flags, a creator and a list of vote users.
 * activity and voteUsers are read with getString and then parsed again from that text.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class TuijianItem extends ParseObj {

	public String cover;
	public Activity activity;
	public boolean showVideo;
	public String videoUrl;

	public class Activity {
		public String address;
		public boolean addressVisibility;
		public int applicantNum;
		public int commentNum;
		public Creator creator;
		public int down;
		public int id;
		public double lat;
		public double lon;
		public int status;
		public String time;
		public boolean timeVisibility;
		public String title;
		public int up;
		public InvokeResultInner<VoteUserItem> voteUsers;

		/**
		 * creator and voteUsers are created in advance, so callers get empty objects instead of
		 * null when those keys are missing.
		 */
		public Activity() {
			creator = new Creator();
			voteUsers = new InvokeResultInner<VoteUserItem>();
		}

		public void Parse(JSONObject jo) throws JSONException {
			address = jo.has("address") ? jo.getString("address") : "";
			addressVisibility = jo.has("addressVisibility") ? jo
					.getBoolean("addressVisibility") : false;
			applicantNum = jo.has("applicantNum") ? jo.getInt("applicantNum")
					: 0;
			commentNum = jo.has("commentNum") ? jo.getInt("commentNum") : 0;
			if (jo.has("creator")) {
				creator.Parse(jo.getJSONObject("creator"));
			}
			down = jo.has("down") ? jo.getInt("down") : 0;
			id = jo.has("id") ? jo.getInt("id") : 0;
			// lat and lon default to 0 when absent, so a missing position reads as 0,0.
			lat = jo.has("lat") ? jo.getDouble("lat") : 0;
			lon = jo.has("lon") ? jo.getDouble("lon") : 0;
			status = jo.has("status") ? jo.getInt("status") : 0;
			time = jo.has("time") ? jo.getString("time") : "";
			// Any time text that contains "null" becomes empty. This covers a JSON null value read
			// through getString.
			time = time.contains("null") ? "" : time;
			timeVisibility = jo.has("timeVisibility") ? jo.getBoolean("timeVisibility") : false;
			title = jo.has("title") ? jo.getString("title") : "";
			up = jo.has("up") ? jo.getInt("up") : 0;
			// The voteUsers value is passed as text, together with the VoteUserItem class name, to
			// the InvokeResultInner parser.
			if (jo.has("voteUsers")) {
				voteUsers.Parse(jo.getString("voteUsers"), VoteUserItem.class
						.getName());
			}
		}
	}

	public TuijianItem() {
		activity = new Activity();
	}

	@Override
	public void Parse(JSONObject jo) throws JSONException {
		cover = jo.has("cover") ? jo.getString("cover") : "";
		if (jo.has("activity")) {
			// The activity value is fetched as a string and rebuilt as a JSONObject before it is
			// handed to Activity.Parse.
			activity.Parse(new JSONObject((String) jo.getString("activity")));
		}
		showVideo = jo.has("showVideo") ? jo.getBoolean("showVideo") : false;
		videoUrl = jo.has("videoUrl") ? jo.getString("videoUrl") : "";
	}
}
