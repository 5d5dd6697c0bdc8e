package com.mimevel.frame

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.elrorio.smarthome.Interface.AlkInterface
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.mimevel.BaseApplication
import com.mimevel.R
import com.mimevel.adapter.GroupAdapter
import com.mimevel.adapter.MyDeviceAdapter
import com.mimevel.entity.MyDeviceBean
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.SPUtils

class MainFragment : BaseFragmentIml<MainContract.MainView, MainPresenter>(), MainContract.MainView,
    View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AlkInterface {

    private var addDevice: TextView? = null
    private var deviceList: List<MyDeviceBean>? = null
    private var groupAdapter: GroupAdapter? = null
    private var myDeviceAdapter: MyDeviceAdapter? = null
    private var refreshLayout: SmartRefreshLayout? = null

    override fun switchSuccess(status: Int, deviceName: String, position: Int) {
        (myDeviceAdapter!!.data[position] as MyDeviceBean).on_off = status
        if(status==1){
            CommonUtil.showToast(context!!.applicationContext as BaseApplication,deviceName+getString(R.string.started))
        }else{
            CommonUtil.showToast(context!!.applicationContext as BaseApplication,deviceName+getString(R.string.closed))
        }
        myDeviceAdapter!!.updateDeviceIcon_1()
    }


    override fun requestDeviceMode(deviceId: String, mode: String, position: Int) {
        mPresenter!!.requestDeviceMode((context!!.applicationContext as BaseApplication).phone, deviceId, mode, position)
    }

    override fun deviceModeSuccess(mode: String, position: Int) {
        // Only "ecq", "auto" and "manu" update the stored model and show a toast; any other mode
        // string leaves the row unchanged but still redraws icons.
        when (mode) {
            "ecq" -> {
                CommonUtil.showToast(context!!.applicationContext as BaseApplication, R.string.enery_mode)
                myDeviceAdapter!!.data.let { deviceList -> (deviceList[position] as MyDeviceBean).model = "ecq" }

            }
            "auto" -> {
                CommonUtil.showToast(context!!.applicationContext as BaseApplication, R.string.plan_mode)
                myDeviceAdapter!!.data.let { deviceList -> (deviceList[position] as MyDeviceBean).model = "auto" }
            }
            "manu" -> {
                CommonUtil.showToast(context!!.applicationContext as BaseApplication, R.string.sleep_mode)
                myDeviceAdapter!!.data.let { deviceList -> (deviceList[position] as MyDeviceBean).model = "manu" }
            }
        }
        myDeviceAdapter!!.updateDeviceIcon_1()
    }

    override fun openCurtain(curtainId: String, deviceName: String, position: Int) {
        mPresenter!!.openCurtain((context!!.applicationContext as BaseApplication).phone, curtainId, deviceName, position)
    }

    override fun openCurtainSuccess(deviceName: String, position: Int) {
        CommonUtil.showToast(context!!.applicationContext as BaseApplication, deviceName + getString(R.string.opening))
        myDeviceAdapter!!.updateDeviceIcon_1()
    }

    override fun closeCurtain(curtainId: String, deviceName: String, position: Int) {
        mPresenter!!.closeCurtain((context!!.applicationContext as BaseApplication).phone, curtainId, deviceName, position)
    }

    override fun closeCurtainSuccess(deviceName: String, position: Int) {
        CommonUtil.showToast(context!!.applicationContext as BaseApplication, deviceName + getString(R.string.closeing))
        myDeviceAdapter!!.updateDeviceIcon_1()
    }

    override fun stopCurtain(curtainId: String, deviceName: String, position: Int) {
        mPresenter!!.stopCurtain((context!!.applicationContext as BaseApplication).phone, curtainId, deviceName, position)
    }

    override fun stopCurtainSuccess(deviceName: String, position: Int, status: Int) {
        CommonUtil.showToast(context!!.applicationContext as BaseApplication, deviceName + getString(R.string.stoped))
        (myDeviceAdapter!!.data[position] as MyDeviceBean).status = status
        myDeviceAdapter!!.updateDeviceIcon_1()
    }

    override fun refreshSuccess() {
        // finishRefresh runs only while a pull-to-refresh is in progress, so a success arriving
        // from another request does not touch the refresh header or reload groups.
        if (refreshLayout!!.isRefreshing) {
           refreshLayout!!.finishRefresh(true)
            groupAdapter?.updateGroup()
        }

    }


    override fun refreshFailed() {
        if (refreshLayout!!.isRefreshing) {
            refreshLayout!!.finishRefresh(false)
        }
        // Empty state is shown only when no device list is held; a failed refresh with one or more
        // cached devices leaves the list on screen.
        if (deviceList != null&&deviceList!!.size>0) {

        }else{
            initEmpty(false)
        }
    }

    override fun controlLight(userId: String?, item: MyDeviceBean, status: Int, position: Int) {
      mPresenter!!.controlLight(userId,item,status,position)
    }

    override fun controlLightSuccess(position: Int, status: Int) {
       // When the adapter is null the whole block is skipped, including the toast.
       myDeviceAdapter?.run {
           (data[position] as MyDeviceBean).status  = status
           updateDeviceIcon_1()
           // Status 1 means on and 0 means off; any other value is reported with the same message
           // as code 22001.
           if(status==1){
               CommonUtil.showToast(context!!.applicationContext,R.string.started)
           }else if(status==0){
               CommonUtil.showToast(context!!.applicationContext,R.string.closed)
           }else{
               CommonUtil.showToast(context!!.applicationContext,R.string.info_22001)
           }
       }
    }

    override fun openDoorLock(userId: String?, item: MyDeviceBean?, password: String, position: Int) {
      mPresenter!!.openDoorLock(userId,item,password,position)
    }

    override fun openDoorLockSuccess(position: Int) {
        CommonUtil.showToast(activity!!.applicationContext,"已开锁")
    }

    override fun setChildLock(deviceId: String, mode: String, position: Int) {
        // The fourth argument to the presenter is passed as a constant 0 for every call from this
        // screen.
        mPresenter!!.setChildLock((context!!.applicationContext as BaseApplication).phone,deviceId,0,mode,position)
    }

    /**
     * After the child lock is set, the device mode is requested again so the adapter reflects the
     * mode the device now reports.
     */
    override fun chilidLockSuccess(status: Boolean, mode: String, position: Int, deviceId: String) {
        requestDeviceMode(deviceId,mode,position)
    }

    override fun loadFail(msg: String) {
        CommonUtil.showToast(context!!.applicationContext as BaseApplication, R.string.no_net_info)
        // The add-device guide cover is shown only once
        val isCover = SPUtils.get(activity!!.applicationContext,"cover_main_add",true,"") as Boolean
        if(isCover){
            if(addDevice!!.visibility==View.VISIBLE){
                SPUtils.put(context!!.applicationContext,"cover_main_add",false,"")
                initGuideCover()
            }
        }
    }

    override fun otherRequestInfo(code: Int, msg: String) {
        // Codes not listed here are ignored without any message; 401 sends the user back to login
        // instead of showing a toast.
        when (code) {
            22001 -> CommonUtil.showToast(context!!.applicationContext as BaseApplication, R.string.info_22001)
            22002 -> CommonUtil.showToast(context!!.applicationContext as BaseApplication, R.string.info_22002)
            22003 -> CommonUtil.showToast(context!!.applicationContext as BaseApplication, R.string.info_22003)
            22004 -> CommonUtil.showToast(context!!.applicationContext as BaseApplication, R.string.info_22004)
            401 -> {
                resetLogin(activity!!)
            }
            400 -> CommonUtil.showToast(context!!.applicationContext as BaseApplication, R.string.operate_error)
        }
    }

}
