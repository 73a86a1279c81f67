package cn.drabevex.easyandroid.view.recyclerview.baseadapter.base;

import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

/**
 * One kind of row of a MultiItemTypeAdapter: its layout, the items it shows, and how it binds them.
 */
public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
