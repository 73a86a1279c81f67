/*
 * Drives the video-link parsing screen against a local server fixture by typing into the parse
 * field and clicking the parse button. The outcome is read from the next started activity, the
 * latest toast and the fragment list. A share text holding a link leads to the save screen with
 * the resolved file URL. Text with no link gets the server's refusal as a toast, and an empty
 * field is refused at once.
 */
package cn.drabevex.watermark.ui.func;

import static cn.drabevex.watermark.VideoTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.drabevex.watermark.R;
import cn.drabevex.watermark.ServerFixture;
import cn.drabevex.watermark.ui.common.SaveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParseVideoActivityTest {
    /**
     * Created before each test and closed after it.
     */
    private ServerFixture fx;
    private ParseVideoActivity activity;

    @Before
    public void setUp() throws Exception {
        fx = new ServerFixture();
        activity = Robolectric.buildActivity(ParseVideoActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    /**
     * Fills the field and clicks, as a user would; the answer arrives later, so callers wait with
     * idleUntil.
     */
    private void parse(String text) {
        ((EditText) activity.findViewById(R.id.edit_parse_text)).setText(text);
        activity.findViewById(R.id.btn_parse).performClick();
    }

    @Test
    public void aPastedShareLinkOpensSaveWithTheVideoUrl() throws Exception {
        fx.video("s1.mp4");
        // The link sits between ordinary words, the way a pasted share text holds it.
        parse("看看这个视频 " + fx.url("/share/s1") + " 复制此链接，打开即可观看");
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(fx.url("/files/s1.mp4"), save.getStringExtra("videoPath"));
        // No fragment remains once the save screen has been started.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void aRefusalShowsTheServersMessageAndAnEmptyFieldSendsNothing() throws Exception {
        parse("没有链接的文字");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("没有找到链接，请粘贴完整的分享内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Clears the recorded toasts so the next check cannot see the refusal from the first
        // parse.
        ShadowToast.reset();
        // The empty field is checked with no waiting: its message is expected right after the
        // click, with no fragment added and no screen started.
        parse("");
        assertEquals(activity.getString(R.string.error_message_parse_video), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
