// Replacement for the app's backend (test stub server): the in-memory store.
package com.alex.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Everything the replacement backend keeps, in memory: users and sessions, activities with their
 * applications, votes, comments and feeds, friends, messages and notices, uploaded images, sms
 * codes, and the seeded reference tables (cities, schools, news, apps). Ids come from one counter.
 */
final class Store {
	static final class User {
		int id, code, gendar, hits, type;
		String mobile, password, nickname = "", school = "", description = "", ava = "", lastLogin, city = "",
				channelId = "", visitDay = "";
		double lat, lon;
	}

	static final class Act {
		int id, type, status, creatorId;
		String title, content, time, address, city, createdTime;
		double lat, lon;
		List<String> albums = new ArrayList<String>();
	}

	/** An application (报名) of a user to an activity: status 0 pending, 1 accepted. */
	static final class Apply {
		int id, actId, userId, status;
		boolean sign;
		String signTime = "", notes = "", time, address, createdTime;
	}

	/** targetType 1 activity, 0 feed; kind 0 up (赞), 1 down (踩). */
	static final class Vote {
		int id, userId, targetId, targetType, kind;
		String createdTime;
	}

	/** type 1 on an activity, 0 on a feed. */
	static final class Comment {
		int id, type, targetId, authorId;
		String content, createdTime;
	}

	/** type 0 posted an activity, 1 signed up, 2 posted an update; status 0 shown, 1 hidden. */
	static final class Feed {
		int id, type, status, userId, actId = -1;
		String content = "", createdTime;
		List<String> albums = new ArrayList<String>();
		List<Integer> partners = new ArrayList<Integer>();
	}

	/** One side of a friendship (or a blacklist entry when black). */
	static final class Rel {
		int owner, other;
		String remarks = "";
		boolean black;
	}

	/** status 0 requested, 1 accepted, 4 added from contacts, 5 added by mutual like. */
	static final class FriendApply {
		int id, fromId, toId, status;
		String createdTime;
	}

	static final class Msg {
		int id, fromId, toId;
		String content, created;
		boolean read;
	}

	/** eventType 0 invite, 1 like, 2 dislike, 3 sign-up, 4 approved, 5 cancelled, 6 changed, 7 comment, 8 message. */
	static final class Notice {
		int id, userId, type, fromId, actId;
		boolean read;
		String created = now();
	}

	static final class City {
		String name;
		int code;
		double lat, lon;
		boolean top;
	}

	static final class School {
		int id;
		String name, city;
	}

	static final class News {
		int id;
		String title, source, dateline, cover, body;
	}

	static final class App {
		int id;
		String name, icon, text;
	}

	int seq = 100;
	int userCodes = 100000;
	final List<User> users = new ArrayList<User>();
	final Map<String, Integer> sessions = new HashMap<String, Integer>();
	final List<Act> acts = new ArrayList<Act>();
	final List<Apply> applies = new ArrayList<Apply>();
	final List<Vote> votes = new ArrayList<Vote>();
	final List<Comment> comments = new ArrayList<Comment>();
	final List<Feed> feeds = new ArrayList<Feed>();
	final List<Rel> rels = new ArrayList<Rel>();
	final List<FriendApply> friendApplies = new ArrayList<FriendApply>();
	final List<Msg> msgs = new ArrayList<Msg>();
	final List<Notice> notices = new ArrayList<Notice>();
	/** "from:to" for each user_like. */
	final Set<String> likes = new HashSet<String>();
	final List<City> cities = new ArrayList<City>();
	final List<School> schools = new ArrayList<School>();
	final List<News> news = new ArrayList<News>();
	final List<App> apps = new ArrayList<App>();
	final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	/** mobile to {code, type} of the last sms sent. */
	final Map<String, String[]> sms = new HashMap<String, String[]>();
	/** mobile to the reset token handed out by sms_auth_validate. */
	final Map<String, String> tokens = new HashMap<String, String>();
	/** imei to device type. */
	final Map<String, String> devices = new HashMap<String, String>();
	/** image path (relative to the image base) to its bytes. */
	final Map<String, byte[]> images = new HashMap<String, byte[]>();

