/*
 * Parses a registration reply into profile fields. ResultBase reads the envelope, and only when
 * code is 0 is data read key by key, with 0 or an empty string for absent keys. A JSON or date
 * error stops parsing at that point and puts the error text in errMsg. Fields read before the
 * error keep their values.
 */
package com.alex.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RegResult extends ResultBase
{
	public String   ava120;
	public String   ava40;
	public String   ava80;
	public int      gendar;
	public int      genre;
	public int      id;
	public Date     lastLogin;
	public String   mobile;
	public String   nickname;
	public String   school;
	/**
	 * Empty when code is 0 and the key is absent; left null when code is not 0.
	 */
	public String   sessionId;
	public int      type;
	
	public RegResult()
	{
	}
	public void Parse(String json)
	{
		try 
		{
			super.Parse(json);
			if(code==0) 
			{
				JSONObject jo = new JSONObject(data);
				ava120 = jo.has("ava120")   ? jo.getString("ava120") : "";
				ava40  = jo.has("ava40")    ? jo.getString("ava40") : "";
				ava80  = jo.has("ava80")    ? jo.getString("ava80") : "";
				
				gendar = jo.has("gendar")   ? jo.getInt("gendar") : 0;
				genre  = jo.has("genre")    ? jo.getInt("genre") : 0;

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String sTime = "";
				// 'T' becomes a space so that text shaped like yyyy-MM-ddTHH:mm:ss matches the
				// pattern above. A missing or JSON-null lastLogin gives the current time.
				if (jo.has("lastLogin") && (!jo.isNull("lastLogin"))) {sTime =jo.getString("lastLogin").replace('T', ' ');}
				lastLogin    = jo.has("lastLogin") && (!jo.isNull("lastLogin")) ? sdf.parse(sTime) : new Date();
				
				mobile   = jo.has("mobile")   ? jo.getString("mobile") : "";
				nickname = jo.has("nickname") ? jo.getString("nickname") : "";
				school   = jo.has("school")   ? jo.getString("school") : "";
				
				sessionId = jo.has("sessionId") ? jo.getString("sessionId") : "";

				type = jo.has("type")        ? jo.getInt("type") : 0;
			}
		} 
		catch (JSONException e) 
		{
			errMsg  = e.getLocalizedMessage();
			e.printStackTrace();
		}  
		catch (ParseException e) 
		{
			errMsg  = e.getLocalizedMessage();
			e.printStackTrace();
		}
	}
}
