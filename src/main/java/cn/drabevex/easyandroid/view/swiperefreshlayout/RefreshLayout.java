package cn.drabevex.easyandroid.view.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh, with a second state for loading more at the list's end.
 */
public class RefreshLayout extends SwipeRefreshLayout {
    /**
     * True while more items load; the caller clears it when they arrive.
     */
    private boolean mLoading;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }
}
