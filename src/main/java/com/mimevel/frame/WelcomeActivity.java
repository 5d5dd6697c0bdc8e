/*
 * Splash screen: on start it launches MyService and loads the saved password and token into
 * BaseApplication, using fixed defaults when either is empty. It then branches on the
 * "isFirstOpen" flag. A first run waits 2.5 seconds and goes to GuideActivity. Later runs check
 * for a saved phone and token, ask WelcomePresenter for the device list when both exist, and after
 * 2.6 seconds open MainActivity or LoginActivity. The device list arrives asynchronously through
 * devicesSuccess into allDeviceBean, which the later timer reads, so it reaches MainActivity only
 * if the request answers before the timer fires.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elrorio.smarthome.manager.MyService;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.entity.AllDeviceBean;
import com.mimevel.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends BaseActivityIml<WelcomeContract.WelcomeView, WelcomePresenter> implements WelcomeContract.WelcomeView {

    /**
     * Set only by devicesSuccess and read by the handNoFirst timer; stays null when the request
     * fails, finds no devices or is still pending.
     */
    private AllDeviceBean allDeviceBean;

    @Override
    protected WelcomePresenter createPresenter() {
        // The presenter gets the token saved at this moment; unlike initData, an empty token is
        // passed on as is, without the default substitution.
        String token = (String) SPUtils.get(getApplicationContext(), "token", "", "");
        return new WelcomePresenter(token);
    }

    @Override
    protected void initData() {
        super.initData();
        startService(new Intent(this, MyService.class));
        getMToolbar().setVisibility(View.GONE);
        // The value stored under "password" is held in the local named phone and, like the token,
        // replaced by a fixed default when empty, so BaseApplication always receives a non-empty
        // string.
        String phone = (String) SPUtils.get(getApplicationContext(), "password", "", "");
        if(TextUtils.isEmpty(phone)){
            phone = "YOUR_DEFAULT_PASSWORD";
        }
        String token = (String) SPUtils.get(getApplicationContext(), "token", "", "");
        if(TextUtils.isEmpty(token)){
            token = "YOUR_DEFAULT_TOKEN";
        }
        ((BaseApplication) getApplicationContext()).setPassword(phone);
        ((BaseApplication) getApplicationContext()).setToken(token);
        // Defaults to true, so an install with no saved flag takes the guide path; this class
        // never writes the flag back.
        boolean isFrist = (boolean) SPUtils.get(getApplicationContext(), "isFirstOpen", true, "");
        if (isFrist) {
            String loginPhone = (String) SPUtils.get(getApplicationContext(), "phone", "", "");
            ((BaseApplication) getApplicationContext()).setPhone(loginPhone);
            handFirst();
        } else {
            // isLogin also stores the saved phone in BaseApplication, which is why getPhone on the
            // next line returns it.
            boolean isbol = isLogin();
            if(isbol) {
                // Started before the timer so the response has up to 2.6 seconds to fill
                // allDeviceBean.
                requestDevices(((BaseApplication) getApplicationContext()).getPhone());
            }
            handNoFirst(isbol);
        }
    }

    @Override
    public void requestDevices(String phone) {
        getMPresenter().requestDevices(phone);
    }

    @Override
    public void devicesSuccess(AllDeviceBean allDeviceBean) {
        this.allDeviceBean = allDeviceBean;
    }

    private void handFirst() {
        // The timer emits a single value after the delay, and observeOn moves onNext to the main
        // thread so navigation and finish run on the UI thread.
        Observable.timer(2500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            private Disposable disposable;
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                // Registered with the base class while the timer is pending and removed again once
                // it emits, fails or completes.
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull Long aLong) {
                removeDisposable(disposable);
                startActivity(GuideActivity.class);
                finish();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
            }

            @Override
            public void onComplete() {
                removeDisposable(disposable);
            }
        });
    }

    private void handNoFirst(final boolean isLogin) {
        Observable.timer(2600, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            private Disposable disposable;
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull Long aLong) {
                removeDisposable(disposable);
                if (isLogin) {
                    Bundle bundle = new Bundle();
                    // Null when the device request failed, found no devices or had not answered
                    // yet; MainActivity then gets a bundle without "deviceData".
                    if(allDeviceBean != null){
                        bundle.putSerializable("deviceData", allDeviceBean);
                    }
                    startActivity(MainActivity.class, bundle);
                    finish();
                } else {
                    startActivity(LoginActivity.class);
                    finish();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                removeDisposable(disposable);
            }

            @Override
            public void onComplete() {
                removeDisposable(disposable);
            }
        });
    }

    /**
     * Logged in means both a saved phone and a saved token are non-empty; a phone without a token
     * sends the user to LoginActivity. The phone is copied into BaseApplication either way.
     */
    private boolean isLogin() {
        String phone = (String) SPUtils.get(getApplicationContext(), "phone", "", "");
        String token = (String) SPUtils.get(getApplicationContext(), "token", "", "");
        ((BaseApplication) getApplicationContext()).setPhone(phone);
        return !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(token);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_welcome;
    }

    /**
     * The progress and error callbacks are empty here, so a failed device request is ignored and
     * navigation proceeds on the timer alone.
     */
    @Override
    public void showMyProgressDialog() {

    }

    @Override
    public void hideMyProgressDialog() {

    }

    @Override
    public void loadFail(String err) {

    }

    @Override
    public void otherRequestInfo(int code, String msg) {

    }

    @Override
    protected boolean isButtomBarAlpha() {
        return true;
    }

    @Override
    protected void getToolbarView(View view) {
        initAlpha();
        super.getToolbarView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the device data reference when the activity is destroyed.
        if(allDeviceBean != null){
            allDeviceBean = null;
        }
    }
}
