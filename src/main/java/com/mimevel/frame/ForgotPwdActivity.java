/*
 * A password-reset screen that works as the view half of a presenter pair with ForgotPwdPresenter.
 * The user picks a region through AreaCodeActivity, requests a verification code, and then submits
 * phone, code and new password. Input checks happen here, and the network work goes to the
 * presenter, which calls back into the ForgotPwdView methods (getCodeSuccess, requestSuccess,
 * modifyPwdFailed, chechCodeFailed, otherRequestInfo, loadFail). A successful code request starts
 * a 60-second countdown that keeps the get-code button locked through its selected state.
 */
package com.mimevel.frame;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.entity.AreaCode;
import com.mimevel.utils.CommonUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/***
 * 忘记密码界面
 */
public class ForgotPwdActivity extends BaseActivityIml<ForgotPwdContract.ForgotPwdView, ForgotPwdPresenter>
        implements ForgotPwdContract.ForgotPwdView,
        View.OnClickListener {
    private EditText userPhone, userPwd, userCode;
    private TextView getCode, region, goModifyPwd;
    /**
     * Holds only the countdown subscription. onComplete disposes it, and so does onDestroy if the
     * screen closes mid-countdown.
     */
    private Disposable disposable;
    /**
     * Dialling code sent with getCode. It stays 86 until AreaCodeActivity returns a different one.
     */
    private int regionCode = 86;
    private RelativeLayout forgotPwd_bg;

    @Override
    protected int bindLayout() {
        return R.layout.activity_forgot_paw;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);

        forgotPwd_bg = (RelativeLayout) findViewById(view, R.id.forgotPwd_bg);

        region = (TextView) findViewById(view, R.id.forgetPwd_region);
        userPhone = (EditText) findViewById(view, R.id.forgetPwd_phone);
        userCode = (EditText) findViewById(view, R.id.forgetPwd_checkCode);
        getCode = (TextView) findViewById(view, R.id.forgetPwd_getCode);
        userPwd = (EditText) findViewById(view, R.id.forgetPwd_password);
        goModifyPwd = (TextView) findViewById(view, R.id.forgetPwd_go);
    }

    @Override
    protected void initListener() {
        super.initListener();
        forgotPwd_bg.setOnClickListener(this);
        region.setOnClickListener(this);
        getCode.setOnClickListener(this);
        goModifyPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgotPwd_bg:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(forgotPwd_bg.getWindowToken(), 0);
                break;
            case R.id.forgetPwd_region:
                Intent intent = new Intent(this, AreaCodeActivity.class);
                // Request code 22 is the value onActivityResult checks for before reading the
                // chosen area code.
                startActivityForResult(intent, 22);
                break;
            case R.id.forgetPwd_getCode:
                // While the countdown runs the button is selected, so taps are ignored until
                // onComplete clears it.
                if (!getCode.isSelected())
                    getCode();
                break;
            case R.id.forgetPwd_go:
                forgotPwd();
                break;
        }
    }

    @Override
    public void showMyProgressDialog() {
        showProgressDialog();
    }

    @Override
    public void hideMyProgressDialog() {
        hideProgressDialog();
    }

    @Override
    public void getCode() {
        String phone = userPhone.getText().toString().trim();
        // The region label is checked before the phone number, so an empty label stops the request
        // even though regionCode has a default.
        if (TextUtils.isEmpty(region.getText().toString().trim())) {
            CommonUtil.showToast(getApplicationContext(), R.string.select_region);
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            CommonUtil.showToast(getApplicationContext(), R.string.input_phone);
            return;
        }
        // Only phone and regionCode are passed. countDown starts only when the presenter calls
        // getCodeSuccess.
        getMPresenter().getCode(phone, regionCode);
    }

    @Override
    public void getCodeSuccess() {
        countDown();
    }

    @Override
    public void forgotPwd() {
        String phone = userPhone.getText().toString().trim();
        String code = userCode.getText().toString().trim();
        String pwd = userPwd.getText().toString().trim();
        // The checks run in a fixed order (phone, code, password, password length), and only the
        // first failure is shown.
        if (TextUtils.isEmpty(phone)) {
            CommonUtil.showToast(getApplicationContext(), R.string.input_phone);
            return;
        }

        if (TextUtils.isEmpty(code)) {
            CommonUtil.showToast(getApplicationContext(), R.string.input_checkCode);
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            CommonUtil.showToast(getApplicationContext(), R.string.input_newPassword);
            return;
        }

        // Length is counted in bytes from getBytes, not in characters, and must be 6 to 15. For
        // example, "abc123" is 6 bytes and passes. Under the default UTF-8 on Android, a Chinese
        // character counts as 3 bytes.
        if (pwd.getBytes().length < 6 || pwd.getBytes().length > 15) {
            CommonUtil.showToast(getApplicationContext(), R.string.NEWpwd_style_error);
            return;
        }

        // Keeps characters 8 through 23, 16 in total, of the string getMd5Value returns. Only this
        // hashed form, never the typed password, goes to the presenter.
        String md5pwd = CommonUtil.getMd5Value(pwd).substring(8, 24);

        // 设置新密码,先校验验证码
        getMPresenter().checkCode(phone, md5pwd, code);
    }

    @Override
    public void chechCodeFailed() {
        CommonUtil.showToast(getApplicationContext(), R.string.checkCode_error);
    }

    @Override
    public void requestSuccess() {
        CommonUtil.showToast(getApplicationContext(),R.string.modify_pwd_success);
        finish();
    }

    @Override
    public void modifyPwdFailed() {
        CommonUtil.showToast(getApplicationContext(), R.string.modify_pwd_failed);
    }

    @Override
    public void loadFail(String mes) {
        // Every load failure shows no_net_info to the user, whatever the message says. The message
        // is only written to the log on the next line.
        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
        CommonUtil.println("haha345 : ", "ForgotPwdActivity == loadFail == " + mes);
    }

    @Override
    public void otherRequestInfo(int code, String message) {
        // Codes 20005, 400 and 401 get their own handling: the account_noExisted toast, the
        // request_error toast, and resetLogin. Other codes are only logged.
        switch (code) {
            case 20005:
                CommonUtil.showToast(getApplicationContext(), R.string.account_noExisted);
                break;
            case 400:
                CommonUtil.showToast(getApplicationContext(), R.string.request_error);
                break;
            case 401:
                resetLogin(this);
                break;
        }
        CommonUtil.println("haha345   ForgotPwdctivity   otherRequestInfo :   " + code + "    ===>  " + message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 22 with RESULT_OK are used. A cancelled pick leaves
        // regionCode and the label as they were.
        if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                AreaCode areaCode = (AreaCode) data.getSerializableExtra("areaCode");
                regionCode = areaCode.getCode();
                // For example, a country "X" with code 44 shows as "X(+44)", and 44 is sent on the
                // next getCode.
                region.setText(areaCode.getCountry() + "(+" + regionCode + ")");
            }
        }
    }

    // 发送验证码倒计时
    private void countDown() {
        // interval starts at once and ticks every second. take(61) stops it after 61 values, 0
        // through 60, and then onComplete runs.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(61)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long increase) throws Exception {
                        // Turns the tick index into seconds left: tick 0 gives 60, and tick 60
                        // gives 0.
                        return 61 - increase - 1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long increase) {
                        getCode.setSelected(true);
                        // The label reads the reset_get string followed by the remaining seconds
                        // and "s", for example 60s down to 0s.
                        getCode.setText(getString(R.string.reset_get) + "" + increase + "s");
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Unlocks the button and restores its get_checkCode label once the last
                        // tick has been shown.
                        getCode.setSelected(false);
                        getCode.setText(R.string.get_checkCode);
                        disposable.dispose();
                    }
                });
    }

    @Override
    protected void getToolbarView(View rootView) {
        super.getToolbarView(rootView);
        TextView titleView = (TextView) findViewById(rootView, R.id.mainToolbar_title);
        titleView.setText(R.string.modify_pwd);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown if the screen closes before it ends, so no later tick touches this
        // screen's button.
        if (disposable != null) disposable.dispose();
    }

    @Override
    protected ForgotPwdPresenter createPresenter() {
        // The presenter gets the token that BaseApplication holds at the moment the presenter is
        // created.
        return new ForgotPwdPresenter(((BaseApplication) getApplicationContext()).getToken());
    }

    @Override
    public void checkCodeSuccess() {
    }
}
