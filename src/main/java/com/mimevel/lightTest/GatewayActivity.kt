/*
 * Shows the signed-in user's gateways as fetched from the server, and lets the user add, rename,
 * sync or reset one, combining server requests with commands over the local gateway link. A row
 * tap or dialog button goes through handleGatewayCommunicate, which first sends a UDP probe on a
 * background thread and runs the chosen action only if a reply comes back. If an action needs a
 * different or lost local connection, it saves the action in currentNumber, reconnects with
 * GW_Manager.gw_connect_gateway, and gwRec_connectGateway_result resumes it. A sync asks the
 * gateway for its device list, then queries device types one at a time in
 * devRec_deviceTypeAndStatus, and after the last reply posts all devices to the server in
 * syncGateway. editGatewayId and editGatewayIp hold the gateway being worked on across these
 * asynchronous steps and are set back to empty strings when most flows end.
 */
package com.mimevel.lightTest

import com.elrorio.smarthome.utils.Constants

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.elrorio.smarthome.Interface.AlkInterface
import com.elrorio.smarthome.device.Device
import com.elrorio.smarthome.entity.Room
import com.elrorio.smarthome.entity.Scene
import com.elrorio.smarthome.manager.Dev_Manager
import com.elrorio.smarthome.manager.GW_Manager
import com.elrorio.smarthome.manager.MyService
import com.elrorio.smarthome.thread.FindGatewayThread
import com.elrorio.smarthome.thread.SendThread
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnHighlightDrewListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.mimevel.BaseActivity
import com.mimevel.BaseApplication
import com.mimevel.R
import com.mimevel.apiInfo.GetGatewayInfo
import com.mimevel.apiInfo.ModifyGatewayInfo
import com.mimevel.apiInfo.RefreshGatewayInfo
import com.mimevel.apiInfo.ResetGatewayInfo
import com.mimevel.entity.GetGateway
import com.mimevel.entity.ModifyGateway
import com.mimevel.entity.MyDeviceBean
import com.mimevel.entity.RefreshGateway
import com.mimevel.entity.ResetGateway
import com.mimevel.frame.AddGatewayActivity
import com.mimevel.frame.AddSwitchActivity
import com.mimevel.frame.MainActivity
import com.mimevel.net.RetrofitManager
import com.mimevel.requestApi.RequestApi
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.SPUtils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.TimeUnit

import kotlin.text.Charsets

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as click listener for the toolbar, error view and dialog buttons, as the AlkInterface
 * receiver for gateway and device replies, and as the AMap listener that supplies the city name
 * written into sync requests.
 */
