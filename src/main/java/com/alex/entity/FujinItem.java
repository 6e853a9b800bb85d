/*
 * Parses one feed entry from JSON into a creation time, a type, the sender as a User, and an
 * Activity with its type, albums, comments and voters. Parse fills the top-level fields and hands
 * each nested object to its own parser. comments and voteUsers receive raw JSON text and the
 * element class name for InvokeResultInner to build. Nested objects and lists are created with the
 * entry, so they are never null.
 */
package com.alex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FujinItem extends ParseObj {
    public Activity activity = new Activity();
    public String createdTime;
    public User user = new User();
    public int type;

    @Override
    public void Parse(JSONObject jo) throws JSONException {

        // An activity that is present must be a JSON object; a JSON null makes getJSONObject throw
        // JSONException out of Parse.
        if (jo.has("activity")) {
            activity.Parse(jo.getJSONObject("activity"));
        }
        this.createdTime = jo.has("createdTime") ? jo.getString("createdTime") : "";
        // Any creation time containing "null" is cleared to "".
        this.createdTime = createdTime.contains("null") ? "" : createdTime;
        this.type = jo.has("type") ? jo.getInt("type") : -1;
        // The sender is skipped whenever its text contains "null", as a JSON null value does.
        if (jo.has("sender") && !jo.getString("sender").contains("null")) {
            user.Parse(jo.getJSONObject("sender"));
        }
    }

    /**
     * Adds lat, lon and status to the activity fields; missing counters and status default to -1,
     * and missing coordinates default to 0.
     */
    public class Activity {
        public ActivityType activityType = new ActivityType();
        private boolean accept;
        public String address;
        public boolean addressVisibility;
        public int applicantNum;
        public int commentNum;
        public String content;
        public List<AlbumItem> albums = new ArrayList<AlbumItem>();
        public InvokeResultInner<CommentItem> comments = new InvokeResultInner<CommentItem>();
        public InvokeResultInner<VoteUserItem> voteUsers = new InvokeResultInner<VoteUserItem>();
        public int down, id;
        public double lat, lon;
        public int status;
        public String time;
        public boolean timeVisibility;
        public String title;
        public int up;

        public void Parse(JSONObject jo) throws JSONException {
            this.accept = jo.has("accept") ? jo.getBoolean("accept") : false;
            // An activityType that is present must be a JSON object, or Parse throws
            // JSONException.
            if (jo.has("activityType")) {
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
            this.lat = jo.has("lat") ? jo.getDouble("lat") : 0;
            this.lon = jo.has("lon") ? jo.getDouble("lon") : 0;
            this.status = jo.has("status") ? jo.getInt("status") : -1;
            this.time = jo.has("time") ? jo.getString("time") : "";
            this.time = time.contains("null") ? "" : time;
            this.timeVisibility = jo.has("timeVisibility") ? jo.getBoolean("timeVisibility") : false;
            // An empty time or address forces the matching visibility flag to false, so a field
            // marked visible always carries text.
            if (time.length() == 0) {
                timeVisibility = false;
            }
            if (address.length() == 0) {
                addressVisibility = false;
            }
            this.title = jo.has("title") ? jo.getString("title") : "";
            this.up = jo.has("up") ? jo.getInt("up") : -1;
            // There is no null check here, so an albums value that is present must be an array of
            // objects, or Parse throws JSONException.
            if (jo.has("albums")) {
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

    public class ActivityType {
        public int id, parentId;
        public String name;

        public void Parse(JSONObject jo) throws JSONException {
            this.id = jo.has("id") ? jo.getInt("id") : 0;
            // A missing name falls back to a fixed placeholder string instead of "".
            this.name = jo.has("name") ? jo.getString("name") : "傻傻";
            this.parentId = jo.has("parentId") ? jo.getInt("parentId") : 0;
        }
    }

    /**
     * The sender's profile; a missing id becomes -1 and a missing gener becomes 0.
     */
    public class User {
        public String ava120, ava40, ava80;
        public int id;
        public int gener;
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
