/*
 * Hosts a three-tab history screen (today, week and month) for one device, whose id comes from the
 * "deviceId" extra of the launching intent. Selecting a tab maps its position to a tag, and
 * showFrament hides the fragment on display, adds the tagged fragment on first use and shows it.
 * Each tab's fragment is therefore created once and then kept. The listener is attached before the
 * tabs are added, because TabLayout selects the first tab added and that selection is what first
 * shows TodayFragment.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevel.BaseActivity;
import com.mimevel.R;

public class HistoryLogActivity extends BaseActivity {
    /**
     * Tag of the fragment on display; null until the first tab is selected.
     */
    private String mCurrentShowFragmentTag;
    private String deviceId;

    @Override
    protected int bindLayout() {
        return R.layout.activity_history_log;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);

        Intent intent = getIntent();
        if(intent != null){
            // Stays null if the extra is missing; it is passed unchanged to each history fragment.
            deviceId = intent.getStringExtra("deviceId");
        }

        TabLayout abLayout = view.findViewById(R.id.myHistory_abLayout);
        // Must be attached before addTab below, or the automatic selection of the first tab would
        // show no fragment.
        abLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int title = tab.getPosition();
                onTabItemSelected(title);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        abLayout.addTab(abLayout.newTab().setCustomView(R.layout.tablayout_item_today));
        abLayout.addTab(abLayout.newTab().setCustomView(R.layout.tablayout_item_week));
        abLayout.addTab(abLayout.newTab().setCustomView(R.layout.tablayout_item_month));
    }

    private void onTabItemSelected(int tabItem) {
        // Positions follow the order in which the tabs are added below: today, week, month.
        switch (tabItem){
            case 0:
                showFrament("TodayFragment");
                break;
            case 1:
                showFrament("WeekFragment");
                break;
            case 2:
                showFrament("MonthFragment");
                break;
        };
    }

    private void showFrament(String tag) {
        FragmentManager manager = getSupportFragmentManager();
        // On the first call the tag is null, so any other restored fragment is hidden instead.
        Fragment currentFragment = manager.findFragmentByTag(mCurrentShowFragmentTag);
        // Looking up by tag first reuses a fragment the manager already holds, for example one
        // restored after recreation, instead of adding a duplicate.
        Fragment showFragment = manager.findFragmentByTag(tag);
        if(showFragment == null){
            showFragment = getnewFragment(tag);
        }

        FragmentTransaction transaction = manager.beginTransaction();
        if(currentFragment != null){
            transaction.hide(currentFragment);
        } else {
            for (Fragment other : manager.getFragments()) {
                if (other != showFragment) {
                    transaction.hide(other);
                }
            }
        }
        // Added only once, under its tag, so later switches just hide and show.
        if(!showFragment.isAdded()){
            transaction.add(R.id.myHistory_container, showFragment, tag);
        }
        transaction.show(showFragment);
        // Allows the switch even after the activity state has been saved, at the cost of the
        // change being lost if that state is restored.
        transaction.commitAllowingStateLoss();
        // Recorded after the commit so that the next switch hides this fragment.
        mCurrentShowFragmentTag = tag;
    }

    /**
     * Builds a new fragment for deviceId for each of the three tags that onTabItemSelected
     * produces.
     */
    private Fragment getnewFragment(String tag) {
        Fragment fragment = null;
        switch (tag){
            case "TodayFragment":
                fragment = TodayFragment.newInstance(deviceId);
                break;
            case "WeekFragment":
                fragment = WeekFragment.newInstance(deviceId);
                break;
            case "MonthFragment":
                fragment = MonthFragment.newInstance(deviceId);
                break;
        }
        return fragment;
    }

    @Override
    protected void getToolbarView(View view) {
        super.getToolbarView(view);
        ImageView back = view.findViewById(R.id.mainToolbar_back);
        TextView title = view.findViewById(R.id.mainToolbar_title);
        title.setText(R.string.history_log);
        title.setVisibility(View.VISIBLE);
        view.setBackgroundColor(Color.WHITE);
        // Both the inflated toolbar view and the toolbar itself are set to white.
        getMToolbar().setBackgroundColor(Color.WHITE);
    }
}
