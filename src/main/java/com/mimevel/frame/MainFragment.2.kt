package com.mimevel.frame

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elrorio.smarthome.Interface.AlkInterface
import com.elrorio.smarthome.manager.Dev_Manager
import com.elrorio.smarthome.manager.MyService
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.mimevel.BaseApplication
import com.mimevel.R
import com.mimevel.adapter.GroupAdapter
import com.mimevel.adapter.MyDeviceAdapter
import com.mimevel.entity.GroupGet
import com.mimevel.entity.MyDeviceBean
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.SPUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class MainFragment : BaseFragmentIml<MainContract.MainView, MainPresenter>(), MainContract.MainView, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AlkInterface {
    private var weakReference: WeakReference<MainFragment>? = null
    private var groups: MutableList<GroupGet.GroupsBean>? = null
    private var deviceNameDialog: AlertDialog? = null//修改设备名称对话框
    private var groupAdapter: GroupAdapter? = null
    private var myDeviceAdapter: MyDeviceAdapter? = null
    private var deviceList: List<MyDeviceBean>? = null
    private var lockList: List<MyDeviceBean>? = null
    private var groupDialog: AlertDialog? = null
    private var updateDialog: AlertDialog? = null
    private var addDevice: TextView? = null

    private fun handleGatewayCommunicate(data: MyDeviceBean, position: Int) {
        // The gateway check runs on the io scheduler and the lock dialog opens on the main thread;
        // on error only the progress dialog is hidden. The disposable is registered so it is
        // released with the fragment.
        val timeOutDis = Observable.create<Boolean> { e ->
            e.onNext(isGateWayCommunicate())
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> { b -> createLockDialog(data.device_index, data, position, b) }, Consumer<Throwable> { hideProgressDialog() }, Action { })
        addDisposable(timeOutDis)
    }

    private fun initGuideCover() {
        //构建GuidePage
        val v = activity!!.findViewById<RelativeLayout>(R.id.baseActivity_root)
        //高亮效果
        val options1 = HighlightOptions.Builder()
                .setOnHighlightDrewListener { canvas, rectF ->
                    // outline the highlighted area
                    val paint = Paint()
                    paint.color = Color.WHITE
                    paint.style = Paint.Style.STROKE
                    paint.strokeWidth = 5f
                    // The white 5px ring is drawn on the circle inscribed in the highlight rect,
                    // using half the width as radius.
                    canvas.drawCircle(rectF.centerX(), rectF.centerY(), rectF.width() / 2, paint)
                }
                .build()

        NewbieGuide.with(this)
                .setLabel("anchor")
                .anchor(v)
                .alwaysShow(true)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(addDevice, HighLight.Shape.CIRCLE, options1)
                        .setBackgroundColor(resources.getColor(R.color.half_transparent))
                        .setLayoutRes(R.layout.cover_main_add)
                        .setOnLayoutInflatedListener(object : OnLayoutInflatedListener {
                            override fun onLayoutInflated(view: View?, controller: Controller?) {
                                // The guide layout's first child is cast to ImageView and pushed
                                // down by the add button's on-screen Y, so the cover image lines
                                // up with the button whatever the status bar or toolbar height; if
                                // the layout's root or first child changes type, this cast throws.
                                val v = (view as RelativeLayout).getChildAt(0) as ImageView
                                val position = IntArray(2)
                                addDevice!!.getLocationOnScreen(position)
                                v.setPadding(0, position[1], 0, 0)
                            }
                        })
                        .setEverywhereCancelable(true))
                .build()
                .show()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.commonDialog_cancel//设置设备名称
            -> deviceNameDialog?.dismiss()
            R.id.mainFragment_add, R.id.mainFragment_empty_add -> startActivityForResult(Intent(activity, DeviceTypeActivity::class.java), 21)
            R.id.mainFragment_myDevice -> {
                if (groupDialog == null) {
                    createGroupDialog()
                }
                // A null or empty group list triggers a fetch that opens the dialog once groups
                // arrive; otherwise the cached groups are shown right away.
                if (groups == null || groups!!.size <= 0) {
                    requestGroup(true)
                } else
                    groupDialog!!.show()
            }
            R.id.update_cancel -> updateDialog?.dismiss()//取消
            R.id.update_confirm -> {//确认
                updateDialog?.dismiss()
                goUpdate()
            }

            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val myService = MyService.getInstance()
        // The service callback target is re-registered on every activity result, since the opened
        // screen may have taken it over; weakReference must already be set or this throws.
        myService!!.alkInit(weakReference!!.get())
        when (requestCode) {
            21 -> {
                // Request code 21 matches the device type screen started from the add buttons;
                // coming back from it stores request status 2 and reloads the device list.
                SPUtils.put(context!!.applicationContext as BaseApplication, "request_status", 2, "")
                Dev_Manager.dev_get_list()
            }
        }
    }

    override fun showMyProgressDialog() {
        showProgressDialog()
    }

    override fun hideMyProgressDialog() {
        hideProgressDialog()
    }

    override fun requestGroup(isShowDialog: Boolean) {
        mPresenter!!.requestGroup((context!!.applicationContext as BaseApplication).phone, isShowDialog)
    }

    override fun groupSuccess(groupList: MutableList<GroupGet.GroupsBean>, isShowDialog: Boolean) {
        groups = groupList
        //添加一个全部项
        val _group = GroupGet.GroupsBean()
        _group.group_name = getString(R.string.all)
        // An extra group with only the "all" name is inserted at index 0, so the adapter's
        // position 0 always means every group and real groups start at 1; this mutates the list
        // passed in by the presenter.
        groups!!.add(0, _group)
        if (groupAdapter == null) {
            groupAdapter = GroupAdapter(R.layout.item_selecte_group, groups)
            groupAdapter!!.setOnMyClickListener(GroupClickLisener())
        }
        groupAdapter!!.setNewData(groups)
        if (isShowDialog)
            // groupDialog must already exist here; the click handler creates it before calling
            // requestGroup(true), so showing with isShowDialog true from any other path can throw.
            groupDialog!!.show()
    }

    override fun groupEmpty() {
        CommonUtil.showToast(context!!.applicationContext as BaseApplication, R.string.group_empty)
    }

    override fun requesDevices(isShowDialog: Boolean) {
        mPresenter!!.requestDevices((context!!.applicationContext as BaseApplication).phone, isShowDialog)
    }

    override fun devicesSuccess(deviceList: List<MyDeviceBean>, lockList: List<MyDeviceBean>?) {
        // Every successful device load also stores request status 2 and asks Dev_Manager for the
        // list again.
        SPUtils.put(context!!.applicationContext as BaseApplication, "request_status", 2, "")
        Dev_Manager.dev_get_list()
        this.deviceList = deviceList
        myDeviceAdapter!!.isFilterDevice()
        myDeviceAdapter!!.setNewData(this.deviceList)
        initNoEmpty(true)
        if (null != lockList)
            // A null lock list keeps the previous locks rather than clearing them.
            this.lockList = lockList
        // The guide cover shows at most once; the flag is cleared before the guide is built, so a
        // failure while showing it won't repeat it, and it is only consumed when the add button is
        // actually visible.
        if (SPUtils.get(activity!!.applicationContext, "cover_main_add", true, "") as Boolean)
            if (addDevice!!.visibility == View.VISIBLE) {
                SPUtils.put(context!!.applicationContext, "cover_main_add", false, "")
                initGuideCover()
            }
    }

    override fun deviceEmpty(isShowDialog: Boolean) { //设备列表为空
        if (isShowDialog) {
            // With isShowDialog true, an already loaded non-empty device list is kept on screen
            // instead of switching to the empty view; every other case shows the empty view.
            if (deviceList != null) {
                if (deviceList!!.size > 0) {

                } else {
                    initEmpty(false)
                }
            } else {
                initEmpty(false)
            }
        } else {
            initEmpty(false)
        }
        if (SPUtils.get(activity!!.applicationContext, "cover_main_add", true, "") as Boolean)
            if (addDevice!!.visibility == View.VISIBLE) {
                SPUtils.put(context!!.applicationContext, "cover_main_add", false, "")
                initGuideCover()
            }
    }

    override fun requesModifyDeviceName(deviceName: String, deviceId: String?, modifyPosition: Int) {//修改设备名称
        if (deviceNameDialog != null)
            deviceNameDialog!!.dismiss()
        mPresenter!!.requesModifyDeviceName((context!!.applicationContext as BaseApplication).phone, deviceId, deviceName, modifyPosition)
    }

    override fun requestModifySwitchTag(deviceName: String, deviceId: String?, modifyPosition: Int) {
        if (deviceNameDialog != null)
            deviceNameDialog!!.dismiss()
        mPresenter!!.requestModifySwitchTag((context!!.applicationContext as BaseApplication).phone, deviceId, deviceName, modifyPosition)
    }

    override fun requestModifyLockTag(deviceName: String, deviceId: String?, modifyPosition: Int) {
        if (deviceNameDialog != null)
            deviceNameDialog!!.dismiss()
        mPresenter!!.requestModifyLockTag((context!!.applicationContext as BaseApplication).phone, deviceId, deviceName, modifyPosition)
    }

    override fun modifyNameSuccess(deviceName: String, modifyPosition: Int) {
        (myDeviceAdapter!!.data[modifyPosition] as MyDeviceBean).tag = deviceName
        myDeviceAdapter!!.updateDeviceIcon_1()
        CommonUtil.showToast(context!!.applicationContext as BaseApplication, R.string.deviceName_modify_success)
    }

    override fun requestSwitch(deviceId: String, status: Int, deviceName: String, position: Int) {
        // The status is inverted before sending: 1 becomes 0 and any other value becomes 1, so the
        // request carries the target state, not the current one.
        mPresenter!!.requestSwitch((context!!.applicationContext as BaseApplication).phone, deviceId, if (status == 1) 0 else 1, deviceName, position)
    }

}
