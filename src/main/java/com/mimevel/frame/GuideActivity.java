/*
 * Shows a four-page introduction pager, with four dot indicators that follow the current page and
 * a skip link. Setup runs through the base activity's hooks: findView builds the pages and
 * registers with EventBus, initListener wires the page and click listeners, and initData records
 * that the guide has been shown. Skipping opens the main screen when both a phone number and a
 * token are stored, otherwise the login screen. The last page posts the string "finish" over
 * EventBus, which this activity receives on the main thread and uses to close itself; it
 * unregisters in onDestroy.
 */
package com.mimevel.frame;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.GuideAdapter;
import com.mimevel.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuideActivity extends BaseActivity implements View.OnClickListener{
    private ViewPager viewPager;
    private ImageView point1;
    private ImageView point2;
    private ImageView point3;
    private ImageView point4;
    private TextView skip;

    @Override
    protected int bindLayout() {
        return R.layout.activity_guide;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        // Registration here is paired with the unregister in onDestroy; without it the "finish"
        // event from the last page would never close this activity.
        EventBus.getDefault().register(this);

        viewPager = (ViewPager) findViewById(view, R.id.guide_viewpager);
        point1 = (ImageView) findViewById(view, R.id.guide_point1);
        point2 = (ImageView) findViewById(view, R.id.guide_point2);
        point3 = (ImageView) findViewById(view, R.id.guide_point3);
        point4 = (ImageView) findViewById(view, R.id.guide_point4);
        skip = (TextView) findViewById(view, R.id.guide_skip);

        // The pager does not report page 0 through onPageSelected when it first appears, so the
        // first dot is selected by hand.
        point1.setSelected(true);

        // The list order sets the page indexes, which must match cases 0 to 3 in onPageSelected
        // and the order of the four dots.
        List<Fragment> list = new ArrayList<>();
        list.add(GuideFragment_1.newInstance());
        list.add(GuideFragment_2.newInstance());
        list.add(GuideFragment_3.newInstance());
        list.add(GuideFragment_4.newInstance());

        GuideAdapter adapter = new GuideAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        viewPager.addOnPageChangeListener(new PageChangeListener());
        skip.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Stores false under "isFirstOpen" as soon as the guide is shown, whether or not the user
        // reaches the end.
        SPUtils.put(getApplicationContext(), "isFirstOpen", false, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.guide_skip:
                // isLogin also stores the phone in the application object as a side effect, even
                // when it returns false.
                if(isLogin()){
                    startActivity(MainActivity.class);
                }else {
                    startActivity(LoginActivity.class);
                }
                // Finishing means Back from the next screen does not return to the guide.
                finish();
                break;
        }
    }

    @Override
    protected void getToolbarView(View view) {
        initAlpha();
        super.getToolbarView(view);
        getMToolbar().setBackgroundColor(Color.WHITE);
        // The toolbar is hidden, so the white background set above is not visible on this screen.
        view.setVisibility(View.GONE);
    }

    @Override
    protected boolean isButtomBarAlpha() {
        return true;
    }

    /**
     * 判断用户是不是登陆过了
     */
    private boolean isLogin() {
        // Missing keys come back as empty strings.
        String phone = (String) SPUtils.get(getApplicationContext(), "phone", "", "");
        String token = (String) SPUtils.get(getApplicationContext(), "token", "", "");

        ((BaseApplication) getApplicationContext()).setPhone(phone);

        // Both values are required; a stored phone with an empty token returns false and the user
        // is sent to login.
        if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(token)){
            return false;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventbus(String data){
        // Any other string posted on the bus is ignored.
        if("finish".equals(data)){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the base teardown so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Exactly one dot ends up selected; positions outside 0 to 3 change nothing.
            switch (position){
                case 0:
                    point1.setSelected(true);
                    point2.setSelected(false);
                    point3.setSelected(false);
                    point4.setSelected(false);
                    break;
                case 1:
                    point1.setSelected(false);
                    point2.setSelected(true);
                    point3.setSelected(false);
                    point4.setSelected(false);
                    break;
                case 2:
                    point2.setSelected(false);
                    point3.setSelected(true);
                    point1.setSelected(false);
                    point4.setSelected(false);
                    break;
                case 3:
                    point3.setSelected(false);
                    point4.setSelected(true);
                    point1.setSelected(false);
                    point2.setSelected(false);
                    break;
            }
        }
    }
}
