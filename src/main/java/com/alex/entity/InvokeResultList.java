/*
 * Parses an envelope whose data is a JSON array of objects. After the base parse, when code is 0
 * and data is longer than 2 characters, each element becomes one item of the class named by tItem.
 * JSON and reflection exceptions are printed and swallowed, which can leave items partly filled.
 */
package com.alex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class InvokeResultList<TItem extends ParseObj> extends ResultBase {

	public List<TItem> items = new ArrayList<TItem>();
	/**
	 * Filled by InvokeParamList with the raw reply, not by Parse.
	 */
	public String json;
	
	@Override
	public void Parse(String result,String tItem) {
		try {
			
			super.Parse(result);
			if (code == 0) {
					if(data.length()>2){
						JSONArray ja = new JSONArray(data); //把json数据转成JSONArray
						Generic g = new Generic(); //泛型
						TItem item=null;
						
						int len = ja.length();
						for (int i = 0; i < len; i++) {
							item = g.getObject(Class.forName(tItem));
							item.Parse(ja.getJSONObject(i));
							items.add(item);
						}
					}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
