/*
 * Parses one friend entry from JSON into a FriendAdapter friend row, with remarks cleaned and
 * groupName set to the nickname's first letter for section grouping.
 */
package com.alex.friend;

import android.annotation.SuppressLint;

import com.alex.entity.ParseObj;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendItem extends ParseObj  {
	public Friend friend = new Friend();
	public String remarks;
	public int type;
	public boolean selected;
	public boolean bDel = false;
	public String groupName;
	public int new_count;
	@SuppressLint("DefaultLocale")
	@Override
	public void Parse(JSONObject jo) throws JSONException {
		type = FriendAdapter.VALUE_TOTAL_COUNT;
		groupName = "#";
		if(jo.has("friend")){
			friend.Parse(new JSONObject(jo.getString("friend")));
		}
		remarks = jo.has("remarks") ? jo.getString("remarks") : "";
		//1.简单的去掉一些有问题的字符
		remarks = remarks.contains("null") ?"" : remarks;
		//2.提取首字母
		if(friend.nickname != null && friend.nickname.trim().length() >= 1){
			try {
				// Keeps the uppercased first letter of the first pinyin reading of the first
				// character; for a non-Chinese character the lookup gives no array, so the catch
				// uses the trimmed nickname's first character, e.g. "alex" gives "A".
				groupName = PinyinHelper.toHanyuPinyinStringArray(friend.nickname.charAt(0))[0].trim().toUpperCase().substring(0, 1);
			} catch (Exception e) {
				groupName = friend.nickname.trim().substring(0, 1).toUpperCase();
				e.printStackTrace();
			}
		}
	}
}
