package cn.drabevex.easyandroid;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;

/**
 * App-wide switches and the server address, from the stored preferences and the settings file.
 */
public class EasyPreferences {

    /**
     * The app's server, without a trailing "/": the "server_url" preference when one is stored
     * (tests store their own loopback server there), else "server_url" of the settings file.
     */
    public static String getServerUrl(Context context) {
        String url = PreferencesUtils.get(context, "server_url", "");
        if (TextUtils.isEmpty(url)) {
            url = ConfigUtils.getConfig(context, "server_url");
        }
        if (url == null) {
            return "";
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * True while the app is under store review ("store_verify" preference "1", set by preload):
     * the screens then hide what a reviewer should not meet.
     */
    public static boolean isStoreVerify(Context context) {
        return TextUtils.equals(PreferencesUtils.get(context, "store_verify", "0"), "1");
    }

    /**
     * True when ads may be shown ("show_ad" preference "1", set by preload or on a first install).
     */
    public static boolean isShowAD(Context context) {
        return TextUtils.equals(PreferencesUtils.get(context, "show_ad", "0"), "1");
    }
}
