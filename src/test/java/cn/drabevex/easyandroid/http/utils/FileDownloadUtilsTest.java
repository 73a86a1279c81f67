/*
 * Downloads a 300,000-byte random body from LoopbackServer into a nested cache folder. It expects
 * several code 2 progress events, each with total equal to the body length and strictly rising
 * progress, then a final code 0 and a file equal to the body byte for byte. A URL with nothing
 * listening must yield exactly one code 3 event and no file.
 */
package cn.drabevex.easyandroid.http.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.drabevex.easyandroid.http.LoopbackServer;
import cn.drabevex.easyandroid.http.download.DownloadEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadUtilsTest {

    @Test
    public void savesTheBodyReportingProgressThenFinishedAndReportsAFailure() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(ctx.getCacheDir(), "dl/sub");
        byte[] data = new byte[300_000];
        // Seed 1 gives the same bytes on every run.
        new Random(1).nextBytes(data);
        List<DownloadEvent> events = new ArrayList<>();
        try (LoopbackServer server = new LoopbackServer()) {
            server.answer = data;
            FileDownloadUtils.downloadFile(ctx, server.url() + "/v.mp4", dir.getPath(), "1.mp4").subscribe(events::add);
            // Stops waiting once the latest event is anything but progress (code 2), that is, once
            // the download has ended either way.
            LoopbackServer.idleUntil(() -> !events.isEmpty() && events.get(events.size() - 1).code != 2);
        }
        DownloadEvent last = events.remove(events.size() - 1);
        assertEquals(0, last.code);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "1.mp4").toPath()));
        // More than one progress event shows the body was reported in steps, not all at once.
        assertTrue(events.size() > 1);
        long before = 0;
        for (DownloadEvent e : events) {
            assertEquals(2, e.code);
            assertEquals(data.length, e.total);
            assertTrue(e.progress > before);
            before = e.progress;
        }

        events.clear();
        FileDownloadUtils.downloadFile(ctx, LoopbackServer.closedUrl() + "/v.mp4", dir.getPath(), "2.mp4").subscribe(events::add);
        // Waits only for the first event; the next assertion checks that no second one came.
        LoopbackServer.idleUntil(() -> !events.isEmpty());
        assertEquals(1, events.size());
        assertEquals(3, events.get(0).code);
        assertFalse(new File(dir, "2.mp4").exists());
    }
}
