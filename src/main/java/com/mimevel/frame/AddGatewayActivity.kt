/*
 * Lists the gateways found by a local scan, registers the one the user taps with the server, and
 * returns its id, IP and tag to the calling screen. initData makes this activity the receiver of
 * gateway callbacks and starts a scan, and gwRec_gatewayInfo fills the list. A tap connects to
 * that gateway, and a successful connection result calls addGateway. A 200 reply sends a new
 * server address to the gateway and starts delayJudge, which closes the socket, posts an event and
 * finishes with RESULT_OK. The fields itemData and curNumber carry the tapped entry and the
 * pending step between these asynchronous callbacks, and a location lookup started in findView
 * supplies the city sent with the request.
 */
package com.mimevel.frame

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.elrorio.smarthome.Interface.AlkInterface
import com.elrorio.smarthome.device.Device
import com.elrorio.smarthome.entity.Room
import com.elrorio.smarthome.entity.Scene
import com.elrorio.smarthome.manager.GW_Manager
import com.elrorio.smarthome.manager.MyService
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.mimevel.BaseActivity
import com.mimevel.BaseApplication
import com.mimevel.R
import com.mimevel.adapter.AddGatewayAdapter
import com.mimevel.apiInfo.AddGatewayInfo
import com.mimevel.entity.AddGateway
import com.mimevel.net.RetrofitManager
import com.mimevel.permissions.Permission
import com.mimevel.permissions.RxPermissions
import com.mimevel.requestApi.RequestApi
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.SPUtils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class AddGatewayActivity : BaseActivity(), View.OnClickListener, AlkInterface, AMapLocationListener {

    private var recyclerView: RecyclerView? = null
    /**
     * The adapter is built with gatewayList while it is still null, and each scan reply replaces
     * its data through setNewData.
     */
    private var gatewayAdapter: AddGatewayAdapter? = null
    private var rxPermissions: RxPermissions? = null
    /**
     * Holds the countdown subscription from delayJudge, which is disposed when the countdown
     * completes.
     */
    private var disposable: Disposable? = null

    /**
     * This is the tapped list row: index 0 is the tag, 1 the IP used to connect and 2 the gateway
     * id. The item click listener sets it, and the connect callback, addGateway and delayJudge
     * read it, so it must be set before any of them run.
     */
    private var itemData: Array<String>? = null

    /**
     * This marks the pending step: -1 means idle, and ADD_GATEWAY means a tap is waiting for its
     * connection result. gwRec_connectGateway_result acts only while the value equals ADD_GATEWAY
     * and resets it to -1, so any later connection result is ignored.
     */
    private var curNumber = -1
    private val ADD_GATEWAY = 0x01

    /**
     * Holds the last scan result and stays null until the first gwRec_gatewayInfo call.
     */
    private var gatewayList: ArrayList<Array<String>>? = null
    /**
     * Created once and reused if initData runs again; its referent is what MyService.alkInit
     * receives.
     */
    private var weakReference: WeakReference<AddGatewayActivity>? = null

    private var aMapLocationClient: AMapLocationClient? = null
    /**
     * Holds the city from the last successful fix. addGateway substitutes the default_city string
     * while this is null or empty.
     */
    private var location: String? = null

    override fun bindLayout(): Int {
        return R.layout.activity_add_gateway
    }

    override fun findView(view: View) {
        // The location lookup starts before the list is built, so a city has a chance to arrive
        // before the user taps a gateway.
        super.findView(view)
        getLocationInfo()
        recyclerView = view.findViewById(R.id.addGateway_recyclerview) as RecyclerView
        recyclerView!!.setLayoutManager(LinearLayoutManager(this))
        gatewayAdapter = AddGatewayAdapter(R.layout.item_gateway, gatewayList)
        recyclerView!!.setAdapter(gatewayAdapter)
    }

    override fun initData() {
        super.initData()
        showProgressDialog()
        // The activity registers as the callback receiver before the scan starts, so the scan
        // reply reaches gwRec_gatewayInfo. The progress dialog stays up until that reply hides it.
        if (weakReference == null) {
            weakReference = WeakReference(this)
        }
        val instance = MyService.getInstance()
        instance.alkInit(weakReference!!.get())
        GW_Manager.gw_scan_gateway("888888")
    }

    override fun initListener() {
        super.initListener()
        // Row taps go to MyItemOnClickListener, which starts the connect-and-add sequence.
        recyclerView!!.addOnItemTouchListener(MyItemOnClickListener())
        getErrorView()!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.mainToolbar_back -> finish()
            // Tapping the error view shows the dialog again and rescans with the same argument
            // initData uses.
            R.id.baseActivity_errorView -> {
                showProgressDialog()
                GW_Manager.gw_scan_gateway("888888")
            }
        }
    }

    /**
     * Requests coarse location through RxPermissions. When it is granted, the location lookup
     * starts; when it is denied, the app shows the denial toast if a rationale applies and the
     * open_location_permission toast otherwise, and either way it finishes the screen.
     */
    private fun requestPermission() {
        if (rxPermissions == null) {
            rxPermissions = RxPermissions(this)
        }
        rxPermissions!!.requestEach(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(object : Observer<Permission> {
                    private var disposable: Disposable? = null

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        addDisposable(d)
                    }

                    override fun onNext(permission: Permission) {
                        // Only one permission is requested, so the first result, error or
                        // completion removes the subscription from the base class's tracked set.
                        removeDisposable(disposable!!)
                        CommonUtil.println("haha345 : " + permission.granted + "  ==>  " + permission.shouldShowRequestPermissionRationale)
                        if (permission.name == Manifest.permission.ACCESS_COARSE_LOCATION && permission.granted) {
                            getLocationInfo()
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            CommonUtil.showToast(getApplicationContext(), com.mimevel.R.string.denial)
                            finish()
                        } else {
                            CommonUtil.showToast(getApplicationContext(), com.mimevel.R.string.open_location_permission)
                            finish()
                        }
                    }

                    override fun onError(e: Throwable) {
                        removeDisposable(disposable!!)
                    }

                    override fun onComplete() {
                        removeDisposable(disposable!!)
                    }
                })
    }

    /**
     * Runs the timed finish after a successful add. interval emits 0, 1 and 2 at 3, 4 and 5
     * seconds, take(3) stops after the third value, and the map turns these into 2, 1 and 0. The
     * socket is therefore closed and the event posted once, on the first tick at 3 s, and the
     * result is returned when the stream completes.
     */
    private fun delayJudge() {
        showProgressDialog()
        disposable = Observable.interval(3, 1, TimeUnit.SECONDS)
                .take(3)
                .map { aLong: Long? -> 3 - aLong!! - 1 }//让第三秒变为0
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { l: Long? ->
                            if (l != null && l == 2L) {
                                MyService.getInstance().closeSocket()
                                EventBus.getDefault().post("xintiao_1")
                            }
                        },
                        { e: Throwable? -> },
                        {
                            // On completion, after the last tick at 5 s: result and close.
                            disposable!!.dispose()
                            // The extras use the same order as itemData: the id comes from index
                            // 2, the IP from 1, and the tag from 0 with any characters up to and
                            // including space trimmed from both ends.
                            val intent = Intent()
                            intent.putExtra("gateway_id", itemData!![2])
                            intent.putExtra("gateway_ip", itemData!![1])
                            intent.putExtra("gateway_tag", itemData!![0].trim { it <= ' ' })
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                            hideProgressDialog()
                        })
    }

    /**
     * Builds the request on an io thread. Observable.create fills a light_gate entry from the
     * tapped row, the city and the stored phone, and flatMap sends it with the stored token
     * through RequestApi.addGateway. The reply is handled on the main thread according to its
     * code. Every non-200 code hides the dialog and either shows a toast or, for 401, calls
     * resetLogin. Any error in the chain, including a failed network call, ends in the no_net_info
     * toast.
     */
    private fun addGateway(item: Array<String>) {
        showProgressDialog()
        val disposable = Observable.create { e: ObservableEmitter<AddGatewayInfo> ->
            val info = AddGatewayInfo()
            val bean = AddGatewayInfo.DataBean()
            val lightGateBean = AddGatewayInfo.DataBean.LightGateBean()
            lightGateBean.device_id = item[2]
            lightGateBean.gate_ip = item[1]
            // The tag is trimmed the same way as in the result intent, so the server and the
            // caller receive the same text.
            lightGateBean.tag = item[0].trim { it <= ' ' }
            lightGateBean.device_type = "light_gate"
            lightGateBean.is_share = "false"
            // The fallback is also written back into location, so later adds from this screen
            // reuse it until a fix replaces it.
            if (TextUtils.isEmpty(location)) location = getString(R.string.default_city)
            lightGateBean.location = location
            val phone = (applicationContext as BaseApplication).phone
            lightGateBean.user_id = phone
            bean.setLight_gate(lightGateBean)
            info.data = bean
            e.onNext(info)
        }.flatMap { addGatewayInfo: AddGatewayInfo ->
            val api = RetrofitManager.getInstance().createRequest(RequestApi::class.java)
            val token = (applicationContext as BaseApplication).token
            api.addGateway(token!!, addGatewayInfo)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { gateway: AddGateway? ->
                            if (gateway != null) {
                                when (gateway.code) {
                                    21002 -> {
                                        hideProgressDialog()
                                        CommonUtil.showToast(applicationContext, R.string.contact_servicer)
                                    }
                                    401 -> {
                                        hideProgressDialog()
                                        resetLogin(this@AddGatewayActivity)
                                    }
                                    21001 -> {//网关已经存在
                                        hideProgressDialog()
                                        CommonUtil.showToast(applicationContext, R.string.device_existed)
                                    }
                                    21005 -> {//网关名称已经存在
                                        hideProgressDialog()
                                        CommonUtil.showToast(applicationContext, R.string.device_name_existed)
                                    }
                                    200 -> {
                                        // On success the dotted address is split on dots, and each
                                        // part is parsed and narrowed to a signed byte. For
                                        // example, 203 becomes -53, which keeps the same bit
                                        // pattern. The four bytes go to gw_modify_serverIP before
                                        // delayJudge starts the timed close.
                                        val s = "203.0.113.18"
                                        // dropLastWhile drops trailing empty parts. The loop reads
                                        // indices 0 to 3, so it needs at least four parts.
                                        val ips = s.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        val bytes = ByteArray(4)
                                        for (i in bytes.indices)
                                            bytes[i] = ips[i].toInt().toByte()
                                        GW_Manager.gw_modify_serverIP(bytes)

                                        delayJudge()
                                    }
                                    else -> {
                                        hideProgressDialog()
                                        CommonUtil.showToast(applicationContext, R.string.add_gateway_failed)
                                    }
                                }
                            }
                        },
                        {
                            hideProgressDialog()
                            CommonUtil.showToast(applicationContext, R.string.no_net_info)
                        }
                )
        // This registers the local disposable with the base class; it is a separate value from the
        // disposable field that delayJudge uses.
        addDisposable(disposable)
    }

    /**
     * Each call creates a new client. It configures high accuracy, address lookup, a 6000 ms HTTP
     * timeout, no location cache and isOnceLocationLatest, then starts it; results arrive in
     * onLocationChanged.
     */
    private fun getLocationInfo() {
        aMapLocationClient = AMapLocationClient(getApplicationContext())
        val mLocationOption = AMapLocationClientOption()
        aMapLocationClient!!.setLocationListener(this)
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        mLocationOption.isOnceLocationLatest = true
        mLocationOption.isNeedAddress = true
        mLocationOption.httpTimeOut = 6000
        mLocationOption.isLocationCacheEnable = false
        aMapLocationClient!!.setLocationOption(mLocationOption)
        aMapLocationClient!!.startLocation()
    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        // Only errorCode 0 counts as a fix. Its city becomes location and the client stops, and
        // any other code leaves location unchanged.
        if (aMapLocation != null) {
            if (aMapLocation.errorCode == 0) {
                val city = aMapLocation.city
                val aoiName = aMapLocation.aoiName
                val district = aMapLocation.district
                location = city + ""
                CommonUtil.println("haha345  定位成功")
                aMapLocationClient!!.stopLocation()
            }
        }
    }

    //===================================================================GW_CMD_RECEIVERS

    override fun gwRec_gatewayInfo(arrayList: ArrayList<Array<String>>) {
        // Each scan reply replaces the stored list. An empty reply calls
        // showLoadingOrErrorView(true, false) and shows the check_gateway toast, while a non-empty
        // reply loads the rows and passes false, false.
        gatewayList = arrayList
        hideProgressDialog()
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  1  gatewayList.size:  " + arrayList.size)
        if (arrayList.size > 0) {
            gatewayAdapter!!.setNewData(gatewayList)
            showLoadingOrErrorView(false, false)
        } else {
            showLoadingOrErrorView(true, false)
            CommonUtil.showToast(getApplicationContext(), getString(R.string.check_gateway))
        }
    }

    /**
     * This is the second step of the add sequence and answers the gw_connect_gateway call made on
     * tap. On success, the IP and id cleared at tap time are saved to SPUtils before addGateway
     * runs. On failure, the dialog is hidden and operate_error is shown.
     */
    override fun gwRec_connectGateway_result(success: Boolean) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  2  " + success)
        if (success) {
            if (curNumber == ADD_GATEWAY) {
                SPUtils.put(getApplicationContext(), "gateway_ip", itemData!![1], "")
                SPUtils.put(getApplicationContext(), "gateway_id", itemData!![2], "")
                // curNumber is reset before the request starts, so a repeated success callback
                // cannot send a second add request for the same tap.
                curNumber = -1
                addGateway(itemData!!)
            }
        } else {
            if (curNumber == ADD_GATEWAY) {
                curNumber = -1
                hideProgressDialog()
                CommonUtil.showToast(getApplicationContext(), R.string.operate_error)
            }
        }
    }

    /**
     * The gateway callbacks below only write a log line, except heartbeat and nullData, which also
     * close the socket.
     */
    override fun gwRec_verifiedGatewayResult(result: Int) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  3  ")
    }

    override fun gwRec_gateway_heartbeat(alive: Boolean) {
        // A heartbeat reporting that the gateway is not alive closes the socket; a live heartbeat
        // is only logged.
        if (!alive) MyService.getInstance().closeSocket()
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  4  " + alive)
    }

    override fun gwRec_gateway_updateResult(result: Int) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  5  ")
    }

    override fun gwRec_getModifyGatewayPwdResult(success: Boolean) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  6  ")
    }

    override fun gwRec_gatewayDebugInfo(data: ByteArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  7  ")
    }

    override fun gwRec_catcherCtrlInfo(data: ByteArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  8  ")
    }

    override fun gwRec_nullData() {
        // An empty-data callback closes the socket before logging.
        MyService.getInstance().closeSocket()
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  9  ")
    }

    //===========================================================================================================================DEV_CMD_RECEIVERS

    override fun devRec_deviceList(ids: ArrayList<Int>, count: Int, index: Int) {
        // Every device, zone, scene and miscellaneous callback from here to the listener class
        // only writes a numbered log line and leaves this screen's state unchanged.
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  1  ")
    }

    override fun devRec_deviceTypeAndStatus(deviceId: Int, status: Byte, type: Int) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  10 ")
    }

    override fun devRec_deviceInfo(device: Device) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  11  ")
    }

    override fun devRec_newDeviceJoin(device: Device) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  12 ")
    }

    override fun devRec_deviceStatusChange(deviceId: Int, status: Int) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  13  ")
    }

    override fun devRec_deviceID(index: Int, data: ByteArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  14  ")
    }

    override fun devRec_shorCutDeviceInfo(data: ByteArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  15  ")
    }

    override fun devRec_devieUpdateInfo(deviceId: Int, status: Int) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  16  ")
    }

    override fun devRec_deviceTimingInfo(enabled: Boolean) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  17  ")
    }

    override fun devRec_deviceMacAddress(data: ByteArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  18  ")
    }

    override fun devRec_allSensorDefenceStatus(hashMap: HashMap<Int, Int>) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  19  ")
    }

    override fun devRec_allSensorDefenceChange(data: ByteArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  20  ")
    }

    override fun devRec_sensorDefenceChange(deviceId: Int, status: Int) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  21  ")
    }

    override fun devRec_sensorAlarm(deviceId: Int, status: Int) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  22  ")
    }

    override fun devRec_envSensorStatusChangeInfo(a: Int, b: Int, c: Int, d: Int, e: Int, f: Int) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  23  ")
    }

    override fun devRec_envSensorsInfo(hashMap: HashMap<Int, IntArray>) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  24  ")
    }

    override fun devRec_k16SwitchInfo(deviceId: Int, data: ByteArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  25  ")
    }

    override fun devRec_braceletStatusInfo(data: ByteArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  26  ")
    }

    override fun devRec_fingerLockOpen(deviceId: Int, ints: IntArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  27  ")
    }

    override fun devRec_cipherLockOpen(deviceId: Int, opened: Boolean, password: String) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  28  ")
    }

    override fun devRec_cipherLockRecord(records: ArrayList<ByteArray>) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  29  ")
    }

    override fun devRec_lockControlResult(deviceId: Int, success: Boolean) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  30  ")
    }

    override fun devRec_adminiLockControlResult(deviceId: Int, success: Boolean, data: ByteArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  31  ")
    }

    override fun devRec_bgMusicInfo(deviceId: Int, data: ByteArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  32  ")
    }

    override fun devRec_centralAirInfo(deviceId: Int, data: ByteArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  33  ")
    }

    override fun devRec_infraredInfo(deviceId: Int, data: ByteArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  34  ")
    }

    // ============================================================ ZONE

    override fun zoneRec_zoneList(ids: ArrayList<Int>) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  35  ")
    }

    override fun zoneRec_zoneInfo(room: Room) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  36  ")
    }

    override fun zoneRec_newZone(zoneId: Int) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  37  ")
    }

    //============================================================ SCENE

    override fun sceneRec_sceneList(ids: ArrayList<Int>) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  38  ")
    }

    override fun sceneRec_sceneInfo(scene: Scene) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  39  ")
    }

    override fun sceneRec_newScene(sceneId: Int) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  40  ")
    }

    override fun sceneRec_protectIndexs(data: ByteArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  41  ")
    }

    override fun sceneRec_protectInfo(data: ByteArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  42  ")
    }

    override fun sceneRec_sceneTimingInfo(sceneId: Int, data: ByteArray) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  43  ")
    }

    //============================================================ MISCELLANEOUS

    override fun miscRec_linkageInfo(linkageId: Int, enabled: Boolean, type: Int) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  44  ")
    }

    override fun miscRec_deviceToSceneResult(sceneId: Int, success: Boolean) {
        CommonUtil.println("haha3456   AddGatewayActivity     ===========>  45  ")
    }

    /**
     * This is the first step of the add sequence. It saves the tapped row as itemData, clears the
     * stored IP and id, closes any open socket, sets curNumber to ADD_GATEWAY and connects to the
     * row's IP on port 8018. The outcome comes back through gwRec_connectGateway_result.
     */
    private inner class MyItemOnClickListener : OnItemClickListener() {

        override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            showProgressDialog()
            // The adapter's rows are the String arrays from gatewayList, so the cast matches what
            // gwRec_gatewayInfo stored.
            itemData = adapter.getItem(position) as Array<String>
            // Clearing these first means the stored IP and id hold values only after a connection
            // to the tapped gateway has succeeded.
            SPUtils.remove(getApplicationContext(), "gateway_ip")
            SPUtils.remove(getApplicationContext(), "gateway_id")
            MyService.getInstance().closeSocket()
            // curNumber is set before the connect call, so the result callback sees the pending
            // add whenever it arrives.
            curNumber = ADD_GATEWAY
            // itemData is read again with !! because it is a mutable field, even though it was
            // just assigned.
            GW_Manager.gw_connect_gateway(itemData!![1], 8018)
            CommonUtil.println("haha345  GatwayActivity  gatwayId  :  " + itemData!![2])
        }

        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            super.onItemChildClick(adapter, view, position)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The back arrow uses this activity's onClick, which finishes without setResult, so the caller
     * receives RESULT_CANCELED.
     */
    override fun getToolbarView(view: View) {
        super.getToolbarView(view)
        val back = findViewById(view, R.id.mainToolbar_back) as ImageView
        val title = findViewById(view, R.id.mainToolbar_title) as TextView
        title.text = getString(R.string.add_gateway)
        back.visibility = View.VISIBLE
        title.visibility = View.VISIBLE
        back.setOnClickListener(this)
    }

    override fun onDestroy() {
        // Stops and releases the location client if getLocationInfo created one. Only the client
        // from the most recent call is held here.
        if (aMapLocationClient != null) {
            aMapLocationClient!!.stopLocation()
            aMapLocationClient!!.onDestroy()
        }
        super.onDestroy()
    }
}
