package cn.drabevex.android.user;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.easyandroid.huawei.HuaweiIdAuthUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The signed-in user, kept as JSON under the "cur_user" preference
 * (e.g. {"userId":"7","token":"…"}), the accounts typed at login, and the login types the
 * settings file switches on.
 */
public class UserBaseUtils {
    static final String KEY_CUR_USER = "cur_user";
    static final String KEY_INPUT_IDS = "user_input_ids";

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

    public static void clearCurUser(Context context) {
        PreferencesUtils.set(context, KEY_CUR_USER, "");
    }

    /**
     * A login answer {"code","message","data":{user}} as an event; with code 0 and save, its user
     * becomes the stored one. A missing answer reads as code -1.
     */
    public static UserBaseHttpClient.UserLoginEvent parseUserLogin(Context context, JsonObject json, String flag, boolean save) {
        UserBaseHttpClient.UserLoginEvent event = new UserBaseHttpClient.UserLoginEvent();
        event.code = GsonUtils.get(json, "code", -1);
        event.message = GsonUtils.get(json, "message", "");
        event.flag = flag;
        JsonObject data = GsonUtils.getJsonObject(json, "data");
        if (data != null) {
            event.user = new Gson().fromJson(data, User.class);
            if (event.code == 0 && save) {
                PreferencesUtils.set(context, KEY_CUR_USER, data.toString());
            }
        }
        return event;
    }

    /**
     * Remembers an account typed at login, newest first, each once.
     */
    public static void inputIdAdd(Context context, String inputId) {
        List<String> ids = inputIdList(context);
        ids.remove(inputId);
        ids.add(0, inputId);
        PreferencesUtils.set(context, KEY_INPUT_IDS, new Gson().toJson(ids));
    }

    public static List<String> inputIdList(Context context) {
        return new ArrayList<>(Arrays.asList(inputIdArray(context)));
    }

    public static String[] inputIdArray(Context context) {
        String[] ids = new Gson().fromJson(PreferencesUtils.get(context, KEY_INPUT_IDS, "[]"), String[].class);
        return ids == null ? new String[0] : ids;
    }

    /**
     * True when some third-party login is there: Huawei on a device that has it, or a type the
     * settings file switches on.
     */
    public static boolean isLoginTypeEnable(Context context) {
        return HuaweiIdAuthUtils.isHuaweiIdAuthSupport() || isLoginTypeWeixinEnable(context) || isLoginTypeWeixinMiniappEnable(context)
                || isLoginTypeQQEnable(context) || isLoginTypeSinaEnable(context) || isLoginTypeGoogleEnable(context)
                || isLoginTypeFacebookEnable(context) || isLoginTypeTwitterEnable(context);
    }

    public static boolean isLoginTypeWeixinEnable(Context context) {
        return isOn(context, "login_type_weixin");
    }

    public static boolean isLoginTypeWeixinMiniappEnable(Context context) {
        return isOn(context, "login_type_weixin_miniapp");
    }

    public static boolean isLoginTypeQQEnable(Context context) {
        return isOn(context, "login_type_qq");
    }

    public static boolean isLoginTypeSinaEnable(Context context) {
        return isOn(context, "login_type_sina");
    }

    public static boolean isLoginTypeGoogleEnable(Context context) {
        return isOn(context, "login_type_google");
    }

    public static boolean isLoginTypeFacebookEnable(Context context) {
        return isOn(context, "login_type_facebook");
    }

    public static boolean isLoginTypeTwitterEnable(Context context) {
        return isOn(context, "login_type_twitter");
    }

    private static boolean isOn(Context context, String key) {
        return TextUtils.equals(ConfigUtils.getConfig(context, key), "1");
    }
}
