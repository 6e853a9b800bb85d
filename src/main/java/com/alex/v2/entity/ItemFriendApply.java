/*
 * Parses a JSON array of friend applications into list, one Define per element with a creation
 * time, an id, a status and a nested friend record. Friend.Parse fills the avatar URLs, gendar,
 * gener, id, mobile, nickname and school, with empty-string or -1 defaults. Any JSONException
 * propagates and stops the loop.
 */
package com.alex.v2.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFriendApply implements IJsonParse{
	public ArrayList<Define> list=new ArrayList<Define>();
	public ItemFriendApply(){}
	@Override
	public void Parse(String strJson) throws JSONException {
		JSONArray ja=new JSONArray(strJson);
		for (int i=0;i<ja.length();i++){
			Define item=new Define();
			item.Parse(ja.getJSONObject(i));
			list.add(item);
		}
	}
	public class Define{
		public String createdTime;
		public Friend friend=new Friend();
		public int id;
		public int status;
		public Define(){}
		public void Parse(JSONObject jo) throws JSONException {
			this.createdTime=jo.has("createdTime") ? jo.getString("createdTime"):"";
			if (jo.has("friend")){
				// The friend value is fetched as a string and parsed again, so it must be JSON
				// object text.
				JSONObject jo1=new JSONObject(jo.getString("friend"));
				this.friend.Parse(jo1);
			}
			this.id=jo.has("id") ? jo.getInt("id"):-1;
			// status falls back to -1 when absent, so a missing status looks the same as a status
			// of -1.
			this.status=jo.has("status") ? jo.getInt("status"):-1;
		}
		public class Friend{
			public String ava120;
			public String ava40;
			public String ava80;
			public int gendar;
			public int gener;
			public int id;
			public String mobile;
			public String nickname;
			public String school;
			public Friend(){}
			public void Parse(JSONObject jo) throws JSONException {
				this.ava120=jo.has("ava120") ? jo.getString("ava120"):"";
				this.ava40=jo.has("ava40") ? jo.getString("ava40"):"";
				this.ava80=jo.has("ava80") ? jo.getString("ava80"):"";
				this.gendar=jo.has("gendar") ? jo.getInt("gendar"):-1;
				this.gener=jo.has("gener") ? jo.getInt("gener"):-1;
				this.id=jo.has("id") ? jo.getInt("id"):-1;
				this.mobile=jo.has("mobile") ? jo.getString("mobile"):"";
				this.nickname=jo.has("nickname") ? jo.getString("nickname"):"";
				this.school=jo.has("school") ? jo.getString("school"):"";
			}
		}
	}
}
