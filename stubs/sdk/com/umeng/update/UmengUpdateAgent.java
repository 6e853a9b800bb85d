// Stand-in for the Umeng update SDK, which no registry serves: there is no update server.
package com.umeng.update;

import android.content.Context;

/** Umeng's update check. */
public class UmengUpdateAgent {

	/** No-op: no update is ever found, so nothing is shown. */
	public static void update(Context context) {
	}
}
