package com.mimevel.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Ruler picker for an hour or a minute, with the same API as {@link TempSelectedView}. The
 * callers work in tenths: initViewParam(hour * 10, 0, 230, 10) gives one tick per unit and a
 * label every 10 units, shown as the two-digit hour ("00".."23"); the listener value is divided
 * by 10 again.
 */
public class TimeSelectedView extends TempSelectedView {

    public TimeSelectedView(Context context) {
        super(context);
    }

    public TimeSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeSelectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String formatLabel(float tickValue) {
        // Integer division drops the tenths, so tick 230 shows "23" and ticks 150 to 159 all show
        // "15"; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d", Math.round(tickValue) / 10);
    }
}
