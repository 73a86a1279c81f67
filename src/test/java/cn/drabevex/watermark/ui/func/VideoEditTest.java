/*
 * Runs each editing screen on a generated video and checks the file it saves. A screen is built
 * with the file path in its launch intent and driven through its own views by clicks, synthetic
 * touches or a faked picker result. It is finished through the shared complete and saved helpers.
 * The saved file is then measured for size, duration and brightness sampled at given times and
 * pixels. Some tests also check refusals shown as toasts, and what happens when the source file is
 * missing.
 */
package cn.drabevex.watermark.ui.func;

import static cn.drabevex.watermark.VideoTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.video.VideoPlayView;
import cn.drabevex.watermark.R;
import cn.drabevex.watermark.view.ClipMeasureView;
import cn.drabevex.watermark.view.DoubleSeekBar;
import cn.drabevex.watermark.view.VideoContainer;

import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/**
 * Each editing screen opened with "videoPath", its edit applied on "complete", the written video
 * checked with ffprobe.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {

    /**
     * Builds the screen with the path in the "videoPath" extra and runs it through its setup
     * lifecycle before returning it.
     */
    private static <T extends Activity> T start(Class<T> screen, File video) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("videoPath", video.getPath())).setup().get();
    }

    private static Player player(Activity activity) {
        return ((VideoPlayView) activity.findViewById(R.id.layout_play_view)).getPlayer();
    }

    /**
     * Sends one touch event straight to the view at view-relative coordinates, with no meta state.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Passes if any toast shown so far had this text, not only the latest one.
     */
    private static void assertToast(Activity activity, int text) {
        assertTrue(ShadowToast.showedToast(activity.getString(text)));
    }

    /**
     * Hands a picked file to the screen's open picker, as the picker app would.
     */
    private static void pick(Activity activity, File file) {
        // The picker is the screen's most recently started activity; the result returned to it
        // carries the file as a file URI.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Drags one thumb of the bar between fractions of its track.
     */
    private static void slide(DoubleSeekBar bar, float from, float to) {
        // The track is the width less one bar height, with half the height as a margin at each
        // end, so a fraction maps to radius plus fraction times track. For a bar of 300 by 20,
        // radius is 10, the track 280, and fraction 0.3 lands at x 94. All three events are sent
        // at the bar's vertical centre.
        float radius = bar.getHeight() / 2f;
        float track = bar.getWidth() - 2 * radius;
        touch(bar, MotionEvent.ACTION_DOWN, radius + from * track, radius);
        touch(bar, MotionEvent.ACTION_MOVE, radius + to * track, radius);
        touch(bar, MotionEvent.ACTION_UP, radius + to * track, radius);
    }

    @Test
    public void clipWritesTheRangeInWholeSeconds() {
        ClipActivity activity = start(ClipActivity.class, video("a.mp4", CLOCK, 4, true));
        idleUntil(() -> player(activity).isPlaying());
        DoubleSeekBar bar = activity.findViewById(R.id.doubleseekbar);
        // On the 4 s video the left thumb goes to 0.3, that is 1.2 s, and the right thumb comes
        // back from the end to 0.8, that is 3.2 s.
        slide(bar, 0, 0.3f);
        slide(bar, 1, 0.8f);
        // Labels show whole seconds, so 1.2 s reads 00:01 and 3.2 s reads 00:03.
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.left_time)).getText().toString());
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.right_time)).getText().toString());

        complete(activity);
        // 1.2 s to 3.2 s is cut from second 1 for 2 seconds
        File out = saved(activity);
        assertEquals(2, duration(out), 0.15);
        // The first written frame, sampled at pixel (32, 24), must match the source at second 1:
        // about 80, within 8.
        assertEquals(80, luma(out, 0, 32, 24), 8);
    }

    @Test
    public void speedWritesTheVideoAtThePickedSpeed() {
        SpeedActivity activity = start(SpeedActivity.class, video("a.mp4", CLOCK, 2, true));
        // The half-speed button comes from the library's resources; the player must pick up speed
        // 0.5 before saving.
        activity.findViewById(cn.drabevex.android.R.id.speed_050).performClick();
        assertEquals(0.5f, player(activity).getPlaybackParameters().speed, 0);
        complete(activity);
        // At half speed the 2 s source becomes about 4 s.
        assertEquals(4, duration(saved(activity)), 0.2);
    }

    @Test
    public void reverseMakesTheReversedFileOnceThenSwitchesBetweenTheTwo() {
        File video = video("a.mp4", CLOCK, 2, true);
        UpsideDownActivity activity = start(UpsideDownActivity.class, video);
        TextView button = activity.findViewById(R.id.btn_upside);
        // The first click starts making the reversed file, which finishes later; the label
        // switching to the close text marks that it is done.
        button.performClick();
        idleUntil(() -> button.getText().toString().equals(activity.getString(R.string.text_tips_upside_close)));
        String reversed = player(activity).getCurrentMediaItem().localConfiguration.uri.toString();
        // The player now plays a file other than the source and keeps playing.
        assertNotEquals(video.getPath(), reversed);
        assertTrue(player(activity).getPlayWhenReady());
        // the first frame is the source's last one (1.96 s)
        assertEquals(138, luma(new File(reversed), 0, 32, 24), 8);
        // Its modification time later proves that toggling reuses this file rather than writing it
        // again.
        long written = new File(reversed).lastModified();

        // Each further click only swaps the player between the source and the reversed file and
        // flips the label.
        button.performClick();
        assertEquals(activity.getString(R.string.text_tips_upside_do), button.getText().toString());
        assertEquals(video.getPath(), player(activity).getCurrentMediaItem().localConfiguration.uri.toString());
        button.performClick();
        assertEquals(activity.getString(R.string.text_tips_upside_close), button.getText().toString());
        assertEquals(reversed, player(activity).getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(written, new File(reversed).lastModified());

        complete(activity);
        // Saving while reversed hands over the reversed file's own path.
        assertEquals(reversed, saved(activity).getPath());
    }

    @Test
    public void reverseRefusesAVideoOver40MB() throws Exception {
        // A file of 41 MiB (41 << 20, that is 42,991,616 bytes) is made in the folder of a
        // generated video.
        File big = new File(video("a.mp4", CLOCK, 1, false).getParent(), "big.mp4");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(41L << 20);
        }
        UpsideDownActivity activity = start(UpsideDownActivity.class, big);
        activity.findViewById(R.id.btn_upside).performClick();
        // The refusal toast is expected right after the click, with no waiting.
        assertToast(activity, R.string.error_meesage_upside_down);
    }

    @Test
    public void rotationWritesTheAngleAndMirrorAndRefusesNoChange() {
        // white top-left quarter on black
        RotationActivity activity = start(RotationActivity.class,
                video("a.mp4", "color=c=black:s=64x48,drawbox=x=0:y=0:w=32:h=24:color=white:t=fill", 1, false));
        // Saving with neither the angle nor the mirror changed is refused with a toast and starts
        // no screen.
        complete(activity);
        assertToast(activity, R.string.error_message_no_change);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(cn.drabevex.android.R.id.rotation_180).performClick();
        activity.findViewById(R.id.is_flip).performClick();
        complete(activity);
        // turned half round and mirrored, the quarter ends bottom left
        File out = saved(activity);
        // A half turn keeps the 64 by 48 size. At half a second, the sample at (8, 40) in the
        // bottom left must be bright, and the samples at (8, 8) and (56, 40) dark.
        assertEquals("64,48", probe(out, "v:0", "stream=width,height"));
        assertTrue(luma(out, 0.5, 8, 40) > 200);
        assertTrue(luma(out, 0.5, 8, 8) < 50);
        assertTrue(luma(out, 0.5, 56, 40) < 50);
    }

    @Test
    public void mergeJoinsTheTwoPickedVideosAtTheFirstsSize() throws Exception {
        // two videos of one name
        File second = video("v.mp4", "color=c=white:s=32x24", 1, true);
        // The 2 s black video is moved into a subfolder as a/v.mp4, so both picks share the file
        // name v.mp4 but not the folder.
        File first = new File(second.getParentFile(), "a/v.mp4");
        first.getParentFile().mkdirs();
        Files.move(video("a.mp4", "color=c=black:s=64x48", 2, true).toPath(), first.toPath());
        MergeActivity activity = Robolectric.buildActivity(MergeActivity.class).setup().get();
        ImageView imageFirst = activity.findViewById(R.id.image_first);
        activity.findViewById(R.id.btn_add_first).performClick();
        pick(activity, first);
        // The first pick shows its thumbnail.
        assertEquals(View.VISIBLE, imageFirst.getVisibility());
        assertNotNull(imageFirst.getDrawable());
        // Saving with only the first video picked is refused with a toast.
        activity.findViewById(R.id.btn_save).performClick();
        assertToast(activity, R.string.error_message_merge_video);

        activity.findViewById(R.id.btn_add_second).performClick();
        pick(activity, second);
        assertNotNull(((ImageView) activity.findViewById(R.id.image_second)).getDrawable());
        activity.findViewById(R.id.btn_save).performClick();
        File out = saved(activity);
        // The joined file takes the first video's 64 by 48 size and lasts 2 s plus 1 s. At 1 s it
        // shows the black first video, and at 2.5 s the white second one.
        assertEquals("64,48", probe(out, "v:0", "stream=width,height"));
        assertEquals(3, duration(out), 0.2);
        assertTrue(luma(out, 1, 32, 24) < 50);
        assertTrue(luma(out, 2.5, 32, 24) > 200);
    }

    /**
     * True only when the holder at that position is laid out and its selection mark is shown.
     */
    private static boolean marked(RecyclerView strip, int position) {
        RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(position);
        return holder != null && holder.itemView.findViewById(R.id.item_select).isShown();
    }

    @Test
    public void coverPutsTheChosenFrameOrPictureInFront() {
        File video = video("a.mp4", CLOCK, 2, true);
        EditCoverActivity activity = start(EditCoverActivity.class, video);
        RecyclerView strip = activity.findViewById(R.id.recyclerview);
        ImageView cover = activity.findViewById(R.id.first_frame_image);
        // The strip must fill with ten frames of the 2 s video, one per 0.2 s, and position 3 must
        // be laid out before it is clicked.
        idleUntil(() -> strip.getAdapter().getItemCount() == 10);
        idleUntil(() -> strip.findViewHolderForAdapterPosition(3) != null);
        // The first frame is marked before any choice is made.
        assertTrue(marked(strip, 0));
        // a frame at 0.6 s
        strip.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The mark moves, so position 3 is on and position 0 is off.
        idleUntil(() -> marked(strip, 3));
        assertFalse(marked(strip, 0));
        // The cover view's tag holds the path of the extracted frame image, whose sample at (32,
        // 24) must be about 56, within 10.
        assertEquals(56, luma(new File((String) cover.getTag()), 0, 32, 24), 10);

        activity.findViewById(R.id.btn_photo).performClick();
        // A white picture one frame long replaces the chosen frame as the cover.
        pick(activity, video("white.png", "color=c=white:s=64x48", 0.04, false));
        complete(activity);
        File out = saved(activity);
        // The cover adds 1 s to the 2 s source, giving about 3 s. At 0.5 s the white picture
        // shows; at 2 s the source shows its second 1, sampled as in the clip test.
        assertEquals(3, duration(out), 0.2);
        assertTrue(luma(out, 0.5, 32, 24) > 200);
        assertEquals(80, luma(out, 2, 32, 24), 8);
    }

    @Test
    public void cropWritesTheFramesBoxInVideoPixels() {
        // the white box is what the frame will hold
        CropActivity activity = start(CropActivity.class,
                video("a.mp4", "color=c=black:s=640x360,drawbox=x=120:y=40:w=520:h=320:color=white:t=fill", 1, false));
        VideoContainer container = activity.findViewById(R.id.video_view);
        // The container is told the video is 640 by 360; at the test screen's size it scales by
        // 0.5, so the crop frame starts 320 pixels wide.
        prepare(container, 640, 360);
        assertEquals(0.5f, container.getScalingRatio(), 0);
        View cut = activity.findViewById(R.id.cutview);
        assertEquals(320, cut.getWidth());
        // the top-left corner dragged from (0, 0) to (60, 20) shown pixels
        touch(cut, MotionEvent.ACTION_DOWN, 2, 2);
        touch(cut, MotionEvent.ACTION_MOVE, 62, 22);
        touch(cut, MotionEvent.ACTION_UP, 62, 22);

        complete(activity);
        File out = saved(activity);
        assertEquals("520,320", probe(out, "v:0", "stream=width,height"));
        // Samples near opposite corners of the output are both white, so the box matches the white
        // area.
        assertTrue(luma(out, 0.5, 2, 2) > 200);
        assertTrue(luma(out, 0.5, 517, 317) > 200);

        // laid out away from its parent's corner, the frame still starts at the view's own
        ClipMeasureView frame = new ClipMeasureView(activity);
        frame.layout(40, 30, 140, 90);
        assertArrayEquals(new float[]{0, 0, 100, 60}, frame.getCutArr(), 0);
    }

    @Test
    public void clearWatermarkDelogosTheBoxInACopyOfTheSameSize() {
        // a white "logo" well inside the box's first place, the top-left corner
        ClearWatermarkActivity activity = start(ClearWatermarkActivity.class,
                video("a.mp4", "color=c=black:s=640x360,drawbox=x=70:y=70:w=40:h=40:color=white:t=fill", 1, false));
        // With the size known and no box moved, saving uses the box in its first place.
        prepare((VideoContainer) activity.findViewById(R.id.video_view), 640, 360);
        complete(activity);
        File out = saved(activity);
        // The output keeps the source size, and the logo's centre at (90, 90) is no longer white.
        assertEquals("640,360", probe(out, "v:0", "stream=width,height"));
        assertTrue(luma(out, 0.5, 90, 90) < 100);
    }

    @Test
    public void aMissingVideoIsReported() {
        // Each of the three screens is opened on a path that does not exist; each must show a
        // toast and be finishing.
        for (Class<? extends Activity> screen : new Class[]{CropActivity.class, ClearWatermarkActivity.class, EditCoverActivity.class}) {
            Activity activity = start(screen, new File("/nowhere/a.mp4"));
            assertToast(activity, R.string.error_message_video_not_exsit);
            assertTrue(activity.isFinishing());
        }
        // no frame is taken from it
        assertFalse(new File(RuntimeEnvironment.getApplication().getCacheDir(), "video_frame").exists());
    }
}
