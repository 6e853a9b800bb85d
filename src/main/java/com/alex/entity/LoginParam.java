/*
 * Builds a log-in request as parallel name and value arrays and posts it through HttpHelper. The
 * raw reply is saved in private preferences and then parsed into a LoginResult.
 */
package com.alex.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.alex.http.HttpHelper;

public class LoginParam 
{
	private String[] name;
	private String[] value;
	private Context context;
	private SharedPreferences sp;
	
	public LoginParam(String account, String password, Context ctx) 
	{
		context = ctx;
		name    = new String[]{"method","mobile","password"};
		// Each value sits at the same index as its name, so both arrays must change together.
		value   = new String[]{"login",account,password};
		sp      = context.getSharedPreferences("bc3.ini", Context.MODE_PRIVATE);
	}
	public LoginResult Invoke()
	{
		LoginResult r = new LoginResult();
		try 
		{
			String strRet = HttpHelper.Post(name, value, context);
			r.errMsg = "";
			// The raw reply is committed before parsing, so it is saved even when LoginResult
			// cannot read it.
			sp.edit().putString("json_login_result", strRet).commit();
			r.Parse(strRet);
		} catch (Exception e) {
			// Any exception from the post or the save fails the log-in with this fixed message.
			r.code = -1;
			r.errMsg = "登录出现错误.";
			e.printStackTrace();
		}
		return r;
	}
}
