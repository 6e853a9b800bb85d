/*
 * Parses a user profile from JSON: avatar URLs at three sizes, a nickname, an id and a genre.
 * Missing strings become "" and a missing id or genre becomes -1. Unlike its neighbours it does
 * not extend ParseObj, so callers invoke Parse directly.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Creator {
    public int id, genre;
    public String ava120, ava40, ava80;
    public String nickname;

    public void Parse(JSONObject jo) throws JSONException {
        this.ava120 = jo.has("ava120") ? jo.getString("ava120") : "";
        this.ava40 = jo.has("ava40") ? jo.getString("ava40") : "";
        this.ava80 = jo.has("ava80") ? jo.getString("ava80") : "";
        this.genre = jo.has("genre") ? jo.getInt("genre") : -1;
        this.id = jo.has("id") ? jo.getInt("id") : -1;
        this.nickname = jo.has("nickname") ? jo.getString("nickname") : "";
    }
}
