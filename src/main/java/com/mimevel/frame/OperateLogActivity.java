/*
 * Shows one device's operation log as a paged pull-to-refresh list. initData and a pull-down call
 * requestLog with LOAD_NORMAL, which always asks for page 1 and replaces the shown data. A pull-up
 * raises curPageNum and calls it with LOAD_MORE to append the next page. Each request body is
 * built and sent on the IO scheduler and the reply is handled on the main thread, where filterData
 * sets day labels on the page before it reaches the adapter.
 */
package com.mimevel.frame;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.OperateLogAdapter;
import com.mimevel.apiInfo.OperateLogInfo;
import com.mimevel.entity.OperateLog;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;
import com.mimevel.utils.CommonUtil;
import com.mimevel.utils.DateUtils;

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

public class OperateLogActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request types for requestLog: LOAD_NORMAL asks for page 1 and replaces everything shown,
     * LOAD_MORE asks for page curPageNum and appends it.
     */
    private final int LOAD_NORMAL = 1 ;

    private final int LOAD_MORE = 2 ;

    private SmartRefreshLayout smartRefreshLayout ;

    /**
     * Last page asked for by load-more; set back to 1 only by a reload that returns items, and
     * lowered again after a failed load-more.
     */
    private int curPageNum = 1 ;

    /**
     * Holds the local time of the last item labelled, so filterData labels only the first item of
     * each new day. It is reset on reload, so the first item of a reload always gets its label.
     */
    private long curItemTime = 329074328000L ;

    /**
     * Taken from the intent's "deviceId" extra in initListener and sent unchanged with every
     * request; null if the extra is absent.
     */
    private String deviceId ;

    /**
     * Subscription of the newest request; requestLog disposes it before starting another, so a
     * reply to an older request is no longer delivered.
     */
    private Disposable disposable ;

    /**
     * Holds only the page from the last successful reply, not everything shown; it starts null, so
     * the adapter is first built with null data.
     */
    private List<OperateLog.DataBean> list ;

    private OperateLogAdapter operateLogAdapter ;


    @Override
    protected int bindLayout() {
        return R.layout.activity_operate_log;
    }

    @Override
    protected void findView(View rootView) {
        super.findView(rootView);
        smartRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.operateLog_refreshLayout) ;
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.operateLog_recyclerView) ;
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext())) ;
        operateLogAdapter = new OperateLogAdapter(R.layout.item_operate_log,list) ;
        recyclerView.setAdapter(operateLogAdapter) ;
    }

    @Override
    protected void initListener() {
        Intent intent = getIntent() ;
        if(intent != null){
            deviceId = intent.getStringExtra("deviceId") ;
        }

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Skips the reload while a load-more is running, so two requests don't race over
                // curPageNum and the adapter data; the skipped refresh is finished at once.
                if(!smartRefreshLayout.isLoading()){
                    refreshlayout.setEnableRefresh(true);
                    requestLog(LOAD_NORMAL) ;
                }else{
                    refreshlayout.finishRefresh(false);
                }
            }
        });
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // curPageNum is raised before the request and is lowered again on error, so a failed
                // load-more asks for that page again next time.
                curPageNum ++ ;
                requestLog(LOAD_MORE) ;
            }
        });
    }

    @Override
    protected void initData() {
        requestLog(LOAD_NORMAL) ;
    }

    /**
     * Sends one request of the given type and applies the reply. Pages hold 18 items, so with a
     * data_total of 40 the first load shows 18, load-more pages 2 and 3 bring it to 36 and then
     * 40, and 40 >= 40 switches load-more off.
     */
    private void requestLog(final int type){
        // The dialog is shown while list is null, as it is before the first successful reply;
        // onNext and onError each hide it again.
        if(list == null || list.size() < 0){
            showProgressDialog();
        }
        if(disposable != null){
            disposable.dispose() ;
        }
        Observable.create(new ObservableOnSubscribe<OperateLogInfo>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<OperateLogInfo> emitter) throws Exception {
                // The body is built inside the subscription, so it runs on the IO scheduler and
                // reads curPageNum at subscribe time, after load-more has already raised it.
                OperateLogInfo operateLogInfo = new OperateLogInfo() ;
                OperateLogInfo.DataBean dataBean = new OperateLogInfo.DataBean() ;
                dataBean.setUser_id(((BaseApplication)getApplicationContext()).getPhone());
                dataBean.setDevice_id(deviceId);
                dataBean.setPage_size(18);
                if(type == LOAD_NORMAL){
                    dataBean.setPage_num(1);
                }else{
                    dataBean.setPage_num(curPageNum);
                }
                operateLogInfo.setData(dataBean);
                emitter.onNext(operateLogInfo);
            }
        }).flatMap(new Function<OperateLogInfo, ObservableSource<OperateLog>>() {
            @Override
            public ObservableSource<OperateLog> apply(@NonNull OperateLogInfo operateLogInfo) throws Exception {
                // flatMap swaps the built body for the Retrofit call, sending the application's
                // current token; any failure of that call arrives in onError.
                return RetrofitManager
                        .Companion
                        .getInstance()
                        .createRequest(RequestApi.class)
                        .operateLog(((BaseApplication)getApplicationContext()).getToken(),operateLogInfo);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OperateLog>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Stored so the next requestLog can dispose it, and registered with the
                        // base activity until onNext or onError removes it.
                        disposable = d ;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull OperateLog operateLog) {
                        removeDisposable(disposable);
                        // A null reply or any code other than 200 leaves the adapter as it was,
                        // yet the refresh or load-more state below is still finished.
                        if(operateLog != null && operateLog.getCode() == 200){
                            list = operateLog.getData() ;
                            if(type == LOAD_NORMAL){
                                if(list != null && list.size()>0){
                                    curItemTime = 329074328000L ;
                                    filterData() ;
                                    // Reset only when the reload returned items; an empty reload
                                    // keeps the old adapter data and page number and just shows a
                                    // toast.
                                    curPageNum = 1 ;
                                    operateLogAdapter.setNewData(list);
                                }else{
                                    CommonUtil.showToast(getApplicationContext(),R.string.no_operate_log);
                                }
                            }else if(type == LOAD_MORE){
                                if(list != null && list.size()>0){
                                    filterData() ;
                                    operateLogAdapter.addData(list) ;
                                    // data_total is the server's count of all entries. Example: 18
                                    // shown, total 20, this page adds 2, so 20 >= 20 and load-more
                                    // is switched off.
                                    if(operateLogAdapter.getData().size() >= operateLog.getData_total()){
                                        smartRefreshLayout.setLoadmoreFinished(true);
                                    }
                                }else{
                                    // An empty page leaves curPageNum raised, so while fewer items
                                    // are shown than the total the next load-more asks for the
                                    // page after it.
                                    if(operateLogAdapter.getData().size() >= operateLog.getData_total()){
                                        smartRefreshLayout.setLoadmoreFinished(true);
                                    }else{
                                        CommonUtil.showToast(getApplicationContext(),R.string.no_operate_log);
                                    }
                                }
                            }
                        }
                        if(type == LOAD_NORMAL){
                            // The first load from initData is not a pull-down, so only the dialog
                            // is hidden; a finished pull-down also turns load-more back on after
                            // an earlier page reached the total.
                            if(smartRefreshLayout.isRefreshing()){
                                smartRefreshLayout.setLoadmoreFinished(false);
                                smartRefreshLayout.finishRefresh(true);
                            }
                        }
                        if(type == LOAD_MORE){
                            smartRefreshLayout.finishLoadmore(true);
                        }
                        hideProgressDialog() ;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        removeDisposable(disposable);
                        if(type == LOAD_NORMAL){
                            if(smartRefreshLayout.isRefreshing()){
                                smartRefreshLayout.finishRefresh(false);
                            }
                        }
                        if(type == LOAD_MORE){
                            curPageNum -- ;
                            smartRefreshLayout.finishLoadmore(false);
                        }
                        CommonUtil.showToast(getApplicationContext(),R.string.no_net_info);
                        hideProgressDialog() ;
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // Sets a day label on the first item of each new day
    private void filterData(){

        // Labels fall on each change of day between neighbouring items. Example right after a
        // reload: items at today 10:00, today 09:00 and yesterday 20:00 get a label on the first
        // and third only.
        String hour = getString(R.string.hour_1) ;
        for(OperateLog.DataBean dataBean : list){
            if(!DateUtils.isSameDay(curItemTime,DateUtils.GTMToLocal(dataBean.getTime()))){
                long millions = DateUtils.GTMToLocal(dataBean.getTime()) ;
                // The label depends on the range the converted time falls in: after yesterday's
                // end up to today's end, then the day before, then, only when hour_1 is not "H",
                // the day before that; anything else gets GTMToLocal_1's text.
                if(millions > DateUtils.getEndDayOfYesterDay().getTime()
                        &&millions <= DateUtils.getDayEnd().getTime()){
                    dataBean.setShowTime("\u4eca\u5929");
                }else if(millions > DateUtils.getEndOfTwoBeforeDay().getTime()
                        &&millions <= DateUtils.getEndDayOfYesterDay().getTime()){
                    dataBean.setShowTime("\u6628\u5929");
                }else if(!"H".equals(hour)
                        &&millions > DateUtils.getEndOfThreeBeforeDay().getTime()
                        &&millions <= DateUtils.getEndOfTwoBeforeDay().getTime()){
                    dataBean.setShowTime("\u524d\u5929");
                }else{
                    dataBean.setShowTime(DateUtils.GTMToLocal_1(dataBean.getTime()));
                }
            }
            // Updated for every item, labelled or not, and carried over to the next load-more
            // page, whose first item is labelled only if its day differs from the previous page's
            // last item.
            curItemTime = DateUtils.GTMToLocal(dataBean.getTime()) ;
        }
    }

    @Override
    protected void getToolbarView(View view) {
        super.getToolbarView(view);
        ImageView backView = (ImageView) view.findViewById(R.id.mainToolbar_back) ;
        TextView titleView = (TextView) view.findViewById(R.id.mainToolbar_title) ;
        titleView.setText(R.string.operate_log);
        backView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        view.setBackgroundColor(Color.WHITE);
        getMToolbar().setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId() ;
        switch(id){
            case R.id.mainToolbar_back:
                finish();
                break;
        }
    }
}
