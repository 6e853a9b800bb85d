// Replacement for the app's backend (test stub server): friends, blacklist and private messages.
package com.alex.server;

import com.alex.server.Store.Act;
import com.alex.server.Store.Apply;
import com.alex.server.Store.FriendApply;
import com.alex.server.Store.Msg;
import com.alex.server.Store.Notice;
import com.alex.server.Store.Rel;
import com.alex.server.Store.User;

import java.util.ArrayList;
import java.util.List;

import static com.alex.server.Json.obj;

/**
 * list_friend, count_friend_all_and_new, countnew_friend_apply, list_friend_apply, save_friend_apply,
 * accept_friend_apply, remove_friend, move_to_blacklist, list_blacklist, modify_friend_remarks,
 * force_add_friend, message_send, message_news and message_total_count.
 */
final class FriendApi extends Area {
	FriendApi(Bc3Server srv) {
		super(srv);
	}

	@Override
	Reply call(String m, Req r) {
		switch (m) {
		case "list_friend": return ok(rels(r.me(), false));
		case "list_blacklist": return ok(rels(r.me(), true));
		case "count_friend_all_and_new": return ok(obj("new", pending(r.me()), "all", rels(r.me(), false).size()));
		case "countnew_friend_apply": return ok(pending(r.me()));
		case "list_friend_apply": return listApply(r);
		case "save_friend_apply": return saveApply(r);
		case "accept_friend_apply": return acceptApply(r);
		case "remove_friend": return remove(r);
		case "move_to_blacklist": return blacklist(r);
		case "modify_friend_remarks": return remarks(r);
		case "force_add_friend": return forceAdd(r);
		case "message_send": return send(r);
		case "message_news": return news(r);
		case "message_total_count": return totals(r);
		default: return null;
		}
	}

	private List<Object> rels(User me, boolean black) {
		List<Object> r = new ArrayList<Object>();
		for (Rel x : st.rels)
			if (x.owner == me.id && x.black == black) r.add(obj("friend", user(st.user(x.other)), "remarks", x.remarks));
		return r;
	}

	private int pending(User me) {
		int n = 0;
		for (FriendApply f : st.friendApplies) if (f.toId == me.id && f.status == 0) n++;
		return n;
	}

	private User other(Req r, String field) {
		User u = st.user(r.i(field, 0));
		if (u == null) throw fail("用户不存在");
		return u;
	}

	private Reply listApply(Req r) {
		User me = r.me();
		List<Object> list = new ArrayList<Object>();
		for (FriendApply f : Store.rev(st.friendApplies))
			if (f.toId == me.id) list.add(obj("id", f.id, "status", f.status, "createdTime", f.createdTime, "friend", user(st.user(f.fromId))));
		return ok(list);
	}

	private Reply saveApply(Req r) {
		User me = r.me(), to = other(r, "friendId");
		if (to == me) throw fail("不能添加自己为好友");
		if (st.friends(me.id, to.id)) throw fail("你们已经是好友了");
		Rel back = st.rel(to.id, me.id);
		if (back != null && back.black) throw fail("无法添加对方为好友");
		for (FriendApply f : st.friendApplies) {
			if (f.status != 0) continue;
			if (f.fromId == me.id && f.toId == to.id) return ok("好友申请已发送", "好友申请已发送");
			if (f.fromId == to.id && f.toId == me.id) {
				f.status = 1;
				st.befriend(me.id, to.id);
				return ok("你们已经成为好友", "你们已经成为好友");
			}
		}
		st.addFriendApply(me.id, to.id, 0);
		return ok("好友申请已发送", "好友申请已发送");
	}

	private Reply acceptApply(Req r) {
		User me = r.me();
		for (FriendApply f : st.friendApplies) {
			if (f.id == r.i("id", 0) && f.toId == me.id && f.status == 0) {
				f.status = 1;
				st.befriend(me.id, f.fromId);
				return ok(null, "已添加为好友");
			}
		}
		throw fail("好友申请不存在");
	}

