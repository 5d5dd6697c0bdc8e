/*
 * Keeps the wheel position as a pixel offset, totalScrollY, from a base item, initPosition; the
 * index in the middle is always derived from both through updateSelectedItem and normalize. Touch
 * drags change the offset directly, while flings and snapping run on an OverScroller that
 * computeScroll advances once per frame. Taps hand off to a Timer task, and the main-thread
 * handler turns its messages into redraws or a final settle. Every path ends in settle, which
 * snaps to the nearest item and then calls the listener. onDraw rebuilds the visible rows from the
 * offset each frame.
 */
package com.mimevel.view.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Vertical wheel picker. The selected item sits in the middle between two divider lines, with
 * fading neighbours above and below. Dragging or flinging scrolls the wheel, tapping a neighbour
 * scrolls to it (MyTimerTask), and the wheel always comes to rest on an item, after which the
 * {@link LoopListener} gets the index, as it does when setCurrentItem sets one. By default the
 * items repeat endlessly; setNotLoop stops at the ends. An optional unit label (setTimeType) is
 * drawn to the right of the selected item.
 */
public class LoopView extends View {

    /**
     * Handler message: redraw.
     */
    private static final int MSG_INVALIDATE = 1000;

    /**
     * Handler message: a scroll animation has finished.
     */
    private static final int MSG_SCROLL_FINISHED = 2000;

    /**
     * Number of rows the desired height is measured for.
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Line spacing multiplier; an item is l * h pixels high.
     */
    float l = 2.0f;

    /**
     * Text height in pixels.
     */
    int h;

    /**
     * Scrolled distance in pixels; 0 means the initial item is in the middle.
     */
    int totalScrollY;

    /**
     * Bound to the main looper, so messages sent from any thread are handled on the UI thread,
     * where the view may be changed.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                updateSelectedItem();
                invalidate();
            } else if (msg.what == MSG_SCROLL_FINISHED) {
                // The Timer has ended its work, so the reference is dropped before snapping and
                // reporting.
                timer = null;
                settle();
            }
        }
    };

    private final List<String> items = new ArrayList<>();
    /**
     * In loop mode indices wrap around, and the scroll bounds are effectively unlimited.
     */
    private boolean loop = true;
    /**
     * Item shown in the middle when totalScrollY is 0; set again by setList, setNotLoop and
     * setCurrentItem whenever the offset is reset.
     */
    private int initPosition;
    private int selectedItem;
    private String timeType;
    private LoopListener listener;

    private final Paint centerPaint;
    private final Paint outerPaint;
    private final Paint labelPaint;
    private final Paint linePaint;

