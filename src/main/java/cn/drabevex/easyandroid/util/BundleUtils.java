/*
 * Gives typed reads of Intent extras and Bundle arguments, each falling back to def.
 */
package cn.drabevex.easyandroid.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Reads extras and arguments with a default for a missing key, a null holder or a value of
 * another type.
 */
public class BundleUtils {

    public static <T> T getExtra(Intent intent, String key, T def) {
        return intent == null ? def : getExtra(intent.getExtras(), key, def);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getExtra(Bundle bundle, String key, T def) {
        if (bundle == null || !bundle.containsKey(key)) {
            return def;
        }
        Object value = bundle.get(key);
        // Example: with def "" a SpannableString value is returned as a CharSequence, while an
        // Integer value gives def; with def null any non-null value passes.
        if (value == null || (def != null && !def.getClass().isInstance(value)
                && !(def instanceof CharSequence && value instanceof CharSequence))) {
            return def;
        }
        // The cast is unchecked, so with a null def a wrong type only fails where the caller uses
        // the result.
        return (T) value;
    }

    public static boolean hasExtra(Intent intent, String key) {
        return intent != null && intent.hasExtra(key);
    }

    public static ArrayList<String> getExtraStringArrayList(Intent intent, String key, ArrayList<String> def) {
        // A missing key yields null here, which becomes def.
        ArrayList<String> list = intent == null ? null : intent.getStringArrayListExtra(key);
        return list == null ? def : list;
    }
}
