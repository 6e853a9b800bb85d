/*
 * Parses a JSON array of activities into list, one Define per element, each holding a title,
 * address, time, visibility flags, an id, a creator and album thumbnails. Define reads its nested
 * albums array and creator object through the inner Album and Creator classes. Missing keys fall
 * back to empty strings, false or -1. Any JSONException propagates to the caller, and list keeps
 * only the elements finished before the failure.
 */
package com.alex.v2.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemActivityByType implements IJsonParse{
	public ArrayList<Define> list=new ArrayList<Define>();
	public ItemActivityByType(){}
	@Override
	public void Parse(String strJson) throws JSONException {
		// The data text must be an array here, unlike ItemActivityByUser which expects an object;
		// an object makes this throw JSONException.
		JSONArray ja=new JSONArray(strJson);
		for (int i=0;i<ja.length();i++){
			Define item=new Define();
			item.Parse(ja.getJSONObject(i));
			list.add(item);
		}
	}
	public class Define{
		public ArrayList<Album> albums=new ArrayList<Album>();
		public String address;
		public boolean addressVisibility;
		/**
		 * creator is created eagerly, so it is never null; without a creator key its strings stay
		 * null and its id stays 0.
		 */
		public Creator creator=new Creator();
		public int id;
		public String time;
		public boolean timeVisibility;
		public String title;
		public Define(){}
		public void Parse(JSONObject jo) throws JSONException {
			this.address= jo.has("address") ? jo.getString("address"):"";
			this.addressVisibility= jo.has("addressVisibility") ? jo.getBoolean("addressVisibility"):false;
			// Each albums element must be an object; albums already parsed stay in the list if a
			// later one throws.
			if (jo.has("albums")){
				JSONArray ja=jo.getJSONArray("albums");
				for (int i=0;i<ja.length();i++){
					Album item=new Album();
					item.Parse(ja.getJSONObject(i));
					albums.add(item);
				}
			}
			if (jo.has("creator")){
				JSONObject jo1=jo.getJSONObject("creator");
				this.creator.Parse(jo1);
			}
			this.id=jo.has("id") ? jo.getInt("id"):-1;
			this.time=jo.has("time") ? jo.getString("time"):"";
			this.timeVisibility= jo.has("timeVisibility") ? jo.getBoolean("timeVisibility"):false;
			this.title= jo.has("title") ? jo.getString("title"):"";
		}

		public class Album{
			public String thumb;
			public Album(){}
			public void Parse(JSONObject jo) throws JSONException {
				this.thumb= jo.has("thumb") ? jo.getString("thumb"):"";
			}
		}
		public class Creator{
			public String ava120;
			public String ava40;
			public String ava80;
			public int id;
			public Creator(){}
			public void Parse(JSONObject jo) throws JSONException {
				this.ava120=jo.has("ava120") ? jo.getString("ava120"):"";
				this.ava40=jo.has("ava40") ? jo.getString("ava40"):"";
				this.ava80=jo.has("ava80") ? jo.getString("ava80"):"";
				this.id=jo.has("id") ? jo.getInt("id"):-1;
			}
		}
	}
}
