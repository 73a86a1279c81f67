/*
 * Draws a resizable crop frame with a round handle on each corner and a rule-of-thirds grid, and
 * lets the user drag a corner to resize it or drag inside it to move it. onLayout resets the frame
 * to cover the whole view. On ACTION_DOWN, onTouchEvent picks the touch target. On each
 * ACTION_MOVE it passes the movement since the previous event to a corner resize method or to the
 * move branch, then invalidates so onDraw repaints. The resize methods keep each side at least
 * MIN_SIZE pixels and pull the frame back inside the view. Outside code reads the result through
 * borderRect, getRectFBorder or getCutArr.
 */
package cn.drabevex.watermark.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.LogUtils;

public class ClipMeasureView extends View {
    /**
     * 原点坐标
     */
    public static final float ORIGIN = 0.0f;
    /**
     * Duration in milliseconds given to the animator in the constructor.
     */
    public static final long ANIMATION_DURATION = 100;
    public boolean changed = false;
    /**
     * Holds the previous touch point, not only the down point: ACTION_MOVE overwrites it after
     * each step, so each delta is measured from the last event.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Smallest width and height in pixels that the resize methods allow.
     */
    private int MIN_SIZE = 150;
    /**
     * The frame in the view's own pixel coordinates, with 0,0 at the view's top-left; it is
     * changed in place and never replaced.
     */
    public RectF borderRect;
    /**
     * FREE resizes each axis on its own; any other value ties the height change to the width
     * change through ratioX and ratioY.
     */
    private ScaleType scaleType = ScaleType.FREE;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private TouchType touchType = TouchType.NULL;
    private Paint borderPaint;
    private Paint handlePaint;
    private float handleRadius = getResources().getDimension(R.dimen.easy_dp_20);
    /**
     * Half the side of the square hit area around each corner: the handle radius plus a further
     * 50dp margin.
     */
    private float touchTolerance = handleRadius + getResources().getDimension(R.dimen.easy_dp_50);
    /**
     * Runs from 0 to 1 with a decelerating curve over ANIMATION_DURATION.
     */
    private ValueAnimator animator;

    public ClipMeasureView(Context context) {
        this(context, null);
    }

