/*
 * Sends a GET request. URLs aimed at the app's own server (a leading "/" or the prefix stored by
 * EasyPreferences) first receive a fixed set of config, app and user query parameters. The URL is
 * then built with EasyHttp.url plus all params and sent through OkHttpUtils with a 6000L connect
 * timeout. execute(callback) and execute() run the same steps; the first hands the outcome to the
 * callback and the second returns the Response. Both write into the inherited params map, so
 * calling them again overwrites the same keys.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.http.callback.Callback;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.system.LanguageUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;

import java.io.IOException;

import okhttp3.Response;

public class EasyHttpGet extends EasyHttpRequest<EasyHttpGet> {

    public EasyHttpGet(Context context) {
        super(context);
    }

    @Override
    public void execute(Callback callback) throws IOException {
        if (url.startsWith("/") || url.startsWith(EasyPreferences.getServerUrl(context))) {
            // The "" + prefix turns a missing config value into the literal text "null" instead of
            // throwing.
            params.put("easyweb", "" + ConfigUtils.getConfig(context, "easy_web_easyweb"));
            params.put("target", "" + ConfigUtils.getConfig(context, "easy_web_target"));
            params.put("navbar", "" + ConfigUtils.getConfig(context, "easy_web_navbar"));
            params.put("userPackage", "" + ConfigUtils.getConfig(context, "user_package"));
            params.put("lang", "" + LanguageUtils.getLanguage(context));
            params.put("verCode", "" + PackageManagerUtils.getVersionCode(context));
            params.put("appPackage", "" + context.getPackageName());
            // userId and token are sent only when there is a current user; getCurUser is called up
            // to three times here.
            if (UserBaseUtils.getCurUser(context, false) != null) {
                params.put("userId", "" + UserBaseUtils.getCurUser(context, false).getUserId());
                params.put("token", "" + UserBaseUtils.getCurUser(context, false).getToken());
            }
        }

        // The local url shadows the field, so the field keeps the unbuilt address that the server
        // check above depends on.
        String url = EasyHttp.url(context, this.url).params(params).toString();

        if (debug) {
            LogUtils.e(url);
        }

        OkHttpUtils.get().url(url).headers(headers).build().connTimeOut(6000L).execute(callback);
    }

    /**
     * The blocking variant repeats the same parameter and URL steps and returns the OkHttp
     * Response.
     */
    @Override
    public Response execute() throws IOException {
        if (url.startsWith("/") || url.startsWith(EasyPreferences.getServerUrl(context))) {
            params.put("easyweb", "" + ConfigUtils.getConfig(context, "easy_web_easyweb"));
            params.put("target", "" + ConfigUtils.getConfig(context, "easy_web_target"));
            params.put("navbar", "" + ConfigUtils.getConfig(context, "easy_web_navbar"));
            params.put("userPackage", "" + ConfigUtils.getConfig(context, "user_package"));
            params.put("lang", "" + LanguageUtils.getLanguage(context));
            params.put("verCode", "" + PackageManagerUtils.getVersionCode(context));
            params.put("appPackage", "" + context.getPackageName());
            if (UserBaseUtils.getCurUser(context, false) != null) {
                params.put("userId", "" + UserBaseUtils.getCurUser(context, false).getUserId());
                params.put("token", "" + UserBaseUtils.getCurUser(context, false).getToken());
            }
        }

        String url = EasyHttp.url(context, this.url).params(params).toString();

        if (debug) {
            LogUtils.e(url);
        }

        return OkHttpUtils.get().url(url).headers(headers).build().connTimeOut(6000L).execute();
    }
}