    private final OverScroller scroller;
    /**
     * True while a fling or snap animation runs, so computeScroll knows to call settle once the
     * scroller finishes.
     */
    private boolean settling;
    private Timer timer;

    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float downY;
    private float lastY;
    private boolean dragging;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17,
                getResources().getDisplayMetrics());

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(0xFF333333);
        centerPaint.setTextSize(textSize);
        centerPaint.setTextAlign(Paint.Align.CENTER);

        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setColor(0xFFAFAFAF);
        outerPaint.setTextSize(textSize * 0.9f);
        outerPaint.setTextAlign(Paint.Align.CENTER);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(0xFF333333);
        labelPaint.setTextSize(textSize * 0.8f);
        labelPaint.setTextAlign(Paint.Align.LEFT);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));

        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        // Font metrics can be empty (e.g. without a real font); the text size is the lower bound.
        h = Math.max((int) Math.ceil(fm.descent - fm.ascent), (int) Math.ceil(textSize));

        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Package-level access to the current middle index.
     */
    static int getSelectItem(LoopView loopView) {
        return loopView.selectedItem;
    }

    /**
     * Sets the items; the position set by setCurrentItem is kept when it still fits.
     */
    public void setList(List<String> list) {
        // Cancels any running animation first, so it cannot keep scrolling against the new list.
        stopScrolling();
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        initPosition = normalize(initPosition);
        selectedItem = initPosition;
        totalScrollY = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Stops the wheel at the first and last item instead of repeating the items.
     */
    public void setNotLoop() {
        loop = false;
        // Rebases the position on the current item and clears the offset, because the non-loop
        // bounds in minScrollY and maxScrollY are measured from initPosition.
        initPosition = normalize(selectedItem);
        selectedItem = initPosition;
        totalScrollY = 0;
        invalidate();
    }

    /**
     * Shows item position in the middle without animation and reports it to the listener.
     */
    public void setCurrentItem(int position) {
        stopScrolling();
        // With no items the requested position is kept (at least 0), so a later setList can
        // normalize it against the real list.
        initPosition = items.isEmpty() ? Math.max(0, position) : normalize(position);
        selectedItem = initPosition;
        totalScrollY = 0;
        invalidate();
        if (listener != null && !items.isEmpty()) {
            listener.onItemSelect(selectedItem);
        }
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    /**
     * Unit label drawn to the right of the selected item, e.g. "hour".
     */
    public void setTimeType(String timeType) {
        this.timeType = timeType;
        requestLayout();
        invalidate();
    }

    private float itemHeight() {
        return l * h;
    }

    /**
     * The double modulo keeps negatives in range: -1 with 24 items gives (-1 + 24) % 24 = 23.
     * Without looping the value is clamped to 0..size-1 instead.
     */
    private int normalize(int position) {
        int size = items.size();
        if (size == 0) {
            return 0;
        }
        if (loop) {
            return ((position % size) + size) % size;
        }
        return Math.max(0, Math.min(size - 1, position));
    }

    private void updateSelectedItem() {
        if (items.isEmpty()) {
            selectedItem = 0;
            return;
        }
        // Rounds the offset to whole items. With itemHeight 40, initPosition 5 and totalScrollY
        // 57, 57 / 40 = 1.425 rounds to 1, so item 6 is selected.
        selectedItem = normalize(initPosition + Math.round(totalScrollY / itemHeight()));
    }

    private int minScrollY() {
        // Non-loop bounds put item 0 or the last item in the middle. With 24 items, initPosition 5
        // and itemHeight 40 they are -200 and 720. Halved extremes keep the scroller's arithmetic
        // from overflowing in loop mode.
        return loop ? Integer.MIN_VALUE / 2 : Math.round(-initPosition * itemHeight());
    }

    private int maxScrollY() {
        return loop ? Integer.MAX_VALUE / 2 : Math.round((items.size() - 1 - initPosition) * itemHeight());
    }

    private void scrollWheelTo(int y) {
        if (!loop) {
            y = Math.max(minScrollY(), Math.min(maxScrollY(), y));
        }
        totalScrollY = y;
        updateSelectedItem();
        invalidate();
    }

    private void stopScrolling() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeMessages(MSG_INVALIDATE);
        handler.removeMessages(MSG_SCROLL_FINISHED);
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Cleared so that computeScroll does not call settle after an aborted animation.
        settling = false;
    }

    /**
     * Moves to the nearest item, or reports the item when the wheel already rests on one.
     */
    private void settle() {
        if (items.isEmpty()) {
            return;
        }
        // Nearest multiple of the item height. For totalScrollY 57 and itemHeight 40 that is 40,
        // which is 17 px away, so a 200 ms snap starts and computeScroll calls settle again when
        // it ends, this time reporting the item.
        int target = Math.round(Math.round(totalScrollY / itemHeight()) * itemHeight());
        if (Math.abs(target - totalScrollY) > 1) {
            settling = true;
            scroller.startScroll(0, totalScrollY, 0, target - totalScrollY, 200);
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }
        scrollWheelTo(target);
        if (listener != null) {
            listener.onItemSelect(selectedItem);
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame moves the wheel and asks for the next frame. A
        // finished fling usually stops between items, so settle then adds a snap.
        if (scroller.computeScrollOffset()) {
            scrollWheelTo(scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (settling) {
            settling = false;
            settle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled or empty wheel pass the events on to other views.
        if (!isEnabled() || items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                downY = event.getY();
                lastY = downY;
                dragging = false;
                // Keeps scrolling parents from taking over the vertical drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Moves smaller than the touch slop are ignored. lastY is reset when dragging
                // starts, so the wheel does not jump by the slop distance.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    lastY = y;
                }
                if (dragging) {
                    // Moving the finger up by 10 px adds 10 to the offset, which brings later
                    // items toward the middle.
                    scrollWheelTo(totalScrollY + Math.round(lastY - y));
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocityY = velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        settling = true;
                        // The velocity is negated because a downward fling (positive y velocity)
                        // has to reduce the offset. Without looping the fling stops at the end
                        // items.
                        scroller.fling(0, totalScrollY, 0, Math.round(-velocityY),
                                0, 0, minScrollY(), maxScrollY());
                        ViewCompat.postInvalidateOnAnimation(this);
                    } else {
                        settle();
                    }
                } else {
                    performClick();
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // Number of rows between the tap and the middle, e.g. a tap 1.2 rows below the
                    // centre gives steps 1.
                    int steps = Math.round((event.getY() - centerY) / itemHeight());
                    // In loop mode the target is not wrapped and may lie outside 0..size-1, e.g.
                    // 23 + 1 = 24. Without looping a tap past the end is clamped, and a tap on the
                    // middle item only settles.
                    int target = loop ? selectedItem + steps : normalize(selectedItem + steps);
                    if (target != selectedItem) {
                        timer = new Timer();
                        timer.schedule(new MyTimerTask(this, target, timer), 0, 10);
                    } else {
                        settle();
                    }
                }
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still has to come to rest on an item.
                settle();
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer, pending messages and scroller, so nothing calls back after the view is
        // detached.
        stopScrolling();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxTextWidth = 0;
        for (String item : items) {
            maxTextWidth = Math.max(maxTextWidth, centerPaint.measureText(item == null ? "" : item));
        }
        float labelWidth = timeType == null ? 0 : labelPaint.measureText(timeType) + h / 2f;
        // The label width is added on both sides so the item text stays centred while the label
        // sits to its right, and 2 * h adds margin.
        int desiredWidth = (int) Math.ceil(maxTextWidth + 2 * labelWidth + 2 * h)
                + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) Math.ceil(itemHeight() * VISIBLE_ITEMS)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(desiredWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(desiredHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        if (items.isEmpty() || right <= left || bottom <= top) {
            return;
        }
        float itemHeight = itemHeight();
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        canvas.drawLine(left, centerY - itemHeight / 2, right, centerY - itemHeight / 2, linePaint);
        canvas.drawLine(left, centerY + itemHeight / 2, right, centerY + itemHeight / 2, linePaint);

        // change is the number of whole items scrolled and offset is the pixel remainder, at most
        // half an item either way.
        int change = Math.round(totalScrollY / itemHeight);
        float offset = totalScrollY - change * itemHeight;
        // Rows drawn on each side of the middle. A content height of 5 items gives ceil(2.5) + 1 =
        // 4, so rows -4..4 are drawn and the clip hides the parts that fall outside.
        int half = (int) Math.ceil((bottom - top) / itemHeight / 2f) + 1;
        for (int k = -half; k <= half; k++) {
            int index = initPosition + change + k;
            if (loop) {
                index = normalize(index);
            } else if (index < 0 || index >= items.size()) {
                continue;
            }
            String text = items.get(index) == null ? "" : items.get(index);
            float y = centerY + k * itemHeight - offset;
            float distance = Math.abs(y - centerY) / itemHeight;
            Paint paint;
            if (distance < 0.5f) {
                paint = centerPaint;
            } else {
                paint = outerPaint;
                // The alpha fades with distance but never drops below a quarter: at distance 2
                // with half 4 it is 1 - 2 / 4.5 ≈ 0.56, i.e. 141 of 255.
                paint.setAlpha((int) (255 * Math.max(0.25f, 1f - distance / (half + 0.5f))));
            }
            // Subtracting half of ascent + descent centres the glyphs vertically on y.
            canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }

        if (timeType != null && timeType.length() > 0) {
            String selected = items.get(selectedItem) == null ? "" : items.get(selectedItem);
            // The label starts h / 4 px past the right edge of the selected text, which is centred
            // on centerX.
            float x = centerX + centerPaint.measureText(selected) / 2 + h / 4f;
            canvas.drawText(timeType, x, centerY - (labelPaint.descent() + labelPaint.ascent()) / 2, labelPaint);
        }
        canvas.restore();
    }
}
