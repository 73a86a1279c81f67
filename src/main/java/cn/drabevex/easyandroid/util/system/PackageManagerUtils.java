/*
 * Reads this app's own manifest through the package manager: its meta-data values, its version
 * code and the permissions it asks for. Each lookup uses the app's own package name, and a
 * NameNotFoundException becomes a neutral answer (null, 0 or false) instead of an error passed to
 * the caller.
 */
package cn.drabevex.easyandroid.util.system;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import java.util.Arrays;
import java.util.List;

/**
 * Facts about this app from the package manager.
 */
public class PackageManagerUtils {

    /**
     * The manifest's application meta-data value for the name, as text; null when absent.
     */
    public static String getMetaDataValue(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so it is checked
            // before the lookup by name.
            Object value = info.metaData == null ? null : info.metaData.get(name);
            // String.valueOf turns a number or boolean value into text, e.g. an integer 5 becomes
            // "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The version code as a long, read through PackageInfoCompat so older API levels are handled
     * too; 0 when the package lookup fails.
     */
    public static long getVersionCode(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * True when the manifest asks for every one of the permissions.
     */
    public static boolean hasConfigPermissions(Context context, String... permissions) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest asks for none; then only an empty
            // list of wanted permissions counts as met.
            if (info.requestedPermissions == null) {
                return permissions.length == 0;
            }
            // Every wanted permission must appear: one missing gives false, and an empty argument
            // list gives true.
            List<String> requested = Arrays.asList(info.requestedPermissions);
            for (String permission : permissions) {
                if (!requested.contains(permission)) {
                    return false;
                }
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
