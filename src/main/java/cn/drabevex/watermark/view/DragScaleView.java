/*
 * Draws a resizable, movable frame with a corner icon at each corner and lets the user drag an
 * edge, a corner or the interior, or pinch with two fingers, to change its bounds inside a
 * FrameLayout parent. On a down, the view's bounds and the raw touch point are saved and
 * getDownPointType picks the touched area. Each move shifts the saved bounds through updateLeft,
 * updateTop, updateRight, updateBottom or updateMove, which clamp them to the parent and a minimum
 * size, and then writes them into the FrameLayout.LayoutParams. A touch that lands on the top-left
 * icon calls the listener's close on the next up. The rightMargin and bottomMargin fields hold
 * absolute right and bottom coordinates rather than gaps, and getLocation, initLocation and
 * setLocation read and write them that way.
 */
package cn.drabevex.watermark.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.watermark.R;

public class DragScaleView extends View implements View.OnTouchListener {
    /**
     * Set when a down lands on the top-left close icon, and cleared by the next ACTION_UP, which
     * then calls the listener's close.
     */
    private boolean isClose;

    private OnClickDragScaleListener mOnClickDragScaleListener;

    protected Paint mPaint;
    private float mStrokeWidth;
    private Bitmap mBitmap;
    private Bitmap mCloseBitmap;
    /**
     * Outline rectangle inset by half an icon on each side; it is recomputed on every onDraw, so
     * callers reading this public field get the last drawn value.
     */
    public Rect mFrameRect;
    private Rect mFrameInnerRect;
    private Rect mPointRightTop;
    private Rect mPointRightBottom;
    private Rect mPointLeftTop;
    private Rect mPointLeftBottom;
    private Rect mAngleRect;
    /**
     * Half the icon width. The clamps let the view's bounds reach this far past the parent edges,
     * so the drawn frame, which is inset by the same amount, can touch the parent edge;
     * getLocation subtracts it again.
     */
    public int mRadius;


    /**
     * Raw screen point of the last handled event. Each move takes its offset from this point and
     * then overwrites it, so offsets are deltas per event, not totals since the down.
     */
    protected int mRawX;
    protected int mRawY;
    /**
     * Working bounds in parent coordinates. They are copied from the view on a down and changed by
     * the update methods before being written into the layout params.
     */
    private int mLeft;
    private int mRight;
    private int mTop;
    private int mBottom;
    /**
     * Holds a RECT_ constant from getDownPointType, 33 during a two-finger gesture, or 0 after an
     * up. At 0 a move changes nothing through the switch default, but the layout params are still
     * rewritten.
     */
    private int mTouchType;
    /**
     * Finger distance at the last pointer-down, which the pinch scale is measured against; it
     * starts at 1.
     */
    private float mPointSideLength;
    /**
     * Parent's measured size, refreshed at the start of every move before any clamp uses it; it
     * stays 0 until the first move.
     */
    protected int mParentViewWidth = 0;
    protected int mParentViewHeight = 0;

    public DragScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DragScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragScaleView(Context context) {
        this(context, null);
    }

