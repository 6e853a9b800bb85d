// Stand-in for the Baidu Frontia SDK, which no registry serves: names the share platforms.
package com.baidu.frontia.api;

/** Holds the names of the platforms one can share to. */
public class FrontiaAuthorization {

	public enum MediaType {
		SINAWEIBO, WEIXIN, QQFRIEND, QZONE
	}
}
