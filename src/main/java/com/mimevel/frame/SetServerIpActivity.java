/*
 * Shows the signed-in user's gateways, fetched from a remote API, in a list. When a row is tapped,
 * it checks that the gateway answers a UDP broadcast probe on the local network, then connects to
 * it and sends it a fixed server address. getGateway runs from initData, fills the adapter and may
 * show a one-time guide overlay over the first row. A tap probes on an IO thread, clears the
 * stored gateway ip and id, closes the service socket, marks curNumber as GET_GATEWAY and starts a
 * connection. The outcome arrives later in gwRec_connectGateway_result, which acts only while that
 * mark is set; on success it stores the gateway, sends the server IP bytes and runs delayJudge,
 * which later closes the socket and posts an EventBus event.
 */
package com.mimevel.frame;

import com.elrorio.smarthome.utils.Constants;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.mimevel.BaseActivity;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.adapter.ServerIpAdapter;
import com.mimevel.apiInfo.GetGatewayInfo;
import com.mimevel.entity.GetGateway;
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

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Both the screen for the gateway list and the AlkInterface receiver that MyService calls back
 * with gateway and device messages while this activity is registered.
 */
public class SetServerIpActivity extends BaseActivity implements View.OnClickListener, AlkInterface {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ServerIpAdapter gatewayAdapter;
    /**
     * Stays null until a successful getGateway response with a non-empty list, and is then
     * replaced as a whole by the server's list.
     */
    private List<GetGateway.DataBean.LightGateBean> gatewayList;
    /**
     * Created once; the value handed to MyService is weakReference.get(), which is this activity
     * itself.
     */
    private WeakReference<SetServerIpActivity> weakReference;

    /**
     * -1 means no connection started here is pending; it is set to GET_GATEWAY before connecting
     * and reset to -1 on either outcome, so connection results not started by this screen are
     * ignored.
     */
    private int curNumber = -1;
    private final int GET_GATEWAY = 3;
    /**
     * Overwritten on each tap before probing; gwRec_connectGateway_result reads its ip and device
     * id, so a second tap while a connection is pending changes which gateway gets stored.
     */
    private GetGateway.DataBean.LightGateBean itemData; //gateway的item数据


    @Override
    protected int bindLayout() {
        return R.layout.activity_set_server_ip;
    }

    @Override
    protected void getToolbarView(View view) {
        super.getToolbarView(view);
        ImageView imgBack = (ImageView) findViewById(view, R.id.mainToolbar_back);
        TextView tvTitle = (TextView) findViewById(view, R.id.mainToolbar_title);
        tvTitle.setText(getString(R.string.set_server_ip));
        imgBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);

        imgBack.setOnClickListener(this);
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        if (weakReference == null) {
            weakReference = new WeakReference<>(this);
        }
        // Registers this activity as the callback receiver, which gwRec_connectGateway_result
        // below depends on to ever run.
        MyService.getInstance().alkInit(weakReference.get());

