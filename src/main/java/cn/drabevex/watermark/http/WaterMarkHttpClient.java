/*
 * Builds the app's server requests and wraps file transfers as RxJava streams. The two request
 * builders return an unsent EasyHttpPost for the caller to run. downloadVideo turns download
 * events into a single file or an error. updateBabyAvatar uploads through OssHttpClient and
 * reports back to one consumer with a JsonObject holding code, message and avatarUrl, on success
 * and on failure alike.
 */
package cn.drabevex.watermark.http;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.oss.OssHttpClient;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.http.download.DownloadEvent;
import cn.drabevex.easyandroid.http.utils.FileDownloadUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class WaterMarkHttpClient {

    /**
     * Sends the pasted text under "text" on a signed request; the builder is returned unsent.
     */
    public static EasyHttpPost parseVideoUrl(EasyActivity activity, String videoUrl){
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("text", videoUrl);
        return EasyHttp.post(activity).url("/api/watermarkCommon/parseVideoUrl").params(params).sign(true);
    }

    /**
     * No parameters and no signing, unlike parseVideoUrl.
     */
    public static EasyHttpPost getTopBanner(EasyActivity activity){
        ArrayMap<String, Object> params = new ArrayMap<>();
        return EasyHttp.post(activity).url("/api/watermarkCommon/getTopBanner").params(params);
    }

    /**
     * Downloads videoUrl to filePath and emits the file once it is complete; a failed download is
     * an error.
     */
    public static Observable<File> downloadVideo(EasyActivity activity, String videoUrl, String filePath){
        // The download helper takes the folder and the file name separately, so the path is split
        // here; this same File object is what the stream emits.
        final File targetFile = new File(filePath);
        return FileDownloadUtils.downloadFile(activity, videoUrl, targetFile.getParent(), targetFile.getName())
                .filter(new Predicate<DownloadEvent>() {
                    @Override
                    public boolean test(DownloadEvent event) throws Throwable {
                        // 0: finished, 3: failed; progress events pass by
                        return event.code == 0 || event.code == 3;
                    }
                })
                .take(1)
                .map(new Function<DownloadEvent, File>() {
                    @Override
                    public File apply(DownloadEvent event) throws Throwable {
                        // A failed event becomes an IOException that reaches subscribers as
                        // onError instead of as an item.
                        if (event.code == 3) {
                            throw new IOException("下载失败：" + videoUrl);
                        }
                        return targetFile;
                    }
                });
    }

    /**
     * Starts the upload at once and returns its Disposable; once that is disposed, the consumer
     * receives nothing further.
     */
    public static Disposable updateBabyAvatar(EasyActivity activity, String file, Consumer<JsonObject> consumer) {
        return OssHttpClient.uploadFile(activity, "avatar", file)
                .map(new Function<String, JsonObject>() {
                    @Override
                    public JsonObject apply(String avatarUrl) throws Throwable {
                        // An empty or null URL from the upload counts as a failure with code -1; a
                        // non-empty URL gives code 0 and the URL itself.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            JsonObject objFaild = new JsonObject();
                            objFaild.addProperty("code", -1);
                            objFaild.addProperty("message", "上传失败");
                            objFaild.addProperty("avatarUrl", "");
                            return objFaild;
                        }
                        JsonObject objSuccess = new JsonObject();
                        objSuccess.addProperty("code", 0);
                        objSuccess.addProperty("message", "上传成功");
                        objSuccess.addProperty("avatarUrl", avatarUrl);
                        return objSuccess;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Errors are not passed on as errors; they become a code -1 object
                        // carrying the throwable's message, so the consumer handles both outcomes
                        // by reading "code".
                        JsonObject objFaild = new JsonObject();
                        objFaild.addProperty("code", -1);
                        objFaild.addProperty("message", throwable.getMessage());
                        objFaild.addProperty("avatarUrl", "");
                        consumer.accept(objFaild);
                    }
                });
    }
}
