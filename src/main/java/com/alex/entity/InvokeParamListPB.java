/*
 * Follows the same request flow as InvokeParamList, but returns an InvokeResultListPB, whose items
 * are built from plain string elements of the reply array; the raw reply is not kept.
 */
package com.alex.entity;

import android.content.Context;

import com.alex.http.HttpHelper;

public class InvokeParamListPB<TResult extends ParseObj> {

	private String[] name, value;
	private Context context;

	public InvokeParamListPB(String[] _name, String[] _value, Context _context) {
		context = _context;
		name = _name;
		value = _value;
	}

	public InvokeResultListPB<TResult> Invoke(String className) {
		InvokeResultListPB<TResult> result = new InvokeResultListPB<TResult>();

		try {
			String strRet = HttpHelper.Post(name, value, context);
            // An HTML reply is taken as an unreachable server and ends up as errMsg.
            if (strRet.startsWith("<html>"))
            {
            	throw new Exception("貌似连接不上服务器了:(");
            }
			result.errMsg = "";
			result.Parse(strRet, className);
		} catch (Exception exp) {
			result.errMsg = exp.getMessage();
			exp.printStackTrace();
		}
		return result;
	}

}
