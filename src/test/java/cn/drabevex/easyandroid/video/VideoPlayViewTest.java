/*
 * Checks that the play view inside VideoCommonActivity follows the screen's lifecycle. The
 * controller drives the activity through pause, stop, start and resume while the test reads one
 * Player instance. Playback should halt on leaving and come back on return only if it was playing
 * before. The player should be released on destroy.
 */
package cn.drabevex.easyandroid.video;

import static cn.drabevex.watermark.VideoTestHelper.CLOCK;
import static cn.drabevex.watermark.VideoTestHelper.idleUntil;
import static cn.drabevex.watermark.VideoTestHelper.video;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import cn.drabevex.watermark.R;
import cn.drabevex.watermark.ui.common.VideoCommonActivity;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayViewTest {

    @Test
    public void pausesWithTheScreenResumesOnlyWhatPlayedAndReleasesOnDestroy() {
        ActivityController<VideoCommonActivity> screen = Robolectric.buildActivity(VideoCommonActivity.class,
                new Intent().putExtra("videoPath", video("p.mp4", CLOCK, 2, true).getPath())).setup();
        VideoPlayView view = screen.get().findViewById(R.id.layout_play_view);
        // This reference is kept because after destroy the view hands out null, while the earlier
        // asserts read state through this same object.
        Player player = view.getPlayer();
        idleUntil(player::isPlaying);

        screen.pause().stop();
        assertFalse(player.getPlayWhenReady());
        screen.start().resume();
        idleUntil(player::isPlaying);

        // paused by the user: coming back leaves it paused
        player.pause();
        screen.pause().stop().start().resume();
        assertFalse(player.getPlayWhenReady());

        screen.pause().stop().destroy();
        assertNull(view.getPlayer());
    }
}
