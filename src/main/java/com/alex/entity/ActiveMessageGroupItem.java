/*
 * Maps one message-centre JSON entry to fields. Missing numbers become -1 and missing strings "".
 * The nested user and activity are parsed from their own text into the objects created with the
 * item, and those objects keep their defaults when the key is absent.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity notice of the message centre. eventType is 0 invite, 1 like, 2 dislike, 3 sign-up,
 * 4 approved, 5 cancelled, 6 place changed, 7 @ and 8 message (shown with message). fromUser and
 * activity are never null; the activity's time and address are "" when absent or null.
 */
public class ActiveMessageGroupItem extends ParseObj {
	/**
	 * -1 when the key is missing, which is none of the listed types.
	 */
	public int eventType;
	public String created;
	public String message;
	public int fromUserId;
	public FromUser fromUser = new FromUser();
	public Activity activity = new Activity();

	@Override
	public void Parse(JSONObject jo) throws JSONException {
		eventType = jo.has("eventType") ? jo.getInt("eventType") : -1;
		created = jo.has("created") ? jo.getString("created") : "";
		message = jo.has("message") ? jo.getString("message") : "";
		fromUserId = jo.has("fromUserId") ? jo.getInt("fromUserId") : -1;
		if (jo.has("fromUser")) {
			// Read through getString and parsed again, so either a nested object or a string
			// holding JSON works.
			fromUser.Parse(new JSONObject(jo.getString("fromUser")));
		}
		if (jo.has("activity")) {
			activity.Parse(new JSONObject(jo.getString("activity")));
		}
	}

	/**
	 * The user the notice comes from.
	 */
	public class FromUser {
		public String ava120 = "";
		public String nickname = "";

		public void Parse(JSONObject jo) throws JSONException {
			ava120 = jo.has("ava120") ? jo.getString("ava120") : "";
			nickname = jo.has("nickname") ? jo.getString("nickname") : "";
		}
	}

	/**
	 * The activity the notice is about.
	 */
	public class Activity {
		/**
		 * These defaults stay when the "activity" key is absent.
		 */
		public int id = -1;
		public String title = "";
		public String time = "";
		public String address = "";

		public void Parse(JSONObject jo) throws JSONException {
			id = jo.has("id") ? jo.getInt("id") : -1;
			title = jo.has("title") ? jo.getString("title") : "";
			// Unlike title, a JSON null time or address becomes "" rather than the text "null".
			time = jo.has("time") && !jo.isNull("time") ? jo.getString("time") : "";
			address = jo.has("address") && !jo.isNull("address") ? jo.getString("address") : "";
		}
	}
}
