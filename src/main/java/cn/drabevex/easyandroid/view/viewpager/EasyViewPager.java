/*
 * A ViewPager whose internal scroller is replaced through reflection so the page-change animation
 * time can be set, and whose swiping can be turned off through one flag checked by both touch
 * hooks. Setting an adapter through setEasyViewPagerAdapter also jumps straight to the page the
 * adapter names as first. Activity results can be passed on to the fragment on the current page.
 */
package cn.drabevex.easyandroid.view.viewpager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

import java.lang.reflect.Field;

public class EasyViewPager extends androidx.viewpager.widget.ViewPager {
    private boolean scrollable = true;

    public EasyViewPager(@NonNull Context context) {
        super(context);
        // Passing -1 keeps the scroller's default duration, because only a positive time is
        // applied.
        initPagerScroller(-1);
    }

    public EasyViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPagerScroller(-1);
        // Only the XML constructor sets the offscreen limit and the 5dp page margin.
        setOffscreenPageLimit(5);
        setPageMargin(DimenUtils.dp2px(context, 5.0F));
    }

    /**
     * 通过反射替换 ViewPager 的 mScroller，time 大于 0 时设置滚动时长
     */
    public void initPagerScroller(int time) {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            EasyViewPagerScroller easyViewPagerScroller = new EasyViewPagerScroller(getContext());
            if (time > 0) {
                easyViewPagerScroller.setDuration(time);
            }
            // If the field lookup or write fails, the trace is printed and ViewPager keeps its own
            // scroller.
            mScroller.set(this, easyViewPagerScroller);
        }catch (NoSuchFieldException | IllegalAccessException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrollable false, super is never called, so the pager neither steals nor handles
        // drags.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    /**
     * 设置页面是否能滑动
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public EasyViewPagerAdapter<?> getEasyViewPagerAdapter() {
        return (EasyViewPagerAdapter<?>) super.getAdapter();
    }

    public void setEasyViewPagerAdapter(EasyViewPagerAdapter<?> adapter) {
        super.setAdapter(adapter);
        // Passing false to setCurrentItem skips the slide animation. The adapter must be an
        // EasyViewPagerAdapter, or the cast in the getter fails.
        setCurrentItem(getEasyViewPagerAdapter().getFirstItem(), false);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (getAdapter() instanceof EasyViewPagerFragmentAdapter) {
            Fragment fragment = ((EasyViewPagerFragmentAdapter) getAdapter()).getItem(getCurrentItem());
            // Returns true only when the result is delivered. It returns false for other adapters
            // or a destroyed activity.
            if(!ActivityUtils.isDestroyed(activity)) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return true;
            }
        }
        return false;
    }
}
