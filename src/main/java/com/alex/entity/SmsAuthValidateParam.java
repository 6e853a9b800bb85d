/*
 * Sends a mobile number, the code the user typed and a type, so the server can check the SMS code.
 * Invoke posts the parallel name and value arrays and returns an SmsAuthValidateResult. An HTML
 * reply or any exception becomes errMsg instead of being thrown.
 */
package com.alex.entity;

import android.content.Context;

import com.alex.http.HttpHelper;

public class SmsAuthValidateParam {

	private String[] name;
	private String[] value;
	private Context context;

	public SmsAuthValidateParam(String mobile, String auth, int type,Context _context) {
		context = _context;
		name = new String[] { "method", "mobile", "code", "type" };
		value = new String[] { "sms_auth_validate", mobile, auth,
				String.format("%d", type) };
	}

	public SmsAuthValidateResult Invoke() {
		SmsAuthValidateResult result = new SmsAuthValidateResult();
		try {
			String strRet = HttpHelper.Post(name, value, context);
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
