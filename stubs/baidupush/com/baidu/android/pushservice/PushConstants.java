// Stand-in for Baidu push's com.baidu.android.pushservice.PushConstants: the login type and the broadcast actions and
// extras that the stand-in PushManager and PushMessageReceiver use between them.
package com.baidu.android.pushservice;

public class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;

    /** results of PushManager calls (extra METHOD names the call) */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    /** a pass-through message: EXTRA_PUSH_MESSAGE_STRING, EXTRA_CUSTOM_CONTENT */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    /** a notification clicked / arrived: EXTRA_NOTIFICATION_TITLE, EXTRA_NOTIFICATION_CONTENT, EXTRA_CUSTOM_CONTENT */
    public static final String ACTION_RECEIVER_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
    public static final String ACTION_RECEIVER_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";

    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_BIND = "method_bind";
    public static final String EXTRA_ERROR_CODE = "error_msg";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
    public static final String EXTRA_CUSTOM_CONTENT = "extra_extra_custom_content";
    public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";

    /** startWork without an api key */
    public static final int ERROR_NO_API_KEY = 10002;
}
