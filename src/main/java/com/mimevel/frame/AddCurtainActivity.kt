/*
 * Guides the user through joining a curtain device to Wi-Fi and registering it with the server.
 * When the views are found it asks for coarse location; if granted, it takes one location fix and
 * keeps the city, and if refused it closes the screen. Tapping next checks the Wi-Fi name and
 * password from the launching intent. It then runs the multicast smart-link alongside a 23-tick
 * countdown while a waiting dialog is shown. A successful link keeps the module's MAC and opens
 * the naming dialog, and the chosen name goes to the presenter, whose result callbacks either
 * return to the main screen or report the error.
 */
package com.mimevel.frame

import android.Manifest
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.hiflying.smartlink.OnSmartLinkListener
import com.hiflying.smartlink.SmartLinkedModule
import com.hiflying.smartlink.v7.MulticastSmartLinker
import com.mimevel.BaseApplication
import com.mimevel.R
import com.mimevel.permissions.RxPermissions
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.SPUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

/**
 * 窗帘添加页面
 */
class AddCurtainActivity : BaseActivityIml<AddDeviceContract.AddDeviceView, AddDevicePresenter>(),
        View.OnClickListener, OnSmartLinkListener, AddDeviceContract.AddDeviceView, AMapLocationListener {
    /**
     * Both sections live in the shared add-device layout; initData hides this one and shows
     * curtainView.
     */
    private var tempView: LinearLayout? = null
    private var curtainView: LinearLayout? = null
    private var goNext: TextView? = null

    private var mWaitingDialog: ProgressDialog? = null  //  等待窗口

    private var inputDeviceName: EditText? = null   // 设备名称
    private var deviceNameDialog: AlertDialog? = null   // 命名窗口

    /**
     * Shared instance from getInstance; this activity is its listener only while a link runs, and
     * the listener is cleared on dismiss, timeout completion and destroy.
     */
    private var mSnifferSmartLinker: MulticastSmartLinker? = null   // 一键配置工具
    /**
     * Guards goNext so a second tap cannot start another link; reset on link, timeout, countdown
     * completion and dialog dismiss.
     */
    private var mIsConncting: Boolean = false   //  是否正在配置

    private var aMapLocationClient: AMapLocationClient? = null  // 定位工具
    private var rxPermissions: RxPermissions? = null    //  运行时权限申请

    /**
     * MAC reported by the linked module, sent as the device id when registering.
     */
    private var deviceId: String? = null    //  设备号
    /**
     * City from the first successful fix; stays unset when the fix fails or has not arrived, and
     * addDevice then sends the default city.
     */
    private var location: String? = null    //  地址信息

    private var CountDisposable: Disposable? = null // 倒计时
    /**
     * Set when a linker callback ends the attempt, so the next countdown tick disposes the timer;
     * countDown resets it to false.
     */
    private var isFinishCount: Boolean = false

    /**
     * Runnables posted here run on the thread that created the activity, so linker callbacks touch
     * dialogs on the UI thread.
     */
    protected var mViewHandler: Handler = Handler()

    override fun beforeLoadView() {
        super.beforeLoadView()
        mSnifferSmartLinker = MulticastSmartLinker.getInstance()
        (mSnifferSmartLinker as MulticastSmartLinker).setMixSmartLink3(false)

        mWaitingDialog = ProgressDialog(this)
        mWaitingDialog!!.setMessage(getString(R.string.smartlinker_waiting))
        mWaitingDialog!!.setCanceledOnTouchOutside(false)
        // Cancel only disposes the countdown; the dialog then dismisses and the listener below
        // stops the linker.
        mWaitingDialog!!.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), {
            dialog, which -> if (CountDisposable != null) {
                CountDisposable!!.dispose()
            }
        })
        // Each way the waiting dialog closes (cancel, link, timeout) runs this, so countdown,
        // listener and linker are torn down together and a new attempt can start.
        mWaitingDialog!!.setOnDismissListener { dialog ->
            CountDisposable?.dispose()
            mSnifferSmartLinker!!.setOnSmartLinkListener(null)
            mSnifferSmartLinker!!.stop()
            mIsConncting = false
        }
    }

    /**
     * The presenter receives the application's token for its requests.
     */
    override fun createPresenter(): AddDevicePresenter = AddDevicePresenter((getApplicationContext() as BaseApplication).token)

    override fun findView(view: View) {
        super.findView(view)
        // The permission request starts as soon as the views are found.
        requestPermission()
        curtainView = findViewById<LinearLayout>(view, R.id.addDevice_curtainView)
        tempView = findViewById<LinearLayout>(view, R.id.addDevice_tempView)
        goNext = findViewById(view, R.id.addDevice_next)
    }

    override fun initListener() {
        super.initListener()
        goNext!!.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        tempView!!.visibility = View.GONE
        curtainView!!.visibility = View.VISIBLE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mainToolbar_back -> finish()
            R.id.addDevice_next -> goNext()
            // The naming dialog's cancel button is registered with this activity as its click
            // listener, so it arrives here by id.
            R.id.commonDialog_cancel -> deviceNameDialog?.dismiss()
        }
    }

    /**
     * 动态权限申请
     */
    private fun requestPermission(){
        if (rxPermissions == null) {
            rxPermissions = RxPermissions(this)
        }
        // requestEach emits one result per permission; the subscription is tracked through
        // addDisposable.
        addDisposable(rxPermissions!!.requestEach(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe { permission ->
                    if (permission.name == Manifest.permission.ACCESS_COARSE_LOCATION && permission.granted) {
                        // Granted: start one location fix; the city arrives later in
                        // onLocationChanged.
                        getLocationInfo()
                    } else if (permission.shouldShowRequestPermissionRationale) { //只是拒绝了
                        // A true rationale flag means a plain denial; the screen closes either
                        // way.
                        CommonUtil.showToast(applicationContext, R.string.denial)
                        finish()
                    } else { //需要在设置中进行授权
                        // Denied with the rationale flag false, so the permission can only be
                        // granted from system settings.
                        CommonUtil.showToast(applicationContext, R.string.open_location_permission)
                        finish()
                    }
                })
    }

    override fun showMyProgressDialog() {
        showProgressDialog()
    }

    override fun hideMyProgressDialog() {
        hideProgressDialog()
    }

    /**
     * 添加设备
     */
    override fun addDevice(tag:String) {
        deviceNameDialog?.dismiss()
        // Empty location means no fix has been stored yet. Example: permission granted but the fix
        // not back when the name is confirmed, so the default city string is sent.
        if (TextUtils.isEmpty(location)){
            getMPresenter()!!.addCurtain(
                    (getApplicationContext() as BaseApplication).phone, deviceId,
                    tag,intent!!.getStringExtra("wifiName"),
                    intent!!.getStringExtra("deviceType"), getString(R.string.default_city))
        }else {
            getMPresenter()!!.addCurtain(
                    (getApplicationContext() as BaseApplication).phone, deviceId,
                    tag,intent!!.getStringExtra("wifiName"),
                    intent!!.getStringExtra("deviceType"), location)
        }
    }

    override fun addDeviceSuccess() {
        deviceNameDialog?.dismiss()
        // A plain String is posted, so only EventBus subscribers taking a String receive it.
        EventBus.getDefault().post("addDeviceSuccess")
        CommonUtil.showToast(applicationContext,R.string.add_device_success)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * The same no-network toast shows for every failure; msg is only logged.
     */
    override fun loadFail(msg: String) {
        CommonUtil.showToast(applicationContext, R.string.no_net_info)
        CommonUtil.println("haha345 : ", "addDeviceActivity  ===>  loadFail  ===>  $msg")
    }

    override fun otherRequestInfo(code: Int, msg: String) {
        // 401 sends the user to login again. 21001 and 21002 close the naming dialog, while 21005
        // shows it again so the user can choose another name.
        when(code){
            400 -> CommonUtil.showToast(applicationContext, R.string.add_device_failed)
            401 -> {
                deviceNameDialog?.dismiss()
                resetLogin(this)
            }
            21001 -> {
                deviceNameDialog?.dismiss()
                CommonUtil.showToast(applicationContext, R.string.device_existed)
            }
            21002 -> {
                deviceNameDialog?.dismiss()
                CommonUtil.showToast(applicationContext, R.string.contact_servicer)
            }
            // The name is already taken. The dialog shows again so a different name can be entered.
            21005 -> {
                deviceNameDialog?.show()
                CommonUtil.showToast(applicationContext, R.string.device_name_existed)
            }
            else -> CommonUtil.showToast(applicationContext, R.string.add_device_failed)
        }
    }

    /**
     * 下一步
     */
    private fun goNext() {
        // Wi-Fi credentials come from the launching intent, not from input on this screen.
        val wifiName = intent!!.getStringExtra("wifiName")
        val wifiPwd = intent!!.getStringExtra("wifiPwd")
        if (TextUtils.isEmpty(wifiName)){
            CommonUtil.showToast(applicationContext, R.string.smartlinker_no_wifi_connectivity)
            return
        } else if (getString(R.string.smartlinker_no_wifi_connectivity) == wifiName){
            CommonUtil.showToast(applicationContext, R.string.smartlinker_no_wifi_connectivity)
            return
        } else if (TextUtils.isEmpty(wifiPwd)){
            CommonUtil.showToast(applicationContext, R.string.input_wifi_pwd)
            return
        }

        // A repeat tap while a link is running does nothing.
        if (!mIsConncting) {
            // The countdown starts first; if start throws, the flag stays false, no dialog shows,
            // and the countdown still ends in the timeout path after about 22 seconds.
            countDown()
            try {
                mSnifferSmartLinker!!.setOnSmartLinkListener(this)
                mSnifferSmartLinker!!.start(getApplicationContext(), wifiPwd, wifiName)
                mIsConncting = true
                mWaitingDialog!!.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onLinked(module: SmartLinkedModule) {
        // Posting to mViewHandler keeps all dialog and field changes on the UI thread.
        mViewHandler.post {
            deviceId = module.mac
            // Saves the Wi-Fi name and password from the intent through SPUtils once the link
            // succeeds.
            SPUtils.put(applicationContext, intent!!.getStringExtra("wifiName"),
                    intent!!.getStringExtra("wifiPwd"), "")
            CommonUtil.showToast(applicationContext, R.string.smartlinker_completed)
            // Dismissing fires the dismiss listener, which disposes the countdown and stops the
            // linker before the naming dialog opens.
            mWaitingDialog!!.dismiss()
            mIsConncting = false
            isFinishCount = true
            if (CountDisposable != null) {
                CountDisposable!!.dispose()
            }
            createDeviceNameDialog()
        }
    }

    /**
     * Only ends the countdown; the waiting dialog is closed by onLinked or by a timeout path.
     */
    override fun onCompleted() {
        isFinishCount = true
        if (CountDisposable != null) {
            CountDisposable!!.dispose()
        }
    }

    override fun onTimeOut() {
        // Same teardown as countdown completion, followed by the notice dialog.
        mViewHandler.post({
            isFinishCount = true
            if (CountDisposable != null) {
                CountDisposable!!.dispose()
            }
            CommonUtil.showToast(applicationContext, R.string.smartlinker_timeout)
            mWaitingDialog!!.dismiss()
            mIsConncting = false
            noticeDialog()
        })
    }

    /**
     * 倒计时方法
     */
    private fun countDown() {
        isFinishCount = false
        // interval(0, 1s) emits 0 at once, then one value per second; take(23) keeps 0..22, mapped
        // to 22..0 seconds left, so completion fires right after the tick at about 22 s. The
        // callbacks are observed on the main thread, where countDown runs, so CountDisposable is
        // assigned before any callback reads it.
        CountDisposable = Observable.interval(0, 1, TimeUnit.SECONDS).take(23).map({ aLong -> 23 - aLong - 1 }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ aLong ->
            if (isFinishCount) {
                // Each tick only checks whether a linker callback ended the attempt; the
                // remaining-seconds value is not read.
                isFinishCount = false
                CountDisposable!!.dispose()
            }
        }, { throwable ->
            CountDisposable!!.dispose()
        }, {
            // Completion means all 23 ticks passed with no link, so the attempt is treated as
            // timed out.
            CountDisposable!!.dispose()
            if (mWaitingDialog != null) {
                if (mWaitingDialog!!.isShowing()) {
                    mWaitingDialog!!.dismiss()
                }
            }
            // Stopped here directly too, because the dismiss listener only runs if the dialog was
            // still showing.
            mSnifferSmartLinker!!.setOnSmartLinkListener(null)
            mSnifferSmartLinker!!.stop()
            mIsConncting = false
            isFinishCount = false
            CommonUtil.showToast(applicationContext, R.string.smartlinker_timeout)
            noticeDialog()
        })
    }

    /**
     * 命名窗口
     */
    private fun createDeviceNameDialog(){
        // On reuse the previous name is cleared; on the first call the field is still null and the
        // freshly inflated input is empty.
        if (inputDeviceName != null){
            inputDeviceName!!.setText("")
        }
        // Built once and kept, so later calls and otherRequestInfo reshow the same instance.
        if (deviceNameDialog == null){
            val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.dialog_1)
            val view = View.inflate(this, R.layout.dialog_common, null)
            val title = view.findViewById<View>(R.id.commonDialog_title) as TextView
            inputDeviceName = view.findViewById<View>(R.id.commonDialog_input) as EditText
            val confirm = view.findViewById<View>(R.id.commonDialog_confirm) as TextView
            val cancel = view.findViewById<View>(R.id.commonDialog_cancel) as TextView
            title.setText(R.string.add_device)
            // Confirm trims characters up to space from both ends before checking; blank input
            // only shows a toast and keeps the dialog open.
            confirm.setOnClickListener{
                // 取得结果
                if (!TextUtils.isEmpty(inputDeviceName!!.text.toString().trim { it <= ' ' })){
                    addDevice(inputDeviceName!!.text.toString().trim { it <= ' ' })
                } else {
                    CommonUtil.showToast(applicationContext,R.string.input_deviceName)
                }
            }
            cancel.setOnClickListener(this)
            builder.setView(view)
            deviceNameDialog = builder.create()
            deviceNameDialog!!.setCanceledOnTouchOutside(false)
        }
        deviceNameDialog!!.show()
    }

    /**
     * 获取当前所在位置
     */
    public fun getLocationInfo(){
        // A new client is created on each call; onStop and onDestroy act on the one held last.
        aMapLocationClient = AMapLocationClient(getApplicationContext())
        val mLocationOption = AMapLocationClientOption()
        //设置定位回调监听
        aMapLocationClient!!.setLocationListener(this)
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        // Asks for the most recent single fix instead of continuous updates.
        mLocationOption.setOnceLocationLatest(true)
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true)
        //设置超时时间
        mLocationOption.setHttpTimeOut(6000L)
        //设置是否开启缓存
        mLocationOption.setLocationCacheEnable(false)
        //给定位客户端对象设置定位参数
        aMapLocationClient!!.setLocationOption(mLocationOption)
        //启动定位
        aMapLocationClient!!.startLocation()
    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (aMapLocation != null) {
            // errorCode 0 is a successful fix; failures are ignored and location stays unset.
            if (aMapLocation.errorCode == 0) {
                val city = aMapLocation.city//城市信息
                aMapLocation.aoiName
                aMapLocation.district
                // Only the city is kept as the location text.
                location = "" + city
                // Location stops after the first good fix.
                aMapLocationClient!!.stopLocation()
            }
        }
    }

    /**
     * 提示窗口
     */
    private fun noticeDialog(){
        // A new notice dialog is inflated on each timeout; no buttons are set here.
        val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.dialog_1)
        val view = View.inflate(this, R.layout.dialog_notice, null)
        builder.setView(view)
        builder.create().show()
    }

    override fun bindLayout() = R.layout.activity_add_device

    override fun getToolbarView(view: View) {
        super.getToolbarView(view)
        val back = findViewById<ImageView>(view, R.id.mainToolbar_back)
        val title = findViewById<TextView>(view, R.id.mainToolbar_title)

        title.setText(R.string.add_device)

        back.visibility = View.VISIBLE
        title.visibility = View.VISIBLE

        back.setOnClickListener(this)
    }

    override fun onStop() {
        super.onStop()
        // Location stops when the screen leaves view; nothing in this class restarts it on return.
        aMapLocationClient?.stopLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is disposed so its completion cannot show dialogs on a destroyed activity.
        if (CountDisposable != null) {
            CountDisposable!!.dispose()
        }
        if (aMapLocationClient != null) {
            aMapLocationClient!!.stopLocation()
            aMapLocationClient!!.onDestroy()
        }
        mSnifferSmartLinker!!.setOnSmartLinkListener(null)
        // Drops any queued onLinked or onTimeOut runnable so it cannot touch dialogs after
        // destroy.
        mViewHandler.removeCallbacksAndMessages(null)
    }
}
