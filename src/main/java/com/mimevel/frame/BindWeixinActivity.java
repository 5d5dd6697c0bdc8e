/*
 * Screen that links the account passed in through the Intent extras to a phone-number account. The
 * user picks a region, requests a verification code, then types the code and a password. The
 * activity checks these inputs and drives BindWeixinPresenter through code check, bind, optional
 * registration and login, reacting to each presenter callback. A successful login stores the
 * credentials, updates BaseApplication and opens MainActivity. The get-code button's selected
 * state doubles as the flag for a running 60-second countdown, whose subscription is disposed in
 * onDestroy.
 */
package com.mimevel.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.entity.AreaCode;
import com.mimevel.utils.CommonUtil;
import com.mimevel.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class BindWeixinActivity extends BaseActivityIml<BindWeixinContract.BindWeixinView, BindWeixinPresenter>
        implements BindWeixinContract.BindWeixinView,View.OnClickListener{

    private RelativeLayout bind_bg;
    private TextView region;
    private EditText userPhone;
    private ImageView deletePhone;
    private EditText userCode;
    private TextView getCode;
    private EditText userPwd;
    private TextView goBind;

    /**
     * Dialing code sent with get-code requests; it starts at 86 and is replaced by the code chosen
     * in AreaCodeActivity.
     */
    private int regionCode = 86;
    /**
     * Subscription of the running countdown, kept so onDestroy can stop the timer if the screen
     * closes before it ends.
     */
    private Disposable disposable;
    /**
     * openId, userName and headUrl are read from the launching Intent's extras and stay null when
     * there are none; they are passed unchanged to every bind request.
     */
    private String openId;
    private String userName;
    private String headUrl;
    /**
     * Set in checkCodeSuccess and reused by registerSuccess, so a bind retried after registration
     * sends the same language.
     */
    private String language;

    @Override
    protected int bindLayout() {
        return R.layout.activity_bind_weixin;
    }

    @Override
    protected BindWeixinPresenter createPresenter() {
        // The presenter receives the app-wide token once, here, and uses it for all of its
        // requests.
        return new BindWeixinPresenter(((BaseApplication)getApplicationContext()).getToken());
    }

    @Override
    protected void findView(View rootView) {
        super.findView(rootView);

        this.bind_bg = (RelativeLayout) findViewById(rootView, R.id.bindWeiXin_bg);
        this.region = (TextView) findViewById(rootView, R.id.bindWeiXin_region);
        this.userPhone = (EditText) findViewById(rootView, R.id.bindWeiXin_phone);
        this.deletePhone = (ImageView) findViewById(rootView, R.id.bindWeiXin_deletePhone);
        this.userCode = (EditText) findViewById(rootView, R.id.bindWeiXin_checkCode);
        this.getCode = (TextView) findViewById(rootView, R.id.bindWeiXin_getCode);
        this.userPwd = (EditText) findViewById(rootView, R.id.bindWeiXin_password);
        this.goBind = (TextView) findViewById(rootView, R.id.bindWeiXin_goBind);
    }

    @Override
    protected void initListener() {
        super.initListener();

        bind_bg.setOnClickListener(this);
        region.setOnClickListener(this);
        deletePhone.setOnClickListener(this);
        getCode.setOnClickListener(this);
        goBind.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // The extras are read under the keys openid, userName and headurl; a missing key
                // leaves its field null.
                openId = bundle.getString("openid");
                userName = bundle.getString("userName");
                headUrl = bundle.getString("headurl");
            }
        }
    }

    @Override
    protected void getToolbarView(View rootView) {
        super.getToolbarView(rootView);

        ImageView back = (ImageView) findViewById(rootView,R.id.mainToolbar_back);
        TextView bindWechatTitle = (TextView) findViewById(rootView,R.id.mainToolbar_title);

        bindWechatTitle.setText(R.string.bind_phone);
        bindWechatTitle.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        // Routing back to this listener sends its id to the mainToolbar_back case of onClick,
        // which closes the screen.
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mainToolbar_back:
                finish();
                break;
            // Tapping the background hides the soft keyboard.
            case R.id.bindWeiXin_bg:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(bind_bg.getWindowToken(), 0);
                break;
            case R.id.bindWeiXin_region:
                // Request code 23 must match the check in onActivityResult, which reads the chosen
                // area code.
                startActivityForResult(new Intent(this,AreaCodeActivity.class),23);
                break;
            case R.id.bindWeiXin_deletePhone:
                userPhone.setText("");
                break;
            case R.id.bindWeiXin_getCode:
                // Selected means a countdown is running (set in countDown), so taps during it send
                // no new request.
                if(!getCode.isSelected()){
                    getCode();
                }
                break;
            case R.id.bindWeiXin_goBind:
                bindWeixin();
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
        String phoneNum = userPhone.getText().toString().trim();
        if(TextUtils.isEmpty(region.getText().toString().trim())){
            CommonUtil.showToast(getApplicationContext(),R.string.select_region);
            return;
        }
        if(TextUtils.isEmpty(phoneNum)){
            CommonUtil.showToast(getApplicationContext(),R.string.input_phone);
            return;
        }

        getMPresenter().getCode(phoneNum,regionCode);
    }

    @Override
    public void getCodeSuccess() {
        countDown();
    }

    @Override
    public void bindWeixin() {
        String phoneNum = userPhone.getText().toString().trim();
        String verification = userCode.getText().toString().trim();
        String passWord = userPwd.getText().toString().trim();
        if(TextUtils.isEmpty(phoneNum)){
            CommonUtil.showToast(getApplicationContext(),R.string.input_phone);
            return;
        }
        if(TextUtils.isEmpty(verification)){
            CommonUtil.showToast(getApplicationContext(),R.string.input_checkCode);
            return;
        }

        if(TextUtils.isEmpty(passWord)){
            CommonUtil.showToast(getApplicationContext(),R.string.input_password);
            return;
        }

        // Length is counted in bytes of the platform default charset, so 6 to 15 plain ASCII
        // characters pass while multi-byte characters count more than once; for example, a
        // 5-character ASCII password is rejected.
        if(passWord.getBytes().length < 6 || passWord.getBytes().length > 15){
            CommonUtil.showToast(getApplicationContext(),R.string.pwd_style_error);
            return;
        }

        // The request carries only the 16 characters at indices 8 to 23 of the digest string,
        // never the typed password. The digest string must be at least 24 characters long, or
        // substring throws.
        passWord = CommonUtil.getMd5Value(passWord);
        passWord = passWord.substring(8,24);
        getMPresenter().checkCode(phoneNum,passWord,verification);
    }

    @Override
    public void checkCodeSuccess(String phoneNum,String passWord,String verification) {
        // From API 24 the first entry of the user's locale list is used, and before that
        // Locale.getDefault(). getLanguage gives the bare language code, for example en for an
        // English (US) locale.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
        language = locale.getLanguage();
        getMPresenter().bindWeixin(openId,phoneNum,passWord,userName,headUrl,verification,language);
    }

    @Override
    public void checkCodeFailed(String msg) {
        CommonUtil.showToast(getApplicationContext(),R.string.checkCode_error);
        CommonUtil.println("haha345  checkCodeFailed  ==>  " + msg);
    }

    @Override
    public void bindWeixinSuccess() {
        CommonUtil.showToast(getApplicationContext(),R.string.login_weixin_from_bind);
    }

    @Override
    public void bindWeixinFailed(int code,String msg) {
        CommonUtil.showToast(getApplicationContext(),R.string.bind_weixin_failed);
        CommonUtil.println("haha345  bindWeixinFailed  ===>  " + code + "   ====>  " + msg);
    }

    @Override
    public void wLoginOtherInfo(int code,String msg) {
        CommonUtil.showToast(getApplicationContext(),R.string.login_weixin_failed);
        CommonUtil.println("haha345  wLoginOtherInfo  ===>  " + code + "   ====>  " + msg);
    }

    @Override
    public void wLoginFailed(String err) {
        CommonUtil.showToast(getApplicationContext(),R.string.login_weixin_failed);
        finish();
        CommonUtil.println("haha345  wLoginFailed  ===>  " + err);
    }

    @Override
    public void goRegister() {

    }

    @Override
    public void registerSuccess(String userId, String password,String verification) {
        getMPresenter().bindWeixin(openId,userId,password,userName,headUrl,verification,language);
    }

    @Override
    public void loginSuccess(String userId, String password, String token,String phoneNum) {
        SPUtils.put(getApplicationContext(), "phone", userId, "");
        SPUtils.put(getApplicationContext(), "phone_number", phoneNum, "");
        SPUtils.put(getApplicationContext(), "password", password, "");
        SPUtils.put(getApplicationContext(), "token", token, "");
        ((BaseApplication)getApplicationContext()).setToken(token);
        ((BaseApplication)getApplicationContext()).setPassword(password);
        ((BaseApplication)getApplicationContext()).setPhone(userId);
        CommonUtil.showToast(getApplicationContext(),R.string.login_weixin_success);
        EventBus.getDefault().post("weixinLoginSuccess");
        startActivity(MainActivity.class);
        finish();
    }

    @Override
    public void loadFail(String err) {
        CommonUtil.showToast(getApplicationContext(),R.string.no_net_info);
        CommonUtil.println("haha345 : ", "BindWeixinActivity ==> loadFail ==>  " + err);
    }

    @Override
    public void otherRequestInfo(int respCode,String msg) {
        switch (respCode){
            case 20003:
                CommonUtil.showToast(getApplicationContext(),R.string.account_existed);
                break;
            case 400:
                CommonUtil.showToast(getApplicationContext(),R.string.request_error);
                break;
            case 401:
                resetLogin(this);
                break;
            case 20004:
                CommonUtil.showToast(getApplicationContext(),R.string.user_erro);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the region picker's result (request 23) with RESULT_OK is handled. The areaCode
        // extra holds an AreaCode, shown as the country followed by (+code); for example, code 44
        // becomes Name(+44).
        if(requestCode == 23 && resultCode == Activity.RESULT_OK){
            AreaCode areaCode = (AreaCode) data.getSerializableExtra("areaCode");
            regionCode = areaCode.getCode();
            region.setText(areaCode.getCountry() + "(+" + regionCode + ")");
        }
    }

    /**
     * Emits at once and then every second, 61 values in all. The map turns tick n into 60 - n, so
     * the button counts from 60s down to 0s. Work is scheduled on io and results are delivered on
     * the main thread, where the views are changed.
     */
    private void countDown(){
        final int time = 60;
        Observable.interval(0,1, TimeUnit.SECONDS)
                .take(time+1)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long aLong) throws Exception {
                        // (time+1) - aLong - 1 equals 60 - aLong: tick 0 shows 60 and tick 60
                        // shows 0.
                        return (time+1) - aLong - 1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Keeping the disposable lets onDestroy stop the timer, so it does not go
                        // on updating views of a destroyed activity.
                        disposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // Marking the button as selected blocks new code requests in onClick until
                        // onComplete clears it.
                        getCode.setSelected(true);
                        getCode.setText(getString(R.string.reset_get) + aLong + "s");
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        disposable.dispose();
                        getCode.setSelected(false);
                        getCode.setText(R.string.get_checkCode);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Null until the first countdown starts; disposing one that has already completed has no
        // further effect.
        if(disposable != null){
            disposable.dispose();
        }
        super.onDestroy();
    }
}
