/*
 * Parses a paged sign-in listing. ResultBase.Parse reads the envelope first, and only when its
 * code is 0 is the data object read for a sign count, a paging block, that block's result list and
 * an optional activity. Any JSON error stops parsing where it happened. Fields set before it keep
 * their values, and errMsg takes the error text.
 */
package com.alex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvokeResultQiandao extends ResultBase
{
	public int signNum;
	public int    maxResults;
	public int    next;
	public int    pageCount;
	public int    pageNo;
	public int    prev;
	public int    size;
	public int    totalCount;
	public List<ViewSignItem> items = new ArrayList<ViewSignItem>();

	public String results;
	public String json;
	public Activity activity = new Activity();
	
	public InvokeResultQiandao()
	{
	}
	public void Parse(String json)
	{
		try {
			super.Parse(json);
			if(this.code==0) 
			{
				JSONObject jo = new JSONObject(data);
				signNum = jo.has("signNum") ? jo.getInt("signNum") : 0;
				// A missing or non-object paging value throws here, leaving every paging field and
				// the item list at their defaults.
				JSONObject jo_paging = jo.getJSONObject("paging");
				maxResults = jo_paging.has("maxResults") ? jo_paging.getInt("maxResults") : -1;
				next = jo_paging.has("next") ? jo_paging.getInt("next") : -1;
				pageCount = jo_paging.has("pageCount") ? jo_paging.getInt("pageCount") : -1;
				pageNo = jo_paging.has("pageNo") ? jo_paging.getInt("pageNo") : -1;
				prev = jo_paging.has("prev") ? jo_paging.getInt("prev") : -1;
				size = jo_paging.has("size") ? jo_paging.getInt("size") : -1;
				totalCount = jo_paging.has("totalCount") ? jo_paging.getInt("totalCount") : -1;
				results = jo_paging.has("results") ? jo_paging.getString("results") : "";
				
				// The results text is parsed as an array only when longer than two characters, so
				// "[]" (length 2) or an empty string adds no items.
				if (results.length()>2)
				{
					JSONArray ja_list = new JSONArray(results);
					// This local size shadows the paging size field read above.
					int size = ja_list.length();
					for (int i = 0; i < size; ++i)
					{
						ViewSignItem lvi = new ViewSignItem();
						lvi.Parse(ja_list.getJSONObject(i));
						items.add(lvi);
					}
				}
				// The activity is read as text and reparsed. Without it, the Activity object still
				// exists but its address and time stay null.
				if (jo_paging.has("activity") && !jo_paging.isNull("activity")) {activity.Parse(new JSONObject(jo_paging.getString("activity")));}
			}
		} 
		catch (JSONException e) {
			errMsg  = e.getLocalizedMessage();
			e.printStackTrace();
		}
	}
	
	public class Activity {
		public String address;
		public String time;
		
		public void Parse(JSONObject jo) throws JSONException
		{
			address = jo.has("address") ? jo.getString("address") : "";
			time = jo.has("time") ? jo.getString("time") : "";
		}
	}
}
