/*
 * Parses the reply to a code check through ResultBase. The data payload is copied into token only
 * when the reply code is 0.
 */
package com.alex.entity;

import org.json.JSONException;

public class SmsAuthValidateResult extends ResultBase {

	public String token;

	public SmsAuthValidateResult() {
	}

	@Override
	public void Parse(String json) {
		try {
			super.Parse(json);
			// For any non-zero code, token stays null.
			if (code == 0) {
				token = data;
			}
		} catch (JSONException e) {
			errMsg = e.getLocalizedMessage();
			e.printStackTrace();
		}
	}

}
