package cn.drabevex.watermark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar with two thumbs picking a range. Values are fractions from 0 to 1: left and right are
 * the thumbs, middle is the centre of the range between them.
 */
public class DoubleSeekBar extends View {
    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mThumbRadius;
    private float mLeft = 0f, mRight = 1f;
    /**
     * The thumb being dragged, picked on press as the one nearer the touch.
     */
    private int mDragging = NONE;
    private OnSlideChangeListener mOnSlideChangeListener;

    public DoubleSeekBar(Context context) {
        this(context, null);
    }

    public DoubleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 10 * density;
        mTrackPaint.setColor(Color.parseColor("#66FFFFFF"));
        mTrackPaint.setStrokeWidth(4 * density);
        mRangePaint.setColor(Color.parseColor("#1E88E5"));
        mRangePaint.setStrokeWidth(4 * density);
        mThumbPaint.setColor(Color.WHITE);
    }

    public void setOnSlideChangeListener(OnSlideChangeListener listener) {
        mOnSlideChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mThumbRadius * 2 + getPaddingTop() + getPaddingBottom()), heightMeasureSpec));
    }

    /**
     * Track length in pixels; the thumbs' centres stay a radius inside each end.
     */
    private float trackWidth() {
        return Math.max(1f, getWidth() - 2 * mThumbRadius);
    }

    private float toX(float fraction) {
        return mThumbRadius + fraction * trackWidth();
    }

    private float toFraction(float x) {
        return Math.min(1f, Math.max(0f, (x - mThumbRadius) / trackWidth()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(toX(0), y, toX(1), y, mTrackPaint);
        canvas.drawLine(toX(mLeft), y, toX(mRight), y, mRangePaint);
        canvas.drawCircle(toX(mLeft), y, mThumbRadius, mThumbPaint);
        canvas.drawCircle(toX(mRight), y, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float fraction = toFraction(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On a tie (thumbs together) a touch right of them takes the right thumb.
                mDragging = Math.abs(fraction - mLeft) < Math.abs(fraction - mRight)
                        || (mLeft == mRight && fraction < mLeft) ? LEFT : RIGHT;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mOnSlideChangeListener != null) {
                    mOnSlideChangeListener.onSeeking();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging == NONE) {
                    return false;
                }
                // A thumb stops at the other one, so left never passes right.
                if (mDragging == LEFT) {
                    mLeft = Math.min(fraction, mRight);
                } else {
                    mRight = Math.max(fraction, mLeft);
                }
                invalidate();
                if (mOnSlideChangeListener != null) {
                    mOnSlideChangeListener.onSlideChange(mLeft, (mLeft + mRight) / 2, mRight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging == NONE) {
                    return false;
                }
                mDragging = NONE;
                if (mOnSlideChangeListener != null) {
                    mOnSlideChangeListener.onSlideChanged(mLeft, (mLeft + mRight) / 2, mRight);
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnSlideChangeListener {
        /**
         * While a thumb is dragged.
         */
        void onSlideChange(float left, float middle, float right);

        /**
         * When the thumb is let go.
         */
        void onSlideChanged(float left, float middle, float right);

        /**
         * When a thumb is pressed.
         */
        void onSeeking();
    }
}
