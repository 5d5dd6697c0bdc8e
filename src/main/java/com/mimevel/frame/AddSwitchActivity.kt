/*
 * Adds a switch or door lock to a gateway and registers it with the server. A tap on the add
 * button makes sure the gateway socket is live, reconnecting through GW_Manager if it is not. It
 * then opens the gateway for joining while a 60-second countdown runs. When the gateway reports a
 * newly joined device, the activity builds a registration request and posts it. Gateway events
 * reach the activity through the AlkInterface callbacks after initData registers it with
 * MyService. A UDP broadcast probe, with parseUdpData, separately collects gateway replies into
 * gatewayInfos.
 */
package com.mimevel.frame

import com.elrorio.smarthome.utils.Constants

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elrorio.smarthome.Interface.AlkInterface
import com.elrorio.smarthome.device.Device
import com.elrorio.smarthome.entity.Room
import com.elrorio.smarthome.entity.Scene
import com.elrorio.smarthome.manager.GW_Manager
import com.elrorio.smarthome.manager.MyService
import com.elrorio.smarthome.thread.FindGatewayThread
import com.elrorio.smarthome.thread.SendThread
import com.elrorio.smarthome.utils.Utils
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.mimevel.BaseActivity
import com.mimevel.BaseApplication
import com.mimevel.R
import com.mimevel.apiInfo.AddLockInfo
import com.mimevel.apiInfo.DeviceAddSwithInfo
import com.mimevel.entity.AddLock
import com.mimevel.entity.DeviceAdd
import com.mimevel.net.RetrofitManager
import com.mimevel.permissions.Permission
import com.mimevel.permissions.RxPermissions
import com.mimevel.requestApi.RequestApi
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.SPUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import kotlin.experimental.and
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddSwitchActivity : BaseActivity(), View.OnClickListener, AMapLocationListener, AlkInterface {
    /**
     * Read from the intent. It is used to reconnect on port 8018, and written back to preferences
     * once that connection succeeds.
     */
    private var gatewayIp: String? = null
    /**
     * One entry per distinct replying IP, filled by parseUdpData. The five slots are name, dotted
     * IP, hex ID, a status code string, and a last slot that stays "null".
     */
    private val gatewayInfos = mutableListOf<Array<String?>>()
    /**
     * Last device passed to devRec_newDeviceJoin while pairing was armed. It can be null if the
     * callback delivered null.
     */
    private var device: Device? = null
    private var aMapLocationClient: AMapLocationClient? = null
    /**
     * City from the location callback. While it is empty, both request builders replace it with
     * the default_city string before sending.
     */
    private var location: String? = null
    private var addDevice: TextView? = null
    /**
     * Countdown subscription. It is disposed on back, in onDestroy and when a registration request
     * errors.
     */
    private var CountDisposable: Disposable? = null
    /**
     * Set on every tap of the add button and cleared when the countdown ends or a request errors.
     * The connect and join callbacks act only while it is true, so pairing starts only after an
     * explicit tap.
     */
    private var isPreparedAdd: Boolean = false
    /**
     * Becomes true once a non-null device has joined and is never cleared here. Later taps
     * therefore skip pairing and resend registration for the stored device.
     */
    private var isSuccess: Boolean = false
    private var rxPermissions: RxPermissions? = null
    private var indexList: ArrayList<Int>? = null
    private var title: TextView? = null
    /**
     * Prefix of every device_id sent to the server. For example, gatewayId "G1" and device index 5
     * give "G1-5".
     */
    private var gatewayId: String? = null
    /**
     * "switch" or "doorLock" selects which request is built. Any other value keeps the generic
     * title, and a joined device is then never registered.
     */
    private var deviceType: String? = null
    /**
     * Created once, so repeated initData calls reuse the same reference handed to MyService.
     */
    private var weakReference: WeakReference<AddSwitchActivity>? = null

    /**
     * Wires the back arrow to onClick, which stops the countdown before finishing. It also assigns
     * title, which initData later overwrites per device type.
     */
    override fun getToolbarView(view: View) {
        super.getToolbarView(view)
        val mBack = findViewById<ImageView>(view, R.id.mainToolbar_back)

        title = findViewById<TextView>(view, R.id.mainToolbar_title)
        title!!.setText(R.string.add_device)

        mBack.visibility = View.VISIBLE
        title!!.visibility = View.VISIBLE

        mBack!!.setOnClickListener(this)
    }

    override fun initListener() {
        super.initListener()
        // addDevice must already be assigned by findView, otherwise the !! throws.
        addDevice!!.setOnClickListener(this)
    }

    /**
     * Registers this activity as the receiver of gateway callbacks, then reads the gateway and
     * device-type extras that the rest of the flow depends on.
     */
    override fun initData() {
        super.initData()
        if (weakReference == null) {
            weakReference = WeakReference(this)
        }
        MyService.getInstance().alkInit(weakReference!!.get())
        val intent = intent
        if (intent != null) {
            gatewayId = intent.getStringExtra("gatewayId")

            gatewayIp = intent.getStringExtra("gatewayIp")
            deviceType = intent.getStringExtra("deviceType")

            // Only the two known device types get a specific title. Any other value keeps the
            // add_device text set in getToolbarView.
            if ("switch" == deviceType) {
                title!!.text = "添加智能开关"
            } else if ("doorLock" == deviceType) {
                title!!.text = "添加智能门锁"
            }
        }

    }

    override fun bindLayout(): Int {
        return R.layout.activity_add_switch
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The add button follows one of three paths. It resends registration for an already
            // joined device, starts pairing on a live socket, or drops the saved gateway and
            // reconnects.
            R.id.addSwitch_go -> {
                isPreparedAdd = true
                // Retry path: a device joined earlier but its registration failed or was rejected,
                // so the stored device is sent again without a new pairing round.
                if (isSuccess) {
                    if ("switch" == deviceType) {
                        addDevice(device)
                    } else if ("doorLock" == deviceType) {
                        addLockDevice(device)
                    }
                } else {
                    // Pairing starts only while the button shows the idle device_into_net label.
                    // During the countdown the label shows seconds, so extra taps return without
                    // restarting it.
                    if (SendThread.isSocketAvailable(MyService.sSocket)) {
                        if (getString(R.string.device_into_net) == addDevice!!.text.toString().trim { it <= ' ' }) {
                            countDown()
                            GW_Manager.gw_allow_in()
                        }
                        return
                    }
                    // The socket is not usable, so the saved gateway is cleared and a new
                    // connection is made. Pairing then continues in gwRec_connectGateway_result,
                    // because isPreparedAdd is already true.
                    SPUtils.remove(applicationContext, "gateway_ip")
                    SPUtils.remove(applicationContext, "gateway_id")
                    MyService.getInstance().closeSocket()
                    GW_Manager.gw_connect_gateway(gatewayIp, 8018)

                }
            }

            R.id.mainToolbar_back -> {
                if (CountDisposable != null) {
                    CountDisposable!!.dispose()//倒计时销毁
                }
                finish()
            }
        }
    }

    /**
     * Requests coarse location. If granted, location lookup starts; if denied, with or without the
     * rationale flag, a toast is shown and the activity closes.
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
                    addDisposable(disposable!!)
                }

                override fun onNext(permission: Permission) {
                    // The subscription is tracked only until the first result arrives, then
                    // released from the tracked set.
                    removeDisposable(disposable!!)
                    CommonUtil.println("haha345 : " + permission.granted + "  ==>  " + permission.shouldShowRequestPermissionRationale)
                    when {
                        permission.name == Manifest.permission.ACCESS_COARSE_LOCATION && permission.granted -> {
                            getLocationInfo()
                        }
                        permission.shouldShowRequestPermissionRationale -> {
                            CommonUtil.showToast(applicationContext, R.string.denial)
                            finish()
                        }
                        else -> {
                            CommonUtil.showToast(applicationContext, R.string.open_location_permission)
                            finish()
                        }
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
     * Starts the location lookup and registers with EventBus, which onDestroy unregisters. It also
     * assigns addDevice, which initListener and the countdown depend on.
     */
    override fun findView(view: View) {
        super.findView(view)
        getLocationInfo()
        EventBus.getDefault().register(this)
        addDevice = view.findViewById(R.id.addSwitch_go)
    }

    /*****下面的是业务部分  */

    //添加设备
    private fun addDevice(device: Device?) {
        // Builds one light_switch record plus one channel record per gang, sends them on the io
        // scheduler, and handles the reply on the main thread. A null device only shows and hides
        // the progress dialog.
        showProgressDialog()
        if (device == null) {
            hideProgressDialog()
            return
        }
        var disposable = Observable.create(ObservableOnSubscribe<DeviceAddSwithInfo> { e ->
            val deviceAddSwithInfo = DeviceAddSwithInfo()
            val dataBean = DeviceAddSwithInfo.DataBean()
            val lightSwitchBean = DeviceAddSwithInfo.DataBean.LightSwitchBean()
            lightSwitchBean.device_id = (gatewayId + "-" + device.deviceIndex)
            lightSwitchBean.device_index = (device.deviceIndex)
            lightSwitchBean.device_type = "light_switch"
            lightSwitchBean.gate_id = gatewayId
            lightSwitchBean.is_share = "false"
            if (TextUtils.isEmpty(location)) {
                location = getString(R.string.default_city)
            }
            lightSwitchBean.location = location
            lightSwitchBean.switch_type = (device.deviceType.toString())
            lightSwitchBean.tag = getString(R.string.switchs) + device.deviceIndex
            lightSwitchBean.user_id = (this.applicationContext as BaseApplication).phone
            dataBean.light_switch = lightSwitchBean

            // Stays 1 when the device type matches none of the four checks, so an unrecognised
            // type is registered with a single channel.
            var numbers = 1//先走个一联的
            val switchChannelBeans = ArrayList<DeviceAddSwithInfo.DataBean.SwitchChannelBean>()
            if (Device.isOneSwitch(device.deviceType)) {
                numbers = 1
            } else if (Device.isTwoSwitch(device.deviceType)) {
                numbers = 2

            } else if (Device.isThreeSwitch(device.deviceType)) {
                numbers = 3

            } else if (Device.isFourSwitch(device.deviceType)) {
                numbers = 4

            }

            // Example: a three-gang type with gatewayId "G1" and index 5 gives channel ids G1-5-0,
            // G1-5-1 and G1-5-2, with switch_index 0 to 2.
            for (i in 0 until numbers) {
                val switchChannelBean = DeviceAddSwithInfo.DataBean.SwitchChannelBean()
                switchChannelBean.user_id = (this.applicationContext as BaseApplication).phone
                switchChannelBean.tag = getString(R.string.switchs) + device.deviceIndex + "-" + i
                switchChannelBean.device_id = (gatewayId + "-" + device.deviceIndex
                        + "-" + i)
                switchChannelBean.gate_id = gatewayId
                switchChannelBean.switch_index = i
                switchChannelBean.device_index = device.deviceIndex
                switchChannelBean.device_type = "light_switch_channel"
                if (TextUtils.isEmpty(location)) {
                    location = getString(R.string.default_city)
                }
                switchChannelBean.location = location
                switchChannelBean.is_share = "false"
                switchChannelBean.switch_type = (device.deviceType.toString())

                switchChannelBeans.add(switchChannelBean)
            }
            CommonUtil.println("haha345q  number : " + numbers)
            dataBean.switch_channel = switchChannelBeans
            deviceAddSwithInfo.data = dataBean

            // Emits exactly one request body, which flatMap turns into the network call.
            e.onNext(deviceAddSwithInfo)
        }).flatMap { deviceAddSwithInfo ->
            val requestApi = RetrofitManager.getInstance().createRequest(RequestApi::class.java)
            // The token is forced with !!. If it is null, the exception inside flatMap reaches the
            // error consumer below, which resets the button.
            requestApi.addSwitchDevice(
                (this.applicationContext as BaseApplication).token!!,
                deviceAddSwithInfo
            )
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<DeviceAdd> {
                override fun accept(deviceAdd: DeviceAdd?) {

                    hideProgressDialog()
                    if (deviceAdd != null) {
                        // Only 200 leaves the screen: it posts "addDeviceSuccess" on EventBus,
                        // opens MainActivity and finishes. 401 goes to resetLogin. Every other
                        // code shows a toast and keeps isSuccess, so the next tap resends.
                        when (deviceAdd.code) {
                            200 -> {
                                EventBus.getDefault().post("addDeviceSuccess")
                                CommonUtil.showToast(applicationContext, R.string.add_device_success)
                                startActivity(Intent(this@AddSwitchActivity, MainActivity::class.java))
                                finish()
                            }
                            401 -> resetLogin(this@AddSwitchActivity)
                            21001 -> CommonUtil.showToast(applicationContext, R.string.device_existed)
                            21005 -> CommonUtil.showToast(applicationContext, R.string.device_name_existed)
                            21002 -> CommonUtil.showToast(applicationContext, R.string.contact_servicer)
                            400 -> CommonUtil.showToast(applicationContext, R.string.add_device_failed)

                            else -> {
                                CommonUtil.showToast(applicationContext, R.string.add_device_failed)
                            }
                        }
                    } else {
                        CommonUtil.showToast(applicationContext, R.string.update_error)
                    }
                }
            }, Consumer { throwable ->
                hideProgressDialog()
                // A failed request stops the countdown and restores the idle label. Because
                // isSuccess stays as it was, a tap after a join goes straight to resending.
                CountDisposable!!.dispose()
                isPreparedAdd = false
                addDevice!!.setText(R.string.device_into_net)
                CommonUtil.showToast(this@AddSwitchActivity.applicationContext, R.string.no_net_info)
            })
        // Tracked in the same way as the permission subscription.
        addDisposable(disposable!!)
    }

    //添加设备
    private fun addLockDevice(device: Device?) {
        // Same pipeline as addDevice, but the request is a single record of type "lock", tagged
        // door_lock plus the index, and sent through addLock. Reply codes are handled identically.
        showProgressDialog()
        if (device == null) {
            hideProgressDialog()
            return
        }
        val disposable = Observable.create(ObservableOnSubscribe<AddLockInfo> { e ->
            val addLockInfo = AddLockInfo()
            val dataBean = AddLockInfo.DataBean()
            dataBean.device_id = (gatewayId + "-" + device.deviceIndex)
            dataBean.device_index = (device.deviceIndex)
            dataBean.device_type = "lock"
            dataBean.gate_id = gatewayId
            dataBean.is_share = "false"
            if (TextUtils.isEmpty(location)) {
                location = getString(R.string.default_city)
            }
            dataBean.location = location
            dataBean.tag = getString(R.string.door_lock) + device.deviceIndex
            dataBean.user_id = (this.applicationContext as BaseApplication).phone
            addLockInfo.data = dataBean
            e.onNext(addLockInfo)
        }).flatMap { addLockInfo ->
            val requestApi = RetrofitManager.getInstance().createRequest(RequestApi::class.java)
            requestApi.addLock(
                (this.applicationContext as BaseApplication).token!!,
                addLockInfo
            )
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<AddLock> {
                override fun accept(addLock: AddLock?) {

                    hideProgressDialog()
                    if (addLock != null) {
                        when (addLock.code) {
                            200 -> {
                                EventBus.getDefault().post("addDeviceSuccess")
                                CommonUtil.showToast(applicationContext, R.string.add_device_success)
                                startActivity(Intent(this@AddSwitchActivity, MainActivity::class.java))
                                finish()
                            }

                            401 -> resetLogin(this@AddSwitchActivity)
                            21001 -> CommonUtil.showToast(applicationContext, R.string.device_existed)
                            21005 -> CommonUtil.showToast(applicationContext, R.string.device_name_existed)
                            21002 -> CommonUtil.showToast(applicationContext, R.string.contact_servicer)
                            400 -> CommonUtil.showToast(applicationContext, R.string.add_device_failed)

                            else -> {
                                CommonUtil.showToast(applicationContext, R.string.add_device_failed)
                            }
                        }
                    } else {
                        CommonUtil.showToast(applicationContext, R.string.update_error)
                    }
                }
            }, Consumer { throwable ->
                hideProgressDialog()
                CountDisposable!!.dispose()
                isPreparedAdd = false
                addDevice!!.setText(R.string.device_into_net)
                CommonUtil.showToast(this@AddSwitchActivity.applicationContext, R.string.no_net_info)
            })
        addDisposable(disposable!!)
    }

    /***添加设备倒计时  */
    private fun countDown() {
        // Emits 0 to 60 once per second, and the map turns each value n into 60 - n. The label
        // therefore runs from "60s" to "0s" over 60 seconds before completion restores it.
        CountDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(61)
            .map { aLong -> 61 - aLong - 1 }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long> {
                override fun accept(aLong: Long?) {
                    addDevice!!.setTextColor(Color.parseColor("#5d7ffb"))
                    addDevice!!.text = aLong!!.toString() + "s"
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {

                    CountDisposable!!.dispose()
                    addDevice!!.setTextColor(Color.parseColor("#0d1724"))
                    isPreparedAdd = false
                    addDevice!!.setText(R.string.device_into_net)
                }
            }, Action {
                // On completion the idle label returns, so a new tap can start another pairing
                // round. Clearing isPreparedAdd makes a device that joins after the timeout be
                // ignored.
                addDevice!!.setTextColor(Color.parseColor("#0d1724"))
                isPreparedAdd = false
                addDevice!!.setText(R.string.device_into_net)
            })
    }

    /******高德地图部分  */
    fun getLocationInfo() {
        // Creates a new client on each call and replaces the field, so onDestroy stops only the
        // latest one. Results arrive in onLocationChanged through the listener set below.
        aMapLocationClient = AMapLocationClient(applicationContext)
        val AMapLocationClientOption = AMapLocationClientOption()
        //设置定位监听
        aMapLocationClient!!.setLocationListener(this)
        //设置为高精度定位模式
        AMapLocationClientOption.setLocationMode(com.amap.api.location.AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        //设置定位参数
        //设置是否返回地址信息（默认返回地址信息）
        AMapLocationClientOption.isOnceLocationLatest = true
        AMapLocationClientOption.isNeedAddress = true
        //单位是毫秒
        AMapLocationClientOption.httpTimeOut = 6000
        //关闭缓存机制
        AMapLocationClientOption.setLocationCacheEnable(false)
        //给定位客户端对象设置定位参数
        aMapLocationClient!!.setLocationOption(AMapLocationClientOption)
        //启动定位
        aMapLocationClient!!.startLocation()

    }

    /**
     * Only a result with errorCode 0 is used. Updates stop after that first good fix, so location
     * is set once per lookup.
     */
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (aMapLocation != null && aMapLocation.errorCode == 0) {
            val city = aMapLocation.city
            val poiName = aMapLocation.aoiName
            val area = aMapLocation.district
            location = city + ""
            aMapLocationClient!!.stopLocation()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventBus(result: Boolean) {
    }

    /**
     * Disposes the countdown, stops and destroys the location client, and unregisters from
     * EventBus before the base class runs.
     */
    override fun onDestroy() {

        if (CountDisposable != null) {
            CountDisposable!!.dispose()
        }
        if (aMapLocationClient != null) {
            aMapLocationClient!!.stopLocation()//停止定位后，本地定位服务并不会被销毁
            aMapLocationClient!!.onDestroy()//销毁定位客户端，同时销毁本地定位服务。
        }
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Logs only; gateway lists are not used by this activity.
     */
    override fun gwRec_gatewayInfo(arrayList: java.util.ArrayList<Array<String>>) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  1  ")

    }

    //连接网关返回信息
    override fun gwRec_connectGateway_result(isSuccess: Boolean) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  2  " + isSuccess)
        if (isSuccess && isPreparedAdd) {
            countDown()
            GW_Manager.gw_allow_in()
            //更改sp中网关ip
            SPUtils.put(applicationContext, "gateway_id", gatewayId, "")
            SPUtils.put(applicationContext, "gateway_ip", gatewayIp, "")
        }


    }

    /**
     * Logs only, like the other status callbacks that follow. This screen takes no action on them.
     */
    override fun gwRec_verifiedGatewayResult(p0: Int) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  3  ")

    }

    override fun gwRec_gateway_heartbeat(isOnline: Boolean) {
        // An offline heartbeat closes the socket held by MyService.
        if (!isOnline) {
            MyService.getInstance().closeSocket()
        }
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  4  " + isOnline)

    }

    override fun gwRec_gateway_updateResult(p0: Int) {
        CommonUtil.println("haha3456   AddSwitchActivity     ===========>  5  ")

    }

    override fun gwRec_getModifyGatewayPwdResult(p0: Boolean) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  6  ")

    }

    override fun gwRec_gatewayDebugInfo(bytes: ByteArray) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  7  ")

    }

    override fun gwRec_catcherCtrlInfo(bytes: ByteArray) {
        CommonUtil.println("haha3456   AddSwitchActivity     ===========>  8  ")
    }

    override fun gwRec_nullData() {
        // An empty message from the gateway also closes the socket held by MyService.
        MyService.getInstance().closeSocket()
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  9  ")

    }

    /**
     * Logs only; device lists are not used while adding a device.
     */
    override fun devRec_deviceList(arrayList: java.util.ArrayList<Int>, p1: Int, p2: Int) {
        CommonUtil.println("haha3456   AddSwitchActivity     ===========>  10  ")

    }

    override fun devRec_deviceTypeAndStatus(p0: Int, p1: Byte, p2: Int) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  11  ")

    }

    override fun devRec_deviceInfo(device: Device) {
        CommonUtil.println("haha3456   AddSwitchActivity     ===========>  12  ")
    }

    /**
     * Ignored unless pairing was armed by a tap. The device is stored even when null, but
     * isSuccess is set only for a non-null one. Registration starts at once without another tap; a
     * null device ends in addDevice's early return.
     */
    override fun devRec_newDeviceJoin(device: Device?) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  13  " + (device == null))
        if (isPreparedAdd) {
            if (device != null) {
                isSuccess = true
            }
            this@AddSwitchActivity.device = device
            if ("switch" == deviceType) {
                addDevice(device)
            } else if ("doorLock" == deviceType) {
                addLockDevice(device)
            }
        }
    }

    /**
     * Logs only; status changes of existing devices do not affect pairing.
     */
    override fun devRec_deviceStatusChange(p0: Int, p1: Int) {

        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  14  ")
    }

    override fun devRec_deviceID(p0: Int, bytes: ByteArray) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  15  ")

    }

    override fun devRec_shorCutDeviceInfo(bytes: ByteArray) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  16  ")

    }

    override fun devRec_devieUpdateInfo(p0: Int, p1: Int) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  17  ")

    }

    override fun devRec_deviceTimingInfo(p0: Boolean) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  18  ")

    }

    /**
     * Logs only; the MAC address is not part of the registration request.
     */
    override fun devRec_deviceMacAddress(bytes: ByteArray) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  19  ")

    }

    override fun devRec_allSensorDefenceStatus(hashMap: HashMap<Int, Int>) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  20  ")

    }

    override fun devRec_allSensorDefenceChange(bytes: ByteArray) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  21  ")

    }

    override fun devRec_sensorDefenceChange(p0: Int, p1: Int) {
        CommonUtil.println("haha3456   AddSwitchActivity     ===========>  22  ")

    }

    override fun devRec_sensorAlarm(p0: Int, p1: Int) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  23  ")

    }

    /**
     * Logs only; sensor readings are ignored on this screen.
     */
    override fun devRec_envSensorStatusChangeInfo(p0: Int, p1: Int, p2: Int, p3: Int, p4: Int, p5: Int) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  24  ")
    }

    override fun devRec_envSensorsInfo(hashMap: HashMap<Int, IntArray>) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  25  ")

    }

    override fun devRec_k16SwitchInfo(p0: Int, bytes: ByteArray) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  26  ")

    }

    override fun devRec_braceletStatusInfo(bytes: ByteArray) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  27  ")

    }

    /**
     * Logs only; lock events are ignored here even when adding a door lock.
     */
    override fun devRec_fingerLockOpen(p0: Int, ints: IntArray) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  28  ")

    }

    override fun devRec_cipherLockOpen(p0: Int, p1: Boolean, s: String) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  29  ")
    }

    override fun devRec_cipherLockRecord(arrayList: java.util.ArrayList<ByteArray>) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  30  ")

    }

    override fun devRec_lockControlResult(p0: Int, p1: Boolean) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  31  ")
    }

    override fun devRec_adminiLockControlResult(p0: Int, p1: Boolean, bytes: ByteArray) {
        CommonUtil.println("haha3456   AddSwitchActivity     ===========>  32  ")
    }

    override fun devRec_bgMusicInfo(p0: Int, bytes: ByteArray) {
        CommonUtil.println("haha3456   AddSwitchActivity     ===========>  33  ")
    }

    override fun devRec_centralAirInfo(p0: Int, bytes: ByteArray) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  34  ")
    }

    override fun devRec_infraredInfo(p0: Int, bytes: ByteArray) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  35  ")
    }

    /**
     * Logs only; zones are not assigned during adding.
     */
    override fun zoneRec_zoneList(arrayList: java.util.ArrayList<Int>) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  36  ")
    }

    override fun zoneRec_zoneInfo(room: Room) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  37  ")
    }

    override fun zoneRec_newZone(p0: Int) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  38  ")
    }

    /**
     * Logs only; scene callbacks are ignored here.
     */
    override fun sceneRec_sceneList(arrayList: java.util.ArrayList<Int>) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  39  ")
    }

    override fun sceneRec_sceneInfo(scene: Scene) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  40  ")
    }

    override fun sceneRec_newScene(p0: Int) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  41  ")
    }

    override fun sceneRec_protectIndexs(bytes: ByteArray) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  42  ")


    }

    override fun sceneRec_protectInfo(bytes: ByteArray) {
        CommonUtil.println("haha3456   AddSwitchActivity     ===========>  43  ")

    }

    override fun sceneRec_sceneTimingInfo(p0: Int, bytes: ByteArray) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  44  ")

    }

    /**
     * Logs only; linkage and scene binding results are not handled here.
     */
    override fun miscRec_linkageInfo(p0: Int, p1: Boolean, p2: Int) {
        CommonUtil.println("haha3456    AddSwitchActivity    ===========>  45 ")
    }

    override fun miscRec_deviceToSceneResult(p0: Int, p1: Boolean) {
        CommonUtil.println("haha3456  AddSwitchActivity   ===========>  46  ")
    }


    /**
     * Broadcasts a gateway discovery probe and waits briefly for a reply. It returns true if a
     * non-empty datagram comes back. It does blocking socket I/O, so Android requires it to run
     * off the main thread.
     */
    fun isGateWayCommunicate(): Boolean {
        // The probe has the length of CMD_FIND_GATEWAY. The first three bytes come from that
        // command and the rest from the characters of the fixed string, so the command must be at
        // most nine bytes or the index overruns the string.
        val data_send = ByteArray(FindGatewayThread.CMD_FIND_GATEWAY.size)
        for (i in data_send.indices) {
            if (i < 3) {
                data_send[i] = FindGatewayThread.CMD_FIND_GATEWAY[i]
            } else {
                data_send[i] = "888888"[i - 3].toByte()
            }
        }

        var socket: DatagramSocket? = null
        var socket_rec: DatagramSocket? = null
        var packet_send: DatagramPacket? = null
        try {
            socket = DatagramSocket()
            // Port 8818 on Constants.BROADCAST_ADDRESS. If socket or packet creation throws,
            // packet_send stays null and the method returns false.
            packet_send = DatagramPacket(data_send, data_send.size, InetAddress.getByName(Constants.BROADCAST_ADDRESS), 8818)
            // the same socket sends the broadcast and receives the reply
            socket_rec = socket
        } catch (e: Exception) {
        }

        if (packet_send != null) {
            val receive_datas = ByteArray(512)
            var result = ""
            var isFound = false
            // At most two attempts. Each one sends the probe and waits up to 300 ms for a reply.
            for (i in 0..1) {
                try {
                    if (socket == null) {
                        socket = DatagramSocket()
                        socket_rec = socket
                    }
                    socket!!.send(packet_send)
                    val packet_rec = DatagramPacket(receive_datas, receive_datas.size)
                    try {
                        socket_rec!!.soTimeout = 300
                        socket_rec.receive(packet_rec)
                        result = String(packet_rec.data, packet_rec.offset, packet_rec.length)
                        // Every reply is parsed into gatewayInfos before the empty check. A
                        // zero-length datagram leads to another attempt instead of success.
                        parseUdpData(packet_rec.data, packet_rec.length)
                        if (TextUtils.isEmpty(result)) {
                            continue
                        }
                        isFound = true
                        break
                    } catch (e: Exception) {
                        // A receive timeout or error closes the socket and clears both references,
                        // so the next attempt opens a fresh socket.
                        socket.close()
                        socket = null
                        if (socket_rec != null) {
                            socket_rec.close()
                            socket_rec = null
                        }
                    }

                } catch (e: Exception) {
                    // A failed send ends the attempts with isFound still false.
                    break
                }

            }
            // Closes whatever socket is still open, whether a reply came or not.
            if (socket != null) {
                try {
                    socket.close()
                    socket = null
                } catch (e: Exception) {
                }

            }
            if (socket_rec != null) {
                try {
                    socket_rec.close()
                } catch (e: Exception) {
                }

            }
            return isFound
        } else {
            if (socket != null) {
                socket.close()
            }
            if (socket_rec != null) {
                socket_rec.close()
            }
        }
        return false
    }

    /**
     * Reply layout as read here: byte 3 is a status, bytes 4 to 7 are the IPv4 address, bytes 8 to
     * 23 the name, and bytes 24 to 31 the ID. Status and IP are always filled, while name and ID
     * are only read when the status is 0.
     */
    private fun parseUdpData(data: ByteArray, lenght: Int) {
        val gatewayinfo = arrayOfNulls<String>(5)
        gatewayinfo[0] = "Gateway" + (data[7] and 0xFF.toByte()) as Byte
        gatewayinfo[1] = Utils.convertToInt(data[4]).toString() + "." +
                Utils.convertToInt(data[5]) + "." +
                Utils.convertToInt(data[6]) + "." +
                Utils.convertToInt(data[7])
        gatewayinfo[2] = "null"
        gatewayinfo[3] = "null"
        gatewayinfo[4] = "null"

        // In debug mode, dumps the received bytes as comma-separated hex, skipping the dump when
        // the buffer is shorter than the stated length.
        if (MyService.isDebug) {
            var infoAll = ""
            for (i in 0 until lenght) {
                if (data.size < lenght) {

                } else {
                    val temp = String.format("%x", data[i])
                    infoAll += temp + ","
                }
            }
            Log.e("FindGatewayThread+++", "parseUdpData()方法，datas:$infoAll")
        }
        // Status 0 fills name and ID and sets status "0". Status bytes 0xfe and 0xfd map to "1"
        // and "2", and any other value maps to "3".
        if (data[3].toInt() == 0) {
            val len = 16
            val gw_name = ByteArray(len)
            System.arraycopy(data, 8, gw_name, 0, gw_name.size)
            // The signed byte sum decides whether the 16-byte name counts as blank. An all-zero
            // name sums to 0 and keeps the default "Gateway" label built from byte 7.
            var checkSum = 0
            for (b in gw_name) {
                checkSum += b.toInt()
            }
            val gwname = String(gw_name)
            if (gwname == "" || checkSum == 0) {
                gatewayinfo[0] = "Gateway" + (data[7] and 0xFF.toByte()) as Byte
            } else {
                gatewayinfo[0] = gwname
            }
            val len_gw_id = 8
            val gw_id = ByteArray(len_gw_id)
            // Copying stops at the end of the array, and ID bytes not copied stay 0 before hex
            // conversion.
            for (i in gw_id.indices) {
                if (data.size <= 8 + len + i) {
                    break
                }
                gw_id[i] = data[8 + len + i]
            }
            gatewayinfo[2] = Utils.convertToHexString(gw_id)
            gatewayinfo[3] = "0"
        } else if (data[3] == 0xfe.toByte()) {//密码不正确
            gatewayinfo[3] = "1"
        } else if (data[3] == 0xfd.toByte()) {//需要输入验证码
            gatewayinfo[3] = "2"
        } else {
            gatewayinfo[3] = "3"//其他异常
        }

        // Entries are keyed by IP text, so the first reply from an address is kept. Later replies
        // from the same IP, even with a different name or status, are dropped.
        var isExist = false
        for (i in gatewayInfos.indices) {

            val gatewayinfoItem = gatewayInfos!![i]
            if (gatewayinfoItem[1].toString() == gatewayinfo[1]) {
                isExist = true
                break
            }
        }
        if (isExist) {
            return
        } else {
            gatewayInfos.add(gatewayinfo)
            return
        }
    }

}
