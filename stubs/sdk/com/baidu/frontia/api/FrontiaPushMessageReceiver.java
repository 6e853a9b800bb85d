// Stand-in for the Baidu Frontia push SDK, which no registry serves: turns push broadcasts into callbacks.
package com.baidu.frontia.api;

import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push broadcasts (declared for the subclass in the manifest) and calls the matching
 * callback. ACTION_MESSAGE calls onMessage; ACTION_NOTIFICATION_CLICK calls onNotificationClicked;
 * ACTION_RECEIVE carries the answer to a request, named by EXTRA_METHOD (PushManager.startWork
 * sends METHOD_BIND). The EXTRA_ names are the extras each callback reads.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	public static final String METHOD_BIND = "bind";
	public static final String METHOD_UNBIND = "unbind";
	public static final String METHOD_SET_TAGS = "set_tags";
	public static final String METHOD_DEL_TAGS = "del_tags";
	public static final String METHOD_LIST_TAGS = "list_tags";

	public static final String EXTRA_METHOD = "method";
	/** int; 0 is success. */
	public static final String EXTRA_ERROR_CODE = "errorCode";
	public static final String EXTRA_APPID = "appid";
	public static final String EXTRA_USER_ID = "userId";
	public static final String EXTRA_CHANNEL_ID = "channelId";
	public static final String EXTRA_REQUEST_ID = "requestId";
	/** String ArrayLists. */
	public static final String EXTRA_SUCCESS_TAGS = "successTags";
	public static final String EXTRA_FAIL_TAGS = "failTags";
	public static final String EXTRA_TAGS = "tags";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_CUSTOM_CONTENT = "customContent";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE),
					intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra(EXTRA_METHOD);
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
			String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
			if (METHOD_BIND.equals(method)) {
				onBind(context, errorCode, intent.getStringExtra(EXTRA_APPID), intent.getStringExtra(EXTRA_USER_ID),
						intent.getStringExtra(EXTRA_CHANNEL_ID), requestId);
			} else if (METHOD_UNBIND.equals(method)) {
				onUnbind(context, errorCode, requestId);
			} else if (METHOD_SET_TAGS.equals(method)) {
				onSetTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_SUCCESS_TAGS),
						intent.getStringArrayListExtra(EXTRA_FAIL_TAGS), requestId);
			} else if (METHOD_DEL_TAGS.equals(method)) {
				onDelTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_SUCCESS_TAGS),
						intent.getStringArrayListExtra(EXTRA_FAIL_TAGS), requestId);
			} else if (METHOD_LIST_TAGS.equals(method)) {
				onListTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_TAGS), requestId);
			}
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
