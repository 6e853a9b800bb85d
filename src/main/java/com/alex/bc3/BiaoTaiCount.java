/*
 * Holds a parsed counter reply; when a key is missing, code becomes -1, data 0 and message empty.
 */
package com.alex.bc3;

import org.json.JSONException;
import org.json.JSONObject;

//表态计数的解析结果
public class BiaoTaiCount
{
	public int code;//代码
	public int data;//数据
	public String message;//消息
	public void Parse(JSONObject jo) throws JSONException
	{
		code=jo.has("code")?jo.getInt("code"):-1;
		data=jo.has("data")?jo.getInt("data"):0;
		message=jo.has("message")?jo.getString("message"):"";
	}
}
