// Stand-in for the Baidu Frontia SDK, which no registry serves: entry point for sharing.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaSocialShare;

/** Entry point of the Frontia SDK. There is no service to sign in to, so init always succeeds. */
public class Frontia {

	public static boolean init(Context context, String apiKey) {
		return true;
	}

	/** A new share object; see FrontiaSocialShare. */
	public static FrontiaSocialShare getSocialShare() {
		return new FrontiaSocialShare();
	}
}
