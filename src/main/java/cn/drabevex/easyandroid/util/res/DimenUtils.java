/*
 * Converts dp to pixels by the screen density, rounded: 10dp at 1.5 gives 15.
 */
package cn.drabevex.easyandroid.util.res;

import android.content.Context;

public class DimenUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
