/*
 * Fetches key/value items from the server and writes each into preferences as the event passes
 * through. Nothing is requested until the returned Observable is subscribed.
 */
package cn.drabevex.android.preload;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.PreferencesUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Stateless; its one method builds a new request per call.
 */
public class PreloadHttpClient {

    /**
     * Fetches the server's key/value items and stores each in preferences, then emits the list
     * event on the main thread.
     */
    public static Observable<EasyListEvent<Preload>> preloadList(final Context context) {
        // The body has no fields of its own, only what EasyHttp.post adds.
        return EasyHttp.post(context).url("/api/preload/list").params(new ArrayMap<String, Object>())
                .observeToEasyList(Preload.class)
                .doOnNext(new Consumer<EasyListEvent<Preload>>() {
                    @Override
                    public void accept(EasyListEvent<Preload> event) {
                        // Runs before the subscriber's onNext, so preferences are written by the
                        // time the caller sees the event. The event's code is not checked, and a
                        // repeated key keeps the last value.
                        for (Preload preload : event.list) {
                            PreferencesUtils.set(context, preload.key, preload.value);
                        }
                    }
                });
    }
}
