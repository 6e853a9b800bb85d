/*
 * Parses one feed entry from JSON: counters, text, address and time at the top level, plus nested
 * parts for the activity, the sender, album pictures, partners, comments and voters. Parse fills
 * scalar fields, using defaults for missing keys, and delegates each nested part to its own
 * parser. comments and voteUsers receive raw JSON text together with the element class name, and
 * InvokeResultInner builds them. Lists and nested objects are created with the entry, so they are
 * never null; Parse appends to the lists, so a second call on the same instance adds to the
 * earlier entries.
 */
package com.alex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem extends ParseObj {
    public Activity activity = new Activity();
    public List<AlbumItem> albums = new ArrayList<AlbumItem>();
    public InvokeResultInner<CommentItem> comments = new InvokeResultInner<CommentItem>();
    public int commentNum, down, id, status, type, up;
    public String createdTime, address, content, time;
    public List<PartnerItem> partnerList = new ArrayList<PartnerItem>();
    public Sender sender = new Sender();
    public InvokeResultInner<VoteUserItem> voteUsers = new InvokeResultInner<VoteUserItem>();

    @Override
    public void Parse(JSONObject jo) throws JSONException {
        // A JSON null activity is skipped; any other value is turned back into text and reparsed
        // as a fresh JSONObject.
        if (jo.has("activity") && !jo.isNull("activity")) {
            activity.Parse(new JSONObject(jo.getString("activity")));
        }
        this.address = jo.has("address") ? jo.getString("address") : "";
        // A null albums value, whose string form is "null", is skipped; any other value must be an
        // array of objects.
        if (jo.has("albums") && !jo.getString("albums").contains("null")) {
            JSONArray ja = jo.getJSONArray("albums");
            for (int i = 0; i < ja.length(); i++) {
                AlbumItem obj = new AlbumItem();
                obj.Parse(ja.getJSONObject(i));
                albums.add(obj);
            }
        }

        // Counters default to 0, while id and type default to -1.
        this.commentNum = jo.has("commentNum") ? jo.getInt("commentNum") : 0;
        if (jo.has("comments")) {
            comments.Parse(jo.getString("comments"), CommentItem.class.getName());
        }
        this.content = jo.has("content") ? jo.getString("content") : "";
        this.createdTime = jo.has("createdTime") ? jo.getString("createdTime") : "";
        this.down = jo.has("down") ? jo.getInt("down") : 0;
        this.id = jo.has("id") ? jo.getInt("id") : -1;
        // Only a value longer than four characters is read: "[]" (2 characters), "null" (4) and
        // "[{}]" (4) are all skipped, while "[{"a":1}]" is parsed.
        if (jo.has("partnerList") && jo.getString("partnerList").length() > 4) {
            JSONArray ja = jo.getJSONArray("partnerList");
            for (int i = 0; i < ja.length(); i++) {
                PartnerItem obj = new PartnerItem();
                obj.Parse(ja.getJSONObject(i));
                partnerList.add(obj);
            }
        }
        // Uses the same null check and reparse as activity.
        if (jo.has("sender") && !jo.isNull("sender")) {
            sender.Parse(new JSONObject(jo.getString("sender")));
        }
        this.status = jo.has("status") ? jo.getInt("status") : 0;
        this.time = jo.has("time") ? jo.getString("time") : "";
        this.type = jo.has("type") ? jo.getInt("type") : -1;
        this.up = jo.has("up") ? jo.getInt("up") : 0;
        if (jo.has("voteUsers")) {
            voteUsers.Parse(jo.getString("voteUsers"), VoteUserItem.class.getName());
        }
    }

    /**
     * The full activity attached to a feed entry, whose type, albums, comments and voters are
     * parsed the same way as in the outer entry; missing counters here default to -1 rather than
     * 0.
     */
    public class Activity {
        public ActivityType activityType = new ActivityType();
        public boolean accept;
        public String address;
        public boolean addressVisibility;
        public int applicantNum, commentNum;
        public String content = "";
        public List<AlbumItem> albums = new ArrayList<AlbumItem>();
        public InvokeResultInner<CommentItem> comments = new InvokeResultInner<CommentItem>();
        public InvokeResultInner<VoteUserItem> voteUsers = new InvokeResultInner<VoteUserItem>();
        public int down, id;
        public String time;
        public boolean timeVisibility;
        public String title;
        public int up;

        public void Parse(JSONObject jo) throws JSONException {
            this.accept = jo.has("accept") ? jo.getBoolean("accept") : false;
            // Skipped whenever the activityType text contains "null", as a JSON null value does.
            if (jo.has("activityType") && !jo.getString("activityType").contains("null")) {
                activityType.Parse(jo.getJSONObject("activityType"));
            }
            this.address = jo.has("address") ? jo.getString("address") : "";
            this.addressVisibility = jo.has("addressVisibility") ? jo
                    .getBoolean("addressVisibility") : false;
            this.applicantNum = jo.has("applicantNum") ? jo.getInt("applicantNum") : -1;
            this.commentNum = jo.has("commentNum") ? jo.getInt("commentNum") : -1;
            this.content = jo.has("content") ? jo.getString("content") : "";
            this.down = jo.has("down") ? jo.getInt("down") : -1;
            this.id = jo.has("id") ? jo.getInt("id") : -1;
            this.time = jo.has("time") ? jo.getString("time") : "";
            // Any time text containing "null" is cleared to "".
            this.time = time.contains("null") ? "" : time;
            this.timeVisibility = jo.has("timeVisibility") ? jo.getBoolean("timeVisibility") : false;
            // An empty time or address forces the matching visibility flag to false, whatever the
            // JSON said, so a field marked visible always has a non-empty value.
            if (time.length() == 0) {
                timeVisibility = false;
            }
            if (address.length() == 0) {
                addressVisibility = false;
            }
            this.title = jo.has("title") ? jo.getString("title") : "";
            this.up = jo.has("up") ? jo.getInt("up") : -1;
            if (jo.has("albums") && !jo.getString("albums").contains("null")) {
                JSONArray ja = jo.getJSONArray("albums");
                for (int i = 0; i < ja.length(); i++) {
                    AlbumItem obj = new AlbumItem();
                    obj.Parse(ja.getJSONObject(i));
                    albums.add(obj);
                }
            }
            if (jo.has("voteUsers")) {
                voteUsers.Parse(jo.getString("voteUsers"), VoteUserItem.class.getName());
            }
            if (jo.has("comments")) {
                comments.Parse(jo.getString("comments"), CommentItem.class.getName());
            }
        }
    }

    /**
     * Parse does nothing when given a null object, which leaves id 0 and name null.
     */
    public class ActivityType {
        public int id;
        public String name;

        public void Parse(JSONObject jo) throws JSONException {
            if (jo != null) {
                this.id = jo.has("id") ? jo.getInt("id") : 0;
                this.name = jo.has("name") ? jo.getString("name") : "";
            }
        }
    }

    /**
     * The sender's profile for the entry; a missing gener becomes 0 and a missing id becomes -1.
     */
    public class Sender {
        public String ava120, ava40, ava80;
        public int id, gener;
        public String nickname;

        public void Parse(JSONObject jo) throws JSONException {
            this.ava120 = jo.has("ava120") ? jo.getString("ava120") : "";
            this.ava40 = jo.has("ava40") ? jo.getString("ava40") : "";
            this.ava80 = jo.has("ava80") ? jo.getString("ava80") : "";
            this.id = jo.has("id") ? jo.getInt("id") : -1;
            this.gener = jo.has("gener") ? jo.getInt("gener") : 0;
            this.nickname = jo.has("nickname") ? jo.getString("nickname") : "";
        }
    }
}
