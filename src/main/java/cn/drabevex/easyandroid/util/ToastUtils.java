/*
 * Shows short toasts from a string resource or text.
 */
package cn.drabevex.easyandroid.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class ToastUtils {

    public static void show(Context context, @StringRes int resId) {
        show(context, context.getText(resId));
    }

    public static void show(Context context, CharSequence text) {
        // The application context keeps the toast from holding on to an activity.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
