/*
 * Sends a PUT request whose body is a caller-supplied OkHttp RequestBody, with params appended to
 * the URL as a query string. Unlike the GET and POST requests, it adds no server, app or user
 * parameters.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;

import cn.drabevex.easyandroid.http.callback.Callback;
import cn.drabevex.easyandroid.util.LogUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

public class EasyHttpPut extends EasyHttpRequest<EasyHttpPut> {

    protected RequestBody requestBody;

    public EasyHttpPut(Context context) {
        super(context);
    }

    public EasyHttpPut requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public void execute(Callback callback) throws IOException {
        // params become query parameters here, because the body slot is taken by requestBody.
        String url = EasyHttp.url(context, this.url).params(params).toString();

        if (debug) {
            LogUtils.e(url);
        }

        OkHttpUtils.put().url(url).headers(headers).requestBody(requestBody).build().connTimeOut(6000L).execute(callback);
    }

    /**
     * The blocking variant builds the same request and returns the Response.
     */
    @Override
    public Response execute() throws IOException {
        String url = EasyHttp.url(context, this.url).params(params).toString();

        if (debug) {
            LogUtils.e(url);
        }

        return OkHttpUtils.put().url(url).headers(headers).requestBody(requestBody).build().connTimeOut(6000L).execute();
    }
}
