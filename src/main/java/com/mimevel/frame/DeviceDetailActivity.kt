/*
 * Displays one device's detail screen and sends control commands for it through
 * DeviceDetailPresenter. The screen starts from the list item passed in the Intent, then polls the
 * presenter every 5 seconds. Each command method (temperature, switch, mode, child lock, child
 * protect) cancels polling before calling the presenter, and the matching success or failure
 * callback restarts it either at once or after 5 seconds, so no poll is scheduled while a command
 * is in flight. deviceInfoSuccess is where a full server snapshot is copied into the fields and
 * views, including statusChildLock, which gates every control. EventBus links the screen to the
 * device list: it posts a TempDetailModel carrying the item position, and it closes on a
 * "resetLogin" message.
 */
package com.mimevel.frame

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.mimevel.BaseApplication
import com.mimevel.R
import com.mimevel.entity.DeviceDetail
import com.mimevel.entity.MyDeviceBean
import com.mimevel.entity.TempDetailModel
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.DisplayUtil
import com.mimevel.view.TempSelectedView

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("SetTextI18n")
class DeviceDetailActivity : BaseActivityIml<DeviceDetailContract.DeviceDetailView, DeviceDetailPresenter>(), DeviceDetailContract.DeviceDetailView, View.OnClickListener {

    //标题栏上的控件
    private var title: TextView? = null //名称
    /**
     * Set in getToolbarView and updated from each poll; initData dereferences it, so the toolbar
     * must be bound before initData runs.
     */
    private var childLock: ImageView? = null//儿童锁

    private var curTemp: TextView? = null //当前温度
    private var targetTemp: TextView? = null //目标温度

    //控制温度的控件
    private var tempSelectedView: TempSelectedView? = null

    private var deviceType: TextView? = null //设备型号
    private var heat1: ImageView? = null //heat状态显示
    private var heat2: ImageView? = null
    private var heat3: ImageView? = null
    private var heat4: ImageView? = null
    private var curPower: TextView? = null //'current power'状态
    private var powerCount: TextView? = null//'EA'数值
    private var powerRatting: TextView? = null //'working power'状态
    private var location: TextView? = null //地点
    //控制设备的控件
    private var switchMode: TextView? = null //开关
    private var eneryMode: TextView? = null //节能模式
    private var sleepMode: TextView? = null //手动模式
    private var planMode: TextView? = null //计划模式
    private var childMode: TextView? = null //儿童锁(空开)

    private var windowWidth: Int = 0//window的宽度
    private var confirmDialog: AlertDialog? = null//自定义的弹框信息
    private var contentInfo: TextView? = null//dialog展示的内容
    /**
     * Becomes true when the server's childlock value is 0, and only while true do the switch,
     * mode, plan, child-protect and temperature-scroll handlers send anything.
     */
    private var statusChildLock: Boolean = false //儿童锁  true :关闭,false:开启
    /**
     * Mirrors on_off == 1 from the Intent or the latest poll; setSwitch sends the opposite of this
     * value, and the dialog text is chosen from it.
     */
    private var isOnline: Boolean = false //开关
    private var cur_temp: Float = 0F //当前温度
    /**
     * Target temperature last confirmed by a poll or by controlTempSuccess; the dial is
     * re-initialised from it each time.
     */
    private var curTargetTemp: Float = 0F //最新的目标温度
    private var deviceId: String? = null //当前设备ID
    /**
     * Stays null until the first successful poll, so controlTempSuccess assumes at least one
     * deviceInfoSuccess has already run.
     */
    private var deviceData: DeviceDetail.DataBean? = null //当前设备最新的详细信息数据

    private var isFirst: Boolean = true//区别是第一次进入,还是持续刷新
    private var currentMode: String? = null//当前的mode
    private var deviceType1: String? = null //当前设备型号
    /**
     * List index from the "position" extra (-1 if absent), echoed back in the TempDetailModel so
     * the list can update that row.
     */
    private var itemPosition: Int = 0//本条数据的下标位置


    //popupWindow
    private var popupWindow: PopupWindow? = null
    /**
     * Cached popup position (x, y), computed only when the popup is first built and reused on
     * later shows.
     */
    private var windowPos: IntArray? = null
    private var anchorLoc: IntArray? = null

