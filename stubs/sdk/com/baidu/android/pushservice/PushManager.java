// Stand-in for the Baidu push SDK, which no registry serves: binds the device locally and tells the app's receiver.
package com.baidu.android.pushservice;

import java.util.Random;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

/**
 * Starts push. There is no push server: startWork makes the device's channel id and user id once
 * (random numbers kept in the SharedPreferences "push.ini") and sends the bind answer, with error
 * code 0, as an ACTION_RECEIVE broadcast to this app's FrontiaPushMessageReceiver.
 */
public class PushManager {

	private static final Random random = new Random();

	/** loginType is not used (0 means the api key, which also serves as the appid). */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences("push.ini", Context.MODE_PRIVATE);
		String channelId = sp.getString("channelId", null);
		String userId = sp.getString("userId", null);
		if (channelId == null || userId == null) {
			channelId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
			userId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
			sp.edit().putString("channelId", channelId).putString("userId", userId).commit();
		}

		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APPID, apiKey);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, userId);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(random.nextLong() & Long.MAX_VALUE));
		// Sends the bind answer at once, always with error code 0 and ids made on the device,
		// where the Baidu SDK gets the bind result from its push service.
		context.sendBroadcast(intent);
	}
}
