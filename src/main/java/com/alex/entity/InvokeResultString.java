/*
 * Keeps the text given to ParseString unchanged in string_value; the other parse calls do nothing.
 */
package com.alex.entity;

public class InvokeResultString extends ParseObj
{
	public String string_value;
	public InvokeResultString() 
	{
	}
	public void ParseString(String desc)
	{
		string_value = desc;
	}
}
