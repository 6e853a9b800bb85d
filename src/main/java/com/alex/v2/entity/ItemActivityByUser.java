/*
 * Parses one activity object with a title, address, time, visibility flags, an id, a creator and
 * album thumbnails, using the same keys and defaults as ItemActivityByType.Define. Nested albums
 * and creator are read through the inner Album and Creator classes. A missing key gives an empty
 * string, false or -1, and any JSONException propagates to the caller.
 */
package com.alex.v2.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemActivityByUser implements IJsonParse{
	public String address;
	public boolean addressVisibility;
	public ArrayList<Album> albums=new ArrayList<Album>();
	/**
	 * Created eagerly, so callers never see null; without a creator key its strings stay null and
	 * its id 0.
	 */
	public Creator creator=new Creator();
	public int id;
	public String time;
	public boolean timeVisibility;
	public String title;
	public ItemActivityByUser(){}
	@Override
	public void Parse(String strJson) throws JSONException {
		JSONObject jo=new JSONObject(strJson);
		this.address= jo.has("address") ? jo.getString("address"):"";
		this.addressVisibility= jo.has("addressVisibility") ? jo.getBoolean("addressVisibility"):false;
		// albums must be an array of objects, and thumbs parsed before a failing element stay in
		// albums.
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
		public Album(){}
		public String thumb;
		public void Parse(JSONObject jo) throws JSONException {
			this.thumb= jo.has("thumb") ? jo.getString("thumb"):"";
		}
	}
	public class Creator{
		public Creator(){}
		public String ava120;
		public String ava40;
		public String ava80;
		public int id;
		public void Parse(JSONObject jo) throws JSONException {
			this.ava120=jo.has("ava120") ? jo.getString("ava120"):"";
			this.ava40=jo.has("ava40") ? jo.getString("ava40"):"";
			this.ava80=jo.has("ava80") ? jo.getString("ava80"):"";
			this.id=jo.has("id") ? jo.getInt("id"):-1;
		}
	}
}
