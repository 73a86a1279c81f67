/*
 * Stands in for the Huawei push SDK wrapper: no push service is reached; registration is only logged.
 */
package cn.drabevex.easyandroid.huawei;

import android.content.Context;

import cn.drabevex.easyandroid.util.LogUtils;

public class HuaweiPushUtils {

    public static void registerPushAgent(Context context) {
        LogUtils.e("HuaweiPush register");
    }
}
