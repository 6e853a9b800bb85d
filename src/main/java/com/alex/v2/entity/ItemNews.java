/*
 * Parses a news payload with an optional paging object and an optional banners array. Banners and
 * paged results share the Define type. Each element is read with getString and parsed again by
 * Define.Parse, so elements must be JSON object text. Paging catches its own JSONException and
 * keeps whatever was parsed before the failure, whereas a failure in banners propagates to the
 * caller.
 */
package com.alex.v2.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemNews implements IJsonParse{
	public Paging news=new Paging();
	public ArrayList<Define> banners=new ArrayList<Define>();
	public ItemNews(){}
	@Override
	public void Parse(String strJson) throws JSONException {
		JSONObject jo=new JSONObject(strJson);
		if (jo.has("paging")){
			// paging must be an object. news is created eagerly, so without paging its counters
			// stay 0 and its list stays empty.
			news.ParseData(jo.getJSONObject("paging"));
		}
		if(jo.has("banners")){
			JSONArray ja=jo.getJSONArray("banners");
			for (int i=0;i<ja.length();i++){
				Define item=new Define();
				item.Parse(ja.getString(i));
				banners.add(item);
			}
		}
	}
	public class Paging{
		public ArrayList<Define> list=new ArrayList<Define>();
		public int maxResults;
		public int next;
		public int pageCount;
		public int pageNo;
		public int prev;
		public int size;
		public int totalCount;
		public Paging(){}
		/**
		 * Counters are assigned before results, so a bad results element still leaves every
		 * counter set.
		 */
		public void ParseData(JSONObject jo){
			try{
				this.maxResults=jo.has("maxResults") ? jo.getInt("maxResults"):0;
				this.next=jo.has("next") ? jo.getInt("next"):0;
				this.pageCount=jo.has("pageCount") ? jo.getInt("pageCount"):0;
				this.pageNo=jo.has("pageNo") ? jo.getInt("pageNo"):0;
				this.prev=jo.has("prev") ? jo.getInt("prev"):0;
				this.size=jo.has("size") ? jo.getInt("size"):0;
				this.totalCount=jo.has("totalCount") ? jo.getInt("totalCount"):0;
				if (jo.has("results")){
					JSONArray ja=jo.getJSONArray("results");
					for (int i=0;i<ja.length();i++){
						Define item=new Define();
						item.Parse(ja.getString(i));
						list.add(item);
					}
				}
			}
			catch (JSONException e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Also implements IJsonParse, so it takes text rather than a JSONObject like the other nested
	 * Parse methods.
	 */
	public class Define implements IJsonParse{
		public String cover;
		public String dateline;
		public int id;
		public String link;
		public String source;
		public String title;
		public Define(){}
		@Override
		public void Parse(String strJson) throws JSONException {
			JSONObject jo= new JSONObject(strJson);
			this.cover=jo.has("cover") ? jo.getString("cover"):"";
			this.dateline=jo.has("dateline") ? jo.getString("dateline"):"";
			this.id=jo.has("id") ? jo.getInt("id"):-1;
			this.link=jo.has("link") ? jo.getString("link"):"";
			this.source=jo.has("source") ? jo.getString("source"):"";
			this.title=jo.has("title") ? jo.getString("title"):"";
		}
	}
}
