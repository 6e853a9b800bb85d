/*
 * Parses a popular-activity summary. Counters and id default to -1 when missing, the creator value
 * goes to the creator field's Parse, and voteUsers goes to InvokeResultInner with the VoteUserItem
 * class name.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class HotActivity {

	public Creator creator = new Creator();
	public int applicantNum;
	public int commentNum;
	public int down;
	public int id;
	public int up;
	public String title;
	public  InvokeResultInner<VoteUserItem> voteUsers = new  InvokeResultInner<VoteUserItem>();
	public void Parse(JSONObject json) throws JSONException {
		applicantNum = json.has("applicantNum") ? json.getInt("applicantNum")
				: -1;
		commentNum = json.has("commentNum") ? json.getInt("commentNum") : -1;
		down = json.has("down") ? json.getInt("down") : -1;
		id = json.has("id") ? json.getInt("id") : -1;
		up = json.has("up") ? json.getInt("up") : -1;
		title = json.has("title") ? json.getString("title") : "";
		// The creator value's string form is wrapped in a new JSONObject, which throws
		// JSONException out of this Parse if it is not object text.
		if (json.has("creator")) {
			creator.Parse(new JSONObject(json.getString("creator")));
		}
		if(json.has("voteUsers")){
			voteUsers.Parse(json.getString("voteUsers"),VoteUserItem.class.getName());
		}
	}

}
