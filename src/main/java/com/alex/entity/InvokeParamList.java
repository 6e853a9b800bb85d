/*
 * Posts the stored name and value arrays and parses a JSON array reply into an InvokeResultList of
 * the given item class.
 */
package com.alex.entity;

import android.content.Context;

import com.alex.http.HttpHelper;

public class InvokeParamList<TResult extends ParseObj> {

	private String[] name, value; //数组,每个元素都是一个String字符串
	private Context context;

	public InvokeParamList(String[] _name, String[] _value, Context _context) {
		name = _name;
		value = _value;
		context = _context;
	}

	public InvokeResultList<TResult> Invoke(String className) { //请求json数据多条，时用
		
		InvokeResultList<TResult> result = new InvokeResultList<TResult>();

		try {
			String strRet = HttpHelper.Post(name, value, context); //调用Post请求

			// Only a reply starting with "<html>" is rejected here; any other non-JSON text
			// reaches Parse, which catches and prints its own JSON errors. On a thrown exception,
			// errMsg holds its message.
			if (strRet.startsWith("<html>"))
			{
				throw new Exception("貌似连接不上服务器了:(");
			}
			result.json=strRet;
			result.errMsg = "";
			result.Parse(strRet, className);  //解析json数据
		} catch (Exception exp) {
			result.errMsg = exp.getMessage();
			exp.printStackTrace();
		}
		return result;
	}

}
