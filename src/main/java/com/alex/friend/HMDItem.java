/*
 * Parses one entry for HMDListViewAdapter: the nested friend, read from a string field, and
 * remarks, empty when absent.
 */
package com.alex.friend;

import com.alex.entity.ParseObj;

import org.json.JSONException;
import org.json.JSONObject;

public class HMDItem extends ParseObj{
	public Friend friend = new Friend();
	public String remarks;
	@Override
	public void Parse(JSONObject jo) throws JSONException {
		if(jo.has("friend")){
			friend.Parse(new JSONObject(jo.getString("friend")));
		}
		remarks = jo.has("remarks") ? jo.getString("remarks") : "";
	}
	
}
