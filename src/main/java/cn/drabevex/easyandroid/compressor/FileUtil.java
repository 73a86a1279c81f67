package cn.drabevex.easyandroid.compressor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.file.CacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Turns a picked file's Uri into a file the app can read.
 */
public class FileUtil {

    /**
     * Copies what the content:// or file:// Uri points at into the cache's tmp folder, under a
     * new name of its own with the picked file's extension, and returns the copy; null when it
     * cannot be read. The name holds no spaces: editor commands split their paths on them.
     */
    public static File from(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String name = getFileName(context, uri);
        String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).replace(' ', '_') : "";
        File file = new File(CacheUtils.getCacheTmpDir(context), "pick_" + UUID.randomUUID() + ext);
        File part = new File(file.getPath() + ".part");
        // A file:// Uri is read as the file itself, as the ContentResolver would.
        try (InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(part)) {
            if (in == null) {
                throw new IOException("no stream");
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            LogUtils.e(e, "cannot read " + uri);
            part.delete();
            return null;
        }
        return part.renameTo(file) ? file : null;
    }

    private static String getFileName(Context context, Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                LogUtils.e(e, "no name for " + uri);
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        return TextUtils.isEmpty(name) ? "tmp_" + System.currentTimeMillis() : new File(name).getName();
    }
}
