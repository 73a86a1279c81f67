package cn.drabevex.easyandroid.util.system;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

/**
 * The language the app is shown in.
 */
public class LanguageUtils {

    /**
     * Language and country of the app's locale, e.g. "zh_CN", or just the language ("en") when
     * the locale names no country.
     */
    public static String getLanguage(Context context) {
        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }
}
