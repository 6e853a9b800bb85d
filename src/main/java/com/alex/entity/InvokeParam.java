/*
 * Sends one POST through HttpHelper with the stored name and value arrays and the context, then
 * turns the reply into a typed result. Every network method rejects a reply that does not start
 * with "{" and catches all exceptions. Invoke and InvokeBasic record code -1 and the message on
 * the result. The single-object variants only print the stack trace and return their unfilled
 * object. The two-argument Invoke parses JSON it is given and makes no request.
 */
package com.alex.entity;

import android.content.Context;
import android.util.Log;

import com.alex.bc3.BiaoTaiCount;
import com.alex.http.HttpHelper;

import org.json.JSONObject;

public class InvokeParam<TResult extends ParseObj> {
	private String[] name, value;
	private Context context;

	/**
	 * Leaves name, value and context null; only Invoke(String, String) can work after this, since
	 * every other method posts with them.
	 */
	public InvokeParam() {

	}

	public InvokeParam(String[] _name, String[] _value, Context _context) {

		context = _context;
		name = _name;
		value = _value;
	}

	/**
	 * result.json is set before the brace check, so it holds the raw reply even when the reply is
	 * rejected. A NumberFormatException from an integer item escapes InvokeResult.Parse and lands
	 * in the catch below as code -1.
	 */
	public InvokeResult<TResult> Invoke(String className) { //请求一条json数据(不是list)，时用

		InvokeResult<TResult> result = new InvokeResult<TResult>();

		try {
			String strRet = HttpHelper.Post(name, value, context); //调用Post请求
			result.json = strRet;
			if (!strRet.startsWith("{")){
				throw new Exception("json字符串返回错误");
			}
			result.errMsg = "";
			result.Parse(strRet, className);

		} catch (Exception exp) {

			result.code = -1;
			result.errMsg = exp.getMessage();
			exp.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses JSON the caller already holds, with no request; code and errMsg come from the parse
	 * unless it throws.
	 */
	public InvokeResult<TResult> Invoke(String className, String json) {
		InvokeResult<TResult> result = new InvokeResult<TResult>();
		try {
			result.Parse(json, className);
		} catch (Exception exp) {
			result.code = -1;
			result.errMsg = exp.getMessage();
			exp.printStackTrace();
		}
		return result;
	}

	public InvokeResultBasic<TResult> InvokeBasic(String className) { //字符串，字符串，字符串方式请求一条json数据(不是list)，时用

		InvokeResultBasic<TResult> result = new InvokeResultBasic<TResult>();

		try {
			String strRet = HttpHelper.Post(name, value, context);
			result.json = strRet;
			if (!strRet.startsWith("{"))
				throw new Exception("json字符串返回错误");
			result.errMsg = "";
			result.Parse(strRet, className);

		} catch (Exception exp) {

			result.code = -1;
			result.errMsg = exp.getMessage();
			exp.printStackTrace();
		}
		return result;
	}

	/**
	 * On failure the returned object keeps its constructor defaults, so a caller cannot tell a
	 * failed request from a reply carrying default values; the same holds for the methods below.
	 */
	public MessageTotalCount InvokeMTC() { //字符串，字符串，字符串方式请求一条json数据(不是list)，时用
		MessageTotalCount result = new MessageTotalCount();
		try {
			String strRet = HttpHelper.Post(name, value, context);
			if (!strRet.startsWith("{"))
				throw new Exception("json字符串返回错误");
			result.Parse(new JSONObject(strRet));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public BiaoTaiCount InvokeBiaoTaiCount() { //字符串，字符串，字符串方式请求一条json数据(不是list)，时用
		BiaoTaiCount result = new BiaoTaiCount();
		try {
			String strRet = HttpHelper.Post(name, value, context);
			if (!strRet.startsWith("{"))
				throw new Exception("json字符串返回错误");
			result.Parse(new JSONObject(strRet));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 签到，时用 */
	public InvokeResultQiandao InvokeQiandao() { //字符串，字符串，字符串方式请求一条json数据(不是list)，时用
		InvokeResultQiandao result = new InvokeResultQiandao();
		try {
			String strRet = HttpHelper.Post(name, value, context);
			if (!strRet.startsWith("{"))
				throw new Exception("json字符串返回错误");
			Log.e("QIANDAO",strRet);
			// Unlike the other single-object methods, this one hands Parse the raw string rather
			// than a JSONObject.
			result.Parse(strRet);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public CalendarActivityItem InvokeCAI() { //字符串，字符串，字符串方式请求一条json数据(不是list)，时用
		CalendarActivityItem result = new CalendarActivityItem();
		try {
			String strRet = HttpHelper.Post(name, value, context);
			if (!strRet.startsWith("{"))
				throw new Exception("json字符串返回错误");
			result.Parse(new JSONObject(strRet));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The reply is discarded: a failed brace check only prints a stack trace and never reaches the
	 * caller.
	 */
	public void InvokeNULL()
	{
		try {
			String strRet = HttpHelper.Post(name, value, context);
			if (!strRet.startsWith("{"))
				throw new Exception("json字符串返回错误");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
