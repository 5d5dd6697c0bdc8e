package com.mimevel.frame;

import android.os.Bundle;

/**
 * The device history chart of WeekFragment over the last 30 days.
 */
public class MonthFragment extends WeekFragment {

    public static MonthFragment newInstance(String str) {
        Bundle bundle = new Bundle();
        MonthFragment fragment = new MonthFragment();
        bundle.putSerializable("deviceId" , str);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected long historySpan() {
        // 30 × 86,400,000 = 2,592,000,000 ms, beyond int range; the final 1000L makes the product
        // long.
        return 30 * 24 * 60 * 60 * 1000L;
    }
}
