/*
 * Stands in for the OPPO push SDK wrapper: no push service is reached; registration is only logged.
 */
package cn.drabevex.easyandroid.oppo;

import android.content.Context;

import cn.drabevex.easyandroid.util.LogUtils;

public class OppoPushUtils {

    public static void registerPushAgent(Context context) {
        LogUtils.e("OppoPush register");
    }
}
