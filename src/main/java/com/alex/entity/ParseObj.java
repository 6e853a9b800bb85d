/*
 * Supplies empty IParse methods, so a subclass overrides only the parse call it uses and the
 * others do nothing.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseObj implements IParse
{
	@Override
	public void ParseString(String desc) throws NumberFormatException
	{
	}
	
	@Override
	public void ParseInt(String desc) throws NumberFormatException
	{
	}
	
	@Override
	public void Parse(JSONObject jo ) throws JSONException
	{
	}
}
