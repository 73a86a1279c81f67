/*
 * Extends CommonAdapter with header and footer views, kept as lists of ready-made views. Adapter
 * positions run headers, then items, then footers: with 2 headers and 5 items, positions 0 and 1
 * are headers, 2 to 6 are items 0 to 4, and 7 onward are footers. getItemViewType encodes a
 * header's or footer's index in a large type number, onCreateViewHolder decodes it back to the
 * stored view, and item positions are shifted down by the header count before they reach the
 * superclass.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A CommonAdapter with header views before its items and footer views after them. Adapter
 * positions count the headers; convert and item clicks get the item's own index. In a grid,
 * headers and footers take a whole row.
 */
public abstract class CommonHeaderFooterAdapter<T> extends CommonAdapter<T> {
    /**
     * Item view types are delegate indexes, far below these bases; a header's type is TYPE_HEADER
     * plus its index and a footer's is TYPE_FOOTER plus its index, e.g. the second footer is
     * 200001.
     */
    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_FOOTER = 200000;
    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();

    public CommonHeaderFooterAdapter(EasyActivity activity, @LayoutRes int layoutId) {
        super(activity, layoutId);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        notifyDataSetChanged();
    }

    private boolean isHeaderOrFooter(int position) {
        // True at header and footer positions; with 2 headers and 5 items, that is positions below
        // 2 and from 7 up.
        return position < mHeaderViews.size() || position >= mHeaderViews.size() + mList.size();
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mList.size() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaderViews.size()) {
            return TYPE_HEADER + position;
        }
        if (position >= mHeaderViews.size() + mList.size()) {
            // With 2 headers and 5 items, position 8 is footer index 1, type 200001.
            return TYPE_FOOTER + position - mHeaderViews.size() - mList.size();
        }
        return super.getItemViewType(position - mHeaderViews.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Footer types are checked first because they also meet viewType >= TYPE_HEADER.
        if (viewType >= TYPE_FOOTER) {
            view = mFooterViews.get(viewType - TYPE_FOOTER);
        } else if (viewType >= TYPE_HEADER) {
            view = mHeaderViews.get(viewType - TYPE_HEADER);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
        // A view inflated without a parent has no layout params: it spans the list's width.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Header and footer rows have nothing to bind; item rows are bound with the item's own
        // index.
        if (!isHeaderOrFooter(position)) {
            super.onBindViewHolder(holder, position - mHeaderViews.size());
        }
    }

    @Override
    protected int getItemPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // Header and footer rows give -1, which the superclass click listeners ignore.
        return position < 0 || isHeaderOrFooter(position) ? -1 : position - mHeaderViews.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager must already be set on the RecyclerView when this adapter is
        // attached, or no grid is found here.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The earlier lookup is kept, so item rows still get its span sizes; it is asked with
            // the adapter position, headers included.
            final GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A header or footer takes every column of the grid.
                    return isHeaderOrFooter(position) ? gridLayoutManager.getSpanCount() : lookup.getSpanSize(position);
                }
            });
        }
    }
}
