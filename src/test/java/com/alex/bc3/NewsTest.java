/*
 * Logs in, opens the news list, waits for a known headline, checks the banner row's pager, opens
 * that headline's page and reads it back over HTTP, then presses share. Navigation goes through
 * the AppTestSupport helpers, and MessagesTest.row is used both to wait until a row with the title
 * exists and to click it.
 */
package com.alex.bc3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alex.v2.activity.NewsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;

/** 香蕉头条: the news list with its banners, a news page, and sharing it. */
public class NewsTest extends AppTestSupport {

	@Test
	public void theNewsListAndANewsPageOpen() throws Exception {
		newUser("13700000021", "pass21", "阿庚");
		MainActivity main = startLoggedIn("13700000021", "pass21");
		click(main, R.id.btn_app_recommend);
		NewsActivity news = follow(main, NewsActivity.class);
		ListView lv = (ListView) news.findViewById(R.id.lv);
		idleUntil(() -> MessagesTest.row(lv, "新学期社团招新指南") != null);
		// Position 1 of the list adapter is the banner row, whose ViewPager is expected to hold 3
		// pages.
		View banner = lv.getAdapter().getView(1, null, lv);
		assertEquals(3, ((ViewPager) banner.findViewById(R.id.vp)).getAdapter().getCount());

		MessagesTest.row(lv, "新学期社团招新指南").performClick();
		RecDetailActivity page = follow(news, RecDetailActivity.class);
		// The shadowed WebView only records the URL it was asked to load, so the test fetches that
		// URL from the test server itself to check the article text.
		String url = shadowOf((WebView) page.findViewById(R.id.wv_rec)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.getBaseUrl()));
		InputStream in = new URL(url).openStream();
		String html = new String(in.readAllBytes(), "UTF-8");
		in.close();
		assertTrue(html, html.contains("五十多个社团在本周集中招新"));

		// sharing the page: the share stand-in reports that it is not available, and the page stays
		click(page, R.id.btn_share);
		// Sharing reports its outcome only as a log line under tag "Test", so the check scans
		// those logs for errCode -1.
		assertTrue(ShadowLog.getLogsForTag("Test").stream().anyMatch(l -> l.msg.equals("share errCode -1")));
		assertFalse(page.isFinishing());
	}
}
