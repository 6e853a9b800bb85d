/*
 * Maps one message object onto fields, using -1 for absent numbers and an empty string for absent
 * text. A present key of the wrong type throws JSONException to the caller.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem extends ParseObj
{
	public int box;
	public String content;
	public String created;
	public int fromId;
	public int id;
	public int ownerId;
	public int status;
	
	public MessageItem()
	{
	}

	public void Parse(JSONObject jo) throws JSONException
	{
		box      = jo.has("box")      ? jo.getInt("box") : -1;
		content  = jo.has("content")  ? jo.getString("content") : "";
		created  = jo.has("created")  ? jo.getString("created") : "";
		fromId   = jo.has("fromId")   ? jo.getInt("fromId") : -1;
		id       = jo.has("id")       ? jo.getInt("id") : -1;
		ownerId  = jo.has("ownerId")  ? jo.getInt("ownerId") : -1;
		status   = jo.has("status")    ? jo.getInt("status") : -1;
	}
}
