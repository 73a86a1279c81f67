package cn.drabevex.watermark.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.drabevex.watermark.entity.VideoPic;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Takes frames of one video as JPEG files, written by the editor's ffmpeg into a cache folder of
 * this instance's own; the video's size is that of its first frame.
 */
public class VideoExtractFrame {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private final String mVideoPath;
    private final File mFrameDir;
    /**
     * Set by stopExtract and release; extraction ends before its next frame.
     */
    private volatile boolean mStopped;
    private int[] mWidthAndHeight;

    public VideoExtractFrame(Context context, String videoPath) {
        mVideoPath = videoPath;
        mFrameDir = new File(context.getCacheDir(),
                "video_frame/" + System.currentTimeMillis() + "_" + SEQUENCE.incrementAndGet());
    }

    /**
     * Length in milliseconds, 0 when it can't be read.
     */
    public long getVideoLength() {
        return Jni.VideoUitls.getDuration(mVideoPath) / 1000;
    }

    /**
     * count frames evenly spaced from startMs (the first) towards endMs, written one after
     * another on a background thread and emitted as each is ready, on the main thread, with
     * indexes 0..count-1. A frame that can't be taken ends it with an error.
     */
    public Observable<VideoPic> getExtractFrame(final long startMs, final long endMs, final int count) {
        return Observable.create(new ObservableOnSubscribe<VideoPic>() {
            @Override
            public void subscribe(ObservableEmitter<VideoPic> emitter) {
                for (int i = 0; i < count && !mStopped && !emitter.isDisposed(); i++) {
                    long ms = startMs + (endMs - startMs) * i / count;
                    File frame = new File(mFrameDir, "frame_" + i + ".jpg");
                    if (!writeFrame(ms, frame)) {
                        if (!mStopped) {
                            emitter.tryOnError(new IOException("no frame at " + ms + " ms of " + mVideoPath));
                        }
                        return;
                    }
                    if (!mStopped) {
                        emitter.onNext(new VideoPic(i, frame.getAbsolutePath()));
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The first frame, null when it can't be taken.
     */
    public synchronized Bitmap extractFrame() {
        File frame = firstFrame();
        return frame == null ? null : BitmapFactory.decodeFile(frame.getAbsolutePath());
    }

    /**
     * {width, height} as the video is shown (its rotation applied); zeros when no frame can be
     * taken.
     */
    public synchronized int[] getVideoWidthAndHeight() {
        if (mWidthAndHeight == null) {
            File frame = firstFrame();
            if (frame == null) {
                return new int[]{0, 0};
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(frame.getAbsolutePath(), options);
            mWidthAndHeight = new int[]{options.outWidth, options.outHeight};
        }
        return mWidthAndHeight;
    }

    public void stopExtract() {
        mStopped = true;
    }

    /**
     * Stops extracting and deletes the frames taken.
     */
    public void release() {
        mStopped = true;
        File[] frames = mFrameDir.listFiles();
        if (frames != null) {
            for (File frame : frames) {
                frame.delete();
            }
        }
        mFrameDir.delete();
    }

    /**
     * The first frame's file, null when it can't be taken.
     */
    private File firstFrame() {
        File frame = new File(mFrameDir, "first.jpg");
        return frame.exists() || writeFrame(0, frame) ? frame : null;
    }

    /**
     * Writes the frame shown at ms as a JPEG file; true when it was written.
     */
    private boolean writeFrame(long ms, File frame) {
        mFrameDir.mkdirs();
        return ExtendFFmpegUtil.execSync("-y -ss " + ms / 1000.0 + " -i " + mVideoPath + " -frames:v 1 -q:v 3 "
                + frame.getAbsolutePath());
    }
}
