package cn.drabevex.easyandroid.view.viewpager;

import android.content.Context;
import android.widget.Scroller;

/**
 * ViewPager's scroller, with a fixed page turn duration once setDuration is given one.
 */
public class EasyViewPagerScroller extends Scroller {
    /**
     * In ms; 0 keeps the duration the pager asks for.
     */
    private int mDuration;

    public EasyViewPagerScroller(Context context) {
        super(context);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration > 0 ? mDuration : duration);
    }
}
