package cn.drabevex.easyandroid.view.loadinglayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;

/**
 * Covers the content while it loads: a spinner with a text, or a message with a retry on tap.
 */
public class LoadingLayout extends FrameLayout {
    private final View mProgressLayout;
    private final View mTextLayout;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.easy_loading_layout, this, true);
        mProgressLayout = findViewById(R.id.easy_loading_progress_layout);
        mTextLayout = findViewById(R.id.easy_loading_text_layout);
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.easy_loading_background));
        }
        // Taps do not reach the content underneath.
        setClickable(true);
        hide();
    }

    /**
     * Shows the spinner; an empty text shows the spinner alone.
     */
    public void showLoadingText(String text) {
        ViewFindUtils.setText(this, R.id.easy_loading_text, text);
        ViewFindUtils.setVisible(this, R.id.easy_loading_text, !TextUtils.isEmpty(text));
        mProgressLayout.setVisibility(VISIBLE);
        mTextLayout.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /**
     * Shows the text on the button R.id.loading_button, which calls listener when tapped; returns
     * the view holding the button.
     */
    public View showText(String text, View.OnClickListener listener) {
        ViewFindUtils.setText(this, R.id.loading_button, text);
        ViewFindUtils.setOnClickListener(this, R.id.loading_button, listener);
        mProgressLayout.setVisibility(GONE);
        mTextLayout.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        return mTextLayout;
    }

    public void hide() {
        setVisibility(GONE);
    }
}
