/*
 * Parses the reply to a profile update. When ResultBase reports code 0, the data payload is read
 * as a JSON object and the user fields are copied from it, including the session id and the last
 * login time. JSON and date errors are caught and stored in errMsg.
 */
package com.alex.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateResult extends ResultBase {

	public String ava120;
	public String ava40;
	public String ava80;
	public int gendar;
	public int genre;
	public Date lastLogin;
	public String mobile;
	public String nickname;
	public String school;
	public String sessionId;
	public int type;
	public int id;

	public UpdateResult() {
	}

	@Override
	public void Parse(String json) {
		try {
			super.Parse(json);
			if (code == 0) {
				// data is turned into text and parsed again, so it must hold a JSON object.
				// Anything else raises a JSONException, which ends up in errMsg.
				JSONObject jo = new JSONObject(data.toString());
				ava120 = jo.has("ava120") ? jo.getString("ava120") : "";
				ava40 = jo.has("ava40") ? jo.getString("ava40") : "";
				ava80 = jo.has("ava80") ? jo.getString("ava80") : "";
				gendar = jo.has("gendar") ? jo.getInt("gendar") : 0;
				genre = jo.has("genre") ? jo.getInt("genre") : 0;
				SimpleDateFormat fmt = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// The T between date and time is swapped for a space so the text fits the pattern.
				// A missing or JSON-null lastLogin becomes the current time.
				lastLogin = jo.has("lastLogin")&&!jo.isNull("lastLogin") ? fmt.parse(jo.getString(
						"lastLogin").replace('T', ' ')) : new Date();
				mobile = jo.has("mobile") ? jo.getString("mobile") : "";
				nickname = jo.has("nickname") ? jo.getString("nickname") : "";
				school = jo.has("school") ? jo.getString("school") : "";
				sessionId = jo.has("sessionId") ? jo.getString("sessionId") : "";
				type = jo.has("type") ? jo.getInt("type") : 0;
				id = jo.has("id") ? jo.getInt("id") : 0;
			}
		} catch (JSONException e) {
			errMsg = e.getLocalizedMessage();
			e.printStackTrace();
		} catch (ParseException e) {
			errMsg = e.getLocalizedMessage();
			e.printStackTrace();
		}
	}

}
