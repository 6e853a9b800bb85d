/*
 * Reads a school's city, name and id from JSON, using empty strings and -1 when keys are absent.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolCityItem2 extends ParseObj
{
	public String city;
	public int id;
	public String name;
	
	public SchoolCityItem2()
	{
	}
	
	public void Parse(JSONObject jo) throws JSONException
	{
		city = jo.has("city") ? jo.getString("city") : "";
		name = jo.has("name") ? jo.getString("name") : "";
		id    = jo.has("id") ? jo.getInt("id") : -1;
	}
}
