/*
 * Extends the platform SeekBar to draw a percent bubble on the thumb while the user drags. The
 * constructor installs the single platform listener on itself. Its callbacks toggle the tracking
 * flag that onDraw reads and forward every event to the bubble listener. Clients therefore
 * register through setOnBubbleSeekBarChangeListener, because calling setOnSeekBarChangeListener
 * would replace the internal listener and the bubble would never appear.
 */
package com.mimevel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * SeekBar that shows its value in percent in a round bubble over the thumb while it is dragged.
 * The range is 0..1000 unless the layout sets android:max. Listen with
 * {@link #setOnBubbleSeekBarChangeListener}.
 */
public class BubbleSeekBar extends SeekBar {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private OnBubbleSeekBarChangeListener bubbleListener;
    private boolean tracking;

    private final Paint bubblePaint;
    private final Paint textPaint;
    private final float bubbleRadius;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The raw android:max attribute is checked so that a layout value wins over the default of
        // 1000.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "max") == null) {
            setMax(1000);
        }
        // The bubble radius is the 15dp minimum converted to pixels; onDraw enlarges it only for
        // wide text.
        bubbleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics());

        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setColor(0xFFFC6581);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));

        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (bubbleListener != null) {
                    bubbleListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Invalidating right after the flag changes makes the bubble appear as the drag
                // starts and vanish as it ends, without waiting for a progress change.
                tracking = true;
                invalidate();
                if (bubbleListener != null) {
                    bubbleListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                invalidate();
                if (bubbleListener != null) {
                    bubbleListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public void setOnBubbleSeekBarChangeListener(OnBubbleSeekBarChangeListener listener) {
        this.bubbleListener = listener;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable thumb = getThumb();
        if (!tracking || thumb == null) {
            return;
        }
        Rect bounds = thumb.getBounds();
        // The thumb bounds are relative to the track, which begins at the left padding minus the
        // thumb offset, so adding these gives the thumb centre in view coordinates.
        float cx = getPaddingLeft() - getThumbOffset() + bounds.exactCenterX();
        float cy = getPaddingTop() + bounds.exactCenterY();
        // Example: progress 250 of max 1000 gives 250 * 100 / 1000 = 25, shown as "25%".
        // Math.max(1, ...) prevents division by zero when max is 0.
        String text = Math.round(getProgress() * 100f / Math.max(1, getMax())) + "%";
        // The radius stays at 15dp unless half the text width plus a quarter radius is larger.
        // E.g. with a 45px radius, text 80px wide gives 40 + 11.25 = 51.25px.
        float radius = Math.max(bubbleRadius, textPaint.measureText(text) / 2 + bubbleRadius / 4);
        canvas.drawCircle(cx, cy, radius, bubblePaint);
        // Shifting the baseline by half of (descent + ascent) centres the glyphs vertically on cy.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    /**
     * Same callbacks as SeekBar.OnSeekBarChangeListener.
     */
    public interface OnBubbleSeekBarChangeListener {

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
