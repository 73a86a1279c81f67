package cn.drabevex.android.oss;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Response;

/**
 * Uploads files to the server's storage.
 */
public class OssHttpClient {

    /**
     * Uploads the file into the storage folder dir and emits its URL; a refusal or a failed
     * request is an error carrying the server's message. The request runs on the subscribing
     * thread: the caller adds subscribeOn/observeOn.
     */
    public static Observable<String> uploadFile(final Context context, final String dir, final String filePath) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                ArrayMap<String, Object> params = new ArrayMap<>();
                params.put("dir", dir);
                try (Response response = EasyHttp.post(context).url("/api/oss/uploadFile").params(params)
                        .file(new File(filePath)).execute()) {
                    JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    if (json.get("code").getAsInt() != 0) {
                        throw new IOException(json.get("message").getAsString());
                    }
                    return json.getAsJsonObject("data").get("url").getAsString();
                }
            }
        });
    }
}
