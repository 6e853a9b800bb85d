/*
 * Parses a single-response envelope. The inherited ResultBase parse runs first, and data is
 * interpreted only when code is 0, with the branch chosen by a substring of the item class name.
 * Integer-style items get one instance filled by ParseInt; ViewSignItem reads paging from a nested
 * "paging" object; CityInfo stores two raw strings; every other class treats data itself as the
 * paging object and turns its results array into items. Items are created reflectively from tItem,
 * which must be a fully qualified class name for Class.forName.
 */
package com.alex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvokeResult<TItem extends ParseObj> extends ResultBase {

	// result fields

	public int maxResults;
	/**
	 * Paging fields default to -1 when a key is missing, and stay 0 when the branch taken never
	 * reads them.
	 */
	public int next;
	public int pageCount;
	public int pageNo;
	public int prev;
	/**
	 * results holds the raw results array text; results1 and results2 are set only by the CityInfo
	 * branch.
	 */
	public String results,results1,results2;
	public int size;
	public int totalCount;
	public List<TItem> items = new ArrayList<TItem>();
	/**
	 * Never set by Parse; InvokeParam stores the raw reply here.
	 */
	public String json;

	@Override
	public void Parse(String result,String tItem) {
		try {
			super.Parse(result);
			if (code == 0) {
				// Matching is by substring, so any class name containing one of these words takes
				// that branch, and the order of the checks decides which branch wins. Each of the
				// first four branches creates one item and calls ParseInt on data; a
				// NumberFormatException is not caught here and propagates to the caller.
				if(tItem.contains("InvokeResultInt")){
					Generic g = new Generic();
					TItem item=null;
					item = g.getObject(Class.forName(tItem));
					item.ParseInt(data);
					items.add(item);
				}else if(tItem.contains("MessageTotalCount")){
					Generic g = new Generic();
					TItem item=null;
					item = g.getObject(Class.forName(tItem));
					item.ParseInt(data);
					items.add(item);
				}
				else if (tItem.contains("FriendCountAllAndNew"))
				{
					Generic g = new Generic();
					TItem item=null;
					item = g.getObject(Class.forName(tItem));
					item.ParseInt(data);
					items.add(item);
				}else if (tItem.contains("InvokeResultString")) {
					Generic g = new Generic();
					TItem item=null;
					item = g.getObject(Class.forName(tItem));
					item.ParseInt(data);
					items.add(item);
				}else if(tItem.contains("ViewSignItem")){
					// Here the paging fields sit under a "paging" object inside data, whereas the
					// final branch reads them from data itself.
					JSONObject json = new JSONObject(data).getJSONObject("paging");
					maxResults = json.has("maxResults") ? json
							.getInt("maxResults") : -1;
					next = json.has("next") ? json.getInt("next") : -1;
					pageCount = json.has("pageCount") ? json.getInt("pageCount")
							: -1;
					pageNo = json.has("pageNo") ? json.getInt("pageNo") : -1;
					prev = json.has("prev") ? json.getInt("prev") : -1;
					size = json.has("size") ? json.getInt("size") : -1;
					totalCount = json.has("totalCount") ? json
							.getInt("totalCount") : -1;
					results = json.has("results") ? json.getString("results")
							: "";
					// A results text of 2 characters or fewer, such as "[]", adds no items.
					if (results.length() > 2) {
						JSONArray ja = new JSONArray(results);
						Generic g = new Generic();
						TItem item=null;
						
						int len = ja.length();
						for (int i = 0; i < len; i++) {
							item = g.getObject(Class.forName(tItem));
							item.Parse(ja.getJSONObject(i));
							items.add(item);
						}
					}
				}else if(tItem.contains("CityInfo"))
				{
					JSONObject json = new JSONObject(data);
					
					// Read without a has check, so a missing normals or tops key throws
					// JSONException and leaves the remaining CityInfo fields unset.
					results1 = json.getString("normals");
					results2 = json.getString("tops");
				}else{
					JSONObject json = new JSONObject(data);
					maxResults = json.has("maxResults") ? json
							.getInt("maxResults") : -1;
					next = json.has("next") ? json.getInt("next") : -1;
					pageCount = json.has("pageCount") ? json.getInt("pageCount")
							: -1;
					pageNo = json.has("pageNo") ? json.getInt("pageNo") : -1;
					prev = json.has("prev") ? json.getInt("prev") : -1;
					size = json.has("size") ? json.getInt("size") : -1;
					totalCount = json.has("totalCount") ? json
							.getInt("totalCount") : -1;
					results = json.has("results") ? json.getString("results")
							: "";
					if (results.length() > 2) {
						JSONArray ja = new JSONArray(results);
						Generic g = new Generic();
						TItem item=null;
						
						int len = ja.length();
						for (int i = 0; i < len; i++) {
							item = g.getObject(Class.forName(tItem));
							item.Parse(ja.getJSONObject(i));
							items.add(item);
						}
					}
				}
			}
		} catch (JSONException e) {
			// Only JSON errors set errMsg. The reflection failures caught below are just printed,
			// leaving code as parsed and items possibly partly filled.
			errMsg=e.getLocalizedMessage();
			e.printStackTrace();
		}catch (InstantiationException e) {
			e.printStackTrace();
		 } catch (IllegalAccessException e) {
			e.printStackTrace();
		 }catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
