// Replacement for the app's backend (test stub server): activity lists, detail, posting and managing.
package com.alex.server;

import com.alex.server.Store.Act;
import com.alex.server.Store.Apply;
import com.alex.server.Store.Feed;
import com.alex.server.Store.Notice;
import com.alex.server.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static com.alex.server.Json.obj;

/**
 * activity_recommend, list_activity_by_type, list_activity_by_school, list_activity_by_user_type,
 * list_activity_by_latest, nearby_hold_activity, search_activity, search_activity_about_me,
 * list_calendar_activity, view_activity, post_activity, cancel_activity, invite_activity,
 * message_act_send and list_post_activity. Cancelled activities drop out of the public lists.
 */
final class ActivityApi extends Area {
	ActivityApi(Bc3Server srv) {
		super(srv);
	}

	@Override
	Reply call(String m, Req r) {
		switch (m) {
		case "activity_recommend": return recommend(r);
		case "list_activity_by_type": return ok(slice(r, acts(ofType(openIn(r), r.i("type", 0)), r.meOrNull()), 10));
		case "list_activity_by_school": return bySchool(r);
		case "list_activity_by_user_type": return byUserType(r);
		case "list_activity_by_latest": return ok(page(r, acts(openIn(r), r.meOrNull()), 15));
		case "nearby_hold_activity": return nearby(r);
		case "search_activity": return search(r);
		case "search_activity_about_me": return ok(page(r, acts(aboutMe(r.me(), r.s("title").trim()), r.me()), 10));
		case "list_calendar_activity": return calendar(r);
		case "view_activity": return view(r);
		case "post_activity": return post(r);
		case "cancel_activity": return cancel(r);
		case "invite_activity": return invite(r);
		case "message_act_send": return broadcast(r);
		case "list_post_activity": return ok(page(r, acts(createdBy(r.me().id), r.me()), 10));
		default: return null;
		}
	}

	/** The request's city: the city field, else the city nearest to a non-zero lat/lon, else all. */
	private List<Act> openIn(Req r) {
		String city = r.s("city").trim();
		if (city.length() == 0 && (r.d("lat") != 0 || r.d("lon") != 0)) city = st.nearest(r.d("lat"), r.d("lon")).name;
		return st.openIn(city);
	}

	private static List<Act> ofType(List<Act> list, int type) {
		List<Act> r = new ArrayList<Act>();
		for (Act a : list) if (a.type == type) r.add(a);
		return r;
	}

	private List<Act> createdBy(int userId) {
		List<Act> r = new ArrayList<Act>();
		for (Act a : Store.rev(st.acts)) if (a.creatorId == userId) r.add(a);
		return r;
	}

	private Map<String, Object> rec(Act a, User viewer) {
		return obj("id", a.id, "cover", a.albums.isEmpty() ? "" : a.albums.get(0), "createdTime", a.createdTime, "showVideo",
				false, "videoUrl", "", "activity", act(a, viewer));
	}

	/** nationwide: the five most popular open activities (first page only); local: the city's newest. */
	private Reply recommend(Req r) {
		User me = r.meOrNull();
		List<Act> hot = new ArrayList<Act>(st.openIn(""));
		Collections.sort(hot, new Comparator<Act>() {
			public int compare(Act a, Act b) {
				return score(b) - score(a);
			}
		});
		List<Object> nation = new ArrayList<Object>(), local = new ArrayList<Object>();
		if (r.i("pageNo", 1) <= 1) for (Act a : hot.subList(0, Math.min(5, hot.size()))) nation.add(rec(a, me));
		for (Act a : openIn(r)) local.add(rec(a, me));
		return ok(obj("nationwide", nation, "local", slice(r, local, 10)));
	}

	private int score(Act a) {
		return st.appliesOf(a.id).size() + st.votesOn(1, a.id, 0).size();
	}

	/** Activities posted by users of my school: a bare array, or a page when userId/showInHome is sent. */
	private Reply bySchool(Req r) {
		User me = r.meOrNull();
		List<Act> list = new ArrayList<Act>();
		for (Act a : st.openIn(""))
			if (me != null && me.school.length() > 0 && me.school.equals(st.user(a.creatorId).school)) list.add(a);
		if (r.p.containsKey("userId") || r.p.containsKey("showInHome")) return ok(page(r, acts(list, me), 15));
		return ok(slice(r, acts(list, me), 10));
	}

	/** showInHome=1: the city's activities on one day; otherwise the activities a user posted. */
	private Reply byUserType(Req r) {
		User me = r.meOrNull();
		if (r.i("showInHome", 0) == 1) {
			String day = Store.day(r.s("day"));
			List<Act> list = new ArrayList<Act>();
			for (Act a : openIn(r)) if (Store.day(a.time).equals(day)) list.add(a);
			return ok(page(r, acts(list, me), 15));
		}
		return ok(page(r, acts(createdBy(r.i("userId", me == null ? 0 : me.id)), me), 15));
	}

	/** Open activities with a map point within 50 km, nearest first. */
	private Reply nearby(Req r) {
		final double lat = r.d("lat"), lon = r.d("lon");
		List<Act> list = new ArrayList<Act>();
		for (Act a : st.openIn(""))
			if (a.lat != 0 && a.lon != 0 && Store.km(lat, lon, a.lat, a.lon) < 50) list.add(a);
		Collections.sort(list, new Comparator<Act>() {
			public int compare(Act a, Act b) {
				return Double.compare(Store.km(lat, lon, a.lat, a.lon), Store.km(lat, lon, b.lat, b.lon));
			}
		});
		return ok(page(r, acts(list, r.meOrNull()), 15));
	}

