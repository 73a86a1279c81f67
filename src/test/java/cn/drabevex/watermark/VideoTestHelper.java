package cn.drabevex.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

import cn.drabevex.watermark.view.VideoContainer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Sample videos made with ffmpeg, facts read with ffprobe, and the main looper idled while the
 * editor works.
 */
public class VideoTestHelper {
    /**
     * Luma grows with time (20 at 0 s, +60 a second), so a frame tells where it came from.
     */
    public static final String CLOCK = "nullsrc=s=64x48:r=25,format=gray,geq=lum='min(255\\,20+60*T)'";

    /**
     * A video (or, named *.png, a picture) of the lavfi graph, seconds long, with a tone when
     * audio; in the app's cache.
     */
    public static File video(String name, String graph, double seconds, boolean audio) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        String tone = audio ? " -f lavfi -i sine=frequency=440" : "";
        run(("/usr/bin/ffmpeg -v error -y -f lavfi -i GRAPH" + tone + " -t " + seconds
                + " -pix_fmt yuv420p " + file).split(" "), graph);
        return file;
    }

    /**
     * ffprobe's csv values of entries (e.g. "stream=width,height") for the chosen streams.
     */
    public static String probe(File file, String streams, String entries) {
        return run(("/usr/bin/ffprobe -v error -select_streams " + streams + " -show_entries " + entries
                + " -of csv=p=0 " + file).split(" "), null).trim();
    }

    public static double duration(File file) {
        return Double.parseDouble(probe(file, "v:0", "format=duration"));
    }

    /**
     * Luma (0..255) of the pixel at x, y of the frame shown at second t.
     */
    public static int luma(File file, double t, int x, int y) {
        int width = Integer.parseInt(probe(file, "v:0", "stream=width"));
        byte[] gray = run(("/usr/bin/ffmpeg -v error -ss " + t + " -i " + file
                + " -frames:v 1 -f rawvideo -pix_fmt gray -").split(" "), null).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        return gray[y * width + x] & 0xff;
    }

    /**
     * Runs a command (GRAPH stands for graph); returns its output, bytes as ISO-8859-1 chars.
     */
    private static String run(String[] cmd, String graph) {
        for (int i = 0; i < cmd.length; i++) {
            if (cmd[i].equals("GRAPH")) {
                cmd[i] = graph;
            }
        }
        try {
            Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            assertEquals(String.join(" ", cmd), 0, process.waitFor());
            return out.toString("ISO-8859-1");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Idles the main looper in small steps until done holds; fails after 60 s.
     */
    public static void idleUntil(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps the title bar's right action, "complete" on the editing screens.
     */
    public static void complete(Activity activity) {
        ViewGroup right = activity.findViewById(cn.drabevex.android.R.id.easy_titlebar_right);
        right.getChildAt(0).performClick();
    }

    /**
     * Waits for the screen to hand its result to SaveActivity; returns that video.
     */
    public static File saved(Activity activity) {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("cn.drabevex.watermark.ui.common.SaveActivity", next[0].getComponent().getClassName());
        String path = next[0].getStringExtra("videoPath");
        assertNotNull(path);
        return new File(path);
    }

    /**
     * Does what a device's decoder would: prepares the container's video with its size.
     */
    public static void prepare(VideoContainer container, int width, int height) {
        MediaPlayer player = new MediaPlayer();
        ReflectionHelpers.setField(Shadow.extract(player), "videoWidth", width);
        ReflectionHelpers.setField(Shadow.extract(player), "videoHeight", height);
        shadowOf((VideoView) container.getChildAt(0)).getOnPreparedListener().onPrepared(player);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
