package cn.drabevex.easyandroid.util.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

/**
 * Facts about how this app was built and what it may do.
 */
public class AppUtils {

    /**
     * True when the application is marked debuggable.
     */
    public static boolean isAppInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Whether the user lets this app install packages; before Android 8 there is no such switch.
     */
    public static boolean canRequestPackageInstalls(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
    }
}
