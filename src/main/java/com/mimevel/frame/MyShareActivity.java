/*
 * Shows the accounts the signed-in user shares with, loaded by getShare on open, on
 * pull-to-refresh, on an error-view tap and on some EventBus events. Each request builds its body
 * on an io thread from the application's phone, sends it with the application's token through
 * RequestApi, and handles the reply on the main thread: code 200 updates the adapter, 401 calls
 * resetLogin and other codes show a toast. Tapping a row's delete control calls cancelShare for
 * that account. Tapping the row opens MyShareNextActivity and saves the row's position in
 * curClickPos, so a later "noShareDevice" event removes that same row. The activity registers with
 * EventBus in findView, unregisters in onDestroy, and posts its row count as a MyShareModel on
 * every pause.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.MyShareAdapter;
import com.mimevel.apiInfo.ShareAccountListInfo;
import com.mimevel.apiInfo.ShareCancelInfo;
import com.mimevel.entity.MyShareModel;
import com.mimevel.entity.ShareAccountList;
import com.mimevel.entity.ShareCancel;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的分享页
 */
public class MyShareActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MyShareAdapter myShareAdapter;
    /**
     * Last non-empty list from a successful getShare, or null until one arrives. Empty replies
     * never overwrite it. onError and the "againLoginSuccess" event read it to decide whether
     * anything is already on screen.
     */
    private List<ShareAccountList.DataBean> shareList;
    /**
     * Adapter position of the row last opened in MyShareNextActivity, or -1 if no row has been
     * opened. handEventbus removes this row when "noShareDevice" arrives.
     */
    private int curClickPos = -1;

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        // Pairs with the unregister in onDestroy. Without it, handEventbus receives no events.
        EventBus.getDefault().register(this);
        refreshLayout = findViewById(contentView, R.id.myShare_refresh);
        recyclerView = contentView.findViewById(R.id.myShare_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // shareList is still null here, so the adapter starts with no rows until getShare's
        // success calls setNewData.
        myShareAdapter = new MyShareAdapter(R.layout.item_share, shareList);
        recyclerView.setAdapter(myShareAdapter);
    }

    @Override
    protected void initListener() {
        myShareAdapter.setOnMyClickListener(new MyShareAdapter.OnMyClickListener() {
            @Override
            public void onItemChildClic(int pos, View view, ShareAccountList.DataBean item) {
                // Dispatches on which child view of the row was clicked. Any other id is ignored.
                switch (view.getId()) {
                    case R.id.item_share_delete:
                        cancelShare(item.getShare_account(), item.getShare_user_id(), pos);
                        break;
                    case R.id.item_share_item:
                        Intent intent = new Intent(MyShareActivity.this, MyShareNextActivity.class);
                        intent.putExtra("itemData", item);
                        // Saved before the next screen starts, so a "noShareDevice" event from
                        // that screen removes this row and not another.
                        curClickPos = pos;
                        startActivity(intent);
                        break;
                }
            }
        });
        // The error view's click reaches onClick's baseActivity_errorView case, which retries
        // getShare.
        getErrorView().setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshLayout.setEnableRefresh(true);
                // The layout is refreshing at this point, so getShare skips the progress dialog
                // and later ends the refresh animation through finishRefresh.
                getShare();
            }
        });
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_my_share;
    }

    @Override
    protected void initData() {
        // First load when the screen opens. Nothing is refreshing yet, so getShare shows the
        // progress dialog.
        getShare();
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen. Either the add icon or its label opens ShareAddDeviceActivity.
        // The error view retries the load. These listeners are set in getToolbarView and
        // initListener.
        switch (view.getId()) {
            case R.id.mainToolbar_back:
                finish();
                break;
            case R.id.mainToolbar_childLock:
            case R.id.mainToolbar_chiildText:
                Intent intent = new Intent(MyShareActivity.this, ShareAddDeviceActivity.class);
                startActivity(intent);
                break;
            case R.id.baseActivity_errorView:
                getShare();
                break;
        }
    }

    /**
     * 取消分享
     *
     * @param shareAccount 被分享账号
     * @param shareId      被分享账号ID
     * @param pos          索引
     */
    private void cancelShare(final String shareAccount, final String shareId, final int pos) {
        // Hidden again in both onNext and onError, so the dialog never stays up after a reply or a
        // failure.
        showProgressDialog();
        Observable.create(new ObservableOnSubscribe<ShareCancelInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ShareCancelInfo> emitter) throws Exception {
                ShareCancelInfo shareInfo = new ShareCancelInfo();
                ShareCancelInfo.DataBean dataBean = new ShareCancelInfo.DataBean();
                dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                dataBean.setDevice_type("");
                dataBean.setDevice_id("");
                // Here is_all is true and device id and type are empty. MyShareNextActivity
                // instead sends one device's id and type with is_all false.
                dataBean.setIs_all(true);
                dataBean.setPhone((String) SPUtils.get(getApplicationContext(), "phone_number", "", ""));
                dataBean.setShare_account(shareAccount);
                dataBean.setShare_user_id(shareId);


                shareInfo.setData(dataBean);
                // Emits a single request body. flatMap turns it into the network call.
                emitter.onNext(shareInfo);
            }
        }).flatMap(new Function<ShareCancelInfo, ObservableSource<ShareCancel>>() {
            @Override
            public ObservableSource<ShareCancel> apply(@NonNull ShareCancelInfo shareCancelInfo) throws Exception {
                // subscribeOn(Schedulers.io()) applies to the whole chain, so this call and the
                // body building above run off the main thread. The token goes as its own argument,
                // separate from the body.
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
                        // Kept in a field so onNext and onError can pass this same Disposable to
                        // removeDisposable.
                        disposable = d;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull ShareCancel shareCancel) {
                        removeDisposable(disposable);
                        if (shareCancel != null) {
                            if (shareCancel.getCode() == 200) {  //取消分享成功
                                // pos is the adapter position captured when the row was clicked.
                                // For example, with three accounts, deleting pos 1 leaves two
                                // rows, and the toast names the removed account between the two
                                // string resources.
                                myShareAdapter.remove(pos);
                                // Posts the "cancelShare" string event. handEventbus in this class
                                // has no case for it, so only other subscribers act on it.
                                EventBus.getDefault().post("cancelShare");
                                CommonUtil.showToast(getApplicationContext(), getString(R.string.share_cancel_info1) + shareAccount + getString(R.string.share_cancel_info2));
                                // When the last account is removed, it shows the same empty view
                                // that getShare shows for an empty reply.
                                if (myShareAdapter.getData().size() <= 0) {
                                    showLoadingOrErrorView(false, true);
                                }
                            } else if (shareCancel.getCode() == 401) {  //校验失败需要重新登录
                                resetLogin(MyShareActivity.this);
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
                        // Any error leaves the adapter's rows as they are. The user only sees the
                        // toast.
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 查询被分享账号
     */
    private void getShare() {
        // Pull-to-refresh shows its own indicator, so the dialog appears only for the first load,
        // error-view retries and event-driven reloads.
        if (!refreshLayout.isRefreshing()) {
            showProgressDialog();
        }
        Observable.create(new ObservableOnSubscribe<ShareAccountListInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<ShareAccountListInfo> emitter) throws Exception {
                ShareAccountListInfo shareAccountListInfo = new ShareAccountListInfo();
                ShareAccountListInfo.DataBean dataBean = new ShareAccountListInfo.DataBean();
                dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                shareAccountListInfo.setData(dataBean);
                emitter.onNext(shareAccountListInfo);
            }
        }).flatMap(new Function<ShareAccountListInfo, ObservableSource<ShareAccountList>>() {
            @Override
            public ObservableSource<ShareAccountList> apply(@NonNull ShareAccountListInfo shareAccountListInfo) throws Exception {
                RequestApi requestApi = RetrofitManager.Companion.getInstance().createRequest(RequestApi.class);
                return requestApi.getShareAccounts(((BaseApplication) getApplicationContext()).getToken(), shareAccountListInfo);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShareAccountList>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull ShareAccountList shareAccountList) {
                        removeDisposable(disposable);
                        if (shareAccountList != null) {
                            if (shareAccountList.getCode() == 200) {
                                // Non-empty data replaces shareList and the adapter contents. Null
                                // or empty data leaves both unchanged and shows the empty view.
                                if (shareAccountList.getData() != null && shareAccountList.getData().size() > 0) {
                                    shareList = shareAccountList.getData();
                                    myShareAdapter.setNewData(shareList);
                                    showLoadingOrErrorView(false, false);
                                } else {
                                    showLoadingOrErrorView(false, true);
                                }
                            } else if (shareAccountList.getCode() == 401) {  //校验失败需要重新登录
                                resetLogin(MyShareActivity.this);
                            } else {
                                CommonUtil.showToast(getApplicationContext(), R.string.get_share_failed);
                            }
                        }
                        // Ends the pull animation only when the request came from a refresh. It
                        // reports success even when the code was 401 or another failure, since the
                        // request itself did come back.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh(true);
                        }
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        removeDisposable(disposable);
                        // The error view appears only when nothing has loaded yet. For example, if
                        // a refresh fails while 5 rows are shown, the 5 rows stay,
                        // finishRefresh(false) ends the animation and only the toast appears.
                        if (shareList == null || shareList.size() <= 0) {
                            showLoadingOrErrorView(true, false);
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh(false);
                        }
                        hideProgressDialog();
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Receives String events on the main thread. Strings without a matching case fall through the
     * switch and do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventbus(String info) {
        switch (info) {
            case "noShareDevice":  //我的分享下某个账号被删除后返回的
                // A value of -1 means no row was opened, so the event is ignored. Otherwise it
                // removes the row saved in initListener before MyShareNextActivity started.
                if (curClickPos != -1 && myShareAdapter != null) {
                    myShareAdapter.remove(curClickPos);
                    if (myShareAdapter.getData() != null && myShareAdapter.getData().size() <= 0) {
                        showLoadingOrErrorView(false, true);
                    }
                }
                break;
            case "shareSuccess": //添加分享成功返回时刷新
                getShare();
                break;
            case "againLoginSuccess":   //被动请求401 重新登录成功之后的回调
                // Reloads only when nothing has been loaded. If rows are already on screen, they
                // are kept as they are.
                if (shareList == null || shareList.size() <= 0) {
                    getShare();
                }
                break;
        }
    }

    @Override
    protected void getToolbarView(View viewContent) {
        super.getToolbarView(viewContent);
        // Looks up the shared toolbar views, including the add group that MyShareNextActivity
        // leaves hidden.
        LinearLayout childLayout = viewContent.findViewById(R.id.mainToolbar_childRoot);
        ImageView childLock = viewContent.findViewById(R.id.mainToolbar_childLock);
        TextView childText = viewContent.findViewById(R.id.mainToolbar_chiildText);
        ImageView back = viewContent.findViewById(R.id.mainToolbar_back);
        TextView title = viewContent.findViewById(R.id.mainToolbar_title);

        title.setText(R.string.my_share);
        childLock.setImageResource(R.mipmap.group_add);
        childText.setText(R.string.add);

        // Shows the add icon and label, whose clicks onClick routes to ShareAddDeviceActivity.
        childLayout.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        //设置事件
        back.setOnClickListener(this);
        childLock.setOnClickListener(this);
        childText.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when MyShareNextActivity opens on top, and posts the
        // adapter's current size. For example, with three rows left, it posts a MyShareModel with
        // shareCount 3.
        if (myShareAdapter != null && myShareAdapter.getData() != null) {
            MyShareModel model = new MyShareModel();
            model.setShareCount(myShareAdapter.getData().size());
            EventBus.getDefault().post(model);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in findView, so this activity stops receiving events once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
