/*
 * Stands in for the analytics SDK wrapper: nothing is sent anywhere; events are only logged.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.content.Context;

import cn.drabevex.easyandroid.util.LogUtils;

public class AppAgentUtils {

    public static void initAppAgent(Context context) {
        LogUtils.e("AppAgent init");
    }

    public static void onEvent(Context context, String eventId, String value) {
        LogUtils.e("AppAgent event " + eventId + ": " + value);
    }

    public static void onProfileSignIn(Context context, String provider, String userId) {
        LogUtils.e("AppAgent sign in " + provider + ": " + userId);
    }
}
