/*
 * Writes error logs under the single tag EasyAndroid.
 */
package cn.drabevex.easyandroid.util;

import android.util.Log;

/**
 * Logging under one tag.
 */
public class LogUtils {
    private static final String TAG = "EasyAndroid";

    public static void e(String message) {
        // Concatenating with "" turns a null message into "null", so it still logs.
        Log.e(TAG, "" + message);
    }

    public static void e(Throwable throwable, String message) {
        Log.e(TAG, "" + message, throwable);
    }
}
