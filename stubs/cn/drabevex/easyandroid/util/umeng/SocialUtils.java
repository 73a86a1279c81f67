/*
 * Stands in for the social sign-in and share SDK wrapper: no platform is reached.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.content.Context;

import cn.drabevex.easyandroid.util.LogUtils;

public class SocialUtils {

    public static void initSocial(Context context) {
        LogUtils.e("Social init");
    }
}
