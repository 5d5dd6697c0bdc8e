/*
 * Adds a device: it checks the location permission, asks the AMap client for the current city, and
 * then sends the Wi-Fi name and password from the launching intent to the device through the
 * multicast smart-link SDK. A 20-second countdown and a waiting dialog run during provisioning.
 * When the SDK reports a link, the module MAC becomes deviceId and a naming dialog opens. The
 * entered name goes to the presenter with the user's phone, the Wi-Fi name, the device type and
 * the city, and the presenter reports back through the view callbacks. The fields mIsConncting,
 * isFinishCount and CountDisposable are shared by the SDK callbacks, the dialog dismiss listener
 * and the countdown, so each path resets all three itself.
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
import com.mimevel.permissions.Permission
import com.mimevel.permissions.RxPermissions
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.SPUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

/**
 * Description : 添加设备
 */
class AddDeviceActivity : BaseActivityIml<AddDeviceContract.AddDeviceView, AddDevicePresenter>() ,AddDeviceContract.AddDeviceView,OnSmartLinkListener , View.OnClickListener,AMapLocationListener {

    override fun bindLayout(): Int {
        return R.layout.activity_add_device
    }

    private var mSnifferSmartLinker: MulticastSmartLinker? = null
    protected var mViewHandler: Handler = Handler()
    private var mWaitingDialog: ProgressDialog? = null
    /**
     * Set true after a successful start, and set false on dismiss, link, completion, timeout or
     * countdown expiry. goNext reads it to choose between a first start and a restart.
     */
    private var mIsConncting: Boolean = false

    private var goNext : TextView? = null
    private var curtainView : LinearLayout? = null
    private var tempView : LinearLayout? = null

    private var rxPermissions: RxPermissions? = null
    private var CountDisposable : Disposable? = null
    /**
     * Read by each countdown tick: when it is true, the next tick disposes the countdown, so the
     * timeout handling in onComplete never runs.
     */
    private var isFinishCount : Boolean = false
    private var deviceNameDialog : AlertDialog? = null
    private var inputDeviceName : EditText? = null
    private var deviceId : String? = null

    private var aMapLocationClient: AMapLocationClient? = null    //定位发起端

    override fun createPresenter(): AddDevicePresenter? {
        // The presenter is built once with the session token held by BaseApplication.
        val token = (applicationContext as BaseApplication).token
        return AddDevicePresenter(token)
    }

