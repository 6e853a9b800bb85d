/*
 * Builds a "forget_password" request from the mobile number, new password and token, and posts it
 * through HttpHelper.Post when Invoke is called. Invoke always returns a ForgetPasswordResult. On
 * a good response errMsg is set to "" before ForgetPasswordResult.Parse runs, and any exception
 * puts its message into errMsg.
 */
package com.alex.entity;

import android.content.Context;

import com.alex.http.HttpHelper;

public class ForgetPasswordParam {
    private String[] name, value;
    private Context context;

    public ForgetPasswordParam(String mobile, String newPassword, String token, Context _context) {
        this.context = _context;
        name = new String[]{"method", "mobile", "newPassword", "token"};
        value = new String[]{"forget_password", mobile, newPassword, token};
    }

    public ForgetPasswordResult Invoke() {
        ForgetPasswordResult result = new ForgetPasswordResult();
        try {
            String strRet = HttpHelper.Post(name, value, context);
            // An HTML page in place of JSON is treated as a connection failure, and its fixed
            // message reaches errMsg through the catch below.
            if (strRet.startsWith("<html>")) {
                throw new Exception("貌似连接不上服务器了:(");
            }
            result.errMsg = "";
            result.Parse(strRet);
        } catch (Exception e) {
            result.errMsg = e.getMessage();
            e.printStackTrace();
        }
        return result;
    }
}
