/*
 * Drives the phone sign-up screen. It reads the region, phone, verification code and password
 * fields, checks them locally, and hands each request to RegisterPresenter. The presenter answers
 * through the RegisterView callbacks below. Requesting a code locks the code button; a success
 * starts a countdown from 60 to 0 seconds on that button, and any failure callback unlocks it.
 * Submitting the form hashes the password and starts the presenter's check-code, register and
 * login chain. The last step of that chain stores the account and opens MainActivity.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.os.Build;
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

public class RegisterActivity extends BaseActivityIml<RegisterContract.RegisterView, RegisterPresenter> implements RegisterContract.RegisterView, View.OnClickListener {

    private RelativeLayout register_bg;
    private TextView region;
    private EditText userPhone;
    private ImageView deletePhone;
    private EditText userCode;
    private TextView getCode;
    private EditText userPwd;
    private TextView goRegister;
    private TextView goLogin;
    /**
     * Sent as the international code with each code request. It stays 86 until the region picker
     * returns another AreaCode.
     */
    private int regionCode = 86;//地区编号，默认中国为86
    private String language;
    /**
     * Countdown subscription, so that onComplete and onDestroy can dispose it. It is null until
     * the first countdown starts.
     */
    private Disposable disposable;

    @Override
    protected int bindLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected RegisterPresenter createPresenter() {
        // The token is read once here and copied into the presenter, so every request from this
        // screen uses the value held at creation time.
        BaseApplication application = (BaseApplication) getApplicationContext();
        RegisterPresenter registerPresenter = new RegisterPresenter(application.getToken());
        return registerPresenter;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        register_bg = (RelativeLayout) findViewById(view,R.id.register_bg);
        region = (TextView) findViewById(view,R.id.register_region);
        userPhone = (EditText) findViewById(view,R.id.register_phone);
        deletePhone = (ImageView) findViewById(view,R.id.register_deletePhone);
        userCode = (EditText) findViewById(view,R.id.register_checkCode);
        getCode = (TextView) findViewById(view,R.id.register_getCode);
        userPwd = (EditText) findViewById(view,R.id.register_password);
        goRegister = (TextView) findViewById(view,R.id.register_goRegister);
        goLogin = (TextView) findViewById(view,R.id.register_goLogin);
    }

    @Override
    protected void initListener() {
        super.initListener();
        register_bg.setOnClickListener(this);
        region.setOnClickListener(this);
        deletePhone.setOnClickListener(this);
        getCode.setOnClickListener(this);
        goRegister.setOnClickListener(this);
        goLogin.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_region:
                //选择地区
                Intent intent=new Intent(this, AreaCodeActivity.class);
                // Request code 21 must match the check in onActivityResult, which is where the
                // chosen area comes back.
                startActivityForResult(intent,21);
                break;
            case R.id.register_deletePhone:
                userPhone.setText("");
                break;
            case R.id.register_getCode:
                //获取验证码
                if(!getCode.isSelected()){
                    getCode();
                }
                break;
            case R.id.register_goRegister:
                //注册
                goRegister();
                break;
            case R.id.register_goLogin:
                //跳转登录页
                RegisterActivity.this.finish();
                break;
            case R.id.register_bg:
                // Tapping the background hides the soft keyboard, using the background's window
                // token.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(register_bg.getWindowToken(), 0);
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
        String phone=userPhone.getText().toString().trim();
        String region1=region.getText().toString().trim();
        if(TextUtils.isEmpty(region1)){
            CommonUtil.showToast(getApplicationContext(),R.string.select_region);
        }
        else if(TextUtils.isEmpty(phone)){
            CommonUtil.showToast(getApplicationContext(),R.string.input_phone);
        }
        else{
            // The button is locked before the network call. getCodeSuccess unlocks it and starts
            // the countdown; loadFail and otherRequestInfo unlock it on failure.
            getCode.setSelected(true);
            getCode.setEnabled(false);
            getMPresenter().getCode(phone,regionCode);
        }
    }

    @Override
    public void getCodeSuccess() {
        getCode.setSelected(false);
        getCode.setEnabled(true);
        // 61 ticks are taken, so the label counts down from 60s to 0s before the normal text comes
        // back.
        countDown(61);
    }

    @Override
    public void goRegister() {
        String phone=userPhone.getText().toString().trim();
        String checkCode=userCode.getText().toString().trim();
        String password=userPwd.getText().toString().trim();
        if(TextUtils.isEmpty(phone)){
            CommonUtil.showToast(getApplicationContext(),R.string.input_phone);
        }
        else if(TextUtils.isEmpty(checkCode)){
            CommonUtil.showToast(getApplicationContext(),R.string.input_checkCode);
        }
        else if(TextUtils.isEmpty(password)){
            CommonUtil.showToast(getApplicationContext(),R.string.input_password);
        }
        else if(password.getBytes().length<6||password.getBytes().length>15){
            CommonUtil.showToast(getApplicationContext(),R.string.pwd_style_error);
        }
        else{
            // 获取系统默认的语言，用来注册
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                language = LocaleList.getDefault().get(0).getLanguage();
            }else{
                language = Locale.getDefault().getLanguage();
            }
            // 密码取MD5值的中间16位
            getMPresenter().checkCode(phone,CommonUtil.getMd5Value(password).substring(8,24),checkCode,language);
        }
    }

    @Override
    public void checkCodeFailed(String msg) {
        // The server's message is ignored and a fixed string is shown instead.
        CommonUtil.showToast(getApplicationContext(),R.string.checkCode_error);
    }

    @Override
    public void checkCodeSuccess(String phone, String password, String checkCode) {

    }

    @Override
    public void registerSuccess(String phone, String password, String checkCode) {
        // Only a toast is shown here; the presenter starts the login request itself right after
        // this call.
        CommonUtil.showToast(getApplicationContext(),R.string.register_success_tologin);
    }

    @Override
    public void loginSuccess(String userID, String password, String token, String phone) {
        // The login user ID is stored under "phone" and the typed number under "phone_number". The
        // application object then gets the same token, password and user ID.
        SPUtils.put(getApplicationContext(),"phone",userID,"");
        SPUtils.put(getApplicationContext(),"phone_number",phone,"");
        SPUtils.put(getApplicationContext(),"password",password,"");
        SPUtils.put(getApplicationContext(),"token",token,"");
        ((BaseApplication)getApplicationContext()).setToken(token);
        ((BaseApplication)getApplicationContext()).setPassword(password);
        ((BaseApplication)getApplicationContext()).setPhone(userID);
        // Posts the plain string "registerSuccess" on the default EventBus, then replaces this
        // screen with MainActivity.
        EventBus.getDefault().post("registerSuccess");
        startActivity(MainActivity.class);
        finish();
    }

    @Override
    public void loadFail(String errorMsg) {
        // Transport errors from all four presenter requests end here, so the code button is
        // unlocked even when register or login failed.
        getCode.setSelected(false);
        getCode.setEnabled(true);
        CommonUtil.showToast(getApplicationContext(),R.string.no_net_info);
        CommonUtil.println("haha345 : ","RegisterActivity == loadFail == "+errorMsg);
    }

    @Override
    public void otherRequestInfo(int errorCode, String errorMsg) {
        getCode.setSelected(false);
        getCode.setEnabled(true);
        // 401 goes to resetLogin and 20001 shows the server's own text, while 400 and 20003 show
        // fixed strings. Any other code is only logged.
        switch (errorCode){
            case 401:
                resetLogin(this);
                break;
            case 400:
                CommonUtil.showToast(getApplicationContext(),R.string.request_error);
                break;
            case 20001:
                CommonUtil.showToast(getApplicationContext(), errorMsg);
                break;
            case 20003:
                CommonUtil.showToast(getApplicationContext(),R.string.account_existed);
                break;
        }
        CommonUtil.println("haha345    RegisterActivity  ===>  otherRequestInfo  :   "+errorCode+"   ===>  "+errorMsg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 21 && resultCode == RESULT_OK){
            // Expects a Serializable AreaCode under "areaCode". The label becomes the country name
            // followed by the code in the form "(+86)".
            AreaCode areaCode= (AreaCode) data.getSerializableExtra("areaCode");
            regionCode=areaCode.getCode();
            region.setText(areaCode.getCountry()+"(+"+regionCode+")");
        }
    }

    private void countDown(final int num) {
        // interval emits 0, 1, 2 and so on, once per second and starting at once. take(num) stops
        // after num items, and map turns index i into num - i - 1. With num 61 the values run 60,
        // 59 and on down to 0.
        Observable.interval(0,1,TimeUnit.SECONDS)
                //只取num个数据
                .take(num)
                //重新映射数据请求为递减数字
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(@NonNull Long aLong) throws Exception {
                        return num - aLong  - 1;
                    }
                })
                //在调用subscribe发送时，会在新线程中
                .subscribeOn(Schedulers.io())
                //在mainThread又执行subscribe获取到的observer回调
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Kept so that onDestroy can stop the ticks if the screen closes during a
                        // countdown.
                        disposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // Marking the button selected again on each tick keeps onClick ignoring
                        // taps while the countdown runs.
                        getCode.setSelected(true);
                        getCode.setText(getString(R.string.reset_get)+aLong+"s");
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // take has already ended the stream, so this dispose only clears the
                        // subscription before the label is reset.
                        disposable.dispose();
                        getCode.setSelected(false);
                        getCode.setText(R.string.get_checkCode);
                    }
                });

    }

    @Override
    protected void getToolbarView(View toolbarView) {
        super.getToolbarView(toolbarView);
        TextView titleName = (TextView) findViewById(toolbarView, R.id.mainToolbar_title);
        titleName.setText(R.string.register_user);
        titleName.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so that its main-thread callbacks do not update views after
        // the activity is destroyed.
        if(disposable!=null){
            disposable.dispose();
        }
        super.onDestroy();
    }
}
