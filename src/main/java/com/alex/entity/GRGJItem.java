/*
 * Maps one JSON feed entry into public fields. The outer Parse reads the entry's own values and
 * hands nested objects to the inner Activity and Sender parsers. Activity in turn passes
 * activityType to ActivityType, and passes the paged lists to InvokeResultInner together with the
 * item class name. Missing keys become empty strings or sentinel numbers rather than exceptions,
 * but a present key of the wrong type still throws JSONException to the caller. The list fields
 * are created once and only appended to, so calling Parse twice on the same object accumulates
 * albums, partners and list items.
 */
package com.alex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GRGJItem extends ParseObj {
	/**
	 * Non-static inner class, so it can only be created through an enclosing GRGJItem, as the
	 * activity field does.
	 */
	public class Activity{

		public boolean accept;
		public ActivityType activityType=new ActivityType();
		public String address;
		public boolean addressVisibility;
		public int applicantNum;
		public int commentNum;
		public String content;
		public int down;
		public int id;
		public String time;
		public boolean timeVisibility;
		public String title;
		public int up;
		public  List<AlbumItem> albums = new ArrayList<AlbumItem>();
		public InvokeResultInner<CommentItem> comments = new InvokeResultInner<CommentItem>();
		public InvokeResultInner<VoteUserItem> voteUsers = new InvokeResultInner<VoteUserItem>();

		/**
		 * Missing up, down and commentNum become -1 here, while the outer Parse defaults the same
		 * counters to 0, so a 0 versus -1 check depends on which object is read.
		 */
		public void Parse(JSONObject json) throws JSONException {
			accept=json.has("accept")?json.getBoolean("accept"):false;

			// activityType is skipped when the key is absent or its string form contains the text
			// null; otherwise getJSONObject throws if the value is not an object.
			if (json.has("activityType")
					&& !json.getString("activityType").contains("null"))
				activityType.Parse(json.getJSONObject("activityType"));

			address=json.has("address")?json.getString("address"):"";
			addressVisibility=json.has("addressVisibility")?json.getBoolean("addressVisibility"):false;
			applicantNum=json.has("applicantNum")?json.getInt("applicantNum"):-1;
			commentNum=json.has("commentNum")?json.getInt("commentNum"):-1;
			content=json.has("content")?json.getString("content"):"";
			down=json.has("down")?json.getInt("down"):-1;
			id=json.has("id")?json.getInt("id"):-1;

			// Any time text containing null is cleared to an empty string, so it counts as absent
			// for the visibility check below.
			time = json.has("time") ? json.getString("time") : "";
			time = time.contains("null") ? "" : time;
			timeVisibility=json.has("timeVisibility")?json.getBoolean("timeVisibility"):false;

			// Visibility flags are tied to content and must be forced after both the text and the
			// flag are read. For example, a time of "null" was cleared to "" above, so
			// timeVisibility ends false even if the JSON sent true; an empty address does the same
			// to addressVisibility.
			if (time.length()==0) {
				timeVisibility=false;
			}
			if (address.length()==0) {
				addressVisibility=false;
			}
			title=json.has("title")?json.getString("title"):"";
			up=json.has("up")?json.getInt("up"):-1;
			// Same skip rule as activityType; each album element must be a JSON object or
			// getJSONObject throws.
			if (json.has("albums")
					&& !json.getString("albums").contains("null")) {
				JSONArray ja = json.getJSONArray("albums");
				for (int i = 0; i < ja.length(); i++) {
					AlbumItem item=new AlbumItem();
					item.Parse(ja.getJSONObject(i));
					albums.add(item);
				}
			}
			// voteUsers and comments are passed on as text, and InvokeResultInner parses that text
			// again and catches its own JSON errors.
			if (json.has("voteUsers"))
			{
				voteUsers.Parse(json.getString("voteUsers"),VoteUserItem.class.getName());
			}
			if (json.has("comments"))
			{
				comments.Parse(json.getString("comments"),CommentItem.class.getName());
			}
		}
	}

	public class ActivityType {
		public int id;
		public String name;

		/**
		 * A null json leaves id and name at their field defaults, 0 and null.
		 */
		public void Parse(JSONObject json) throws JSONException {
			if (json != null) {
				id=json.has("id")?json.getInt("id"):0;
				name=json.has("name")?json.getString("name"):"";
			}
		}
	}

	public class Sender{

		public String ava120;
		public String ava40;
		public String ava80;
		public int id;
		public int gener;
		public String nickname;

		public void Parse(JSONObject json) throws JSONException {
			ava120=json.has("ava120")?json.getString("ava120"):"";
			ava40=json.has("ava40")?json.getString("ava40"):"";
			ava80=json.has("ava80")?json.getString("ava80"):"";
			id=json.has("id")?json.getInt("id"):-1;
			gener=json.has("gener")?json.getInt("gener"):0;
			nickname=json.has("nickname")?json.getString("nickname"):"";
		}
	}
	/**
	 * The nested objects are allocated up front and never reassigned, so Parse can call into them
	 * directly and callers never see a null activity or sender, even when those keys are missing.
	 */
	public Activity activity = new Activity();
	public String address;
	public  List<AlbumItem> albums = new ArrayList<AlbumItem>();
	public int commentNum;
	public InvokeResultInner<CommentItem> comments = new InvokeResultInner<CommentItem>();
	public String content;
	public String createdTime;
	public int down;
	public int id;
	public  List<PartnerItem> partnerList = new ArrayList<PartnerItem>();
	public Sender sender = new Sender();
	public String time;
	public int type;
	public int up;
	public InvokeResultInner<VoteUserItem> voteUsers = new InvokeResultInner<VoteUserItem>();

	@Override
	public void Parse(JSONObject json) throws JSONException {
		// Parsed only when present and not JSON null; the value's string form is wrapped in a new
		// JSONObject, which throws JSONException out of Parse if it is not object text.
		if (json.has("activity") && !json.isNull("activity"))
		{
			activity.Parse(new JSONObject(json.getString("activity")));
		}
		address=json.has("address")?json.getString("address"):"";
		if (json.has("albums")&& !json.getString("albums").contains("null")) {
			JSONArray ja = json.getJSONArray("albums");
			for (int i = 0; i < ja.length(); i++) {
				AlbumItem item=new AlbumItem();
				item.Parse(ja.getJSONObject(i));
				albums.add(item);
			}
		}
		commentNum=json.has("commentNum")?json.getInt("commentNum"):0;
		if (json.has("comments"))
		{
			comments.Parse(json.getString("comments"),CommentItem.class.getName());
		}
		content=json.has("content")?json.getString("content"):"";
		createdTime=json.has("createdTime")?json.getString("createdTime"):"";
		down=json.has("down")?json.getInt("down"):0;
		id=json.has("id")?json.getInt("id"):-1;
		// Read only when the string form is longer than 4 characters, so an empty "[]" (2
		// characters) is skipped without building a JSONArray.
		if (json.has("partnerList") && json.getString("partnerList").length()>4) {
			JSONArray ja = json.getJSONArray("partnerList");
			for (int i = 0; i < ja.length(); i++) {
				PartnerItem item=new PartnerItem();
				item.Parse(ja.getJSONObject(i));
				partnerList.add(item);
			}
		}

		if (json.has("sender") && !json.isNull("sender"))
		{
			sender.Parse(new JSONObject(json.getString("sender")));
		}
		time=json.has("time")?json.getString("time"):"";
		type=json.has("type")?json.getInt("type"):-1;
		up=json.has("up")?json.getInt("up"):0;
		if (json.has("voteUsers"))
		{
			voteUsers.Parse(json.getString("voteUsers"),VoteUserItem.class.getName());
		}
	}
}
