/*
 * Builds a signed multipart POST off the main thread and reduces the server's JSON reply to an
 * EasyBaseEvent. A failure gives the same event type, so callers handle one callback shape.
 */
package cn.drabevex.android.feedback;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.OkHttpUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Response;

/**
 * Feedback sent to the app's server.
 */
public class FeedbackHttpClient {

    /**
     * Posts the feedback as a multipart form: the text fields (signed like every POST) and the
     * images as files image0, image1, …. The consumer hears the server's code and message on the
     * main thread; a failed request gives -1 and the error's message.
     */
    public static void add(final Context context, String title, String deviceToken, String content, final List<String> images,
                           String contact, String tag, String custom, final Consumer<EasyBaseEvent> consumer) {
        // Six text fields are put in as given, including nulls; the images travel separately as
        // file parts.
        final ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("title", title);
        params.put("deviceToken", deviceToken);
        params.put("content", content);
        params.put("contact", contact);
        params.put("tag", tag);
        params.put("custom", custom);
        Observable.fromCallable(new Callable<EasyBaseEvent>() {
            @Override
            public EasyBaseEvent call() throws Exception {
                // The three true flags are passed through to EasyHttp.postParamsExchange
                // unchanged. Encryption is on only when the config value "easy_http_post_encrypt"
                // is exactly "1".
                OkHttpUtils.PostBuilder post = OkHttpUtils.post().url(EasyHttp.url(context, "/api/feedback/add").toString())
                        .params(EasyHttp.postParamsExchange(context, true, true, true,
                                TextUtils.equals(ConfigUtils.getConfig(context, "easy_http_post_encrypt"), "1"), params));
                // A null image list skips the loop. Three paths become parts image0, image1 and
                // image2, each carrying its file's own name.
                for (int i = 0; images != null && i < images.size(); i++) {
                    File file = new File(images.get(i));
                    post.addFile("image" + i, file.getName(), file);
                }
                // try-with-resources closes the response even when parsing below throws.
                try (Response response = post.build().connTimeOut(6000L).execute()) {
                    // A reply that is not a JSON object, or lacks "code" or "message", throws
                    // here, and that becomes the -1 event below.
                    JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    return new EasyBaseEvent(json.get("code").getAsInt(), json.get("message").getAsString());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // The message is whatever the throwable carries, which can be null.
                consumer.accept(new EasyBaseEvent(-1, throwable.getMessage()));
            }
        });
    }
}
