/*
 * Checks which items EditSpacingItemDecoration pads in a horizontal strip. A real RecyclerView is
 * laid out, and the decoration widths its layout manager recorded are read for each child.
 */
package cn.drabevex.watermark.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditSpacingItemDecorationTest {

    /**
     * Left/right spacing of each of count 10 px items in a horizontal strip.
     */
    private static String spacing(int count) {
        // The strip is 1000 px wide, so every 10 px item fits and is a laid-out child. Measure and
        // layout are called by hand because the strip is attached to no window.
        Context ctx = RuntimeEnvironment.getApplication();
        RecyclerView strip = new RecyclerView(ctx);
        strip.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
        strip.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = new View(ctx);
                item.setLayoutParams(new RecyclerView.LayoutParams(10, 10));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        // The spacing of 7 and the item count are handed to the decoration.
        strip.addItemDecoration(new EditSpacingItemDecoration(7, count));
        strip.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1000, 10);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            // Each child gives "left,right", and the pairs are joined by spaces.
            s.append(strip.getLayoutManager().getLeftDecorationWidth(child)).append(',')
                    .append(strip.getLayoutManager().getRightDecorationWidth(child)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void firstItemGetsLeftSpacingAndTheLastRightOnlyPastTenItems() {
        // With 11 items, the first gets 7 on the left and the last 7 on the right. With 10 items,
        // the last gets none, while the first still gets its left spacing.
        assertEquals("7,0 0,0 0,0 0,0 0,0 0,0 0,0 0,0 0,0 0,0 0,7", spacing(11));
        assertEquals("7,0 0,0 0,0 0,0 0,0 0,0 0,0 0,0 0,0 0,0", spacing(10));
    }
}
