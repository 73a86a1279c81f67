package cn.drabevex.android.user;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.easyandroid.util.PreferencesUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The signed-in user, kept as JSON under the "cur_user" preference
 * (e.g. {"userId":"7","token":"…"}).
 */
public class UserBaseUtils {
    static final String KEY_CUR_USER = "cur_user";

    /**
     * The stored user, or null when nobody is signed in. fresh: every caller passes false;
     * the user is read from preferences either way.
     */
    public static User getCurUser(Context context, boolean fresh) {
        String json = PreferencesUtils.get(context, KEY_CUR_USER, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, User.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
