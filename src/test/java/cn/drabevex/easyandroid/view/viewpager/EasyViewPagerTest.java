/*
 * Checks that EasyViewPager forwards an activity result only to the fragment page on screen, and
 * only while its activity is alive. Page records what its onActivityResult receives, so the test
 * can see which page got the call.
 */
package cn.drabevex.easyandroid.view.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.drabevex.easyandroid.EasyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EasyViewPagerTest {

    /**
     * Stores the last request code and data it was handed; they stay 0 and null until a result
     * arrives.
     */
    public static class Page extends Fragment {
        Intent result;
        int requestCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            result = data;
        }
    }

    @Test
    public void resultsReachThePageOnScreenWhileTheActivityLives() {
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        EasyViewPager pager = new EasyViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        Page first = new Page();
        Page second = new Page();
        pager.setAdapter(new EasyViewPagerFragmentAdapter(activity.getSupportFragmentManager(), Arrays.<Fragment>asList(first, second)));
        // Jumps straight to page 1 with no smooth scroll; idling the main looper then runs the
        // pending fragment work, so second is added before any result is sent.
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        assertTrue(second.isAdded());

        Intent data = new Intent();
        // True means the result was delivered: code 7 and the same Intent object reach second,
        // while first, off screen, gets nothing.
        assertTrue(pager.onActivityResult(activity, 7, Activity.RESULT_OK, data));
        assertSame(data, second.result);
        assertEquals(7, second.requestCode);
        assertNull(first.result);

        activity.finish();
        // Once the activity is finishing, delivery is refused: the call answers false and second
        // keeps request code 7 rather than 8.
        assertFalse(pager.onActivityResult(activity, 8, Activity.RESULT_OK, data));
        assertEquals(7, second.requestCode);
    }
}
