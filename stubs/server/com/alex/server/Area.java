// Replacement for the app's backend (test stub server): the base of the method areas.
package com.alex.server;

import com.alex.server.Store.Act;
import com.alex.server.Store.Apply;
import com.alex.server.Store.Comment;
import com.alex.server.Store.Feed;
import com.alex.server.Store.User;
import com.alex.server.Store.Vote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.alex.server.Json.obj;

/**
 * One group of routes.do methods over the shared store, with the request, reply and failure types
 * and the shared JSON shapes (user, creator, activity, feed, comment, paging) every group uses.
 */
abstract class Area {
	/** The session-expired reply. It is written as raw UTF-8, the only reply with literal CJK text. */
	static final String EXPIRED = "{\"code\":2,\"message\":\"登录已失效，请重新登录\",\"data\":null}";

	/** The form fields of one request. A name sent without '=' has the value "". */
	static final class Req {
		final Map<String, String> p;
		final Store st;

		Req(Map<String, String> p, Store st) {
			this.p = p;
			this.st = st;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		boolean b(String k) {
			return "true".equalsIgnoreCase(s(k).trim()) || "1".equals(s(k).trim());
		}

		/** The comma-joined ids of a field; blanks (as from a trailing comma) are skipped. */
		List<Integer> ids(String k) {
			List<Integer> r = new ArrayList<Integer>();
			for (String x : s(k).split(","))
				if (x.trim().length() > 0) r.add(Integer.valueOf(x.trim()));
			return r;
		}

		/** The session's user; an unknown or ended sessionId fails with the expired reply. */
		User me() {
			User u = meOrNull();
			if (u == null) throw new Fail(2, "");
			return u;
		}

		User meOrNull() {
			return st.sessionUser(s("sessionId"));
		}
	}

	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static final class Reply {
		final int code;
		final String message;
		final Object data;

		Reply(int code, String message, Object data) {
			this.code = code;
			this.message = message;
			this.data = data;
		}

		@Override
		public String toString() {
			return Json.write(obj("code", code, "message", message, "data", data));
		}
	}

	final Bc3Server srv;
	final Store st;

	Area(Bc3Server srv) {
		this.srv = srv;
		this.st = srv.store;
	}

	/** The reply for method m, or null when m is not one of this area's methods. */
	abstract Reply call(String m, Req r);

	static Reply ok(Object data) {
		return new Reply(0, "操作成功", data);
	}

	static Reply ok(Object data, String message) {
		return new Reply(0, message, data);
	}

	static Fail fail(String message) {
		return new Fail(1, message);
	}

	Act findAct(Req r, String field) {
		Act a = st.act(r.i(field, 0));
		if (a == null) throw fail("活动不存在");
		return a;
	}

	/** The activity of the field, which must be one the user posted. */
	Act ownAct(Req r, String field, User me) {
		Act a = findAct(r, field);
		if (a.creatorId != me.id) throw fail("只有活动发起人可以这样做");
		return a;
	}

	/** An absolute link to a page of this server. */
	String link(String path) {
		return srv.getBaseUrl() + path;
	}

	/** One page of all: pageNo is 1-based, pageCount at least 1, next = min(pageNo+1, pageCount). */
	static Map<String, Object> page(List<?> all, int pageNo, int max) {
		if (max < 1) max = 10;
		if (pageNo < 1) pageNo = 1;
		int total = all.size(), pageCount = Math.max(1, (total + max - 1) / max), from = (pageNo - 1) * max;
		List<?> res = from < total ? all.subList(from, Math.min(total, from + max)) : Collections.emptyList();
		return obj("maxResults", max, "pageNo", pageNo, "pageCount", pageCount, "next", Math.min(pageNo + 1, pageCount),
				"prev", Math.max(1, pageNo - 1), "size", res.size(), "totalCount", total, "results", res);
	}

	static Map<String, Object> page(Req r, List<?> all, int defMax) {
		return page(all, r.i("pageNo", 1), r.i("maxResults", defMax));
	}

	/** The requested page's rows alone, for the lists that are bare arrays. */
	@SuppressWarnings("unchecked")
	static List<Object> slice(Req r, List<?> all, int defMax) {
		return (List<Object>) page(r, all, defMax).get("results");
	}

	Map<String, Object> user(User u) {
		return obj("id", u.id, "code", u.code, "nickname", u.nickname, "school", u.school, "description", u.description,
				"mobile", u.mobile, "ava40", u.ava, "ava80", u.ava, "ava120", u.ava, "gendar", u.gendar, "gener", u.gendar,
				"genre", u.gendar, "hits", u.hits, "type", u.type);
	}