	/** Post and sign-up feeds whose activity title holds the keyword. */
	private Reply search(Req r) {
		User me = r.me();
		String key = r.s("title").trim();
		List<Feed> list = new ArrayList<Feed>();
		for (Feed f : Store.rev(st.feeds)) {
			Act a = st.act(f.actId);
			if (f.type != 2 && a != null && a.status != 2 && a.title.contains(key)) list.add(f);
		}
		return ok(page(r, feeds(list, me), 10));
	}

	/** Activities I posted or signed up for, newest first, whose title holds the keyword. */
	private List<Act> aboutMe(User me, String key) {
		List<Act> r = new ArrayList<Act>();
		for (Act a : Store.rev(st.acts))
			if ((a.creatorId == me.id || st.apply(a.id, me.id) != null) && a.title.contains(key)) r.add(a);
		return r;
	}

	/** The days ("yyyy-MM-dd") between startDate and endDate with an activity I posted or joined. */
	private Reply calendar(Req r) {
		String from = Store.day(r.s("startDate")), to = Store.day(r.s("endDate"));
		TreeSet<String> days = new TreeSet<String>();
		for (Act a : aboutMe(r.me(), "")) {
			String d = Store.day(a.time);
			if (d.length() > 0 && a.status != 2 && (from.length() == 0 || d.compareTo(from) >= 0)
					&& (to.length() == 0 || d.compareTo(to) <= 0)) days.add(d);
		}
		return ok(new ArrayList<String>(days));
	}

	/** The detail with my sign-up state; notices about this activity count as read. */
	private Reply view(Req r) {
		User me = r.me();
		final Act a = findAct(r, "id");
		Map<String, Object> d = act(a, me);
		Apply mine = st.apply(a.id, me.id);
		int shown = 0, all = 0;
		for (Feed f : st.feeds) {
			if (f.actId != a.id) continue;
			all++;
			if (f.status == 0) shown++;
		}
		List<Object> hotUsers = new ArrayList<Object>();
		for (Apply x : st.appliesOf(a.id)) if (hotUsers.size() < 24) hotUsers.add(creator(st.user(x.userId)));
		List<Act> hot = new ArrayList<Act>();
		for (Act x : st.openIn(a.city)) if (x != a) hot.add(x);
		Collections.sort(hot, new Comparator<Act>() {
			public int compare(Act x, Act y) {
				return st.appliesOf(y.id).size() - st.appliesOf(x.id).size();
			}
		});
		d.put("isSign", mine != null && mine.sign ? 1 : 0);
		d.put("activityApplyStatus", mine == null ? -1 : mine.status);
		d.put("feedsNum", shown);
		d.put("feedsAllNum", all);
		d.put("showVideo", 0);
		d.put("videoUrl", "");
		d.put("btn1", "");
		d.put("link1", "");
		d.put("btn2", "");
		d.put("link2", "");
		d.put("linkJson", new ArrayList<Object>());
		d.put("hotUsers", hotUsers);
		d.put("hotActivities", acts(hot.subList(0, Math.min(5, hot.size())), me));
		for (Notice n : st.notices) if (n.userId == me.id && n.actId == a.id) n.read = true;
		return ok(d);
	}

	private Reply post(Req r) {
		User me = r.me();
		if (r.s("activity.title").trim().length() == 0) throw fail("请填写活动标题");
		Act a = new Act();
		a.id = st.next();
		a.type = r.i("activity.activityType.id", 4);
		if (a.type < 1 || a.type > 4) a.type = 4;
		a.creatorId = me.id;
		a.title = r.s("activity.title").trim();
		a.content = r.s("activity.content");
		a.time = Store.normTime(r.s("activity.time"));
		a.address = r.s("activity.address").trim();
		a.lat = r.d("activity.lat");
		a.lon = r.d("activity.lon");
		a.city = r.s("activity.city").trim();
		if (a.city.length() == 0) {
			double lat = a.lat != 0 ? a.lat : r.d("activity.fromLat"), lon = a.lon != 0 ? a.lon : r.d("activity.fromLon");
			a.city = lat != 0 || lon != 0 ? st.nearest(lat, lon).name : me.city;
		}
		a.createdTime = Store.now();
		for (String p : r.s("albumPaths").split(",")) if (p.trim().length() > 0) a.albums.add(p.trim());
		st.acts.add(a);
		st.addFeed(0, me.id, a.id, a.content);
		me.hits += 5;
		for (int id : r.ids("userIds")) if (st.user(id) != null) st.notify(id, 0, me.id, a.id);
		return ok(obj("id", a.id), "发布活动成功");
	}

	private Reply cancel(Req r) {
		User me = r.me();
		Act a = ownAct(r, "id", me);
		if (a.status == 2) throw fail("活动已经取消了");
		a.status = 2;
		for (Apply x : st.appliesOf(a.id)) st.notify(x.userId, 5, me.id, a.id);
		return ok(null, "活动已取消");
	}

	private Reply invite(Req r) {
		User me = r.me();
		Act a = findAct(r, "activityId");
		int n = 0;
		for (int id : r.ids("ids")) {
			if (id != me.id && st.user(id) != null) {
				st.notify(id, 0, me.id, a.id);
				n++;
			}
		}
		if (n == 0) throw fail("请选择要邀请的人");
		return ok(null, "邀请成功");
	}

	/** Sends the message to everyone who signed up, as a private message and a notice. */
	private Reply broadcast(Req r) {
		User me = r.me();
		Act a = ownAct(r, "activityId", me);
		if (r.s("message").trim().length() == 0) throw fail("消息不能为空");
		for (Apply x : st.appliesOf(a.id)) {
			st.addMsg(me.id, x.userId, r.s("message"));
			st.notify(x.userId, 8, me.id, a.id);
		}
		return ok(null, "群发成功");
	}
}
