// Replacement for the app's backend (test stub server): sign-ups, members, sign-ins, votes, comments.
package com.alex.server;

import com.alex.server.Store.Act;
import com.alex.server.Store.Apply;
import com.alex.server.Store.Comment;
import com.alex.server.Store.Feed;
import com.alex.server.Store.Msg;
import com.alex.server.Store.Notice;
import com.alex.server.Store.User;
import com.alex.server.Store.Vote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.alex.server.Json.obj;

/**
 * apply_activity, list_apply_activity, list_useractivity, accept_useractivity, sign_activity,
 * sign_activity_view, vote_up_activity, vote_down_activity, list_vote_user, list_vote,
 * list_vote_activity, list_comment and post_comment. Vote targetType / comment type: 1 activity, 0 feed.
 */
final class JoinApi extends Area {
	JoinApi(Bc3Server srv) {
		super(srv);
	}

	@Override
	Reply call(String m, Req r) {
		switch (m) {
		case "apply_activity": return apply(r);
		case "list_apply_activity": return listApply(r);
		case "list_useractivity": return members(r);
		case "accept_useractivity": return accept(r);
		case "sign_activity": return sign(r);
		case "sign_activity_view": return signView(r);
		case "vote_up_activity": return vote(r, 0);
		case "vote_down_activity": return vote(r, 1);
		case "list_vote_user": r.me(); return ok(page(r, voters(r.i("targetType", 1), r.i("targetId", 0)), 16));
		case "list_vote": return reactionsToMe(r);
		case "list_vote_activity": return myReactions(r);
		case "list_comment": return comments(r);
		case "post_comment": return comment(r);
		default: return null;
		}
	}

	private Reply apply(Req r) {
		User me = r.me();
		Act a = findAct(r, "apply.activity.id");
		if (a.creatorId == me.id) throw fail("不能报名自己发起的活动");
		if (a.status != 0) throw fail(a.status == 2 ? "活动已取消" : "报名已结束");
		if (st.apply(a.id, me.id) != null) throw fail("你已经报过名了");
		Apply x = new Apply();
		x.id = st.next();
		x.actId = a.id;
		x.userId = me.id;
		String time = Store.normTime(r.s("apply.time"));
		x.time = time.length() > 0 ? time : a.time;
		x.address = r.s("apply.address").trim().length() > 0 ? r.s("apply.address").trim() : a.address;
		x.createdTime = Store.now();
		st.applies.add(x);
		st.addFeed(1, me.id, a.id, "");
		me.hits++;
		st.notify(a.creatorId, 3, me.id, a.id);
		return ok(null, "报名成功");
	}

	/** My sign-ups, newest first; with date, only those whose activity is on that day. */
	private Reply listApply(Req r) {
		User me = r.me();
		String day = Store.day(r.s("date"));
		List<Object> list = new ArrayList<Object>();
		for (Apply x : Store.rev(st.applies)) {
			Act a = st.act(x.actId);
			if (x.userId == me.id && (day.length() == 0 || day.equals(Store.day(a.time.length() > 0 ? a.time : x.time))))
				list.add(obj("id", x.id, "status", x.status, "sign", x.sign, "signTime", x.signTime, "activity", act(a, me)));
		}
		return ok(page(r, list, 10));
	}

	/** The sign-ups of an activity (orderType "sign": signed-in first), with signNum and the activity's time and place. */
	private Reply members(Req r) {
		r.me();
		Act a = findAct(r, "activityId");
		List<Apply> list = st.appliesOf(a.id);
		int signed = 0;
		for (Apply x : list) if (x.sign) signed++;
		if (r.s("orderType").equals("sign")) {
			Collections.sort(list, new Comparator<Apply>() {
				public int compare(Apply x, Apply y) {
					return x.sign == y.sign ? x.signTime.compareTo(y.signTime) : x.sign ? -1 : 1;
				}
			});
		}
		List<Object> rows = new ArrayList<Object>();
		for (Apply x : list)
			rows.add(obj("id", x.id, "status", x.status, "sign", x.sign, "signTime", x.signTime, "notes", x.notes, "time",
					x.time, "address", x.address, "user", user(st.user(x.userId))));
		Map<String, Object> paging = page(r, rows, 10);
		paging.put("activity", obj("address", a.address, "time", a.time));
		return ok(obj("signNum", signed, "paging", paging));
	}

