/*
 * Parses an add-friend reply into an optional nested friend and a remarks string that defaults to
 * empty.
 */
package com.alex.friend;

import com.alex.entity.ParseObj;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendResult extends ParseObj {
	public FriendItem friend;
	public String remarks;

	@Override
	public void Parse(JSONObject jo) throws JSONException {
		if (jo.has("friend")) {
			// The value is read as a string and parsed again, so it may be either a nested object
			// or its JSON text.
			JSONObject jFriend = new JSONObject(jo.getString("friend"));
			friend = new FriendItem();
			friend.Parse(jFriend);
		}
		remarks = jo.has("remarks") ? jo.getString("remarks") : "";
	}

}