class GatewayActivity : BaseActivity(), View.OnClickListener ,
        AlkInterface , AMapLocationListener{

    /**
     * Created on the first onResume and reused after that; its referent is handed to
     * MyService.alkInit on every resume.
     */
    private var weakReference : WeakReference<GatewayActivity>? = null

    private var recyclerView :RecyclerView? = null
    /**
     * initItemGuideCover uses it to find the view of the first row, so it must be the manager
     * attached to recyclerView in findView.
     */
    internal var layoutManager : LinearLayoutManager? = null
    /**
     * Null until a fetch succeeds; the adapter starts with this null value and gets the server
     * list through setNewData.
     */
    private var gatewayList : List<GetGateway.DataBean.LightGateBean>?= null
    private var gatewayAdapter : GatewayAdapter? = null

    /**
     * Created on first use by createEditDialog and then kept, so its EditText and button listeners
     * are set up only once.
     */
    private var editDialog : AlertDialog? = null
    /**
     * Every use is null-safe; sync and reset dismiss it before they show the progress dialog.
     */
    private var noticeDialog : AlertDialog? = null
    private var edt_gatewayName : EditText? = null
    private var operatorPosition : Int = 0
    /**
     * The adapter row whose tag is rewritten after a rename, either right away or after a
     * reconnect.
     */
    private var editPosition : Int = 0
    /**
     * Device id and IP of the gateway under operation. Row taps set them. The sync, reset and
     * rename flows clear them to "" when they finish, and AddSwitchActivity is opened only when
     * both are non-empty.
     */
    private var editGatewayId : String? = null
    private var editGatewayIp : String? = null
    /**
     * The trimmed name from the edit dialog; it is read again after a reconnect, so it has to
     * outlive the dialog.
     */
    private var editGatewayName : String? = null
    /**
     * Comes from the launching intent's "deviceType" extra and is forwarded unchanged to
     * AddSwitchActivity.
     */
    private var deviceType : String? = null

    /**
     * The action waiting for a connection result, one of the three constants below, or -1 when
     * nothing is waiting.
     */
    private var currentNumber : Int = -1
    private val MODIFY_TAG : Int = 1
    private val RESET_GATEWAY : Int = 2
    private val SYNC_GATEWAY : Int = 3

    /**
     * Device indexes in the order the gateway reported them; the type-query chain and syncGateway
     * both index into it.
     */
    private var indexList : ArrayList<Int>? = null
    /**
     * Number of indexes in the latest list; the chain stops when the reply for position
     * deviceCount - 1 arrives.
     */
    private var deviceCount : Int = 0

    private var list : ArrayList<Array<String>>? = null
    /**
     * Shared by delayJudge and setServerIp; each assignment replaces the earlier poll, and each
     * poll disposes itself through this field once the socket is available.
     */
    private var disposable : Disposable? = null

    private var aMapLocationClient : AMapLocationClient? = null
    /**
     * City name from the latest successful location fix; syncGateway falls back to the
     * default-city string while it is empty.
     */
    private var location : String? = null

    /**
     * Root of the toolbar add button, which the first-run guide circles.
     */
    private var addLayout : LinearLayout ? = null

    private var controller : Controller? = null

    /**
     * 广播查找网关命令，收到回复即表示网关可通信
     */
    fun isGateWayCommunicate(): Boolean {
        // The probe is the same length as CMD_FIND_GATEWAY: its first three bytes are copied from
        // that array and the rest come from the literal's characters at i - 3. The array must
        // therefore be at most nine bytes long.
        val cmd = ByteArray(FindGatewayThread.CMD_FIND_GATEWAY.size)
        for (i in cmd.indices) {
            if (i < 3) {
                cmd[i] = FindGatewayThread.CMD_FIND_GATEWAY[i]
            } else {
                cmd[i] = "888888"[i - 3].toByte()
            }
        }
        // Blocks for up to about 600 ms, so it must run off the main thread, as
        // handleGatewayCommunicate does.
        var socket: DatagramSocket? = null
        try {
            socket = DatagramSocket()
            // Sends the probe to Constants.BROADCAST_ADDRESS on port 8818; the same packet object
            // is reused for both attempts.
            val packet = DatagramPacket(cmd, cmd.size, InetAddress.getByName(Constants.BROADCAST_ADDRESS), 8818)
            val buffer = ByteArray(512)
            var count = 0
            // Two attempts, each waiting 300 ms for a reply. Any non-empty payload counts as a
            // reply, and its content is never checked.
            while (count < 2) {
                count++
                if (socket == null) {
                    socket = DatagramSocket()
                }
                socket.send(packet)
                val receivePacket = DatagramPacket(buffer, buffer.size)
                try {
                    socket.soTimeout = 300
                    socket.receive(receivePacket)
                    val result = String(receivePacket.data, receivePacket.offset, receivePacket.length, Charsets.UTF_8)
                    if (!TextUtils.isEmpty(result)) {
                        socket.close()
                        return true
                    }
                } catch (e: Exception) {
                    socket?.close()
                    socket = null
                }
            }
            socket?.close()
            return false
        } catch (e: Exception) {
            socket?.close()
            return false
        }
    }

    /**
     * 获取网关
     */
    private fun getGateway() {
        // The progress dialog shown here is hidden in both the success and the error consumer,
        // whatever the response code.
        showProgressDialog()
        val disposable = Observable.create<GetGatewayInfo> { e: ObservableEmitter<GetGatewayInfo> ->
            val getGatewayInfo = GetGatewayInfo()
            val dataBean = GetGatewayInfo.DataBean()
            // The request carries the user's phone from BaseApplication as user_id.
            dataBean.user_id = (getApplicationContext() as BaseApplication).phone
            getGatewayInfo.setData(dataBean)
            e.onNext(getGatewayInfo)
        }.flatMap(object : Function<GetGatewayInfo, Observable<GetGateway>> {
            override fun apply(getGatewayInfo: GetGatewayInfo): Observable<GetGateway> {
                val noticeService: RequestApi = RetrofitManager.getInstance().createRequest(RequestApi::class.java)
                val token = (getApplicationContext() as BaseApplication).token
                // If the token is null the !! throws inside flatMap; RxJava passes that to the
                // error consumer, which shows the network-error toast.
                return noticeService.getGateway(token!!, getGatewayInfo)
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<GetGateway> {
            override fun accept(getGateway: GetGateway?) {
                getGateway?.apply {
                    // The outcomes pass different flags to showLoadingOrErrorView: a non-empty
                    // list gets (false, false), an empty 200 reply or code 21003 gets (false,
                    // true), and any other code gets (true, false). Code 401 sends the user back
                    // to login instead.
                    when(code) {
                        200 -> {
                            val data = getGateway.data
                            if (data != null && data.light_gate != null && data.light_gate.size > 0) {
                                showLoadingOrErrorView(false, false)
                                gatewayList = data.light_gate
                                gatewayAdapter!!.setNewData(gatewayList)
                            } else {
                                CommonUtil.showToast(getApplicationContext(), R.string.gateway_empty)
                                showLoadingOrErrorView(false, true)
                            }
                            // The add-gateway guide appears at most once: the flag defaults to
                            // true and is stored as false before the guide is shown. It is also
                            // checked after a network failure, but not after 21003 or 401.
                            val isCover = SPUtils.get(getApplicationContext(), "cover_add_gateway", true, "") as Boolean
                            if (isCover) {
                                SPUtils.put(getApplicationContext(), "cover_add_gateway", false, "")
                                initGuideCover()
                            }
                        }
                        21003 -> {
                            CommonUtil.showToast(getApplicationContext(), R.string.gateway_empty)
                            showLoadingOrErrorView(false, true)
                        }
                        401 -> {
                            resetLogin(this@GatewayActivity)
                        }
                        else-> {
                            CommonUtil.showToast(getApplicationContext(), R.string.get_gateway_failed)
                            showLoadingOrErrorView(true, false)
                        }
                    }
                }
                hideProgressDialog()
            }
        }, object : Consumer<Throwable> {
            override fun accept(throwable: Throwable?) {
                hideProgressDialog()
                showLoadingOrErrorView(true, false)
                CommonUtil.showToast(getApplicationContext(), R.string.no_net_info)

                val isCover = SPUtils.get(getApplicationContext(), "cover_add_gateway", true, "") as Boolean
                if (isCover) {
                    SPUtils.put(getApplicationContext(), "cover_add_gateway", false, "")
                    initGuideCover()
                }
            }
        })
        addDisposable(disposable)
    }

    private fun initItemGuideCover() {
        // Posting defers the lookup until after the next layout pass, when the newly added row has
        // a view; if the row is still not laid out or the activity is finishing, no guide is
        // shown.
        recyclerView!!.post {
            val firstItem = layoutManager?.findViewByPosition(0)
            if (firstItem != null && !isFinishing) {
                NewbieGuide.with(this@GatewayActivity)
                        .setLabel("recyclerView")
                        .anchor(recyclerView)
                        .alwaysShow(true)
                        .addGuidePage(GuidePage.newInstance()
                                .addHighLight(firstItem, HighLight.Shape.RECTANGLE)
                                .setBackgroundColor(resources.getColor(R.color.half_transparent))
                                .setLayoutRes(R.layout.guide_cover_select_gateway_2)
                                .setEverywhereCancelable(true)
                        )
                        .build()
                        .show()
            }
        }
    }

    /**
     * isempty true sends the request with empty light, channel and lock lists; devRec_deviceList
     * does this when the gateway reports no devices.
     */
    private fun syncGateway(isempty : Boolean) {
        val disposable = Observable.create<RefreshGatewayInfo> { e: ObservableEmitter<RefreshGatewayInfo> ->
            val refreshGatewayInfo = RefreshGatewayInfo()
            val dataBean = RefreshGatewayInfo.DataBean()
            // The saved gateway id is used as the prefix of every device id in the request.
            val gatewayId = SPUtils.get(getApplicationContext(), "gateway_id", "", "") as String
            dataBean.user_id = (getApplicationContext() as BaseApplication).phone
            dataBean.gate_id = gatewayId
            val listMyDev1 = ArrayList<MyDeviceBean>() //灯
            val listMyDev2 = ArrayList<MyDeviceBean>() //按键
            val listMyDev3 = ArrayList<MyDeviceBean>() //锁

            if (!isempty) {
                // The loop runs over the size of MyService.allDevice but reads indexList at each
                // position, so indexList needs at least that many entries. A size of 0 gives the
                // empty range 0..-1.
                val dataSize = MyService.allDevice.size()
                for (index in 0..dataSize.minus(1)) {
                    val dev: Device? = MyService.allDevice.get(indexList!![index])
                    var deviceType: Int
                    dev?.parseDeviceName()
                    dev?.parseDeviceInfo()
                    // A missing device is skipped, so the refresh request is sent for the
                    // remaining devices.
                    if (dev == null) continue
                    val dev1 = MyDeviceBean()
                    // Device id is gateway id plus device index, for example gateway "G1" with
                    // index 5 gives "G1-5".
                    dev1.device_id = "$gatewayId-${dev.deviceIndex}"
                    dev1.gate_id = gatewayId
                    dev1.device_index = dev.deviceIndex
                    dev1.setIs_share("false")
                    // Writes the default city into the field itself, so later devices in the same
                    // loop also get it.
                    if(TextUtils.isEmpty(location)){
                        location = getString(R.string.default_city)
                    }
                    dev1.setLocation(location)
                    dev1.tag = "${getString(R.string.switchs)}" + dev.deviceIndex
                    dev1.user_id = (getApplicationContext() as BaseApplication).phone

                    // Door locks go only into the lock list and get no channel entries.
                    if (Device.isDoorLock(dev.deviceType)) {
                        dev1.setDevice_type("lock")
                        listMyDev3.add(dev1)
                    } else {
                        // Channel count starts at 1 and is raised to 2, 3 or 4 for multi-key
                        // switches, so any other type still gets one channel.
                        deviceType = 1
                        if (Device.isOneSwitch(dev.deviceType)) {
                            deviceType = 1
                        } else if (Device.isTwoSwitch(dev.deviceType)) {
                            deviceType = 2
                        } else if (Device.isThreeSwitch(dev.deviceType)) {
                            deviceType = 3
                        } else if (Device.isFourSwitch(dev.deviceType)) {
                            deviceType = 4
                        }
                        // These branches only log; the type sent to the server is set below
                        // regardless of which branch ran.
                        if (Device.isLight(dev.deviceType)) {
                            CommonUtil.println("haha345 getDeviceType  ==>  isLight : " + Device.isLight(dev.deviceType) + "  index  : " + dev.deviceIndex)
                        } else if (Device.isSwitch(dev.deviceType) || Device.isOneSwitch(dev.deviceType) || Device.isTwoSwitch(dev.deviceType) || Device.isThreeSwitch(dev.deviceType)) {
                            CommonUtil.println("haha345 getDeviceType  ==>  isSwitch : " + Device.isSwitch(dev.deviceType) + "  index  : " + dev.deviceIndex)
                        } else if (Device.isDoorLock(dev.deviceType)) {
                            CommonUtil.println("haha345 getDeviceType  ==>  isDoorLock : " + Device.isDoorLock(dev.deviceType) + "  index  : " + dev.deviceIndex)
                        }
                        //区分下面是否有多个按键
                        dev1.setDevice_type("light_switch")
                        dev1.setSwitch_type(dev.deviceType.toString())
                        listMyDev1.add(dev1)

                        CommonUtil.println("haha345q  number : " + deviceType)
                        // One channel bean per key. For example, a two-key switch with index 5
                        // under "G1" gives ids "G1-5-0" and "G1-5-1" with switch_index 0 and 1.
                        for (number in 0..deviceType.minus(1)) {
                            val dev2 = MyDeviceBean()
                            dev2.device_id = "$gatewayId-${dev.deviceIndex}-$number"
                            dev2.gate_id = gatewayId
                            dev2.setDevice_type("light_switch_channel")
                            dev2.setDevice_index(dev.deviceIndex)
                            dev2.setSwitch_index(number)
                            dev2.setIs_share("false")
                            // A new bean is checked here, so channel entries take the default city
                            // string, not the located city.
                            if (TextUtils.isEmpty(dev2.getLocation())) {
                                dev2.setLocation(getString(R.string.default_city))
                            }
                            dev2.setLocation(dev2.getLocation())
                            dev2.tag = "${getString(R.string.switchs)}" + dev.deviceIndex + "-" + number
                            dev2.user_id = (getApplicationContext() as BaseApplication).phone
                            dev2.setSwitch_type(dev.deviceType.toString())
                            listMyDev2.add(dev2)
                        }

                    }
                }
            }

            dataBean.light_switch = listMyDev1
            dataBean.switch_channel = listMyDev2
            dataBean.lock = listMyDev3
            refreshGatewayInfo.setData(dataBean)
            e.onNext(refreshGatewayInfo)
        }.flatMap(object : Function<RefreshGatewayInfo, Observable<RefreshGateway>> {
            override fun apply(t: RefreshGatewayInfo): Observable<RefreshGateway> {
                return RetrofitManager.getInstance()
                        .createRequest(RequestApi::class.java)
                        .refreshGateway((getApplicationContext() as BaseApplication).token!!, t)
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<RefreshGateway> {
                    override fun accept(t: RefreshGateway?) {
                        t?.apply {
                            when(t.code){
                                200->{
                                    // is_change == 1 broadcasts "sync_gateway", opens MainActivity
                                    // and closes this screen. Any other 200 reply continues to
                                    // AddSwitchActivity with the gateway id, IP and forwarded
                                    // deviceType.
                                    if (t.data != null && t.data.is_change == 1) {
                                        EventBus.getDefault().post("sync_gateway")
                                        startActivity(Intent(this@GatewayActivity, MainActivity::class.java))
                                        finish()
                                    } else {
                                        if (!TextUtils.isEmpty(editGatewayId) && !TextUtils.isEmpty(editGatewayIp)) {
                                            val intent = Intent(this@GatewayActivity, AddSwitchActivity::class.java)
                                            intent.putExtra("gatewayId", editGatewayId)
                                            intent.putExtra("gatewayIp", editGatewayIp)
                                            intent.putExtra("deviceType", deviceType)
                                            startActivity(intent)
                                        }else{
                                            CommonUtil.showToast(getApplicationContext(),"error: 121")
                                        }
                                    }
                                }
                                401->{
                                    resetLogin(this@GatewayActivity)
                                }
                                else->{
                                    CommonUtil.showToast(getApplicationContext(), R.string.operate_error)
                                }
                            }
                        }
                        // The ids are cleared after every reply, so another sync needs a new row
                        // tap.
                        editGatewayIp = ""
                        editGatewayId = ""
                        noticeDialog?.apply { dismiss() }
                        hideProgressDialog()
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        editGatewayIp = ""
                        editGatewayId = ""
                        noticeDialog?.apply { dismiss() }
                        hideProgressDialog()
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info)
                    }
                })
        addDisposable(disposable)
    }

    private fun resetGateway() {
        // Dismisses the sync/reset dialog before the progress dialog covers the screen.
        noticeDialog?.apply { if (this.isShowing) this.dismiss() }
        showProgressDialog()
        Observable.create(object : ObservableOnSubscribe<ResetGatewayInfo>{
            override fun subscribe(e: ObservableEmitter<ResetGatewayInfo>) {
                val info = ResetGatewayInfo()
                val data = ResetGatewayInfo.DataBean()
                // The reset request identifies the gateway by the device_id taken from the tapped
                // row.
                data.gate_id = editGatewayId
                data.user_id = (getApplicationContext() as BaseApplication).phone
                info.setData(data)
                e.onNext(info)
            }
        }).flatMap(object : Function<ResetGatewayInfo, Observable<ResetGateway>> {
            override fun apply(t: ResetGatewayInfo): Observable<ResetGateway> {
                val noticeService: RequestApi = RetrofitManager.getInstance().createRequest(RequestApi::class.java)
                return noticeService.resetGateway((getApplicationContext() as BaseApplication).token!!, t)
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ResetGateway> {
                    override fun accept(t: ResetGateway?) {
                        t?.apply {
                            when(t.code){
                                200->{
                                    // Compares the stored current IP with the chosen one. A match
                                    // with a live socket restores the gateway now and starts
                                    // polling for it to come back. A mismatch drops the stored
                                    // gateway, closes the socket and connects to the chosen IP on
                                    // port 8018, and gwRec_connectGateway_result finishes the
                                    // reset.
                                    val currentGatewayIp = SPUtils.get(getApplicationContext(), "gateway_ip", "", "") as String
                                    if (currentGatewayIp == editGatewayIp) {
                                        if (SendThread.isSocketAvailable(MyService.sSocket)) {
                                            GW_Manager.gw_restore()
                                            //轮询等待网关重新连接
                                            delayJudge()
                                        } else {
                                            hideProgressDialog()
                                            CommonUtil.showToast(getApplicationContext(), R.string.error_to_resetGateway)
                                        }
                                    } else {
                                        currentNumber = -1
                                        SPUtils.remove(getApplicationContext(), "gateway_ip")
                                        SPUtils.remove(getApplicationContext(), "gateway_id")
                                        MyService.getInstance().closeSocket()
                                        currentNumber = RESET_GATEWAY
                                        GW_Manager.gw_connect_gateway(editGatewayIp, 8018)
                                    }
                                    // Posted for every 200 reply, on both branches above.
                                    EventBus.getDefault().post("getDevices")
                                }
                                401->{
                                    hideProgressDialog()
                                    resetLogin(this@GatewayActivity)
                                }
                                else->{
                                    hideProgressDialog()
                                    CommonUtil.showToast(getApplicationContext(), R.string.operate_error)
                                }
                            }
                        }
                        // Runs after every reply, including the branch where delayJudge is still
                        // polling in the background.
                        hideProgressDialog()
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        hideProgressDialog()
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info)
                    }
                })
    }

    override fun findView(rootView: View) {
        super.findView(rootView)
        // Registered here and unregistered in onDestroy, so handEventbus receives events for the
        // activity's whole lifetime.
        EventBus.getDefault().register(this)
        // Starts locating early so the city may be known before a sync builds its request.
        getLocationInfo()
        recyclerView = findViewById(rootView, R.id.gateway_recyclerview) as RecyclerView
        layoutManager = LinearLayoutManager(this@GatewayActivity)
        recyclerView!!.layoutManager = layoutManager
        // The adapter starts with a null list; getGateway and onActivityResult fill it later.
        gatewayAdapter = GatewayAdapter(R.layout.item_gateway, gatewayList)
        recyclerView!!.adapter = gatewayAdapter
    }

    override fun initData() {
        super.initData()
        val intent = intent
        if (intent != null) {
            // Read before the first fetch so it is ready to forward when AddSwitchActivity opens.
            deviceType = intent.getStringExtra("deviceType")
        }
        getGateway()
    }

    private fun initGuideCover() {
        val baseActivityContainer = findViewById<RelativeLayout>(R.id.baseActivity_root)
        // The highlight is drawn as a white dashed circle (10 px stroke, dashes of 20 on and 20
        // off) of radius width / 2 + 10; a highlight 80 px wide gets radius 50.
        val options = HighlightOptions.Builder()
                .setOnHighlightDrewListener(OnHighlightDrewListener { canvas, rectF ->
                    val paint = Paint()
                    paint.color = Color.WHITE
                    paint.style = Paint.Style.STROKE
                    paint.strokeWidth = 10f
                    paint.pathEffect = DashPathEffect(floatArrayOf(20f, 20f), 0f)
                    canvas.drawCircle(rectF.centerX(), rectF.centerY(), rectF.width() / 2 + 10, paint)
                })
                .build()

        // alwaysShow(true) makes the library show the guide every time; showing it only once
        // depends on the shared-preference flag the callers check.
        controller = NewbieGuide.with(this)
                .setLabel("anchor")
                .anchor(baseActivityContainer)
                .alwaysShow(true)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(addLayout, HighLight.Shape.CIRCLE, options)
                        .setBackgroundColor(resources.getColor(R.color.half_transparent))
                        .setLayoutRes(R.layout.guide_cover_select_gateway_1)
                        .setEverywhereCancelable(true))
                .build()
        controller!!.show()
    }

    override fun initListener() {
        super.initListener()
        recyclerView!!.addOnItemTouchListener(MyItemOnClickListener())
        // The error view's click goes to onClick and starts a new getGateway, which is the retry
        // path after a failed fetch.
        getErrorView()!!.setOnClickListener(this)
    }

    private inner class MyItemOnClickListener : OnItemClickListener() {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            super.onItemChildClick(adapter, view, position)
            // Only the edit button is handled among the child views; taps on other children do
            // nothing.
            val bean = adapter.getItem(position) as GetGateway.DataBean.LightGateBean
            when(view.id){
                R.id.gateway_item_edit -> {
                    // Offline gateways are refused with a toast before any edit state changes.
                    if(!bean.isIs_online){
                        CommonUtil.showToast(getApplicationContext(), R.string.info_22001)
                        return
                    }
                    editPosition = position
                    editGatewayIp = bean.gate_ip
                    editGatewayId = bean.device_id
                    if (editDialog == null) createEditDialog()
                    // An empty tag leaves the field as it is; the dismiss listener in
                    // createEditDialog has already cleared it, so no earlier name shows.
                    if (!TextUtils.isEmpty(bean.tag)) {
                        edt_gatewayName!!.setText(bean.tag)
                        edt_gatewayName!!.setSelection(bean.tag.length)
                    }
                    editDialog!!.show()
                }
            }

        }

        override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val bean = adapter.getItem(position) as GetGateway.DataBean.LightGateBean
            CommonUtil.println("haha345a   onActivityResult =======> sync1111  ${bean.gate_ip}")
           // An offline gateway is refused before the edit ids are touched, so an earlier
           // selection stays in place.
           if(!bean.isIs_online){
               CommonUtil.showToast(getApplicationContext(), R.string.info_22001)
               return
           }
            operatorPosition = position
            editGatewayIp = bean.gate_ip
            editGatewayId = bean.device_id
            // A row tap always means sync; it goes through the same probe as the dialog buttons.
            handleGatewayCommunicate(SYNC_GATEWAY)
        }
    }

    private fun handleGatewayCommunicate(currentNum : Int){
        // isGateWayCommunicate runs on an io thread and the result comes back on the main thread;
        // a false result does nothing more, with no toast and no change to the dialogs.
        val disposable = Observable.create<Boolean> { e: ObservableEmitter<Boolean> -> e.onNext(isGateWayCommunicate()) }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(t: Boolean?) {
                        t?.let {
                            if (t!!) {
                                if (currentNum == MODIFY_TAG) {
                                    modifyGatewayTag(editGatewayName)
                                } else if (currentNum == RESET_GATEWAY) {
                                    resetGateway()
                                } else if (currentNum == SYNC_GATEWAY) {
                                    // Sync reuses the stored connection only if the socket is live
                                    // and both the stored IP and id match the chosen gateway.
                                    // Otherwise it stores SYNC_GATEWAY, drops the saved gateway,
                                    // closes the socket and reconnects on port 8018.
                                    if (noticeDialog != null && noticeDialog!!.isShowing) {
                                        noticeDialog!!.dismiss()
                                    }
                                    showProgressDialog()
                                    val currentGatewayIP = SPUtils.get(getApplicationContext(), "gateway_ip", "", "") as String
                                    val currentGatewayID = SPUtils.get(getApplicationContext(), "gateway_id", "", "") as String
                                    if (!SendThread.isSocketAvailable(MyService.sSocket) || currentGatewayIP != editGatewayIp || currentGatewayID != editGatewayId) {
                                        currentNumber = -1
                                        SPUtils.remove(getApplicationContext(), "gateway_ip")
                                        SPUtils.remove(getApplicationContext(), "gateway_id")
                                        MyService.getInstance().closeSocket()
                                        currentNumber = SYNC_GATEWAY
                                        CommonUtil.println("haha345a   onActivityResult =======> sync  ${editGatewayIp!!}")
                                        GW_Manager.gw_connect_gateway(editGatewayIp, 8018)
                                    } else {
                                        // Starts the chain devRec_deviceList, then
                                        // devRec_deviceTypeAndStatus, then syncGateway(false).
                                        Dev_Manager.dev_get_list()
                                    }
                                }
                            }
                        }

                    }
                })
        addDisposable(disposable)
    }

    override fun getToolbarView(rootView: View) {
        super.getToolbarView(rootView)
        val back = findViewById(rootView, R.id.mainToolbar_back) as ImageView
        val title = findViewById(rootView, R.id.mainToolbar_title) as TextView
        // The toolbar's child-lock icon and text are reused as the add button, and both open
        // AddGatewayActivity.
        val ivAdd = findViewById(rootView, R.id.mainToolbar_childLock) as ImageView
        val tvAdd = findViewById(rootView, R.id.mainToolbar_chiildText) as TextView
        addLayout = findViewById(rootView, R.id.mainToolbar_childRoot) as LinearLayout
        title.text = getString(R.string.selecte_gateway)
        ivAdd.setImageResource(R.mipmap.group_add)
        tvAdd.setText(R.string.add)
        back.visibility = View.VISIBLE
        title.visibility = View.VISIBLE
        addLayout!!.visibility = View.VISIBLE
        back.setOnClickListener(this)
        ivAdd.setOnClickListener(this)
        tvAdd.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1011 is the request code used when onClick opens AddGatewayActivity. Other codes and
        // non-OK results are ignored.
        if (requestCode == 1011 && resultCode == Activity.RESULT_OK) {
            CommonUtil.println("haha345a   onActivityResult =======> " + data!!.getStringExtra("gateway_ip"))
            // The new gateway is built from the result extras and appended to the list without a
            // new fetch; it is marked online so it can be tapped right away.
            val apiGateway = GetGateway.DataBean.LightGateBean()
            apiGateway.device_id = data.getStringExtra("gateway_id")
            apiGateway.device_type = "light_gate"
            apiGateway.gate_ip = data.getStringExtra("gateway_ip")
            apiGateway.tag = data.getStringExtra("gateway_tag")
            apiGateway.user_id = (getApplicationContext() as BaseApplication).phone
            apiGateway.isIs_online = true
            gatewayAdapter!!.addData(apiGateway)
            showLoadingOrErrorView(false, false)

            // The select-gateway guide uses its own flag and shows only once, after the first
            // gateway is added here.
            val isCover = SPUtils.get(getApplicationContext(), "cover_select_gateway", true, "") as Boolean
            if (isCover) {
                SPUtils.put(getApplicationContext(), "cover_select_gateway", false, "")
                initItemGuideCover()
            }
        }
    }
    override fun onClick(v: View) {
        when(v.id){
            R.id.mainToolbar_back->{
                finish()
            }
            R.id.mainToolbar_childLock,
            R.id.mainToolbar_chiildText->{
                // The result comes back in onActivityResult with request code 1011.
                startActivityForResult(Intent(this, AddGatewayActivity::class.java), 1011)
            }
            R.id.baseActivity_errorView->{
                getGateway()
            }
            R.id.dialog_save_cancel->{
                editDialog?.apply {
                    this.dismiss()
                }
            }
            R.id.dialog_save_confirm->{
                // Trims every character up to the space character, so "  Hall \n" becomes "Hall".
                // An empty result shows a toast and leaves the dialog open.
                val tmpName = edt_gatewayName!!.text.toString().trim { it <= ' ' }
                editGatewayName = tmpName
                if(TextUtils.isEmpty(editGatewayName)){
                    CommonUtil.showToast(getApplicationContext(),R.string.input_gateway_name)
                    return
                }

                // The name is stored first because both modifyGatewayTag and the reconnect path
                // read editGatewayName.
                handleGatewayCommunicate(MODIFY_TAG)
            }

            R.id.dialog_save_sync->{
                handleGatewayCommunicate(SYNC_GATEWAY)
            }
            R.id.dialog_save_reset->{
                handleGatewayCommunicate(RESET_GATEWAY)
            }
        }
    }

    private fun setServerIp() {
        // Ticks once a second, 15 times, with values 0 to 14, and the map changes value 5 to 13.
        // The consumer sees 0,1,2,3,4,13,6,…,12,13,14, so 13 arrives at the sixth and fourteenth
        // ticks.
        disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
            .take(15)
            .map { aLong: Long -> if (aLong == 5L) 13L else aLong }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(u: Long?) {
                    if(u==null){
                        return
                    }
                    // Values below 13 keep the dialog showing and check the socket. 14 does
                    // nothing. 13 falls through to the socket close below.
                    if (u != 13L) {
                        if (u < 13L) {
                            if (!dialog!!.isShowing) {
                                dialog!!.show()
                            }
                            if (SendThread.isSocketAvailable(MyService.sSocket)){
                                // Disposing stops later ticks and also prevents the completion
                                // action from running, so the operate_error toast appears only if
                                // all 15 ticks pass without a live socket.
                                this@GatewayActivity.disposable!!.dispose()
                                if (!TextUtils.isEmpty(editGatewayId) && !TextUtils.isEmpty(editGatewayIp)) {
                                    val intent = Intent(this@GatewayActivity, AddSwitchActivity::class.java)
                                    intent.putExtra("gatewayId", editGatewayId)
                                    intent.putExtra("gatewayIp", editGatewayIp)
                                    intent.putExtra("deviceType", deviceType)
                                    startActivity(intent)
                                    editGatewayIp = ""
                                    editGatewayId = ""
                                }else{
                                    CommonUtil.showToast(getApplicationContext(),"error: 121")
                                }
                                hideProgressDialog()
                            }
                        }
                        return
                    }

                    // On each 13 the socket is closed and "xintiao" is posted on EventBus.
                    MyService.getInstance().closeSocket()
                    EventBus.getDefault().post("xintiao")
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                    hideProgressDialog()
                    if (SendThread.isSocketAvailable(MyService.sSocket)) {
                        if (!TextUtils.isEmpty(editGatewayId) && !TextUtils.isEmpty(editGatewayIp)) {
                            val intent = Intent(this@GatewayActivity, AddSwitchActivity::class.java)
                            intent.putExtra("gatewayId", editGatewayId)
                            intent.putExtra("gatewayIp", editGatewayIp)
                            intent.putExtra("deviceType", deviceType)
                            startActivity(intent)
                            editGatewayIp = ""
                            editGatewayId = ""
                        }else{
                            CommonUtil.showToast(getApplicationContext(),"error: 121")
                        }
                    } else {
                        CommonUtil.showToast(getApplicationContext(), R.string.operate_error)
                    }
                }
            }, Action {
                // Reached only after all 15 ticks without the socket becoming available.
                hideProgressDialog()
                CommonUtil.showToast(getApplicationContext(), R.string.operate_error)
            })
        addDisposable(disposable!!)
    }

    private fun delayJudge() {
        // After gw_restore, checks the socket once a second for up to six ticks. No completion
        // handler is given, so if six ticks pass the poll just ends.
        disposable = io.reactivex.Observable.interval(1, 1, java.util.concurrent.TimeUnit.SECONDS)
                .take(6)
                .map { aLong: Long -> aLong }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.functions.Consumer<Long> {
                    override fun accept(t: Long?) {
                        if (com.elrorio.smarthome.thread.SendThread.isSocketAvailable(com.elrorio.smarthome.manager.MyService.sSocket)) {
                            disposable!!.dispose()
                            // Splits the dotted literal into four parts and converts each with
                            // toInt().toByte(), so parts above 127 become negative bytes; 200
                            // becomes -56.
                            val strs = "203.0.113.10".split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            val addrData = ByteArray(4)
                            for (index in addrData.indices) {
                                addrData[index] = strs[index].toInt().toByte()
                            }
                            GW_Manager.gw_modify_serverIP(addrData)
                            // Once the server address is sent, setServerIp starts polling and the
                            // reset continues there.
                            setServerIp()
                        }
                    }
                }, object : io.reactivex.functions.Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        // On error the poll is disposed and the edit ids are cleared, so a later
                        // tap starts fresh.
                        if (disposable != null) disposable!!.dispose()
                        editGatewayIp = ""
                        editGatewayId = ""
                        hideProgressDialog()
                        com.mimevel.utils.CommonUtil.showToast(getApplicationContext(), R.string.operate_error)
                    }
                })
    }

    private fun modifyGatewayTag(gatewayName: String?) {
        // The edit dialog closes before the request so the progress dialog is not hidden behind
        // it.
        if (editDialog != null) {
            editDialog!!.dismiss()
        }
        showProgressDialog()
        val disposable = Observable.create(object : ObservableOnSubscribe<ModifyGatewayInfo> {
            override fun subscribe(e: ObservableEmitter<ModifyGatewayInfo>) {
                val modifyGatewayInfo = ModifyGatewayInfo()
                val dataBean = ModifyGatewayInfo.DataBean()
                dataBean.device_id = editGatewayId
                dataBean.tag = gatewayName
                dataBean.user_id = (getApplicationContext() as BaseApplication).phone
                modifyGatewayInfo.setData(dataBean)
                e.onNext(modifyGatewayInfo)
            }
        }).flatMap(object : Function<ModifyGatewayInfo, Observable<ModifyGateway>> {
            override fun apply(modifyGatewayInfo: ModifyGatewayInfo) : Observable<ModifyGateway>{
                val noticeService = RetrofitManager.getInstance().createRequest(RequestApi::class.java)
                val token = (getApplicationContext() as BaseApplication).token
                return  noticeService.modifyGateway(token!!, modifyGatewayInfo)
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<ModifyGateway> {
                    override fun accept( modifyGateway : ModifyGateway?) {
                        if (modifyGateway != null) {
                            if (modifyGateway!!.code == 200) {
                                val currentGatewayId = SPUtils.get(getApplicationContext(), "gateway_id", "", "") as String
                                // The server rename comes first. The local name goes directly only
                                // when the socket is live and the stored id matches the chosen
                                // gateway. Otherwise MODIFY_TAG is stored and
                                // gwRec_connectGateway_result sends the name after reconnecting.
                                if (!SendThread.isSocketAvailable(MyService.sSocket) || editGatewayId != currentGatewayId) {
                                    currentNumber = -1
                                    SPUtils.remove(getApplicationContext(), "gateway_ip")
                                    SPUtils.remove(getApplicationContext(), "gateway_id")
                                    MyService.getInstance().closeSocket()
                                    currentNumber = MODIFY_TAG
                                    GW_Manager.gw_connect_gateway(editGatewayIp, 8018)
                                } else {
                                    GW_Manager.gw_modify_name(gatewayName!!)
                                    // Updates the row kept in editPosition locally, so the new
                                    // name shows without a new fetch.
                                    gatewayAdapter!!.data[editPosition].tag = editGatewayName
                                    gatewayAdapter!!.notifyDataSetChanged()
                                    CommonUtil.showToast(getApplicationContext(),"修改成功了  ${editGatewayName!!}")
                                    hideProgressDialog()
                                }
                            } else {
                                hideProgressDialog()
                                CommonUtil.showToast(getApplicationContext(), R.string.operate_error)
                            }
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        hideProgressDialog()
                        CommonUtil.showToast(getApplicationContext(), R.string.no_net_info)
                    }
                })
        addDisposable(disposable)
    }

    private fun createNoticeDialog() {
        // The sync and reset buttons share this activity's onClick, which sends both through the
        // probe.
        val builder = AlertDialog.Builder(this@GatewayActivity, R.style.dialog_1)
        @SuppressLint("InflateParams")
        val view = View.inflate(this@GatewayActivity, R.layout.dialog_operator_gateway, null)
        val sync = view.findViewById(R.id.dialog_save_sync) as TextView
        val reset = view.findViewById(R.id.dialog_save_reset) as TextView
        sync.setOnClickListener(this)
        reset.setOnClickListener(this)
        builder.setView(view)
        noticeDialog = builder.create()
    }

    private fun createEditDialog() {
        val builder = AlertDialog.Builder(this@GatewayActivity, R.style.dialog_1)
        @SuppressLint("InflateParams")
        val view = View.inflate(this@GatewayActivity, R.layout.dialog_edit_gateway, null)
        edt_gatewayName = view.findViewById(R.id.dialog_save_tag)
        val confirm = view.findViewById(R.id.dialog_save_confirm) as TextView
        val cancel = view.findViewById(R.id.dialog_save_cancel) as TextView
        confirm.setOnClickListener(this)
        cancel.setOnClickListener(this)
        builder.setView(view)
        editDialog = builder.create()
        // Outside taps do not close it; only cancel, or confirm through modifyGatewayTag,
        // dismisses it.
        editDialog!!.setCanceledOnTouchOutside(false)
        editDialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                // Clearing on dismiss means a gateway with an empty tag opens with an empty field,
                // not the last name typed.
                edt_gatewayName!!.setText("")
            }
        })
    }

    /**
     * [AMapLocationClient] 初始化
     */
    private fun getLocationInfo() {
        //初始化client
        aMapLocationClient = AMapLocationClient(getApplicationContext())
        //设置定位参数
        val option = AMapLocationClientOption()
        // Results arrive in onLocationChanged on this activity.
        aMapLocationClient!!.setLocationListener(this)
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        option.isOnceLocationLatest = true
        //设置是否返回地址信息（默认返回地址信息）
        option.isNeedAddress = true
        // Network timeout for the location request, in milliseconds.
        option.httpTimeOut = 6000
        //关闭缓存机制
        option.isLocationCacheEnable = false

        //给定位客户端对象设置定位参数
        aMapLocationClient!!.setLocationOption(option)
        //启动定位
        aMapLocationClient!!.startLocation()
    }

    //异步获取定位结果
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (aMapLocation != null) {
            // errorCode 0 is success. Failures are only logged, and location keeps its earlier
            // value.
            if (aMapLocation.errorCode == 0) {
                val city = aMapLocation.city   //城市信息
                val aoic = aMapLocation.aoiName
                val district = aMapLocation.district
                // The string template turns a null city into the text "null"; that text is
                // non-empty, so syncGateway will not use its default city.
                location = "" + city
                CommonUtil.println("haha345  定位成功")
                // Stops after the first success; onDestroy stops the client again and releases it.
                aMapLocationClient!!.stopLocation()
            } else {
                //定位失败
                CommonUtil.println("haha345  ===>  ,location Error, ErrCode:  " + aMapLocation.errorCode + ", errInfo:  " + aMapLocation.errorInfo)
            }
        }
    }

    /**
     * Only logged; this screen takes its gateway list from the server.
     */
    override fun gwRec_gatewayInfo(gateway_ip: ArrayList<Array<String>>) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  1  ")
    }

    override fun gwRec_connectGateway_result(state: Boolean) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  2  $state")
        // Success needs a non-empty editGatewayIp. With success but an empty IP, the failure
        // branch runs.
        if (state && !TextUtils.isEmpty(editGatewayIp)) {
            // Storing the id and IP makes later comparisons in sync, reset and rename see this
            // gateway as the current one.
            SPUtils.put(getApplicationContext(), "gateway_id", editGatewayId, "")
            SPUtils.put(getApplicationContext(), "gateway_ip", editGatewayIp, "")

            when(currentNumber) {
                MODIFY_TAG -> {
                    // Rename no longer needs the ids, so they are cleared here; the name comes
                    // from editGatewayName.
                    editGatewayIp = ""
                    editGatewayId = ""
                    currentNumber = -1
                    GW_Manager.gw_modify_name(editGatewayName!!)
                    gatewayAdapter!!.data[editPosition].tag = editGatewayName
                    gatewayAdapter!!.notifyDataSetChanged()
                    hideProgressDialog()
                }
                // Reset and sync keep the ids because delayJudge, setServerIp and syncGateway read
                // them later to open AddSwitchActivity.
                RESET_GATEWAY->{
                    currentNumber = -1
                    GW_Manager.gw_restore()
                    delayJudge()
                }
                SYNC_GATEWAY->{
                    currentNumber = -1
                    Dev_Manager.dev_get_list()
                }
            }

        }else {
            // Any waiting action is cancelled and its ids cleared; the progress dialog is hidden
            // in every case.
            when(currentNumber){
                MODIFY_TAG -> {
                    currentNumber = -1
                    editGatewayIp = ""
                    editGatewayId = ""
                    CommonUtil.showToast(getApplicationContext(), R.string.operate_error)
                }
                RESET_GATEWAY->{
                    currentNumber = -1
                    editGatewayIp = ""
                    editGatewayId = ""
                    CommonUtil.showToast(getApplicationContext(), R.string.operate_error)
                }
                SYNC_GATEWAY->{
                    currentNumber = -1
                    editGatewayIp = ""
                    editGatewayId = ""
                    CommonUtil.showToast(getApplicationContext(), R.string.operate_error)
                }
                else -> hideProgressDialog()
            }
            hideProgressDialog()
        }
    }

    override fun gwRec_verifiedGatewayResult(state: Int) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  3  ")
    }

    /**
     * A failed heartbeat closes the shared socket. The later socket checks in sync, reset and
     * rename then take their reconnect path.
     */
    override fun gwRec_gateway_heartbeat(success: Boolean) {
        if(!success){
            MyService.getInstance().closeSocket()
        }
        CommonUtil.println("haha3456    GatwayActivity    ===========>  4  $success")
    }

    /**
     * Like most callbacks from here on, this only logs; the only device callbacks that act are the
     * list and type replies below.
     */
    override fun gwRec_gateway_updateResult(result: Int) {

        CommonUtil.println("haha3456   GatwayActivity     ===========>  5  ")
    }

    override fun gwRec_getModifyGatewayPwdResult(success: Boolean) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  6  ")
    }

    /**
     * Only logged; the debug payload is not read.
     */
    override fun gwRec_gatewayDebugInfo(data: ByteArray) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  7  ")
    }

    override fun gwRec_catcherCtrlInfo(data: ByteArray) {
        CommonUtil.println("haha3456   GatwayActivity     ===========>  8  ")
    }

    override fun gwRec_nullData() {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  9  ")
    }

    override fun devRec_deviceList(indexs: ArrayList<Int>?, zoneIndex: Int, totalNum: Int) {
        CommonUtil.println("haha3456   GatwayActivity     ===========>  10  ")
        // Stored before the empty check so syncGateway and the type replies see the same list.
        indexList = indexs
        // No devices still sends a sync, with empty lists.
        if (indexs == null || indexs.size <= 0) {
            syncGateway(true)
            return
        }

        deviceCount = indexs.size
        // Asks only for the first type; each reply asks for the next one, so requests go one at a
        // time.
        Dev_Manager.dev_get_deviceType(indexs[0])
    }

    override fun devRec_deviceTypeAndStatus(index: Int, okDevType: Byte, okDevStatus: Int) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  11  ")
        // Finds the reply's position in indexList. For [4, 7, 9]: a reply for 4 asks for 7, a
        // reply for 7 asks for 9, and a reply for 9 (position 2 = deviceCount - 1) starts
        // syncGateway(false). An index not in the list gives position -1, which asks for the first
        // index again.
        if(indexList!!.indexOf(index) < deviceCount.minus(1)){
            Dev_Manager.dev_get_deviceType(indexList!![indexList!!.indexOf(index).plus(1)])
        }
        if(indexList!!.indexOf(index) == deviceCount.minus(1)){
            syncGateway(false)
        }
    }

    override fun devRec_deviceInfo(dev: Device) {
        CommonUtil.println("haha3456   GatwayActivity     ===========>  12  ")
    }

    override fun devRec_newDeviceJoin(dev: Device) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  13  ")
    }

    /**
     * Status changes are only logged; this screen does not show device state.
     */
    override fun devRec_deviceStatusChange(deviceIndex: Int, status: Int) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  14  ")
    }

    override fun devRec_deviceID(index: Int, deviceID: ByteArray) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  15  ")
    }

    override fun devRec_shorCutDeviceInfo(data: ByteArray) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  16  ")
    }

    override fun devRec_devieUpdateInfo(index: Int, result: Int) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  17  ")
    }

    override fun devRec_deviceTimingInfo(flag: Boolean) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  18  ")
    }

    override fun devRec_deviceMacAddress(mac: ByteArray) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  19  ")
    }

    override fun devRec_allSensorDefenceStatus(status: HashMap<Int, Int>) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  20  ")
    }

    /**
     * Only logged; the sensor data is not read.
     */
    override fun devRec_allSensorDefenceChange(data: ByteArray) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  21  ")
    }

    override fun devRec_sensorDefenceChange(index: Int, onOff: Int) {
        CommonUtil.println("haha3456   GatwayActivity     ===========>  22  ")
    }

    override fun devRec_sensorAlarm(index: Int, strengthV: Int) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  23  ")
    }

    override fun devRec_envSensorStatusChangeInfo(index: Int, temp: Int, humi: Int, pm25: Int, co: Int, noise: Int) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  24  ")
    }

    /**
     * Only logged; the sensor values are not read.
     */
    override fun devRec_envSensorsInfo(status: HashMap<Int, IntArray>) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  25  ")
    }

    override fun devRec_k16SwitchInfo(index: Int, data: ByteArray) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  26  ")
    }

    override fun devRec_braceletStatusInfo(success: ByteArray) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  27  ")
    }

    override fun devRec_fingerLockOpen(i: Int, info: IntArray) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  28  i= $i  ==> info :  ")
        // Logs each value of info on its own line.
        for (j in info.indices) {
            CommonUtil.println("haha3456    GatwayActivity    ===========>  28  info= "+info[j])
        }
    }

    override fun devRec_cipherLockOpen(index: Int, isOpen: Boolean, userName: String) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  29  ")
    }

    /**
     * Only logged; the lock records are not read.
     */
    override fun devRec_cipherLockRecord(records: ArrayList<ByteArray>) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  30  ")
    }

    override fun devRec_lockControlResult(index: Int, success: Boolean) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  31  ")
    }

    override fun devRec_adminiLockControlResult(index: Int, success: Boolean, data: ByteArray) {
        CommonUtil.println("haha3456   GatwayActivity     ===========>  32  ")
    }

    override fun devRec_bgMusicInfo(index: Int, data: ByteArray) {
        CommonUtil.println("haha3456   GatwayActivity     ===========>  33  ")
    }

    override fun devRec_centralAirInfo(index: Int, data: ByteArray) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  34  ")
    }

    override fun devRec_infraredInfo(index: Int, data: ByteArray) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  35  ")
    }

    /**
     * Room and scene replies are only logged, since this screen handles no rooms or scenes.
     */
    override fun zoneRec_zoneList(zones: ArrayList<Int>) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  36  ")
    }

    override fun zoneRec_zoneInfo(zone: Room) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  37  ")
    }

    override fun zoneRec_newZone(zoneIndex: Int) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  38  ")
    }

    override fun sceneRec_sceneList(scenes: ArrayList<Int>) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  39  ")
    }

    override fun sceneRec_sceneInfo(scene: Scene) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  40  ")
    }

    override fun sceneRec_newScene(sceneIndex: Int) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  41  ")
    }

    override fun sceneRec_protectIndexs(indexs: ByteArray) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  42  ")
    }

    /**
     * Only logged; the scene data is not read.
     */
    override fun sceneRec_protectInfo(data: ByteArray) {
        CommonUtil.println("haha3456   GatwayActivity     ===========>  43  ")
    }

    override fun sceneRec_sceneTimingInfo(index: Int, data: ByteArray) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  44  ")
    }

    /**
     * Only logged; the linkage reply is not read.
     */
    override fun miscRec_linkageInfo(i: Int, b: Boolean, success: Int) {
        CommonUtil.println("haha3456    GatwayActivity    ===========>  45 ")
    }

    override fun miscRec_deviceToSceneResult(sceneIndex: Int, enSuccess: Boolean) {
        CommonUtil.println("haha3456  GatwayActivity   ===========>  46  ")
    }

    override fun bindLayout(): Int {
        return R.layout.activity_gateway
    }

    /**
     * Runs on the main thread. Only "addDeviceSuccess" is handled, and it closes this screen;
     * other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventbus(s : String){
        when(s){
            "addDeviceSuccess"-> {
                finish()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        if (weakReference == null) {
            weakReference = WeakReference(this@GatewayActivity)
        }
        // Passed again on every resume, so after returning from another screen this activity is
        // handed to MyService as the receiver once more.
        MyService.getInstance().alkInit(weakReference!!.get())
    }
    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // Matches the registration in findView.
        EventBus.getDefault().unregister(this)
        // The client is created in findView; here it is stopped and released so no location
        // callbacks arrive after destruction.
        if(aMapLocationClient!=null){
            aMapLocationClient!!.stopLocation()
            aMapLocationClient!!.onDestroy()
        }
        super.onDestroy()

    }
}
