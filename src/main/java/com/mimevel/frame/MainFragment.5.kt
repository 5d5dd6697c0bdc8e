package com.mimevel.frame

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.Unbinder

import com.elrorio.smarthome.Interface.AlkInterface
import com.elrorio.smarthome.manager.Dev_Manager
import com.elrorio.smarthome.manager.GW_Manager
import com.elrorio.smarthome.manager.MyService
import com.mimevel.BaseApplication
import com.mimevel.R
import com.mimevel.apiInfo.UpdateInfo
import com.mimevel.entity.AllDeviceBean
import com.mimevel.lightTest.DeviceIndex
import com.mimevel.net.RetrofitManager
import com.mimevel.requestApi.RequestApi
import com.mimevel.service.DwonLoadService
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.FileUtils
import com.mimevel.utils.SPUtils
import com.mimevel.utils.UpdateUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

class MainFragment : BaseFragmentIml<MainContract.MainView,MainPresenter>()
        ,MainContract.MainView
        ,View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        AlkInterface{

    lateinit var contentView: Unbinder



    override fun initialize(view: View?) {

        mPresenter.attach(this)
        updateVersion =view!!.findViewById(R.id.version_name)
        activity!!.run {
            if(null != getInflaterLayout()){
                val view = view.findViewById<LinearLayout>(R.id.rl_content)
                getInflaterLayout().findViewById<AppBarLayout>(R.id.appbar).visibility = View.VISIBLE
                getInflaterLayout().findViewById<EditText>(R.id.et_search_group).visibility = View.VISIBLE
                view.viewTreeObserver.addOnGlobalLayoutListener(boardListener)
            }
        }
        checkUpdate()
    }

    var isGatewayNoDevice :Boolean =false
    private fun createUpdateDialog() {

        val view = View.inflate(context.applicationContext as BaseApplication, R.layout.dialog_update, null)
        updateVersion = view.findViewById<View>(R.id.update_version) as TextView
        updateContent = view.findViewById<View>(R.id.update_content) as TextView
        val update_cancel = view.findViewById<View>(R.id.update_cancel) as ImageView
        val update_confirm = view.findViewById<View>(R.id.update_confirm) as TextView
        update_cancel.setOnClickListener(this)
        update_confirm.setOnClickListener(this)
        val builder = AlertDialog.Builder(context,R.style.dialog_1)
        builder.setView(view)
        updateDialog = builder.create()
        updateDialog!!.setCanceledOnTouchOutside(false)
        updateDialog!!.show()
    }
    var updateVersion: TextView? =null

    private var updateContent: TextView? = null
    private var updateDialog: AlertDialog? = null;
    private fun checkUpdate(){
        Observable.create(ObservableOnSubscribe<UpdateInfo> {

            val ui = UpdateInfo()
            val info = UpdateInfo.DataBean()
            info.user_id = (context.applicationContext as BaseApplication).phone
            info.device_type = 2
            ui.data = info
            it.onNext(ui)
        })
                .flatMap {
                    RetrofitManager.getInstance().createRequest(RequestApi::class.java)
                            .update((context.applicationContext as BaseApplication).token!!,it)
                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { it ->
                    if (it != null) {
                        if (it.data != null) {
                            try {
                                val version_id = it.data!!.version_id
                                if (version_id > (context.applicationContext as BaseApplication).packageManager.getPackageInfo(context.applicationContext.packageName, 0).versionCode) {
                                    val updateApp = SPUtils.get(context.applicationContext as BaseApplication, "updateApp_" + it.data!!.version_id, false, "") as Boolean
                                    if (!updateApp) {

                                        if (updateDialog == null) {
                                            createUpdateDialog()
                                        }

                                        updateVersion!!.text = it.data!!.version_code
                                        updateContent!!.text = it.data!!.version_infor
                                        updateDialog!!.show()
                                        if (!TextUtils.isEmpty(it.data!!.version_url)) {
                                            SPUtils.put(context.applicationContext as BaseApplication, "version_url", it.data!!.version_url, "")
                                        }
                                        SPUtils.put(context.applicationContext as BaseApplication, "updateApp_" + it.data!!.version_id, true, "")
                                        SPUtils.put(context.applicationContext as BaseApplication, "update_versionCode",it.data!!.version_id,"")
                                    }
                                }
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                            }

                        }
                    }
                })
    }
    private fun goUpdate() {
        val path = FileUtils.getDownLoadPath(context.applicationContext as BaseApplication) + "mimevel.apk"
        val file = File(path)
        if (file.exists()) {
            val pi = (context.applicationContext as BaseApplication).packageManager.getPackageArchiveInfo(file.absolutePath,
                    PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                val version = SPUtils.get(context.applicationContext as BaseApplication, "update_versionCode", 0, "") as Int
                if (pi.versionCode >= version) {
                    UpdateUtils.installApk(context.applicationContext as BaseApplication, file);
                    return
                }
            }
        }
        activity.startService(Intent(activity, DwonLoadService::class.java))
    }

    /**
     *获取WiFi搜索的所有设备的信息
     */
    var gatewayId: String? = null;
    var gatewayIp: String? = null
    override fun gwRec_gatewayInfo(arrayList: ArrayList<Array<String>>) {
        hideProgressDialog()
        if(arrayList.size >0){
            gatewayId = SPUtils.get(context.applicationContext as BaseApplication,"gateway_id","","") as String
            if(!TextUtils.isEmpty(gatewayId)){
                for(i in 0 until arrayList.size){
                    gatewayIp = arrayList[i][1]
                    if(gatewayId == arrayList[i][2]){
                        break
                    }
                }
                GW_Manager.gw_connect_gateway(gatewayIp,8018)
            }else{
                gatewayId = arrayList[0][2]
                gatewayIp = arrayList[0][1]
                GW_Manager.gw_connect_gateway(arrayList[0][1],8018)
            }
        }else{
            sendXintiao(800)
            CommonUtil.println("haha34568   ===========>  "+ 1+"  集合为空")
        }
    }

    var isshowed = false
    /**
     *连接网关结果的回调
     */
    override fun gwRec_connectGateway_result(b: Boolean) {
        if (b) {
            if(!TextUtils.isEmpty(gatewayId) && !TextUtils.isEmpty(gatewayIp)){
                SPUtils.put(context.applicationContext as BaseApplication,"gateway_id",gatewayId,"")
                SPUtils.put(context.applicationContext as BaseApplication,"gateway_ip",gatewayIp,"")
                SPUtils.put(context.applicationContext as BaseApplication,gatewayId,gatewayIp,"")
            }
              SPUtils.put(context.applicationContext as BaseApplication,"request_status",2,"")
              Dev_Manager.dev_get_list()
        } else {
            isshowed = true
        }
        EventBus.getDefault().post(b)
        EventBus.getDefault().post(""+b)
        sendXintiao(8600)
    }

    /**
     *登陆手机的管理员账号的结果回调
     */
    override fun gwRec_verifiedGatewayResult(i: Int) {
        CommonUtil.println("haha3456   ===========>  "+ 3+"  ")
    }

    override fun gwRec_gateway_heartbeat(b: Boolean) {
        if(!b){
            MyService.getInstance().closeSocket()
        }
        CommonUtil.println("haha3456   ===========>  "+ 4+"  "+b)
    }

    /**
     *网关升级结果
     */
    override fun gwRec_gateway_updateResult(i: Int) {
        CommonUtil.println("haha3456   ===========>  "+ 5+"  ")
    }

    /**
     *修改管理员密码回调
     */
    override fun gwRec_getModifyGatewayPwdResult(b: Boolean) {
        CommonUtil.println("haha3456   ===========>  "+ 6+"  ")
    }

    override fun gwRec_gatewayDebugInfo(bytes: ByteArray) {
        CommonUtil.println("haha3456   ===========>  "+ 7+"  ")
    }

    override fun gwRec_catcherCtrlInfo(bytes: ByteArray) {
        CommonUtil.println("haha3456   ===========>  "+ 8+"  ")
    }

    override fun gwRec_nullData() {
        CommonUtil.println("haha3456   ===========>  "+ 9+"  ")
    }

    private var list: ArrayList<Int>? = null

    override fun devRec_deviceList(arrayList: ArrayList<Int>?, maxNumber: Int, sceneNumber: Int) {
        list = arrayList
        if (null != arrayList && arrayList.size > 0) {
            deviceCount = arrayList.size
            val index = DeviceIndex()
            index.list = list
            EventBus.getDefault().post(index)
            val devId = arrayList[0]
            Dev_Manager.dev_get_deviceType(devId)
            isGatewayNoDevice = false
        } else {
            isGatewayNoDevice = true
        }
    }

    private var deviceCount: Int = 0
    override fun devRec_deviceTypeAndStatus(deviceIndex: Int, deviceType: Byte, deviceStatus: Int) {
        if (list!!.indexOf(deviceIndex) < deviceCount - 1) {
            val newId = list!![list!!.indexOf(deviceIndex) + 1]
            Dev_Manager.dev_get_deviceType(newId)
        }

        val request_status = SPUtils.get(context.applicationContext as BaseApplication,"request_status",-1,"") as Int
        if(list!!.indexOf(deviceIndex) == deviceCount - 1){
            if(request_status == 1){
                EventBus.getDefault().post("addSwitches")
                SPUtils.put(context.applicationContext as BaseApplication,"request_status",-1,"")
            }else if(request_status == 2){
                EventBus.getDefault().post("updateSwitchList")
            }
        }
    }


    companion object {

        fun newInstance(deviceData: AllDeviceBean?): MainFragment {
            val args = Bundle()
            val fragment = MainFragment()
            args.putSerializable("deviceData",deviceData)
            fragment.arguments = args
            return fragment
        }
        fun newInstance():MainFragment{
            val args = Bundle()
            val fragment = MainFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.update_cancel ->{
                SPUtils.put(context.applicationContext as BaseApplication,"version_url","","")
                SPUtils.put(context.applicationContext as BaseApplication, "updateApp_" + updateVersion!!.text.toString(), false, "")
                updateDialog!!.dismiss()
            }
            R.id.update_confirm ->{
                if(!SPUtils.contains(context.applicationContext as BaseApplication,"updateApp_"+updateVersion!!.text.toString())){
                    if(TextUtils.isEmpty(SPUtils.get(context.applicationContext as BaseApplication,"version_url",""," ") as String)){
                        showToast("更新地址出错，退出重进")
                        return
                    }
                    updateDialog!!.dismiss()
                    var builder = StringBuilder();
                    val path = builder.append(FileUtils.getDownLoadPath(context.applicationContext as BaseApplication)).append("mimevel.apk").toString()
                    val downLoadPath =path
                    if (!File(downLoadPath).exists()) {
                        context!!.startService(Intent(activity, DwonLoadService::class.java))
                    } else {
                        goUpdate()
                    }

                }else {
                    goUpdate();
                }

            }
        }
    }

    private var isVisbileInput = false
    // Hides the app bar while the soft keyboard takes more than 20% of the screen height
    private var boardListener = ViewTreeObserver.OnGlobalLayoutListener {
        var rect  =  Rect();
        view!!.getWindowVisibleDisplayFrame(rect);
        val screenHeight = view!!.getRootView()
                .getHeight();
        val heightDifference = screenHeight - (rect.bottom - rect.top);
        val resultHeight = (heightDifference / screenHeight.toFloat())
        if(resultHeight >0.2){
            isVisbileInput = true
            activity!!.getInflaterLayout().findViewById<View>(R.id.appbar).visibility = View.GONE
        }else if(isVisbileInput){
            activity!!.getInflaterLayout().findViewById<View>(R.id.appbar).visibility = View.VISIBLE
            isVisbileInput = false
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_main
    }

    override fun createPresenter(): MainPresenter {
        return MainPresenter()
    }

    override fun onGlobalLayout() {

    }
}
