package cn.drabevex.android.push;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The push topics this device is subscribed to, kept by the server.
 */
public class PushHttpClient {

    /**
     * Subscribes this device's push token to tags (","-separated); the consumer, when given,
     * hears the server's answer on the main thread. A failed request is only logged.
     */
    public static void subscribeTopicTags(Context context, String tags, Consumer<JsonObject> consumer) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("deviceToken", PushAgentUtils.getDeviceToken(context));
        params.put("tags", tags);
        EasyHttp.post(context).url("/api/push/subscribeTopicTags").params(params).observeToJson()
                .subscribe(consumer != null ? consumer : new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject json) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable, "subscribeTopicTags");
                    }
                });
    }
}
