/*
 * Adds horizontal spacing to RecyclerView items: the first item gets edgeSpacing on its left, and
 * the last item gets it on its right only when itemCount is above 10. Every other item gets zero.
 */
package cn.drabevex.watermark.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EditSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing;
    private int itemCount;

    public EditSpacingItemDecoration(int edgeSpacing, int itemCount) {
        this.edgeSpacing = edgeSpacing;
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position gives -1 and falls to the zero-offset case.
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = edgeSpacing;
            outRect.right = 0;
        } else if(itemCount > 10 && position == itemCount - 1) {
            outRect.left = 0;
            outRect.right = edgeSpacing;
        } else {
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
