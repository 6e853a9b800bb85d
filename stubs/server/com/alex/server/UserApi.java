// Replacement for the app's backend (test stub server): profiles, likes, QR codes, user lists.
package com.alex.server;

import com.alex.server.Store.Act;
import com.alex.server.Store.Feed;
import com.alex.server.Store.User;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static com.alex.server.Json.obj;

/**
 * user_home / home_page, update, upload, user_like, get_qrcode, list_usertrack, user_nearby_paging,
 * user_hot_paging, user_some_school_paging, user_search, top_user_hits and list_exist_user.
 */
final class UserApi extends Area {
	UserApi(Bc3Server srv) {
		super(srv);
	}

	@Override
	Reply call(String m, Req r) {
		switch (m) {
		case "user_home":
		case "home_page": return home(r);
		case "update": return update(r);
		case "upload": return upload(r);
		case "user_like": return like(r);
		case "get_qrcode": return qrcode(r);
		case "list_usertrack": return ok(page(r, feeds(Store.rev(feedsOf(r.i("userId", r.me().id))), r.me()), 5));
		case "user_nearby_paging": return nearby(r);
		case "user_hot_paging": return ok(page(r, users(st.byHits(others(r.me()))), 16));
		case "user_some_school_paging": return ok(page(r, users(st.byHits(sameSchool(r.me(), r.me().school))), 16));
		case "user_search": return search(r);
		case "top_user_hits": return topHits(r);
		case "list_exist_user": return existing(r);
		default: return null;
		}
	}

	private List<Feed> feedsOf(int userId) {
		List<Feed> r = new ArrayList<Feed>();
		for (Feed f : st.feeds) if (f.userId == userId) r.add(f);
		return r;
	}

	private List<User> others(User me) {
		List<User> r = new ArrayList<User>(st.users);
		r.remove(me);
		return r;
	}

	/** Users of a school other than me (none when the school is empty). */
	private List<User> sameSchool(User me, String school) {
		List<User> r = new ArrayList<User>();
		for (User u : st.users) if (u != me && school.length() > 0 && school.equals(u.school)) r.add(u);
		return r;
	}

	private Reply home(Req r) {
		User me = r.me(), u = st.user(r.i("userId", me.id));
		if (u == null) throw fail("用户不存在");
		int together = 0;
		for (Act a : st.acts) {
			boolean mine = a.creatorId == me.id || st.apply(a.id, me.id) != null;
			boolean his = a.creatorId == u.id || st.apply(a.id, u.id) != null;
			if (mine && his) together++;
		}
		List<Object> tracks = feeds(Store.rev(feedsOf(u.id)), me);
		return ok(obj("user", user(u), "isFriended", st.friends(me.id, u.id), "toggerNum", together, "userTracks",
				obj("totalCount", tracks.size(), "results", tracks.subList(0, Math.min(10, tracks.size())))));
	}

	private Reply update(Req r) {
		User u = r.me();
		if (r.p.containsKey("gendar")) u.gendar = r.i("gendar", u.gendar);
		if (r.s("nickname").trim().length() > 0) u.nickname = r.s("nickname").trim();
		if (r.p.containsKey("school")) u.school = r.s("school").trim();
		if (r.p.containsKey("description")) u.description = r.s("description");
		if (r.s("filePath").length() > 0) {
			if (!st.images.containsKey(r.s("filePath"))) throw fail("图片不存在，请重新上传");
			u.ava = r.s("filePath");
		}
		return ok(sessionUser(u, r.s("sessionId")), "修改成功");
	}

	private Reply upload(Req r) {
		User u = r.me();
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(r.s("fileBase64").replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw fail("图片数据不正确");
		}
		if (bytes.length == 0) throw fail("图片数据不正确");
		boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
		String path = "upload/" + u.id + "_" + st.next() + (png ? ".png" : ".jpg");
		st.images.put(path, bytes);
		return ok(path);
	}

	/** A like adds a hit; when the other already liked me too we become friends (code 100). */
	private Reply like(Req r) {
		User me = r.me(), to = st.user(r.i("toId", 0));
		if (to == null) throw fail("用户不存在");
		if (to == me) throw fail("不能赞自己哦");
		if (!st.likes.add(me.id + ":" + to.id)) throw fail("你已经赞过TA了");
		to.hits++;
		if (st.likes.contains(to.id + ":" + me.id) && !st.friends(me.id, to.id)) {
			st.befriend(me.id, to.id);
			st.addFriendApply(me.id, to.id, 5);
			return new Reply(100, "互赞成功，成功添加为好友", null);
		}
		return ok(null, "赞成功啦！");
	}

	/** A PNG QR code of {"toId":n,"type":t} (0 user card, 1 activity sign-in), as an image path. */
	private Reply qrcode(Req r) {
		int type = r.i("type", 0), toId = r.i("toId", 0);
		if (type == 0 ? st.user(toId) == null : st.act(toId) == null) throw fail(type == 0 ? "用户不存在" : "活动不存在");
		String path = "qrcode/" + type + "_" + toId + ".png";
		st.images.put(path, Png.qr("{\"toId\":" + toId + ",\"type\":" + type + "}"));
		return ok(path);
	}

	/** Standout users of a city, or near the point, most hits first. */
	private Reply nearby(Req r) {
		if (r.p.containsKey("targetId")) return ok(page(r, voters(r.i("targetType", 1), r.i("targetId", 0)), 16));
		String city = r.s("city").trim();
		double lat = r.d("lat"), lon = r.d("lon");
		List<User> list = new ArrayList<User>();
		for (User u : others(r.me())) {
			if (city.length() > 0 ? city.equals(u.city)
					: lat == 0 && lon == 0 || u.lat != 0 && Store.km(lat, lon, u.lat, u.lon) < 50) list.add(u);
		}
		return ok(page(r, users(st.byHits(list)), 15));
	}

	/** Nickname containing the key, or the exact phone number or user code. */
	private Reply search(Req r) {
		String key = r.s("key").trim();
		List<User> list = new ArrayList<User>();
		for (User u : others(r.me())) {
			if (key.length() > 0 && (u.nickname.contains(key) || u.mobile.equals(key) || String.valueOf(u.code).equals(key)))
				list.add(u);
		}
		return ok(page(r, users(list), 15));
	}

	/** The hits ranking: of one school, of my school (sameSchool), or of everyone. */
	private Reply topHits(Req r) {
		User me = r.meOrNull();
		List<User> list = st.users;
		if (r.s("school").trim().length() > 0) list = sameSchool(null, r.s("school").trim());
		else if (r.b("sameSchool")) list = me == null ? new ArrayList<User>() : sameSchool(null, me.school);
		return ok(page(r, users(st.byHits(list)), 15));
	}

	private Reply existing(Req r) {
		r.me();
		List<Object> found = new ArrayList<Object>();
		for (String phone : r.s("mobiles").split(","))
			if (phone.trim().length() > 0 && st.byMobile(phone.trim()) != null) found.add(phone.trim());
		return ok(found);
	}
}
