/*
 * Stands in for the shopping-affiliate SDK: there is no tool key.
 */
package cn.drabevex.android.alimama;

import android.content.Context;

public class AliMamaUtils {

    public static String getToolKey(Context context) {
        return "";
    }
}
