/*
 * Turns a results array of school and total pairs into a list of SchoolInfo objects.
 */
package com.alex.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolInfo 
{
	private String school;
	private int total;
	public String getSchool() 
	{
		return school;
	}
	public void setSchool(String school) 
	{
		this.school = school;
	}
	public int getTotal() 
	{
		return total;
	}
	public void setTotal(int total) 
	{
		this.total = total;
	}
	
	public static List<SchoolInfo> parse(String data)
	{
		List<SchoolInfo> result = new ArrayList<SchoolInfo>();
		// Null or empty input returns an empty list.
		if (!TextUtils.isEmpty(data))
		{
			try 
			{
				JSONArray array = new JSONObject(data).getJSONArray("results");
				for (int i = 0; i < array.length(); i++) 
				{
					SchoolInfo info = new SchoolInfo();
					JSONObject object = array.getJSONObject(i);
					info.setSchool(object.getString("school"));
					info.setTotal(object.getInt("total"));
					result.add(info);
				}
			} catch (JSONException e) {
				// A JSON error ends the loop, so the list keeps the entries read before it. For
				// example, if the third entry lacks total, two items come back.
				e.printStackTrace();
			}
		}
		return result;
	}
}