    public ClipMeasureView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The border is a white 2dp stroke; the handles and grid lines share a white fill paint.
     */
    public ClipMeasureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        borderPaint.setColor(getResources().getColor(R.color.white));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDimension(R.dimen.easy_dp_2));
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        handlePaint.setColor(getResources().getColor(R.color.white));
        handlePaint.setStyle(Paint.Style.FILL);
        borderRect = new RectF();
        animator = ValueAnimator.ofFloat(ORIGIN, 1f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(ANIMATION_DURATION);
    }

    /**
     * Measures how far each edge has passed the view: a negative left or top means past the
     * origin, and a positive right or bottom means past the width or height. Only the edge that
     * overshoots is moved back, so the frame shrinks instead of shifting. Example: left -20, right
     * 200 gives left 0, right 200, width 200.
     */
    private void clampToBounds() {

        float top = borderRect.top - ORIGIN;
        float left = borderRect.left - ORIGIN;
        float right = borderRect.right - getWidth();
        float bottom = borderRect.bottom - getHeight();

        if (left < 0) {
            borderRect.left -= left;
        }
        if (right > 0) {
            borderRect.right -= right;
        }
        if (top < 0) {
            borderRect.top -= top;
        }
        if (bottom > 0) {
            borderRect.bottom -= bottom;
        }

    }

    /**
     * In FREE mode the left edge follows deltaX and the bottom edge follows deltaY. Example: left
     * 100, right 300, deltaX +150 gives left 250 and width 50; the width fix then moves left back
     * by 100 to 150, so the width is exactly 150.
     */
    private void resizeLeftBottom(float deltaX, float deltaY) {
        if (scaleType == ScaleType.FREE) {
            borderRect.left += deltaX;
            borderRect.bottom += deltaY;
            // The size fix moves only the dragged edge, so the opposite corner stays where it is.
            if (isWidthTooSmall()) {
                borderRect.left -= MIN_SIZE - borderRect.width();
            }
            if (isHeightTooSmall()) {
                borderRect.bottom += MIN_SIZE - borderRect.height();
            }
            clampToBounds();
        } else {

            // Only horizontal movement drives a ratio resize; the height change is scaled from it.
            // With THREE_TO_FOUR, deltaX 30 gives deltaHeight 40.
            float deltaHeight = deltaX * scaleType.ratioY / scaleType.ratioX;

            borderRect.left += deltaX;
            // Subtracting means a leftward drag (deltaX -30) widens by 30 and lowers the bottom by
            // 40, so both axes grow together.
            borderRect.bottom -= deltaHeight;

            // The width fix pushes left out by need and lowers bottom by the matching height,
            // which keeps the ratio.
            if (isWidthTooSmall()) {
                float need = MIN_SIZE - borderRect.width();
                borderRect.left -= need;
                borderRect.bottom += need * scaleType.ratioY / scaleType.ratioX;
            }
            if (isHeightTooSmall()) {
                float need = MIN_SIZE - borderRect.height();
                borderRect.bottom += need;
                borderRect.left -= need * scaleType.ratioX / scaleType.ratioY;
            }

            // lessLeft moves left to exactly 0, and bottom moves by the matching height. Example
            // with 3:4: left -30 becomes 0, and bottom rises by 40.
            if (!isWithinWidth(borderRect.left)) {
                float lessLeft = 0 - borderRect.left;
                borderRect.left += lessLeft;
                borderRect.bottom -= lessLeft * scaleType.ratioY / scaleType.ratioX;
            }

            // Any overshoot past the bottom is cut off, and left moves right by the matching width
            // so that the ratio holds.
            if (!isWithinHeight(borderRect.bottom)) {
                float bottom = borderRect.bottom - getHeight();
                borderRect.bottom -= bottom;
                borderRect.left += bottom * scaleType.ratioX / scaleType.ratioY;

            }
        }
    }

    /**
     * Inclusive at both ends, so an edge lying exactly on 0 or on getWidth() counts as inside.
     */
    private boolean isWithinWidth(float x) {
        return 0 <= x && getWidth() >= x;
    }

    /**
     * Same steps as the left-bottom resize, but here the top edge moves with the drag instead of
     * the bottom.
     */
    private void resizeLeftTop(float deltaX, float deltaY) {
        if (scaleType == ScaleType.FREE) {
            borderRect.left += deltaX;
            borderRect.top += deltaY;
            if (isWidthTooSmall()) {
                borderRect.left -= MIN_SIZE - borderRect.width();
            }
            if (isHeightTooSmall()) {
                borderRect.top -= MIN_SIZE - borderRect.height();
            }
            clampToBounds();
        } else {

            float deltaHeight = deltaX * scaleType.ratioY / scaleType.ratioX;

            borderRect.left += deltaX;
            // Adding moves top in the same direction as left, so in ratio mode the corner slides
            // along the frame's diagonal.
            borderRect.top += deltaHeight;

            if (isWidthTooSmall()) {
                float need = MIN_SIZE - borderRect.width();
                borderRect.left -= need;
                borderRect.top -= need * scaleType.ratioY / scaleType.ratioX;
            }
            if (isHeightTooSmall()) {
                float need = MIN_SIZE - borderRect.height();
                borderRect.top -= need;
                borderRect.left -= need * scaleType.ratioX / scaleType.ratioY;
            }

            // lessLeft moves left to exactly 0, and top moves by the matching height.
            if (!isWithinWidth(borderRect.left)) {
                float lessLeft = 0 - borderRect.left;
                borderRect.left += lessLeft;
                borderRect.top += lessLeft * scaleType.ratioY / scaleType.ratioX;
            }

            // lessTop moves top to exactly 0, and left moves by the matching width.
            if (!isWithinHeight(borderRect.top)) {
                float lessTop = 0 - borderRect.top;
                borderRect.top += lessTop;
                borderRect.left += lessTop * scaleType.ratioX / scaleType.ratioY;

            }

        }
    }

    /**
     * Inclusive at both ends, as isWithinWidth is.
     */
    private boolean isWithinHeight(float top) {
        return 0 <= top
                && getHeight() >= top;
    }

    /**
     * Grows from the fixed top-left corner. With SIXTEEN_TO_NINE, deltaX 32 lengthens right by 32
     * and bottom by 18.
     */
    private void resizeRightBottom(float deltaX, float deltaY) {
        if (scaleType == ScaleType.FREE) {
            borderRect.right += deltaX;
            borderRect.bottom += deltaY;

            if (isWidthTooSmall()) {
                borderRect.right += MIN_SIZE - borderRect.width();
            }
            if (isHeightTooSmall()) {
                borderRect.bottom += MIN_SIZE - borderRect.height();
            }
            clampToBounds();
        } else {

            float deltaHeight = deltaX * scaleType.ratioY / scaleType.ratioX;

            borderRect.right += deltaX;
            borderRect.bottom += deltaHeight;

            if (isWidthTooSmall()) {
                float need = MIN_SIZE - borderRect.width();
                borderRect.right += need;
                borderRect.bottom += need * scaleType.ratioY / scaleType.ratioX;
            }
            if (isHeightTooSmall()) {
                float need = MIN_SIZE - borderRect.height();
                borderRect.bottom += need;
                borderRect.right += need * scaleType.ratioX / scaleType.ratioY;
            }

            // The excess past the right edge is cut off, and bottom rises by the matching height.
            if (!isWithinWidth(borderRect.right)) {
                float more = borderRect.right - getWidth();
                borderRect.right -= more;
                borderRect.bottom -= more * scaleType.ratioY / scaleType.ratioX;
            }

            // The excess past the bottom is cut off, and right moves in by the matching width.
            if (!isWithinHeight(borderRect.bottom)) {
                float more = borderRect.bottom - getHeight();
                borderRect.bottom -= more;
                borderRect.right -= more * scaleType.ratioX / scaleType.ratioY;
            }
        }
    }

    /**
     * Grows from the fixed bottom-left corner; top moves opposite to deltaX, so a rightward drag
     * raises the top edge.
     */
    private void resizeRightTop(float deltaX, float deltaY) {
        if (scaleType == ScaleType.FREE) {
            borderRect.right += deltaX;
            borderRect.top += deltaY;

            if (isWidthTooSmall()) {
                borderRect.right += MIN_SIZE - borderRect.width();
            }
            if (isHeightTooSmall()) {
                // Subtracting moves top upward, so height reaches MIN_SIZE while bottom stays
                // fixed.
                borderRect.top -= MIN_SIZE - borderRect.height();
            }
            clampToBounds();
        } else {

            float deltaHeight = deltaX * scaleType.ratioY / scaleType.ratioX;

            borderRect.right += deltaX;
            borderRect.top -= deltaHeight;

            if (isWidthTooSmall()) {
                float need = MIN_SIZE - borderRect.width();
                borderRect.right += need;
                borderRect.top -= need * scaleType.ratioY / scaleType.ratioX;
            }
            if (isHeightTooSmall()) {
                float need = MIN_SIZE - borderRect.height();
                borderRect.top -= need;
                borderRect.right += need * scaleType.ratioX / scaleType.ratioY;
            }

            // The excess past the right edge is cut off, and top moves down by the matching
            // height.
            if (!isWithinWidth(borderRect.right)) {
                float more = borderRect.right - getWidth();
                borderRect.right -= more;
                borderRect.top += more * scaleType.ratioY / scaleType.ratioX;
            }

            // lessTop moves top to exactly 0, and right moves in by the matching width.
            if (!isWithinHeight(borderRect.top)) {
                float lessTop = 0 - borderRect.top;
                borderRect.top += lessTop;
                borderRect.right -= lessTop * scaleType.ratioX / scaleType.ratioY;
            }
        }
    }

    /**
     * A strict comparison, so a height of exactly MIN_SIZE is allowed.
     */
    private boolean isHeightTooSmall() {
        return borderRect.height() < MIN_SIZE;
    }

    private boolean isWidthTooSmall() {
        return borderRect.width() < MIN_SIZE;
    }

    /**
     * Returns the field itself, so a caller's changes alter the frame that is drawn.
     */
    public RectF getRectFBorder() {
        return borderRect;
    }

    /**
     * The frame as {left, top, right, bottom} in view pixels.
     */
    public float[] getCutArr() {
        // A new array on every call, so later drags do not change an array already returned.
        return new float[]{borderRect.left, borderRect.top, borderRect.right, borderRect.bottom};
    }

    /**
     * The border is drawn first, then a circle on each corner, then the grid. Each circle is
     * centred on its corner, so half of it lies outside the frame.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(borderRect, borderPaint);

        // The oval's bounds are a square of side twice handleRadius, so it draws as a circle.
        canvas.drawOval(borderRect.left - handleRadius, borderRect.top - handleRadius
                , borderRect.left + handleRadius, borderRect.top + handleRadius, handlePaint);

        canvas.drawOval(borderRect.right - handleRadius, borderRect.top - handleRadius
                , borderRect.right + handleRadius, borderRect.top + handleRadius, handlePaint);

        canvas.drawOval(borderRect.left - handleRadius, borderRect.bottom - handleRadius
                , borderRect.left + handleRadius, borderRect.bottom + handleRadius, handlePaint);

        canvas.drawOval(borderRect.right - handleRadius, borderRect.bottom - handleRadius
                , borderRect.right + handleRadius, borderRect.bottom + handleRadius, handlePaint);

        // The vertical lines sit at one and two thirds of the width: for left 0 and right 300 they
        // fall at x 100 and 200.
        canvas.drawLine(borderRect.left + (borderRect.right - borderRect.left) / 3f, borderRect.top,
                borderRect.left + (borderRect.right - borderRect.left) / 3f, borderRect.bottom, handlePaint);
        canvas.drawLine(borderRect.left + (borderRect.right - borderRect.left) / 3f * 2, borderRect.top,
                borderRect.left + (borderRect.right - borderRect.left) / 3f * 2, borderRect.bottom, handlePaint);

        // The horizontal lines sit at one and two thirds of the height, measured from top.
        canvas.drawLine(borderRect.left, borderRect.top + (borderRect.bottom - borderRect.top) / 3f,
                borderRect.right, borderRect.top + (borderRect.bottom - borderRect.top) / 3f, handlePaint);
        canvas.drawLine(borderRect.left, borderRect.top + (borderRect.bottom - borderRect.top) / 3f * 2,
                borderRect.right, borderRect.top + (borderRect.bottom - borderRect.top) / 3f * 2, handlePaint);

    }

    /**
     * Runs on every layout pass, so the frame is reset to the whole view whenever the view is
     * laid out again. The bounds are the parent's, the frame is in the view's own pixels.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // right minus left gives the view's own width: parent bounds of 40 to 1120 give a frame
        // from 0 to 1080.
        super.onLayout(changed, left, top, right, bottom);
        // 设置裁剪框的位置及尺寸
        borderRect.set(0, 0, right - left, bottom - top);
    }

    /**
     * Returns true for every event, so the view claims the gesture at ACTION_DOWN and receives its
     * later MOVE and UP events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();

                // Corners are tested in a fixed order: top-left, top-right, bottom-left,
                // bottom-right. Where hit areas overlap on a small frame, the earlier corner wins.
                // MOVE applies only when no corner matches. If nothing matches, touchType keeps
                // its value, which is NULL after an ACTION_UP or ACTION_CANCEL.
                if (x < borderRect.left + touchTolerance && x > borderRect.left - touchTolerance
                        && y < borderRect.top + touchTolerance && y > borderRect.top - touchTolerance) {
                    touchType = TouchType.LeftTOP;
                } else if (x < borderRect.right + touchTolerance && x > borderRect.right - touchTolerance
                        && y < borderRect.top + touchTolerance && y > borderRect.top - touchTolerance) {
                    touchType = TouchType.RightTOP;
                } else if (x < borderRect.left + touchTolerance && x > borderRect.left - touchTolerance
                        && y < borderRect.bottom + touchTolerance && y > borderRect.bottom - touchTolerance) {
                    touchType = TouchType.LeftBottom;
                } else if (x < borderRect.right + touchTolerance && x > borderRect.right - touchTolerance
                        && y < borderRect.bottom + touchTolerance && y > borderRect.bottom - touchTolerance) {
                    touchType = TouchType.RightBottom;
                } else if (borderRect.contains(x, y)) {
                    touchType = TouchType.MOVE;
                }

                LogUtils.e(touchType.ordinal() + "111");
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the target makes later moves do nothing until a new down lands on a
                // corner or inside the frame.
                touchType = TouchType.NULL;

                break;
            case MotionEvent.ACTION_MOVE:

                // The delta is measured from the previous event: a previous x of 200 and a current
                // x of 215 give deltaX 15.
                float deltaX = x - touchDownX;
                float deltaY = y - touchDownY;

                switch (touchType) {
                    case LeftTOP:
                        resizeLeftTop(deltaX, deltaY);
                        break;
                    case RightTOP:
                        resizeRightTop(deltaX, deltaY);
                        break;
                    case LeftBottom:
                        resizeLeftBottom(deltaX, deltaY);
                        break;
                    case RightBottom:
                        resizeRightBottom(deltaX, deltaY);
                        break;
                    // All four edges shift together. On each axis, if the shifted frame would
                    // touch or pass a bound, that axis keeps its old values, so the frame stops
                    // instead of shrinking. Example: left 5 with deltaX -10 gives -5, which is at
                    // most 0, so the horizontal position stays while the vertical move still
                    // applies.
                    case MOVE:

                        float left = borderRect.left;
                        float top = borderRect.top;
                        float right = borderRect.right;
                        float bottom = borderRect.bottom;

                        left += deltaX;
                        top += deltaY;
                        right += deltaX;
                        bottom += deltaY;

                        if (left <= ORIGIN) {
                            left = borderRect.left;
                            right = borderRect.right;
                        }
                        if (right >= getWidth()) {
                            right = borderRect.right;
                            left = borderRect.left;
                        }
                        if (top <= ORIGIN) {
                            top = borderRect.top;
                            bottom = borderRect.bottom;
                        }
                        if (bottom >= getHeight()) {
                            bottom = borderRect.bottom;
                            top = borderRect.top;
                        }
                        borderRect.set(left, top, right, bottom);

                        break;
                    default:
                }

                // Storing the current point makes the next delta a step from here, not from the
                // original down point.
                touchDownX = x;
                touchDownY = y;

                // Repaints after every move, even when no target is set.
                invalidate();
                break;
            default:
        }
        return true;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public void setScaleType(ScaleType type) {

    }

    /**
     * ratioX to ratioY is width to height. FREE holds 0 and 0, but every resize method tests for
     * FREE before dividing by these values.
     */
    public enum ScaleType {
        FREE(0, 0),
        ONE_TO_ONE(1, 1),
        THREE_TO_FOUR(3, 4),
        FOUR_TO_THREE(4, 3),
        NINE_TO_SIXTEEN(9, 16),
        SIXTEEN_TO_NINE(16, 9);

        public float ratioX;
        public float ratioY;

        ScaleType(float ratioX, float ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    /**
     * Which part of the frame the current gesture drags; NULL means none.
     */
    private enum TouchType {
        NULL,
        LeftTOP,
        RightTOP,
        LeftBottom,
        RightBottom,
        MOVE;
    }
}
