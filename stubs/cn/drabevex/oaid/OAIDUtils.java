/*
 * Stands in for the device-identifier (OAID) SDK: no identifier service is reached; a listener,
 * when given, hears that there is no id.
 */
package cn.drabevex.oaid;

import android.content.Context;

public class OAIDUtils {

    public interface OnDeviceIdsListener {
        void onDeviceIds(String oaid);
    }

    public static void getDeviceIds(Context context, OnDeviceIdsListener listener) {
        if (listener != null) {
            listener.onDeviceIds("");
        }
    }
}
