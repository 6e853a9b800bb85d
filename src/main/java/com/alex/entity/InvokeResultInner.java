/*
 * Parses a paging object given as text, as used for lists nested inside another entity. Paging
 * counters default to -1, and each element of the results array is built reflectively from the
 * class named by tItem and filled by Parse. Unlike InvokeResult there is no code envelope. JSON
 * and reflection exceptions are printed and swallowed, so unparseable text leaves the fields as
 * they were.
 */
package com.alex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvokeResultInner<TItem extends ParseObj> {

	// result fields

	public int maxResults;
	public int next;
	public int pageCount;
	public int pageNo;
	public int prev;
	public String results;
	public int size;
	public int totalCount;
	public List<TItem> items = new ArrayList<TItem>();

	public void Parse(String result,String tItem) {
		try { 
				JSONObject json =new JSONObject(result);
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
				// Text of 2 characters or fewer, such as "[]" or the "" used for an absent key,
				// adds nothing. The list is only appended to, so items from an earlier call stay.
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
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (InstantiationException e) {
			e.printStackTrace();
		}catch (IllegalAccessException e) {
			e.printStackTrace();
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
