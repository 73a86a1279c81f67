package cn.drabevex.easyandroid.util.res;

import android.content.Context;

/**
 * Resources looked up by name.
 */
public class ResourceUtils {

    /**
     * The app's drawable of that name, or 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
