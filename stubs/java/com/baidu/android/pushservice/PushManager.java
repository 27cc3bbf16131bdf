// Stand-in for the Baidu push SDK, not the real SDK. startWork binds at once on this machine:
// it derives an app id, user id and channel id from the api key and the app's package and hands
// the bind result to the app's own receiver as a broadcast (the constants below name it).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushManager {
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_BIND = "method_bind";
    public static final String EXTRA_ERROR_MSG = "error_msg";
    public static final String EXTRA_APPID = "appid";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    /** Bind error when no api key is given. */
    public static final int ERROR_NO_API_KEY = 10001;

    private static final Map<Integer, CustomPushNotificationBuilder> builders =
            new HashMap<Integer, CustomPushNotificationBuilder>();

    /**
     * loginType is ignored here. The real SDK reads it to tell whether the third argument is an
     * api key or an access token, and binds through its own service, not at once.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_METHOD, METHOD_BIND);
        if (apiKey == null || apiKey.length() == 0) {
            intent.putExtra(EXTRA_ERROR_MSG, ERROR_NO_API_KEY);
        } else {
            UUID id = UUID.nameUUIDFromBytes((apiKey + "/" + context.getPackageName())
                    .getBytes(Charset.forName("UTF-8")));
            intent.putExtra(EXTRA_ERROR_MSG, 0);
            intent.putExtra(EXTRA_APPID, String.valueOf(apiKey.hashCode() & 0x7fffffff));
            intent.putExtra(EXTRA_USER_ID, String.valueOf(id.getMostSignificantBits() & Long.MAX_VALUE));
            intent.putExtra(EXTRA_CHANNEL_ID, String.valueOf(id.getLeastSignificantBits() & Long.MAX_VALUE));
        }
        context.sendBroadcast(intent);
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        // Only stored; nothing here reads the map back, while the real SDK uses the builder for
        // notifications with that id.
        builders.put(id, builder);
    }
}
