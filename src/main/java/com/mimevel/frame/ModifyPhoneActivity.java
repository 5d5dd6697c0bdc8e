/*
 * Changes the signed-in user's phone number in two steps: send an SMS code to the new number, then
 * verify that code and submit the change. The old number is prefilled from stored preferences, and
 * the country prefix comes from AreaCodeActivity. The code button also serves as a 60-second
 * countdown, and its selected state blocks repeat requests. Submitting chains the code check and
 * the phone change in one Rx pipeline. The isNoError flag tells the final error handler whether
 * the check step already showed its own message. On success the stored login is wiped, the push
 * account is unbound and the user is sent to LoginActivity.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.apiInfo.CheckCodeInfo;
import com.mimevel.apiInfo.GetCodeInfo;
import com.mimevel.apiInfo.ModifyPhoneInfo;
import com.mimevel.entity.AreaCode;
import com.mimevel.entity.CheckCode;
import com.mimevel.entity.GetCode;
import com.mimevel.entity.ModifyPhone;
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
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout register_bg;
    private TextView region;
    private EditText userPhone;
    private ImageView userDeletePhone;
    private EditText userCheckCode;
    /**
     * Every use dereferences through get(), so the button is reached only while the reference
     * still holds the view.
     */
    private WeakReference<TextView> userGetCode;
    private EditText userNewPhone;
    private TextView userGoReplace;

    /**
     * International prefix sent with the code request; it is replaced by the code of the area
     * chosen in AreaCodeActivity.
     */
    private int regionCode = 86;//默认前缀
    /**
     * Created only after a code is sent successfully, and cancelled and cleared in onDestroy.
     */
    private CountDownTimer countDownTimer;
    //记录是否出现了错误
    private boolean isNoError;

    @Override
    protected int bindLayout() {
        return R.layout.activity_modify_phone;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        register_bg = view.findViewById(R.id.modifyPhone_bg);
        region = (TextView) findViewById(view,R.id.modifyPhone_region);
        userPhone = view.findViewById(R.id.modifyPhone_phone);
        userDeletePhone = view.findViewById(R.id.modifyPhone_deletePhone);
        userCheckCode = view.findViewById(R.id.modifyPhone_checkCode);
        userGetCode = new WeakReference<>(view.findViewById(R.id.modifyPhone_getCode));
        userNewPhone = view.findViewById(R.id.modifyPhone_newPhone);
        userGoReplace = view.findViewById(R.id.modifyPhone_goReplace);
    }

    @Override
    protected void initListener() {
        register_bg.setOnClickListener(this);
        region.setOnClickListener(this);
        userDeletePhone.setOnClickListener(this);
        userGetCode.get().setOnClickListener(this);
        userGoReplace.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Reads the stored number under "phone_number" with an empty default. When one exists, the
        // old-number field is filled, its cursor is moved to the end, and the field is disabled so
        // the number being replaced can't be edited.
        String phone = (String) SPUtils.get(getApplicationContext(),"phone_number","","");
        if(!TextUtils.isEmpty(phone)){
            userPhone.setText(phone);
            userPhone.setSelection(phone.length());
            userPhone.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The toolbar back icon wired up in getToolbarView shares this listener.
            case R.id.mainToolbar_back:
                finish();
                break;
            case R.id.modifyPhone_bg:
                // Tapping the background hides the soft keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(register_bg.getWindowToken(), 0);
                break;
            case R.id.modifyPhone_getCode:
                // Selected means a request or countdown is in progress, so taps during it start
                // nothing.
                if(!userGetCode.get().isSelected()){
                    getCheckCode();
                }
                break;
            case R.id.modifyPhone_deletePhone:
                userPhone.setText("");
                break;
            case R.id.modifyPhone_region:
                // Request code 24 links the picker's result to the check in onActivityResult.
                startActivityForResult(new Intent(this,AreaCodeActivity.class),24);
                break;
            case R.id.modifyPhone_goReplace:
                goReplacePhone();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick for request 24 updates the prefix. The label becomes the country
        // name followed by the prefix, for example "(+86)".
        if(requestCode == 24 && resultCode == RESULT_OK){
            AreaCode areaCode = (AreaCode) data.getSerializableExtra("areaCode");
            regionCode = areaCode.getCode();
            region.setText(areaCode.getCountry()+"(+"+regionCode+")");
        }
    }

    private void goReplacePhone(){
        final String phone = userPhone.getText().toString().trim();
        final String newPhone = userNewPhone.getText().toString().trim();
        final String verificationCode = userCheckCode.getText().toString().trim();

        // Only the new number and the code are validated; the old number is sent as it stands.
        if(TextUtils.isEmpty(newPhone)){//号码为空
            CommonUtil.showToast(getApplicationContext(),R.string.input_new_phone);
        }else if(TextUtils.isEmpty(verificationCode)){//验证码为空
            CommonUtil.showToast(getApplicationContext(),R.string.input_checkCode);
        }else{
            //弹窗
            showProgressDialog();
            // Step one wraps the new number and the code into a CheckCodeInfo. The emitter sends
            // one item and never completes, so the chain ends in the observer's onNext or onError.
            Observable.create(new ObservableOnSubscribe<CheckCodeInfo>() {

                @Override
                public void subscribe(@NonNull ObservableEmitter<CheckCodeInfo> emitter) throws Exception {
                    CheckCodeInfo checkCodeInfo = new CheckCodeInfo();
                    CheckCodeInfo.DataBean dataBean = new CheckCodeInfo.DataBean();
                    dataBean.setPhone(newPhone);
                    dataBean.setCode(verificationCode);
                    checkCodeInfo.setData(dataBean);
                    emitter.onNext(checkCodeInfo);
                }
            }).flatMap(new Function<CheckCodeInfo, ObservableSource<CheckCode>>() {

                @Override
                public ObservableSource<CheckCode> apply(@NonNull CheckCodeInfo checkCodeInfo) throws Exception {
                    // The token is read from the application object at the moment the request is
                    // built.
                    return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).
                            checkCode_after(((BaseApplication)getApplicationContext()).getToken(),checkCodeInfo);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<CheckCode>() {

                // Runs on the main thread because of the observeOn before it, so it can show
                // toasts and call resetLogin. Any non-200 check sets isNoError. The next step then
                // yields no request, and the resulting onError skips its generic network toast.
                @Override
                public void accept(CheckCode checkCode) throws Exception {
                    if(checkCode != null){
                        if(checkCode.getCode() != 200){
                            if(checkCode.getCode() == 401){
                                resetLogin(ModifyPhoneActivity.this);
                                isNoError = true;
                            }else{
                                CommonUtil.showToast(getApplicationContext(),R.string.checkCode_failed);
                                isNoError = true;
                            }
                        }
                    }
                }
            }).observeOn(Schedulers.io()).flatMap(new Function<CheckCode, ObservableSource<ModifyPhone>>() {
                @Override
                public ObservableSource<ModifyPhone> apply(@NonNull CheckCode checkCode) throws Exception {
                    // Only a 200 check moves on to the change request, which sends the old number,
                    // the new number and the code. Any other outcome returns null, which RxJava's
                    // flatMap turns into an error delivered to onError.
                    if(checkCode != null && checkCode.getCode() == 200){
                        ModifyPhoneInfo modifyPhoneInfo = new ModifyPhoneInfo();
                        ModifyPhoneInfo.DataBean dataBean = new ModifyPhoneInfo.DataBean();
                        dataBean.setPhone(phone);
                        dataBean.setNew_phone(newPhone);
                        dataBean.setVerification(verificationCode);
                        modifyPhoneInfo.setData(dataBean);
                        return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class)
                                .modifyPhone(((BaseApplication)getApplicationContext()).getToken(),modifyPhoneInfo);
                    }else{
                        CommonUtil.println("haha234qw  44444444444444");
                        return null;
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ModifyPhone>() {
                private Disposable disposable;
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    disposable = d;
                    addDisposable(disposable);
                }

                @Override
                public void onNext(@NonNull ModifyPhone modifyPhone) {
                    // The response ends the request, so its subscription is no longer tracked.
                    removeDisposable(disposable);
                    if(modifyPhone != null){
                        if(modifyPhone.getCode() == 200){//更新成功

                            // Credentials are wiped before LoginActivity opens, so it starts
                            // without the saved login. The "resetLogin" post lets other EventBus
                            // subscribers react, and then this screen finishes.
                            deleteLoginInfo();

                            startActivity(new Intent(ModifyPhoneActivity.this,LoginActivity.class));
                            EventBus.getDefault().post("resetLogin");
                            CommonUtil.showToast(getApplicationContext(),R.string.replace_phone_success);

                            finish();
                        }else if(modifyPhone.getCode() == 401){//token错误
                            resetLogin(ModifyPhoneActivity.this);
                        }else if(modifyPhone.getCode() == 20003){//号码已存在
                            CommonUtil.showToast(getApplicationContext(),R.string.phone_existed);
                        }else{
                            CommonUtil.showToast(getApplicationContext(),R.string.replace_phone_failed);
                        }
                    }
                    //隐藏对话框
                    hideProgressDialog();
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    removeDisposable(disposable);
                    hideProgressDialog();
                    // The network toast appears only when no earlier step showed its own message,
                    // and the flag is reset so the next submit starts clean. Example: the check
                    // returns 401, so resetLogin runs and isNoError becomes true. The null source
                    // then lands here, no toast appears, and the flag returns to false.
                    if(!isNoError){
                        CommonUtil.showToast(getApplicationContext(),R.string.no_net_info);
                    }
                    isNoError = false;
                }

                @Override
                public void onComplete() {
                }
            });


        }
    }

    private void getCheckCode(){
        // The code goes to the number typed in the new-number field, not to the stored old number.
        final String phone = userNewPhone.getText().toString().trim();

        String region_name = region.getText().toString().trim();
        // The region label must be non-empty before a request is sent.
        if(TextUtils.isEmpty(region_name)){//区域为空
            CommonUtil.showToast(getApplicationContext(),R.string.select_region);
        }else if(TextUtils.isEmpty(phone)){//号码为空
            CommonUtil.showToast(getApplicationContext(),R.string.input_phone);
        }else{
            showProgressDialog();
            // Selected and disabled for the whole request, so neither the click handler nor the
            // view itself starts a second request.
            userGetCode.get().setSelected(true);
            userGetCode.get().setEnabled(false);

            Observable.create(new ObservableOnSubscribe<GetCodeInfo>() {

                @Override
                public void subscribe(@NonNull ObservableEmitter<GetCodeInfo> emitter) throws Exception {
                    GetCodeInfo getCodeInfo = new GetCodeInfo();
                    GetCodeInfo.DataBean dataBean = new GetCodeInfo.DataBean();
                    dataBean.setInternational_code(regionCode);
                    dataBean.setPhone(phone);
                    getCodeInfo.setData(dataBean);
                    // Carries the current regionCode and the new number; as in step one, the
                    // emitter never completes.
                    emitter.onNext(getCodeInfo);
                }
            }).flatMap(new Function<GetCodeInfo, ObservableSource<GetCode>>() {

                @Override
                public ObservableSource<GetCode> apply(@NonNull GetCodeInfo getCodeInfo) throws Exception {
                    return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).
                            getCode_after(((BaseApplication)getApplicationContext()).getToken(),getCodeInfo);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<GetCode>() {
                private Disposable getCodeDisposable;
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    getCodeDisposable = d;
                    addDisposable(getCodeDisposable);
                }

                @Override
                public void onNext(@NonNull GetCode getCode) {
                    removeDisposable(getCodeDisposable);
                    if(getCode != null){
                        if(getCode.getCode() == 200){//验证码获取成功
                            CommonUtil.showToast(getApplicationContext(),R.string.get_code_success);
                            // A 60-second countdown that ticks every second. The label shows the
                            // reset_get text plus whole seconds left, for example 59999 ms gives
                            // 59999/1000 = 59 and ends in "59s".
                            countDownTimer = new CountDownTimer(60*1000,1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // No label updates while the activity is closing.
                                    if(!isFinishing()){
                                        userGetCode.get().setSelected(true);
                                        userGetCode.get().setText(getString(R.string.reset_get)+ millisUntilFinished / 1000+"s");
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    if(!isFinishing()){
                                        userGetCode.get().setSelected(false);
                                        // When the countdown ends, the button returns to its
                                        // normal label and can be tapped again.
                                        userGetCode.get().setText(R.string.get_checkCode);
                                        this.cancel();
                                    }
                                }
                            };
                            countDownTimer.start();
                        }else if(getCode.getCode() == 401){//token错误
                            resetLogin(ModifyPhoneActivity.this);
                        }else if(getCode.getCode() == 20001){
                            // For code 20001 the server's own message is shown instead of a fixed
                            // string.
                            CommonUtil.showToast(getApplicationContext(),getCode.getMsg());
                        }else{
                            CommonUtil.showToast(getApplicationContext(),R.string.get_code_failed);
                        }
                    }
                    // Runs after every response and clears the selected state and re-enables the
                    // button. After a successful send, the timer's ticks set the button selected
                    // again, so taps are ignored until onFinish.
                    userGetCode.get().setSelected(false);
                    userGetCode.get().setEnabled(true);
                    hideProgressDialog();
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // On a failed request the button is released immediately and no countdown
                    // starts.
                    removeDisposable(getCodeDisposable);
                    userGetCode.get().setSelected(false);
                    userGetCode.get().setEnabled(true);
                    hideProgressDialog();
                    CommonUtil.showToast(getApplicationContext(),R.string.no_net_info);
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Removes the stored phone, password and token keys when present, and resets the application's
     * token and password to fixed default values. It then unbinds the push account; both push
     * callbacks are empty, so the unbind result is ignored.
     */
    private void deleteLoginInfo(){
        //删除登入信息
        if(SPUtils.contains(getApplicationContext(), "phone")){
            SPUtils.remove(getApplicationContext(), "phone");
        }
        if(SPUtils.contains(getApplicationContext(), "password")){
            SPUtils.remove(getApplicationContext(), "password");
        }
        if(SPUtils.contains(getApplicationContext(), "token")){
            SPUtils.remove(getApplicationContext(), "token");
        }
        //设置为默认的
        ((BaseApplication)getApplicationContext()).setToken("DEFAULT_TOKEN_PLACEHOLDER");
        ((BaseApplication)getApplicationContext()).setPassword("DEFAULT_PASSWORD_PLACEHOLDER");

        //删除阿里推送账号
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        cloudPushService.unbindAccount(new CommonCallback() {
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
        super.getToolbarView(view);
        ImageView backImage = view.findViewById(R.id.mainToolbar_back);
        TextView titleView = view.findViewById(R.id.mainToolbar_title);
        // The title and back arrow are made visible for this screen, and the back arrow is routed
        // to onClick.
        titleView.setText(R.string.replace_phone);

        backImage.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        backImage.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further onTick and onFinish calls from reaching the button
        // after the activity is destroyed.
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
