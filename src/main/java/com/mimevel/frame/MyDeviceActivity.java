/*
 * Shows the user's devices, fetched from the server, in a list and lets the user open a device's
 * detail screen or delete it. getMyDevice loads the server's device groups and merges them into
 * the adapter. A delete tap goes either to the per-device delete request or, for switch channels,
 * to a gateway check that broadcasts a UDP find command and then clears all switch channels of the
 * stored gateway. When that check fails, the activity posts a reconnect request over EventBus and
 * waits for a "true" or "false" String event, with isPlanDelete linking the two steps. EventBus
 * registration starts in findView and ends in onDestroy.
 */
package com.mimevel.frame;

import com.elrorio.smarthome.utils.Constants;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorio.smarthome.manager.Dev_Manager;
import com.elrorio.smarthome.manager.GW_Manager;
import com.elrorio.smarthome.manager.MyService;
import com.elrorio.smarthome.thread.FindGatewayThread;
import com.elrorio.smarthome.thread.SendThread;
import com.elrorio.smarthome.utils.Utils;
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
import com.mimevel.adapter.DeviceListAdapter;
import com.mimevel.apiInfo.DeviceDeleteInfo;
import com.mimevel.apiInfo.DeviceGetInfo;
import com.mimevel.entity.DeleteDeviceModel;
import com.mimevel.entity.DeviceDelete;
import com.mimevel.entity.DeviceGet;
import com.mimevel.entity.MyDeviceBean;
import com.mimevel.lightTest.DeleteSwitchBus;
import com.mimevel.lightTest.DeleteSwitchBus_1;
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
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Gateways answering the UDP find broadcast, filled by parseUdpData: index 0 name, 1 IP, 2 hex
     * id, 3 status code; entries are unique by IP.
     */
    private ArrayList<String[]> gatewayInfos = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Merged device list from the last successful fetch: thermostats, then curtains, then switch
     * channels. handEventBus reads it to decide whether a reload is needed.
     */
    private List<MyDeviceBean> deviceList;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Gateway id read from preferences just before a switch delete. The no-argument deleDevice
     * sends it as device_id and uses it to match switch channels by gate_id.
     */
    private String gatewayId;
    /**
     * True only while a switch delete is waiting on the reconnect result posted back as a
     * "true"/"false" String event.
     */
    private boolean isPlanDelete;
    /**
     * Kept as a field because the guide cover uses findViewByPosition(0) to locate the first row.
     */
    private LinearLayoutManager layoutManager;


    @Override
    protected int bindLayout() {
        return R.layout.activity_my_device;
    }

    @Override
    protected void findView(View view) {
        // Registration here is paired with the unregister in onDestroy, so String events are
        // received only while the activity exists.
        super.findView(view);
        EventBus.getDefault().register(this);
        recyclerView = view.findViewById(R.id.myDevice_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with whatever deviceList holds at this point; the fetched rows arrive
        // later through setNewData in getMyDevice.
        deviceListAdapter = new DeviceListAdapter(R.layout.item_share_next, deviceList);
        recyclerView.setAdapter(deviceListAdapter);
    }

    @Override
    protected void initListener() {
        deviceListAdapter.setOnMyClickListener(new DeviceListAdapter.OnMyClickListener() {
            @Override
            public void onItemChildClic(int position, View view, MyDeviceBean deviceInfo) {
                switch (view.getId()) {
                    case R.id.shareNext_item: {
                        // Only these three types open a screen; a row of any other type, such as a
                        // switch channel, does nothing on a body tap.
                        if ("cloth_curtain".equals(deviceInfo.getDevice_type())) {
                            startActivity(new Intent(MyDeviceActivity.this, CurtainDetailActivity.class).putExtra("deviceInfo", deviceInfo));
                        } else if ("roller_blinds".equals(deviceInfo.getDevice_type())) {
                            startActivity(new Intent(MyDeviceActivity.this, ShutterDetailActivity.class).putExtra("deviceInfo", deviceInfo));
                        } else if ("heater".equals(deviceInfo.getDevice_type())) {
                            startActivity(new Intent(MyDeviceActivity.this, DeviceDetailActivity.class).putExtra("deviceInfo", deviceInfo));
                        }
                        break;
                    }
                    case R.id.shareNext_delete: {
                        /*** 这里要判断删除的类型；
                         *  如果删除的开关通道，这里要走单独的流程；
                         *  如果其他设备 (窗帘窗纱热水器)，则走普通逻辑； */
                        if ("light_switch_channel".equals(deviceInfo.getDevice_type())) {
                            gatewayId = (String) SPUtils.get(getApplicationContext(), "gateway_id", "", "");
                            if (!TextUtils.isEmpty(gatewayId))
                                handelDeleteSwitch();
                            else
                                CommonUtil.showToast(getApplicationContext(), "外网状态下无法删除设备!!");
                        } else {
                            // useFor 0 with device_index -1 makes the request carry index -1 and,
                            // on success, removes the row at this adapter position.
                            deleDevice(deviceInfo.getDevice_id(), position, 0, -1, deviceInfo.getDevice_type(), deviceInfo.getIs_share());
                        }
                        break;
                    }
                }
            }
        });
        // Tapping the error view retries the same device fetch.
        getErrorView().setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getIntent();
        // The first fetch of the screen. The error-view tap and the "againLoginSuccess" event
        // re-run this same method.
        getMyDevice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The error view appears after a failed fetch, so a tap here is a manual retry.
            case R.id.baseActivity_errorView: {
                getMyDevice();
                break;
            }
            case R.id.mainToolbar_back: {
                this.finish();
                break;
            }
        }
    }

    /**
     * Shows a one-time cover that highlights the first row and places the cover layout's image
     * just below it. It runs through recyclerView.post so the row at position 0 has been laid out
     * and findViewByPosition can return it.
     */
    private void initItemGuideCover() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                HighlightOptions options1 = new HighlightOptions.Builder()
                        .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                            @Override
                            public void onHighlightDrew(Canvas canvas, RectF rectF) {
                                // Draws a white dashed outline around the highlighted row: stroke
                                // 4px, with dashes 10px on and 10px off.
                                Paint borderPaint = new Paint();
                                borderPaint.setColor(Color.WHITE);
                                borderPaint.setStyle(Paint.Style.STROKE);
                                borderPaint.setStrokeWidth(4);
                                borderPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
                                canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, borderPaint); //画矩形
                            }
                        })
                        .build();

                int[] location = new int[2];
                // alwaysShow(true) leaves the once-only decision to the "cover_delete" preference
                // checked in getMyDevice, not to the guide library's label.
                NewbieGuide.with(MyDeviceActivity.this)
                        .setLabel("grid_view_guide")
                        .alwaysShow(true)
                        .addGuidePage(GuidePage.newInstance()
                                .addHighLightWithOptions(layoutManager.findViewByPosition(0), HighLight.Shape.ROUND_RECTANGLE, options1)
                                .setBackgroundColor(getResources().getColor(R.color.half_transparent))
                                .setLayoutRes(R.layout.cover_delete)
                                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                    @Override
                                    public void onLayoutInflated(View view, final Controller controller) {
                                        // Assumes the inflated cover layout is a RelativeLayout
                                        // whose first child is the ImageView to position.
                                        ImageView imageView = (ImageView) ((RelativeLayout) view).getChildAt(0);
                                        layoutManager.findViewByPosition(0).getLocationOnScreen(location);
                                        // Top padding is the row's screen y plus 74dp in px. For
                                        // example, a row at y = 300px with 74dp converting to
                                        // 222px gives a padding of 522px.
                                        int temp = location[1] + DisplayUtil.dip2px(getApplicationContext(), 74);
                                        CommonUtil.println("haha345t1   location  " + location[1]);
                                        CommonUtil.println("haha345t1   DisplayUtil  " + temp);
                                        imageView.setPadding(0, temp, 0, 0);
                                    }
                                })
                                .setEverywhereCancelable(true)
                        )
                        .build()
                        .show();
            }
        });
    }

    /*** 删除开关的流程  */
    private void handelDeleteSwitch() {
        // Runs the blocking UDP gateway check on an io thread and handles its result on the main
        // thread. If the gateway answered and the service socket is usable, the switch channels
        // are cleared at once. Otherwise a reconnect is requested and the delete waits for
        // handEventBus.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                e.onNext(isGateWayCommunicate());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        removeDisposable(disposable);
                        /*** 如果网关通讯OK，socket也连接着，直接删除；否则重新连接网关后再删除 */
                        if (aBoolean && SendThread.isSocketAvailable(MyService.sSocket)) {
                            deleDevice();
                        } else {
                            showProgressDialog();
                            // The old socket is closed before posting DeleteSwitchBus, so the
                            // receiver of that event starts from a fresh connection to the
                            // gateway.
                            MyService.getInstance().closeSocket();
                            DeleteSwitchBus deleteSwitchBus = new DeleteSwitchBus();
                            deleteSwitchBus.setGatewayID(gatewayId);
                            // The gateway's IP is stored in preferences under the gateway id
                            // itself as the key; an empty string is sent if none is stored.
                            String ip = (String) SPUtils.get(getApplicationContext(), gatewayId, "", "");
                            deleteSwitchBus.setGatewayIP(ip);
                            // This flag makes the later "true"/"false" EventBus result trigger or
                            // cancel the pending switch delete; it is cleared as soon as either
                            // result arrives.
                            isPlanDelete = true;
                            EventBus.getDefault().post(deleteSwitchBus);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure of the check shows a generic error and leaves isPlanDelete
                        // unchanged.
                        removeDisposable(disposable);
                        CommonUtil.showToast(getApplicationContext(), R.string.operate_error);
                    }

                    @Override
                    public void onComplete() {
                        removeDisposable(disposable);
                    }
                });

    }

    /**
     * Deletes one device on the server and updates the list. With useFor 0, the row at
     * deviceListPosition is removed and a DeleteDeviceModel is posted. With any other useFor,
     * every row whose device_index matches is removed, the local Dev_Manager record is deleted,
     * and switch-removed events are posted. device_index is sent only when useFor is 1; otherwise
     * -1 is sent.
     */
    private void deleDevice(String devId, int deviceListPosition, int useFor, int device_index, String deviceType, String is_share) {
        showProgressDialog();
        Observable
                .create(new ObservableOnSubscribe<DeviceDeleteInfo>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<DeviceDeleteInfo> emitter) throws Exception {
                        DeviceDeleteInfo deleteInfo = new DeviceDeleteInfo();
                        DeviceDeleteInfo.DataBean data = new DeviceDeleteInfo.DataBean();
                        // The user id sent to the server is the phone number held by
                        // BaseApplication; the token goes separately as the first request
                        // argument.
                        data.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                        data.setDevice_id(devId);
                        if (useFor == 1)
                            data.setDevice_index(device_index);
                        else
                            data.setDevice_index(-1);
                        data.setDevice_type(deviceType);
                        data.setIs_share(is_share);
                        deleteInfo.setData(data);
                        emitter.onNext(deleteInfo);
                    }
                })
                .flatMap(new Function<DeviceDeleteInfo, ObservableSource<DeviceDelete>>() {
                    @Override
                    public ObservableSource<DeviceDelete> apply(@NonNull DeviceDeleteInfo deleteInfo) throws Exception {
                        // flatMap turns the built request into the Retrofit call, so the network
                        // request runs on the io scheduler set below.
                        return RetrofitManager.Companion
                                .getInstance()
                                .createRequest(RequestApi.class)
                                .deleteDevice(((BaseApplication) getApplicationContext()).getToken(),
                                        deleteInfo);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceDelete>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull DeviceDelete deviceDelete) {
                        removeDisposable(disposable);
                        if (deviceDelete != null) {
                            // Code 200 is success, 401 sends the user to log in again, and any
                            // other code only shows a failure toast. A null response skips all of
                            // these, but the dialog is still hidden.
                            if (deviceDelete.getCode() == 200) {
                                if (useFor == 0) {
                                    // The row count is taken after the removal. For example,
                                    // deleting the only row posts a position of 0 and a
                                    // deviceCount of 0.
                                    deviceListAdapter.remove(deviceListPosition);
                                    DeleteDeviceModel deleteDeviceModel = new DeleteDeviceModel();
                                    deleteDeviceModel.setDeleteInfo("deleteDeviceSuccess");
                                    deleteDeviceModel.setDeletePosition(deviceListPosition);
                                    deleteDeviceModel.setDeviceCount(deviceListAdapter.getData().size());
                                    EventBus.getDefault().post(deleteDeviceModel);
                                } else {
                                    // Rows are removed through the adapter's data iterator, so
                                    // removal during the loop does not break iteration. Then one
                                    // notifyDataSetChanged refreshes the whole list.
                                    for (Iterator<MyDeviceBean> iterator = deviceListAdapter.getData().iterator(); iterator.hasNext(); ) {
                                        MyDeviceBean next = iterator.next();
                                        if (device_index == next.getDevice_index())
                                            iterator.remove();
                                    }
                                    Dev_Manager.dev_delete_device(device_index);
                                    isPlanDelete = false;
                                    deviceListAdapter.notifyDataSetChanged();
                                    DeleteSwitchBus_1 deleteSwitchBus_1 = new DeleteSwitchBus_1();
                                    deleteSwitchBus_1.setDevice_index(device_index);
                                    EventBus.getDefault().post(deleteSwitchBus_1);
                                    // This String event also reaches this activity's own
                                    // handEventBus, which has no case for it and ignores it.
                                    EventBus.getDefault().post("deleSwitchSuccess");
                                }
                                // An empty list after the delete switches the screen to the empty
                                // view instead of the success toast.
                                if (deviceListAdapter.getData().size() > 0)
                                    CommonUtil.showToast(getApplicationContext(), R.string.delete_device_success);
                                else {
                                    showLoadingOrErrorView(false, true);
                                    CommonUtil.showToast(getApplicationContext(), R.string.all_device_deleted);
                                }
                            } else if (deviceDelete.getCode() == 401) {
                                resetLogin(MyDeviceActivity.this);
                            } else {
                                CommonUtil.showToast(getApplicationContext(), R.string.delete_device_faild);
                            }
                        }
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        removeDisposable(disposable);
                        // Any network or parsing failure shows the no-network toast; the list is
                        // left as it was.
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fetches the user's devices and shows them. The thermostat, curtain and switch-channel groups
     * of the response are merged into one list for the adapter. The delete guide is started the
     * first time a non-empty list loads.
     */
    private void getMyDevice() {
        showProgressDialog();
        Observable
                .create(new ObservableOnSubscribe<DeviceGetInfo>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<DeviceGetInfo> emitter) throws Exception {
                        DeviceGetInfo deviceGetInfo = new DeviceGetInfo();
                        DeviceGetInfo.DataBean dataBean = new DeviceGetInfo.DataBean();
                        dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                        deviceGetInfo.setData(dataBean);
                        emitter.onNext(deviceGetInfo);
                    }
                })
                .flatMap(new Function<DeviceGetInfo, ObservableSource<DeviceGet>>() {
                    @Override
                    public ObservableSource<DeviceGet> apply(@NonNull DeviceGetInfo deviceGetInfo) throws Exception {
                        return RetrofitManager.Companion
                                .getInstance()
                                .createRequest(RequestApi.class)
                                .getDevices(((BaseApplication) getApplicationContext()).getToken(),
                                        deviceGetInfo);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceGet>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull DeviceGet deviceGet) {
                        removeDisposable(disposable);
                        if (deviceGet != null) {
                            // The 200 path shows the list or the empty view. Code 21003 also shows
                            // the empty view. Other codes only show a toast, so the screen keeps
                            // its current state.
                            if (deviceGet.getCode() == 200) {
                                DeviceGet.DataBean data = deviceGet.getData();
                                if (data != null) {
                                    DeviceGet.DataBean.DevicesBean devicesBean = data.getDevices();
                                    if (devicesBean != null) {
                                        // The returned thermostats list itself becomes deviceList
                                        // and curtains and switch channels are appended to it, so the
                                        // response object's list is modified in place.
                                        deviceList = devicesBean.getThermostats();
                                        if (deviceList == null)
                                            deviceList = new ArrayList<>();
                                        List<MyDeviceBean> curtains = devicesBean.getCurtains();
                                        if (curtains != null)
                                            deviceList.addAll(curtains);
                                        List<MyDeviceBean> switches = devicesBean.getSwitch_channel();
                                        if (switches != null)
                                            deviceList.addAll(switches);
                                        // For example, 2 thermostats, 1 curtain and no switch
                                        // channels give a list of 3 rows in that order.
                                        if (deviceList != null && deviceList.size() > 0) {
                                            deviceListAdapter.setNewData(deviceList);
                                            showLoadingOrErrorView(false, false);
                                            // The preference defaults to true and is set to false
                                            // before the guide starts, so the guide appears on the
                                            // first non-empty load only.
                                            boolean needGuide = (boolean) SPUtils.get(getApplicationContext(), "cover_device_delete", true, "");
                                            if (needGuide) {
                                                SPUtils.put(getApplicationContext(), "cover_device_delete", false, "");
                                                initItemGuideCover();
                                            }
                                        } else {
                                            showLoadingOrErrorView(false, true);
                                            CommonUtil.showToast(getApplicationContext(), R.string.devices_empty);
                                        }
                                    }
                                }
                            } else if (deviceGet.getCode() == 401) {
                                resetLogin(MyDeviceActivity.this);
                            } else if (deviceGet.getCode() == 21003) {
                                CommonUtil.showToast(getApplicationContext(), R.string.devices_empty);
                                showLoadingOrErrorView(false, true);
                            } else {
                                CommonUtil.showToast(getApplicationContext(), R.string.devices_empty);
                            }
                        }
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        removeDisposable(disposable);
                        // Shows the error view whose tap listener re-runs this fetch.
                        showLoadingOrErrorView(true, false);
                        hideProgressDialog();
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Clears every switch channel of the stored gateway: the request names gatewayId as device_id
     * with type "light_switch_channel", index -1 and is_share "false". On success, the gateway's
     * local state is reset through GW_Manager.gw_restore, the matching rows are removed, and
     * "clearSwitchDevices" is posted.
     */
    private void deleDevice() {
        showProgressDialog();
        Observable
                .create(new ObservableOnSubscribe<DeviceDeleteInfo>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<DeviceDeleteInfo> emitter) throws Exception {
                        DeviceDeleteInfo deleteInfo = new DeviceDeleteInfo();
                        DeviceDeleteInfo.DataBean data = new DeviceDeleteInfo.DataBean();
                        data.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                        data.setDevice_id(gatewayId);
                        data.setDevice_index(-1);
                        data.setDevice_type("light_switch_channel");
                        data.setIs_share("false");
                        deleteInfo.setData(data);
                        emitter.onNext(deleteInfo);
                    }
                })
                .flatMap(new Function<DeviceDeleteInfo, ObservableSource<DeviceDelete>>() {
                    @Override
                    public ObservableSource<DeviceDelete> apply(@NonNull DeviceDeleteInfo deleteInfo) throws Exception {
                        return RetrofitManager.Companion
                                .getInstance()
                                .createRequest(RequestApi.class)
                                .deleteDevice(((BaseApplication) getApplicationContext()).getToken(),
                                        deleteInfo);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceDelete>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull DeviceDelete deviceDelete) {
                        removeDisposable(disposable);
                        if (deviceDelete != null) {
                            if (deviceDelete.getCode() == 200) {
                                GW_Manager.gw_restore();
                                isPlanDelete = false;
                                // Every switch channel of the cleared gateway leaves the list.
                                for (Iterator<MyDeviceBean> iterator = deviceListAdapter.getData().iterator(); iterator.hasNext(); ) {
                                    MyDeviceBean next = iterator.next();
                                    // Rows must match both the switch-channel type and this
                                    // gateway's id. Switch channels of other gateways and other
                                    // device types stay in the list.
                                    if ("light_switch_channel".equals(next.getDevice_type()) && gatewayId.equals(next.getGate_id()))
                                        iterator.remove();
                                }
                                deviceListAdapter.notifyDataSetChanged();
                                CommonUtil.showToast(getApplicationContext(), R.string.clear_switchs_succcess);
                                // Like "deleSwitchSuccess", this String event also reaches
                                // handEventBus and matches no case there.
                                EventBus.getDefault().post("clearSwitchDevices");
                            } else if (deviceDelete.getCode() == 401) {
                                resetLogin(MyDeviceActivity.this);
                            } else {
                                CommonUtil.showToast(getApplicationContext(), R.string.delete_device_faild);
                            }
                        }
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        removeDisposable(disposable);
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 广播查找网关命令，收到网关回复则认为网关通讯正常
     */
    private boolean isGateWayCommunicate() {
        // Broadcasts the gateway find command to Constants.BROADCAST_ADDRESS on port 8818 and
        // reports whether any non-empty reply arrived. It blocks the calling thread, up to two
        // attempts of 300 ms each, so it must not run on the main thread.
        String recvMsg = "";
        boolean isGatewayCommunicate = false;
        DatagramSocket socketEdit = null;
        DatagramSocket receiverSocket = null;
        // The packet has the length of FindGatewayThread.CMD_FIND_GATEWAY: its first 3 bytes come
        // from that command, and each later byte takes the next character of "888888".
        byte[] datas = new byte[FindGatewayThread.CMD_FIND_GATEWAY.length];

        for (int i = 0; i < datas.length; i++) {
            if (i < 3) {// command head
                datas[i] = FindGatewayThread.CMD_FIND_GATEWAY[i];
            } else {// account
                datas[i] = (byte) "888888".charAt(i - 3);
            }
        }

        try {
            socketEdit = new DatagramSocket();
            InetAddress IPAddress = InetAddress.getByName(Constants.BROADCAST_ADDRESS);
            DatagramPacket sendPacket = new DatagramPacket(datas, datas.length, IPAddress, 8818);

            byte[] receiverDatas = new byte[512];
            // The same socket sends and receives, so the reply to the broadcast comes back on the
            // socket that sent it.
            receiverSocket = socketEdit;
            // Up to two attempts. A timeout or receive error closes the socket and the next
            // attempt opens a new one. A failure while sending or creating the socket ends the
            // loop.
            for (int i = 0; i < 2; i++) {
                try {
                    if (socketEdit == null) {
                        socketEdit = new DatagramSocket();
                        receiverSocket = socketEdit;
                    }
                    socketEdit.send(sendPacket);

                    DatagramPacket receiverPacket = new DatagramPacket(receiverDatas, receiverDatas.length);
                    try {
                        receiverSocket.setSoTimeout(300);
                        receiverSocket.receive(receiverPacket);
                        recvMsg = new String(receiverPacket.getData(), receiverPacket.getOffset(), receiverPacket.getLength());
                        // Every received packet is parsed into gatewayInfos before the empty
                        // check, so even a reply that does not count as communication is recorded.
                        parseUdpData(receiverPacket.getData(), receiverPacket.getLength());

                        // A non-empty reply ends the loop early; after two failed attempts the
                        // method returns false.
                        if (!TextUtils.isEmpty(recvMsg)) {
                            isGatewayCommunicate = true;
                            break;
                        }
                    } catch (Exception e) {
                        if (socketEdit != null) {
                            socketEdit.close();
                            socketEdit = null;
                        }
                        if (receiverSocket != null) {
                            receiverSocket.close();
                            receiverSocket = null;
                        }
                        continue;
                    }
                } catch (Exception e) {
                    break;
                }
            }

            // Cleanup after the loop. Closing an already closed socket here is harmless, and any
            // exception is ignored.
            try {
                if (socketEdit != null)
                    socketEdit.close();
                if (receiverSocket != null)
                    receiverSocket.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            try {
                if (socketEdit != null)
                    socketEdit.close();
                if (receiverSocket != null)
                    receiverSocket.close();
            } catch (Exception exception) {
            }
        }
        return isGatewayCommunicate;
    }

    /**
     * Decodes one gateway reply into the five-slot record described at gatewayInfos and adds it
     * unless a record with the same IP already exists. Bytes 4 to 7 give the IP, byte 3 is a
     * signed status, bytes 8 to 23 hold a name, and bytes 24 to 31 hold an id.
     */
    private void parseUdpData(byte[] datas, int len) {
        String[] gatewayInfo = new String[5];
        // The default name uses the last IP byte read as unsigned, so byte 0xC8 gives
        // "Gateway200".
        gatewayInfo[0] = "Gateway" + (datas[7] & 0xff);
        gatewayInfo[1] = Utils.convertToInt(datas[4]) + "." + Utils.convertToInt(datas[5]) + "." + Utils.convertToInt(datas[6]) + "." + Utils.convertToInt(datas[7]);

        // The hex dump is built only when MyService.isDebug is on.
        if (MyService.isDebug) {
            String strDatas = "";
            for (int i = 0; i < len; i++) {
                if (datas.length >= len) {
                    strDatas += String.format("%x", datas[i]) + ",";
                }
            }
            Log.e("FindGatewayThread+++", "parseUdpData()方法，datas:" + strDatas);
        }

        // Byte 3 is compared as its signed decimal text: 0 gives status "0" and parses the name
        // and id, -2 gives "1", -3 gives "2", and any other value gives "3".
        String replay = datas[3] + "";
        if (replay.equals("0")) {// check password
            byte[] bytes = new byte[16];
            System.arraycopy(datas, 8, bytes, 0, bytes.length);

            // 判断name是否全为0
            int temp = 0;
            // The 16 name bytes are summed as signed values. The parsed name replaces the default
            // only when that sum is not zero.
            for (byte aByte : bytes) {
                temp += aByte;
            }

            String gatewayName = new String(bytes);
            if (!gatewayName.equals("") && temp != 0) {
                gatewayInfo[0] = gatewayName;// 网关名称
            }

            // parse gateway id
            byte[] macid = new byte[8];
            // Copies 8 id bytes from offset 24 when the buffer is long enough; the 512-byte
            // receive buffer always is.
            for (int i = 0; i < macid.length; i++) {
                if (datas.length > 24 + i) {
                    macid[i] = datas[24 + i];
                }
            }
            gatewayInfo[2] = Utils.convertToHexString(macid);
            gatewayInfo[3] = "0";
        } else if (replay.equals("-2")) {// exist
            gatewayInfo[3] = "1";
        } else if (replay.equals("-3")) {// full
            gatewayInfo[3] = "2";
        } else {// error
            gatewayInfo[3] = "3";
        }


        boolean isContain = false;
        // Deduplication is by IP (slot 1) only, so a second reply from the same IP keeps the first
        // record, even if its status differs.
        for (int i = 0; i < gatewayInfos.size(); i++) {
            if (gatewayInfos.get(i)[1].equals(gatewayInfo[1])) {
                isContain = true;
                break;
            }
        }
        if (!isContain) {
            gatewayInfos.add(gatewayInfo);
        }

        for (int i = 0; i < gatewayInfos.size(); i++) {
            CommonUtil.println("haha345  网关列表  ==>  " + i + "  网关名称: " + gatewayInfos.get(i)[0].trim() + "  网关IP:  " + gatewayInfos.get(i)[1] + "  网关ID : " + gatewayInfos.get(i)[2]);
        }
    }

    /**
     * Receives every String posted on EventBus, on the main thread. "true" and "false" are the
     * reconnect results after handelDeleteSwitch: they always hide the dialog, but act only while
     * isPlanDelete is set. "againLoginSuccess" reloads the list only when nothing has been loaded
     * yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handEventBus(String obj) {
        switch (obj) {
            case "true": {
                hideProgressDialog();
                if (isPlanDelete) {
                    // The flag is cleared before calling deleDevice, so a repeated "true" event
                    // cannot start a second clear.
                    isPlanDelete = false;
                    deleDevice();
                }
                break;
            }
            case "false": {
                hideProgressDialog();
                if (isPlanDelete) {
                    isPlanDelete = false;
                    CommonUtil.showToast(getApplicationContext(), "外网状态下无法删除设备");
                }
                break;
            }
            case "againLoginSuccess": {
                // A null or empty list means no devices were shown, so the fetch is redone with
                // the new login.
                if (deviceList == null || deviceList.size() <= 0)
                    getMyDevice();
                break;
            }
        }
    }

    @Override
    protected void getToolbarView(View toolbarView) {
        super.getToolbarView(toolbarView);
        // The back arrow shares onClick with the error view, where its id finishes the activity.
        ImageView mainToolbarBack = toolbarView.findViewById(R.id.mainToolbar_back);
        TextView mainToolbarTitle = toolbarView.findViewById(R.id.mainToolbar_title);
        mainToolbarTitle.setText(R.string.my_device);
        mainToolbarBack.setVisibility(View.VISIBLE);
        mainToolbarTitle.setVisibility(View.VISIBLE);
        mainToolbarBack.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber registered in findView, so no String events reach this
        // activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
