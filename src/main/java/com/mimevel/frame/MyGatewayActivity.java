/*
 * Lists the user's gateways fetched from a remote API and lets the user delete one or rename an
 * online one through an edit dialog. findView registers this activity with MyService as the
 * AlkInterface receiver and builds the list, initData loads it through getGateway, and
 * initListener sends item clicks to deleteGateway or to the edit dialog. A rename first runs a UDP
 * broadcast probe off the main thread; only if something answers does modifyGatewayTag call the
 * API. After that call it either renames over the open socket or reconnects and finishes in
 * gwRec_connectGateway_result. The edit fields and currentNumber carry state between these
 * asynchronous steps, so they must be set before each step that reads them.
 */
package com.mimevel.frame;

import com.elrorio.smarthome.utils.Constants;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorio.smarthome.Interface.AlkInterface;
import com.elrorio.smarthome.device.Device;
import com.elrorio.smarthome.entity.Room;
import com.elrorio.smarthome.entity.Scene;
import com.elrorio.smarthome.manager.GW_Manager;
import com.elrorio.smarthome.manager.MyService;
import com.elrorio.smarthome.thread.FindGatewayThread;
import com.elrorio.smarthome.thread.SendThread;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.MyGatewayAdapter;
import com.mimevel.apiInfo.DeleteGatewayInfo;
import com.mimevel.apiInfo.GetGatewayInfo;
import com.mimevel.apiInfo.ModifyGatewayInfo;
import com.mimevel.entity.DeleteGateway;
import com.mimevel.entity.GetGateway;
import com.mimevel.entity.ModifyGateway;
import com.mimevel.net.RetrofitManager;
import com.mimevel.requestApi.RequestApi;
import com.mimevel.utils.CommonUtil;
import com.mimevel.utils.DisplayUtil;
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

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyGatewayActivity extends BaseActivity implements View.OnClickListener, AlkInterface {

    /**
     * Name input inside the edit dialog. It stays null until createEditDialog first runs, and the
     * dialog's dismiss listener clears its text.
     */
    private EditText edt_gatewayName;
    /**
     * Marks a pending gateway operation: -1 means none, MODIFY_TAG means a rename is waiting for a
     * reconnect. gwRec_connectGateway_result reads it to decide whether to finish the rename or
     * just hide the progress dialog.
     */
    private int currentNumber = -1;
    private AlertDialog editDialog;
    /**
     * Adapter index of the row being renamed. It is captured on the edit click and used after the
     * network and socket steps finish to update that row's tag.
     */
    private int editPosition;
    private LinearLayoutManager layoutManager;
    /**
     * Constant initializer makes this a constant variable, which is what lets it be used as a case
     * label in the switch statements below.
     */
    private final int MODIFY_TAG = 1;
    /**
     * Created once in findView and reused; its referent is what gets registered with MyService.
     */
    private WeakReference<MyGatewayActivity> weakReference;
    private MyGatewayAdapter gatewayAdapter;
    private RecyclerView recyclerView;
    /**
     * Null until the first successful fetch. getGateway stores the server list here and hands it
     * to the adapter, and deleteGateway checks it for emptiness after removing a row.
     */
    private List<GetGateway.DataBean.LightGateBean> gatewayList;
    /**
     * Target gateway address, id and new name for the current rename. They are set on the edit
     * click and in onClick, and reset to "" once a reconnect-based rename ends; the name field is
     * not reset.
     */
    private String editGatewayIp;
    private String editGatewayId;
    private String editGatewayName;

    @Override
    protected int bindLayout() {
        return R.layout.activity_my_gateway;
    }

    @Override
    protected void getToolbarView(View view) {
        // The back arrow is routed to onClick, which finishes the activity.
        super.getToolbarView(view);
        ImageView mainToolbar_back = (ImageView) findViewById(view, R.id.mainToolbar_back);
        TextView mainToolbar_title = (TextView) findViewById(view, R.id.mainToolbar_title);
        mainToolbar_title.setText(getString(R.string.my_gateway));
        mainToolbar_back.setVisibility(View.VISIBLE);
        mainToolbar_title.setVisibility(View.VISIBLE);
        mainToolbar_back.setOnClickListener(this);
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        // Keeps the same weak reference if findView runs again, so the registered object stays
        // this activity.
        if (weakReference == null) weakReference = new WeakReference<>(this);
        // After this call, gateway socket callbacks such as gwRec_connectGateway_result and
        // gwRec_gateway_heartbeat arrive on this activity.
        MyService.getInstance().alkInit(weakReference.get());
        recyclerView = (RecyclerView) view.findViewById(R.id.myGateway_recyclerview);
        layoutManager = new LinearLayoutManager(MyGatewayActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        // gatewayList is still null here; rows appear only after getGateway passes the fetched
        // list to setNewData.
        gatewayAdapter = new MyGatewayAdapter(R.layout.item_my_gateway, gatewayList);
        recyclerView.setAdapter(gatewayAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Relies on gatewayAdapter having been created in findView, otherwise this call throws a
        // NullPointerException.
        gatewayAdapter.setOnMyClickListener(new MyGatewayAdapter.OnMyClickListener() {
            @Override
            public void onItemChildClic(int position, View view, GetGateway.DataBean.LightGateBean bean) {
                switch (view.getId()) {
                    case R.id.myGateway_item_delete:
                        deleteGateway(bean.getDevice_id(), position);
                        break;
                    case R.id.myGateway_item_edit:
                        // Offline gateways cannot be renamed: a toast is shown and no edit state
                        // is touched.
                        if (!bean.isIs_online()) {
                            CommonUtil.showToast(getApplicationContext(), R.string.info_22001);
                            return;
                        }
                        // The rename finishes across several asynchronous callbacks, so the target
                        // is stored in fields rather than passed along.
                        editPosition = position;
                        editGatewayIp = bean.getGate_ip();
                        editGatewayId = bean.getDevice_id();
                        // The dialog is built on first use and reused for later edits.
                        if (editDialog == null) {
                            createEditDialog();
                        }
                        // Prefills the current tag with the cursor at its end. With an empty tag
                        // the field stays blank, because dismissing the dialog last time cleared
                        // it.
                        if (!TextUtils.isEmpty(bean.getTag())) {
                            edt_gatewayName.setText(bean.getTag());
                            edt_gatewayName.setSelection(bean.getTag().length());
                        }
                        editDialog.show();
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Loads the list right away; the progress dialog shown there covers the fetch.
        getGateway();
    }

    @Override
    public void onClick(View v) {
        // Besides the toolbar back arrow, this receives both dialog buttons, because
        // createEditDialog registers this activity as their listener.
        switch (v.getId()) {
            case R.id.mainToolbar_back:
                finish();
                break;
            case R.id.dialog_save_confirm:
                // Surrounding spaces are dropped, so "  Hall " becomes "Hall". A blank or
                // all-space entry gets a toast and the dialog stays open.
                editGatewayName = edt_gatewayName.getText().toString().trim();
                if (TextUtils.isEmpty(editGatewayName)) {
                    CommonUtil.showToast(getApplicationContext(), R.string.input_gateway_name);
                    return;
                }
                // The dialog is not dismissed here. modifyGatewayTag dismisses it only after the
                // probe succeeds, so on a failed probe the user can retry from the same dialog.
                handleGatewayCommunicate(MODIFY_TAG);
                break;
            case R.id.dialog_save_cancel:
                if (editDialog != null) editDialog.dismiss();
                break;
        }
    }

    /**
     * 初始化描边覆盖层
     */
    private void initItemGuideCover() {
        // Posting waits until the RecyclerView has laid out, so findViewByPosition(0) can return
        // the first row's view.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Draws a white dashed outline around the highlighted row: 4 px stroke, 10 px
                // dashes with 10 px gaps, traced along the highlight rectangle.
                HighlightOptions options = new HighlightOptions.Builder().setOnHighlightDrewListener(new OnHighlightDrewListener() {

                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        Paint paint = new Paint();
                        paint.setColor(Color.WHITE);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(4);
                        PathEffect effects = new DashPathEffect(new float[]{10, 10}, 0);
                        paint.setPathEffect(effects);
                        canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
                    }
                }).build();

                // Filled in onLayoutInflated with the first row's on-screen x and y.
                final int[] location = new int[2];
                // alwaysShow(true) makes the guide library ignore its own shown-before record for
                // this label. Showing the guide only once is handled instead by the
                // cover_device_gateway preference in getGateway.
                NewbieGuide.with(MyGatewayActivity.this).setLabel("grid_view_guide").alwaysShow(true).addGuidePage(
                        GuidePage.newInstance().addHighLightWithOptions(layoutManager.findViewByPosition(0), HighLight.Shape.ROUND_RECTANGLE, options).
                                setBackgroundColor(getResources().getColor(R.color.half_transparent)).setLayoutRes(R.layout.cover_delete).setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, Controller controller) {
                                // The cover layout's root is treated as a RelativeLayout whose
                                // first child is the image to be placed.
                                final RelativeLayout relativeLayout = (RelativeLayout) view;
                                ImageView imageView = (ImageView) relativeLayout.getChildAt(0);
                                // Pushes the image below the first row: the top padding is the
                                // row's screen y plus 67 dp converted by DisplayUtil. For example,
                                // a row at y = 300 with a converted offset of 201 gives a padding
                                // of 501 px.
                                layoutManager.findViewByPosition(0).getLocationOnScreen(location);
                                int location1 = location[1] + DisplayUtil.dip2px(getApplicationContext(), 67);
                                CommonUtil.println("haha345t1   location  " + location[1]);
                                CommonUtil.println("haha345t1   DisplayUtil  " + location1);
                                imageView.setPadding(0, location1, 0, 0);

                            }
                        }).setEverywhereCancelable(true)
                )
                        .build().show();
            }
        });
    }

    /**
     * Runs the broadcast probe on an io thread and handles the result on the main thread. Only
     * MODIFY_TAG has an action; any other tag value does nothing when the probe succeeds.
     */
    private void handleGatewayCommunicate(int currentNum) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // This blocks for up to two receive timeouts, which is why it must stay off the
                // main thread.
                boolean gateWayCommunicate = isGateWayCommunicate();
                // Only one value is emitted and onComplete is never called, so onNext disposes the
                // subscription itself.
                e.onNext(gateWayCommunicate);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {

            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Boolean aBoolean) {
                disposable.dispose();
                if (aBoolean) {
                    switch (currentNum) {
                        case MODIFY_TAG:
                            modifyGatewayTag(editGatewayName);
                            break;

                    }
                } else {
                    // No gateway answered the probe, so the toast reports that the phone is not on
                    // the same Wi-Fi and the edit dialog stays open.
                    CommonUtil.showToast(getApplicationContext(), R.string.no_same_wifi);
                }
            }

            @Override
            public void onError(Throwable e) {
                disposable.dispose();
                hideProgressDialog();
                CommonUtil.showToast(getApplicationContext(), R.string.no_same_wifi);
            }

            @Override
            public void onComplete() {
                disposable.dispose();
            }
        });
    }

    /**
     * Sends the new tag for editGatewayId to the server. On code 200 it then renames the gateway
     * locally, either directly over the open socket or after a reconnect.
     */
    private void modifyGatewayTag(String gatewayName) {
        if (editDialog != null) editDialog.dismiss();
        // The progress dialog stays up across the reconnect path and is hidden later by
        // gwRec_connectGateway_result.
        showProgressDialog();
        Observable.create(new ObservableOnSubscribe<ModifyGatewayInfo>() {
            @Override
            public void subscribe(ObservableEmitter<ModifyGatewayInfo> e) throws Exception {
                ModifyGatewayInfo info = new ModifyGatewayInfo();
                ModifyGatewayInfo.DataBean dataBean = new ModifyGatewayInfo.DataBean();
                dataBean.setDevice_id(editGatewayId);
                dataBean.setTag(gatewayName);
                // The server identifies the user by the phone number held in BaseApplication, and
                // the token from the same object goes in the request.
                dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                info.setData(dataBean);
                e.onNext(info);
            }
        }).flatMap(new Function<ModifyGatewayInfo, ObservableSource<ModifyGateway>>() {
            @Override
            public ObservableSource<ModifyGateway> apply(ModifyGatewayInfo info) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).modifyGateway(((BaseApplication) getApplicationContext()).getToken(), info);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ModifyGateway>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                // Tracked with addDisposable and released with removeDisposable in onNext and
                // onError.
                addDisposable(disposable);
            }

            @Override
            public void onNext(ModifyGateway modifyGateway) {
                removeDisposable(disposable);
                if (modifyGateway != null) {
                    if (modifyGateway.getCode() == 200) {
                        // The "gateway_id" preference holds the gateway the socket was last
                        // connected to; it defaults to "" when absent.
                        String gateID = (String) SPUtils.get(getApplicationContext(), "gateway_id", "", "");
                        // If the socket is usable and it belongs to the gateway being edited, the
                        // rename goes straight over it and the row updates at once.
                        if (SendThread.isSocketAvailable(MyService.sSocket) && editGatewayId.equals(gateID)) {
                            GW_Manager.gw_modify_name(gatewayName);
                            // Uses editGatewayName, which holds the same value passed in as
                            // gatewayName from onClick.
                            gatewayAdapter.getData().get(editPosition).setTag(editGatewayName);
                            gatewayAdapter.notifyDataSetChanged();
                            CommonUtil.showToast(getApplicationContext(), "修改成功了  " + editGatewayName);
                            hideProgressDialog();
                            return;
                        }
                        // Otherwise the stored gateway is dropped, the socket is closed and
                        // currentNumber is set to MODIFY_TAG before connecting. This lets
                        // gwRec_connectGateway_result finish the rename once it connects to
                        // editGatewayIp on port 8018.
                        currentNumber = -1;
                        SPUtils.remove(getApplicationContext(), "gateway_ip");
                        SPUtils.remove(getApplicationContext(), "gateway_id");
                        MyService.getInstance().closeSocket();
                        currentNumber = MODIFY_TAG;
                        GW_Manager.gw_connect_gateway(editGatewayIp, 8018);
                    } else {
                        hideProgressDialog();
                        CommonUtil.showToast(getApplicationContext(), R.string.operate_error);
                    }
                } else {
                    hideProgressDialog();
                    CommonUtil.showToast(getApplicationContext(), R.string.operate_error);
                }
            }

            @Override
            public void onError(Throwable e) {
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
     * Deletes the gateway with the given device id for this user (is_share "false"). On success it
     * removes the row at the adapter position captured when the item was clicked.
     */
    private void deleteGateway(String deviceId, int position) {
        showProgressDialog();
        Observable.create(new ObservableOnSubscribe<DeleteGatewayInfo>() {
            @Override
            public void subscribe(ObservableEmitter<DeleteGatewayInfo> e) throws Exception {
                DeleteGatewayInfo info = new DeleteGatewayInfo();
                DeleteGatewayInfo.DataBean dataBean = new DeleteGatewayInfo.DataBean();
                dataBean.setDevice_id(deviceId);
                dataBean.setIs_share("false");
                dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                info.setData(dataBean);
                e.onNext(info);
            }
        }).flatMap(new Function<DeleteGatewayInfo, ObservableSource<DeleteGateway>>() {
            @Override
            public ObservableSource<DeleteGateway> apply(DeleteGatewayInfo info) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).deleteGateway(((BaseApplication) getApplicationContext()).getToken(), info);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DeleteGateway>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(DeleteGateway deleteGateway) {
                removeDisposable(disposable);
                if (deleteGateway != null) {
                    if (deleteGateway.getCode() == 200) {
                        gatewayAdapter.remove(position);
                        // Other screens subscribed to the default EventBus can react to this
                        // string event.
                        EventBus.getDefault().post("gatewayDeleteSuccess");
                        CommonUtil.showToast(getApplicationContext(), R.string.delete_device_success);
                        // In this file, showLoadingOrErrorView(false, true) follows an empty
                        // result, (true, false) follows a failure, and (false, false) follows
                        // shown content.
                        if (gatewayList == null || gatewayList.size() <= 0) {
                            showLoadingOrErrorView(false, true);
                        }
                    } else if (deleteGateway.getCode() == 401) {
                        // Code 401 goes to resetLogin for this activity.
                        resetLogin(MyGatewayActivity.this);
                    } else {
                        CommonUtil.showToast(getApplicationContext(), R.string.operate_error);
                    }
                }
                // Reached on every onNext path, including a null response, so the progress dialog
                // is always hidden.
                hideProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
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
     * Fetches this user's gateways and fills the list. It picks an empty, error or content view
     * from the response code and shows the first-run guide when needed.
     */
    private void getGateway() {
        showProgressDialog();
        Observable.create(new ObservableOnSubscribe<GetGatewayInfo>() {
            @Override
            public void subscribe(ObservableEmitter<GetGatewayInfo> e) throws Exception {
                GetGatewayInfo info = new GetGatewayInfo();
                GetGatewayInfo.DataBean dataBean = new GetGatewayInfo.DataBean();
                dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                info.setData(dataBean);
                e.onNext(info);
            }
        }).flatMap(new Function<GetGatewayInfo, ObservableSource<GetGateway>>() {
            @Override
            public ObservableSource<GetGateway> apply(GetGatewayInfo getGatewayInfo) throws Exception {
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class).getGateway(((BaseApplication) getApplicationContext()).getToken(), getGatewayInfo);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<GetGateway>() {
            private Disposable disposable;

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                addDisposable(disposable);
            }

            @Override
            public void onNext(GetGateway getGateway) {
                removeDisposable(disposable);
                if (getGateway != null) {
                    if (getGateway.getCode() == 200) {
                        GetGateway.DataBean data = getGateway.getData();
                        // A 200 response with no data or no gateway list is treated the same as
                        // having no gateways.
                        if (data == null || data.getLight_gate() == null) {
                            CommonUtil.showToast(getApplicationContext(), R.string.gateway_empty);
                            showLoadingOrErrorView(false, true);
                        } else {
                            showLoadingOrErrorView(false, false);
                            gatewayList = data.getLight_gate();
                            gatewayAdapter.setNewData(gatewayList);
                            // An empty list also falls through to the empty view, after the
                            // adapter has been given the empty list.
                            if (gatewayList != null && gatewayList.size() > 0) {
                                // The preference defaults to true and is set to false before the
                                // guide is shown. So the guide appears only the first time a
                                // non-empty list loads.
                                boolean cover_device_gateway = (boolean) SPUtils.get(getApplicationContext(), "cover_device_gateway", true, "");
                                if (cover_device_gateway) {
                                    SPUtils.put(getApplicationContext(), "cover_device_gateway", false, "");
                                    initItemGuideCover();
                                }
                            } else {
                                showLoadingOrErrorView(false, true);
                            }
                        }
                    } else if (getGateway.getCode() == 21003) {
                        CommonUtil.showToast(getApplicationContext(), R.string.gateway_empty);
                        showLoadingOrErrorView(false, true);
                    } else if (getGateway.getCode() == 401) {
                        resetLogin(MyGatewayActivity.this);
                    } else {
                        // Any other code shows a failure toast and the error view.
                        CommonUtil.showToast(getApplicationContext(), R.string.get_gateway_failed);
                        showLoadingOrErrorView(true, false);
                    }
                }
                hideProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                removeDisposable(disposable);
                hideProgressDialog();
                // Network or parsing failures show the error view rather than the empty one.
                showLoadingOrErrorView(true, false);
                CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    public void gwRec_gatewayInfo(ArrayList<String[]> arrayList) {
        // Only logs; this screen does not use gateway info.
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  1  ");
    }

    @Override
    public void gwRec_connectGateway_result(boolean hasConnected) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  2  " + hasConnected);
        // editGatewayIp is reset to "" after each reconnect rename. A later successful connect
        // with no edit in progress then does not overwrite the stored gateway preferences.
        if (hasConnected && !TextUtils.isEmpty(editGatewayIp)) {
            // Stores this gateway as the current one under the same keys that modifyGatewayTag
            // removed before reconnecting.
            SPUtils.put(getApplicationContext(), "gateway_id", editGatewayId, "");
            SPUtils.put(getApplicationContext(), "gateway_ip", editGatewayIp, "");
            switch (currentNumber) {
                case MODIFY_TAG:
                    // Clearing currentNumber first means a repeated connect result does not match
                    // MODIFY_TAG, so the rename is not sent twice.
                    editGatewayIp = "";
                    editGatewayId = "";
                    currentNumber = -1;
                    GW_Manager.gw_modify_name(editGatewayName);
                    // Uses the name and row captured when the rename started; editGatewayName is
                    // not cleared here.
                    gatewayAdapter.getData().get(editPosition).setTag(editGatewayName);
                    gatewayAdapter.notifyDataSetChanged();
                    hideProgressDialog();
                    break;
            }
        } else {
            // A failed connect with no rename pending just hides the progress dialog. With a
            // rename pending, the edit state is reset and an error toast is shown.
            if (currentNumber != MODIFY_TAG) {
                hideProgressDialog();
            } else {
                currentNumber = -1;
                editGatewayIp = "";
                editGatewayId = "";
                CommonUtil.showToast(getApplicationContext(), R.string.operate_error);
            }
            hideProgressDialog();
        }
    }

    @Override
    public void gwRec_verifiedGatewayResult(int i) {
        // Only logs; verification results are not used on this screen.
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  3  ");
    }

    @Override
    public void gwRec_gateway_heartbeat(boolean b) {
        // A failed heartbeat closes the socket. A later rename then fails isSocketAvailable and
        // takes the reconnect path.
        if (!b) {
            MyService.getInstance().closeSocket();
        }
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  4  " + b);
    }

    @Override
    public void gwRec_gateway_updateResult(int type) {
        // Only logs. Apart from the connect result and the heartbeat, every gateway, device, zone,
        // scene and misc callback below only prints a marker.
        CommonUtil.println("haha3456   MyGatewayActivity     ===========>  5  ");
    }

    @Override
    public void gwRec_getModifyGatewayPwdResult(boolean b) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  6  ");
    }

    @Override
    public void gwRec_gatewayDebugInfo(byte[] bytes) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  7  ");
    }

    @Override
    public void gwRec_catcherCtrlInfo(byte[] bytes) {
        CommonUtil.println("haha3456   MyGatewayActivity     ===========>  8  ");
    }

    @Override
    public void gwRec_nullData() {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  9  ");
    }

    @Override
    public void devRec_deviceList(ArrayList<Integer> arrayList, int i, int i1) {
        // Device list updates are ignored here; this screen deals only with gateways.
        CommonUtil.println("haha3456   MyGatewayActivity     ===========>  10  ");
    }

    @Override
    public void devRec_deviceTypeAndStatus(int i, byte b, int i1) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  11  ");
    }

    @Override
    public void devRec_deviceInfo(Device device) {
        CommonUtil.println("haha3456   MyGatewayActivity     ===========>  12  ");
    }

    @Override
    public void devRec_newDeviceJoin(Device device) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  13  ");
    }

    @Override
    public void devRec_deviceStatusChange(int i, int i1) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  14  ");
    }

    @Override
    public void devRec_deviceID(int i, byte[] bytes) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  15  ");
    }

    @Override
    public void devRec_shorCutDeviceInfo(byte[] bytes) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  16  ");
    }

    @Override
    public void devRec_devieUpdateInfo(int i, int i1) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  17  ");
    }

    @Override
    public void devRec_deviceTimingInfo(boolean b) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  18  ");
    }

    @Override
    public void devRec_deviceMacAddress(byte[] mac) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  19  ");
    }

    @Override
    public void devRec_allSensorDefenceStatus(HashMap<Integer, Integer> hashMap) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  20  ");
    }

    @Override
    public void devRec_allSensorDefenceChange(byte[] bytes) {
        // Sensor callbacks are logged and ignored.
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  21  ");
    }

    @Override
    public void devRec_sensorDefenceChange(int i, int i1) {
        CommonUtil.println("haha3456   MyGatewayActivity     ===========>  22  ");
    }

    @Override
    public void devRec_sensorAlarm(int i, int i1) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  23  ");
    }

    @Override
    public void devRec_envSensorStatusChangeInfo(int i, int i1, int i2, int i3, int i4, int i5) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  24  ");
    }

    @Override
    public void devRec_envSensorsInfo(HashMap<Integer, int[]> hashMap) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  25  ");
    }

    @Override
    public void devRec_k16SwitchInfo(int i, byte[] bytes) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  26  ");
    }

    @Override
    public void devRec_braceletStatusInfo(byte[] bytes) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  27  ");
    }

    @Override
    public void devRec_fingerLockOpen(int i, int[] ints) {
        // Lock callbacks are logged and ignored.
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  28  ");
    }

    @Override
    public void devRec_cipherLockOpen(int i, boolean b, String s) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  29  ");
    }

    @Override
    public void devRec_cipherLockRecord(ArrayList<byte[]> arrayList) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  30  ");
    }

    @Override
    public void devRec_lockControlResult(int i, boolean b) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  31  ");
    }

    @Override
    public void devRec_adminiLockControlResult(int i, boolean b, byte[] bytes) {
        CommonUtil.println("haha3456   MyGatewayActivity     ===========>  32  ");
    }

    @Override
    public void devRec_bgMusicInfo(int i, byte[] bytes) {
        CommonUtil.println("haha3456   MyGatewayActivity     ===========>  33  ");
    }

    @Override
    public void devRec_centralAirInfo(int i, byte[] bytes) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  34  ");
    }

    @Override
    public void devRec_infraredInfo(int i, byte[] bytes) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  35  ");
    }

    @Override
    public void zoneRec_zoneList(ArrayList<Integer> arrayList) {
        // Zone callbacks are logged and ignored.
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  36  ");
    }

    @Override
    public void zoneRec_zoneInfo(Room room) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  37  ");
    }

    @Override
    public void zoneRec_newZone(int i) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  38  ");
    }

    @Override
    public void sceneRec_sceneList(ArrayList<Integer> arrayList) {
        // Scene callbacks are logged and ignored.
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  39  ");
    }

    @Override
    public void sceneRec_sceneInfo(Scene scene) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  40  ");
    }

    @Override
    public void sceneRec_newScene(int i) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  41  ");
    }

    @Override
    public void sceneRec_protectIndexs(byte[] bytes) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  42  ");
    }

    @Override
    public void sceneRec_protectInfo(byte[] bytes) {
        CommonUtil.println("haha3456   MyGatewayActivity     ===========>  43  ");
    }

    @Override
    public void sceneRec_sceneTimingInfo(int i, byte[] bytes) {
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  44  ");
    }

    @Override
    public void miscRec_linkageInfo(int i, boolean b, int i1) {
        // Linkage results are logged and ignored.
        CommonUtil.println("haha3456    MyGatewayActivity    ===========>  45 ");
    }

    @Override
    public void miscRec_deviceToSceneResult(int i, boolean b) {
        CommonUtil.println("haha3456  MyGatewayActivity   ===========>  46  ");
    }

    /**
     * Broadcasts a gateway discovery packet and reports whether any gateway answered.
     */
    private boolean isGateWayCommunicate() {
        // The payload has the same length as CMD_FIND_GATEWAY. The first 3 bytes are copied from
        // the command and the rest from the characters of sn, so the command must be at most 9
        // bytes long. A longer command throws before the try block, and Observable.create routes
        // that error to the caller's onError.
        byte[] content = new byte[FindGatewayThread.CMD_FIND_GATEWAY.length];
        byte[] cmd = FindGatewayThread.CMD_FIND_GATEWAY;
        String sn = "888888";
        for (int i = 0; i < content.length; i++) {
            if (i < 3) {
                content[i] = cmd[i];
            } else {
                // Each char is narrowed to a byte, keeping its low 8 bits; for the digits in sn
                // that is the ASCII code.
                content[i] = (byte) sn.charAt(i - 3);
            }
        }
        DatagramSocket client = null;
        boolean isCommunicate = false;
        try {

            client = new DatagramSocket();
            // The broadcast address comes from Constants and port 8818 is the probe port. A
            // failure to resolve or open the socket here ends in the outer catch and returns
            // false.
            InetAddress server = InetAddress.getByName(Constants.BROADCAST_ADDRESS);
            DatagramPacket sendPacket = new DatagramPacket(content, content.length, server, 8818);
            byte[] receiveBuffer = new byte[512];
            // At most two send-and-wait rounds, so the wait is roughly 600 ms at worst plus the
            // time spent sending.
            int maxCount = 2;
            for (int i = 0; i < maxCount; i++) {
                try {
                    // After a failed receive, the socket is closed and set to null. The next pass
                    // reopens it and sends the probe again before receiving.
                    if (client == null) {
                        client = new DatagramSocket();
                    }
                    client.send(sendPacket);
                    DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
                    try {
                        // Each receive waits at most 300 ms before throwing a timeout.
                        client.setSoTimeout(300);
                        client.receive(receivePacket);
                        byte[] buf = receivePacket.getData();
                        String info = new String(buf, receivePacket.getOffset(), receivePacket.getLength());
                        // Any non-empty reply counts as an answer and the content is not checked;
                        // a one-byte reply sets the result to true.
                        if (!TextUtils.isEmpty(info)) {
                            isCommunicate = true;
                            break;
                        }
                    } catch (Exception e) {
                        // A timed-out or failed receive closes the socket. The next round opens a
                        // fresh one and sends the probe again.
                        if (client != null) {
                            client.close();
                            client = null;
                        }
                    }
                } catch (Exception exception) {
                    // A failure to open a socket or to send ends the probing, and the result stays
                    // false.
                    break;
                }
            }
            // Closing the socket again in finally has no effect, since closing an already closed
            // DatagramSocket is a no-op.
            if (client != null) {
                client.close();
            }
        } catch (Exception e) {
        } finally {
            if (client != null) {
                client.close();
            }
        }

        return isCommunicate;
    }

    /**
     * Builds the rename dialog once and caches it in editDialog. Touching outside the dialog does
     * not close it; only the cancel button, a successful probe or the back key can.
     */
    private void createEditDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_1);
        View view = View.inflate(this, R.layout.dialog_edit_gateway, null);
        edt_gatewayName = (EditText) view.findViewById(R.id.dialog_save_tag);
        TextView dialog_save_confirm = (TextView) view.findViewById(R.id.dialog_save_confirm);
        TextView dialog_save_cancel = (TextView) view.findViewById(R.id.dialog_save_cancel);
        // Both buttons go to this activity's onClick, where the confirm path validates and the
        // cancel path dismisses.
        dialog_save_confirm.setOnClickListener(this);
        dialog_save_cancel.setOnClickListener(this);
        builder.setView(view);
        editDialog = builder.create();
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clearing the field on every dismiss means a gateway with an empty tag opens the
                // dialog blank instead of showing the previous entry.
                edt_gatewayName.setText("");
            }
        });

    }
}
