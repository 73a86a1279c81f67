/*
 * Stands in for the push SDK wrapper: no push service is reached. Registering makes this device's
 * token once and keeps it in preferences; the callback hears success.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.easyandroid.util.PreferencesUtils;

import java.util.UUID;

public class PushAgentUtils {
    static final String KEY_DEVICE_TOKEN = "push_device_token";

    public interface PushAgentCallback {
        void onSuccess();

        void onFailure(String s, String s1);
    }

    public static void registerPushAgent(Context context, PushAgentCallback callback) {
        getDeviceToken(context);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * This device's token, made on first use and kept.
     */
    public static String getDeviceToken(Context context) {
        String token = PreferencesUtils.get(context, KEY_DEVICE_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            PreferencesUtils.set(context, KEY_DEVICE_TOKEN, token);
        }
        return token;
    }
}
