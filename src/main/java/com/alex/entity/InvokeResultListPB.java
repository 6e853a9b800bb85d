/*
 * Handles the envelope the same way as InvokeResultList, but reads each array element with
 * getString and hands it to the item's ParseString, so data holds plain values rather than
 * objects. A data of "[]" or shorter yields no items. JSON and reflection exceptions are printed
 * and swallowed, while a NumberFormatException from ParseString propagates.
 */
package com.alex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class InvokeResultListPB<TItem extends ParseObj> extends ResultBase {

	public List<TItem> items = new ArrayList<TItem>();

	@Override
	public void Parse(String result,String tItem) {
		try {
			super.Parse(result);
			if (code == 0) {

					if(data.length()>2){

						JSONArray ja = new JSONArray(data);
						Generic g = new Generic();
						TItem item=null;
						
						int len = ja.length();
						for (int i = 0; i < len; i++) {
							item = g.getObject(Class.forName(tItem));
							item.ParseString(ja.getString(i));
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
