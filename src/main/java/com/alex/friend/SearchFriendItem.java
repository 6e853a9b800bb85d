/*
 * Parses a search result's JSON into its Friend and starts every result at status 0, so the
 * adapter shows the add button.
 */
package com.alex.friend;

import com.alex.entity.ParseObj;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendItem extends ParseObj {

	public int status;
	public Friend friend = new Friend();//好友
	
	@Override
	public void Parse(JSONObject obj) throws JSONException {
		friend.Parse(obj);
		status = 0;
	}

}
