package cn.drabevex.easyandroid.http.download;

/**
 * A download's state: code 2 while downloading (progress bytes of total), 0 finished, 3 failed.
 */
public class DownloadEvent {
    public int code;
    public long progress;
    public long total;

    public DownloadEvent(int code, long progress, long total) {
        this.code = code;
        this.progress = progress;
        this.total = total;
    }
}
