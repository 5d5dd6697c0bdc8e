/*
 * A ruler picker whose state is a pixel offset of the tick strip, plus the value derived from it.
 * initViewParam sets the range and tick count and puts the offset on the tick of the selected
 * value; setParam changes the pixel sizes and recomputes the offset. Drags call moveTo, which
 * clamps the offset, snaps the value to the nearest tick and notifies on change. On release, a
 * fling or snap runs on the shared Scroller, and computeScroll feeds each position back through
 * moveTo. The settling flag chains a finished animation into settle, and only settle reports
 * completion.
 */
package com.mimevel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Horizontal ruler picker for the target temperature. The scale scrolls under a fixed centre
 * marker; the value under the marker is reported through {@link OnValueChangeListener} while it
 * changes, and through {@link onScrollCompleteListener} when a drag or fling has come to rest on
 * a tick.
 * <p>
 * initViewParam(value, min, max, span): one tick is span / 10 value units, e.g. (16, 5, 35, 5)
 * gives 0.5 degree ticks from 5 to 35. Every 10th tick is long and labelled, every 5th is middle
 * sized. setParam gives the tick spacing, the three tick heights, the label margin and the label
 * text size, all in pixels.
 */
public class TempSelectedView extends View {

    private float minValue;
    private float maxValue;
    private float value;
    /**
     * perSpanValue is the value covered by ten ticks; totalLine counts the ticks including both
     * ends.
     */
    private int perSpanValue = 10;
    private int totalLine = 1;

    private int lineSpaceWidth;
    private int lineMaxHeight;
    private int lineMidHeight;
    private int lineMinHeight;
    private int textMarginTop;
    private int textSize;

    /**
     * Scale offset in pixels: 0 puts the minimum under the marker, maxOffset the maximum.
     */
    private float offset;
    /**
     * maxOffset is -(totalLine - 1) * lineSpaceWidth. The offset stays between it and 0, and more
     * negative offsets show larger values.
     */
    private float maxOffset;

    private final Paint linePaint;
    private final Paint textPaint;
    private final Paint markerPaint;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float lastX;
    /**
     * The flag is true while the scroller runs an animation that should end in settle; a new
     * touch, initViewParam or detach clears it.
     */
    private boolean settling;

    private OnValueChangeListener valueChangeListener;
    private onScrollCompleteListener scrollCompleteListener;

    public TempSelectedView(Context context) {
        this(context, null);
    }

