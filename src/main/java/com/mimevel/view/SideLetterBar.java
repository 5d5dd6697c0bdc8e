/*
 * Draws 27 index entries stacked in equal slots and maps the touch y to a slot. choose holds the
 * highlighted slot and showBg the pressed background; onTouchEvent sets both and invalidates, and
 * onDraw reads them. The listener and overlay are updated only when the slot under the finger
 * changes during a press. When the press ends, the highlight is cleared and the overlay is hidden.
 */
package com.mimevel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A–Z index bar (plus "#" for entries that do not start with a letter, see
 * PinyinUtils.getFirstLetter). Touching or sliding over it reports the letter under the finger
 * once per change to the {@link OnLetterChangedListener}, highlights it, and shows it in the
 * overlay TextView (if one is set) until the finger lifts.
 */
public class SideLetterBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * -1 means nothing is pressed. Resetting to it on up or cancel makes the next press report its
     * first letter even if it matches the previous one.
     */
    private int choose = -1;
    private boolean showBg;
    private final Paint paint;
    private final float maxTextSize;
    private OnLetterChangedListener onLetterChangedListener;
    private TextView overlay;

    public SideLetterBar(Context context) {
        this(context, null);
    }

    public SideLetterBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideLetterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
    }

    /**
     * TextView that shows the touched letter, visible while the bar is touched.
     */
    public void setOverlay(TextView overlay) {
        this.overlay = overlay;
    }

    public void setOnLetterChangedListener(OnLetterChangedListener onLetterChangedListener) {
        this.onLetterChangedListener = onLetterChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is twice the maximum text size, and the height gives each letter 1.5 times it.
        // E.g. 12sp at density 3 is 36px, so the height is round(36 * 1.5 * 27) = 1458px plus
        // padding.
        int desiredWidth = Math.round(maxTextSize * 2) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = Math.round(maxTextSize * 1.5f * LETTERS.length) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = getPaddingTop();
        int contentHeight = getHeight() - top - getPaddingBottom();
        // Slots divide the content height evenly, and the text is capped at 80% of a slot. E.g.
        // 540px / 27 = 20px slots give 16px text when the 12sp maximum is larger.
        float singleHeight = contentHeight / (float) LETTERS.length;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        if (showBg) {
            canvas.drawColor(0x1A000000);
        }
        paint.setTextSize(Math.min(maxTextSize, singleHeight * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xFFFC6581 : 0xFF666666);
            paint.setFakeBoldText(i == choose);
            float centerY = top + singleHeight * i + singleHeight / 2;
            // Offsetting the baseline by half of (descent + ascent) centres each letter vertically
            // in its slot.
            canvas.drawText(LETTERS[i], centerX, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view with no content height cannot map y to a slot, and dividing by it would fail, so
        // touches are declined.
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentHeight <= 0) {
            return false;
        }
        // Example: content height 540, top padding 0 and y 100 give 100 / 540 * 27 = 5.0, which is
        // index 5, "F". A finger slid above or below the bar is clamped to "A" or "#".
        int index = (int) ((event.getY() - getPaddingTop()) / contentHeight * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                showBg = true;
                if (getParent() != null) {
                    // The parent is told not to intercept, so sliding along the bar does not
                    // scroll a surrounding list.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (index != choose) {
                    choose = index;
                    if (onLetterChangedListener != null) {
                        onLetterChangedListener.onLetterChanged(LETTERS[index]);
                    }
                    if (overlay != null) {
                        overlay.setText(LETTERS[index]);
                        overlay.setVisibility(VISIBLE);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                showBg = false;
                choose = -1;
                if (overlay != null) {
                    overlay.setVisibility(GONE);
                }
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Only a real up counts as a click; a cancel just clears the state.
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The override only delegates to super, so the call on ACTION_UP runs the standard click
     * handling, including click listeners and accessibility events.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface OnLetterChangedListener {

        void onLetterChanged(String letter);
    }
}
