/*
 * Checks FileChooseActivity on Robolectric's external storage root. The test writes a few files
 * and folders, then reads the list rows to see the order and which entries are hidden. It opens a
 * folder and goes back, then picks a file, or in folder mode the folder shown. Finally it reads
 * the result the activity sets as it finishes.
 */
package cn.drabevex.watermark.ui.common;

import static cn.drabevex.watermark.VideoTestHelper.complete;
import static cn.drabevex.watermark.VideoTestHelper.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.watermark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileChooseActivityTest {
    /**
     * Robolectric's shadow external storage; what is written here is what the activity lists at
     * start.
     */
    private final File root = Environment.getExternalStorageDirectory();

    /**
     * Creates missing parent folders and fills the file with the given count of zero bytes; 0
     * gives an empty file.
     */
    private static File write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * Names listed, in order, after the list has laid out.
     */
    private static String shown(FileChooseActivity activity) {
        RecyclerView list = list(activity);
        // Rows are read only once the RecyclerView has one child per adapter item. Each row's
        // file_choose_path text gives a name, and the names are joined by single spaces.
        idleUntil(() -> list.getChildCount() == list.getAdapter().getItemCount());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.file_choose_path)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(cn.drabevex.android.R.id.swipe_target);
    }

    @Test
    public void listsFoldersFirstOpensThemGoesBackAndReturnsAFile() throws IOException {
        write(new File(root, "b/inner.mp4"), 10);
        File clip = write(new File(root, "a.mp4"), 10);
        write(new File(root, "Zoo/c.txt"), 10);
        write(new File(root, "empty.mp4"), 0);
        write(new File(root, "notes.txt"), 10);
        new File(root, "nothing").mkdirs();

        FileChooseActivity activity = Robolectric.buildActivity(FileChooseActivity.class).setup().get();
        TextView path = activity.findViewById(R.id.file_choose_path);
        assertEquals(root.getAbsolutePath(), path.getText().toString());
        // Folders Zoo and b come before the file a.mp4. The 0-byte empty.mp4, notes.txt and the
        // empty folder nothing are not listed, while Zoo is listed though it holds only a .txt.
        assertEquals("Zoo b a.mp4", shown(activity));

        // Row 1 is b; tapping it opens the folder, and the path label follows.
        list(activity).getChildAt(1).performClick();
        assertEquals(new File(root, "b").getAbsolutePath(), path.getText().toString());
        assertEquals("inner.mp4", shown(activity));
        // Back in a subfolder returns to the parent listing instead of finishing the activity.
        activity.onBackPressed();
        assertEquals(root.getAbsolutePath(), path.getText().toString());
        assertEquals("Zoo b a.mp4", shown(activity));
        assertFalse(activity.isFinishing());

        // Row 2 is a.mp4; tapping a file finishes with RESULT_OK and its absolute path under
        // "path".
        list(activity).getChildAt(2).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(clip.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void choosingADirectoryReturnsTheFolderShown() throws IOException {
        write(new File(root, "b/inner.mp4"), 10);
        FileChooseActivity activity = Robolectric.buildActivity(FileChooseActivity.class,
                new Intent().putExtra("chooseDirectory", "1")).setup().get();
        shown(activity);
        // Row 0 is the folder b, which opens; row 0 in it is then the file inner.mp4.
        list(activity).getChildAt(0).performClick();
        shown(activity);
        // a file tap does nothing in this mode
        list(activity).getChildAt(0).performClick();
        assertFalse(activity.isFinishing());

        // In this mode the title bar's complete action returns the folder on show.
        complete(activity);
        assertTrue(activity.isFinishing());
        assertEquals(new File(root, "b").getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
    }
}
