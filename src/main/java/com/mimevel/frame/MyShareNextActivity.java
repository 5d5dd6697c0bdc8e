/*
 * Lists the devices shared with one account, which arrives as the "itemData" extra, and lets the
 * user cancel sharing one device at a time. initData reads that extra before getShareDevices runs,
 * because the request sends its share_user_id. cancelShare sends one device's id and type with
 * is_all false, together with the account from itemData. Both requests build and send their body
 * on an io thread, using the application's phone and token, and handle the reply on the main
 * thread: code 200 updates the adapter, 401 calls resetLogin and other codes show a toast. When
 * the last device is removed, it posts "noShareDevice" so MyShareActivity drops the account row,
 * then closes.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.MyShareNextAdapter;
import com.mimevel.apiInfo.ShareCancelInfo;
import com.mimevel.apiInfo.ShareDeviceListInfo;
import com.mimevel.entity.ShareAccountList;
import com.mimevel.entity.ShareCancel;
import com.mimevel.entity.ShareDeviceList;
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

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的分享页第二页
 */
public class MyShareNextActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The account whose devices are listed. initData sets it from the intent, and both
     * getShareDevices and cancelShare read from it, so it must be set before either runs.
     */
    private ShareAccountList.DataBean itemData;
    private MyShareNextAdapter myShareNextAdapter;
    /**
     * Null when the adapter is created. Any code-200 reply replaces it, even one with null or
     * empty data.
     */
    private List<ShareDeviceList.DataBean> shareDevices;

    @Override
    protected void findView(View coentView) {
        super.findView(coentView);
        RecyclerView recyclerView = coentView.findViewById(R.id.shareNext_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // shareDevices is still null here, so rows only appear once getShareDevices calls
        // setNewData.
        myShareNextAdapter = new MyShareNextAdapter(R.layout.item_share_next, shareDevices);
        recyclerView.setAdapter(myShareNextAdapter);
    }

    @Override
    protected void initListener() {
        myShareNextAdapter.setOnMyClickListener(new MyShareNextAdapter.OnMyClickListener() {
            @Override
            public void onItemChildClic(int pos, View view, ShareDeviceList.DataBean item) {
                // Only the delete control is handled. item.getTag() is passed as deviceName and
                // used only in the success toast.
                if (view.getId() == R.id.shareNext_delete) {
                    cancelShare(item.getTag(), item.getDevice_id(), item.getDevice_type(), pos);
                }
            }
        });
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_my_share_next;
    }

    @Override
    protected void initData() {
        // Must run before getShareDevices, because that request reads itemData.getShare_user_id().
        Intent intent = getIntent();
        if (intent != null) {
            itemData = (ShareAccountList.DataBean) intent.getSerializableExtra("itemData");
        }
        getShareDevices();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mainToolbar_back) {
            finish();
        }
    }

    /**
     * 获取被授权账号的分享设备
     */
    private void getShareDevices() {
        // Hidden again in both onNext and onError.
        showProgressDialog();
        Observable.create(new ObservableOnSubscribe<ShareDeviceListInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ShareDeviceListInfo> emitter) throws Exception {
                ShareDeviceListInfo shareDeviceListInfo = new ShareDeviceListInfo();
                ShareDeviceListInfo.DataBean dataBean = new ShareDeviceListInfo.DataBean();
                dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                // The account id comes from the row tapped in MyShareActivity, while user_id is
                // the signed-in phone.
                dataBean.setShare_user_id(itemData.getShare_user_id());
                shareDeviceListInfo.setData(dataBean);
                emitter.onNext(shareDeviceListInfo);
            }
        }).flatMap(new Function<ShareDeviceListInfo, ObservableSource<ShareDeviceList>>() {
            @Override
            public ObservableSource<ShareDeviceList> apply(@NonNull ShareDeviceListInfo shareDeviceListInfo) throws Exception {
                RequestApi requestApi = RetrofitManager.Companion.getInstance().createRequest(RequestApi.class);
                // Runs on the io thread along with the body building, because of the subscribeOn
                // call below. The observer then runs on the main thread.
                return requestApi.getShareDevices(((BaseApplication) getApplicationContext()).getToken(), shareDeviceListInfo);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShareDeviceList>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull ShareDeviceList shareDeviceList) {
                        if (shareDeviceList != null) {
                            if (shareDeviceList.getCode() == 200) {
                                // A non-empty list fills the adapter. An empty or null list shows
                                // a toast and the empty view, but the screen stays open.
                                shareDevices = shareDeviceList.getData();
                                if (shareDevices != null && shareDevices.size() > 0) {
                                    myShareNextAdapter.setNewData(shareDevices);
                                } else {
                                    CommonUtil.showToast(getApplicationContext(), R.string.no_share_device);
                                    showLoadingOrErrorView(false, true);
                                }
                            } else if (shareDeviceList.getCode() == 401) {  //校验失败需要重新登录
                                resetLogin(MyShareNextActivity.this);
                            } else {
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
     * deviceId and deviceType identify the device to stop sharing. pos is the adapter position
     * removed on success. deviceName is used only in the toast.
     */
    private void cancelShare(final String deviceName, final String deviceId, final String deviceType, final int pos) {
        showProgressDialog();
        Observable.create(new ObservableOnSubscribe<ShareCancelInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ShareCancelInfo> emitter) throws Exception {
                ShareCancelInfo shareInfo = new ShareCancelInfo();
                ShareCancelInfo.DataBean dataBean = new ShareCancelInfo.DataBean();
                dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                dataBean.setDevice_id(deviceId);
                dataBean.setDevice_type(deviceType);
                // Unlike MyShareActivity, which sends is_all true with empty device fields, this
                // sends a single device with is_all false.
                dataBean.setIs_all(false);
                dataBean.setPhone((String) SPUtils.get(getApplicationContext(), "phone_number", "", ""));
                // The account fields come from itemData, the account this screen was opened for,
                // not from the device row.
                dataBean.setShare_account(itemData.getShare_account());
                dataBean.setShare_user_id(itemData.getShare_user_id());

                shareInfo.setData(dataBean);
                emitter.onNext(shareInfo);
            }
        }).flatMap(new Function<ShareCancelInfo, ObservableSource<ShareCancel>>() {
            @Override
            public ObservableSource<ShareCancel> apply(@NonNull ShareCancelInfo shareCancelInfo) throws Exception {
                RequestApi requestApi = RetrofitManager.Companion.getInstance().createRequest(RequestApi.class);
                return requestApi.cancelShare(((BaseApplication) getApplicationContext()).getToken(), shareCancelInfo);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShareCancel>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull ShareCancel shareCancel) {
                        removeDisposable(disposable);
                        if (shareCancel != null) {
                            if (shareCancel.getCode() == 200) {  //取消分享成功
                                // For example, with two devices, cancelling pos 0 leaves one row
                                // and the screen stays open. Cancelling that last row leaves zero,
                                // which triggers the post and finish below.
                                myShareNextAdapter.remove(pos);
                                CommonUtil.showToast(getApplicationContext(), getString(R.string.share_cancel_info1) + deviceName + getString(R.string.share_cancel_info3));
                                if (myShareNextAdapter.getData().size() <= 0) {
                                    // Posted before finish so MyShareActivity, still registered
                                    // underneath, removes the account row saved in its
                                    // curClickPos.
                                    EventBus.getDefault().post("noShareDevice");
                                    finish();
                                }
                            } else if (shareCancel.getCode() == 401) {  //校验失败需要重新登录
                                resetLogin(MyShareNextActivity.this);
                            } else {
                                CommonUtil.showToast(getApplicationContext(), R.string.operate_error);
                            }
                        }
                        // Runs after every reply, including a null body, a 401 and other failure
                        // codes.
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

    @Override
    protected void getToolbarView(View viewContent) {
        super.getToolbarView(viewContent);
        // Only the back button and title are made visible. onClick handles only the back id.
        ImageView back = viewContent.findViewById(R.id.mainToolbar_back);
        TextView title = viewContent.findViewById(R.id.mainToolbar_title);
        title.setText(R.string.my_share);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        //设置事件
        back.setOnClickListener(this);
    }
}
