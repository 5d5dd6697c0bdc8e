/*
 * Lets a user change their password. findView, initListener and initData bind the views, route
 * clicks to onClick and prefill the phone number. On submit, modifyPwd checks the three password
 * fields locally, then builds the request on an IO thread, sends it through RetrofitManager and
 * handles the reply on the main thread. A 200 reply clears stored login data through
 * deleteLoginInfo and opens LoginActivity. The request's Disposable is registered with
 * addDisposable while the call is in flight and removed when a result or error arrives.
 */
package com.mimevel.frame;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.apiInfo.ModifyPwdInfo;
import com.mimevel.entity.ModifyPwd;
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
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout register_bg;
    private EditText userPhone;
    private ImageView userDeletePhone;
    private EditText userPwd;
    private EditText userNewPwd;
    private EditText userAgainPwd;
    private TextView modifyPwd;

    @Override
    protected void findView(View view) {
        super.findView(view);
        register_bg = (RelativeLayout) view.findViewById(R.id.modifyPwd_bg);
        userPhone = (EditText) view.findViewById(R.id.modifyPwd_phone);
        userDeletePhone = (ImageView) view.findViewById(R.id.modifyPwd_deletePhone);
        userPwd = (EditText) view.findViewById(R.id.modifyPwd_pwd);
        userNewPwd = (EditText) view.findViewById(R.id.modifyPwd_newPwd);
        userAgainPwd = (EditText) findViewById(view,R.id.modifyPwd_againPwd);
        modifyPwd = (TextView) view.findViewById(R.id.modifyPwd_goModify);
    }

    @Override
    protected void initListener() {
        register_bg.setOnClickListener(this);
        userDeletePhone.setOnClickListener(this);
        modifyPwd.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The stored value is cast to String. When it is non-empty, the field shows it with the
        // cursor at the end and is disabled so the number cannot be edited.
        String phone = (String) SPUtils.get(getApplicationContext(), "phone_number", "", "");
        if (!TextUtils.isEmpty(phone)){
            userPhone.setText(phone);
            userPhone.setSelection(phone.length());
            userPhone.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.modifyPwd_bg:
                // Tapping the background hides the soft keyboard for this window.
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(register_bg.getWindowToken(), 0);
                break;
            // This is the toolbar back arrow, whose listener is attached in getToolbarView rather
            // than in initListener.
            case R.id.mainToolbar_back:
                finish();
                break;
            case R.id.modifyPwd_deletePhone:
                userPhone.setText("");
                break;
            case R.id.modifyPwd_goModify:
                modifyPwd();
                break;
        }
    }

    private void modifyPwd(){

        // All three fields are trimmed, so leading and trailing spaces are ignored both in the
        // checks and in the value that is hashed and sent.
        String oldPwd = userPwd.getText().toString().trim();
        final String newPwd = userNewPwd.getText().toString().trim();
        String againPwd = userAgainPwd.getText().toString().trim();

        // The current password must match the one the user signed in with (kept in the same hashed form).
        if (!CommonUtil.getMd5Value(oldPwd).substring(8,24).equals(((BaseApplication) getApplicationContext()).getPassword())){
            CommonUtil.showToast(getApplicationContext(),R.string.old_pwd_error);
            return;
        }

        if (TextUtils.isEmpty(newPwd)){
            CommonUtil.showToast(getApplicationContext(),R.string.input_new_pwd);
            return;
        }

        // This counts bytes in the default charset, not characters. "abc12" is 5 bytes and is
        // rejected. Under UTF-8 a non-ASCII character takes 2 to 4 bytes, so fewer such characters
        // reach the 15-byte limit.
        if (newPwd.getBytes().length<6 || newPwd.getBytes().length>15){
            CommonUtil.showToast(getApplicationContext(),R.string.pwd_style_error);
            return;
        }

        if (TextUtils.isEmpty(againPwd)){
            CommonUtil.showToast(getApplicationContext(),getString(R.string.input_again_password));
            return;
        }

        // The comparison uses the trimmed values, so "abc123 " and "abc123" count as equal.
        if (!newPwd.equals(againPwd)){
            CommonUtil.showToast(getApplicationContext(),getString(R.string.diff_password));
            return;
        }

        // The dialog is hidden either in onNext or in onError.
        showProgressDialog();

        Observable.create(new ObservableOnSubscribe<ModifyPwdInfo>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<ModifyPwdInfo> e) throws Exception {
                ModifyPwdInfo info = new ModifyPwdInfo();

                ModifyPwdInfo.DataBean dataBean = new ModifyPwdInfo.DataBean();
                // The user id comes from BaseApplication.getPhone(), not from the phone field's
                // text. The new password is sent in the same substring(8,24) form of getMd5Value
                // that the old-password check compares against.
                dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                dataBean.setPassword(CommonUtil.getMd5Value(newPwd).substring(8,24));
                info.setData(dataBean);
                e.onNext(info);
            }
        })
                .flatMap(new Function<ModifyPwdInfo, ObservableSource<ModifyPwd>>() {
                    @Override
                    public ObservableSource<ModifyPwd> apply(@io.reactivex.annotations.NonNull ModifyPwdInfo modifyPwdInfo) throws Exception {
                        // The built body is replaced by the network call, which passes the session
                        // token held by BaseApplication.
                        return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class)
                                .modifyPwd(((BaseApplication)getApplicationContext()).getToken(),modifyPwdInfo);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ModifyPwd>() {

                    private Disposable disposable;
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        disposable = d;
                        // The Disposable is tracked by BaseActivity while the request is pending.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull ModifyPwd modifyPwd) {
                        // Only one reply is expected, so the Disposable is released as soon as it
                        // arrives.
                        removeDisposable(disposable);
                        if (modifyPwd!=null){
                            if (modifyPwd.getCode() == 200){
                                // On success, stored login data is cleared first. Then
                                // LoginActivity starts, the "resetLogin" event is posted to
                                // EventBus subscribers, a success toast is shown and this screen
                                // finishes.
                                deleteLoginInfo();
                                startActivity(new Intent(ModifyPwdActivity.this,LoginActivity.class));
                                EventBus.getDefault().post("resetLogin");
                                CommonUtil.showToast(getApplicationContext(), R.string.modify_pwd_success);
                                finish();
                            }else if (modifyPwd.getCode()==401){
                                // A 401 code is passed to BaseActivity's resetLogin. Any other
                                // code shows a failure toast.
                                resetLogin(ModifyPwdActivity.this);
                            }else {
                                CommonUtil.showToast(getApplicationContext(),R.string.modify_pwd_failed);
                            }
                            CommonUtil.println("haha345   modifyPwdOnNext    ====>  "+modifyPwd.getMsg());
                        }
                        // The progress dialog is hidden on every onNext path, even when the reply
                        // is null.
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        removeDisposable(disposable);
                        hideProgressDialog();
                        // Any error in the chain, whether from building the body or from the
                        // network call, gives the same no-network toast.
                        CommonUtil.showToast(getApplicationContext(),R.string.no_net_info);
                        CommonUtil.println("haha345  mpdifyPwdFailed   ===>  "+e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Removes each of the phone, password and token keys only if it is present. It then overwrites
     * the in-memory token and password in BaseApplication with fixed values, so a later
     * old-password check compares against that value. Finally it unbinds the push account.
     */
    private void deleteLoginInfo(){
        //清除已保存的登录信息
        if (SPUtils.contains(getApplicationContext(),"phone")){
            SPUtils.remove(getApplicationContext(),"phone");
        }
        if (SPUtils.contains(getApplicationContext(),"password")){
            SPUtils.remove(getApplicationContext(),"password");
        }
        if (SPUtils.contains(getApplicationContext(),"token")){
            SPUtils.remove(getApplicationContext(),"token");
        }

        ((BaseApplication)getApplicationContext()).setToken("8eea162a4fbe0d4b4a92485d80a47bc4");
        ((BaseApplication)getApplicationContext()).setPassword("04ef6277801629ca");

        // Both callbacks are empty, so an unbind failure is ignored and does not stop the logout
        // flow.
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });
    }
    @Override
    protected void getToolbarView(View view) {
        // After the base setup, the title is set, the title and back arrow are made visible, and
        // back-arrow clicks are sent to onClick.
        super.getToolbarView(view);
        ImageView toolbarBack = (ImageView) view.findViewById(R.id.mainToolbar_back);
        TextView toolbarTitle = (TextView) view.findViewById(R.id.mainToolbar_title);
        toolbarTitle.setText(R.string.modify_pwd);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarBack.setOnClickListener(this);
    }

    @Override
    protected int bindLayout() {
        // Supplies the layout that holds every modifyPwd_* view looked up in findView.
        return R.layout.activity_modify_pwd;
    }
}
