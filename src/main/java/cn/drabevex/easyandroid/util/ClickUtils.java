package cn.drabevex.easyandroid.util;

import android.app.Activity;
import android.os.SystemClock;

import cn.drabevex.easyandroid.EasyApplicationManager;

import java.lang.ref.WeakReference;

/**
 * Guards against double taps.
 */
public class ClickUtils {
    private static final long MIN_CLICK_INTERVAL = 500L;
    private static long lastClickTime;
    private static WeakReference<Activity> lastClickActivity = new WeakReference<>(null);

    /**
     * True for a tap less than 500 ms after the last tap let through on the same screen: the
     * caller ignores it. A tap on another screen is never a fast one.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        Activity current = EasyApplicationManager.get().getCurrentActivity();
        if (current == lastClickActivity.get() && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        lastClickActivity = new WeakReference<>(current);
        return false;
    }
}
