// Replacement for the app's backend (test stub server): the HTTP server itself.
package com.alex.server;

import com.alex.server.Area.Fail;
import com.alex.server.Area.Reply;
import com.alex.server.Area.Req;
import com.alex.server.Store.Act;
import com.alex.server.Store.App;
import com.alex.server.Store.News;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A small working replacement for the app's backend on 127.0.0.1: POST {base}client/routes.do
 * answers by the form field "method" (see the area classes), {base}images/{path} serves stored
 * images, {base}link/share.do?id=N is the share page and {base}page/news.do / page/app.do are the
 * pages that news and app links open. Requests are handled one at a time over an in-memory store.
 */
public class Bc3Server {
	final Store store = new Store();
	private final HttpServer http;
	private final Area[] areas;

	/** Binds 127.0.0.1 on the port (0 picks a free one); start() begins serving. */
	public Bc3Server(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/web/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		areas = new Area[] { new AccountApi(this), new UserApi(this), new FriendApi(this), new ActivityApi(this),
				new JoinApi(this), new FeedApi(this), new MiscApi(this) };
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** "http://127.0.0.1:{port}/web/": the app's server base; its image base is this plus "images/". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/web/";
	}

	/** The last sms code "sent" to the phone, or null. */
	public String lastSmsCode(String phone) {
		synchronized (store) {
			String[] s = store.sms.get(phone);
			return s == null ? null : s[0];
		}
	}

	/** The push channel the user of the phone registered (reg_channel), "" before that, or null. */
	public String channelOf(String phone) {
		synchronized (store) {
			Store.User u = store.byMobile(phone);
			return u == null ? null : u.channelId;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/web/".length());
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		parseForm(new String(readAll(ex.getRequestBody()), "ISO-8859-1"), p);
		synchronized (store) {
			if (path.equals("client/routes.do")) {
				send(ex, 200, "application/json;charset=UTF-8", route(p).getBytes("UTF-8"));
			} else if (path.startsWith("images/") && store.images.containsKey(path.substring(7))) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", store.images.get(path.substring(7)));
			} else if (path.equals("link/share.do")) {
				send(ex, 200, "text/html;charset=UTF-8", sharePage(p.get("id")).getBytes("UTF-8"));
			} else if (path.equals("page/news.do") || path.equals("page/app.do")) {
				String html = page(path.startsWith("page/news") ? "news" : "app", p.get("id"));
				send(ex, html == null ? 404 : 200, "text/html;charset=UTF-8", (html == null ? "" : html).getBytes("UTF-8"));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		}
	}

	/** The one-line reply of a routes.do call. */
	private String route(Map<String, String> p) {
		String m = p.containsKey("method") ? p.get("method") : "";
		Req r = new Req(p, store);
		try {
			for (Area a : areas) {
				Reply reply = a.call(m, r);
				if (reply != null) return reply.toString();
			}
			return new Reply(1, "unknown method: " + m, null).toString();
		} catch (Fail f) {
			return f.code == 2 ? Area.EXPIRED : new Reply(f.code, f.getMessage(), null).toString();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return new Reply(1, "服务器错误: " + e, null).toString();
		}
	}

	private static void parseForm(String s, Map<String, String> p) throws UnsupportedEncodingException {
		if (s == null || s.length() == 0) return;
		for (String part : s.split("&")) {
			if (part.length() == 0) continue;
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** id 5 is the generic app invite; any other id is an activity's page. */
	private String sharePage(String id) {
		if (num(id) == 5) return html("香蕉", "<p>和同学一起发起、参加校园活动，快来加入吧！</p>");
		Act a = store.act(num(id));
		if (a == null) return html("活动不存在", "<p>这个活动不存在或已删除。</p>");
		String img = a.albums.isEmpty() ? "" : "<img src=\"" + esc(getBaseUrl() + "images/" + a.albums.get(0)) + "\">";
		return html(a.title, "<p>发起人：" + esc(store.user(a.creatorId).nickname) + "</p><p>时间：" + esc(a.time.length() > 0 ? a.time : "待定")
				+ "</p><p>地点：" + esc(a.address.length() > 0 ? a.address : "待定") + "</p><p>" + esc(a.content) + "</p>" + img);
	}

	private String page(String kind, String id) {
		if (kind.equals("news")) {
			for (News n : store.news)
				if (n.id == num(id)) return html(n.title, "<p>" + esc(n.source + " " + n.dateline) + "</p><p>" + esc(n.body) + "</p>");
		} else {
			for (App a : store.apps)
				if (a.id == num(id)) return html(a.name, "<p>" + esc(a.text) + "</p>");
		}
		return null;
	}

	/** Runs the server on the port given as argument (default 8080) until the process is killed. */
	public static void main(String[] args) throws IOException {
		Bc3Server s = new Bc3Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.start();
		System.out.println("Serving " + s.getBaseUrl());
	}
}
