/*
 * Holds one comment parsed from JSON: its text, its creation time and a nested author. Parse fills
 * the top-level fields and hands the authorUser object to AuthorUser.Parse.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends ParseObj {
    /**
     * Created eagerly, so it is never null; without an authorUser key its strings stay null and
     * its id stays 0, rather than taking the "" and -1 defaults.
     */
    public AuthorUser authorUser = new AuthorUser();
    public String content, createdTime;

    @Override
    public void Parse(JSONObject jo) throws JSONException {
        if (jo.has("authorUser")) {
            authorUser.Parse(jo.getJSONObject("authorUser"));
        }
        this.content = jo.has("content") ? jo.getString("content") : "";
        this.createdTime = jo.has("createdTime") ? jo.getString("createdTime") : "";
    }

    public class AuthorUser {
        public String ava80, ava120, ava40;
        public int id;
        public String nickname;

        public void Parse(JSONObject jo) throws JSONException {
            this.ava120 = jo.has("ava120") ? jo.getString("ava120") : "";
            this.ava40 = jo.has("ava40") ? jo.getString("ava40") : "";
            this.ava80 = jo.has("ava80") ? jo.getString("ava80") : "";
            // A missing id becomes -1.
            this.id = jo.has("id") ? jo.getInt("id") : -1;
            this.nickname = jo.has("nickname") ? jo.getString("nickname") : "";
        }
    }
}
