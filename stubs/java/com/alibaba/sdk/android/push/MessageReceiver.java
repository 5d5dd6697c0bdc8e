/*
 * Stand-in for the unserved Aliyun mobile push SDK: the BroadcastReceiver that apps extend to get
 * pushes. onReceive reads an intent built as below (the build*Intent helpers make them, so a test
 * can deliver a push the way the SDK would) and calls the matching callback:
 *   ACTION_RECEIVE + EXTRA_TYPE TYPE_NOTIFICATION        -> onNotification(title, summary, extraMap)
 *   ACTION_RECEIVE + EXTRA_TYPE TYPE_NOTIFICATION_IN_APP -> onNotificationReceivedInApp(...)
 *   ACTION_RECEIVE + EXTRA_TYPE TYPE_MESSAGE             -> onMessage(CPushMessage)
 *   ACTION_NOTIFICATION_OPENED                           -> onNotificationOpened(title, summary, extraMap as JSON)
 *     (with EXTRA_NO_ACTION true                         -> onNotificationClickedWithNoAction(...))
 *   ACTION_NOTIFICATION_REMOVED                          -> onNotificationRemoved(messageId)
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    /** String: TYPE_NOTIFICATION, TYPE_NOTIFICATION_IN_APP or TYPE_MESSAGE (ACTION_RECEIVE only). */
    public static final String EXTRA_TYPE = "push_type";
    public static final String TYPE_NOTIFICATION = "notification";
    public static final String TYPE_NOTIFICATION_IN_APP = "notification_in_app";
    public static final String TYPE_MESSAGE = "message";

    /** String: message id. */
    public static final String EXTRA_MESSAGE_ID = "push_message_id";
    /** String: notification or message title. */
    public static final String EXTRA_TITLE = "push_title";
    /** String: notification summary, or message content. */
    public static final String EXTRA_SUMMARY = "push_summary";
    /** HashMap&lt;String, String&gt; (Serializable): the notification's extra key/values. */
    public static final String EXTRA_EXTRA_MAP = "push_extra_map";
    /** int / String / String: in-app notification open type, activity and url. */
    public static final String EXTRA_OPEN_TYPE = "push_open_type";
    public static final String EXTRA_OPEN_ACTIVITY = "push_open_activity";
    public static final String EXTRA_OPEN_URL = "push_open_url";
    /** boolean: an opened notification had no action. */
    public static final String EXTRA_NO_ACTION = "push_no_action";

    // ---------------------------------------------------------------- intent helpers

    /** A notification arriving (shown in the notification bar). */
    public static Intent buildNotificationIntent(String title, String summary, Map<String, String> extraMap) {
        return new Intent(ACTION_RECEIVE)
                .putExtra(EXTRA_TYPE, TYPE_NOTIFICATION)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_SUMMARY, summary)
                .putExtra(EXTRA_EXTRA_MAP, toHashMap(extraMap));
    }

    /** A pass-through message arriving. */
    public static Intent buildMessageIntent(String messageId, String title, String content) {
        return new Intent(ACTION_RECEIVE)
                .putExtra(EXTRA_TYPE, TYPE_MESSAGE)
                .putExtra(EXTRA_MESSAGE_ID, messageId)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_SUMMARY, content);
    }

    /** The user tapping a notification. */
    public static Intent buildNotificationOpenedIntent(String title, String summary, Map<String, String> extraMap) {
        return new Intent(ACTION_NOTIFICATION_OPENED)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_SUMMARY, summary)
                .putExtra(EXTRA_EXTRA_MAP, toHashMap(extraMap));
    }

    /** The user removing a notification. */
    public static Intent buildNotificationRemovedIntent(String messageId) {
        return new Intent(ACTION_NOTIFICATION_REMOVED).putExtra(EXTRA_MESSAGE_ID, messageId);
    }

    private static HashMap<String, String> toHashMap(Map<String, String> map) {
        return map == null ? new HashMap<String, String>() : new HashMap<>(map);
    }

    // ---------------------------------------------------------------- dispatch

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        Map<String, String> extraMap = readMap(intent);
        switch (intent.getAction()) {
            case ACTION_RECEIVE: {
                String type = intent.getStringExtra(EXTRA_TYPE);
                if (TYPE_MESSAGE.equals(type)) {
                    onMessage(context, new CPushMessage(
                            intent.getStringExtra(EXTRA_MESSAGE_ID), title, summary));
                } else if (TYPE_NOTIFICATION_IN_APP.equals(type)) {
                    onNotificationReceivedInApp(context, title, summary, extraMap,
                            intent.getIntExtra(EXTRA_OPEN_TYPE, 0),
                            intent.getStringExtra(EXTRA_OPEN_ACTIVITY),
                            intent.getStringExtra(EXTRA_OPEN_URL));
                } else {
                    onNotification(context, title, summary, extraMap);
                }
                break;
            }
            case ACTION_NOTIFICATION_OPENED: {
                String json = new JSONObject(extraMap).toString();
                if (intent.getBooleanExtra(EXTRA_NO_ACTION, false)) {
                    onNotificationClickedWithNoAction(context, title, summary, json);
                } else {
                    onNotificationOpened(context, title, summary, json);
                }
                break;
            }
            case ACTION_NOTIFICATION_REMOVED:
                onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> readMap(Intent intent) {
        Serializable value = intent.getSerializableExtra(EXTRA_EXTRA_MAP);
        if (value instanceof Map) {
            return new HashMap<>((Map<String, String>) value);
        }
        return new HashMap<>();
    }

    // ---------------------------------------------------------------- callbacks

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
