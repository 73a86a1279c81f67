package cn.drabevex.easyandroid.view.viewpager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages over a list of items; EasyViewPager opens on getFirstItem. Subclasses build the pages
 * (instantiateItem, destroyItem).
 */
public abstract class EasyViewPagerAdapter<T> extends PagerAdapter {
    protected List<T> mList = new ArrayList<>();

    /**
     * The page shown first.
     */
    public int getFirstItem() {
        return 0;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
