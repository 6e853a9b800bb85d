/*
 * Parses the short form of a comment (author id, author name and text) from one JSON object;
 * missing strings become "" and a missing id becomes -1.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentItem extends ParseObj {
    public int authorId;
    public String author, content;

    @Override
    public void Parse(JSONObject jo) throws JSONException {
        this.authorId = jo.has("authorId") ? jo.getInt("authorId") : -1;
        this.author = jo.has("author") ? jo.getString("author") : "";
        this.content = jo.has("content") ? jo.getString("content") : "";
    }
}