	Map<String, Object> sessionUser(User u, String sid) {
		Map<String, Object> m = user(u);
		m.put("sessionId", sid);
		m.put("lastLogin", u.lastLogin);
		return m;
	}

	Map<String, Object> creator(User u) {
		return obj("id", u.id, "nickname", u.nickname, "ava40", u.ava, "ava80", u.ava, "ava120", u.ava, "genre", u.gendar,
				"gener", u.gendar);
	}

	static List<Object> albums(List<String> paths) {
		List<Object> r = new ArrayList<Object>();
		for (String p : paths) r.add(obj("thumb", p, "original", p));
		return r;
	}

	List<Object> partners(List<Integer> ids) {
		List<Object> r = new ArrayList<Object>();
		for (int id : ids) r.add(obj("id", id, "nickname", st.user(id).nickname));
		return r;
	}

	static final String[] TYPES = { "", "学习", "吃喝", "玩乐", "其他" };

	/** Both comment shapes in one object: the feed one (authorId, author) and the detail one (authorUser). */
	Map<String, Object> comment(Comment c) {
		User a = st.user(c.authorId);
		return obj("id", c.id, "authorId", a.id, "author", a.nickname, "content", c.content, "createdTime", c.createdTime,
				"authorUser", creator(a));
	}

	Map<String, Object> comments(int type, int targetId, int max) {
		List<Object> r = new ArrayList<Object>();
		for (Comment c : st.commentsOn(type, targetId)) r.add(comment(c));
		return page(r, 1, max);
	}

	List<Object> voters(int targetType, int targetId) {
		List<Object> r = new ArrayList<Object>();
		for (Vote v : st.votesOn(targetType, targetId, -1)) r.add(user(st.user(v.userId)));
		return r;
	}

	/** The activity summary, with the viewer's own application state in accept. */
	Map<String, Object> act(Act a, User viewer) {
		Apply mine = viewer == null ? null : st.apply(a.id, viewer.id);
		return obj("id", a.id, "title", a.title, "content", a.content, "time", a.time, "timeVisibility", a.time.length() > 0,
				"address", a.address, "addressVisibility", a.address.length() > 0, "status", a.status, "accept",
				mine != null && mine.status == 1, "applicantNum", st.appliesOf(a.id).size(), "commentNum",
				st.commentsOn(1, a.id).size(), "up", st.votesOn(1, a.id, 0).size(), "down", st.votesOn(1, a.id, 1).size(),
				"lat", a.lat, "lon", a.lon, "city", a.city, "createdTime", a.createdTime, "activityType",
				obj("id", a.type, "name", TYPES[a.type], "parentId", 0), "creator", creator(st.user(a.creatorId)),
				"albums", albums(a.albums), "voteUsers", page(voters(1, a.id), 1, 16), "comments", comments(1, a.id, 10));
	}

	List<Object> acts(List<Act> list, User viewer) {
		List<Object> r = new ArrayList<Object>();
		for (Act a : list) r.add(act(a, viewer));
		return r;
	}

	Map<String, Object> feed(Feed f, User viewer) {
		Act a = st.act(f.actId);
		User s = st.user(f.userId);
		return obj("id", f.id, "type", f.type, "status", f.status, "createdTime", f.createdTime, "content", f.content,
				"address", a == null ? "" : a.address, "time", a == null ? "" : a.time, "up", st.votesOn(0, f.id, 0).size(),
				"down", st.votesOn(0, f.id, 1).size(), "commentNum", st.commentsOn(0, f.id).size(), "albums",
				albums(f.albums), "partnerList", partners(f.partners), "sender", obj("id", s.id, "nickname", s.nickname,
						"ava40", s.ava, "ava80", s.ava, "ava120", s.ava, "gener", s.gendar),
				"comments", comments(0, f.id, 10), "voteUsers", page(voters(0, f.id), 1, 16), "activity",
				a == null ? obj() : act(a, viewer));
	}

	/** Feeds the viewer may see, as JSON: shown ones, and the viewer's own hidden ones. */
	List<Object> feeds(List<Feed> list, User viewer) {
		List<Object> r = new ArrayList<Object>();
		for (Feed f : list)
			if (f.status == 0 || viewer != null && viewer.id == f.userId) r.add(feed(f, viewer));
		return r;
	}

	List<Object> users(List<User> list) {
		List<Object> r = new ArrayList<Object>();
		for (User u : list) r.add(user(u));
		return r;
	}
}