        recyclerView = (RecyclerView) view.findViewById(R.id.setServerIp_recyclerview); //recyclerview布局界面

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets whatever gatewayList holds now; getGateway later swaps the rows in
        // through setNewData.
        gatewayAdapter = new ServerIpAdapter(R.layout.item_gateway, gatewayList);
        recyclerView.setAdapter(gatewayAdapter);
    }

    @Override
    protected void initData() {
        super.initData();
        // Loading starts here, and the list stays empty until the response is handled on the main
        // thread.
        getGateway();
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Taps are caught by a touch listener on the RecyclerView, which MyItemOnClickListener
        // maps to adapter items.
        recyclerView.addOnItemTouchListener(new MyItemOnClickListener());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mainToolbar_back) {
            finish();
        }
    }

    /**
     * 告诉用户在recyclerview点击item的操作
     */
    private void initItemGuideCover() {
        // Posted to the view's queue so the first row has been laid out before
        // findViewByPosition(0) is read for the highlight.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                HighlightOptions options = new HighlightOptions.Builder()
                        .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                            @Override
                            public void onHighlightDrew(Canvas canvas, RectF rectF) {
                                // r is the stroke width, in pixels, of the dashed white outline
                                // drawn over the highlight rectangle, with dashes and gaps of 10
                                // each.
                                int r = 4;
                                Paint paint = new Paint();
                                paint.setColor(Color.WHITE);
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setStrokeWidth(r);

                                PathEffect effects = new DashPathEffect(new float[]{10, 10}, 0);
                                paint.setPathEffect(effects);
                                canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);

                            }
                        })
                        .build();
                // Declared outside the listener so the anonymous callback can fill the array that
                // getLocationOnScreen writes x and y into.
                final int[] location = new int[2];
                // alwaysShow(true) keeps the guide library from limiting shows by label; the
                // show-once rule comes from the cover_server_ip flag checked in getGateway.
                NewbieGuide.with(SetServerIpActivity.this)
                        .setLabel("grid_view_guide")
                        .alwaysShow(true)
                        .addGuidePage(GuidePage.newInstance()
                                .addHighLightWithOptions(layoutManager.findViewByPosition(0),
                                        HighLight.Shape.ROUND_RECTANGLE, options)
                                .setBackgroundColor(getResources().getColor(R.color.half_transparent))
                                .setLayoutRes(R.layout.cover_server_ip)
                                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                    @Override
                                    public void onLayoutInflated(View view, Controller controller) {
                                        RelativeLayout relativeLayout = (RelativeLayout) view;
                                        ImageView imageView = (ImageView) relativeLayout.getChildAt(0);

                                        // For example, if the first row's top sits at y = 300 on
                                        // screen and dip2px yields 204 for 68, the image's top
                                        // padding becomes 504.
                                        layoutManager.findViewByPosition(0).getLocationOnScreen(location);
                                        //第一个itemView在屏幕上的y坐标 + 68dp，作为引导图片的上边距
                                        int y = location[1] + DisplayUtil.dip2px(getApplicationContext(), 68);
                                        CommonUtil.println("haha345t1   location  " + location[1]);
                                        CommonUtil.println("haha345t1   DisplayUtil  " + y);

                                        // The top padding pushes the guide image down to just
                                        // below the highlighted first row.
                                        imageView.setPadding(0, y, 0, 0);
                                    }
                                })
                                .setEverywhereCancelable(true)
                        )
                        .build()
                        .show();
            }
        });
    }

    /**
     * recyclerview的item点击事件监听器
     */
    private class MyItemOnClickListener extends OnItemClickListener {

        /**
         * Stores the tapped gateway before probing so that the later connection callback can save
         * this gateway's ip and id.
         */
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            itemData = (GetGateway.DataBean.LightGateBean) adapter.getItem(position); // gateway的实体信息
            handleGatewayCommunicate(itemData);
        }
    }

    /**
     * 判断风格网关是否可以正常通信
     */
    private void handleGatewayCommunicate(final GetGateway.DataBean.LightGateBean data) {
        // The probe runs on Schedulers.io because it blocks in socket receive for up to two 300 ms
        // waits, and its result is delivered on the main thread.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                boolean isReached = isGateWayCommunicate();
                // Exactly one value is emitted and onComplete is never signalled; the observer
                // disposes itself on that first value.
                e.onNext(isReached);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Disposing on the first value ends this subscription; it is not added to
                        // the activity's tracked disposables as the other requests are.
                        disposable.dispose();
                        if (aBoolean) {
                            //1、去连接网关建立udp长连接，连接成功即可，连接设置服务器IP
                            showProgressDialog();
                            // The stored gateway ip and id are cleared before connecting and
                            // written back only when the connection succeeds.
                            SPUtils.remove(getApplicationContext(), "gateway_ip");
                            SPUtils.remove(getApplicationContext(), "gateway_id");

                            // The service's current socket is closed first, and curNumber is set
                            // before connecting so that the result callback recognises this
                            // request.
                            MyService.getInstance().closeSocket();
                            curNumber = GET_GATEWAY;
                            // Connects to the tapped gateway's ip on port 8018; this activity
                            // handles the outcome in gwRec_connectGateway_result.
                            GW_Manager.gw_connect_gateway(data.getGate_ip(), 8018);
                        } else {
                            // A failed probe leaves the stored values and curNumber untouched and
                            // only shows the toast.
                            CommonUtil.showToast(getApplicationContext(), R.string.no_same_wifi);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error in the probe stream is shown with the same toast as an
                        // unreachable gateway.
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
     * 开始验证wifi是否连接上了网关
     */
    private boolean isGateWayCommunicate() {
        // The probe has the length of CMD_FIND_GATEWAY; bytes 0 to 2 are copied from it and each
        // later byte i takes character i - 3 of the string literal, so for a 9-byte command bytes
        // 3 to 8 hold its six characters.
        byte[] cmd = new byte[FindGatewayThread.CMD_FIND_GATEWAY.length];
        for (int i = 0; i < cmd.length; i++) {
            if (i < 3) {
                cmd[i] = FindGatewayThread.CMD_FIND_GATEWAY[i];
            } else {
                cmd[i] = (byte) "888888".charAt(i - 3);
            }
        }
        DatagramSocket client_socket = null;
        DatagramSocket server_socket = null;
        try {
            client_socket = new DatagramSocket();
            // Sent to the broadcast address from Constants on port 8818, so any gateway on the
            // same network segment can answer.
            InetAddress broadcastAddr = InetAddress.getByName(Constants.BROADCAST_ADDRESS);
            DatagramPacket sPacket = new DatagramPacket(cmd, cmd.length, broadcastAddr, 8818);
            byte[] rbuf = new byte[512];
            // Replies are read on the very socket that sent the probe, so an answer addressed to
            // the probe's source port is received.
            server_socket = client_socket;
            boolean isReached = false;
            int num = 0;
            // At most two probes are sent, each followed by a wait of up to 300 ms, so an
            // unanswered check returns after roughly 600 ms.
            while (num < 2) {
                ++num;
                if (client_socket == null) {
                    client_socket = new DatagramSocket();
                    server_socket = client_socket;
                }
                client_socket.send(sPacket);
                DatagramPacket rPacket = new DatagramPacket(rbuf, rbuf.length);
                try {
                    server_socket.setSoTimeout(300);
                    server_socket.receive(rPacket);
                    String gw_mac = new String(rPacket.getData(), rPacket.getOffset(), rPacket.getLength());
                    // Any non-empty datagram counts as a reply and its content is not checked; an
                    // empty one still uses up one of the two attempts.
                    if (TextUtils.isEmpty(gw_mac)) continue;
                    isReached = true;
                    break;
                } catch (Exception e) {
                    // A timeout or receive error closes the socket and sets it to null, so the
                    // next pass opens a new socket and sends the probe again on it.
                    if (client_socket != null) {
                        client_socket.close();
                        client_socket = null;
                    }
                    if (server_socket != null) {
                        server_socket.close();
                        server_socket = null;
                    }
                    continue;
                }
            }
            if (client_socket != null)
                client_socket.close();
            if (server_socket != null)
                server_socket.close();
            // True only if a non-empty reply arrived within the two attempts.
            return isReached;
        } catch (Exception e) {
            if (client_socket != null)
                client_socket.close();
            if (server_socket != null)
                server_socket.close();
        }
        // Reached when opening the socket, resolving the address or sending throws, which the
        // caller treats the same as no reply.
        return false;
    }

    /**
     * 获取网关相关信息
     */
    private void getGateway() {
        // The dialog shown here is hidden in onNext for every response and in onError.
        showProgressDialog();
        Observable.create(new ObservableOnSubscribe<GetGatewayInfo>() {
            @Override
            public void subscribe(ObservableEmitter<GetGatewayInfo> e) throws Exception {
                GetGatewayInfo gatewayInfo = new GetGatewayInfo();
                GetGatewayInfo.DataBean dataBean = new GetGatewayInfo.DataBean();
                // The request body carries only the phone number from the application object, as
                // user id; the token is passed separately with the call below.
                dataBean.setUser_id(((BaseApplication) getApplicationContext()).getPhone());
                gatewayInfo.setData(dataBean);
                e.onNext(gatewayInfo);
            }
        }).flatMap(new Function<GetGatewayInfo, ObservableSource<GetGateway>>() {
            @Override
            public ObservableSource<GetGateway> apply(GetGatewayInfo getGatewayInfo) throws Exception {
                // flatMap turns the built request into the Retrofit call's observable, so the
                // network call also runs on the io scheduler set below.
                return RetrofitManager.Companion.getInstance().createRequest(RequestApi.class)
                        .getGateway(((BaseApplication) getApplicationContext()).getToken(), getGatewayInfo);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetGateway>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        // Tracked by the activity through addDisposable and removed again once a
                        // response or error arrives.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(GetGateway getGateway) {
                        removeDisposable(disposable);
                        if (getGateway != null) {
                            // 200 with a non-empty list fills the rows; 200 with a missing or
                            // empty list, or code 21003, shows the empty toast; 401 calls
                            // resetLogin; any other code shows the failure toast; a null response
                            // only hides the dialog.
                            if (getGateway.getCode() == 200) {
                                GetGateway.DataBean dataBean = getGateway.getData();
                                if (dataBean != null && dataBean.getLight_gate() != null && dataBean.getLight_gate().size() > 0) {
                                    // The two error branches pass (true, false) and the two empty
                                    // branches pass (false, true), while a filled list passes
                                    // (false, false).
                                    showLoadingOrErrorView(false, false);
                                    gatewayList = dataBean.getLight_gate();
                                    gatewayAdapter.setNewData(gatewayList);
                                    //引导用户点击
                                    Object o = SPUtils.get(getApplicationContext(), "cover_server_ip", true, "");
                                    if ((boolean) o) {
                                        SPUtils.put(getApplicationContext(), "cover_server_ip", false, "");
                                        initItemGuideCover();
                                    }
                                } else {
                                    CommonUtil.showToast(getApplicationContext(), R.string.gateway_empty);
                                    showLoadingOrErrorView(false, true);
                                }
                            } else if (getGateway.getCode() == 21003) {
                                CommonUtil.showToast(getApplicationContext(), R.string.gateway_empty);
                                showLoadingOrErrorView(false, true);
                            } else if (getGateway.getCode() == 401) {
                                resetLogin(SetServerIpActivity.this);
                            } else {
                                CommonUtil.showToast(getApplicationContext(), R.string.get_gateway_failed);
                                showLoadingOrErrorView(true, false);
                            }
                        }
                        // Runs for every non-error response, including the 401 branch and a null
                        // response.
                        hideProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        removeDisposable(disposable);
                        hideProgressDialog();
                        showLoadingOrErrorView(true, false);
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 告诉用户此次操作的最终结果
     */
    private void delayJudge() {
        showProgressDialog();
        // The interval emits 0, 1 and 2 at 3, 4 and 5 seconds, and take(3) stops it there; the map
        // computes 3 - n - 1, giving 2, 1 and 0 in that order.
        Observable.interval(3, 1, TimeUnit.SECONDS).take(3).map(new Function<Long, Long>() {
            @Override
            public Long apply(@NonNull Long aLong) throws Exception {
                return 3 - aLong - 1;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    private Disposable disposable;

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        CommonUtil.println("haha345gg  delayJudge : " + SendThread.isSocketAvailable(MyService.sSocket) + "  ==>  " + aLong);
                        // Only the first tick, about 3 seconds after the server IP was sent,
                        // matches 2, so the socket is closed once; the ticks that follow only log.
                        if (aLong == 2) {
                            //停止MyService内的socket通信，并发送"xintiao_1"事件
                            MyService.getInstance().closeSocket();
                            // The string event is posted only after the service socket is closed,
                            // so subscribers see it with the connection already shut.
                            EventBus.getDefault().post("xintiao_1");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        CommonUtil.println("haha345gg  onComplete : =================  ");
                        // The dialog shown at the start of this method is hidden when the third
                        // tick completes the stream, about 5 seconds after it began.
                        disposable.dispose();
                        hideProgressDialog();
                    }
                });
    }

    /**
     * 网关连接返回值
     */
    @Override
    public void gwRec_connectGateway_result(boolean isSuccess) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  2  " + isSuccess);
        //1、连接网关返回值
        if (isSuccess) {
            // Acts only on a connection started by a tap on this screen; any other success result
            // is ignored.
            if (curNumber == GET_GATEWAY) {
                // itemData still holds the tapped gateway, whose ip and device id are saved again
                // after being cleared before connecting.
                SPUtils.put(getApplicationContext(), "gateway_ip", itemData.getGate_ip(), "");
                SPUtils.put(getApplicationContext(), "gateway_id", itemData.getDevice_id(), "");
                curNumber = -1;
                // Each dot-separated part is parsed to int and cast to byte, so parts above 127
                // wrap while keeping their eight bits; for example, 200 becomes -56.
                String ip = "203.0.113.18";
                String[] parts = ip.split("\\.");
                byte[] byteip = new byte[4];
                for (int i = 0; i < byteip.length; i++) {
                    byteip[i] = (byte) (Integer.parseInt(parts[i]));
                }
                // The four bytes go to the gateway just connected, and delayJudge then waits
                // before closing the socket.
                GW_Manager.gw_modify_serverIP(byteip);
                delayJudge();
            }
        } else {
            // A failed connection started here clears the pending mark and hides the dialog shown
            // when the probe succeeded.
            if (curNumber == GET_GATEWAY) {
                curNumber = -1;
                hideProgressDialog();
                CommonUtil.showToast(getApplicationContext(), R.string.operate_error);
            }
        }
    }


    @Override
    public void gwRec_gatewayInfo(ArrayList<String[]> gatewayList) {
        // The parameter shadows the field of the same name, and only its size is logged; the list
        // shown on screen is unchanged.
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  1  gatewayList.size:  " + gatewayList.size());
    }

    @Override
    public void gwRec_getModifyGatewayPwdResult(boolean isSuccess) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  6  ");
    }

    @Override
    public void gwRec_gateway_updateResult(int mode) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  5  ");
    }

    @Override
    public void gwRec_gateway_heartbeat(boolean isSuccess) {
        // A failed heartbeat closes the service socket; a successful one is only logged.
        if (!isSuccess) {
            MyService.getInstance().closeSocket();
        }
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  4  " + isSuccess);
    }

    /**
     * This callback and each one after it only print a numbered marker and change no state, so
     * these messages are ignored on this screen.
     */
    @Override
    public void gwRec_verifiedGatewayResult(int mode) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  3  ");
    }

    @Override
    public void gwRec_gatewayDebugInfo(byte[] data) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  7  ");
    }

    @Override
    public void gwRec_catcherCtrlInfo(byte[] data) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  8  ");
    }

    @Override
    public void gwRec_nullData() {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  9  ");
    }

    @Override
    public void devRec_deviceList(ArrayList<Integer> deviceList, int sidelampNumber, int stmirrorNumber) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  10  ");
    }

    @Override
    public void devRec_deviceTypeAndStatus(int deviceID, byte property, int times) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  11 ");
    }

    @Override
    public void devRec_deviceInfo(Device d) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  12  ");
    }

    @Override
    public void devRec_newDeviceJoin(Device d) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  13 ");
    }

    @Override
    public void devRec_deviceStatusChange(int deviceID, int type) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  14  ");
    }

    @Override
    public void devRec_deviceID(int id, byte[] data) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  15  ");
    }

    @Override
    public void devRec_shorCutDeviceInfo(byte[] data) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  16  ");
    }

    @Override
    public void devRec_devieUpdateInfo(int id, int status) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  17  ");
    }

    @Override
    public void devRec_deviceTimingInfo(boolean isSuccess) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  18  ");
    }

    @Override
    public void devRec_deviceMacAddress(byte[] macAddress) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  19  ");
    }

    @Override
    public void devRec_allSensorDefenceStatus(HashMap<Integer, Integer> sensorStatus) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  20  ");
    }

    @Override
    public void devRec_allSensorDefenceChange(byte[] status) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  21  ");
    }

    @Override
    public void devRec_sensorDefenceChange(int sensorID, int type) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  22  ");
    }

    @Override
    public void devRec_sensorAlarm(int sensorID, int type) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  23  ");
    }

    @Override
    public void devRec_envSensorStatusChangeInfo(int deviceID, int dataType, int value1, int value2, int value3, int value4) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  24  ");
    }

    @Override
    public void devRec_envSensorsInfo(HashMap<Integer, int[]> envSensorsInfo) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  25  ");
    }

    @Override
    public void devRec_k16SwitchInfo(int deviceID, byte[] buffer) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  26  ");
    }

    @Override
    public void devRec_braceletStatusInfo(byte[] ids) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  27  ");
    }

    @Override
    public void devRec_fingerLockOpen(int devID, int[] time) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  28  ");
    }

    @Override
    public void devRec_cipherLockOpen(int lockId, boolean isRemoteUnlock, String phone) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  29  ");
    }

    @Override
    public void devRec_cipherLockRecord(ArrayList<byte[]> lockInfo) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  30  ");
    }

    @Override
    public void devRec_lockControlResult(int devId, boolean isLock) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  31  ");
    }

    @Override
    public void devRec_adminiLockControlResult(int devId, boolean isLock, byte[] lampID) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  32  ");
    }

    @Override
    public void devRec_bgMusicInfo(int id, byte[] data) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  33  ");
    }

    @Override
    public void devRec_centralAirInfo(int id, byte[] data) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  34  ");
    }

    @Override
    public void devRec_infraredInfo(int id, byte[] data) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  35  ");
    }

    @Override
    public void zoneRec_zoneList(ArrayList<Integer> zoneList) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  36  ");
    }

    @Override
    public void zoneRec_zoneInfo(Room r) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  37  ");
    }

    @Override
    public void zoneRec_newZone(int zoneID) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  38  ");
    }

    @Override
    public void sceneRec_sceneList(ArrayList<Integer> sceneList) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  39  ");
    }

    @Override
    public void sceneRec_sceneInfo(Scene s) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  40  ");
    }

    @Override
    public void sceneRec_newScene(int sceneID) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  41  ");
    }

    @Override
    public void sceneRec_protectIndexs(byte[] indexes) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  42  ");
    }

    @Override
    public void sceneRec_protectInfo(byte[] info) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  43  ");
    }

    @Override
    public void sceneRec_sceneTimingInfo(int sceneID, byte[] info) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  44  ");
    }

    @Override
    public void miscRec_linkageInfo(int triggerId, boolean isLocalDevice, int type) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  45  ");
    }

    @Override
    public void miscRec_deviceToSceneResult(int uid, boolean success) {
        CommonUtil.println("haha3456   SetServerIpActivity     ===========>  46  ");
    }

}
