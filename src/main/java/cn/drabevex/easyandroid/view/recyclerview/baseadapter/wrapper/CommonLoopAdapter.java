package cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

/**
 * Banner pages (EasyBannerLayout): with more than one item the pages repeat the items without
 * end, so paging on from the last item brings the first. convert and item clicks get the item's
 * own index. Each page fills the banner.
 */
public abstract class CommonLoopAdapter<T> extends CommonAdapter<T> {

    public CommonLoopAdapter(EasyActivity activity, @LayoutRes int layoutId) {
        super(activity, layoutId);
    }

    @Override
    public int getItemCount() {
        return mList.size() > 1 ? Integer.MAX_VALUE : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position % mList.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position % mList.size());
    }

    @Override
    protected int getItemPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        return position < 0 ? -1 : position % mList.size();
    }
}
