// Stand-in for the Baidu Frontia SDK, which no registry serves: sharing is not available here.
package com.baidu.frontia.api;

import android.content.Context;
import android.view.View;

/**
 * Shares content to social platforms. No platform can be reached here, so show() and share() open
 * nothing and tell the listener at once: onFailure(-1, "not available").
 */
public class FrontiaSocialShare {

	public enum FrontiaTheme {
		LIGHT
	}

	/** Not used: no share UI is shown. */
	public void setContext(Context context) {
	}

	/** Not used: there is no platform to register with. */
	public void setClientId(String mediaType, String clientId) {
	}

	/** Not used: there is no platform to register with. */
	public void setClientName(String mediaType, String clientName) {
	}

	/** Would show the platform chooser over parent. */
	public void show(View parent, FrontiaSocialShareContent content, FrontiaTheme theme,
			FrontiaSocialShareListener listener) {
		listener.onFailure(-1, "not available");
	}

	/** Would share content to mediaType, a FrontiaAuthorization.MediaType name. */
	public void share(FrontiaSocialShareContent content, String mediaType, FrontiaSocialShareListener listener) {
		listener.onFailure(-1, "not available");
	}
}
