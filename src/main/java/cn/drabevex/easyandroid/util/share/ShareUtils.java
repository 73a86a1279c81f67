package cn.drabevex.easyandroid.util.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the installed social apps. Each call starts the app's own launch intent and answers
 * false when the app is not installed; the account or group argument does not pick a page.
 */
public class ShareUtils {

    public static boolean openWeixin(Context context, String name) {
        return open(context, "com.tencent.mm");
    }

    public static boolean openWeiboProfileInfo(Context context, String uid) {
        return open(context, "com.sina.weibo");
    }

    public static boolean openQQGroupCard(Context context, String group) {
        return open(context, "com.tencent.mobileqq");
    }

    private static boolean open(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