    /**
     * Carries no messages of its own; it only schedules the polling runnable, and cancelRefresh
     * clears it with removeCallbacksAndMessages(null).
     */
    private val refreshHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }
    /**
     * Polling loop: it drops any other pending post so only one copy is queued, requests fresh
     * data, then re-posts itself 5000 ms later, repeating until cancelRefresh or onDestroy stops
     * it.
     */
    internal var runnable: Runnable? = object : Runnable {
        override fun run() {
            refreshHandler.removeCallbacksAndMessages(null)
            requestDeviceInfo()
            refreshHandler.postDelayed(this, 5000)
            CommonUtil.println("haha345  开始刷新了 22222222222222  ")

        }
    }

    /**
     * The presenter is built with the application's stored token; the phone number is passed
     * separately on every request.
     */
    override fun createPresenter(): DeviceDetailPresenter? {
        val app: BaseApplication = applicationContext as BaseApplication
        return DeviceDetailPresenter(app.token)
    }

    override fun findView(view: View) {
        super.findView(view)
        // Registered here and unregistered in onDestroy; handEventbus receives the "resetLogin"
        // broadcast through it.
        EventBus.getDefault().register(this)

        curTemp = findViewById(view, R.id.deviceDetail_curTemp) as TextView
        targetTemp = findViewById(view, R.id.deviceDetail_targetTemp) as TextView
        tempSelectedView = findViewById(view, R.id.deviceDetail_tempSelected) as TempSelectedView


        deviceType = findViewById(view, R.id.deviceDetail_deviceType) as TextView
        heat1 = findViewById(view, R.id.deviceDetail_heat1) as ImageView
        heat2 = findViewById(view, R.id.deviceDetail_heat2) as ImageView
        heat3 = findViewById(view, R.id.deviceDetail_heat3) as ImageView
        heat4 = findViewById(view, R.id.deviceDetail_heat4) as ImageView
        curPower = findViewById(view, R.id.deviceDetail_curPower) as TextView
        powerCount = findViewById(view, R.id.deviceDetail_powerCount) as TextView
        powerRatting = findViewById(view, R.id.deviceDetail_powerRatting) as TextView
        location = findViewById(view, R.id.deviceDetail_location) as TextView

        switchMode = findViewById(view, R.id.deviceDetail_switch) as TextView
        eneryMode = findViewById(view, R.id.deviceDetail_enery) as TextView
        sleepMode = findViewById(view, R.id.deviceDetail_manusl) as TextView
        planMode = findViewById(view, R.id.deviceDetail_plan) as TextView
        childMode = findViewById(view, R.id.deviceDetail_child) as TextView

    }

    override fun initListener() {
        super.initListener()
        switchMode!!.setOnClickListener(this)
        eneryMode!!.setOnClickListener(this)
        sleepMode!!.setOnClickListener(this)
        planMode!!.setOnClickListener(this)
        childMode!!.setOnClickListener(this)

        // Only updates the target text while the dial moves; no command is sent until the scroll
        // completes.
        tempSelectedView!!.setValueChangeListener(object : TempSelectedView.OnValueChangeListener {
            override fun onValueChange(value: Float) {
                targetTemp!!.text = value.toString()

            }
        })
        tempSelectedView!!.setParam(CommonUtil.dip2px(applicationContext, 18f),
                CommonUtil.dip2px(applicationContext, 19f),
                CommonUtil.dip2px(applicationContext, 19f),
                CommonUtil.dip2px(applicationContext, 19f),
                CommonUtil.dip2px(applicationContext, 9f), CommonUtil.dip2px(applicationContext, 16f))
        //温度初始化参数


        tempSelectedView!!.initViewParam(16.0f, 5.0f, 35.0f, 5)
        tempSelectedView!!.setScrollCompleteListener(object : TempSelectedView.onScrollCompleteListener {
            override fun onScrollCompleted(value: Float) {

                // When the controls are locked, the dial keeps its scrolled position but nothing
                // is sent; the next poll resets it to curTargetTemp.
                if (!statusChildLock) {
                    //当儿童锁未打开,不能进行正确操作
                    CommonUtil.showToast(applicationContext, R.string.please_open_childLock)
                    return
                }
                controlTemp(value)


            }

        })
    }

    override fun initData() {
        super.initData()

        // Only the "deviceInfo" Serializable extra is read unchecked; launching without it makes
        // the cast fail.
        val intent: Intent? = intent
        if (intent != null) {
            itemPosition = intent.getIntExtra("position", -1)
            val info: MyDeviceBean = intent.getSerializableExtra("deviceInfo") as MyDeviceBean
            deviceId = info.getDevice_id()
            cur_temp = info.getTemperature()
            //用户上次的选择的数据 同步到详情界面

            curTemp!!.text = if (cur_temp > 0) cur_temp.toString() else "--"
            if (!TextUtils.isEmpty(info.getModel_name())) {
                deviceType!!.text = info.getModel_name()
            }

            // Same rule for rated power: 0 or less shows "--".
            powerRatting!!.text = if (info.getRate_power() > 0) info.getRate_power().toString() else "--"
            location!!.text = info.getLocation()
            isOnline = info.getOn_off() == 1
            switchMode!!.setSelected(isOnline)

            title!!.text = if (TextUtils.isEmpty(info.getTag())) getString(R.string.smart_control) else info.getTag()
            // statusChildLock is still its default false here, so the toolbar icon starts
            // unselected and all controls are refused until the first poll says otherwise.
            childLock!!.setSelected(statusChildLock)
            val model = info.getModel()
            setModeStatus(model)
            deviceType1 = info.getDevice_type()
        }
        // Starts polling at once; the first request carries isFirst == true.
        refreshData(0)
    }

    //刷新数据
    private fun refreshData(delayTime: Int) {
        // Posting with delay 0 runs the first poll on the next loop pass; 5000 gives the device
        // time to apply a command before the screen is re-read.
        refreshHandler.postDelayed(runnable, delayTime.toLong())
    }

    private fun cancelRefresh() {
        refreshHandler.removeCallbacksAndMessages(null)
    }


    /**
     * Each device control is refused with a toast while statusChildLock is false, but the toolbar
     * child-lock entries, back, dialog buttons and popup items are not gated.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.deviceDetail_switch -> {
                //开关
                if (!statusChildLock) {
                    //当儿童锁未打开,不能进行正确操作
                    CommonUtil.showToast(applicationContext, R.string.please_open_childLock)
                    return
                }

                // The dialog is built lazily once; contentInfo only exists after createDialog, so
                // it must run before the text is set.
                if (confirmDialog == null) {
                    createDialog()
                }
                if (isOnline) {
                    contentInfo!!.setText(R.string.switchs_close)
                } else {
                    contentInfo!!.setText(R.string.switchs_info)
                }
                confirmDialog!!.show()
            }
            R.id.deviceDetail_enery -> {
                //节能模式
                if (!statusChildLock) {
                    //当儿童锁未打开,不能进行正确操作
                    CommonUtil.showToast(applicationContext, R.string.please_open_childLock)
                    return
                }
                setDeviceMode("ecq")
            }
            R.id.deviceDetail_manusl -> {
                //manu模式
                if (!statusChildLock) {
                    //当儿童锁未打开,不能进行正确操作
                    CommonUtil.showToast(applicationContext, R.string.please_open_childLock)
                    return
                }
                setDeviceMode("manu")

            }
            R.id.deviceDetail_plan -> {
                //plan模式
                if (!statusChildLock) {
                    //当儿童锁未打开,不能进行正确操作
                    CommonUtil.showToast(applicationContext, R.string.please_open_childLock)
                    return
                }
                showPlanPopWindow(v)

            }
            R.id.deviceDetail_child -> {
                //子device锁
                if (!statusChildLock) {
                    //当儿童锁未打开,不能进行正确操作
                    CommonUtil.showToast(applicationContext, R.string.please_open_childLock)
                    return
                }
                //如果儿童模式状态是选中,那么再点击是为了取消
                setChildMode(if (childMode!!.isSelected) 0 else 1)
            }
            R.id.dialogCustomer_cancel -> {
                //dialog 取消
                confirmDialog?.dismiss()
            }
            R.id.dialogCustomer_confirm -> {
                //dialog 确认
                setSwitch()
                confirmDialog?.dismiss()
            }
            R.id.mainToolbar_back -> {
                finish()
            }
            R.id.mainToolbar_childLock -> {
                //儿童锁
                setChildLock()
            }
            // The whole toolbar child-lock area and its icon both toggle the lock, without the
            // lock check.
            R.id.mainToolbar_childRoot -> {
                setChildLock()
            }
            R.id.pop_detail_modify -> {
                //针对期望计划配置数据
                popupWindow?.dismiss()
                // Opens plan editing with the device id and the current temperature; polling here
                // is only stopped by onStop.
                val intent = Intent(this, DevicePlanActivity::class.java)
                intent.putExtra("deviceId", deviceId)
                intent.putExtra("curTemp", cur_temp)
                startActivity(intent)
            }
            R.id.pop_detail_execute -> {
                //相当于点击'auto'
                popupWindow?.dismiss()
                // Running the plan is a mode change to "auto", the same mode setModeStatus shows
                // on planMode.
                setDeviceMode("auto")
            }
            else -> {
            }
        }
    }

    /**-----------------------------逻辑处理层      --start ----------------**/
    override fun showMyProgressDialog() {
        showProgressDialog()
    }

    override fun hideMyProgressDialog() {
        hideProgressDialog()
    }

    //请求数据
    override fun requestDeviceInfo() {
        val presenter: DeviceDetailPresenter = getMPresenter()!! as DeviceDetailPresenter
        val app: BaseApplication = applicationContext as BaseApplication
        // isFirst is passed as the third argument and then cleared, so only the first request
        // after entry or after setModeSuccess carries true.
        presenter.requesDeviceInfo(app.phone, deviceId, isFirst)
        isFirst = false
        CommonUtil.println("haha345   refreshIng  ==========  ;")
    }

    /**
     * Copies one server snapshot into every view and field; statusChildLock and isOnline are
     * overwritten here even if a command changed them locally.
     */
    override fun deviceInfoSuccess(data: DeviceDetail.DataBean, isShowDialog: Boolean) {
        deviceData = data
        val childlock: Int = data.getChildlock()
        statusChildLock = childlock == 0
        childLock!!.setSelected(statusChildLock)

        cur_temp = data.getTemperature()
        curTemp!!.text = data.getTemperature().toString()
        curTargetTemp = data.getTarget_temp()
        targetTemp!!.text = curTargetTemp.toString()

        //针对温度描述
        tempSelectedView!!.initViewParam(curTargetTemp, 5.0f, 35.0f, 5)
        //根据heat_state点亮对应数量的heat图标
        if (data.getHeat_state() <= 0) {
            heat1!!.setSelected(false)
            heat2!!.setSelected(false)
            heat3!!.setSelected(false)
            heat4!!.setSelected(false)
        } else if (data.getHeat_state() > 0 && data.getHeat_state() <= 25) {
            heat1!!.setSelected(true)
            heat2!!.setSelected(false)
            heat3!!.setSelected(false)
            heat4!!.setSelected(false)
        } else if (data.getHeat_state() > 25 && data.getHeat_state() <= 50) {
            heat1!!.setSelected(true)
            heat2!!.setSelected(true)
            heat3!!.setSelected(false)
            heat4!!.setSelected(false)

        } else if (data.getHeat_state() > 50 && data.getHeat_state() <= 75) {
            heat1!!.setSelected(true)
            heat2!!.setSelected(true)
            heat3!!.setSelected(true)
            heat4!!.setSelected(false)
        } else if (data.getHeat_state() > 75) {
            heat1!!.setSelected(true)
            heat2!!.setSelected(true)
            heat3!!.setSelected(true)
            heat4!!.setSelected(true)
        }

        //这里判断的是childprotect_support支持与否 用于决定控件的显示与否
        if (data.getChildprotect_support() == 1) {
            childMode!!.setSelected(data.getChildprotect() == 1)
            childMode!!.visibility = View.VISIBLE
        } else {
            childMode!!.visibility = View.GONE
        }
        // Rounds up to two decimals, e.g. 1.231 becomes 1.24; power of 0 or less shows "0.00",
        // while kWh of 0 or less below shows "--".
        curPower!!.text = if (data.getPower() > 0) BigDecimal(data.getPower().toDouble()).setScale(2, BigDecimal.ROUND_CEILING).toDouble().toString() else "0.00"
        powerCount!!.text = if (data.getKwh() > 0) BigDecimal(data.getKwh().toDouble()).setScale(2, BigDecimal.ROUND_CEILING).toDouble().toString() else "--"

        isOnline = data.getOn_off() == 1
        switchMode!!.setSelected(isOnline)
        //只展示三种关键模式
        val model = data.getModel()
        // Unknown mode strings leave the three mode buttons as they were.
        setModeStatus(model)

        //通知设备列表更新该条数据
        if (isShowDialog) {
            val model = TempDetailModel()
            model.setPosition(itemPosition)
            model.setCurTemp(data.getTemperature())
            model.setDeviceMode(data.getModel())
            model.setOnOff(data.getOn_off())
            EventBus.getDefault().post(model)
        }
    }

    override fun deviceFailed(msg: String) {
        // The network toast appears only while isFirst is true, so failures during background
        // polling stay silent.
        if (isFirst) {
            CommonUtil.showToast(applicationContext, R.string.no_net_info)
        }
        CommonUtil.println("haha345  DeviceDetailActivity    DviceFailed   : $msg")
    }

    /**
     * Maps server codes to toasts: 401 triggers resetLogin, 22001 to 22004 have their own
     * messages, and everything else including 400 shows operate_error. Unlike otherRequestInfo, it
     * does not restart polling.
     */
    override fun deviceOtherInfo(msg: String, code: Int) {
        when (code) {
            400 -> CommonUtil.showToast(applicationContext, R.string.operate_error)
            401 -> {
                resetLogin(this)
            }
            22001 -> CommonUtil.showToast(applicationContext, R.string.info_22001)
            22002 -> CommonUtil.showToast(applicationContext, R.string.info_22002)
            22003 -> CommonUtil.showToast(applicationContext, R.string.info_22003)
            22004 -> CommonUtil.showToast(applicationContext, R.string.info_22004)
            else -> CommonUtil.showToast(applicationContext, R.string.operate_error)
        }
        CommonUtil.println("haha345  DeviceDetailActivity    therRequestInfo   : $msg  ===  $code")

    }

    /**-----------------   --------  control temp    --------**/
    //调节温度  Device Temp Control
    override fun controlTemp(targetTemp: Float) {
        // Polling stays stopped until controlTempSuccess, loadFail or otherRequestInfo restarts
        // it.
        cancelRefresh()
        val presenter: DeviceDetailPresenter = getMPresenter()!! as DeviceDetailPresenter
        val app: BaseApplication = applicationContext as BaseApplication
        presenter.controlTemp(app.phone, deviceId, targetTemp)
    }

    override fun controlTempSuccess(targetTemp: Float) {
        //更改目标温度
        curTargetTemp = targetTemp
        this@DeviceDetailActivity.targetTemp!!.text = curTargetTemp.toString()
        // The dial is set to the confirmed value at once rather than waiting for the next poll.
        tempSelectedView!!.initViewParam(curTargetTemp, 5.0f, 35.0f, 5)
        //控制模式
        deviceData!!.setModel("manu")
        setModeStatus("manu")
        CommonUtil.showToast(applicationContext, R.string.modify_temp_success)
        //修改温度成功后5秒刷新数据
        refreshData(5000)
    }

    //--------------------------------Device ChildLock
    override fun setChildLock() {
        cancelRefresh()
        val presenter: DeviceDetailPresenter = getMPresenter()!! as DeviceDetailPresenter
        val app: BaseApplication = applicationContext as BaseApplication
        // Sends 1 while controls are unlocked and 0 while locked, i.e. the request is the opposite
        // of the current state.
        presenter.setChildLock(app.phone, deviceId, if (statusChildLock) 1 else 0)
    }

    override fun chilidLockSuccess(status: Boolean) {
        if (status) {
            CommonUtil.showToast(applicationContext, R.string.childLock_started)
        } else {
            CommonUtil.showToast(applicationContext, R.string.childLock_closed)
        }
        //刷新儿童锁状态
        childLock!!.setSelected(status)
        // The local flag is updated immediately, so the controls unlock or lock before the next
        // poll confirms it.
        statusChildLock = status

        refreshData(5000)
    }


    override fun setDeviceMode(deviceMode: String) {
        cancelRefresh()
        val presenter: DeviceDetailPresenter = getMPresenter()!! as DeviceDetailPresenter
        val app: BaseApplication = applicationContext as BaseApplication
        presenter.setDeviceMode(app.phone, deviceId, deviceMode)
    }

    override fun setModeSuccess(mode: String) {
        // Resetting isFirst makes the immediate poll behave like the first one, passing true to
        // the presenter and showing the failure toast if it fails.
        isFirst = true
        refreshData(0)
    }


    override fun setChildMode(children: Int) {
        cancelRefresh()
        val presenter: DeviceDetailPresenter = getMPresenter()!! as DeviceDetailPresenter
        val app: BaseApplication = applicationContext as BaseApplication
        presenter.setChildMode(app.phone, deviceId, children)
    }

    override fun setChildModeSuccess(children: Int) {
        // Polls at once instead of after 5 seconds, and hides the progress dialog here directly.
        refreshData(0)
        hideMyProgressDialog()
        CommonUtil.showToast(applicationContext, R.string.setting_success)
        childMode!!.setSelected(children == 1)
    }


    override fun setSwitch() {
        cancelRefresh()
        val presenter: DeviceDetailPresenter = getMPresenter()!! as DeviceDetailPresenter
        val app: BaseApplication = applicationContext as BaseApplication
        // Sends 0 when currently on and 1 when off.
        presenter.setSwitch(app.phone, deviceId, if (isOnline) 0 else 1)
    }

    override fun setSwitchSuccess(status: Boolean) {
        //展示开关样式
        switchMode!!.setSelected(status)
        // Local state changes now; the poll 5 seconds later overwrites it with the device's
        // reported on_off.
        isOnline = status

        //5秒后刷新数据
        refreshData(5000)
    }


    /**
     * Shared failure path for commands; it always restarts polling after 5 seconds so the screen
     * does not stay frozen.
     */
    override fun loadFail(msg: String) {
        CommonUtil.showToast(applicationContext, R.string.no_net_info)
        CommonUtil.println("haha345 : ", "DeviceDetailActivity  ==>  loadFail ==>  $msg")
        refreshData(5000)
    }

    /**
     * Same code-to-toast mapping as deviceOtherInfo, but polling is restarted afterwards because
     * it follows a command that had cancelled it.
     */
    override fun otherRequestInfo(code: Int, msg: String) {
        when (code) {
            400 -> CommonUtil.showToast(applicationContext, R.string.operate_error)
            401 -> {
                resetLogin(this)
            }
            22001 -> CommonUtil.showToast(applicationContext, R.string.info_22001)
            22002 -> CommonUtil.showToast(applicationContext, R.string.info_22002)
            22003 -> CommonUtil.showToast(applicationContext, R.string.info_22003)
            22004 -> CommonUtil.showToast(applicationContext, R.string.info_22004)
            else -> CommonUtil.showToast(applicationContext, R.string.operate_error)
        }

        //开始刷新数据
        refreshData(5000)
        CommonUtil.println("haha345  DeviceDetailActivity   therRequestInfo   : $msg  ===  $code")

    }


    /**-----------------------------   各种工具     ----------------------------**/

    private fun setModeStatus(modeStatus: String) {
        // Exactly one of the three mode buttons ends up selected, and currentMode records the
        // matching string.
        if ("manu" == modeStatus) {//3.手动模式
            sleepMode!!.setSelected(true)
            eneryMode!!.setSelected(false)
            planMode!!.setSelected(false)
            currentMode = "manu"
        } else {
            if ("auto" == modeStatus) {//1.计划模式
                planMode!!.setSelected(true)
                eneryMode!!.setSelected(false)
                sleepMode!!.setSelected(false)
                currentMode = "auto"
            } else {
                if ("ecq" == modeStatus) {//2.节能模式
                    eneryMode!!.setSelected(true)
                    sleepMode!!.setSelected(false)
                    planMode!!.setSelected(false)
                    currentMode = "ecq"
                }
            }
        }
    }


    //创建popupWindow
    private fun showPlanPopWindow(anchorView: View) {
        // Layout, size and position are computed only on first show; later shows reuse windowPos
        // even if the anchor has moved.
        if (popupWindow == null) {
            val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            //绑定布局
            val itemView: View = inflater.inflate(R.layout.pop_detail_plan, null)

            val modify: TextView = itemView.findViewById(R.id.pop_detail_modify) as TextView
            val execute: TextView = itemView.findViewById(R.id.pop_detail_execute) as TextView
            //添加监听器
            modify.setOnClickListener(this@DeviceDetailActivity)
            execute.setOnClickListener(this@DeviceDetailActivity)

            popupWindow = PopupWindow(itemView)

            popupWindow!!.setAnimationStyle(R.style.dialog_1)
            popupWindow!!.isOutsideTouchable = true//设置点击外部是否可以消失
            // A non-null background is set, as isOutsideTouchable needs one for outside touches to
            // dismiss on older platform versions.
            popupWindow!!.setBackgroundDrawable(ColorDrawable(0))


            //show的方式采用showAtLocation,需要计算坐标
            windowPos = IntArray(2)

            anchorLoc = IntArray(2)
            anchorView.getLocationOnScreen(anchorLoc)
            val anchorHeight = anchorView.height          // 获取锚点View高度
            //获取屏幕的高宽
            val screenHeight = DisplayUtil.getScreenHeight(applicationContext)
            val screenWidth = DisplayUtil.getScreenWidth(applicationContext)

            // Measuring with UNSPECIFIED gives the content's natural size before it is ever shown,
            // so width and height can be fixed.
            itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            // 计算contentView的高、宽
            val windowHeight = itemView.measuredHeight // 获取contentView高度
            val windowWidth = itemView.measuredWidth  // 获取contentView宽度
            // 判断需要向上弹出还是向下展示
            if (screenHeight - anchorLoc!![1] - anchorHeight < windowHeight) {
                windowPos!![0] = screenWidth - windowWidth
                windowPos!![1] = anchorLoc!![1] - windowHeight
            } else {
                windowPos!![0] = screenWidth - windowWidth
                windowPos!![1] = anchorLoc!![1] + anchorHeight
            }
            popupWindow!!.setWidth(windowWidth)
            popupWindow!!.setHeight(windowHeight)
        }
        // Shown 12 dp higher than the computed y, in both the upward and downward cases.
        popupWindow!!.showAtLocation(anchorView, Gravity.TOP or Gravity.START,
                windowPos!![0], windowPos!![1] - CommonUtil.dip2px(applicationContext, 12f))

    }


    //创建开关确认框
    private fun createDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.dialog_1)
        // Inflated with the application context while the builder uses the activity with the
        // dialog_1 theme.
        val view: View = View.inflate(applicationContext, R.layout.dialog_customer, null)
        val title: TextView = view.findViewById(R.id.dialogCustomer_title) as TextView
        // Kept as a field because onClick changes its text on each show, depending on isOnline.
        contentInfo = view.findViewById(R.id.dialogCustomer_num) as TextView

        title.setText(R.string.switchs)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        contentInfo!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        val confirm: TextView = view.findViewById(R.id.dialogCustomer_confirm) as TextView
        val cancel: TextView = view.findViewById(R.id.dialogCustomer_cancel) as TextView
        confirm.setText(R.string.confirm)
        // Both buttons route to onClick, which dispatches on their ids.
        confirm.setOnClickListener(this)
        cancel.setOnClickListener(this)

        builder.setView(view)
        confirmDialog = builder.create()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventbus(message: String) {
        when (message) {
            "resetLogin" -> {
                //掉线统一口径,自动关闭当前页面
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * Must run before initData, which dereferences title and childLock.
     */
    override fun getToolbarView(view: View) {
        super.getToolbarView(view)
        val back: ImageView = findViewById(view, R.id.mainToolbar_back) as ImageView
        title = findViewById(view, R.id.mainToolbar_title) as TextView
        val childRoot: LinearLayout = findViewById(view, R.id.mainToolbar_childRoot) as LinearLayout
        childLock = findViewById(view, R.id.mainToolbar_childLock) as ImageView

        back.setVisibility(View.VISIBLE)
        title!!.setVisibility(View.VISIBLE)
        childRoot.setVisibility(View.VISIBLE)

        back.setOnClickListener(this)
        childRoot.setOnClickListener(this)
        childLock!!.setOnClickListener(this)
    }

    override fun bindLayout(): Int = R.layout.activity_device_detail

    override fun onStop() {
        super.onStop()
        // Polling stops while the screen is not visible. onRestart starts it again when the
        // screen returns.
        cancelRefresh()
    }

    override fun onRestart() {
        super.onRestart()
        // Restarts polling with an immediate request when the activity comes back from the stopped
        // state.
        refreshData(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelRefresh()
        // Cleared after the handler is emptied, so no queued post still holds the runnable or the
        // activity.
        runnable = null
        EventBus.getDefault().unregister(this)

    }


}
