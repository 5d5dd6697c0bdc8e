package com.mimevel.frame;

import android.os.Bundle;

/**
 * The device history chart of WeekFragment over the last 24 hours.
 */
public class TodayFragment extends WeekFragment {

    public static TodayFragment newInstance(String str) {
        Bundle bundle = new Bundle();
        TodayFragment fragment = new TodayFragment();
        bundle.putSerializable("deviceId" , str);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected long historySpan() {
        // 24 × 60 × 60 × 1000 = 86,400,000 ms; the final 1000L makes the product long.
        return 24 * 60 * 60 * 1000L;
    }
}