	Store() {
		city("北京", 131, 39.915, 116.404, true);
		city("上海", 289, 31.230, 121.474, true);
		city("广州", 257, 23.129, 113.264, true);
		city("深圳", 340, 22.543, 114.058, true);
		city("杭州", 179, 30.274, 120.155, false);
		city("南京", 315, 32.060, 118.797, false);
		city("武汉", 218, 30.593, 114.305, false);
		city("成都", 75, 30.573, 104.066, false);
		city("西安", 233, 34.341, 108.940, false);
		city("重庆", 132, 29.563, 106.551, false);
		school("北京大学", "北京");
		school("清华大学", "北京");
		school("北京师范大学", "北京");
		school("复旦大学", "上海");
		school("上海交通大学", "上海");
		school("中山大学", "广州");
		school("浙江大学", "杭州");
		school("武汉大学", "武汉");
		news("校园音乐节本周末开幕", "校园新闻", "2015-04-10 09:00:00", 0xE0A030, "十支乐队将在主操场演出，入场免费。");
		news("图书馆延长开放时间", "图书馆", "2015-04-09 18:30:00", 0x3080C0, "考试周期间图书馆开放至晚上十一点。");
		news("春季运动会报名开始", "体育部", "2015-04-08 12:00:00", 0x40A060, "各院系可在本月二十日前提交名单。");
		news("新学期社团招新指南", "学生会", "2015-04-07 08:00:00", 0xC04060, "五十多个社团在本周集中招新。");
		app("香蕉日历", 0xF0C000, "把活动放进你的日历。");
		app("校园地图", 0x2090D0, "找到教学楼、食堂和活动地点。");
		app("课程表", 0x60B040, "随时查看今天的课。");
	}

	private void city(String name, int code, double lat, double lon, boolean top) {
		City c = new City();
		c.name = name;
		c.code = code;
		c.lat = lat;
		c.lon = lon;
		c.top = top;
		cities.add(c);
	}

	private void school(String name, String city) {
		School s = new School();
		s.id = next();
		s.name = name;
		s.city = city;
		schools.add(s);
	}

	private void news(String title, String source, String dateline, int rgb, String body) {
		News n = new News();
		n.id = next();
		n.title = title;
		n.source = source;
		n.dateline = dateline;
		n.body = body;
		n.cover = "seed/news" + n.id + ".png";
		images.put(n.cover, Png.solid(320, 160, rgb));
		news.add(n);
	}

	private void app(String name, int rgb, String text) {
		App a = new App();
		a.id = next();
		a.name = name;
		a.text = text;
		a.icon = "seed/app" + a.id + ".png";
		images.put(a.icon, Png.solid(96, 96, rgb));
		apps.add(a);
	}

