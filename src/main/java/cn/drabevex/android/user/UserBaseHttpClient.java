package cn.drabevex.android.user;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Observable;

/**
 * The user's requests to the app's server.
 */
public class UserBaseHttpClient {

    /**
     * Logs in again with the stored user's token (EasyHttpPost sends the stored userId and token);
     * emits the server's answer on the main thread.
     */
    public static Observable<JsonObject> tokenLogin(Context context) {
        return EasyHttp.post(context).url("/api/user/tokenLogin").params(new ArrayMap<String, Object>()).observeToJson();
    }
}
