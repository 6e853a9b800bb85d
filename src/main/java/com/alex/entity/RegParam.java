/*
 * Builds one of four form requests as parallel name and value arrays, posts it through HttpHelper
 * and parses the reply into a LoginResult. Three constructors register a user with no inviter, an
 * inviter id or an inviter mobile. The fourth sends a feedback_reg message instead.
 */
package com.alex.entity;

import android.content.Context;

import com.alex.http.HttpHelper;

public class RegParam 
{
	private String[] name;
	private String[] value;
	private Context context;
	public RegParam(String mobile, String nickname, String password, String smsCode, Context ctx, String imei)
	{
		context = ctx;
		// Each value sits at the same index as its name, so both arrays must change together.
		name    = new String[]{"method","mobile","nickname","password","smsCode","deviceType","imei",};
		value   = new String[]{"reg", mobile,nickname,password,smsCode,"3",imei};
	}
	public RegParam(String mobile, String nickname, String password, String smsCode, int userId, Context ctx,String imei)
	{
		context = ctx;
		name    = new String[]{"method","mobile","nickname","password","smsCode","inviteUserId","deviceType","imei"};
		// The inviter id is sent as decimal text.
		value   = new String[]{"reg", mobile,nickname,password,smsCode,Integer.toString(userId),"3",imei};
	}
	
	public RegParam(String mobile, String nickname, String password, String smsCode, String inviteMobile, Context ctx, String imei)
	{
		context = ctx;
		name    = new String[]{"method","mobile","nickname","password","smsCode","inviteMobile","deviceType","imei"};
		value   = new String[]{"reg", mobile,nickname,password,smsCode,inviteMobile,"3",imei};
	}
	public RegParam(String content, Context ctx)
	{
		context = ctx;
		name = new String[]{"method","content"};
		value = new String[]{"feedback_reg",content};
	}
	public LoginResult Invoke()
	{
		LoginResult r = new LoginResult();
		r.errMsg = "";
		try 
		{
			String strRet = HttpHelper.Post(name, value, context);
			// A reply beginning with <html> is treated as a failure, and its text is never parsed.
			if (strRet.startsWith("<html>"))
				throw new Exception("貌似连接不上服务器了:(");
			
			r.errMsg = "";
			r.Parse(strRet);
		} catch (Exception e) {
			// errMsg takes the exception's message, such as the one thrown for an HTML reply.
			r.errMsg = e.getMessage();
			e.printStackTrace();
		}
		return r;
	}
}
