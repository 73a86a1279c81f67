package cn.drabevex.watermark.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import cn.drabevex.easyandroid.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where edited videos go: the app's own output folder while they are worked on, the shared
 * Movies folder when the user saves one.
 */
public class FileUtils {

    /**
     * A new .mp4 path in the app's output folder (the app's external files Movies folder, or its
     * files folder when there is no external storage) that no file has yet. Named by time, so it
     * holds no space the editor's arguments could split on; src (path or name of the source)
     * names nothing.
     */
    public static String getTargetFile(Context context, String src) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        }
        dir.mkdirs();
        String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File target = new File(dir, name + ".mp4");
        for (int i = 1; target.exists(); i++) {
            target = new File(dir, name + "_" + i + ".mp4");
        }
        return target.getAbsolutePath();
    }

    /**
     * Copies the video into the shared Movies folder under its own name (a number added when the
     * name is taken) and has the media store list it. True when the whole file was copied.
     */
    public static boolean copyVideoToMovies(Context context, File file) {
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                // Android 10 lets an app add to shared folders only through the media store
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                copy(new FileInputStream(file), context.getContentResolver().openOutputStream(uri));
                return true;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            dir.mkdirs();
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String extension = dot > 0 ? name.substring(dot) : ".mp4";
            File target = new File(dir, base + extension);
            for (int i = 1; target.exists(); i++) {
                target = new File(dir, base + "_" + i + extension);
            }
            copy(new FileInputStream(file), new FileOutputStream(target));
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, new String[]{"video/mp4"}, null);
            return true;
        } catch (IOException | RuntimeException e) {
            LogUtils.e(e, e.getMessage());
            return false;
        }
    }

    /**
     * Size in bytes, 0 when the file is missing.
     */
    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * The source is opened by the caller before the target, so a missing source creates no file.
     */
    private static void copy(InputStream input, OutputStream out) throws IOException {
        try (InputStream in = input; OutputStream o = out) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                o.write(buffer, 0, n);
            }
        }
    }
}