	int next() {
		return ++seq;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A client time ("yyyy-MM-dd HH:mm[:ss]", maybe with 'T') as "yyyy-MM-dd HH:mm:ss"; "" stays "". */
	static String normTime(String t) {
		t = t.trim().replace('T', ' ');
		if (t.length() == 0 || t.equals("null")) return "";
		return t.length() == 16 ? t + ":00" : t;
	}

	private static final Pattern DAY = Pattern.compile("(\\d{4})\\D{0,3}(\\d{1,2})\\D{0,3}(\\d{1,2})");

	/** The date in a text as "yyyy-MM-dd", or "" when it holds none. */
	static String day(String s) {
		Matcher m = DAY.matcher(s == null ? "" : s);
		if (!m.find()) return "";
		return String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
	}

	static <T> List<T> rev(List<T> list) {
		List<T> r = new ArrayList<T>(list);
		Collections.reverse(r);
		return r;
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	User user(int id) {
		for (User u : users) if (u.id == id) return u;
		return null;
	}

	User byMobile(String mobile) {
		for (User u : users) if (u.mobile.equals(mobile)) return u;
		return null;
	}

	/** By phone number or by the public numeric user code. */
	User byLogin(String key) {
		User u = byMobile(key);
		if (u != null) return u;
		for (User x : users) if (String.valueOf(x.code).equals(key)) return x;
		return null;
	}

	/** Ends the user's old session and opens a new one. */
	String openSession(User u) {
		endSession(u);
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.id);
		return sid;
	}

	void endSession(User u) {
		sessions.values().remove(u.id);
	}

	User sessionUser(String sid) {
		Integer id = sessions.get(sid);
		return id == null ? null : user(id);
	}

	Act act(int id) {
		for (Act a : acts) if (a.id == id) return a;
		return null;
	}

	Feed feed(int id) {
		for (Feed f : feeds) if (f.id == id) return f;
		return null;
	}

	Apply apply(int actId, int userId) {
		for (Apply a : applies) if (a.actId == actId && a.userId == userId) return a;
		return null;
	}

	List<Apply> appliesOf(int actId) {
		List<Apply> r = new ArrayList<Apply>();
		for (Apply a : applies) if (a.actId == actId) r.add(a);
		return r;
	}

	Vote vote(int userId, int targetType, int targetId) {
		for (Vote v : votes) if (v.userId == userId && v.targetType == targetType && v.targetId == targetId) return v;
		return null;
	}

	/** Votes on a target, newest first; kind -1 for both kinds. */
	List<Vote> votesOn(int targetType, int targetId, int kind) {
		List<Vote> r = new ArrayList<Vote>();
		for (Vote v : rev(votes))
			if (v.targetType == targetType && v.targetId == targetId && (kind < 0 || v.kind == kind)) r.add(v);
		return r;
	}

	/** Comments on a target, newest first. */
	List<Comment> commentsOn(int type, int targetId) {
		List<Comment> r = new ArrayList<Comment>();
		for (Comment c : rev(comments)) if (c.type == type && c.targetId == targetId) r.add(c);
		return r;
	}

	Rel rel(int owner, int other) {
		for (Rel r : rels) if (r.owner == owner && r.other == other) return r;
		return null;
	}

	boolean friends(int a, int b) {
		Rel r = rel(a, b);
		return r != null && !r.black;
	}

	/** Makes a and b friends (both sides), keeping existing remarks. */
	void befriend(int a, int b) {
		for (int i = 0; i < 2; i++) {
			int o = i == 0 ? a : b, t = i == 0 ? b : a;
			Rel r = rel(o, t);
			if (r == null) {
				r = new Rel();
				r.owner = o;
				r.other = t;
				rels.add(r);
			}
			r.black = false;
		}
	}

	FriendApply addFriendApply(int fromId, int toId, int status) {
		FriendApply f = new FriendApply();
		f.id = next();
		f.fromId = fromId;
		f.toId = toId;
		f.status = status;
		f.createdTime = now();
		friendApplies.add(f);
		return f;
	}

	void notify(int userId, int type, int fromId, int actId) {
		if (userId == fromId) return;
		Notice n = new Notice();
		n.id = next();
		n.userId = userId;
		n.type = type;
		n.fromId = fromId;
		n.actId = actId;
		notices.add(n);
	}

	Msg addMsg(int fromId, int toId, String content) {
		Msg m = new Msg();
		m.id = next();
		m.fromId = fromId;
		m.toId = toId;
		m.content = content;
		m.created = now();
		msgs.add(m);
		return m;
	}

	Feed addFeed(int type, int userId, int actId, String content) {
		Feed f = new Feed();
		f.id = next();
		f.type = type;
		f.userId = userId;
		f.actId = actId;
		f.content = content;
		f.createdTime = now();
		feeds.add(f);
		return f;
	}

	City nearest(double lat, double lon) {
		City best = null;
		for (City c : cities) if (best == null || km(lat, lon, c.lat, c.lon) < km(lat, lon, best.lat, best.lon)) best = c;
		return best;
	}

	/** Open activities (not cancelled) in a city, newest first; an empty city matches all. */
	List<Act> openIn(String city) {
		List<Act> r = new ArrayList<Act>();
		for (Act a : rev(acts)) if (a.status != 2 && (city.length() == 0 || city.equals(a.city))) r.add(a);
		return r;
	}

	/** Users with the most hits first. */
	List<User> byHits(List<User> list) {
		List<User> r = new ArrayList<User>(list);
		Collections.sort(r, new java.util.Comparator<User>() {
			public int compare(User a, User b) {
				return b.hits - a.hits;
			}
		});
		return r;
	}
}