    override fun beforeLoadView() {
        super.beforeLoadView()
        mSnifferSmartLinker = MulticastSmartLinker.getInstance()
        mSnifferSmartLinker!!.setMixSmartLink3(false)
        mWaitingDialog = ProgressDialog(this)
        mWaitingDialog!!.setMessage(getString(R.string.smartlinker_waiting))
        mWaitingDialog!!.setCanceledOnTouchOutside(false)
        // Cancel only disposes the countdown; the dismiss that follows runs the listener below,
        // which stops the SDK.
        mWaitingDialog!!.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), DialogInterface.OnClickListener { dialogInterface, i -> CountDisposable?.dispose()})
        // Every dismissal goes through here, whether from cancel, onLinked, onTimeOut or countdown
        // expiry, so each of them also detaches the listener, stops the SDK and clears the
        // connecting flag.
        mWaitingDialog!!.setOnDismissListener({
            mSnifferSmartLinker!!.setOnSmartLinkListener(null)
            mSnifferSmartLinker!!.stop()
            mIsConncting = false
            CountDisposable?.dispose()
        })
    }

    override fun findView(view: View) {
        super.findView(view)
        // The permission request starts as soon as the views are found; location lookup only
        // begins once it is granted.
        requestPermission()
        curtainView = findViewById(view, R.id.addDevice_curtainView) as LinearLayout
        tempView = findViewById(view, R.id.addDevice_tempView) as LinearLayout
        goNext = findViewById(view, R.id.addDevice_next) as TextView
    }

    override fun initListener() {
        super.initListener()
        goNext!!.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        val intent = intent
        // Only the type "heater" shows tempView; any other or missing type shows curtainView.
        if ("heater" == intent?.getStringExtra("deviceType")){
            tempView!!.visibility = View.VISIBLE
            curtainView!!.visibility = View.GONE
        }else{
            tempView!!.visibility = View.GONE
            curtainView!!.visibility = View.VISIBLE
        }
    }

    /**
     * 点击事件
     * @param v
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.mainToolbar_back -> {
                finish()
            }

            R.id.addDevice_next ->{
              goNext()
            }

            // The naming dialog's cancel button is wired to this activity in
            // createDeviceNameDialog.
            R.id.commonDialog_cancel ->{
                deviceNameDialog?.dismiss()
            }
        }
    }

    /**
     * 申请获取位置权限
     */
    private fun requestPermission(){
        if (null == rxPermissions){
            rxPermissions = RxPermissions(this)
        }
        rxPermissions!!.requestEach(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(object : Observer<Permission> {

            var disposable: Disposable? = null

            override fun onSubscribe(d: Disposable) {
                disposable = d
                // The subscription is registered while the request is pending and is removed on
                // the first result, error or completion.
                addDisposable(disposable!!)
            }

            override fun onNext(permission: Permission) {
                removeDisposable(disposable!!)
                CommonUtil.println("haha345 : ${permission.granted}  ==>  ${permission.shouldShowRequestPermissionRationale}")
                // If granted, the city lookup starts. A denial with a rationale available shows
                // the denial toast; a denial without one asks the user to enable the permission in
                // settings. Both denial cases close the screen.
                if (Manifest.permission.ACCESS_COARSE_LOCATION == permission.name && permission.granted){
                    getLocationInfo()
                }else if (permission.shouldShowRequestPermissionRationale){
                    CommonUtil.showToast(applicationContext,R.string.denial)
                    finish()
                }else{
                    CommonUtil.showToast(applicationContext,R.string.open_location_permission)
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
     * 显示页面数据加载loading
     */
    override fun showMyProgressDialog() {
        showProgressDialog()
    }

    /**
     * 隐藏正在加载数据的loading
     */
    override fun hideMyProgressDialog() {
        hideProgressDialog()
    }

    /**
     * 请求添加设备
     */
    override fun addDevice(tag: String) {
        deviceNameDialog?.dismiss()
        // If no city has been resolved yet, for example because the location failed or has not
        // returned, the default_city string is sent instead.
        if (TextUtils.isEmpty(location)){
            mPresenter!!.addDevice((applicationContext as BaseApplication).phone,deviceId,tag,intent!!.getStringExtra("wifiName"),intent!!.getStringExtra("deviceType"),getString(R.string.default_city))
        }else{
            mPresenter!!.addDevice((applicationContext as BaseApplication).phone,deviceId,tag,intent!!.getStringExtra("wifiName"),intent!!.getStringExtra("deviceType"),location)
        }
    }

    /**
     * 添加设备成功
     */
    override fun addDeviceSuccess() {
        deviceNameDialog?.dismiss()
        // Other screens subscribed on EventBus receive this plain string as the success signal.
        EventBus.getDefault().post("addDeviceSuccess")
        // Stops any countdown still running at its next tick.
        isFinishCount = true
        CommonUtil.showToast(applicationContext, R.string.add_device_success)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * 网络访问失败
     */
    override fun loadFail(msg: String) {
        // Any network failure ends the countdown the same way as a server reply does.
        isFinishCount = true
        CommonUtil.showToast(applicationContext,R.string.no_net_info)
    }

    /**
     * 其他情况
     * */
    override fun otherRequestInfo(code: Int, msg: String) {
        isFinishCount = true
        // 21001 and 21002 close the naming dialog, while 21005 shows it again so the user can enter
        // a different name.
        when(code){
            400 -> CommonUtil.showToast(applicationContext,R.string.add_device_failed)
            401 -> {
                deviceNameDialog?.dismiss()
                resetLogin(this@AddDeviceActivity)
            }

            21001 ->{
                deviceNameDialog?.dismiss()
                CommonUtil.showToast(applicationContext,R.string.device_existed)
            }

            21002 ->{
                deviceNameDialog?.dismiss()
                CommonUtil.showToast(applicationContext,R.string.contact_servicer)
            }

            21005 ->{
               // The same dialog instance is shown again and the typed text is not cleared,
               // because createDeviceNameDialog is bypassed.
               deviceNameDialog?.show()
               CommonUtil.showToast(applicationContext,R.string.device_name_existed)
            }
            else -> CommonUtil.showToast(applicationContext,R.string.add_device_failed)
        }
    }

    /**
     * 开始配网逻辑
     */
    private fun goNext() {
        val intent = intent
        val wifiNameStr = intent!!.getStringExtra("wifiName")
        val wifiPwdStr = intent!!.getStringExtra("wifiPwd")
        // A name equal to the no-connectivity message text is rejected in the same way as an empty
        // name.
        if (TextUtils.isEmpty(wifiNameStr)){
            CommonUtil.showToast(applicationContext,R.string.smartlinker_no_wifi_connectivity)
            return
        }else if (getString(R.string.smartlinker_no_wifi_connectivity) == wifiNameStr){
            CommonUtil.showToast(applicationContext,R.string.smartlinker_no_wifi_connectivity)
            return
        }
        if (TextUtils.isEmpty(wifiPwdStr)){
            CommonUtil.showToast(applicationContext,R.string.input_wifi_pwd)
            return
        }
        // On the first press the SDK is started. While a link is already running, a press stops
        // the SDK and starts it again through connecteDevice with a fresh countdown.
        if (!mIsConncting) {
            // The countdown starts before the SDK call, so it is already running if start throws.
            countDown()
            try {
                // The SDK takes the password before the SSID; the listener is attached only after
                // start returns.
                mSnifferSmartLinker!!.start(applicationContext, wifiPwdStr, wifiNameStr)
                mIsConncting = true
                mWaitingDialog!!.show()
                mSnifferSmartLinker!!.setOnSmartLinkListener(this)
            } catch (e: Exception) {
                e.printStackTrace()
                CommonUtil.showToast(applicationContext, getString(R.string.sdk_exception) + e.message)
            }
        } else {
            mSnifferSmartLinker!!.setOnSmartLinkListener(null)
            mSnifferSmartLinker!!.stop()
            mIsConncting = false
            countDown()
            connecteDevice(wifiPwdStr,wifiNameStr)
        }
    }

    /**
     * 配网成功
     * @param module
     */
    override fun onLinked(module: SmartLinkedModule) {
        // SDK callbacks are posted to the handler created with the activity, so dialogs and toasts
        // run on its looper thread.
        mViewHandler.post(Runnable {
            // The module MAC is kept as the device id that addDevice later sends.
            deviceId = module.mac
            SPUtils.put(applicationContext,intent!!.getStringExtra("wifiName"),intent!!.getStringExtra("wifiPwd"),"")
            CommonUtil.showToast(applicationContext,R.string.smartlinker_completed)
            // Dismissing triggers the dismiss listener, which detaches this listener and stops the
            // SDK before the naming dialog opens.
            mWaitingDialog!!.dismiss()
            mIsConncting = false
            isFinishCount = true
            CountDisposable?.dispose()
            createDeviceNameDialog()
        })
    }

    /**
     * 配网结束
     */
    override fun onCompleted() {
        // Clears state and cancels the countdown, but leaves the waiting dialog as it is.
        isFinishCount = true
        mIsConncting = false
        CountDisposable?.dispose()
    }

    /**
     * 配网超时
     */
    override fun onTimeOut() {
        mViewHandler.post(Runnable {
            CommonUtil.showToast(applicationContext,R.string.smartlinker_timeout)
            // The dismiss listener also disposes the countdown, so its own timeout branch does not
            // repeat this toast.
            mWaitingDialog!!.dismiss()
            mIsConncting = false
            noticeDialog()
        })
    }

    /**
     * 连接到指定WIFI
     * @param pwd WIFI密码
     * @param ssid WIFI名称
     */
    private fun connecteDevice(pwd : String,ssid : String){
        try {
            // Here the listener is attached before start, unlike the first start in goNext.
            mSnifferSmartLinker!!.setOnSmartLinkListener(this)
            mSnifferSmartLinker!!.start(applicationContext, pwd, ssid)
            mIsConncting = true
            mWaitingDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
            CommonUtil.showToast(applicationContext, getString(R.string.sdk_exception) + e.message)
        }
    }

    /**
     * 倒计时20秒
     */
    private fun countDown(){
        isFinishCount = false
        // interval(0, 1s).take(21) emits i = 0..20 one second apart, and the map turns these into
        // 20..0. For example, the first tick at 0 s gives 20 and the last at 20 s gives 0.
        // Completion then follows right after the 20th second.
        CountDisposable = Observable.interval(0,1, TimeUnit.SECONDS).take(21).map {
            i -> 21 - i - 1
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The tick values are not shown; a tick only checks whether another path has
                    // asked the countdown to end.
                    if (isFinishCount) {
                        isFinishCount = false
                        CountDisposable!!.dispose()
                    }
                },{
                    CountDisposable!!.dispose()
                },{
                    // Reached only when all 21 ticks ran without disposal, meaning provisioning
                    // neither linked nor was cancelled in 20 seconds. This branch stops the SDK,
                    // resets both flags and shows the timeout toast and notice.
                    CountDisposable!!.dispose()
                    if (mWaitingDialog != null && mWaitingDialog!!.isShowing) {
                        mWaitingDialog!!.dismiss()
                    }
                    mSnifferSmartLinker!!.setOnSmartLinkListener(null)
                    mSnifferSmartLinker!!.stop()
                    mIsConncting = false
                    isFinishCount = false
                    CommonUtil.showToast(applicationContext, R.string.smartlinker_timeout)
                    noticeDialog()
                })
    }

    /**
     * 创建设备名称dialog
     */
    private fun createDeviceNameDialog(){
        // On the very first call inputDeviceName is still null, so nothing is cleared; later calls
        // reuse the built dialog with an emptied field.
        inputDeviceName?.setText("")
        if (null == deviceNameDialog){
            val dialog = AlertDialog.Builder(this, R.style.dialog_1)
            val inflate = View.inflate(this, R.layout.dialog_common, null)
            val commonDialog_title : TextView = inflate.findViewById(R.id.commonDialog_title)
            inputDeviceName = inflate.findViewById(R.id.commonDialog_input)
            val commonDialog_confirm : TextView = inflate.findViewById(R.id.commonDialog_confirm)
            val commonDialog_cancel : TextView = inflate.findViewById(R.id.commonDialog_cancel)
            commonDialog_title.setText(R.string.add_device)
            commonDialog_confirm.setOnClickListener({
                // The trim removes spaces and control characters (all chars up to ' '), so a blank
                // name is refused with a prompt instead of being sent.
                if (!TextUtils.isEmpty(inputDeviceName!!.text.toString().trim { it <= ' ' })){
                    addDevice(inputDeviceName!!.text.toString().trim { it <= ' ' })
                }else{
                    CommonUtil.showToast(applicationContext,R.string.input_deviceName)
                }
            })
            commonDialog_cancel.setOnClickListener(this)
            dialog.setView(inflate)
            deviceNameDialog = dialog.create()
            deviceNameDialog?.setCanceledOnTouchOutside(false)
        }
        deviceNameDialog?.show()
    }

    /**
     * Stays null until a successful fix arrives; addDevice checks it with isEmpty.
     */
    private var location : String? = null
    /**
     * 获取用在位置信息
     */
    fun getLocationInfo() {
        aMapLocationClient = AMapLocationClient(applicationContext)
        val aMapLocationClientOption = AMapLocationClientOption()
        aMapLocationClient!!.setLocationListener(this)
        // The options ask for high accuracy, the latest single fix, address data (which supplies
        // the city), a 6000 ms HTTP timeout and no cached results.
        aMapLocationClientOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        aMapLocationClientOption.isOnceLocationLatest = true
        aMapLocationClientOption.isNeedAddress = true
        aMapLocationClientOption.httpTimeOut = 6000
        aMapLocationClientOption.isLocationCacheEnable = false
        aMapLocationClient!!.setLocationOption(aMapLocationClientOption)
        aMapLocationClient!!.startLocation()
    }

    /**
     * 定位回掉
     * @param aMapLocation
     */
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        // An errorCode of 0 marks a successful fix; failed fixes are ignored and leave location
        // unchanged.
        if (null != aMapLocation && aMapLocation.errorCode == 0){
            val city = aMapLocation.city
            aMapLocation.aoiName
            aMapLocation.district
            location = "$city"
            // Location updates stop after the first successful city fix.
            aMapLocationClient!!.stopLocation()
        }
    }

    /**
     * 注意事项
     */
    private fun noticeDialog(){
        val dialog = AlertDialog.Builder(this, R.style.dialog_1)
        // Shown after either timeout path; it only inflates a static layout.
        dialog.setView(View.inflate(this, R.layout.dialog_notice, null))
        dialog.create().show()
    }

    /**
     * 设置标题
     * @param view
     */
    override fun getToolbarView(view: View) {
        super.getToolbarView(view)
        val mainToolbarBack = findViewById(view, R.id.mainToolbar_back) as ImageView
        val mainToolbarTitle = findViewById(view, R.id.mainToolbar_title) as TextView
        mainToolbarTitle.setText(R.string.add_device)
        mainToolbarBack.visibility = View.VISIBLE
        mainToolbarTitle.visibility = View.VISIBLE
        // The back arrow routes to onClick, which finishes the activity.
        mainToolbarBack.setOnClickListener(this)
    }

    override fun onStop() {
        super.onStop()
        if (aMapLocationClient != null) {
            // Stops updates while the screen is hidden, whether or not a fix has arrived.
            aMapLocationClient!!.stopLocation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (aMapLocationClient != null) {
            aMapLocationClient!!.stopLocation() //停止定位
            // The client is released here, not in onStop, so it can still be used before
            // destruction.
            aMapLocationClient!!.onDestroy() //销毁定位客户端
        }
        CountDisposable?.dispose()
        mSnifferSmartLinker!!.setOnSmartLinkListener(null)
        mSnifferSmartLinker!!.stop()
        // Drops any onLinked or onTimeOut runnables that are still queued, so they do not touch
        // dialogs after destroy.
        mViewHandler.removeCallbacksAndMessages(null)
        // A dialog still showing is dismissed so its window does not outlive the activity; the
        // dismiss listener then stops the SDK again.
        if (mWaitingDialog != null && mWaitingDialog!!.isShowing) {
            mWaitingDialog!!.dismiss()
        }
    }
}
