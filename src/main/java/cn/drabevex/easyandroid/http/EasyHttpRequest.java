package cn.drabevex.easyandroid.http;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.http.callback.Callback;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.Response;

/**
 * A request to build fluently and send: the subclasses say how (GET, POST, PUT).
 * url is a path under the server URL or an absolute URL.
 */
public abstract class EasyHttpRequest<T extends EasyHttpRequest<T>> {
    private static final Gson GSON = new Gson();

    protected Context context;
    protected String url;
    protected Map<String, Object> params = new ArrayMap<>();
    protected Map<String, String> headers = new ArrayMap<>();
    /**
     * How long an answer may be reused. Every caller passes 0 (always ask the server) and this
     * client keeps no answers, so the value is only recorded.
     */
    protected long cacheTime;
    /**
     * Logs the URL (and a POST's params) before sending.
     */
    protected boolean debug;

    public EasyHttpRequest(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    /**
     * Adds the params (the caller's map is copied, never changed).
     */
    public T params(Map<String, ?> params) {
        this.params.putAll(params);
        return self();
    }

    public T headers(Map<String, String> headers) {
        this.headers.putAll(headers);
        return self();
    }

    public T cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return self();
    }

    public T debug(boolean debug) {
        this.debug = debug;
        return self();
    }

    /**
     * Sends without waiting; the callback hears the outcome on OkHttp's thread.
     */
    public abstract void execute(Callback callback) throws IOException;

    /**
     * Sends and waits; the caller closes the response.
     */
    public abstract Response execute() throws IOException;

    /**
     * Sends on Schedulers.io() and emits the answer's JSON object on the main thread. No answer,
     * an HTTP status other than 2xx, or a body that is not a JSON object reach onError.
     */
    public Observable<JsonObject> observeToJson() {
        return requestJson().observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Like observeToJson, for a list answer {"code","message","list":[…]}: each list item is read
     * into clazz. A missing list is an empty one.
     */
    public <E> Observable<EasyListEvent<E>> observeToEasyList(final Class<E> clazz) {
        return requestJson().map(new Function<JsonObject, EasyListEvent<E>>() {
            @Override
            public EasyListEvent<E> apply(JsonObject json) {
                List<E> list = new ArrayList<>();
                JsonElement items = json.get("list");
                if (items != null && items.isJsonArray()) {
                    for (JsonElement item : items.getAsJsonArray()) {
                        list.add(GSON.fromJson(item, clazz));
                    }
                }
                return new EasyListEvent<>(GsonUtils.get(json, "code", -1), GsonUtils.get(json, "message", ""),
                        list, GsonUtils.getJsonObject(json, "data"));
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<JsonObject> requestJson() {
        return Observable.fromCallable(new Callable<JsonObject>() {
            @Override
            public JsonObject call() throws Exception {
                try (Response response = execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.request().url());
                    }
                    return JsonParser.parseString(response.body().string()).getAsJsonObject();
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
