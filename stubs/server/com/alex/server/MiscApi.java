// Replacement for the app's backend (test stub server): cities, schools, feedback, news and apps.
package com.alex.server;

import com.alex.server.Store.App;
import com.alex.server.Store.City;
import com.alex.server.Store.News;
import com.alex.server.Store.School;
import com.alex.server.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.alex.server.Json.obj;

/**
 * citys, school, top_school, feedback, news and apps, over the seeded reference tables. News and
 * app links point at this server's own pages.
 */
final class MiscApi extends Area {
	MiscApi(Bc3Server srv) {
		super(srv);
	}

	@Override
	Reply call(String m, Req r) {
		switch (m) {
		case "citys": return cities(r);
		case "school": return schools(r);
		case "top_school": return topSchools(r);
		case "feedback": return feedback(r);
		case "news": return news(r);
		case "apps": return apps(r);
		default: return null;
		}
	}

	/** All cities (normals) and the hot ones (tops), each with its count of open activities. */
	private Reply cities(Req r) {
		r.me();
		List<Object> normals = new ArrayList<Object>(), tops = new ArrayList<Object>();
		for (City c : st.cities) {
			Map<String, Object> o = obj("city", c.name, "cityCode", c.code, "lat", c.lat, "lon", c.lon, "activitys",
					st.openIn(c.name).size());
			normals.add(o);
			if (c.top) tops.add(o);
		}
		return ok(obj("normals", normals, "tops", tops));
	}

	private Reply schools(Req r) {
		List<Object> list = new ArrayList<Object>();
		for (School s : st.schools)
			if (s.name.contains(r.s("key").trim())) list.add(obj("id", s.id, "name", s.name, "city", s.city));
		return ok(page(r, list, 20));
	}

	/** Schools ranked by the summed hits of their users. */
	private Reply topSchools(Req r) {
		r.me();
		final Map<String, Integer> total = new LinkedHashMap<String, Integer>();
		for (User u : st.users)
			if (u.school.length() > 0) total.put(u.school, (total.containsKey(u.school) ? total.get(u.school) : 0) + u.hits);
		List<String> names = new ArrayList<String>(total.keySet());
		Collections.sort(names, new Comparator<String>() {
			public int compare(String a, String b) {
				return total.get(b) - total.get(a);
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (String n : names) rows.add(obj("school", n, "total", total.get(n)));
		Map<String, Object> d = page(r, rows, 20);
		d.put("normals", new ArrayList<Object>());
		d.put("tops", new ArrayList<Object>());
		return ok(d);
	}

	/** type "0" app feedback, "2" a report of the activity targetId. */
	private Reply feedback(Req r) {
		User me = r.me();
		if (r.s("content").trim().length() == 0) throw fail("请填写反馈内容");
		st.feedback.add(obj("userId", me.id, "type", r.s("type"), "content", r.s("content"), "targetId", r.i("targetId", 0),
				"time", Store.now()));
		return ok(null, r.s("type").equals("2") ? "举报成功，我们会尽快处理" : "感谢你的反馈");
	}

	private Reply news(Req r) {
		List<Object> list = new ArrayList<Object>();
		for (News n : st.news)
			list.add(obj("id", n.id, "title", n.title, "cover", n.cover, "link", link("page/news.do?id=" + n.id), "source",
					n.source, "dateline", n.dateline));
		return ok(obj("paging", page(r, list, 15), "banners", list.subList(0, Math.min(3, list.size()))));
	}

	private Reply apps(Req r) {
		List<Object> list = new ArrayList<Object>();
		for (App a : st.apps) list.add(obj("id", a.id, "name", a.name, "icon", a.icon, "link", link("page/app.do?id=" + a.id)));
		return ok(page(r, list, 10));
	}
}
