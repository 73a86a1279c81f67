/*
 * Checks three helper rules directly, with no screen involved. First, ExtendEpEditor merges two
 * videos at a frame rate read from a video. Second, a watermark box at the frame edge is cleared.
 * Third, FileUtils names a target that does not yet exist. Editor jobs go through run, which waits
 * for the listener and fails the test on failure or timeout.
 */
package cn.drabevex.watermark.utils;

import static cn.drabevex.watermark.VideoTestHelper.duration;
import static cn.drabevex.watermark.VideoTestHelper.probe;
import static cn.drabevex.watermark.VideoTestHelper.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorRulesTest {

    /**
     * Runs an editor job; its output once it reported success.
     */
    private static File run(File out, Consumer<OnEditorListener> job) throws InterruptedException {
        // The latch holds the test until either callback fires; the one-element array lets the
        // listener record success.
        CountDownLatch done = new CountDownLatch(1);
        boolean[] success = new boolean[1];
        job.accept(new OnEditorListener() {
            public void onSuccess() {
                success[0] = true;
                done.countDown();
            }

            public void onFailure() {
                done.countDown();
            }

            public void onProgress(float progress) {
            }
        });
        // Waits up to 60 s; the job must then have reported success. The given output file is
        // returned as it is.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertTrue(success[0]);
        return out;
    }

    private static File out(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    @Test
    public void coverMergeTakesTheFrameRateReadFromTheVideo() throws Exception {
        // The first source is 320 by 240 at 25 fps for 2 s; the second is 200 by 300 at 30 fps for
        // 1.5 s.
        File a = video("a.mp4", "testsrc=s=320x240:r=25", 2, true);
        File b = video("b.mp4", "testsrc=s=200x300:r=30", 1.5, false);
        // the cover's merge: the first input silent, the frame rate the app reads from a video
        ExtendEpEditor.OutputOption extend = new ExtendEpEditor.OutputOption(out("e.mp4").getPath());
        extend.setWidth(200);
        extend.setHeight(300);
        extend.frameRate = VideoUitls.getVideoInfo(b.getPath()).getFrameRate();
        assertEquals(30, extend.frameRate);
        // b comes first, so the result takes its 200 by 300 size and 30 fps and lasts 1.5 s plus 2
        // s. It also carries an audio stream.
        File e = run(out("e.mp4"), l -> ExtendEpEditor.merge(Arrays.asList(new EpVideo(b.getPath()), new EpVideo(a.getPath())), extend, l));
        assertEquals("200,300,30/1", probe(e, "v:0", "stream=width,height,avg_frame_rate"));
        assertEquals(3.5, duration(e), 0.15);
        assertEquals("audio", probe(e, "a:0", "stream=codec_type"));
    }

    @Test
    public void removeWaterMarkKeepsTheSizeWithABoxAtTheEdge() throws Exception {
        File src = video("w.mp4", "testsrc=s=320x240:r=25", 1, true);
        // the largest box ClearWatermarkActivity hands over there: x+1 and the width up to the edge
        String target = out("w2.mp4").getPath();
        // The box is at (221, 141) and 100 by 100, on a 320 by 240 source; the result keeps 320 by
        // 240 and lasts 1 s.
        File w = run(out("w2.mp4"), l -> EpEditor.execCmd(ExtendFFmpegUtil.removeWaterMark(src.getPath(), target, 221, 141, 100, 100), 1000000, l));
        assertEquals("320,240", probe(w, "v:0", "stream=width,height"));
        assertEquals(1, duration(w), 0.1);
    }

    @Test
    public void getTargetFileNeverNamesAnExistingFile() throws Exception {
        File first = new File(FileUtils.getTargetFile(RuntimeEnvironment.getApplication(), "a.mp4"));
        // Once the first name exists, a second call must give another name that does not exist and
        // that keeps .mp4.
        assertTrue(first.createNewFile());
        String second = FileUtils.getTargetFile(RuntimeEnvironment.getApplication(), "a.mp4");
        assertNotEquals(first.getPath(), second);
        assertFalse(new File(second).exists());
        assertTrue(second.endsWith(".mp4"));
    }
}