    public TempSelectedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TempSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setParam runs before the paints and scroller exist, so it touches only the int fields.
        // With totalLine still 1 and all values 0, it leaves maxOffset and offset at 0.
        setParam(dp(8), dp(24), dp(18), dp(12), dp(8), sp(12));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFFBBBBBB);
        linePaint.setStrokeWidth(Math.max(1f, dp(1)));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF666666);
        textPaint.setTextAlign(Paint.Align.CENTER);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(0xFFFC6581);
        markerPaint.setStrokeWidth(Math.max(2f, dp(2)));

        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // The default range is 0 to 100 in one-unit ticks. No listeners are set yet, so nothing is
        // reported.
        initViewParam(0, 0, 100, 10);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    private int sp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                getResources().getDisplayMetrics()));
    }

    /**
     * Tick spacing, long/middle/short tick heights, label margin below the long ticks and label
     * text size, in pixels.
     */
    public void setParam(int itemSpacing, int maxLineHeight, int middleLineHeight, int minLineHeight,
                         int textMarginTop, int textSize) {
        this.lineSpaceWidth = Math.max(1, itemSpacing);
        this.lineMaxHeight = maxLineHeight;
        this.lineMidHeight = middleLineHeight;
        this.lineMinHeight = minLineHeight;
        this.textMarginTop = textMarginTop;
        this.textSize = textSize;
        if (totalLine > 0) {
            // The offset is rebuilt from the current value so the same value stays under the
            // marker after a spacing change. E.g. min 5, value 16 and span 5 give (5 - 16) / 5 *
            // 10 = -22 ticks, which with 24px spacing is -528px.
            maxOffset = -(totalLine - 1) * lineSpaceWidth;
            offset = (minValue - value) / perSpanValue * 10 * lineSpaceWidth;
        }
        requestLayout();
        invalidate();
    }

    /**
     * Shows selected (clamped to min..max) under the marker; span is the value of one tick times
     * ten. Reports the value to the OnValueChangeListener, not to the scroll-complete listener.
     */
    public void initViewParam(float selected, float min, float max, int span) {
        // Any running animation is stopped so it cannot overwrite the new offset. Clearing
        // settling keeps computeScroll from snapping and reporting afterwards.
        if (scroller != null && !scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        settling = false;
        this.minValue = min;
        this.maxValue = Math.max(min, max);
        this.perSpanValue = span > 0 ? span : 10;
        // Example (16, 5, 35, 5): (35 - 5) * 10 / 5 = 60 steps, plus 1, gives 61 ticks.
        this.totalLine = Math.round((maxValue - minValue) * 10 / perSpanValue) + 1;
        this.value = Math.max(minValue, Math.min(maxValue, selected));
        this.maxOffset = -(totalLine - 1) * lineSpaceWidth;
        // The selected value is snapped to the nearest tick. E.g. 16.2 with min 5 and span 5 gives
        // round(22.4) = 22, and valueAt(22) = 5 + 22 * 0.5 = 16.0.
        int index = Math.round((value - minValue) * 10 / perSpanValue);
        this.offset = -index * lineSpaceWidth;
        this.value = valueAt(index);
        invalidate();
        if (valueChangeListener != null) {
            valueChangeListener.onValueChange(value);
        }
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.valueChangeListener = listener;
    }

    public void setScrollCompleteListener(onScrollCompleteListener listener) {
        this.scrollCompleteListener = listener;
    }

    /**
     * Label text for a long tick.
     */
    protected String formatLabel(float tickValue) {
        return String.valueOf(Math.round(tickValue));
    }

    private float valueAt(int index) {
        float result = minValue + index * perSpanValue / 10f;
        // Rounding to one decimal removes float drift; e.g. 5 + 3 * 5 / 10f gives exactly 6.5.
        return Math.round(result * 10) / 10f;
    }

    private void moveTo(float newOffset) {
        offset = Math.max(maxOffset, Math.min(0, newOffset));
        // The value comes from the nearest tick; e.g. offset -530 with 24px spacing gives
        // round(22.08) = 22. The listener is notified only when this rounded value changes, so it
        // fires once per tick crossed, not per pixel.
        float newValue = valueAt(Math.round(-offset / lineSpaceWidth));
        if (newValue != value) {
            value = newValue;
            if (valueChangeListener != null) {
                valueChangeListener.onValueChange(value);
            }
        }
        invalidate();
    }

    /**
     * Moves to the nearest tick, or reports completion when already on one.
     */
    private void settle() {
        int index = Math.round(-offset / lineSpaceWidth);
        int target = -index * lineSpaceWidth;
        // Being within one pixel of the tick counts as resting on it. E.g. offset -520 with 24px
        // spacing gives index round(21.67) = 22 and target -528, so an 8px snap runs over 200 ms.
        if (Math.abs(target - offset) >= 1) {
            settling = true;
            scroller.startScroll(Math.round(offset), 0, Math.round(target - offset), 0, 200);
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }
        // moveTo places the offset exactly on the tick before completion is reported with the
        // final value.
        moveTo(target);
        if (scrollCompleteListener != null) {
            scrollCompleteListener.onScrollCompleted(value);
        }
    }

    @Override
    public void computeScroll() {
        // The scroller's x is the offset itself, not a view scroll, so it passes through moveTo
        // for clamping and value updates.
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrX());
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (settling) {
            settling = false;
            settle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any animation and clears settling, so an interrupted fling or snap
                // never reports completion.
                scroller.forceFinished(true);
                settling = false;
                lastX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset follows the finger one to one. Moving right raises the offset toward
                // 0, which shows smaller values.
                moveTo(offset + event.getX() - lastX);
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The velocity is capped at the system's maximum fling speed before the fling
                // decision.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityX = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A cancel never flings; it only snaps to the nearest tick.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(velocityX) > minFlingVelocity) {
                    settling = true;
                    // The fling's x range is maxOffset..0, so it stops at the ends of the scale.
                    // Because settling is set, settle snaps to a tick afterwards.
                    scroller.fling(Math.round(offset), 0, Math.round(velocityX), 0,
                            Math.round(maxOffset), 0, 0, 0);
                    ViewCompat.postInvalidateOnAnimation(this);
                } else {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the long tick, the label margin and one and a half text sizes for the
        // label.
        int desiredHeight = lineMaxHeight + textMarginTop + textSize * 3 / 2
                + getPaddingTop() + getPaddingBottom();
        // The preferred width shows about 20 tick spacings.
        int desiredWidth = lineSpaceWidth * 20 + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(Math.max(desiredWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        float centerX = (left + right) / 2f;
        textPaint.setTextSize(textSize);

        canvas.save();
        canvas.clipRect(left, top, right, getHeight() - getPaddingBottom());
        for (int i = 0; i < totalLine; i++) {
            // A tick sits under the centre marker when offset equals -i * lineSpaceWidth.
            float x = centerX + offset + i * lineSpaceWidth;
            // Ticks far outside the view are skipped. The margin of two text sizes keeps labels
            // near the edges drawn.
            if (x < left - textSize * 2 || x > right + textSize * 2) {
                continue;
            }
            int lineHeight;
            // Counting from the minimum, every 10th tick is long and labelled, so labels fall at
            // min, min + span, and so on.
            if (i % 10 == 0) {
                lineHeight = lineMaxHeight;
            } else if (i % 5 == 0) {
                lineHeight = lineMidHeight;
            } else {
                lineHeight = lineMinHeight;
            }
            canvas.drawLine(x, top, x, top + lineHeight, linePaint);
            if (i % 10 == 0) {
                canvas.drawText(formatLabel(valueAt(i)), x, top + lineMaxHeight + textMarginTop + textSize, textPaint);
            }
        }
        // The marker is drawn after the ticks so it stays on top, and it reaches slightly below
        // the long ticks.
        canvas.drawLine(centerX, top, centerX, top + lineMaxHeight + markerPaint.getStrokeWidth() * 2, markerPaint);
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the scroller and clearing settling keeps a later computeScroll from resuming
        // the animation or reporting completion.
        scroller.forceFinished(true);
        settling = false;
        super.onDetachedFromWindow();
    }

    /**
     * Called whenever the value under the marker changes.
     */
    public interface OnValueChangeListener {

        void onValueChange(float value);
    }

    /**
     * Called when a drag or fling has come to rest on a tick.
     */
    public interface onScrollCompleteListener {

        void onScrollCompleted(float value);
    }
}
