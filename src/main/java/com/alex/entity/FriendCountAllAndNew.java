/*
 * Reads the total and new friend counts from JSON object text such as {"new":3,"all":10}, which
 * gives inew 3 and iall 10. Missing keys give 0, and text that is not a JSON object is printed and
 * leaves both fields unchanged.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendCountAllAndNew extends ParseObj {
    public int iall;
    public int inew;

    @Override
    public void ParseInt(String data) throws NumberFormatException {
        try {
            JSONObject jo = new JSONObject(data);
            this.inew = jo.has("new") ? jo.getInt("new") : 0;
            this.iall = jo.has("all") ? jo.getInt("all") : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