    private void init() {
        isClose = false;

        mPaint = new Paint();
        mPointSideLength = 1;
        mStrokeWidth = 4;

        // 设置OnTouch监听器
        this.setOnTouchListener(this);
        this.setClickable(true);


        // Both icons are decoded once. mBitmap's size sets the icon rects, the frame inset and
        // mRadius, and mAngleRect is the whole-bitmap source rect used by all four drawBitmap
        // calls.
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_xz);
        mCloseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_xz1);
        mAngleRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mRadius = mBitmap.getWidth() / 2;

        mFrameRect = new Rect();
        mFrameInnerRect = new Rect();
        mPointRightTop = new Rect();
        mPointLeftBottom = new Rect();
        mPointRightBottom = new Rect();
        mPointLeftTop = new Rect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(getResources().getColor(cn.drabevex.android.R.color.white));
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // Insetting by half an icon puts each icon's centre on a frame corner, because the icon
        // rects below span a full icon width from each view corner.
        mFrameRect.set(mBitmap.getWidth() / 2, mBitmap.getHeight() / 2, getWidth() - mBitmap.getWidth() / 2, getHeight() - mBitmap.getHeight() / 2);
        canvas.drawRect(mFrameRect, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#4D007BFF"));
        // Insets the fill by the stroke width so it sits inside the outline; with a stroke of 4
        // and a frame from 20 to 220, the fill spans 24 to 216.
        mFrameInnerRect.set((int) (mFrameRect.left + mStrokeWidth), (int) (mFrameRect.top + mStrokeWidth), (int) (mFrameRect.right - mStrokeWidth), (int) (mFrameRect.bottom - mStrokeWidth));
        canvas.drawRect(mFrameInnerRect, mPaint);

        mPointRightTop.set(getWidth() - mBitmap.getWidth(), 0, getWidth(), mBitmap.getHeight());
        mPointLeftBottom.set(0, getHeight() - mBitmap.getHeight(), mBitmap.getWidth(), getHeight());
        mPointRightBottom.set(getWidth() - mBitmap.getWidth(), getHeight() - mBitmap.getHeight(), getWidth(), getHeight());
        mPointLeftTop.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

        // The top-left corner gets the close icon and the other three share mBitmap; mPointLeftTop
        // is also the hit area that onTouch checks.
        canvas.drawBitmap(mCloseBitmap, mAngleRect, mPointLeftTop, null);
        canvas.drawBitmap(mBitmap, mAngleRect, mPointRightTop, null);
        canvas.drawBitmap(mBitmap, mAngleRect, mPointLeftBottom, null);
        canvas.drawBitmap(mBitmap, mAngleRect, mPointRightBottom, null);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // A first-finger down snapshots the bounds and raw point. The touch type is chosen from
        // view-local coordinates.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLeft = v.getLeft();
            mRight = v.getRight();
            mTop = v.getTop();
            mBottom = v.getBottom();
            mRawY = (int) event.getRawY();
            mRawX = (int) event.getRawX();
            mTouchType = getDownPointType(v, (int) event.getX(), (int) event.getY());

            // Arms the close action. The touch type stored above is kept, so a drag that starts on
            // the icon still resizes whatever area it picked.
            if (mPointLeftTop.contains((int) event.getX(), (int) event.getY())) {
                isClose = true;
                return false;
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            mLeft = v.getLeft();
            mRight = v.getRight();
            mTop = v.getTop();
            mBottom = v.getBottom();
            mRawY = (int) event.getRawY();
            mRawX = (int) event.getRawX();
            // A second finger switches to pinch mode 33 and records the finger distance. The
            // bounds snapshot is taken again so the pinch works from the current size.
            mTouchType = 33;
            mPointSideLength = getPointSideLength(event);
        } else if (action == MotionEvent.ACTION_UP) {
            // Clears the mode, so moves that arrive before a new down leave the bounds unchanged.
            mTouchType = 0;

            if (isClose) {
                if (mOnClickDragScaleListener != null) {
                    mOnClickDragScaleListener.close(this);
                }
                isClose = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // getParent() is cast to ViewGroup, so the view must be attached to a ViewGroup when
            // moves arrive.
            mParentViewHeight = ((ViewGroup) getParent()).getMeasuredHeight();
            mParentViewWidth = ((ViewGroup) getParent()).getMeasuredWidth();

            int offSetX = (int) event.getRawX() - mRawX;
            int offSetY = (int) event.getRawY() - mRawY;

            if (mTouchType == 33) {
                float newSideLength = getPointSideLength(event);
                // mPointSideLength is not updated during the pinch, so each move adds a step sized
                // by the total change since pointer-down. Example: width 300 and scale 1.5 give
                // (450 - 300) / 50 = 3 px per side per move.
                float scale = newSideLength / mPointSideLength;
                int oWidth = ((int) (((float) (mRight - mLeft)) * scale - ((float) (mRight - mLeft)))) / 50;
                int oHeight = ((int) (((float) (mBottom - mTop)) * scale - ((float) (mBottom - mTop)))) / 50;

                // Steps apply only while the fingers are more than 10 px apart. Left moves by
                // -oWidth and right by +oWidth, so the centre stays fixed until a clamp is
                // reached.
                if (newSideLength > 10) {
                    updateLeft(v, -oWidth);
                    updateTop(v, -oHeight);
                    updateRight(v, oWidth);
                    updateBottom(v, oHeight);
                }
            } else {
                switch (mTouchType) {
                    case RECT_LEFT: {
                        updateLeft(v, offSetX);
                        break;
                    }
                    case RECT_TOP: {
                        updateTop(v, offSetY);
                        break;
                    }
                    case RECT_RIGHT: {
                        updateRight(v, offSetX);
                        break;
                    }
                    case RECT_BOTTOM: {
                        updateBottom(v, offSetY);
                        break;
                    }
                    case RECT_INNER: {
                        updateMove(v, offSetX, offSetY);
                        break;
                    }
                    case RECT_LEFT_TOP: {
                        updateLeft(v, offSetX);
                        updateTop(v, offSetY);
                        break;
                    }
                    case RECT_LEFT_BOTTOM: {
                        updateLeft(v, offSetX);
                        updateBottom(v, offSetY);
                        break;
                    }
                    case RECT_RIGHT_TOP: {
                        updateRight(v, offSetX);
                        updateTop(v, offSetY);
                        break;
                    }
                    case RECT_RIGHT_BOTTOM: {
                        updateRight(v, offSetX);
                        updateBottom(v, offSetY);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            // Every mode except an interior drag writes the adjusted bounds here as margins plus
            // width and height; updateMove sets its own params.
            if (mTouchType != RECT_INNER) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
                lp.leftMargin = mLeft;
                lp.topMargin = mTop;
                lp.rightMargin = mRight;
                lp.bottomMargin = mBottom;
                lp.width = mRight - mLeft;
                lp.height = mBottom - mTop;
                setLayoutParams(lp);
            }
            invalidate();
            // Resets the reference point so the next move's offset is measured from this event.
            mRawX = (int) event.getRawX();
            mRawY = (int) event.getRawY();
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            mTouchType = 0;
        }
        // Returning false lets the view's own onTouchEvent still run for every event.
        return false;
    }

    /**
     * Derives the frame edges from the margins. Because right and bottom margins hold coordinates,
     * margins of 10, 20, 310, 220 with mRadius 15 give {25, 35, 295, 205}.
     */
    public int[] getLocation() {
        int[] xyxy = new int[]{0, 0, 0, 0};
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
        xyxy[0] = lp.leftMargin + mRadius;
        xyxy[1] = lp.topMargin + mRadius;
        xyxy[2] = lp.rightMargin - mRadius;
        xyxy[3] = lp.bottomMargin - mRadius;

        return xyxy;
    }

    /**
     * Moves the view to the parent's top-left corner and rewrites right and bottom as coordinates
     * from lp.width and lp.height, which must be pixel sizes for the result to be meaningful.
     */
    public void initLocation() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.rightMargin = lp.width + lp.leftMargin;
        lp.bottomMargin = lp.height + lp.topMargin;
        this.setLayoutParams(lp);
    }

    /**
     * Centres the view on (left, top), clamped inside width by height, and needs lp.width and
     * lp.height in pixels. A value exactly at half the size, or exactly at the far limit, matches
     * no branch and leaves that margin unchanged.
     */
    public void setLocation(int left, int top, int width, int height) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();

        if (left > lp.width / 2 && left < width - lp.width / 2) {
            lp.leftMargin = left - lp.width / 2;
        } else if (left < lp.width / 2) {
            lp.leftMargin = 0;
        } else if (left > width - lp.width / 2) {
            lp.leftMargin = width - lp.width;
        }

        if (top > lp.height / 2 && top < height - lp.height / 2) {
            lp.topMargin = top - lp.height / 2;
        } else if (top < lp.height / 2) {
            lp.topMargin = 0;
        } else if (top > height - lp.height / 2) {
            lp.topMargin = height - lp.height;
        }
        // Example: lp.width 200, a container width of 1000 and left 500 give leftMargin 400 and
        // rightMargin 600.
        lp.rightMargin = lp.width + lp.leftMargin;
        lp.bottomMargin = lp.height + lp.topMargin;
        this.setLayoutParams(lp);
    }

    /**
     * Touch-area codes returned by getDownPointType. onTouch only compares them for equality, and
     * they are distinct from the modes 0 and 33.
     */
    public static final int RECT_LEFT = 22;
    public static final int RECT_TOP = 21;
    public static final int RECT_RIGHT = 24;
    public static final int RECT_BOTTOM = 23;
    public static final int RECT_LEFT_TOP = 17;
    public static final int RECT_LEFT_BOTTOM = 19;
    public static final int RECT_RIGHT_TOP = 18;
    public static final int RECT_RIGHT_BOTTOM = 20;
    public static final int RECT_INNER = 25;

    public void setOnClickDragScaleListener(OnClickDragScaleListener mOnClickDragScaleListener) {
        this.mOnClickDragScaleListener = mOnClickDragScaleListener;
    }

    public interface OnClickDragScaleListener {
        void close(DragScaleView view);
    }

    /**
     * Moves the left edge but not past -mRadius, then enforces at least 100 px between the edges
     * after two radii are removed. With mRadius 15 and mRight 200, left cannot go beyond 70. The
     * size check runs last, so it wins over the outer clamp.
     */
    private void updateLeft(View v, int offSet) {
        mLeft += offSet;
        if (mLeft < -mRadius) {
            mLeft = -(mRadius);
        }
        if ((mRight - mLeft - 2 * mRadius) < 100) {
            mLeft = mRight - 2 * mRadius - 100;
        }
    }

    /**
     * Mirror of updateLeft, with the outer limit at the parent width plus mRadius; here too the
     * minimum-size rule runs after the outer clamp and wins.
     */
    private void updateRight(View v, int offSet) {
        mRight += offSet;
        if (mRight > mParentViewWidth + (mRadius)) {
            mRight = mParentViewWidth + (mRadius);
        }
        LogUtils.e(mParentViewWidth + "-" + mRight + "-" + mLeft);
        if ((mRight - mLeft - 2 * mRadius) < 100) {
            mRight = mLeft + 2 * mRadius + 100;
        }
    }

    /**
     * Vertical counterpart of updateLeft: top stays at or below -mRadius's limit and at least 100
     * px plus two radii above the bottom.
     */
    private void updateTop(View v, int offSet) {
        mTop += offSet;
        if (mTop < -mRadius) {
            mTop = -(mRadius);
        }
        if ((mBottom - mTop - 2 * mRadius) < 100) {
            mTop = mBottom - 2 * mRadius - 100;
        }
    }

    /**
     * Vertical counterpart of updateRight, limited by the parent height plus mRadius.
     */
    private void updateBottom(View v, int offSet) {
        mBottom += offSet;
        if (mBottom > mParentViewHeight + (mRadius)) {
            mBottom = mParentViewHeight + (mRadius);
        }
        if ((mBottom - mTop - 2 * mRadius) < 100) {
            mBottom = mTop + 100 + 2 * mRadius;
        }
    }

    /**
     * Shifts the whole view by the offset from its current layout position, not from the snapshot,
     * and keeps its size. An out-of-range edge is pinned and the opposite edge is recomputed from
     * the width or height. The right and bottom checks run after the left and top ones, so if the
     * view is wider than the parent plus two radii, the right pin decides.
     */
    private void updateMove(View v, int offsetX, int offsetY) {
        int left = v.getLeft() + offsetX;
        int top = v.getTop() + offsetY;
        int right = v.getRight() + offsetX;
        int bottom = v.getBottom() + offsetY;

        if (left < -(mRadius)) {//左边出屏
            left = -(mRadius);
            right = left + v.getWidth();
        }

        if (right > mParentViewWidth + (mRadius)) {//右边出屏
            right = mParentViewWidth + (mRadius);
            left = right - v.getWidth();
        }

        if (top < -(mRadius)) {//上面出屏
            top = -(mRadius);
            bottom = top + v.getHeight();
        }

        if (bottom > mParentViewHeight + (mRadius)) {//下面出屏
            bottom = mParentViewHeight + (mRadius);
            top = bottom - v.getHeight();
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
        LogUtils.e(left + "-" + top + "-" + right + "-" + bottom);
        lp.leftMargin = left;
        lp.topMargin = top;
        lp.rightMargin = right;
        lp.bottomMargin = bottom;
        lp.width = right - left;
        lp.height = bottom - top;
        this.setLayoutParams(lp);
    }

    /**
     * Classifies view-local x and y into 50-px bands from each side, testing corners first, then
     * left, top, right and bottom, and otherwise returns inner. In a 300 x 200 view, (280, 10)
     * gives RECT_RIGHT_TOP and (150, 180) gives RECT_BOTTOM.
     */
    public int getDownPointType(View v, int x, int y) {
        int left = v.getLeft();
        int right = v.getRight();
        int bottom = v.getBottom();
        int top = v.getTop();
        if (x < 50 && y < 50) {// 左上角
            return RECT_LEFT_TOP;
        }
        if (y < 50 && (right - left) - x < 50) {// 右上角
            return RECT_RIGHT_TOP;
        }
        if (x < 50 && (bottom - top) - y < 50) {// 左下角
            return RECT_LEFT_BOTTOM;
        }
        if ((right - left) - x < 50 && (bottom - top) - y < 50) {// 右下角
            return RECT_RIGHT_BOTTOM;
        }
        if (x < 50) {// 左边
            return RECT_LEFT;
        }
        if (y < 50) {// 上边
            return RECT_TOP;
        }
        if ((right - left) - x < 50) {// 右边
            return RECT_RIGHT;
        }
        if ((bottom - top) - y < 50) {// 下边
            return RECT_BOTTOM;
        }
        return RECT_INNER;
    }

    /**
     * Distance between pointers 0 and 1. It is called only on pointer-down and in mode 33, which a
     * pointer-up clears, so the event carries two pointers in these uses.
     */
    private float getPointSideLength(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
