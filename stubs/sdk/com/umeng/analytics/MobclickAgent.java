// Stand-in for the Umeng analytics SDK, which no registry serves: there is no analytics server.
package com.umeng.analytics;

import android.content.Context;

/** Umeng analytics. */
public class MobclickAgent {

	/** No-op: there is no online configuration to fetch. */
	public static void updateOnlineConfig(Context context) {
	}
}
