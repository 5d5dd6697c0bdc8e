package com.mimevel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Two-tab pager adapter of the message screen. The titles are returned by getPageTitle, which
 * TabLayout.setupWithViewPager uses as tab texts: title0 for page 0, title1 for page 1.
 */
public class MyFragmetPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String title0;
    private String title1;

    public MyFragmetPagerAdapter(FragmentManager fm, List<Fragment> fragments, String title0, String title1) {
        super(fm);
        this.fragments = fragments;
        this.title0 = title0;
        this.title1 = title1;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, and then no titles are requested.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only two titles exist. With more than two fragments, position 2 onward gets a null title
        // and those tabs show no text.
        switch (position) {
            case 0:
                return title0;
            case 1:
                return title1;
            default:
                return null;
        }
    }
}
