/*
 * Checks that when onFailure is called from a worker thread, VideoOnEditorListener closes the
 * progress dialog, shows a failure toast and starts no screen.
 */
package cn.drabevex.watermark.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.watermark.VideoTestHelper;
import cn.drabevex.watermark.view.ProgressDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoOnEditorListenerTest {

    @Test
    public void failureClosesTheDialogWithAToastAndOpensNothing() throws Exception {
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        // A non-cancelable dialog shown under ProgressDialogFragment.TAG; the final checks look it
        // up by that tag.
        ProgressDialogFragment.newInstance().cancelable(false).show(activity);
        // onFailure runs on its own thread; join makes sure it has returned, and idleUntil then
        // runs any UI work it posted to the main looper.
        Thread editor = new Thread(() -> new VideoOnEditorListener(activity, "/nowhere.mp4").onFailure());
        editor.start();
        editor.join();
        VideoTestHelper.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("处理失败", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
