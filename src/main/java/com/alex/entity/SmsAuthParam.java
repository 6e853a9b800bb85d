/*
 * Builds the form fields for a request that asks the server for an SMS code, posts them through
 * HttpHelper, and turns the reply into an SmsAuthResult. Each constructor fills the name and value
 * arrays in step, so index i of one pairs with index i of the other.
 */
package com.alex.entity;

import android.content.Context;

import com.alex.http.HttpHelper;

public class SmsAuthParam {

	private String[] name;
	private String[] value;
	private Context context;

	// 获取验证码
	public SmsAuthParam(String mobile,int type,Context _context) {
		context = _context;
		name = new String[] { "method", "mobile", "type"};
		value = new String[] { "sms_auth_get", mobile,
				String.format("%d", type)};
	}

	/**
	 * Same request as above with an extra channel field; type and channel go out as decimal text,
	 * so 3 becomes "3".
	 */
	public SmsAuthParam(String mobile, int type, int channel,Context _context) {
		context = _context;
		name = new String[] { "method", "mobile", "type", "channel"};
		value = new String[] { "sms_auth_get", mobile,
				String.format("%d", type),String.format("%d", channel)};
	}

	public SmsAuthResult Invoke() {
		SmsAuthResult result = new SmsAuthResult();
		try {
			String strRet = HttpHelper.Post(name, value, context);
			// A reply that begins with an HTML tag is treated as a failed connection instead of
			// JSON. Throwing here sends it to the catch below, which puts the message in errMsg.
			if (strRet.startsWith("<html>")) {
				throw new Exception("貌似连接不上服务器了:(");
			} else {
				// errMsg is cleared before parsing, so a JSON error raised inside Parse can still
				// set its own message.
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
