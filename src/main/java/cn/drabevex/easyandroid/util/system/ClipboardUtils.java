package cn.drabevex.easyandroid.util.system;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.drabevex.easyandroid.util.LogUtils;

/**
 * The system clipboard.
 */
public class ClipboardUtils {

    /**
     * Puts the text on the clipboard; the listener then hears 1 and the clipboard's text, or 0
     * and null when the clipboard could not be written.
     */
    public static void copyToClipboard(Context context, String text, ClipboardListener<CharSequence> listener) {
        CharSequence clip;
        try {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setPrimaryClip(ClipData.newPlainText(text, text));
            clip = manager.getPrimaryClip().getItemAt(0).getText();
        } catch (RuntimeException e) {
            LogUtils.e(e, "copyToClipboard");
            clip = null;
        }
        if (listener != null) {
            listener.onClipboard(clip != null ? 1 : 0, clip);
        }
    }

    public interface ClipboardListener<T> {
        void onClipboard(int result, T clip);
    }
}
