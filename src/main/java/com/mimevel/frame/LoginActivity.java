/*
 * Runs phone/password sign-in and WeChat sign-in. It checks the input, passes requests to a
 * LoginPresenter built with the application's token, and gets results back through the
 * LoginContract.LoginView callbacks. On success, both paths save the user id, phone, password
 * value and token to SPUtils and to BaseApplication, then open MainActivity and finish. WeChat
 * sign-in goes through UMShareAPI: authListener gives the returned openid, name and icon URL to
 * the presenter, which either logs in or asks this screen to open BindWeixinActivity. The activity
 * registers with EventBus in findView and unregisters in onDestroy.
 */
package com.mimevel.frame;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorio.smarthome.manager.MyService;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.utils.CommonUtil;
import com.mimevel.utils.SPUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivityIml<LoginContract.LoginView, LoginPresenter> implements LoginContract.LoginView, View.OnClickListener {

    private EditText userPhone;
    private EditText userPassword;
    private TextView forgotPwd;
    private TextView goLogin;
    private TextView userRegister;
    private ImageView deletePhone,weixin;

    private LinearLayout login_bg;
    /**
     * Holds the "info" extra from the launching Intent; when it equals "exitlogin", a successful
     * password login also starts MyService.
     */
    private String message;
    /**
     * System language code, taken again on each login attempt and sent with the request.
     */
    private String language;

    @Override
    protected LoginPresenter createPresenter() {
        // The token is read once here, so the presenter keeps whatever token the application held
        // when this screen was built.
        return new LoginPresenter(((BaseApplication) getApplicationContext()).getToken());
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        // Paired with the unregister in onDestroy; handEventbus only receives String events while
        // the activity is registered.
        EventBus.getDefault().register(this);

        login_bg = findViewById(view, R.id.login_bg);
        userPhone = findViewById(view, R.id.login_phone);
        deletePhone = findViewById(view, R.id.login_deletePhone);
        userPassword = findViewById(view, R.id.login_password);
        forgotPwd = findViewById(view, R.id.login_forgetPwd);
        goLogin = findViewById(view, R.id.login_goLogin);
        userRegister = findViewById(view, R.id.login_goRegister);
        weixin = findViewById(view,R.id.login_weixin);

    }

    @Override
    protected void initListener() {
        super.initListener();
        CommonUtil.println("xcl","setOnClickListener....");

        // A tap on the background goes to onClick, which dismisses the soft keyboard.
        login_bg.setOnClickListener(this);
        deletePhone.setOnClickListener(this);
        forgotPwd.setOnClickListener(this);
        goLogin.setOnClickListener(this);
        userRegister.setOnClickListener(this);
        weixin.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when there is no "info" extra; loginSuccess calls
            // "exitlogin".equals(message), so a null value just skips starting the service.
            message = intent.getStringExtra("info");
        }
    }

    @Override
    public void onClick(View v) {
        CommonUtil.println("xcl","view id: "+v.getId());
        switch (v.getId()) {
            case R.id.login_deletePhone:
                userPhone.setText("");
                break;

            case R.id.login_forgetPwd:
                CommonUtil.println("xcl","login_forgetPwd ");
                startActivity(ForgotPwdActivity.class);
                break;

            case R.id.login_goLogin:
                goLogin();
                break;

            case R.id.login_goRegister:
                startActivity(RegisterActivity.class);
                CommonUtil.println("xcl","login_goRegister ");
                break;

            // Starts WeChat authorization; the result comes back through onActivityResult, which
            // hands it to UMShareAPI, and then through authListener.
            case R.id.login_weixin:
                //微信登录
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN,authListener);
                break;

            case R.id.login_bg:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(login_bg.getWindowToken(), 0);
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

    /**
     * 请求登录
     */
    @Override
    public void goLogin() {

        // Both fields are trimmed, so leading and trailing spaces are neither checked nor sent.
        String phone = userPhone.getText().toString().trim();
        String password = userPassword.getText().toString().trim();

        if (TextUtils.isEmpty(phone)){
            CommonUtil.showToast(getApplicationContext(),R.string.input_phone);
            return;
        }

        if (TextUtils.isEmpty(password)){
            CommonUtil.showToast(getApplicationContext(),R.string.input_password);
            return;
        }

        // Length is counted in bytes, not characters: "abc12" (5 bytes) is rejected, "abc123" is
        // accepted, and a multi-byte character counts as several bytes.
        if (password.getBytes().length < 6 || password.getBytes().length > 15){
            CommonUtil.showToast(getApplicationContext(),R.string.pwd_style_error);
            return;
        }

        //获取系统当前语言
        Locale locale;
        // On API 24 and above, the first entry of the user's locale list is used; older versions
        // use Locale.getDefault.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        }else {
            locale = Locale.getDefault();
        }
        language = locale.getLanguage();

        // The typed password is never sent; only the 16 characters at indexes 8 to 23 of the
        // getMd5Value result are sent. The presenter passes this same value back into loginSuccess
        // as password.
        getMPresenter().requestLogin(phone, CommonUtil.getMd5Value(password).substring(8,24),language);
    }

    /**
     * 登录成功
     * @param userId
     * @param password
     * @param token
     * @param phone
     */
    @Override
    public void loginSuccess(String userId, String password, String token, String phone) {
        //保存用户ID
        SPUtils.put(getApplicationContext(),"phone",userId, "");
        // The key "phone" above holds the user id, while "phone_number" holds the number that was
        // typed in.
        SPUtils.put(getApplicationContext(),"phone_number",phone, "");
        SPUtils.put(getApplicationContext(), "password",password, "");
        SPUtils.put(getApplicationContext(),"token",token, "");

        //全局变量保存用户token id password
        ((BaseApplication) getApplicationContext()).setToken(token);
        ((BaseApplication) getApplicationContext()).setPassword(password);
        ((BaseApplication) getApplicationContext()).setPhone(userId);

        // message comes from the Intent extra read in initData; MyService is started only when the
        // screen was launched with "exitlogin".
        if ("exitlogin".equals(message)) {
            WeakReference weakReference = new WeakReference(this);
            Intent intent = new Intent(((Context) weakReference.get()), MyService.class);
            startService(intent);
        }

        // Finishing removes the login screen from the back stack after MainActivity is opened.
        startActivity(MainActivity.class);
        finish();
    }

    @Override
    public void checkWeixin(String openId, String userName, String headUrl) {
        // Passed on to the presenter, which answers through checkWeixinSuccess, noBindWeinxin or
        // otherRequestInfo.
        getMPresenter().checkWeixin(openId,userName,headUrl);
    }

    @Override
    public void checkWeixinSuccess() {
        // Only shows a toast; the presenter goes on with weixinLogin, and the screen changes in
        // wLoginSuccess.
        CommonUtil.showToast(getApplicationContext(),R.string.login_weixin);
    }

    @Override
    public void noBindWeinxin(String openId, String userName, String headUrl, int code) {
        // BindWeixinActivity gets the WeChat data under the keys openid, userName and headurl.
        Bundle bundle = new Bundle();
        bundle.putString("openid",openId);
        bundle.putString("userName",userName);
        bundle.putString("headurl",headUrl);
        startActivity(BindWeixinActivity.class,bundle);
    }

    /**
     * 登录成功
     * @param userId
     * @param password
     * @param token
     * @param phone
     */
    @Override
    public void wLoginSuccess(String userId, String password, String token, String phone) {
        //保存用户ID
        SPUtils.put(getApplicationContext(),"phone",userId, "");
        // Same storage as loginSuccess, but every value, the password included, comes from the
        // WeChat login response, and MyService is not started on this path.
        SPUtils.put(getApplicationContext(),"phone_number",phone, "");
        SPUtils.put(getApplicationContext(), "password",password, "");
        SPUtils.put(getApplicationContext(),"token",token, "");

        //全局变量保存用户token id password
        ((BaseApplication) getApplicationContext()).setToken(token);
        ((BaseApplication) getApplicationContext()).setPassword(password);
        ((BaseApplication) getApplicationContext()).setPhone(userId);

        CommonUtil.showToast(getApplicationContext(), R.string.login_weixin_success);
        startActivity(MainActivity.class);
        finish();
    }

    @Override
    public void loadFail(String info) {
        // The info text is only logged; the user sees the same network-failure message every time.
        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
        CommonUtil.println("haha345 : ","LoginActivity ==> loadFail ==>  "+info);
    }

    @Override
    public void otherRequestInfo(int code, String info) {
        // Code 400 shows a login-failed toast, 401 hands off to resetLogin, and any other code is
        // only logged.
        switch (code){
            case 400:
                CommonUtil.showToast(getApplicationContext(),R.string.login_failed);
                break;
            case 401:
                resetLogin(this);
                break;
            default:
                break;
        }
        CommonUtil.println("haha345   LoginActivity   otherRequestInfo :   "+code+"    ==>  "+info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to UMShareAPI so it can finish WeChat authorization and call
        // authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void getToolbarView(View view) {
        super.getToolbarView(view);
        // The shared toolbar is hidden completely on this screen.
        getMToolbar().setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventbus(String event) {
        switch (event) {
            case "weixinLoginSuccess":
                finish();
                break;

            //注册成功事件
            case "registerSuccess":
                finish();
                break;
        }
    }

    /**
     * Shows the progress dialog on start and hides it on error or cancel. On success the dialog
     * stays up while the presenter checks the WeChat binding, and the presenter hides it later.
     */
    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            showMyProgressDialog();
            CommonUtil.println("haha345  weixinLogin "+" ===> "+"start"+"  ===> "+platform.getName());
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The map keys openid, name and iconurl become the arguments of the binding check; a
            // missing key gives null.
            checkWeixin(data.get("openid"),data.get("name"),data.get("iconurl"));
            CommonUtil.println("haha345  weixinLogin "+" ===> "+" complete ");
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            hideMyProgressDialog();
            CommonUtil.println("haha345  weixinLogin "+" ===> "+" error"+"  ===> "+platform.getName()+"  ===>  "+t.getMessage());
            // Shows the Throwable message to the user as it is.
            Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            hideMyProgressDialog();
            CommonUtil.println("haha345  weixinLogin "+" ===> "+"cancel"+"  ===> "+" 取消了");
        }
    };

    @Override
    protected int bindLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any progress dialog when the screen leaves the foreground, even if a request
        // is still running.
        hideMyProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Releases the UMShareAPI instance tied to this activity before EventBus is unregistered.
        UMShareAPI.get(this).release();
        if (authListener != null)
            authListener = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
