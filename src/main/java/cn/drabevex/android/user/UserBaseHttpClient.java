package cn.drabevex.android.user;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * The user's requests to the app's server.
 */
public class UserBaseHttpClient {

    /**
     * A login's outcome: the server's code (0 success) and message, the login type, the user.
     */
    public static class UserLoginEvent {
        public int code;
        public String message;
        public String flag;
        public User user;
    }

    /**
     * Logs in again with the stored user's token (EasyHttpPost sends the stored userId and token);
     * emits the server's answer on the main thread.
     */
    public static Observable<JsonObject> tokenLogin(Context context) {
        return EasyHttp.post(context).url("/api/user/tokenLogin").params(new ArrayMap<String, Object>()).observeToJson();
    }

    public static void userLogin(Context context, String account, String password, Consumer<JsonObject> consumer) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("account", account);
        params.put("password", password);
        post(context, "/api/user/userLogin", params, consumer);
    }

    /**
     * Logs in with a platform's identity; flag names the platform (WEIXIN, QQ, HUAWEI, GOOGLE…).
     */
    public static void socialLogin(Context context, String accessToken, String refreshToken, String openid, String unionid, String unique_id, String flag,
                                   String name, String headimgurl, String sex, String province, String city, Consumer<JsonObject> consumer) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("accessToken", accessToken);
        params.put("refreshToken", refreshToken);
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("unique_id", unique_id);
        params.put("flag", flag);
        params.put("name", name);
        params.put("headimgurl", headimgurl);
        params.put("sex", sex);
        params.put("province", province);
        params.put("city", city);
        post(context, "/api/user/socialLogin", params, consumer);
    }

    /**
     * Creates the account for a phone number; the answer is a login.
     */
    public static void phoneSignUp(Context context, String phone, String password, Consumer<JsonObject> consumer) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("phone", phone);
        params.put("password", password);
        post(context, "/api/user/phoneSignUp", params, consumer);
    }

    /**
     * Sets a new password for the phone number's account; the answer is a login.
     */
    public static void loginPwdReset(Context context, String phone, String password, Consumer<JsonObject> consumer) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("phone", phone);
        params.put("password", password);
        post(context, "/api/user/loginPwdReset", params, consumer);
    }

    /**
     * The consumer hears the answer on the main thread; a failed request as code -1 with its
     * error.
     */
    private static void post(Context context, String url, ArrayMap<String, Object> params, final Consumer<JsonObject> consumer) {
        EasyHttp.post(context).url(url).params(params).observeToJson().subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                JsonObject json = new JsonObject();
                json.addProperty("code", -1);
                json.addProperty("message", "" + throwable.getMessage());
                consumer.accept(json);
            }
        });
    }
}
