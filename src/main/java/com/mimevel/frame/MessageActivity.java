/*
 * Shows a two-page message screen, device messages first and system messages second, with a
 * read-all action for whichever page is showing. initData builds the pager and clears the unread
 * red point by writing the stored flag and posting "noRedPoint" on EventBus. Each page change
 * reloads that page's fragment and switches messageType. The toolbar's right button calls
 * readAllMsg, which sends messageType to the server off the main thread. On a 200 reply it tells
 * the matching fragment to mark all read and clears the red point again. setIndicator reaches into
 * TabLayout by reflection to respace its tabs.
 */
package com.mimevel.frame;

import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.MyFragmetPagerAdapter;
import com.mimevel.apiInfo.MessageReadAllInfo;
import com.mimevel.entity.MessageReadAll;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;
import com.mimevel.utils.CommonUtil;
import com.mimevel.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageActivity extends BaseActivity implements View.OnClickListener{


    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DeviceMsgFragment deviceMsgFragment;
    private SystemMsgFragment systemMsgFragment;
    /**
     * Value sent to the server for the page in view: page 0 (device) sends 1 and page 1 (system)
     * sends 0, so the default 1 matches the pager's opening page.
     */
    private int messageType = 1;            //0 : 系统消息 ; 1:设备消息

    @Override
    protected int bindLayout() {
        return R.layout.activity_message;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        tabLayout = (TabLayout) view.findViewById(R.id.message_tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.message_viewpager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    protected void initData() {
        // The list order fixes the page indexes: device at 0 and system at 1. This matches the
        // title order passed to the adapter and the checks in onPageSelected.
        List<Fragment> list = new ArrayList<>();
        deviceMsgFragment = DeviceMsgFragment.newInstance();
        systemMsgFragment = SystemMsgFragment.newInstance();
        list.add(deviceMsgFragment);
        list.add(systemMsgFragment);
        MyFragmetPagerAdapter myFragmetPagerAdapter = new MyFragmetPagerAdapter(getSupportFragmentManager(), list, getString(R.string.device_msg), getString(R.string.system_msg));
        viewPager.setAdapter(myFragmetPagerAdapter);
        // The true flag lets the tabs rebuild when the adapter's contents change.
        tabLayout.setupWithViewPager(viewPager, true);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to page 1, for example, reloads the system list and sets messageType to
                // 0, so a later read-all targets system messages.
                if (position == 0){

                    deviceMsgFragment.requestData();
                    messageType = 1;
                }else if (position == 1){
                    systemMsgFragment.requestData();
                    messageType = 0;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opening the screen counts as seeing the messages: the stored flag goes false and the
        // "noRedPoint" event tells subscribers to hide their badge.
        SPUtils.put(getApplicationContext(), "isShowRedPoint" , false, "");
        EventBus.getDefault().post("noRedPoint");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mainToolbar_back : finish(); break;
            // Read-all applies only to the page in view, through messageType.
            case R.id.mainToolbar_right : readAllMsg(); break;
        }
    }

    private void readAllMsg() {
        // The dialog opened here is hidden in onNext or onError, whichever ends the request.
        showProgressDialog();

        Observable.create(new ObservableOnSubscribe<MessageReadAllInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<MessageReadAllInfo> e) throws Exception {
                // The body is built at subscription time on the io thread, carrying the phone
                // number as user_id and the current messageType.
                MessageReadAllInfo allInfo = new MessageReadAllInfo();
                MessageReadAllInfo.DataBean data = new MessageReadAllInfo.DataBean();
                data.setUser_id(((BaseApplication)(getApplicationContext())).getPhone());
                data.setIs_read("true");
                data.setMessage_type(messageType);
                allInfo.setData(data);
                e.onNext(allInfo);
            }
        }).flatMap(new Function<MessageReadAllInfo, ObservableSource<MessageReadAll>>() {
            @Override
            public ObservableSource<MessageReadAll> apply(@NonNull MessageReadAllInfo messageReadAllInfo) throws Exception {
                // The token travels as its own argument next to the request body.
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).readAllMessage(
                        ((BaseApplication)(getApplicationContext())).getToken(),
                        messageReadAllInfo
                );
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MessageReadAll>() {
                    private Disposable disposable;
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        // Registered so the activity can drop the request; it is removed again
                        // once a reply or an error arrives.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull MessageReadAll messageReadAll) {
                        removeDisposable(disposable);
                        // Code 200 marks the matching fragment's list read and clears the red
                        // point, 401 sends the user back to login, and any other code shows a
                        // request-error toast. A null reply only hides the dialog.
                        if (messageReadAll != null){
                            if (messageReadAll.getCode() == 200){
                                // messageType is read again when the reply arrives, so the
                                // fragment updated is the one for the page shown at that moment.
                                if (messageType == 0){
                                    systemMsgFragment.readAll();

                                }else if (messageType == 1) {
                                    deviceMsgFragment.readAll();
                                }

                                SPUtils.put(getApplicationContext(), "isShowRedPoint", false, "");
                                EventBus.getDefault().post("noRedPoint");
                            }else if (messageReadAll.getCode() == 401){
                                resetLogin(MessageActivity.this);
                            }else {
                                CommonUtil.showToast(getApplicationContext(), R.string.request_error);
                            }
                        }
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        removeDisposable(disposable);
                        hideProgressDialog();
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sets left and right margins (in dp) on every tab of the given TabLayout via reflection.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Reads TabLayout's private mTabStrip field, the LinearLayout holding the tab views. If
        // the field is missing or unreadable, the method prints the stack trace and returns
        // without changing any tab.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        // Needed because the field is private.
        tabStrip.setAccessible(true);
        LinearLayout llTab;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }

        // Converts dp to pixels with the system display metrics and truncates the result. For
        // example, 3 dp at density 1.5 gives 4.5, stored as 4 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            // Each tab loses its padding and gets width 0 with weight 1, so all tabs share the
            // strip's width equally before the margins are taken off.
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    @Override
    protected void getToolbarView(View toolbar) {
        super.getToolbarView(toolbar);
        ImageView toolbar_back = (ImageView) toolbar.findViewById(R.id.mainToolbar_back);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.mainToolbar_title);
        // The right text acts as the read-all button; it and the back icon both route to onClick.
        TextView toolbar_right = (TextView) toolbar.findViewById(R.id.mainToolbar_right);
        toolbar_title.setText(R.string.message);
        toolbar_right.setText(R.string.readAll);
        toolbar_back.setVisibility(View.VISIBLE);
        toolbar_title.setVisibility(View.VISIBLE);
        toolbar_right.setVisibility(View.VISIBLE);
        toolbar_back.setOnClickListener(this);
        toolbar_right.setOnClickListener(this);
    }
}
