/*
 * One voter: id starts at -1 and ava80 empty until they are set.
 */
package com.bc3.xfc;

public class XFCVoteUserItem {
	public int id;// 用户id
	public String ava80;// 80*80头像大图路径

	public XFCVoteUserItem() {
		id = -1;
		ava80 = "";
	}
}
