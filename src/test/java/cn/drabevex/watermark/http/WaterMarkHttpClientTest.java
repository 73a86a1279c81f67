/*
 * Checks WaterMarkHttpClient's video download and avatar upload against a ServerFixture server.
 * Each case fires a call and waits on the main looper until a callback fills an AtomicReference.
 * It then compares bytes with what the server holds or serves. setUp gives each test a fresh
 * server folder and activity, and tearDown stops the server and deletes that folder.
 */
package cn.drabevex.watermark.http;

import static cn.drabevex.watermark.VideoTestHelper.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.watermark.ServerFixture;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WaterMarkHttpClientTest {
    private ServerFixture fx;
    private EasyActivity activity;

    @Before
    public void setUp() throws Exception {
        fx = new ServerFixture();
        activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    @Test
    public void downloadVideoLandsTheVideoAtFilePathOrFails() throws Exception {
        File video = fx.video("v.mp4");
        File target = new File(activity.getCacheDir(), "down/v.mp4");
        AtomicReference<Object> got = new AtomicReference<>();
        // The same setter serves success and error, so got ends up holding either the downloaded
        // File or a Throwable; any non-null value ends the wait.
        WaterMarkHttpClient.downloadVideo(activity, fx.url("/files/v.mp4"), target.getPath()).subscribe(got::set, got::set);
        idleUntil(() -> got.get() != null);
        assertEquals(target, got.get());
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(target.toPath()));

        got.set(null);
        // gone.mp4 was never placed in files/, so the request fails and the error callback fills
        // got with a Throwable.
        WaterMarkHttpClient.downloadVideo(activity, fx.url("/files/gone.mp4"), target.getPath()).subscribe(got::set, got::set);
        idleUntil(() -> got.get() != null);
        assertTrue(got.get() instanceof Throwable);
    }

    @Test
    public void avatarUploadAnswersItsUrlOrTheError() throws Exception {
        // Any file will do as the avatar; the sample video gives known bytes to compare with what
        // the returned URL serves.
        File avatar = fx.video("avatar.mp4");
        AtomicReference<JsonObject> got = new AtomicReference<>();
        WaterMarkHttpClient.updateBabyAvatar(activity, avatar.getPath(), got::set);
        idleUntil(() -> got.get() != null);
        assertEquals(got.get().toString(), 0, got.get().get("code").getAsInt());
        // Fetching avatarUrl downloads the stored upload, proving the upload round-trips byte for
        // byte.
        try (InputStream in = new URL(got.get().get("avatarUrl").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(avatar.toPath()), in.readAllBytes());
        }

        got.set(null);
        // none.jpg does not exist, so no file is sent. The callback still fires, with code -1, the
        // server's message and an empty avatarUrl, rather than an exception.
        WaterMarkHttpClient.updateBabyAvatar(activity, new File(fx.root, "none.jpg").getPath(), got::set);
        idleUntil(() -> got.get() != null);
        assertEquals(-1, got.get().get("code").getAsInt());
        assertEquals("没有收到文件", got.get().get("message").getAsString());
        assertEquals("", got.get().get("avatarUrl").getAsString());
    }
}
