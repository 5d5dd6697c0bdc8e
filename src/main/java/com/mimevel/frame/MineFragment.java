/*
 * Builds the Mine tab and keeps two pieces of state: the red-dot view and the avatar URL. initData
 * restores the dot from the stored isShowRedPoint flag and asks for the profile; requestUserInfo
 * keeps head_img_url from a 200 reply or resets the login on 401. EventBus strings toggle the dot
 * or, after an avatar upload, repeat the request. The twelve entries share one click handler that
 * opens a screen, sometimes with an intention extra, or signs out by unbinding push, clearing the
 * credentials and broadcasting exitlogin.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.mimevel.BaseApplication;
import com.mimevel.BaseFragment;
import com.mimevel.R;
import com.mimevel.apiInfo.UserInfo;
import com.mimevel.entity.User;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;
import com.mimevel.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The fourth tab of MainActivity: the entries to the account, device, gateway, share, message,
 * log and settings screens, and sign-out. The message entry carries the unread red dot. The
 * profile's avatar URL (login_after/userinfo, asked again after an upload) goes to Personal info.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Dot on the message entry; it is set in findView, so showRedPoint must not run before
     * findView.
     */
    private View redPoint;

    /**
     * Avatar URL from the last successful profile reply; it is null until then, so a tap on
     * Personal info before that reply sends a null extra.
     */
    private String iconUrl;

    /**
     * The arguments are an empty Bundle; this class reads none of them.
     */
    public static MineFragment newInstance() {
        Bundle args = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int bindLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void getToolbarView(View toolbar) {
        super.getToolbarView(toolbar);
        TextView textTitle = findViewById(toolbar, R.id.mainToolbar_title);
        textTitle.setText(R.string.tab_mine);
        textTitle.setVisibility(View.VISIBLE);
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        // Registered here and unregistered in onDestroyView, so events reach the fragment only
        // while its view exists; EventBus throws if the same subscriber is registered twice
        // without an unregister in between.
        EventBus.getDefault().register(this);
        redPoint = findViewById(view, R.id.mine_redPoint);
        // Every id here shares onClick, and an id added here needs a matching case there.
        int[] entries = {R.id.mine_personalInfo, R.id.mine_myDevice, R.id.mine_myGateway, R.id.mine_myShare,
                R.id.mine_message, R.id.mine_operateLog, R.id.mine_historyLog, R.id.mine_clearDeviceData,
                R.id.mine_setServerIp, R.id.mine_feedback, R.id.mine_aboutUs, R.id.mine_signOut};
        for (int id : entries) {
            findViewById(view, id).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        // Only the starting state comes from storage; later changes arrive through handEventbus.
        showRedPoint((boolean) SPUtils.get(getContext().getApplicationContext(), "isShowRedPoint", false, ""));
        requestUserInfo();
    }

    private void requestUserInfo() {
        BaseApplication application = (BaseApplication) getContext().getApplicationContext();
        UserInfo userInfo = new UserInfo();
        UserInfo.DataBean data = new UserInfo.DataBean();
        // The profile is looked up by the phone number held by the application, sent as user_id,
        // together with the stored token.
        data.setUser_id(application.getPhone());
        userInfo.setData(data);
        // The request runs on an IO thread and its reply is handled on the main thread, where
        // fields and views may be touched.
        RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).userInfo(application.getToken(), userInfo)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<User>() {

            private Disposable disposable;

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                // The subscription is kept through addDisposable and released through
                // removeDisposable when a reply or an error arrives.
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull User user) {
                removeDisposable(disposable);
                // Only a 200 reply that carries data updates iconUrl; other codes apart from 401
                // leave the previous URL in place.
                if (user.getCode() == 200 && user.getData() != null) {
                    iconUrl = user.getData().getHead_img_url();
                } else if (user.getCode() == 401) {
                    // Code 401 means the login has expired, and resetLogin is given the host
                    // activity.
                    resetLogin(getActivity());
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // A failed request is not shown to the user, and iconUrl keeps its previous value.
                removeDisposable(disposable);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_personalInfo:
                Intent personalInfo = new Intent(getActivity(), PersonalInfoActivity.class);
                personalInfo.putExtra("iconUrl", iconUrl);
                startActivity(personalInfo);
                break;
            case R.id.mine_myDevice:
                open(MyDeviceActivity.class, null);
                break;
            case R.id.mine_myGateway:
                open(MyGatewayActivity.class, null);
                break;
            case R.id.mine_myShare:
                open(MyShareActivity.class, null);
                break;
            case R.id.mine_message:
                open(MessageActivity.class, null);
                break;
            case R.id.mine_operateLog:
                // Both log entries open DevicesActivity and differ only in the intention extra,
                // operateLog or historyLog.
                open(DevicesActivity.class, "operateLog");
                break;
            case R.id.mine_historyLog:
                open(DevicesActivity.class, "historyLog");
                break;
            case R.id.mine_clearDeviceData:
                open(ClearDeviceDataActivity.class, null);
                break;
            case R.id.mine_setServerIp:
                open(SetServerIpActivity.class, null);
                break;
            case R.id.mine_feedback:
                open(FeedbackActivity.class, null);
                break;
            case R.id.mine_aboutUs:
                open(AboutUsActivity.class, null);
                break;
            case R.id.mine_signOut:
                signOut();
                break;
        }
    }

    /**
     * The intention extra is added only when one is given, so the other screens get an intent
     * without it.
     */
    private void open(Class<?> screen, String intention) {
        Intent intent = new Intent(getActivity(), screen);
        if (intention != null) {
            intent.putExtra("intention", intention);
        }
        startActivity(intent);
    }

    /** Unbinds the push account, clears the credentials and returns to Login, which restarts the gateway service. */
    private void signOut() {
        // Both callbacks ignore the unbind result, and sign-out carries on at once without waiting
        // for it.
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailed(String s, String s1) {
            }
        });
        deleteLoginInfo();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // The exitlogin marker goes to LoginActivity as the info extra, and the same string is
        // then posted on EventBus to other subscribers.
        intent.putExtra("info", "exitlogin");
        startActivity(intent);
        EventBus.getDefault().post("exitlogin");
    }

    private void showRedPoint(boolean show) {
        redPoint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventbus(String event) {
        // receive_message shows the dot, noRedPoint hides it, and uploadSuccess asks for the
        // profile again so iconUrl holds the new avatar; any other string, exitlogin among them,
        // is ignored.
        if ("receive_message".equals(event)) {
            showRedPoint(true);
        } else if ("noRedPoint".equals(event)) {
            showRedPoint(false);
        } else if ("uploadSuccess".equals(event)) {
            requestUserInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in findView, so each view registers and unregisters exactly
        // once.
        EventBus.getDefault().unregister(this);
    }
}
