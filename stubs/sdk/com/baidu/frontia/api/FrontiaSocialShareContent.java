// Stand-in for the Baidu Frontia SDK, which no registry serves: what would be shared.
package com.baidu.frontia.api;

import android.net.Uri;

/** The title, text, link and image of a share. Nothing is shared here, so none of them is kept. */
public class FrontiaSocialShareContent {

	public void setTitle(String title) {
	}

	public void setContent(String content) {
	}

	public void setLinkUrl(String linkUrl) {
	}

	public void setImageUri(Uri imageUri) {
	}

	public void setWXMediaObjectType(int wxMediaObjectType) {
	}

	public void setQQRequestType(int qqRequestType) {
	}
}
