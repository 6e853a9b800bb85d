// Replacement for the app's backend (test stub server): accounts, sms codes, sessions, devices.
package com.alex.server;

import com.alex.server.Store.City;
import com.alex.server.Store.User;

import java.util.Random;
import java.util.UUID;

import static com.alex.server.Json.obj;

/**
 * login, reg, sms_auth_get, sms_auth_validate, forget_password, logout, device_reg, reg_channel,
 * point_postion, nearby_reg and feedback_reg. Passwords arrive as MD5 hex and are kept as sent; a
 * login ends the user's previous session. Sms codes are "sent" by printing them to System.out.
 */
final class AccountApi extends Area {
	private final Random random = new Random();

	AccountApi(Bc3Server srv) {
		super(srv);
	}

	@Override
	Reply call(String m, Req r) {
		switch (m) {
		case "login": return login(r);
		case "reg": return reg(r);
		case "sms_auth_get": return smsGet(r);
		case "sms_auth_validate": return smsValidate(r);
		case "forget_password": return forgetPassword(r);
		case "logout": st.endSession(r.me()); return ok(null, "退出成功");
		case "device_reg": st.devices.put(r.s("imei"), r.s("type")); return ok(null);
		case "reg_channel": r.me().channelId = r.s("channelId"); return ok(null);
		case "point_postion": return pointPosition(r);
		case "nearby_reg": visit(r.me()); return ok(null);
		case "feedback_reg": st.feedback.add(obj("type", "reg", "content", r.s("content"), "time", Store.now())); return ok(obj(), "感谢反馈");
		default: return null;
		}
	}

	private Reply login(Req r) {
		User u = st.byLogin(r.s("mobile").trim());
		if (u == null || !u.password.equals(r.s("password"))) throw fail("账号或密码错误");
		u.lastLogin = Store.now();
		return ok(sessionUser(u, st.openSession(u)), "登录成功");
	}

	private Reply reg(Req r) {
		String mobile = r.s("mobile").trim();
		if (st.byMobile(mobile) != null) throw fail("该手机号已注册");
		checkSms(mobile, r.s("smsCode"), "0");
		if (r.s("password").length() == 0) throw fail("密码不能为空");
		User u = new User();
		u.id = st.next();
		u.code = ++st.userCodes;
		u.mobile = mobile;
		u.password = r.s("password");
		u.nickname = r.s("nickname").trim();
		u.lastLogin = Store.now();
		st.users.add(u);
		st.sms.remove(mobile);
		return ok(sessionUser(u, st.openSession(u)), "注册成功");
	}

	private void checkSms(String mobile, String code, String type) {
		String[] s = st.sms.get(mobile);
		if (s == null || !s[0].equals(code.trim()) || !s[1].equals(type)) throw fail("验证码错误");
	}

	/** type 0 registers (the phone must be new), type 1 resets a password (the phone must exist). */
	private Reply smsGet(Req r) {
		String mobile = r.s("mobile").trim(), type = r.s("type").trim().length() == 0 ? "0" : r.s("type").trim();
		if (!mobile.matches("\\d{11}")) throw fail("手机号格式不正确");
		if (type.equals("0") && st.byMobile(mobile) != null) throw fail("该手机号已注册");
		if (type.equals("1") && st.byMobile(mobile) == null) throw fail("该手机号还没有注册");
		String code = String.format("%06d", random.nextInt(1000000));
		st.sms.put(mobile, new String[] { code, type });
		System.out.println("SMS to " + mobile + ": " + code);
		return ok(null, "验证码已发送");
	}

	private Reply smsValidate(Req r) {
		String mobile = r.s("mobile").trim();
		checkSms(mobile, r.s("code"), r.s("type").trim().length() == 0 ? "1" : r.s("type").trim());
		st.sms.remove(mobile);
		String token = UUID.randomUUID().toString().replace("-", "");
		st.tokens.put(mobile, token);
		return ok(token);
	}

	private Reply forgetPassword(Req r) {
		String mobile = r.s("mobile").trim();
		User u = st.byMobile(mobile);
		if (u == null || !r.s("token").equals(st.tokens.get(mobile))) throw fail("验证已过期，请重新获取验证码");
		if (r.s("newPassword").length() == 0) throw fail("密码不能为空");
		u.password = r.s("newPassword");
		st.tokens.remove(mobile);
		st.endSession(u);
		return ok(null, "密码已重置");
	}

	/** Records the user's city and point; the first visit of a day adds one hit. */
	private Reply pointPosition(Req r) {
		User u = r.me();
		City c = st.nearest(r.d("lat"), r.d("lon"));
		u.city = c.name;
		u.lat = r.d("lat");
		u.lon = r.d("lon");
		visit(u);
		return ok(obj("code", String.valueOf(c.code), "name", c.name));
	}

	private static void visit(User u) {
		String today = Store.now().substring(0, 10);
		if (!today.equals(u.visitDay)) {
			u.visitDay = today;
			u.hits++;
		}
	}
}
