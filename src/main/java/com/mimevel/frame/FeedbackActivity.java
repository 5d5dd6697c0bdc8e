/*
 * A screen where the user types feedback text and a contact phone number and sends them to the
 * server. feedback checks that both fields are non-empty after trimming. It then builds a
 * FeedBackInfo with the stored user phone and the two field values and posts it with the stored
 * token through Retrofit on the io scheduler. The reply is handled on the main thread: code 200
 * shows a success toast and closes the screen, 401 goes to resetLogin, and other codes show a
 * failure toast. Tapping the background hides the soft keyboard.
 */
package com.mimevel.frame;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.apiInfo.FeedBackInfo;
import com.mimevel.entity.FeedBack;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;
import com.mimevel.utils.CommonUtil;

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

/***
 * 用户反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText content;
    private EditText phone;
    private TextView commit;
    /**
     * Root background layout. Its click listener dismisses the keyboard.
     */
    private LinearLayout layout_bg;

    @Override
    protected int bindLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        layout_bg = (LinearLayout) findViewById(view, R.id.feedback_bg);

        content = (EditText) view.findViewById(R.id.feedback_content);
        phone = (EditText) view.findViewById(R.id.feedback_phone);

        commit = (TextView) view.findViewById(R.id.feedback_commit);
    }

    @Override
    protected void initListener() {
        // The background and the commit button share onClick. The toolbar back button is wired to
        // it in getToolbarView.
        layout_bg.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainToolbar_back:
                finish();
                break;
            // The keyboard is hidden using the background layout's window token, which is how a
            // tap outside the fields dismisses it.
            case R.id.feedback_bg:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(layout_bg.getWindowToken(), 0);
                break;
            case R.id.feedback_commit:
                feedback();
                break;
        }
    }

    // 提交反馈用户信息
    private void feedback() {
        // The content is checked before the phone number, so when both are blank only the
        // input_feedback toast shows. Trimming means text made only of spaces counts as empty.
        if (TextUtils.isEmpty(content.getText().toString().trim())) {
            CommonUtil.showToast(getApplicationContext(),R.string.input_feedback);
            return;
        }

        if (TextUtils.isEmpty(phone.getText().toString().trim())) {
            CommonUtil.showToast(getApplicationContext(),R.string.input_phone);
            return;
        }

        // The dialog opens only after both checks pass. Onward, onNext or onError hides it.
        showProgressDialog();
        Observable.create(new ObservableOnSubscribe<FeedBackInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<FeedBackInfo> emitter) throws Exception {
                FeedBackInfo feedBackInfo = new FeedBackInfo();
                FeedBackInfo.DataBean dataBean = new FeedBackInfo.DataBean();
                // user_id is the account phone from BaseApplication. feedback_phone is the
                // separate, trimmed contact number typed on this screen.
                dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                dataBean.setFeedback_phone(phone.getText().toString().trim());
                dataBean.setContent(content.getText().toString().trim());
                feedBackInfo.setData(dataBean);
                emitter.onNext(feedBackInfo);
            }
        })
                .flatMap(new Function<FeedBackInfo, ObservableSource<FeedBack>>() {
                    @Override
                    public ObservableSource<FeedBack> apply(@NonNull FeedBackInfo feedBackInfo) throws Exception {
                        // flatMap turns the one built FeedBackInfo into the feedBack Retrofit
                        // call, with the application's token as its first argument.
                        return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).
                                feedBack(((BaseApplication)getApplicationContext()).getToken()
                                        , feedBackInfo);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FeedBack>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        // The subscription is handed to the base activity through addDisposable.
                        // onNext and onError both hand it back through removeDisposable.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull FeedBack feedBack) {
                        removeDisposable(disposable);
                        // A null reply shows no toast. The dialog is still hidden further down.
                        if (feedBack != null) {
                            if (feedBack.getCode() == 200) {
                                CommonUtil.showToast(getApplicationContext(), R.string.feedback_success);
                                // The screen closes only on code 200, after the feedback_success
                                // toast.
                                finish();
                            }else if (feedBack.getCode() == 401) {
                                // Code 401 hands control to the base class's resetLogin.
                                resetLogin(FeedbackActivity.this);
                            } else {
                                CommonUtil.showToast(getApplicationContext(), R.string.feedback_failed);
                            }
                        }
                        // The dialog is hidden after every branch, including the finish and
                        // resetLogin paths.
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        removeDisposable(disposable);
                        hideProgressDialog();
                        // Any stream error, such as a failed connection, shows only the
                        // no_net_info toast. The fields keep their text, so the user can submit
                        // again.
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void getToolbarView(View rootView) {
        super.getToolbarView(rootView);
        ImageView back = (ImageView) rootView.findViewById(R.id.mainToolbar_back);
        TextView titleView = (TextView) rootView.findViewById(R.id.mainToolbar_title);
        titleView.setText(R.string.feedback);
        back.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        // Only back and title visibility and the back listener are set here. The back click
        // reaches onClick's mainToolbar_back case.
        back.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
