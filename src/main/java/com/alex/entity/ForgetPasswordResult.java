/*
 * Wraps ResultBase.Parse so that a JSONException does not escape. Its localized message is stored
 * in errMsg instead, and ForgetPasswordParam.Invoke returns that to the caller.
 */
package com.alex.entity;

import org.json.JSONException;

public class ForgetPasswordResult extends ResultBase {

    @Override
    public void Parse(String json) {
        try {
            super.Parse(json);
        } catch (JSONException e) {
            this.errMsg = e.getLocalizedMessage();
            e.printStackTrace();
        }
    }
}
