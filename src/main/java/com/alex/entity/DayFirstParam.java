/*
 * Builds one "nearby_reg" request carrying the session id and sends it through HttpHelper.Post
 * when Invoke is called. Invoke always returns a DayFirstResult and never throws. The response
 * text goes to DayFirstResult.Parse, and any exception during the post or the parse replaces
 * errMsg with a fixed error message.
 */
package com.alex.entity;

import android.content.Context;

import com.alex.http.HttpHelper;

public class DayFirstParam {
    private String[] name, value;
    private Context context;

    public DayFirstParam(Context _context, String sessionId) {
        this.context = _context;
        // name and value are parallel arrays, so index i of one pairs with index i of the other.
        name = new String[]{"method", "sessionId"};
        value = new String[]{"nearby_reg", sessionId};
    }

    public DayFirstResult Invoke() {
        DayFirstResult result = new DayFirstResult();
        try {
            String strRet = HttpHelper.Post(name, value, context);
            // Cleared before parsing, so an error that Parse or the catch sets afterwards is not
            // overwritten.
            result.errMsg = "";
            result.Parse(strRet);
        } catch (Exception e) {
            result.errMsg = "登录出现错误.";
            e.printStackTrace();
        }
        return result;
    }
}
