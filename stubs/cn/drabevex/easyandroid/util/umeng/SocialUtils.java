/*
 * Stands in for the social sign-in and share SDK wrapper: no platform is reached. Signing in to a
 * platform answers at once with the user this device keeps for it (made on first use), in the
 * fields the SDK hands over: uid on every platform, openid and unionid on WEIXIN and QQ, a
 * "province city" location on SINA.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SocialUtils {

    public interface AuthListener {
        void onStart(String platform);

        void onComplete(String platform, int action, Map<String, String> info);

        void onError(String platform, int action, Throwable t);

        void onCancel(String platform, int action);
    }

    public static void initSocial(Context context) {
        LogUtils.e("Social init");
    }

    public static boolean isUmengShareSupport() {
        return true;
    }

    public static void getPlatformInfo(Activity activity, String platform, AuthListener listener) {
        listener.onStart(platform);
        String uid = PreferencesUtils.get(activity, "social_device_" + platform, "");
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString().replace("-", "");
            PreferencesUtils.set(activity, "social_device_" + platform, uid);
        }
        Map<String, String> info = new HashMap<>();
        info.put("uid", uid);
        if ("WEIXIN".equals(platform) || "QQ".equals(platform)) {
            info.put("openid", uid);
            info.put("unionid", "union" + uid);
        }
        if ("SINA".equals(platform)) {
            info.put("location", "广东 深圳");
        }
        info.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
        info.put("name", platform + "用户");
        info.put("iconurl", "");
        info.put("gender", "男");
        listener.onComplete(platform, 0, info);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void release(Activity activity) {
    }
}
