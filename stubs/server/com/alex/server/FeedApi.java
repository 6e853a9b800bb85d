// Replacement for the app's backend (test stub server): feeds (动态).
package com.alex.server;

import com.alex.server.Store.Feed;
import com.alex.server.Store.User;

import java.util.ArrayList;
import java.util.List;

import static com.alex.server.Json.obj;

/**
 * list_feeds, list_feeds_by_activity_id, post_feeds, remove_feeds, hide_feeds and show_feeds. A
 * hidden feed (status 1) is left out for everyone but its sender.
 */
final class FeedApi extends Area {
	FeedApi(Bc3Server srv) {
		super(srv);
	}

	@Override
	Reply call(String m, Req r) {
		switch (m) {
		case "list_feeds": return friendsFeeds(r);
		case "list_feeds_by_activity_id": return byActivity(r);
		case "post_feeds": return post(r);
		case "remove_feeds": st.feeds.remove(mine(r, "feedsId")); return ok(null, "删除成功");
		case "hide_feeds": mine(r, "id").status = 1; return ok(null, "已隐藏");
		case "show_feeds": mine(r, "id").status = 0; return ok(null, "已显示");
		default: return null;
		}
	}

	private Feed mine(Req r, String field) {
		User me = r.me();
		Feed f = st.feed(r.i(field, 0));
		if (f == null) throw fail("动态不存在");
		if (f.userId != me.id) throw fail("只能操作自己的动态");
		return f;
	}

	/** My feeds and my friends', newest first. */
	private Reply friendsFeeds(Req r) {
		User me = r.me();
		List<Feed> list = new ArrayList<Feed>();
		for (Feed f : Store.rev(st.feeds)) if (f.userId == me.id || st.friends(me.id, f.userId)) list.add(f);
		return ok(page(r, feeds(list, me), 5));
	}

	private Reply byActivity(Req r) {
		User me = r.me();
		int actId = r.i("activityId", 0);
		List<Feed> list = new ArrayList<Feed>();
		for (Feed f : Store.rev(st.feeds)) if (f.actId == actId) list.add(f);
		return ok(page(r, feeds(list, me), 5));
	}

	private Reply post(Req r) {
		User me = r.me();
		int actId = r.i("feeds.activity.id", -1);
		if (actId > 0) findAct(r, "feeds.activity.id");
		else if (r.s("feeds.content").trim().length() == 0) throw fail("请填写动态内容");
		Feed f = st.addFeed(2, me.id, actId > 0 ? actId : -1, r.s("feeds.content"));
		for (String p : r.s("albumPaths").split(",")) if (p.trim().length() > 0) f.albums.add(p.trim());
		for (int id : r.ids("feeds.partners")) if (st.user(id) != null) f.partners.add(id);
		return ok(obj("id", f.id), "发布成功");
	}
}
