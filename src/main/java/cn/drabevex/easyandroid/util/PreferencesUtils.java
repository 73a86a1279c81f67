package cn.drabevex.easyandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.drabevex.easyandroid.util.system.LanguageUtils;

/**
 * The app's stored values: one preferences file per app.
 */
public class PreferencesUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String def) {
        return preferences(context).getString(key, def);
    }

    public static int get(Context context, String key, int def) {
        return preferences(context).getInt(key, def);
    }

    public static void set(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void set(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * The value stored for the device's language (key + "_" + LanguageUtils.getLanguage, e.g.
     * "tips_zh_CN"), else the one stored under the bare key, else def.
     */
    public static String getLocal(Context context, String key, String def) {
        String value = get(context, key + "_" + LanguageUtils.getLanguage(context), "");
        if (TextUtils.isEmpty(value)) {
            value = get(context, key, "");
        }
        return TextUtils.isEmpty(value) ? def : value;
    }
}
