package cn.drabevex.easyandroid.view.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;

import java.util.List;

/**
 * A banner: pages from a CommonLoopAdapter in a ViewPager2, turned on a timer while there is
 * more than one. setSquareWeight fixes its width-to-height ratio.
 */
public class EasyBannerLayout extends FrameLayout {
    private final ViewPager2 mViewPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CommonLoopAdapter<?> mAdapter;
    private int mWidthWeight;
    private int mHeightWeight;
    /**
     * Page turn interval; 0 until startLoopWhenMultiple.
     */
    private long mLoopMillis;
    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            if (isMultiple()) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                mHandler.postDelayed(this, mLoopMillis);
            }
        }
    };

    public EasyBannerLayout(Context context) {
        this(context, null);
    }

    public EasyBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Height becomes width * heightWeight / widthWeight.
     */
    public void setSquareWeight(int widthWeight, int heightWeight) {
        mWidthWeight = widthWeight;
        mHeightWeight = heightWeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidthWeight > 0 && mHeightWeight > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * mHeightWeight / mWidthWeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setEasyBannerAdapter(CommonLoopAdapter<?> adapter) {
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
    }

    /**
     * Shows these items, from the first; with more than one, pages can go either way from it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setItems(List<?> items) {
        ((CommonLoopAdapter) mAdapter).setItems(items);
        int size = mAdapter.getList().size();
        int middle = Integer.MAX_VALUE / 2;
        mViewPager.setCurrentItem(size > 1 ? middle - middle % size : 0, false);
    }

    private boolean isMultiple() {
        return mAdapter != null && mAdapter.getList().size() > 1;
    }

    /**
     * Turns to the next page every millis while the banner holds more than one item; call it
     * again after the items change.
     */
    public void startLoopWhenMultiple(long millis) {
        mLoopMillis = millis;
        mHandler.removeCallbacks(mLoopRunnable);
        if (millis > 0 && isMultiple()) {
            mHandler.postDelayed(mLoopRunnable, millis);
        }
    }

    /**
     * The timer waits while a finger is on the banner.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mHandler.removeCallbacks(mLoopRunnable);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            startLoopWhenMultiple(mLoopMillis);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoopWhenMultiple(mLoopMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mLoopRunnable);
        super.onDetachedFromWindow();
    }
}