	/** Accepts the listed users (or all, selectAll=1); time/address fill the activity's missing ones. */
	private Reply accept(Req r) {
		User me = r.me();
		Act a = ownAct(r, "activityId", me);
		boolean changed = false;
		if (a.time.length() == 0 && Store.normTime(r.s("time")).length() > 0) {
			a.time = Store.normTime(r.s("time"));
			changed = true;
		}
		if (a.address.length() == 0 && r.s("address").trim().length() > 0) {
			a.address = r.s("address").trim();
			changed = true;
		}
		List<Integer> ids = r.ids("userIds");
		int n = 0;
		for (Apply x : st.appliesOf(a.id)) {
			if (changed) st.notify(x.userId, 6, me.id, a.id);
			if (x.status != 0 || !r.s("selectAll").equals("1") && !ids.contains(x.userId)) continue;
			x.status = 1;
			if (x.time.length() == 0) x.time = a.time;
			if (x.address.length() == 0) x.address = a.address;
			st.notify(x.userId, 4, me.id, a.id);
			n++;
		}
		if (n == 0 && !changed) throw fail("没有需要同意的报名");
		return ok(null, "操作成功");
	}

	private Reply sign(Req r) {
		User me = r.me();
		Act a = findAct(r, "id");
		Apply x = st.apply(a.id, me.id);
		if (x == null) throw fail("你还没有报名这个活动");
		if (a.status == 2) throw fail("活动已取消");
		if (x.sign) throw fail("你已经签到过了");
		x.sign = true;
		x.signTime = Store.now();
		x.notes = r.s("notes");
		return ok(null, "签到成功");
	}

	/** Always code 0 with an object (the scanner reads it unchecked); without a session nothing is applied. */
	private Reply signView(Req r) {
		User me = r.meOrNull();
		Act a = st.act(r.i("id", 0));
		Apply x = a == null || me == null ? null : st.apply(a.id, me.id);
		return ok(obj("accept", x != null && x.status == 1, "activityApplyStatus", x == null ? -1 : x.status));
	}

	/** One vote per user and target; success is exactly code 0 with message 操作成功. */
	private Reply vote(Req r, int kind) {
		User me = r.me();
		int type = r.i("targetType", 1), id = r.i("targetId", 0);
		Act a = type == 1 ? st.act(id) : null;
		Feed f = type == 1 ? null : st.feed(id);
		if (a == null && f == null) throw fail(type == 1 ? "活动不存在" : "动态不存在");
		if (st.vote(me.id, type, id) != null) throw fail("你已经表过态了");
		Vote v = new Vote();
		v.id = st.next();
		v.userId = me.id;
		v.targetType = type;
		v.targetId = id;
		v.kind = kind;
		v.createdTime = Store.now();
		st.votes.add(v);
		if (a != null) st.notify(a.creatorId, kind == 0 ? 1 : 2, me.id, a.id);
		return ok(null, "操作成功");
	}

	private static final Comparator<Map<String, Object>> NEWEST = new Comparator<Map<String, Object>>() {
		public int compare(Map<String, Object> x, Map<String, Object> y) {
			return (Integer) y.get("id") - (Integer) x.get("id");
		}
	};

	private Map<String, Object> reaction(int id, int type, Act a, String comment, String time, User u) {
		User owner = st.user(a.creatorId);
		return obj("id", id, "type", type, "targetId", a.id, "activityTitle", a.title, "commentContent", comment,
				"createdTime", time, "user", user(u), "owner", obj("id", owner.id, "nickname", owner.nickname), "activity",
				act(a, null));
	}

	/** The message centre's keys (ActiveMessageGroupItem: eventType as Store.Notice) beside a row's VoteItem ones. */
	private Map<String, Object> notice(Map<String, Object> row, int eventType, User from, String message, String created) {
		row.put("eventType", eventType);
		row.put("created", created);
		row.put("message", message);
		row.put("fromUserId", from.id);
		row.put("fromUser", user(from));
		return row;
	}