	/** Ends the friendship (or blacklist entry) on both sides. */
	private Reply remove(Req r) {
		User me = r.me();
		int other = r.i("friendId", 0);
		st.rels.remove(st.rel(me.id, other));
		Rel back = st.rel(other, me.id);
		if (back != null && !back.black) st.rels.remove(back);
		return ok(null, "删除成功");
	}

	private Reply blacklist(Req r) {
		User me = r.me(), u = other(r, "friendId");
		Rel x = st.rel(me.id, u.id);
		if (x == null) {
			x = new Rel();
			x.owner = me.id;
			x.other = u.id;
			st.rels.add(x);
		}
		x.black = true;
		Rel back = st.rel(u.id, me.id);
		if (back != null && !back.black) st.rels.remove(back);
		return ok(null, "已加入黑名单");
	}

	private Reply remarks(Req r) {
		Rel x = st.rel(r.me().id, r.i("friendId", 0));
		if (x == null) throw fail("好友不存在");
		x.remarks = r.s("remarks");
		return ok(null, "修改成功");
	}

	/** Adds a registered contact as a friend directly. */
	private Reply forceAdd(Req r) {
		User me = r.me(), u = st.byMobile(r.s("mobiles").replace(",", "").trim());
		if (u == null) throw fail("该用户还没有注册");
		if (u == me) throw fail("不能添加自己为好友");
		if (st.friends(me.id, u.id)) throw fail("你们已经是好友了");
		st.befriend(me.id, u.id);
		st.addFriendApply(me.id, u.id, 4);
		return ok(null, "添加成功");
	}

	private Reply send(Req r) {
		User me = r.me(), to = other(r, "toUserId");
		if (r.s("message").trim().length() == 0) throw fail("消息不能为空");
		Rel back = st.rel(to.id, me.id);
		if (back != null && back.black) throw fail("对方已把你加入黑名单");
		return ok(obj("id", st.addMsg(me.id, to.id, r.s("message")).id), "发送成功");
	}

	/**
	 * The chat with fromId, oldest first; box 0 received, 1 sent. Received ones become read. Without
	 * fromId: the message centre's groups, one per user I have messages with (latest first), with
	 * the count of unread ones from that user.
	 */
	private Reply news(Req r) {
		User me = r.me();
		if (r.s("fromId").length() == 0) return groups(me);
		int other = r.i("fromId", 0);
		List<Object> list = new ArrayList<Object>();
		for (Msg m : st.msgs) {
			if (m.fromId == other && m.toId == me.id || m.fromId == me.id && m.toId == other) {
				list.add(obj("id", m.id, "box", m.fromId == other ? 0 : 1, "content", m.content, "created", m.created,
						"fromId", m.fromId, "ownerId", me.id, "status", m.read ? 1 : 0));
				if (m.toId == me.id) m.read = true;
			}
		}
		return ok(list);
	}

	private Reply groups(User me) {
		List<Integer> others = new ArrayList<Integer>();
		for (Msg m : Store.rev(st.msgs)) {
			int o = m.fromId == me.id ? m.toId : m.toId == me.id ? m.fromId : -1;
			if (o >= 0 && !others.contains(o)) others.add(o);
		}
		List<Object> list = new ArrayList<Object>();
		for (int o : others) {
			int n = 0;
			for (Msg m : st.msgs) if (m.fromId == o && m.toId == me.id && !m.read) n++;
			list.add(obj("userId", o, "count", n, "user", user(st.user(o))));
		}
		return ok(list);
	}

	/** Unread messages, unread activity notices, and pending sign-ups to my open activities. */
	private Reply totals(Req r) {
		User me = r.me();
		int msgs = 0, notes = 0, apps = 0;
		for (Msg m : st.msgs) if (m.toId == me.id && !m.read) msgs++;
		for (Notice n : st.notices) if (n.userId == me.id && !n.read) notes++;
		for (Apply a : st.applies) {
			Act act = st.act(a.actId);
			if (a.status == 0 && act.creatorId == me.id && act.status == 0) apps++;
		}
		return ok(obj("message", msgs, "activity", notes, "totalNewApp", apps));
	}
}
