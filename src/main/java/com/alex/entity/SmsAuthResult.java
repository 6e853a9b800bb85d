/*
 * Parses the reply to an SMS code request through ResultBase. Malformed JSON ends up in errMsg and
 * is not thrown to the caller.
 */
package com.alex.entity;

import org.json.JSONException;

public class SmsAuthResult extends ResultBase {

	public SmsAuthResult() {
	}

	@Override
	public void Parse(String json) {
		try {
			super.Parse(json);
		} catch (JSONException e) {
			errMsg = e.getLocalizedMessage();
			e.printStackTrace();
		}
	}

}
