/*
 * Parses one user record from a JSON object with the same keys and defaults as ItemTopUserHits,
 * plus a mobile field. Missing strings become empty and missing ints become -1. A JSONException
 * from a value of the wrong type propagates to the caller.
 */
package com.alex.v2.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemUserNearby implements IJsonParse{
    public String ava120;
    public String ava40;
    public String ava80;
    public int ucode;
    public String description;
    public int gendar;
    public String mobile;
    public int gener;
    public int hits;
    public int id;
    public String nickname;
    public String school;
    public int type;
    public ItemUserNearby(){}
    @Override
    public void Parse(String strJson) throws JSONException {
        JSONObject jo=new JSONObject(strJson);
        this.ava120=jo.has("ava120") ? jo.getString("ava120"):"";
        this.ava40=jo.has("ava40") ? jo.getString("ava40"):"";
        this.ava80=jo.has("ava80") ? jo.getString("ava80"):"";
        // ucode comes from the JSON key code.
        this.ucode=jo.has("code") ? jo.getInt("code"):-1;
        this.description=jo.has("description") ? jo.getString("description"):"";
        // Any description containing the substring null, such as "null" or "nullify", is cleared
        // to an empty string.
        this.description=this.description.contains("null") ? "": this.description;
        this.gendar=jo.has("gendar") ? jo.getInt("gendar"):-1;
        this.gener=jo.has("gener") ? jo.getInt("gener"):-1;
        this.hits=jo.has("hits") ? jo.getInt("hits"):-1;
        this.id=jo.has("id") ? jo.getInt("id"):-1;
        this.mobile=jo.has("mobile") ? jo.getString("mobile"):"";
        this.nickname=jo.has("nickname") ? jo.getString("nickname"):"";
        this.school=jo.has("school") ? jo.getString("school"):"";
        this.type=jo.has("type") ? jo.getInt("type"):-1;
    }
}
