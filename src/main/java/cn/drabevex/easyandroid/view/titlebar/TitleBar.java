/*
 * Builds a title bar from the easy_titlebar layout and keeps the left container, title view and
 * right container found in it. Setting an action empties that side's container and adds one new
 * TextView, whose clicks call the Action's performAction with that view. After a set call, that
 * side holds only the new action's view. BackAction and AbstractAction are ready-made Actions.
 */
package cn.drabevex.easyandroid.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.res.DimenUtils;

/**
 * A bar with an action on the left, a centred title and an action on the right. Each action
 * shows as a clickable text.
 */
public class TitleBar extends FrameLayout {
    private LinearLayout mLeftLayout;
    private TextView mTitleView;
    private LinearLayout mRightLayout;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root and attaching makes the layout's views children of this
        // FrameLayout, which the findViewById calls below need.
        LayoutInflater.from(context).inflate(R.layout.easy_titlebar, this, true);
        mLeftLayout = findViewById(R.id.easy_titlebar_left);
        mTitleView = findViewById(R.id.easy_titlebar_title);
        mRightLayout = findViewById(R.id.easy_titlebar_right);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.easy_titlebar_height));
        // A background given in XML is already set by the super constructor, so only a bar without
        // one gets the default colour.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.titlebar_background));
        }
    }

    public void setTitle(@StringRes int resId) {
        mTitleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    /**
     * Takes a colour resource id.
     */
    public void setTitleColor(@ColorRes int colorRes) {
        // The id is resolved to a colour value against this view's context before it is applied.
        mTitleView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public View getTitleView() {
        return mTitleView;
    }

    /**
     * Replaces the left action.
     */
    public View setLeftAction(Action action) {
        // Passing -1 for both paddings selects the default padding resource in addAction.
        return addAction(mLeftLayout, action, -1, -1);
    }

    /**
     * Replaces the right action; returns its view, a TextView.
     */
    public View setRightAction(Action action) {
        return addAction(mRightLayout, action, -1, -1);
    }

    /**
     * Like setRightAction(Action), with the action's left and right padding in dp.
     */
    public View setRightAction(int paddingLeftDp, int paddingRightDp, Action action) {
        return addAction(mRightLayout, action, paddingLeftDp, paddingRightDp);
    }

    /**
     * A padding below 0 keeps the default one.
     */
    private View addAction(LinearLayout layout, final Action action, int paddingLeftDp, int paddingRightDp) {
        // Emptying the container first means a second call replaces the action instead of adding
        // another beside it.
        layout.removeAllViews();
        TextView actionView = new TextView(getContext());
        actionView.setText(action.getText());
        actionView.setGravity(Gravity.CENTER);
        actionView.setTextColor(ContextCompat.getColor(getContext(), R.color.easy_action_color));
        // getDimension already returns pixels, so the PX unit stops the size from being scaled a
        // second time.
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.easy_titlebar_action_size));
        int padding = getResources().getDimensionPixelSize(R.dimen.easy_titlebar_action_padding);
        // For example, paddingLeftDp 8 goes through dp2px, while -1 uses the default padding
        // resource's pixels; top and bottom padding are always 0.
        actionView.setPadding(paddingLeftDp < 0 ? padding : DimenUtils.dp2px(getContext(), paddingLeftDp), 0,
                paddingRightDp < 0 ? padding : DimenUtils.dp2px(getContext(), paddingRightDp), 0);
        actionView.setClickable(true);
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // The view is as wide as its text, and its height follows the container's.
        layout.addView(actionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return actionView;
    }

    /**
     * What an action shows and does.
     */
    public interface Action {
        CharSequence getText();

        void performAction(View view);
    }

    /**
     * Closes the activity.
     */
    public static class BackAction implements Action {
        /**
         * The activity supplies both the label and the finish call.
         */
        private final Activity mActivity;

        public BackAction(Activity activity) {
            mActivity = activity;
        }

        @Override
        public CharSequence getText() {
            // The text is read on each getText call; addAction calls it once per set.
            return mActivity.getText(R.string.easy_titlebar_back);
        }

        @Override
        public void performAction(View view) {
            mActivity.finish();
        }
    }

    /**
     * An action with a fixed text; subclasses say what it does.
     */
    public abstract static class AbstractAction implements Action {
        /**
         * The text is fixed at construction; subclasses only implement performAction.
         */
        private final CharSequence mText;

        public AbstractAction(CharSequence text) {
            mText = text;
        }

        @Override
        public CharSequence getText() {
            return mText;
        }
    }
}
