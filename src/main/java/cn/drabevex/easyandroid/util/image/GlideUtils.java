package cn.drabevex.easyandroid.util.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Image loading.
 */
public class GlideUtils {

    /**
     * Glide's request manager for the context (tied to the activity's lifecycle when it is one).
     */
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
