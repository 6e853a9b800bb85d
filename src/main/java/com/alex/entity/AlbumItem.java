/*
 * Holds the two paths of one image; the list parser calls Parse once for each array element.
 */
package com.alex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One album image of an activity or feed: the thumbnail and the original, both paths relative to
 * the image base. Not a ParseObj, so Parse is called directly. Missing keys become "".
 */
public class AlbumItem {
	public String original;
	public String thumb;

	public void Parse(JSONObject jo) throws JSONException {
		// A JSON null comes back as the text "null".
		original = jo.has("original") ? jo.getString("original") : "";
		thumb = jo.has("thumb") ? jo.getString("thumb") : "";
	}
}
