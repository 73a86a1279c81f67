package cn.drabevex.easyandroid.util.file;

import java.io.File;
import java.net.URLConnection;

/**
 * Facts about files.
 */
public class FileUtils {

    /**
     * The MIME type the file's extension names (e.g. "video/mp4"), or null when unknown.
     * URLConnection reads the platform's MIME table on Android.
     */
    public static String getMimeType(File file) {
        return URLConnection.guessContentTypeFromName(file.getName());
    }
}
