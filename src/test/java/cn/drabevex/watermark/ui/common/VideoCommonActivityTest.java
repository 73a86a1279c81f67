/*
 * Checks how VideoCommonActivity ties the player to its play box, time label and seek bar, using a
 * 220 s video. Playback starts with the box checked, and the label shows mm:ss while the seek bar
 * spans the duration. Unchecking pauses, and a drag pauses, seeks and resumes. tearDown restores
 * the default time zone that the test changes.
 */
package cn.drabevex.watermark.ui.common;

import static cn.drabevex.watermark.VideoTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.drabevex.easyandroid.video.VideoPlayView;
import cn.drabevex.watermark.R;

import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class VideoCommonActivityTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void playsAndIsDrivenByTheBoxAndTheSeekBar() {
        // longer than an int of ms times 10000 holds, in a zone half an hour off UTC
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // 220 s is 220000 ms, and 220000 × 10000 = 2,200,000,000, past the int limit of
        // 2,147,483,647. A 16x16 picture at 5 fps keeps the file small.
        File video = video("a.mp4", "color=s=16x16:r=5", 220, true);
        VideoCommonActivity activity = Robolectric.buildActivity(VideoCommonActivity.class,
                new Intent().putExtra("videoPath", video.getPath()).putExtra("title", "t")).setup().get();
        Player player = ((VideoPlayView) activity.findViewById(R.id.layout_play_view)).getPlayer();
        CheckBox box = activity.findViewById(R.id.btn_play);
        TextView time = activity.findViewById(R.id.text_play_time);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);

        // Past 1100 ms the label must read 00:01: whole elapsed seconds, with no half-hour zone
        // shift.
        idleUntil(() -> player.getCurrentPosition() > 1100);
        assertTrue(box.isChecked());
        assertEquals("00:01", time.getText().toString());
        assertEquals(player.getDuration(), seekBar.getMax());

        box.setChecked(false);
        idleUntil(() -> !player.isPlaying());

        // a drag pauses, seeks to where the thumb is let go, then plays
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        box.setChecked(true);
        listener.onStartTrackingTouch(seekBar);
        assertFalse(player.getPlayWhenReady());
        // 215000 ms is 3 min 35 s, hence 03:35; with fromUser true the player must land within 100
        // ms of that position.
        listener.onProgressChanged(seekBar, 215000, true);
        assertEquals("03:35", time.getText().toString());
        assertEquals(215000, player.getCurrentPosition(), 100);
        // With the box still checked, letting go of the thumb restarts playback.
        listener.onStopTrackingTouch(seekBar);
        idleUntil(player::isPlaying);
        assertTrue(box.isChecked());
    }
}
