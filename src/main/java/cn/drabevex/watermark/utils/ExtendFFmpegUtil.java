package cn.drabevex.watermark.utils;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import java.util.concurrent.CountDownLatch;

/**
 * ffmpeg argument strings for EpEditor.execCmd (space-separated, without the leading "ffmpeg"),
 * and a way for the other utilities to run one and wait.
 */
public class ExtendFFmpegUtil {

    /**
     * Arguments that blur away (delogo) the w by h box whose top-left corner is at x, y of src,
     * writing target at the same size with the audio as it is. delogo needs a pixel of picture
     * round the box, so the frame gets a smeared 4-pixel border for the filter and loses it
     * again after: a box that reaches the frame's right or bottom edge works too.
     */
    public static String removeWaterMark(String src, String target, int x, int y, int w, int h) {
        return "-y -i " + src
                + " -vf pad=iw+8:ih+8:4:4,fillborders=left=4:right=4:top=4:bottom=4:mode=smear"
                + ",delogo=x=" + (x + 4) + ":y=" + (y + 4) + ":w=" + w + ":h=" + h
                + ",crop=iw-8:ih-8:4:4"
                + " -pix_fmt yuv420p -c:a copy " + target;
    }

    /**
     * Runs cmd through EpEditor.execCmd and waits for it; true when it succeeded. Its reports come
     * on the editor's thread, so any thread but that one may wait here.
     */
    static boolean execSync(String cmd) {
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] success = new boolean[1];
        EpEditor.execCmd(cmd, 0, new OnEditorListener() {
            @Override
            public void onSuccess() {
                success[0] = true;
                done.countDown();
            }

            @Override
            public void onFailure() {
                done.countDown();
            }

            @Override
            public void onProgress(float progress) {
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return success[0];
    }
}
