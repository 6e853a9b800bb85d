/*
 * Fills the model of one activity screen from a JSON object in a single pass. Scalars get defaults
 * when missing: -1 for id, status and apply state, 0 for counts and flags, and "" or false
 * otherwise. Nested objects are parsed from their own text.
 */
package com.alex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The full activity of method "view_activity" (the data object of InvokeBasic), together with the
 * viewer's state: activityApplyStatus is -1 not applied, 0 applied, 1 accepted; isSign 1 means
 * signed in. status is 0 open, 1 ended, 2 cancelled. btn1/btn2 keep the text "null" for a JSON
 * null, which hides the button. Nested objects and lists are created up front and never null;
 * time and address are "" when absent or null, and lat/lon 0 mean no map point.
 */
public class ActivityDetail extends ParseObj {
	public int id;
	public String title, content, createdTime, time, address;
	public boolean timeVisibility, addressVisibility;
	public double lat, lon;
	public int status;
	public int activityApplyStatus;
	public int isSign;
	public int showVideo;
	public String videoUrl;
	public String btn1, link1, btn2, link2;
	public int commentNum, feedsNum, feedsAllNum;
	public Creator creator = new Creator();
	/**
	 * Created with the object and never replaced: Parse only appends, so parsing the same instance
	 * twice duplicates every entry.
	 */
	public List<AlbumItem> albums = new ArrayList<AlbumItem>();
	public List<HotUser> hotUsers = new ArrayList<HotUser>();
	public List<HotActivity> hotActivities = new ArrayList<HotActivity>();
	public List<LinkJsonItem> linkJson = new ArrayList<LinkJsonItem>();
	public InvokeResultInner<Comment> comments = new InvokeResultInner<Comment>();
	public InvokeResultInner<VoteUserItem> voteUsers = new InvokeResultInner<VoteUserItem>();

	@Override
	public void Parse(JSONObject jo) throws JSONException {
		id = jo.has("id") ? jo.getInt("id") : -1;
		title = jo.has("title") ? jo.getString("title") : "";
		content = jo.has("content") ? jo.getString("content") : "";
		createdTime = jo.has("createdTime") ? jo.getString("createdTime") : "";
		// A missing key and a JSON null both end as "", so callers need to test only one case.
		time = jo.has("time") && !jo.isNull("time") ? jo.getString("time") : "";
		// getBoolean also accepts the strings "true" and "false"; a missing key gives false.
		timeVisibility = jo.has("timeVisibility") ? jo.getBoolean("timeVisibility") : false;
		address = jo.has("address") && !jo.isNull("address") ? jo.getString("address") : "";
		addressVisibility = jo.has("addressVisibility") ? jo.getBoolean("addressVisibility") : false;
		lat = jo.has("lat") ? jo.getDouble("lat") : 0;
		lon = jo.has("lon") ? jo.getDouble("lon") : 0;
		// -1 when absent, so it stays distinct from the 0 that means open.
		status = jo.has("status") ? jo.getInt("status") : -1;
		activityApplyStatus = jo.has("activityApplyStatus") ? jo.getInt("activityApplyStatus") : -1;
		// 0 when absent, the same as not signed in.
		isSign = jo.has("isSign") ? jo.getInt("isSign") : 0;
		showVideo = jo.has("showVideo") ? jo.getInt("showVideo") : 0;
		videoUrl = jo.has("videoUrl") ? jo.getString("videoUrl") : "";
		btn1 = jo.has("btn1") ? jo.getString("btn1") : "";
		link1 = jo.has("link1") ? jo.getString("link1") : "";
		btn2 = jo.has("btn2") ? jo.getString("btn2") : "";
		link2 = jo.has("link2") ? jo.getString("link2") : "";
		commentNum = jo.has("commentNum") ? jo.getInt("commentNum") : 0;
		feedsNum = jo.has("feedsNum") ? jo.getInt("feedsNum") : 0;
		feedsAllNum = jo.has("feedsAllNum") ? jo.getInt("feedsAllNum") : 0;
		if (jo.has("creator")) {
			creator.Parse(new JSONObject(jo.getString("creator")));
		}
		// Skipped whenever its text contains "null", as for the other album lists.
		if (jo.has("albums") && !jo.getString("albums").contains("null")) {
			// getJSONArray needs a real array here, unlike linkJson below.
			JSONArray ja = jo.getJSONArray("albums");
			for (int i = 0; i < ja.length(); i++) {
				AlbumItem obj = new AlbumItem();
				// Each element must be an object; any other entry throws, and that ends the whole
				// Parse.
				obj.Parse(ja.getJSONObject(i));
				albums.add(obj);
			}
		}
		// A missing or JSON null list leaves hotUsers empty; hotActivities below follows the same
		// rule.
		if (jo.has("hotUsers") && !jo.isNull("hotUsers")) {
			JSONArray ja = jo.getJSONArray("hotUsers");
			for (int i = 0; i < ja.length(); i++) {
				HotUser obj = new HotUser();
				obj.Parse(ja.getJSONObject(i));
				hotUsers.add(obj);
			}
		}
		if (jo.has("hotActivities") && !jo.isNull("hotActivities")) {
			JSONArray ja = jo.getJSONArray("hotActivities");
			for (int i = 0; i < ja.length(); i++) {
				HotActivity obj = new HotActivity();
				obj.Parse(ja.getJSONObject(i));
				hotActivities.add(obj);
			}
		}
		// Read as text and re-parsed, so both an array and a JSON-encoded string are accepted.
		if (jo.has("linkJson") && !jo.isNull("linkJson") && jo.getString("linkJson").length() > 0) {
			JSONArray ja = new JSONArray(jo.getString("linkJson"));
			for (int i = 0; i < ja.length(); i++) {
				LinkJsonItem obj = new LinkJsonItem();
				obj.Parse(ja.getJSONObject(i));
				linkJson.add(obj);
			}
		}
		if (jo.has("comments")) {
			// The comments sub-object is passed on as text, together with the element class name
			// that InvokeResultInner takes.
			comments.Parse(jo.getString("comments"), Comment.class.getName());
		}
		if (jo.has("voteUsers")) {
			// Handed over the same way, for the users who reacted.
			voteUsers.Parse(jo.getString("voteUsers"), VoteUserItem.class.getName());
		}
	}
}