	/**
	 * Others' likes (0), dislikes (1), comments (2) and sign-ups (3) on my activities; their notices
	 * count as read. With notices=1 (the message centre) my other notices (invitations, approvals,
	 * cancellations, changes, group messages) come too, and all my notices count as read.
	 */
	private Reply reactionsToMe(Req r) {
		User me = r.me();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Vote v : st.votes) {
			Act a = v.targetType == 1 ? st.act(v.targetId) : null;
			if (a != null && a.creatorId == me.id && v.userId != me.id)
				rows.add(notice(reaction(v.id, v.kind, a, "", v.createdTime, st.user(v.userId)), v.kind + 1, st.user(v.userId),
						"", v.createdTime));
		}
		for (Comment c : st.comments) {
			Act a = c.type == 1 ? st.act(c.targetId) : null;
			if (a != null && a.creatorId == me.id && c.authorId != me.id)
				rows.add(notice(reaction(c.id, 2, a, c.content, c.createdTime, st.user(c.authorId)), 7, st.user(c.authorId),
						c.content, c.createdTime));
		}
		for (Apply x : st.applies) {
			Act a = st.act(x.actId);
			if (a.creatorId == me.id)
				rows.add(notice(reaction(x.id, 3, a, "", x.createdTime, st.user(x.userId)), 3, st.user(x.userId), "", x.createdTime));
		}
		boolean all = r.b("notices");
		for (Notice n : st.notices) {
			if (n.userId != me.id) continue;
			boolean reaction = n.type >= 1 && n.type <= 3 || n.type == 7;
			if (all && !reaction)
				rows.add(notice(obj("id", n.id, "activity", act(st.act(n.actId), null)), n.type, st.user(n.fromId),
						n.type == 8 ? lastMessage(n.fromId, me.id) : "", n.created));
			if (all || reaction) n.read = true;
		}
		Collections.sort(rows, NEWEST);
		return ok(page(r, rows, 10));
	}

	private String lastMessage(int fromId, int toId) {
		String s = "";
		for (Msg m : st.msgs) if (m.fromId == fromId && m.toId == toId) s = m.content;
		return s;
	}

	/** My likes, dislikes and comments on other users' activities. */
	private Reply myReactions(Req r) {
		User me = r.me();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Vote v : st.votes) {
			Act a = v.targetType == 1 ? st.act(v.targetId) : null;
			if (a != null && a.creatorId != me.id && v.userId == me.id) rows.add(reaction(v.id, v.kind, a, "", v.createdTime, me));
		}
		for (Comment c : st.comments) {
			Act a = c.type == 1 ? st.act(c.targetId) : null;
			if (a != null && a.creatorId != me.id && c.authorId == me.id) rows.add(reaction(c.id, 2, a, c.content, c.createdTime, me));
		}
		Collections.sort(rows, NEWEST);
		return ok(page(r, rows, 10));
	}

	private Reply comments(Req r) {
		r.me();
		List<Object> list = new ArrayList<Object>();
		for (Comment c : st.commentsOn(r.i("type", 1), r.i("targetId", 0))) list.add(comment(c));
		return ok(page(r, list, 10));
	}

	private Reply comment(Req r) {
		User me = r.me();
		int type = r.i("c.type", 1), id = r.i("c.targetId", 0);
		if (r.s("c.content").trim().length() == 0) throw fail("评论内容不能为空");
		Feed f = type == 1 ? null : st.feed(id);
		// the feed list sends feed comments with its activity's id as target, so that is taken too
		Act a = f == null ? st.act(id) : null;
		if (a == null && f == null) throw fail(type == 1 ? "活动不存在" : "动态不存在");
		Comment c = new Comment();
		c.id = st.next();
		c.type = type;
		c.targetId = id;
		c.authorId = me.id;
		c.content = r.s("c.content");
		c.createdTime = Store.now();
		st.comments.add(c);
		st.notify(a != null ? a.creatorId : f.userId, 7, me.id, a != null ? a.id : f.actId);
		return ok(null, "评论成功");
	}
}
