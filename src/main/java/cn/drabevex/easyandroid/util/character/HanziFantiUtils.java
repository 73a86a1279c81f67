package cn.drabevex.easyandroid.util.character;

import android.content.Context;

import cn.drabevex.easyandroid.util.system.LanguageUtils;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Simplified to traditional Chinese, for an app shown in traditional Chinese.
 */
public class HanziFantiUtils {

    /**
     * The text in traditional characters when the app's language is zh_TW, zh_HK or zh_MO; else
     * the text as it is.
     */
    public static String convert(Context context, String text) {
        String language = LanguageUtils.getLanguage(context);
        if (text != null && (language.equals("zh_TW") || language.equals("zh_HK") || language.equals("zh_MO"))) {
            return ZhConverterUtil.toTraditional(text);
        }
        return text;
    }
}
