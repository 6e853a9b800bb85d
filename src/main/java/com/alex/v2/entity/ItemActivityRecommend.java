/*
 * Parses a recommendation payload with two optional arrays, nationwide and local, each into its
 * own Define list. Each element becomes a SubItem carrying a cover, a creation time, an id, video
 * fields and a nested Activity. That Activity in turn holds a creator with id and nickname, and a
 * vote total. Both Define instances exist from construction, so an absent key leaves an empty list
 * rather than null.
 */
package com.alex.v2.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemActivityRecommend implements IJsonParse{
	public Define local=new Define();
	public Define nationwide=new Define();
	public ItemActivityRecommend(){}
	@Override
	public void Parse(String strJson) throws JSONException {
		JSONObject jo=new JSONObject(strJson);
		// The two keys are read one after the other, so a JSONException in nationwide means local
		// is never read.
		if (jo.has("nationwide")){
			nationwide.Parse(jo.getJSONArray("nationwide"));
		}
		if (jo.has("local")){
			local.Parse(jo.getJSONArray("local"));
		}
	}
	public class Define{
		public Define(){}
		public ArrayList<SubItem> list=new ArrayList<SubItem>();
		public void Parse(JSONArray ja) throws JSONException {
			for (int i=0;i<ja.length();i++){
				SubItem item=new SubItem();
				item.Parse(ja.getJSONObject(i));
				list.add(item);
			}
		}
		public class SubItem{
			/**
			 * Activity is an inner class of Define, not of SubItem. It is created eagerly, so a
			 * missing activity key leaves id 0, title null and empty creator and voteUsers
			 * objects.
			 */
			public Activity activity=new Activity();
			public String cover;
			public String createdTime;
			public int id;
			public boolean showVideo;
			public String videoUrl;
			public SubItem(){}
			public void Parse(JSONObject jo) throws JSONException {
				if (jo.has("activity")){
					JSONObject jo1=jo.getJSONObject("activity");
					this.activity.Parse(jo1);
				}
				this.cover=jo.has("cover") ? jo.getString("cover"):"";
				this.createdTime=jo.has("createdTime") ? jo.getString("createdTime"):"";
				this.id=jo.has("id") ? jo.getInt("id"):-1;
				this.showVideo= jo.has("showVideo") ? jo.getBoolean("showVideo"):false;
				this.videoUrl=jo.has("videoUrl") ? jo.getString("videoUrl"):"";
			}
		}

		public class Activity{
			public Creator creator=new Creator();
			public int id;
			public String title;
			public VoteUses voteUsers=new VoteUses();
			public Activity(){}
			public void Parse(JSONObject jo) throws JSONException {
				if (jo.has("creator")){
					JSONObject jo1=jo.getJSONObject("creator");
					this.creator.Parse(jo1);
				}
				this.id=jo.has("id") ? jo.getInt("id"):-1;
				this.title=jo.has("title") ? jo.getString("title"):"";
				// voteUsers must be an object; a missing totalCount gives 0, unlike the ids, which
				// fall back to -1.
				if (jo.has("voteUsers")){
					JSONObject jo1=jo.getJSONObject("voteUsers");
					this.voteUsers.Parse(jo1);
				}
			}
			public class Creator{
				public int id;
				public String nickname;
				public Creator(){}
				public void Parse(JSONObject jo) throws JSONException {
					this.id=jo.has("id") ? jo.getInt("id"):-1;
					this.nickname=jo.has("nickname") ? jo.getString("nickname"):"";
				}
			}
			public class VoteUses{
				public int totalCount;
				public VoteUses(){}
				public void Parse(JSONObject jo) throws JSONException {
					this.totalCount=jo.has("totalCount") ? jo.getInt("totalCount"):0;
				}
			}
		}
	}
}
