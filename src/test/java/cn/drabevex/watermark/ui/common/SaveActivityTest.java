package cn.drabevex.watermark.ui.common;

import static cn.drabevex.easyandroid.http.LoopbackServer.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.drabevex.watermark.R;
import cn.drabevex.watermark.ServerFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    private ServerFixture fx;
    private final File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

    @Before
    public void setUp() throws Exception {
        fx = new ServerFixture();
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    private SaveActivity open(String videoPath) {
        Intent intent = new Intent().putExtra("videoPath", videoPath);
        return Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
    }

    /** Taps save and waits for its toast; returns the progress texts the dialog showed. */
    private List<String> save(SaveActivity activity) throws Exception {
        ShadowToast.reset();
        activity.findViewById(R.id.btn_save_photo).performClick();
        List<String> progress = new ArrayList<>();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ((TextView) dialog.getDialog().findViewById(R.id.progress_dialog_rate)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                progress.add(s.toString());
            }
        });
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        return progress;
    }

    @Test
    public void aVideoUrlIsDownloadedWithProgressAndSavedToMovies() throws Exception {
        File video = fx.video("u.mp4");
        SaveActivity activity = open(fx.url("/files/u.mp4"));
        List<String> progress = save(activity);
        assertEquals("100", progress.get(progress.size() - 1));
        assertEquals(activity.getString(R.string.text_tips_save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        File[] saved = movies.listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void aFailedDownloadSaysSoAndAFailedCopyIsRetriedFromTheDownload() throws Exception {
        SaveActivity activity = open(fx.url("/files/gone.mp4"));
        save(activity);
        assertEquals("下载失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        File video = fx.video("r.mp4");
        // Movies can't be made: the copy fails
        movies.delete();
        movies.getParentFile().mkdirs();
        Files.write(movies.toPath(), new byte[0]);
        activity = open(fx.url("/files/r.mp4"));
        save(activity);
        assertEquals(activity.getString(R.string.text_tips_save_faild), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // the second tap copies the download it has: the server no longer has the video
        byte[] bytes = Files.readAllBytes(video.toPath());
        video.delete();
        movies.delete();
        save(activity);
        assertEquals(activity.getString(R.string.text_tips_save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertArrayEquals(bytes, Files.readAllBytes(movies.listFiles()[0].toPath()));
    }
}
