/*
 * Backs a RecyclerView with a list of items and a list of row delegates. getItemViewType asks the
 * delegates in the order they were added and returns the index of the first that claims the item.
 * onCreateViewHolder inflates that delegate's layout, and onBindViewHolder lets the same delegate
 * bind the row. Each new row gets click and long-click listeners that look up the holder's current
 * position and pass it to the one shared OnItemClickListener. Every change to the list calls
 * notifyDataSetChanged, so the whole list is rebound.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter whose rows come in kinds: each item takes the first delegate that claims it,
 * and the delegate's index is the row's view type.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected EasyActivity activity;
    /**
     * setItem and setItems replace this with a fresh ArrayList, so later changes to the caller's
     * list do not show; getList hands out this live list.
     */
    protected List<T> mList = new ArrayList<>();
    protected List<ItemViewDelegate<T>> mItemViewDelegates = new ArrayList<>();
    protected OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(EasyActivity activity) {
        this.activity = activity;
    }

    public void addItemViewDelegate(ItemViewDelegate<T> delegate) {
        mItemViewDelegates.add(delegate);
    }

    @Override
    public int getItemViewType(int position) {
        T item = mList.get(position);
        for (int i = 0; i < mItemViewDelegates.size(); i++) {
            if (mItemViewDelegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        // Reached when no delegate claims the item, e.g. when no delegate has been added.
        throw new IllegalArgumentException("No ItemViewDelegate for the item at " + position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(mItemViewDelegates.get(viewType).getItemViewLayoutId(), parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        // A delegate that sets its own click listener on the row replaces this one.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than at creation, because a recycled
                // holder shows other items; a negative position means the holder shows no item,
                // and the click is ignored.
                int position = getItemPosition(holder);
                if (mOnItemClickListener != null && position >= 0) {
                    mOnItemClickListener.onItemClick(v, holder, position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = getItemPosition(holder);
                // False when there is no listener or no position, so the long press is not
                // consumed.
                return mOnItemClickListener != null && position >= 0
                        && mOnItemClickListener.onItemLongClick(v, holder, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The view type is the delegate index chosen in getItemViewType, so the delegate that
        // picked the layout also binds it.
        mItemViewDelegates.get(holder.getItemViewType()).convert(holder, mList.get(position), position);
    }

    /**
     * The index in mList of the item the holder shows, or -1 while it shows none.
     */
    protected int getItemPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public List<T> getList() {
        return mList;
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    /**
     * The list becomes this one item.
     */
    public void setItem(T item) {
        mList = new ArrayList<>();
        mList.add(item);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        mList = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * Keeps at most the first max items.
     */
    public void setItems(List<T> items, int max) {
        // With 5 items and max 3, items 0 to 2 are kept; a list of max or fewer items, or null,
        // passes through whole, and setItems copies it either way.
        setItems(items != null && items.size() > max ? items.subList(0, max) : items);
    }

    public void addItem(T item) {
        mList.add(item);
        notifyDataSetChanged();
    }

    public void addItem(int index, T item) {
        mList.add(index, item);
        notifyDataSetChanged();
    }

    public void addItems(Collection<? extends T> items) {
        // A null collection adds nothing but still notifies.
        if (items != null) {
            mList.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
