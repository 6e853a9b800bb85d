/*
 * Sends a mobile number and password as POST parameters to a login endpoint and reports the
 * outcome to a PostRecordCodeListener. A token string from TokenHelper is appended to the URL. In
 * the JSON reply, result "0" counts as success and calls onFinish. Any other result calls onFailed
 * with the reply's reason and code "0", a parse failure reports code "0", and a transport failure
 * reports "-99". Each failure report is skipped while the inherited isInterrupt flag is set, and
 * skipping it clears the flag.
 */
package com.alex.wcf;

import android.content.Context;
import android.util.Log;

import com.alex.helper.TokenHelper;
import com.alex.wcf.listener.PostRecordCodeListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AccountService extends BaseService {

    public AccountService(Context aContext) {
        super(aContext);
    }

    /**
     * 账号密码登录
     */
    public void Login(String admin, String psw,
                      final PostRecordCodeListener listener) {
        RequestParams params = new RequestParams();
        params.put("mobile", admin);
        params.put("password", psw);
        String getParamString = "";
        try {
            // If fetching the token throws, the request still goes out with nothing appended to
            // the URL.
            getParamString = TokenHelper.FetchToken(context);
        } catch (Exception e) {
        }
        String loginUrl = "https://api.service.example/v1/business/biz/loginv3";
        String requestUrl = loginUrl + getParamString;
        // the token part of the URL is kept out of the log
        Log.i("ACCOUNT_LOGIN_URL", loginUrl);
        client.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, JSONObject getResult) {
                super.onSuccess(arg0, getResult);
                Log.i("ender", getResult.toString());
                try {
                    // JSONObject.get throws when a key is missing, so a reply without result or
                    // reason is reported as a parse error.
                    String result = getResult.get("result").toString();
                    String reason = getResult.get("reason").toString();
                    if (result.equalsIgnoreCase("0")) {
                        listener.onFinish("\ufffd\ufffd\u00bd\ufffd\u0279\ufffd");
                    } else {
                        if (!isInterrupt && listener != null)
                            listener.onFailed(reason, "0");
                        else
                            isInterrupt = false;
                    }
                } catch (Exception e) {
                    if (!isInterrupt && listener != null)
                        listener.onFailed("JSON 解析错误", "0");
                    else
                        isInterrupt = false;
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                // The failure report has an empty message, and the listener gets only the code.
                if (!isInterrupt && listener != null)
                    listener.onFailed("", "-99");
                else
                    isInterrupt = false;
            }
        });
    }

}
