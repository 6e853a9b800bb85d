/*
 * Parses a JSON array of messages into list, one Define per element, each with box, content,
 * created, fromId, id, ownerId and status. Each int field falls back to -1 and each string to an
 * empty string when its key is absent. A JSONException stops the loop and propagates, and messages
 * already added are kept.
 */
package com.alex.v2.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMessageNews implements IJsonParse{
	public ArrayList<Define> list=new ArrayList<Define>();
	public ItemMessageNews(){}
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
		public int box;
		public String content;
		public String created;
		public int fromId;
		public int id;
		public int ownerId;
		public int status;
		public Define(){}
		public void Parse(JSONObject jo) throws JSONException {
			this.box=jo.has("box") ? jo.getInt("box"):-1;
			this.content=jo.has("content") ? jo.getString("content"):"";
			this.created=jo.has("created") ? jo.getString("created"):"";
			this.fromId=jo.has("fromId") ? jo.getInt("fromId"):-1;
			this.id=jo.has("id") ? jo.getInt("id"):-1;

			this.ownerId=jo.has("ownerId") ? jo.getInt("ownerId"):-1;
			this.status=jo.has("status") ? jo.getInt("status"):-1;
		}
	}
}
