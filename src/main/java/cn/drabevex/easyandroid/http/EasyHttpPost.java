/*
 * Sends a POST request with form parameters and, optionally, one file. The constructor turns on
 * sign, timestamp and nonce, and turns on encrypt only when the "easy_http_post_encrypt" config
 * equals "1". The execute methods add the same server-only parameters as the GET request, then
 * pass the params and the four flags to EasyHttp.postParamsExchange. The map that call returns is
 * what gets logged and sent in the body, while the URL carries no query string. If the file is set
 * and exists when the request is sent, it goes as a multipart part under name; otherwise a plain
 * form post is made.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.http.callback.Callback;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.LanguageUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

public class EasyHttpPost extends EasyHttpRequest<EasyHttpPost> {

    /**
     * These flags are read only when they are passed to EasyHttp.postParamsExchange.
     */
    protected boolean sign;
    protected boolean timestamp;
    protected boolean nonce;
    protected boolean encrypt;//参数加密

    /**
     * Optional; it is ignored when null or missing on disk at send time.
     */
    protected File file;
    protected String name;//表单字段名

    public EasyHttpPost(Context context) {
        super(context);
        sign(true);
        timestamp(true);
        nonce(true);
        // TextUtils.equals handles null, so a missing config entry leaves encryption off.
        encrypt(TextUtils.equals(ConfigUtils.getConfig(context, "easy_http_post_encrypt"), "1"));
    }

    public EasyHttpPost sign(boolean sign) {
        this.sign = sign;
        return this;
    }

    public EasyHttpPost timestamp(boolean timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public EasyHttpPost nonce(boolean nonce) {
        this.nonce = nonce;
        return this;
    }

    public EasyHttpPost encrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    public EasyHttpPost file(File file) {
        // The single-argument overload uses "file" as the form field name.
        this.name = "file";
        this.file = file;
        return this;
    }

    public EasyHttpPost file(String name, File file) {
        this.name = name;
        this.file = file;
        return this;
    }

    @Override
    public void execute(Callback callback) throws IOException {
        // These are the same server-only parameters the GET request adds, with the same "null"
        // text for missing values.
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

        // The local map shadows the field, so the exchanged map, not this.params, is what the
        // debug log and the request use.
        ArrayMap<String, String> params = EasyHttp.postParamsExchange(context, sign, timestamp, nonce, encrypt, this.params);

        // params are not appended here as they are for GET, because they travel in the body.
        String url = EasyHttp.url(context, this.url).toString();

        if (debug) {
            LogUtils.e(url + GsonUtils.toJson(params));
        }

        // The file's existence is checked at send time, so a file deleted after file(...) falls
        // back to a plain form post without an error.
        if (file != null && file.exists()) {
            OkHttpUtils.post().url(url).params(params).headers(headers).addFile(name, file.getName(), file).build().connTimeOut(6000L).execute(callback);
        } else {
            OkHttpUtils.post().url(url).params(params).headers(headers).build().connTimeOut(6000L).execute(callback);
        }
    }

    /**
     * The blocking variant builds the body the same way and returns the OkHttp Response instead of
     * calling back.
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

        ArrayMap<String, String> params = EasyHttp.postParamsExchange(context, sign, timestamp, nonce, encrypt, this.params);

        String url = EasyHttp.url(context, this.url).toString();

        if (debug) {
            LogUtils.e(url + GsonUtils.toJson(params));
        }

        if (file != null && file.exists()) {
            return OkHttpUtils.post().url(url).params(params).headers(headers).addFile(name, file.getName(), file).build().connTimeOut(6000L).execute();
        } else {
            return OkHttpUtils.post().url(url).params(params).headers(headers).build().connTimeOut(6000L).execute();
        }
    }
}
