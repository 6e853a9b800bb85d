/*
 * Parses a log-in reply into the user's profile fields. ResultBase reads the envelope, and only
 * when code is 0 is data read key by key, with 0 or an empty string for absent keys. A JSON or
 * date error stops parsing there, leaving later fields unset and errMsg holding the error text.
 */
package com.alex.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult extends ResultBase
{
	public String   ava120;
	public String   ava40;
	public String   ava80;
	public int      gendar;
	public int      genre;
	public int      hits;
	public int      id;
	public Date     lastLogin;
	public String   mobile;
	public String   nickname;
	public String   school;
	/**
	 * This preset value lasts only until a reply with code 0 is parsed; after that, a missing
	 * sessionId becomes an empty string.
	 */
	public String   sessionId   = "1111111111111";
	public int      type;
    public int      ucode;
    public String   description;
    
	public String json;
	public LoginResult()
	{
	}
	public void Parse(String json)
	{
		this.json = json;
		errMsg ="";
		// code is preset to -1 so that input the envelope parse cannot read still reports failure.
		code   = -1;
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
				hits   = jo.has("hits")     ? jo.getInt("hits") : 0;

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String sTime = "";
				// Replacing 'T' with a space turns text shaped like yyyy-MM-ddTHH:mm:ss into the
				// pattern above.
				if (jo.has("lastLogin") && (!jo.isNull("lastLogin"))) {sTime =jo.getString("lastLogin").replace('T', ' ');}
				// A missing or JSON-null lastLogin yields the current time instead of a parsed
				// one.
				lastLogin    = jo.has("lastLogin") && (!jo.isNull("lastLogin")) ? sdf.parse(sTime) : new Date();
				
				mobile   = jo.has("mobile")   ? jo.getString("mobile") : "";
				nickname = jo.has("nickname") ? jo.getString("nickname") : "";
				school   = jo.has("school")   ? jo.getString("school") : "";
				
				sessionId = jo.has("sessionId") ? jo.getString("sessionId") : "";

				type = jo.has("type")        ? jo.getInt("type") : 0;
				id   = jo.has("id")          ? jo.getInt("id") : 0;
			    // ucode comes from a code key inside data, separate from the envelope code.
			    ucode= jo.has("code")        ? jo.getInt("code") : 0;
			    description = jo.has("description")        ? jo.getString("description") : "";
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
