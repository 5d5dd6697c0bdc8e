/*
 * Feeds a ViewPager from a fragment list, mapping each page position straight to the list index.
 */
package com.mimevel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter of the onboarding guide: one page per fragment, in list order.
 */
public class GuideAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference, so later changes to the caller's list show up here.
     */
    private List<Fragment> fragments;

    public GuideAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages rather than throwing.
        return fragments == null ? 0 : fragments.size();
    }
}
