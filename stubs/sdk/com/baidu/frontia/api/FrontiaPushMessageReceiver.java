// Stand-in for the Baidu Frontia push SDK, which no registry serves: turns push broadcasts into callbacks.
package com.baidu.frontia.api;

import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push broadcasts (declared for the subclass in the manifest) and calls the matching
 * callback: ACTION_NOTIFICATION_CLICK (a tapped notification) calls onNotificationClicked, and
 * ACTION_RECEIVE with METHOD_BIND (sent by PushManager.startWork) calls onBind. Nothing here sends
 * messages, unbinds or sets tags, so the other callbacks are never called. The EXTRA_ names are the
 * extras each callback reads.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	public static final String METHOD_BIND = "bind";

	public static final String EXTRA_METHOD = "method";
	/** int; 0 is success. */
	public static final String EXTRA_ERROR_CODE = "errorCode";
	public static final String EXTRA_APPID = "appid";
	public static final String EXTRA_USER_ID = "userId";
	public static final String EXTRA_CHANNEL_ID = "channelId";
	public static final String EXTRA_REQUEST_ID = "requestId";
	public static final String EXTRA_CUSTOM_CONTENT = "customContent";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_RECEIVE.equals(action) && METHOD_BIND.equals(intent.getStringExtra(EXTRA_METHOD))) {
			onBind(context, intent.getIntExtra(EXTRA_ERROR_CODE, -1), intent.getStringExtra(EXTRA_APPID),
					intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_CHANNEL_ID),
					intent.getStringExtra(EXTRA_REQUEST_ID));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);
}
