/*
 * Checks SaveActivity three ways. With a local video, tapping save copies it into the public
 * Movies folder, toasts success and closes. With a server link, the play view streams that URL.
 * With a missing file, it toasts failure and stays open.
 */
package cn.drabevex.watermark.ui.common;

import static cn.drabevex.watermark.VideoTestHelper.CLOCK;
import static cn.drabevex.watermark.VideoTestHelper.idleUntil;
import static cn.drabevex.watermark.VideoTestHelper.video;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;

import cn.drabevex.easyandroid.video.VideoPlayView;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.ServerFixture;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    /**
     * Builds the screen for the given path and taps save at once. The callers assert without
     * idling, so the copy and the toast must be done by the time the click returns.
     */
    private static SaveActivity save(File video) {
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class,
                new Intent().putExtra("videoPath", video.getPath())).setup().get();
        activity.findViewById(R.id.btn_save_photo).performClick();
        return activity;
    }

    @Test
    public void savesALocalVideoIntoMoviesAndCloses() {
        File video = video("a.mp4", CLOCK, 1, true);
        SaveActivity activity = save(video);
        // The copy keeps the source's file name; equal lengths stand in for an intact copy.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "a.mp4");
        assertEquals(video.length(), copy.length());
        assertEquals(activity.getString(R.string.text_tips_save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aServedLinkPlaysFromTheServer() throws Exception {
        try (ServerFixture fx = new ServerFixture()) {
            fx.video("v.mp4");
            SaveActivity activity = Robolectric.buildActivity(SaveActivity.class,
                    new Intent().putExtra("videoPath", fx.url("/files/v.mp4"))).setup().get();
            Player player = ((VideoPlayView) activity.findViewById(R.id.layout_play_view)).getPlayer();
            // The player's current item must be the served URL itself, not a local download of it.
            assertEquals(fx.url("/files/v.mp4"), player.getCurrentMediaItem().localConfiguration.uri.toString());
            idleUntil(player::isPlaying);
        }
    }

    @Test
    public void aFailedCopySaysSoAndStays() {
        // /nowhere/a.mp4 does not exist, so the copy fails.
        SaveActivity activity = save(new File("/nowhere/a.mp4"));
        assertEquals(activity.getString(R.string.text_tips_save_faild), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
