/*
 * Turns MultiItemTypeAdapter into a single kind of row: the constructor registers one delegate
 * that uses the given layout and hands binding to the subclass's convert.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter;

import androidx.annotation.LayoutRes;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;

/**
 * Every row has the one layout; subclasses bind it in convert.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(EasyActivity activity, @LayoutRes final int layoutId) {
        super(activity);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Claims every item, so as the first delegate added it wins every row, and any
                // delegate added later is never chosen.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
