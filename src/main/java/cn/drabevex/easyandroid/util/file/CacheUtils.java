package cn.drabevex.easyandroid.util.file;

import android.content.Context;

import java.io.File;

/**
 * Folders in the app's cache.
 */
public class CacheUtils {

    /**
     * The "tmp" folder of the app's cache (the external cache when there is one), made when
     * missing.
     */
    public static String getCacheTmpDir(Context context) {
        File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(cache, "tmp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
