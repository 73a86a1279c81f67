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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoCommonActivityTest {

    @Test
    public void playsAndIsDrivenByTheBoxAndTheSeekBar() {
        File video = video("a.mp4", CLOCK, 3, true);
        VideoCommonActivity activity = Robolectric.buildActivity(VideoCommonActivity.class,
                new Intent().putExtra("videoPath", video.getPath()).putExtra("title", "t")).setup().get();
        Player player = ((VideoPlayView) activity.findViewById(R.id.layout_play_view)).getPlayer();
        CheckBox box = activity.findViewById(R.id.btn_play);
        TextView time = activity.findViewById(R.id.text_play_time);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);

        idleUntil(() -> player.getCurrentPosition() > 1100);
        assertTrue(box.isChecked());
        assertEquals("00:01", time.getText().toString());
        assertEquals(player.getDuration() * 10000, seekBar.getMax());

        box.setChecked(false);
        idleUntil(() -> !player.isPlaying());

        // a drag pauses, seeks to where the thumb is let go, then plays
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        box.setChecked(true);
        listener.onStartTrackingTouch(seekBar);
        assertFalse(player.getPlayWhenReady());
        listener.onProgressChanged(seekBar, 2500 * 10000, true);
        assertEquals("00:02", time.getText().toString());
        assertEquals(2500, player.getCurrentPosition(), 100);
        listener.onStopTrackingTouch(seekBar);
        idleUntil(player::isPlaying);
        assertTrue(box.isChecked());
    }
}
