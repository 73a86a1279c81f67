package cn.drabevex.easyandroid.http.utils;

import android.content.Context;

import cn.drabevex.easyandroid.http.OkHttpUtils;
import cn.drabevex.easyandroid.http.download.DownloadEvent;
import cn.drabevex.easyandroid.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.Response;

/**
 * Downloads to a file.
 */
public class FileDownloadUtils {

    /**
     * Saves the URL's body as dirPath/fileName (the folder is made when missing), downloading on
     * Schedulers.io() and reporting on the main thread: code 2 whenever the percentage grows
     * (only when the server gives the size), then 0 with progress == total == the bytes saved.
     * Any failure (no answer, an HTTP status other than 2xx, a write error) is a code 3 event and
     * removes the partial file; the observable never errors.
     */
    public static Observable<DownloadEvent> downloadFile(Context context, final String url, final String dirPath, final String fileName) {
        return Observable.create(new ObservableOnSubscribe<DownloadEvent>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadEvent> emitter) {
                File dir = new File(dirPath);
                File file = new File(dir, fileName);
                try (Response response = OkHttpUtils.get().url(url).build().execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = response.body().contentLength();
                    dir.mkdirs();
                    long progress = 0;
                    long percent = 0;
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            progress += read;
                            if (total > 0 && progress * 100 / total > percent) {
                                percent = progress * 100 / total;
                                emitter.onNext(new DownloadEvent(2, progress, total));
                            }
                        }
                    }
                    emitter.onNext(new DownloadEvent(0, progress, progress));
                } catch (IOException | RuntimeException e) {
                    LogUtils.e(e, "download failed: " + url);
                    file.delete();
                    emitter.onNext(new DownloadEvent(3, 0, 0));
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
