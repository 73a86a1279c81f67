/*
 * Stands in for the Huawei ID sign-in wrapper: HMS counts as there on a Huawei-made device
 * (Build.MANUFACTURER), and its service is the HMS stand-in.
 */
package cn.drabevex.easyandroid.huawei;

import android.app.Activity;
import android.os.Build;

import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthUtils {

    public static boolean isHuaweiIdAuthSupport() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static HuaweiIdAuthService getHuaweiIdAuthService(Activity activity) {
        return new HuaweiIdAuthService(activity);
    }
}
