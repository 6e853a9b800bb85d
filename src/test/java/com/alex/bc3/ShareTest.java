/*
 * Logs in, opens settings from the me tab and presses share, then checks that sharing logged
 * errCode -1 under tag "Test" while the settings screen stayed open, and that the feedback button
 * still opens its screen afterwards.
 */
package com.alex.bc3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Sharing: the share stand-in reports that it is not available, and the app goes on. */
public class ShareTest extends AppTestSupport {

	@Test
	public void shareReportsNotAvailableAndTheAppGoesOn() throws Exception {
		newUser("13700000031", "pass31", "阿辛");
		MainActivity main = startLoggedIn("13700000031", "pass31");
		click(main, R.id.rl_me);
		click(main, R.id.rl_me_3);
		SettingActivity setting = follow(main, SettingActivity.class);
		click(setting, R.id.btn1);
		assertTrue(ShadowLog.getLogsForTag("Test").stream().anyMatch(l -> l.msg.equals("share errCode -1")));
		assertFalse(setting.isFinishing());
		click(setting, R.id.btn3);
		follow(setting, FeedBackActivity.class);
	}
}
