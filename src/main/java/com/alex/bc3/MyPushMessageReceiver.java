/*
 * Handles push-service callbacks. Bind, unbind and tag results are only logged. A successful bind
 * with a logged-in user registers the push channel with the server on a worker thread, and the
 * outcome comes back through handler_reg_channel, which shows a toast only on failure.
 * Pass-through messages and notification clicks both go to updateContent, which stores the custom
 * content and opens MainActivity. The myApp field is set in onBind and updateContent, and the
 * handler uses it as the toast context.
 */
package com.alex.bc3;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alex.entity.InvokeParam;
import com.alex.entity.InvokeResult;
import com.alex.entity.InvokeResultSimple;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.List;

public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {

    public static final String TAG = "PUSH";

    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {

        String reonseString = "onBind errorCode=" + errorCode
                + " appid=" + appid
                + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;

        Log.d(TAG, reonseString);

        if (errorCode == 0) {

            // Assigned here so that handler_reg_channel has a context for its toast when the
            // registration result arrives later.
            myApp = (MyApp) context.getApplicationContext();

            // With no login result there is no sessionId to send, so the bind is only logged and
            // no registration request is made.
            if (myApp.loginResult == null) {
                return;
            }

            // name and value are parallel arrays: name[i] is sent with value[i], so both arrays
            // must keep the same order and length.
            final String[] name = { "method", "sessionId",
                    "userId", "channelId", "deviceType" };
            final String[] value = { "reg_channel",
                    myApp.loginResult.sessionId, userId, channelId, "3" };
            // The request runs on a worker thread. Its result is passed to handler_reg_channel as
            // a Message so the toast is raised from the handler rather than from the worker.
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    InvokeParam<InvokeResultSimple> ip = new InvokeParam<InvokeResultSimple>(
                            name, value, context);
                    InvokeResult<InvokeResultSimple> result = ip
                            .Invoke(InvokeResultSimple.class.getName());
                    msg.what = result.code;
                    // A code of 0 means success and carries result.message; any other code carries
                    // result.errMsg, which is the text the handler shows.
                    if (msg.what != 0) {
                        msg.obj = result.errMsg;
                    } else {
                        msg.obj = result.message;
                    }

                    handler_reg_channel.sendMessage(msg);
                }
            }.start();

        }

    }

    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags,
            String requestId) {

        String reonseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;

        Log.d(TAG, reonseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {

        String reonseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;

        Log.d(TAG, reonseString);
    }

    @Override
    public void onMessage(Context context, String message,
            String customContentString) {

        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;

        Log.e(TAG, messageString);

        // Only customContentString is forwarded; the message text itself is just logged.
        updateContent(context, customContentString);

    }

    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {

        String notifyString = "通知点击 title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                        + customContentString;

        Log.d(TAG, notifyString);

        updateContent(context, customContentString);
    }

    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {}

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);
    }

    /**
     * Code 0 is handled silently. Any other code shows msg.obj as a short toast, so msg.obj must
     * be a String on that path.
     */
    private Handler handler_reg_channel = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                default:
                    Toast.makeText(myApp, (String) msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    /**
     * Stores the content, then opens MainActivity (whatever Version is), with the content as the
     * "content" extra.
     */
    private void updateContent(Context context, String content) {
        PushMessage.setLogText(context, content);
        myApp = (MyApp) context.getApplicationContext();
        Intent intent = new Intent();
        if (myApp.Version == 1) {
            intent.setClass(context.getApplicationContext(),
                    MainActivity.class);
        } else {
            intent.setClass(context.getApplicationContext(), MainActivity.class);
        }

        // NEW_TASK is required here because the activity is started from the application context
        // rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("content", content);
        context.getApplicationContext().startActivity(intent);
    }

    private MyApp myApp;
}
