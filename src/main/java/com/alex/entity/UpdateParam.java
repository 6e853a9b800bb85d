/*
 * Builds a profile update request for a session token, posts it through HttpHelper, and parses the
 * reply into an UpdateResult. The three constructors choose which fields are sent: only a file
 * path, only gendar, nickname and school, or all of these together. In each one the name and value
 * arrays keep the same length and order.
 */
package com.alex.entity;

import android.content.Context;

import com.alex.http.HttpHelper;

public class UpdateParam {

	private String[] name;
	private String[] value;
	private Context context;

	public UpdateParam(String token, String filePath,Context _context) {
		context = _context;
		name = new String[] { "method", "sessionId", "filePath"  };
		value = new String[] { "update", token, filePath };
	}

	public UpdateParam(String token, int gendar, String nickname, String school,Context _context) {
		context = _context;
		name = new String[] { "method", "sessionId", "gendar" , "nickname" , "school"};
		// gendar is sent as decimal text, so 1 becomes "1".
		value = new String[] { "update", token, String.format("%d", gendar), nickname, school };
	}
	
	public UpdateParam(String token, int gendar, String nickname, String school,String filePath,Context _context) {
		context =_context;
		name = new String[] { "method", "sessionId", "gendar" , "nickname" , "school","filePath" };
		value = new String[] { "update", token, String.format("%d", gendar), nickname, school,filePath };
	}

	public UpdateResult Invoke() {
		UpdateResult result = new UpdateResult();
		try {
			String strRet = HttpHelper.Post(name, value, context);
			// A reply that begins with an HTML tag counts as a lost connection. The thrown message
			// is caught below and ends up in errMsg.
			if (strRet.startsWith("<html>")) {
				throw new Exception("貌似连接不上服务器了:(");
			} else {
				result.errMsg = "";
				result.Parse(strRet.toString());
			}
		} catch (Exception ex) {
			result.errMsg = ex.getMessage();
			ex.printStackTrace();
		}
		return result;
	}
}
