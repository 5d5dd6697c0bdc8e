/*
 * Runs the home screen that lists connected devices (lights, curtains, heaters, locks) and
 * controls them through two channels: a server presenter and a local gateway reached over UDP and
 * MyService's socket. Server data comes in through requesDevices and requestGroup, which call
 * MainPresenter. The MainView callbacks, such as devicesSuccess and switchSuccess, then write into
 * the rows of MyDeviceAdapter and redraw them. At the same time, findView starts a gateway scan,
 * gwRec_gatewayInfo picks a gateway and connects to it, and gwRec_connectGateway_result saves it
 * and starts a heartbeat loop on handler. The devRec_* callbacks walk the gateway's device list
 * and push switch states into the same rows, while EventBus messages from other screens trigger
 * reloads or row edits. The rename, lock-password, group and update dialogs are built once on
 * first use and reused through fields.
 */
package com.mimevel.frame

import com.elrorio.smarthome.utils.Constants

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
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
import com.elrorio.smarthome.utils.CMDCreater
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.mimevel.BaseApplication
import com.mimevel.R
import com.mimevel.adapter.GroupAdapter
import com.mimevel.adapter.MyDeviceAdapter
import com.mimevel.apiInfo.DeviceAddSwithInfo
import com.mimevel.apiInfo.UpdateInfo
import com.mimevel.entity.AllDeviceBean
import com.mimevel.entity.CurtainModel
import com.mimevel.entity.DeleteDeviceModel
import com.mimevel.entity.DeleteGroup
import com.mimevel.entity.GroupGet
import com.mimevel.entity.MyDeviceBean
import com.mimevel.entity.TempDetailModel
import com.mimevel.lightTest.DeleteSwitchBus
import com.mimevel.lightTest.DeleteSwitchBus_1
import com.mimevel.lightTest.DeviceIndex
import com.mimevel.lightTest.SwitchBean
import com.mimevel.net.RetrofitManager
import com.mimevel.requestApi.RequestApi
import com.mimevel.service.DwonLoadService
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.FileUtils
import com.mimevel.utils.SPUtils
import com.mimevel.utils.StatusBarUtil
import com.mimevel.utils.UpdateUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.Serializable
import java.lang.ref.WeakReference
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.ArrayList

    /**
     * 主页界面
     */
class MainFragment : BaseFragmentIml<MainContract.MainView, MainPresenter>(), MainContract.MainView, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AlkInterface {

    /**
     * Full server device list. Group filtering builds a separate list and never replaces this one,
     * so choosing "all" can restore it. onDestroyView sets it to null.
     */
    private var deviceList: List<MyDeviceBean>? = null
    /**当前分组的列表*/
    private var groups: MutableList<GroupGet.GroupsBean>? = null
    /**groupAdapter**/
    private var groupAdapter: GroupAdapter? = null
    /**
     * Replaced only when devicesSuccess receives a non-null lock list; a null argument keeps the
     * previous value.
     */
    private var lockList: List<MyDeviceBean>? = null
    /**
     * Header "add" button. Its visibility also decides the guide cover: each caller shows the
     * cover only while this button is VISIBLE, and initEmpty hides it.
     */
    private var addDevice: TextView? = null
    /**
     * Empty-state panel. initEmpty shows it and initNoEmpty hides it; the recycler stays visible
     * in both cases.
     */
    private var empptyLayout: LinearLayout? = null
    /**
     * The three expandable panels of the row whose pull icon was tapped last. The scroll listener
     * collapses them when the current row changes.
     */
    private var extendView_1: LinearLayout? = null
    private var extendView_2: LinearLayout? = null
    private var extendView_3: LinearLayout? = null
    /**选择分组的dialog*/
    private var groupDialog: AlertDialog? = null//分组弹框
    /**开锁密码的dialog*/
    private var lockPwdDialog: AlertDialog? = null
    /**输入锁密码的EditText*/
    private var inputLockPwd: EditText? = null
    /**
     * Vertical layout manager for the device list; the group dialog uses its own 3-column grid
     * instead.
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Header label that opens the group dialog. initEmpty and initNoEmpty set its selected state.
     */
    private var myDevice: TextView? = null
    private var addSwithInfo: DeviceAddSwithInfo? = null
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Heartbeat loop handler. onDestroyView sets it to null, and findView creates a new one if the
     * view is built again.
     */
    private var handler: Handler? = object : Handler() {}
    private var frameLayout: FrameLayout? = null
    private var myDeviceAdapter: MyDeviceAdapter? = null
    /**
     * Created in initListener and registered as an item touch listener. It receives the row child
     * clicks.
     */
    private var myItemOnClickListener: MyItemOnClickListener? = null
    /**
     * updateDialog and its two labels are created together in createUpdateDialog. onClick reads
     * the text of updateVersion to build the preference key "updateApp_<text>".
     */
    private var updateDialog: AlertDialog? = null
    private var updateVersion: TextView? = null
    private var updateContent: TextView? = null
        /**滑动时，此前滑向哪一项*/
    private var beforePosition: Int = 0
    private var itemGroupView: View? = null//当前选中分组
    private var addDevice_empty: RelativeLayout? = null
    /**编辑设备名称的dialog*/
    private var deviceNameDialog: AlertDialog? = null//修改设备名称对话框
    /**输入的设备名称编辑框*/
    private var inputDeviceName: EditText? = null
    /**
     * Expand arrow of the current row. Set by the adapter's OnShowPull callback and replaced by
     * the scroll listener when the list settles.
     */
    private var pullIcon: ImageView? = null
    /**
     * Wraps this fragment for MyService.alkInit, which receives it as the AlkInterface callback
     * target.
     */
    private var weakReference: WeakReference<MainFragment>? = null


        /**
         * Layout resource inflated by the base fragment for this screen.
         */
        override fun bindLayout(): Int = R.layout.fragment_main_1
        /**
         * Registered on the activity content frame in initListener and removed in onDestroyView;
         * the body is empty.
         */
        override fun onGlobalLayout() {
        }

    /**
     * The presenter gets the session token from the application object, so the user must be logged
     * in before this fragment is created.
     */
    override fun createPresenter(): MainPresenter? {
        return MainPresenter((context.applicationContext as BaseApplication).token)
    }

    /**
     * Switches the status bar to dark mode and lets StatusBarUtil apply its padding to
     * fra_toolbar.
     */
    override fun initStateBar() {
        super.initStateBar()
        StatusBarUtil.darkMode(activity)
        StatusBarUtil.setPaddingSmart(context.applicationContext, fra_toolbar)
    }

    /**
     * Binds views and also starts the gateway side: EventBus registration, MyService callback
     * registration and a gateway scan whose results come back through gwRec_gatewayInfo.
     */
    override fun findView(view: View) {
        super.findView(view)
        EventBus.getDefault().register(this)
        weakReference = WeakReference<MainFragment>(this)
        // onDestroyView sets handler to null. Without this, a second view creation would leave the
        // heartbeat with no handler.
        if (handler == null) handler = object : Handler() {}

        // The reference was created on the line above, so get() returns this fragment.
        MyService.getInstance().alkInit(weakReference!!.get())
        var device = SPUtils.get(activity.applicationContext, "gateway_ip", "", "") as String

        // Broadcast scan; found gateways arrive in gwRec_gatewayInfo as IP/ID string arrays.
        GW_Manager.gw_scan_gateway("888888")

        // The host must be MainActivity, or this cast throws ClassCastException. The frame is used
        // only to attach the global-layout listener.
        frameLayout = (context as MainActivity).findViewById<View>(android.R.id.content) as FrameLayout
        refreshLayout = findViewById(view, R.id.mainFragment_smartRefresh) as SmartRefreshLayout
        empptyLayout = findViewById(view, R.id.mainFragment_noDevice) as LinearLayout
        addDevice_empty = findViewById(view, R.id.mainFragment_empty_add) as RelativeLayout
        recyclerView = findViewById(view, R.id.mainFragment_recyclerview) as RecyclerView

        layoutManager = LinearLayoutManager(context.applicationContext)
        recyclerView!!.layoutManager = layoutManager


        // deviceList is still null here, so the list starts empty. Rows arrive later through
        // setNewData in devicesSuccess.
        myDeviceAdapter = MyDeviceAdapter(R.layout.item_main_device, deviceList,
                resources.getString(R.string.cur_temp), resources.getString(R.string.cur_temp_default))
        recyclerView!!.adapter = myDeviceAdapter

        // Inflated as a list header, so myDevice and addDevice scroll with the rows instead of
        // staying fixed.
        var headView = View.inflate(context.applicationContext, R.layout.header_main, null)
        myDevice = findViewById(headView, R.id.mainFragment_myDevice) as TextView
        addDevice = findViewById(headView, R.id.mainFragment_add) as TextView

        myDeviceAdapter!!.addHeaderView(headView)
    }

    /**
     * Relies on findView having already set frameLayout, myDeviceAdapter and the header views;
     * each is dereferenced with !!.
     */
    override fun initListener() {
        super.initListener()
        frameLayout!!.viewTreeObserver.addOnGlobalLayoutListener(this)

        // The adapter hands over the arrow of a row it wants expandable. The fragment keeps it so
        // the scroll listener can hide it later.
        onShowPullListener = object : MyDeviceAdapter.OnShowPullListener {
            override fun OnShowPull(view: ImageView) {
                pullIcon = view
                pullIcon!!.visibility = View.VISIBLE
            }
        }
        myDeviceAdapter!!.setOnShowPullListener(onShowPullListener)



        myItemOnClickListener = MyItemOnClickListener()
        myOnScrollListener = MyOnScrollListener()
        // BaseQuickAdapter's click helper works as an item touch listener, so it is added with
        // addOnItemTouchListener and not set on the adapter.
        recyclerView!!.addOnItemTouchListener(myItemOnClickListener!!)
        myDevice!!.setOnClickListener(this)
        addDevice!!.setOnClickListener(this)
        addDevice_empty!!.setOnClickListener(this)
        // 设置下拉刷新的监听
        refreshLayout!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                refreshlayout.setEnableRefresh(true)
                requesDevices(false)
            }
        })
    }

    /**
     * The first load shows the progress dialog for devices only. Groups load quietly, then the app
     * version is checked against the server.
     */
    override fun initData() {
        super.initData()
        var args = arguments
        requesDevices(true)
        requestGroup(false)

        checkUpdate()
    }

        /**
         * The base class supplies the toolbar view; only the title text and its visibility are set
         * here.
         */
        override fun getToolbarView(view: View) {
            super.getToolbarView(view)
            view.findViewById<TextView>(R.id.mainToolbar_title).let {
                it.setText(R.string.main_title)
                it.visibility=View.VISIBLE
            }
        }
        override fun onResume() {
            super.onResume()
        }
        /**
         * The teardown order matters. cancelXintiao dereferences handler with !!, so it must run
         * before handler is set to null, or it would throw.
         */
        override fun onDestroyView() {
            frameLayout!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
            deviceList=null
            groups=null
            cancelXintiao()
            handler=null
            onShowPullListener?.let {
                onShowPullListener=null
            }
            myOnScrollListener?.let {
                myOnScrollListener=null
            }
            myItemOnClickListener?.let {
                myItemOnClickListener=null
            }
            // Pairs with the register call in findView, so no EventBus method reaches a destroyed
            // view.
            EventBus.getDefault().unregister(this)
            // Closes the gateway socket and stops both the download service and MyService, so
            // leaving the screen ends gateway traffic.
            MyService.getInstance().closeSocket()
            activity.stopService(Intent(context, DwonLoadService::class.java))
            activity.stopService(Intent(context, MyService::class.java))
            super.onDestroyView()
            CommonUtil.println("haha345  hhhhhhhhhhhhhhhhhh")
            // Clears any pending device-polling posts on refreshHandler.
            cancelRefresh()
        }



    // 检测网关是否通信。
    private fun isGateWayCommunicate(): Boolean {
        // The probe copies the first 3 bytes of the FindGatewayThread template and fills the rest
        // with the characters of id. The template must therefore be at most 3 + 6 = 9 bytes,
        // because index i - 3 reads id.
        val CMD_FIND_GATEWAY = ByteArray(FindGatewayThread.CMD_FIND_GATEWAY.size)
        val id = "888888"
        for (i in 0 until CMD_FIND_GATEWAY.size) {
            if (i < 3) {
                CMD_FIND_GATEWAY[i] = FindGatewayThread.CMD_FIND_GATEWAY[i]
            } else {
                // Each id character becomes a single byte, for example id[0] at index 3 and id[5]
                // at index 8.
                CMD_FIND_GATEWAY[i] = id[i - 3].toByte()
            }
        }
        var socket: DatagramSocket? = null
        var socket2: DatagramSocket? = null
        try {
            // socket2 is an alias of the same DatagramSocket, so closing either one closes the one
            // socket.
            socket = DatagramSocket()
            socket2 = socket
            val addr = InetAddress.getByName(Constants.BROADCAST_ADDRESS)
            // Sent to the broadcast address on port 8818, so any gateway on the local network may
            // answer.
            val packet = DatagramPacket(CMD_FIND_GATEWAY, CMD_FIND_GATEWAY.size, addr, 8818)
            // Reply buffer of 512 bytes; a longer datagram is cut to this size by
            // DatagramSocket.receive.
            val receBuf = ByteArray(512)
            var i = 0
            // At most two attempts. When the previous receive failed, an attempt first reopens
            // the socket; each attempt sends the probe before it receives.
            while (i < 2) {
                // Counted before the attempt, so a `continue` on an empty reply still uses up one
                // of the two tries.
                i++
                try {
                    if (socket == null) {
                        socket = DatagramSocket()
                        socket2 = socket
                    }
                    socket.send(packet)
                    val recpacket = DatagramPacket(receBuf, receBuf.size)
                    try {
                        // Wait 300 ms for a reply. A timeout throws, and the catch below closes
                        // the socket so the next pass opens a new one. Two silent attempts take
                        // about 600 ms.
                        socket2!!.soTimeout = 300
                        socket2.receive(recpacket)
                        // Any non-empty reply counts as proof of communication; its content is not
                        // checked.
                        val receStr = String(recpacket.data, recpacket.offset, recpacket.length)
                        if (TextUtils.isEmpty(receStr)) {
                            continue
                        } else {
                            return true
                        }
                    } catch (e: Exception) {
                        socket!!.close()
                        socket = null
                        if (socket2 != null) {
                            socket2?.close()
                            socket2 = null
                        }
                    }

                } catch (e: Exception) {
                    // If opening or sending fails, the loop stops and the method falls through to
                    // return false.
                    break
                }

            }
        } catch (e: Exception) {

        } finally {
            // finally also runs after `return true`, so the socket is closed on every exit path.
            if (socket != null) {
                socket.close()
                socket = null
            }
            if (socket2 != null) {
                socket2?.close()
                socket2 = null
            }
        }
        return false
    }

    private var myStatus: Int = 0



    private var onShowPullListener: MyDeviceAdapter.OnShowPullListener? = null


    /**
     * Snapshot of the latest createLockDialog call. The lock dialog's confirm listener is created
     * once, so it reads these fields and not captured parameters.
     */
    private var position_l: Int = 0
    private var deviceIndex_l: Int = 0
    private var lockData_l: MyDeviceBean? = null
    private  var isConnec_l=false




    /**
     * Gateway device indexes from devRec_deviceList and their count. devRec_deviceTypeAndStatus
     * uses both to step through the list one index at a time.
     */
    private var deviceCount: Int = 0
    private var list: ArrayList<Int>? = null






    private var myOnScrollListener: MyOnScrollListener? = null


    /**
     * True when the gateway reported no devices. A lock tap then skips the UDP probe and goes
     * straight to the server unlock path.
     */
    private var isGatewayNoDevice = false
    /**
     * Set when a gateway connection fails.
     */
    private var isshowed = false
    /**
     * gatewayIp is chosen in gwRec_gatewayInfo or DeleteSwitchBus and saved to preferences only
     * after a successful connection.
     */
    private var gatewayIp: String? = null // 记录的网关ip
    private var gatewayId: String? = null // 记录的网关id


    /**
     * Heartbeat loop. It first clears every pending post on handler, so however many times
     * sendXintiao was called, only one loop stays scheduled. Example: sendXintiao(800) first fires
     * after 800 ms, then every 8600 ms.
     */
    internal var runnable: Runnable = object : Runnable {
        override fun run() {
            handler!!.removeCallbacksAndMessages(null)
            // With a usable socket it sends a heartbeat; otherwise it broadcasts a new scan, which
            // leads back to gwRec_gatewayInfo and a reconnect.
            if (SendThread.isSocketAvailable(MyService.sSocket)) {
                GW_Manager.gw_send_heartbeat()  //发送心跳
            } else {
                var gatewayIp = SPUtils.get(context.applicationContext as BaseApplication, "gateway_ip", "", "") as String
                var gatewayId = SPUtils.get(context.applicationContext as BaseApplication, "gateway_id", "", "") as String
                GW_Manager.gw_scan_gateway("888888")
            }
            handler!!.postDelayed(this, 8600L)
        }
    }

    private val refreshHandler = MainFragmentRefreshHandler()
    /**
     * Device polling: each run clears pending posts, reloads quietly and schedules itself again
     * after 4600 ms. refreshData starts it and cancelRefresh stops it.
     */
    internal var refreshRunnable: Runnable = object : Runnable {
        override fun run() {
            refreshHandler.removeCallbacksAndMessages(null)
            requesDevices(false)
            refreshHandler.postDelayed(this, 4600)
            CommonUtil.println("haha345  开始刷新了 22222222222222  ")
        }
    }




    /**修改名称的position*/
    private var modifyPosition: Int = 0
    /**修改名称的deviceId*/
    private var modifyDeviceId: String? = null
    /**修改名称的dialog类型*/
    private var modifyTag: Int = 0


    /**
     * Set by the "gatewayDeleteSuccess" event. initEmpty reads it once to clear the adapter rows,
     * then resets it.
     */
    private var isDeleteGateway = false


    /**
     * The blocking probe (up to about 600 ms) runs on an io thread. The lock dialog then opens on
     * the main thread with the result as isConnect, and an error only hides the progress dialog.
     */
    private fun handleGatewayCommunicate(data: MyDeviceBean, position: Int) {
        val timeOutDis = Observable.create<Boolean> { e ->
            e.onNext(isGateWayCommunicate())
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> { b -> createLockDialog(data.device_index, data, position, b) }, Consumer<Throwable> { hideProgressDialog() }, Action { })
        // The disposable goes to the base class through addDisposable.
        addDisposable(timeOutDis)
    }

    /**
     * One-page guide laid over the activity root. It puts a circular highlight on addDevice and
     * draws a white ring around it.
     */
    private fun initGuideCover() {
        //构建GuidePage
        val v = activity!!.findViewById<RelativeLayout>(R.id.baseActivity_root)
        //高亮效果
        val options1 = HighlightOptions.Builder()
                .setOnHighlightDrewListener { canvas, rectF ->
                    // outline the highlighted area
                    val paint = Paint()
                    // A 5 px white stroke circle with radius width / 2, centred on the highlight
                    // rectangle, so it touches the left and right edges of the rectangle.
                    paint.color = Color.WHITE
                    paint.style = Paint.Style.STROKE
                    paint.strokeWidth = 5f
                    canvas.drawCircle(rectF.centerX(), rectF.centerY(), rectF.width() / 2, paint)
                }
                .build()

        // alwaysShow(true) makes the library show the guide on every call. The show-once rule
        // comes from the "cover_main_add" preference in the callers.
        NewbieGuide.with(this)
                .setLabel("anchor")
                .anchor(v)
                .alwaysShow(true)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(addDevice, HighLight.Shape.CIRCLE, options1)
                        .setBackgroundColor(resources.getColor(R.color.half_transparent))
                        .setLayoutRes(R.layout.cover_main_add)
                        .setOnLayoutInflatedListener(object : OnLayoutInflatedListener {
                            // The cover layout must be a RelativeLayout whose first child is an
                            // ImageView, or these casts throw.
                            override fun onLayoutInflated(view: View?, controller: Controller?) {
                                val v = (view as RelativeLayout).getChildAt(0) as ImageView
                                val position = IntArray(2)
                                addDevice!!.getLocationOnScreen(position)
                                // Pushes the image down by addDevice's screen Y so it sits level
                                // with the button. Example: a button top at y = 240 px gives a top
                                // padding of 240 px.
                                v.setPadding(0, position[1], 0, 0)
                            }
                        })
                        .setEverywhereCancelable(true))
                .build()
                .show()
    }

    /**
     * Shared click handler for header buttons, the rename dialog's cancel and the update dialog
     * buttons, chosen by view id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.commonDialog_cancel//设置设备名称
            -> deviceNameDialog?.dismiss()
            // Request code 21 is the one onActivityResult checks to refresh the gateway device
            // list.
            R.id.mainFragment_add, R.id.mainFragment_empty_add -> startActivityForResult(Intent(activity, DeviceTypeActivity::class.java), 21)
            // The dialog is created on the first tap. If no groups are loaded yet,
            // requestGroup(true) makes groupSuccess show it after loading.
            R.id.mainFragment_myDevice -> {
                if (groupDialog == null) {
                    createGroupDialog()
                }
                if (groups == null || groups!!.size <= 0) {
                    requestGroup(true)
                } else
                    groupDialog!!.show()
            }
            // Cancel forgets the saved download URL and stores false under "updateApp_" plus the
            // displayed version text.
            R.id.update_cancel -> {//取消
                SPUtils.put(context.applicationContext as BaseApplication,"version_url","","")
                SPUtils.put(context.applicationContext as BaseApplication, "updateApp_" + updateVersion!!.text.toString(), false, "")
                updateDialog!!.dismiss()
            }
            // Confirm when no flag exists for the displayed version: a saved URL is required, then
            // the download service starts if the apk file is missing, otherwise goUpdate runs.
            // With a flag, it goes straight to goUpdate.
            R.id.update_confirm -> {//确认
                if(!SPUtils.contains(context.applicationContext as BaseApplication,"updateApp_"+updateVersion!!.text.toString())){
                    if(TextUtils.isEmpty(SPUtils.get(context.applicationContext as BaseApplication,"version_url",""," ") as String)){
                        CommonUtil.showToast(context.applicationContext as BaseApplication, "更新地址出错，退出重进")
                        return
                    }
                    updateDialog!!.dismiss()
                    var builder = StringBuilder();
                    // Download directory from FileUtils plus a fixed apk file name; goUpdate
                    // builds the same path.
                    val path = builder.append(FileUtils.getDownLoadPath(context.applicationContext as BaseApplication)).append("mimevel.apk").toString()
                    val downLoadPath =path
                    if (!File(downLoadPath).exists()) {
                        context!!.startService(Intent(activity, DwonLoadService::class.java))
                    } else {
                        goUpdate()
                    }

                }else {
                    updateDialog?.dismiss()
                    goUpdate();
                }

            }

            else -> {
            }
        }
    }

    /**
     * Every result makes this fragment MyService's callback target again, whatever the request
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val myService = MyService.getInstance()
        myService!!.alkInit(weakReference!!.get())
        when (requestCode) {
            21 -> {
                // request_status 2 tells devRec_deviceTypeAndStatus to post "updateSwitchList"
                // when the gateway list walk ends.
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

    /**
     * Puts a synthetic group named by R.string.all at index 0. GroupClickLisener treats that name
     * as "show everything", and DeleteGroup events add 1 to their index to skip it.
     */
    override fun groupSuccess(groupList: MutableList<GroupGet.GroupsBean>, isShowDialog: Boolean) {
        groups = groupList
        //添加一个全部项
        val _group = GroupGet.GroupsBean()
        _group.group_name = getString(R.string.all)
        groups!!.add(0, _group)
        // createGroupDialog may already have created the adapter; either way setNewData puts the
        // fresh list in it.
        if (groupAdapter == null) {
            groupAdapter = GroupAdapter(R.layout.item_selecte_group, groups)
            groupAdapter!!.setOnMyClickListener(GroupClickLisener())
        }
        groupAdapter!!.setNewData(groups)
        // Only onClick passes true, and it creates groupDialog first, so the !! holds on that
        // path.
        if (isShowDialog)
            groupDialog!!.show()
    }

    override fun groupEmpty() {
        CommonUtil.showToast(context!!.applicationContext as BaseApplication, R.string.group_empty)
    }

    override fun requesDevices(isShowDialog: Boolean) {
        mPresenter!!.requestDevices((context!!.applicationContext as BaseApplication).phone, isShowDialog)
    }

    /**
     * A server load also asks the gateway for its device list (status 2). It resets any group
     * filter and shows all devices.
     */
    override fun devicesSuccess(deviceList: List<MyDeviceBean>, lockList: List<MyDeviceBean>?) {
        SPUtils.put(context!!.applicationContext as BaseApplication, "request_status", 2, "")
        Dev_Manager.dev_get_list()
        this.deviceList = deviceList
        myDeviceAdapter!!.isFilterDevice()
        myDeviceAdapter!!.setNewData(this.deviceList)
        initNoEmpty(true)
        if (null != lockList)
            this.lockList = lockList
        // The preference defaults to true, so the first successful load shows the cover. It is set
        // to false before showing so the cover appears once.
        if (SPUtils.get(activity!!.applicationContext, "cover_main_add", true, "") as Boolean)
            if (addDevice!!.visibility == View.VISIBLE) {
                SPUtils.put(context!!.applicationContext, "cover_main_add", false, "")
                initGuideCover()
            }
    }

    /**
     * A load that showed a dialog keeps an already filled list on screen; every other case
     * switches to the empty state.
     */
    override fun deviceEmpty(isShowDialog: Boolean) { //设备列表为空
        if (isShowDialog) {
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

    /**
     * The three rename requests close the dialog first. They pass modifyPosition along, so
     * modifyNameSuccess can edit that row.
     */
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

    /**
     * Writes the new name into the row at modifyPosition and redraws; no reload is made.
     */
    override fun modifyNameSuccess(deviceName: String, modifyPosition: Int) {
        (myDeviceAdapter!!.data[modifyPosition] as MyDeviceBean).tag = deviceName
        myDeviceAdapter!!.updateDeviceIcon_1()
        CommonUtil.showToast(context!!.applicationContext as BaseApplication, R.string.deviceName_modify_success)
    }

    /**
     * Asks for the opposite state: on_off 1 sends 0, and any other value sends 1. Example: on_off
     * 0 requests 1.
     */
    override fun requestSwitch(deviceId: String, status: Int, deviceName: String, position: Int) {
        mPresenter!!.requestSwitch((context!!.applicationContext as BaseApplication).phone, deviceId, if (status == 1) 0 else 1, deviceName, position)
    }


    /**
     * Stores the confirmed state in the row and shows "started" for 1, "closed" for anything else.
     */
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

    /**
     * Only "ecq", "auto" and "manu" update the row and show a toast; any other mode just redraws.
     */
    override fun deviceModeSuccess(mode: String, position: Int) {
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

    /**
     * Curtain open, close and stop go through the presenter. The matching success callbacks show a
     * toast and redraw; stop also stores the returned status.
     */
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

    /**
     * Acts only while a pull refresh is running, so background loads leave the spinner alone. It
     * also asks the group adapter to update.
     */
    override fun refreshSuccess() {
        if (refreshLayout!!.isRefreshing) {
           refreshLayout!!.finishRefresh(true)
            groupAdapter?.updateGroup()
        }

    }


    /**
     * Falls back to the empty state only when no device list has been loaded yet.
     */
    override fun refreshFailed() {
        if (refreshLayout!!.isRefreshing) {
            refreshLayout!!.finishRefresh(false)
        }
        if (deviceList != null&&deviceList!!.size>0) {

        }else{
            initEmpty(false)
        }
    }

    override fun controlLight(userId: String?, item: MyDeviceBean, status: Int, position: Int) {
      mPresenter!!.controlLight(userId,item,status,position)
    }

    /**
     * The light status is stored in the row. 1 shows "started", 0 shows "closed", and any other
     * value shows the info_22001 message.
     */
    override fun controlLightSuccess(position: Int, status: Int) {
       myDeviceAdapter?.run {
           (data[position] as MyDeviceBean).status  = status
           updateDeviceIcon_1()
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

    /**
     * The mode buttons change the mode in two steps: this sends the child-lock request with value
     * 0, and chilidLockSuccess then sends the mode request for the same device.
     */
    override fun setChildLock(deviceId: String, mode: String, position: Int) {
        mPresenter!!.setChildLock((context!!.applicationContext as BaseApplication).phone,deviceId,0,mode,position)
    }

    override fun chilidLockSuccess(status: Boolean, mode: String, position: Int, deviceId: String) {
        requestDeviceMode(deviceId,mode,position)
    }

    /**
     * A network failure also shows the one-time guide cover, so a first launch without network
     * still sees it.
     */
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

    /**
     * Only these codes show a message; 401 resets the login, and other codes are ignored.
     */
    override fun otherRequestInfo(code: Int, msg: String) {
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

    /**
     * The recycler stays visible so the header (group label and add button) is still reachable.
     * The adapter is emptied only once after a gateway deletion.
     */
    private fun initEmpty(isSelecte: Boolean){
        this.recyclerView!!.visibility = View.VISIBLE
        this.empptyLayout!!.visibility = View.VISIBLE
        this.myDevice!!.isSelected = isSelecte
        this.addDevice!!.visibility = View.GONE
        if(this.isDeleteGateway){
            this.myDeviceAdapter!!.setNewData(null)
            this.isDeleteGateway = false
        }
    }

    private fun initNoEmpty(isSelecte: Boolean){
        this.recyclerView!!.visibility = View.VISIBLE
        this.empptyLayout!!.visibility = View.GONE
        this.myDevice!!.isSelected = isSelecte
        this.addDevice!!.visibility = View.VISIBLE
    }

    /**
     * Toggles one panel and its arrow together. The panel must be non-null, since the first line
     * dereferences it with !!.
     */
    private fun initExtendView(extendLayout: LinearLayout?, itemPull: ImageView){
        if(extendLayout!!.visibility == View.GONE){
            extendLayout.visibility = View.VISIBLE
            extendLayout.isEnabled = true
            itemPull.isSelected = true
        }else{
            extendLayout.visibility = View.GONE
            extendLayout.isEnabled = false
            itemPull.isSelected = false
        }
    }

    /**
     * 修改名称的dialog
     * @param deviceName 修改的当前名字
     * @param tag 123修改设备名称，124修改开关标签，125修改门锁标签
     */
    private fun createDeviceNameDialog(deviceName: String, tag: Int){
        // The dialog and its listeners are built once and reused, so the confirm listener reads
        // the tag of the latest call from a field, not the parameter captured by the first call.
        this.modifyTag = tag
        // Built once; later calls only refill the text and show the dialog again. The cancel
        // button is routed to onClick by its id.
        if(deviceNameDialog == null){
            val builder = AlertDialog.Builder(context, R.style.dialog_1)
            val view = View.inflate(context, R.layout.dialog_common, null)
            val title = view.findViewById<TextView>(R.id.commonDialog_title)
            inputDeviceName = view.findViewById(R.id.commonDialog_input)
            val confirm = view.findViewById<TextView>(R.id.commonDialog_confirm)
            val cancel = view.findViewById<TextView>(R.id.commonDialog_cancel)
            title.setText(R.string.input_deviceName)
            confirm.setOnClickListener {
                // A blank name shows a toast and leaves the dialog open.
                val inputName = inputDeviceName!!.text.toString().trim()
                if(TextUtils.isEmpty(inputName)){
                    CommonUtil.showToast((context!!.applicationContext as BaseApplication), R.string.input_deviceName)
                }else{
                    // A tag other than 123, 124 or 125 does nothing on confirm.
                    when(modifyTag){
                        123 -> {
                            requesModifyDeviceName(inputDeviceName!!.text.toString().trim(), modifyDeviceId, modifyPosition)
                        }
                        124 -> {
                            requestModifySwitchTag(inputDeviceName!!.text.toString().trim(), modifyDeviceId, modifyPosition)
                        }
                        125 -> {
                            requestModifyLockTag(inputDeviceName!!.text.toString().trim(), modifyDeviceId, modifyPosition)
                        }
                    }
                }
            }
            cancel.setOnClickListener(this)

            builder.setView(view)
            deviceNameDialog = builder.create()
            deviceNameDialog!!.setOnDismissListener {
                inputDeviceName!!.setText("")
            }
        }
        inputDeviceName!!.setText(deviceName)
        if(!TextUtils.isEmpty(deviceName)){
            // Puts the cursor after the current name.
            inputDeviceName!!.setSelection(deviceName.length)
        }
        deviceNameDialog!!.show()
    }

    /**输入开锁密码的Dialog*/
    private fun createLockDialog(deviceIndex: Int, lockData: MyDeviceBean?, position: Int, isConnect: Boolean){
        // These four fields are the only way the reused confirm listener learns which lock and
        // channel to use.
        this.isConnec_l = isConnect
        this.deviceIndex_l = deviceIndex
        this.lockData_l = lockData
        this.position_l = position
        if(lockPwdDialog == null){
            val builder = AlertDialog.Builder(context, R.style.dialog_1)
            val view = View.inflate(context, R.layout.dialog_lock_pwd, null)
            inputLockPwd = view.findViewById(R.id.lockPwd_input)
            val confirm = view.findViewById<TextView>(R.id.lockPwd_confirm)
            val cancel = view.findViewById<TextView>(R.id.lockPwd_cancel)
            confirm.setOnClickListener {
                val pwd = inputLockPwd!!.text.toString().trim()
                if(TextUtils.isEmpty(pwd)){
                    CommonUtil.showToast((context!!.applicationContext as BaseApplication), R.string.input_lock_pwd)
                }else {
                    // If the probe answered, the unlock goes straight to the gateway. The command
                    // starts with byte 0xA8 followed by the characters of "666666" plus the
                    // password. Example: password "1234" makes a 10-character command and an
                    // 11-byte array.
                    if(isConnec_l){
                        val cmd = "666666${inputLockPwd!!.text.toString().trim()}"
                        val result = ByteArray(cmd.length + 1)
                        result[0] = 0xA8.toByte()
                        var i = 1
                        // each char is truncated to its low byte
                        for (res in cmd) {
                            result[i++] = res.toInt().toByte()
                        }
                        // deviceIndex_l is cut to its low 8 bits by toByte().
                        val mCMD = CMDCreater.fill_CMD_NODE_CONTROL(deviceIndex_l.toByte(), 0x7A.toByte(), result)
                        MyService.getInstance().sendMsg(mCMD)
                    }else{
                        // Without gateway contact, the same prefixed password goes through the
                        // presenter to the server.
                        val pwd2 = "666666${inputLockPwd!!.text.toString()
                                .trim()}"
                        openDoorLock((context!!.applicationContext as BaseApplication).phone, lockData_l, pwd2, position_l)
                    }
                    // devRec_fingerLockOpen hides this progress dialog when the gateway answers.
                    showMyProgressDialog()
                    lockPwdDialog?.dismiss()
                }
            }
            cancel.setOnClickListener {
                lockPwdDialog?.dismiss()
            }
            builder.setView(view)
            lockPwdDialog = builder.create()
            // Clears the typed password whenever the dialog closes.
            lockPwdDialog!!.setOnDismissListener {
                inputLockPwd!!.setText("")
            }
        }
        lockPwdDialog!!.show()
    }

    /**选择设备分组*/
    private fun createGroupDialog(){
        // A three-column grid of groups that shares groupAdapter with groupSuccess, so groups
        // loaded before or after appear in it.
        val view = View.inflate((context!!.applicationContext as BaseApplication), R.layout.dialog_select_group, null)
        val selectRecycler = view.findViewById<RecyclerView>(R.id.selecteGroup_recycler)
        val mLayoutManager = GridLayoutManager((context!!.applicationContext.applicationContext as BaseApplication), 3)
        mLayoutManager.setAutoMeasureEnabled(true)
        selectRecycler.layoutManager = mLayoutManager
        if(groupAdapter == null){
            groupAdapter = GroupAdapter(R.layout.item_selecte_group, groups)
            groupAdapter!!.setOnMyClickListener(GroupClickLisener())
        }
        selectRecycler.adapter = groupAdapter
        val builder = AlertDialog.Builder(context, R.style.dialog_1)
        builder.setView(view)
        groupDialog = builder.create()
    }

    /**
     * The dialog cannot be closed by an outside touch; only the two buttons, routed through
     * onClick, close it.
     */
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
    private fun checkUpdate(){
        // The request body (phone as user_id, device type 2) is built on the io thread because of
        // subscribeOn, and the response is handled on the main thread.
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
                                // Updates only when the server version_id is above the installed
                                // versionCode. Example: installed 12 and server 13 show the dialog
                                // unless "updateApp_13" is already true.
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
                                        // Sets the flag once the dialog is shown, so each server
                                        // version is offered once. It also saves version_id for
                                        // goUpdate's check.
                                        SPUtils.put(context.applicationContext as BaseApplication, "updateApp_" + it.data!!.version_id, true, "")
                                        SPUtils.put(context.applicationContext as BaseApplication, "update_versionCode",it.data!!.version_id,"")
                                    }
                                }
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                            }

                        }
                    }
                }, Consumer<Throwable> { it.printStackTrace() })
    }
    /**
     * Installs an apk that is already downloaded if its versionCode is at least the saved
     * update_versionCode. Example: saved 13 and file 12 start a new download.
     */
    private fun goUpdate() {
        val path = FileUtils.getDownLoadPath(context.applicationContext as BaseApplication) + "mimevel.apk"
        val file = File(path)
        if (file.exists()) {
            val pi = (context.applicationContext as BaseApplication).packageManager.getPackageArchiveInfo(file.absolutePath,
                    PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                // The default 0 lets any readable apk pass when no update version has been saved.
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
            // No gateway found: the heartbeat loop starts in 800 ms, and with no usable socket it
            // scans again.
            sendXintiao(800)
            CommonUtil.println("haha34568   ===========>  "+ 1+"  集合为空")
        }
    }

    /**
     *连接网关结果的回调
     */
    override fun gwRec_connectGateway_result(b: Boolean) {
        // On success the ID and IP are saved, plus the IP under the ID itself as key. Then the
        // gateway device list is requested with status 2.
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
        // Posts the result both as a Boolean and as the string "true" or "false", for subscribers
        // of either type.
        EventBus.getDefault().post(b)
        EventBus.getDefault().post(""+b)
        // Starts or restarts the heartbeat after 8600 ms whatever the result, so a failed
        // connection is retried by a scan.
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
            // A failed heartbeat closes the socket; the next runnable tick sees no usable socket
            // and scans again.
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

    /**
     * Begins a walk through the gateway's devices, one at a time, by asking for the type of the
     * first index. Each answer in devRec_deviceTypeAndStatus asks for the next one.
     */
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

    override fun devRec_deviceTypeAndStatus(deviceIndex: Int, deviceType: Byte, deviceStatus: Int) {
        // Asks for the next index in list order. Example: list [5, 9, 12] asks for 9 after 5, then
        // 12 after 9, and 12 is the last.
        if (list!!.indexOf(deviceIndex) < deviceCount - 1) {
            val newId = list!![list!!.indexOf(deviceIndex) + 1]
            Dev_Manager.dev_get_deviceType(newId)
        }

        val request_status = SPUtils.get(context.applicationContext as BaseApplication,"request_status",-1,"") as Int
        // When the last index answers, status 1 (set by a new device joining) posts "addSwitches"
        // and resets to -1, while status 2 posts "updateSwitchList" and stays.
        if(list!!.indexOf(deviceIndex) == deviceCount - 1){
            if(request_status == 1){
                EventBus.getDefault().post("addSwitches")
                SPUtils.put(context.applicationContext as BaseApplication,"request_status",-1,"")
            }else if(request_status == 2){
                EventBus.getDefault().post("updateSwitchList")
            }
        }
    }

    override fun devRec_deviceInfo(deviceInfo: Device) {
        // Each device info reply is answered with a control call using value 1.
        Dev_Manager.dev_control_device(deviceInfo.getDeviceIndex(), deviceInfo.getSwitchIndex(), deviceInfo.getDeviceType(), 1)
        CommonUtil.println("haha3456   ===========>  12  ")
    }


    override fun devRec_newDeviceJoin(deviceIndex: Device) {
        // Marks the next list walk as "new device", so its end posts "addSwitches".
        SPUtils.put(context?.applicationContext as BaseApplication, "request_status", 1, "")
        EventBus.getDefault().post(deviceIndex)
    }

    override fun devRec_deviceStatusChange(deviceIndex: Int, deviceStatus: Int) {
        // The shared device record is updated first, if MyService knows this index.
        var device = MyService.allDevice[deviceIndex]
        if (device != null) {
            device.setDeviceStatus(deviceStatus)
            device.parseDeviceName()
            device.parseDeviceInfo()
        }
        var switchBean = SwitchBean()
        switchBean.deviceIndex = deviceIndex
        // Treats the status as a 4-bit mask: bit 0 is switch 0 up to bit 3 for switch 3. Example:
        // 6 = 0110 turns on switches 1 and 2. -1 marks all four -1, and values outside -1..15
        // leave the SwitchBean defaults.
        when (deviceStatus) {
            -1 -> {
                switchBean.switchIndex0 = -1
                switchBean.switchIndex1 = -1
                switchBean.switchIndex2 = -1
                switchBean.switchIndex3 = -1

            }
            0 -> {
                switchBean.switchIndex0 = 0
                switchBean.switchIndex1 = 0
                switchBean.switchIndex2 = 0
                switchBean.switchIndex3 = 0
            }
            1 -> {
                switchBean.switchIndex0 = 1
                switchBean.switchIndex1 = 0
                switchBean.switchIndex2 = 0
                switchBean.switchIndex3 = 0
            }
            2 -> {
                switchBean.switchIndex0 = 0
                switchBean.switchIndex1 = 1
                switchBean.switchIndex2 = 0
                switchBean.switchIndex3 = 0
            }
            3 -> {
                switchBean.switchIndex0 = 1
                switchBean.switchIndex1 = 1
                switchBean.switchIndex2 = 0
                switchBean.switchIndex3 = 0
            }
            4 -> {
                switchBean.switchIndex0 = 0
                switchBean.switchIndex1 = 0
                switchBean.switchIndex2 = 1
                switchBean.switchIndex3 = 0
            }
            5 -> {
                switchBean.switchIndex0 = 1
                switchBean.switchIndex1 = 0
                switchBean.switchIndex2 = 1
                switchBean.switchIndex3 = 0
            }
            6 -> {
                switchBean.switchIndex0 = 0
                switchBean.switchIndex1 = 1
                switchBean.switchIndex2 = 1
                switchBean.switchIndex3 = 0
            }
            7 -> {
                switchBean.switchIndex0 = 1
                switchBean.switchIndex1 = 1
                switchBean.switchIndex2 = 1
                switchBean.switchIndex3 = 0
            }
            8 -> {
                switchBean.switchIndex0 = 0
                switchBean.switchIndex1 = 0
                switchBean.switchIndex2 = 0
                switchBean.switchIndex3 = 1
            }
            9 -> {
                switchBean.switchIndex0 = 1
                switchBean.switchIndex1 = 0
                switchBean.switchIndex2 = 0
                switchBean.switchIndex3 = 1
            }
            10 -> {
                switchBean.switchIndex0 = 0
                switchBean.switchIndex1 = 1
                switchBean.switchIndex2 = 0
                switchBean.switchIndex3 = 1
            }
            11 -> {
                switchBean.switchIndex0 = 1
                switchBean.switchIndex1 = 1
                switchBean.switchIndex2 = 0
                switchBean.switchIndex3 = 1
            }
            12 -> {
                switchBean.switchIndex0 = 0
                switchBean.switchIndex1 = 0
                switchBean.switchIndex2 = 1
                switchBean.switchIndex3 = 1
            }
            13 -> {
                switchBean.switchIndex0 = 1
                switchBean.switchIndex1 = 0
                switchBean.switchIndex2 = 1
                switchBean.switchIndex3 = 1
            }
            14 -> {
                switchBean.switchIndex0 = 0
                switchBean.switchIndex1 = 1
                switchBean.switchIndex2 = 1
                switchBean.switchIndex3 = 1
            }
            15 -> {
                switchBean.switchIndex0 = 1
                switchBean.switchIndex1 = 1
                switchBean.switchIndex2 = 1
                switchBean.switchIndex3 = 1
            }
            else -> {
            }
        }
        // Posted before the gateway check, so subscribers get the bean even when no gateway ID is
        // known.
        EventBus.getDefault().post(switchBean)

        // With no gateway ID in memory or preferences, the list rows are left unchanged.
        if (TextUtils.isEmpty(gatewayId)) {
            gatewayId = SPUtils.get(context!!.applicationContext, "gateway_id", "", "") as String
        }
        if (TextUtils.isEmpty(gatewayId)) {
            return
        }
        if (myDeviceAdapter != null) {
            val data = myDeviceAdapter!!.data
            for (j in 0 until data.size) {
                // Only rows on the current gateway with this device_index change. switch_index
                // picks the bit, for example status 5 sets a row with switch_index 2 to 1.
                if (gatewayId == data[j].gate_id) {
                    if (data[j].device_index == switchBean.deviceIndex) {
                        when (data[j].switch_index) {
                            0 -> data[j].status = switchBean.switchIndex0
                            1 -> data[j].status = switchBean.switchIndex1
                            2 -> data[j].status = switchBean.switchIndex2
                            3 -> data[j].status = switchBean.switchIndex3
                        }
                    }
                }
            }
            myDeviceAdapter?.updateDeviceIcon_1()
        }
    }



    override fun devRec_deviceID(type: Int, id: ByteArray) {
        // This callback and the other devRec_, zoneRec_, sceneRec_ and miscRec_ callbacks that
        // follow (except devRec_fingerLockOpen) only log a marker number.
        CommonUtil.println("haha3456   ===========>  15  ")
    }

    override fun devRec_shorCutDeviceInfo(info: ByteArray) {
        CommonUtil.println("haha3456   ===========>  16  ")
    }

    override fun devRec_devieUpdateInfo(result1: Int, result2: Int) {
        CommonUtil.println("haha3456   ===========>  17  ")
    }

    override fun devRec_deviceTimingInfo(isSuccess: Boolean) {
        CommonUtil.println("haha3456   ===========>  18  ")
    }

    override fun devRec_deviceMacAddress(mac: ByteArray) {
        CommonUtil.println("haha3456   ===========>  19  ")
    }

    override fun devRec_allSensorDefenceStatus(hashMap: HashMap<Int, Int>) {
        CommonUtil.println("haha3456   ===========>  20  ")
    }

    override fun devRec_allSensorDefenceChange(id: ByteArray) {
        CommonUtil.println("haha3456   ===========>  21  ")
    }

    override fun devRec_sensorDefenceChange(deviceIndex: Int, defence: Int) {
        CommonUtil.println("haha3456   ===========>  22  ")
    }

    override fun devRec_sensorAlarm(deviceIndex: Int, door: Int) {
        CommonUtil.println("haha3456   ===========>  23  ")
    }

    override fun devRec_envSensorStatusChangeInfo(deviceIndex: Int, defence: Int, status: Int, temp: Int, hum: Int, bright: Int) {
        CommonUtil.println("haha3456   ===========>  24  ")
    }

    override fun devRec_envSensorsInfo(hashMap: HashMap<Int, IntArray>) {
        CommonUtil.println("haha3456   ===========>  25  ")
    }

    override fun devRec_k16SwitchInfo(id: Int, info: ByteArray) {
        CommonUtil.println("haha3456   ===========>  26  ")
    }

    override fun devRec_braceletStatusInfo(info: ByteArray) {
        CommonUtil.println("haha3456   ===========>  27  ")
    }

    override fun devRec_fingerLockOpen(id: Int, status: IntArray) {
        CommonUtil.println("haha3456   ===========>  28  ")
        hideMyProgressDialog()
        // Toasts are shown only when status[0] is 1: status[1] of 1 shows "unlocked", 2 shows
        // "wrong password". The array then needs at least two elements.
        if (status[0] == 1) {
            if (status[1] == 1) {
                CommonUtil.showToast(activity!!.applicationContext, "已开锁")
            } else if (status[1] == 2) {
                CommonUtil.showToast(activity!!.applicationContext, "密码错误")
            }
            hideMyProgressDialog()
        }
    }


    override fun devRec_cipherLockOpen(id: Int, isOpen: Boolean, bigEndian: String) {
        CommonUtil.println("haha3456   ===========>  29  ")
    }

    override fun devRec_cipherLockRecord(arrayListMsg: ArrayList<ByteArray>) {
        CommonUtil.println("haha3456   ===========>  30  ")
    }


    override fun devRec_lockControlResult(lockDeviceIndex: Int, isLockOpen: Boolean) {
        CommonUtil.println("haha3456   ===========>  31  ")
    }

    override fun devRec_adminiLockControlResult(lockStatus: Int, isLockOpen: Boolean, result: ByteArray) {
        CommonUtil.println("haha3456   ===========>  32  ")
    }

    override fun devRec_bgMusicInfo(settingByte: Int, action: ByteArray) {
        CommonUtil.println("haha3456   ===========>  33  ")
    }

    override fun devRec_centralAirInfo(infoByte: Int, action: ByteArray) {
        CommonUtil.println("haha3456   ===========>  34  ")
    }

    override fun devRec_infraredInfo(infoByte: Int, action: ByteArray) {
        CommonUtil.println("haha3456   ===========>  35  ")
    }

    override fun zoneRec_zoneList(zoneList: ArrayList<Int>) {
        CommonUtil.println("haha3456   ===========>  36  ")
    }

    override fun zoneRec_zoneInfo(zone: Room) {
        CommonUtil.println("haha3456   ===========>  37  ")
    }

    override fun zoneRec_newZone(zoneIndex: Int) {
        CommonUtil.println("haha3456   ===========>  38  ")
    }

    override fun sceneRec_sceneList(sceneList: ArrayList<Int>) {
        CommonUtil.println("haha3456   ===========>  39  ")
    }

    override fun sceneRec_sceneInfo(scene: Scene) {
        CommonUtil.println("haha3456   ===========>  40  ")
    }

    override fun sceneRec_newScene(sceneIndex: Int) {
        CommonUtil.println("haha3456   ===========>  41  ")
    }

    override fun sceneRec_protectIndexs(info: ByteArray) {
        CommonUtil.println("haha3456   ===========>  42  ")
    }

    override fun sceneRec_protectInfo(info: ByteArray) {
        CommonUtil.println("haha3456   ===========>  43  ")
    }

    override fun sceneRec_sceneTimingInfo(sceneIndex: Int, info: ByteArray) {
        CommonUtil.println("haha3456   ===========>  44  ")
    }

    override fun miscRec_linkageInfo(deviceIndex: Int, value1: Boolean, value2: Int) {
        CommonUtil.println("haha3456   ===========>  45  ")
    }

    override fun miscRec_deviceToSceneResult(deviceIndex: Int, isAdd: Boolean) {
        CommonUtil.println("haha3456   ===========>  46  ")
    }

    /*****************定时心跳*******************/
    private fun sendXintiao(int: Int)
    {
        // Does nothing after onDestroyView because handler is null. Repeated posts collapse to one
        // loop when the runnable runs.
        handler?.postDelayed(runnable,int.toLong())//每隔xx毫秒取一次
}

    private fun cancelXintiao()
    {
        handler!!.removeCallbacksAndMessages(null)
    }
    /*****************定时心跳*******************/


    ///////////////////////////////////////eventbus//////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventbus(msg: String) {
        // String events: the heartbeat messages restart the loop with different delays,
        // "setMyService" makes this fragment MyService's callback target again, and the rest
        // reload devices or groups.
        when(msg){
            "switchNameModifySuccess"->//设备昵称修改成功
            {
               requesDevices(false)
            }
            "sendXintiao"->//心跳
            {
               sendXintiao(5200)
            }
            "xintiao"->//心跳
            {
            sendXintiao(2000)
            }
            "xintiao_1"->//心跳
            {
                sendXintiao(1000)
            }
            "setMyService"->
            {
                var tmp = MyService.getInstance()
                tmp.alkInit(weakReference!!.get())//初始化sdk，登陆网关
            }
            "getDevices"->//请求设备
            {
               requesDevices(false)
            }
            "addDeviceSuccess"->//添加设备成功刷新内存设备
            {
                requesDevices(true)
            }
            "deleSwitchSuccess"->//删除开关成功
            {
               requesDevices(true)
            }
            "addGroupSuccess"->//添加群组成功
            {
               requestGroup(false)
            }
            "modifyGroupSuccess"->//修改群组昵称成功
            {
                requestGroup(false)
            }
            "sync_gateway"->//网关同步
            {
                requesDevices(true)
            }
            "clearSwitchDevices"->//清空开关重新请求
            {
                requesDevices(true)
            }
            "gatewayDeleteSuccess"-> {
                // The reload that follows clears the adapter through initEmpty if the list comes
                // back empty.
                isDeleteGateway = true
                requesDevices(false)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventbus(deleteGroup: DeleteGroup) {
        // The +1 skips the synthetic "all" entry at index 0. Example: deletePosition 0 removes
        // adapter item 1. Nothing is removed when only "all" is present.
        groups?.let {
            if (it.size > 1) {
                groupAdapter!!.remove(deleteGroup.deletePosition + 1)
            }
        }
    }


///////////////////////////////////////eventbus//////////////////////////////////////////////////

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun handEventbus(deviceModel: DeleteDeviceModel?) {
            /*删除设备*/
            deviceModel?.let {

                // Restores the full list before removing deletePosition, so the index refers to
                // the unfiltered order.
                myDeviceAdapter!!.let {
                    it.isFilterDevice()
                    it.setNewData(deviceList)
                }

                groupAdapter?.let {
                    it.updateGroup()
                }

                myDeviceAdapter!!.remove(deviceModel.deletePosition)

                // The empty check reads the deviceList field, not the adapter rows left after the
                // removal.
                if (deviceList != null && deviceList!!.size > 0) {
                    initNoEmpty(true)
                } else {
                    initEmpty(false)
                }

            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun handEventbus(curtainModel: CurtainModel) {
            /*刷新窗帘状态*/
            if (curtainModel.position != -1) {
                // Position -1 means the event names no row.
                myDeviceAdapter!!.data[curtainModel.position].status = curtainModel.status
                myDeviceAdapter!!.updateDeviceIcon_1()
            }
        }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventbus(detailModel: TempDetailModel) {
            /*温度变化立刻显示*/
        if (detailModel.position != -1) {
            // Copies temperature, on/off and mode into the row at once, so the screen doesn't wait
            // for a reload.
            myDeviceAdapter!!.data[detailModel.position].temperature = detailModel.curTemp
            myDeviceAdapter!!.data[detailModel.position].on_off = detailModel.onOff
            myDeviceAdapter!!.data[detailModel.position].model = detailModel.deviceMode
            myDeviceAdapter!!.updateDeviceIcon_1()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventbus(switchBus: DeleteSwitchBus?) {
            /*monitor 网关data回调*/
        if (switchBus != null) {
            // Switches to the gateway named in the event. The connection result goes through
            // gwRec_connectGateway_result, which saves it on success.
            gatewayId=switchBus.gatewayID
            gatewayIp=switchBus.gatewayIP
            GW_Manager.gw_connect_gateway(gatewayIp, 8018)
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventbus(deleteSwitchBus_1: DeleteSwitchBus_1?) {
        if(deleteSwitchBus_1!=null){
            myDeviceAdapter!!.data[myDeviceAdapter!!.data.size-1].switchList
            // Removes, from the last row's switchList, every entry with the given device_index.
            // iterator.remove avoids ConcurrentModificationException.
            val iterator=myDeviceAdapter!!.data[myDeviceAdapter!!.data.size-1].switchList.iterator()
            while (iterator.hasNext()){
                if(deleteSwitchBus_1.device_index==iterator.next().device_index){
                    iterator.remove()
                }
            }
        }
    }

        /**
         * Schedules the first polling run; after that refreshRunnable repeats itself every 4600
         * ms.
         */
        private fun refreshData(delayTime: Int) {
            refreshHandler.postDelayed(refreshRunnable, delayTime.toLong())
        }

        private fun cancelRefresh() {/*停止数据的轮询*/
            refreshHandler.removeCallbacksAndMessages(null)
        }

        /**
         * When scrolling stops, the second attached child is taken as the current row. A new
         * current row collapses the previous row's panels and arrow.
         */
        private inner class MyOnScrollListener : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when(newState){
                    RecyclerView.SCROLL_STATE_IDLE->{
                        //取第二个可见子项作为当前项
                        recyclerView!!.getChildAt(1).let {child->
                            val position=recyclerView.getChildLayoutPosition(child)
                            CommonUtil.println("haha234qw  itemPosition:  "+recyclerView.getChildLayoutPosition(child))
                            if(position!=beforePosition){
                                if(pullIcon!=null){
                                    pullIcon!!.isSelected=false
                                    pullIcon!!.visibility=View.GONE
                                }
                                if(extendView_1!=null){
                                    extendView_1!!.visibility=View.GONE
                                    extendView_1!!.isEnabled=false
                                }
                                if(extendView_2!=null){
                                    extendView_2!!.visibility=View.GONE
                                    extendView_2!!.isEnabled=false
                                }
                                if(extendView_3!=null){
                                    extendView_3!!.visibility=View.GONE
                                    extendView_3!!.isEnabled=false
                                }
                            }
                            // The arrow of the new current row is shown, except on
                            // light_switch_channel rows, which hide it again.
                            beforePosition=position
                            pullIcon=child.findViewById<View>(R.id.mainDevice_pull) as ImageView
                            pullIcon!!.visibility=View.VISIBLE
                            if(pullIcon!=null){
                                if("light_switch_channel"== myDeviceAdapter!!.data[position].device_type){
                                    pullIcon!!.visibility=View.GONE
                                }
                            }
                        }
                    }
                }
            }

        }

    // Routes child-view clicks in the device list to the matching device actions.
    private inner class MyItemOnClickListener() : OnItemClickListener() {

        override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        }

        /**
         * Dispatches by the id of the tapped child view; the row is taken from the adapter at
         * position.
         */
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            super.onItemChildClick(adapter, view, position)
            when (view.id) {

                // The rename fields are set before the dialog opens because its confirm listener
                // reads them. Tag 124 is for light channels, 125 for locks, 123 for everything
                // else.
                R.id.mainDevice_modify -> {//edit dialog
                    val myDeviceBean: MyDeviceBean = adapter.getItem(position) as MyDeviceBean
                    modifyDeviceId = myDeviceBean.device_id
                    modifyPosition = position

                    if ("light_switch_channel" == myDeviceBean.device_type) {
                        //light
                        this@MainFragment.createDeviceNameDialog(myDeviceBean.tag, 124)
                    } else if ("lock" == myDeviceBean.device_type) {
                        //lock
                        this@MainFragment.createDeviceNameDialog(myDeviceBean.tag, 125)
                    } else {
                        this@MainFragment.createDeviceNameDialog(myDeviceBean.tag, 123)
                    }

                }

                R.id.mainDevice_pull -> {//extend
                    val myDeviceBean: MyDeviceBean = adapter.getItem(position) as MyDeviceBean
                    val itemPull = view.findViewById<View>(R.id.mainDevice_pull) as ImageView
                    // The panels are looked up three parents above the arrow, so the row layout
                    // must keep that nesting.
                    val itemView = itemPull.parent.parent.parent as View
                    extendView_1 = itemView.findViewById<View>(R.id.mainDevice_exten1) as LinearLayout
                    extendView_2 = itemView.findViewById<View>(R.id.mainDevice_exten2) as LinearLayout
                    extendView_3 = itemView.findViewById<View>(R.id.mainDevice_exten3) as LinearLayout?
                    when (myDeviceBean.device_type) {
                        "cloth_curtain" -> {
                            extendView_1!!.visibility = View.GONE
                            extendView_3!!.visibility = View.GONE
                            initExtendView(extendView_2, itemPull)
                        }

                        "light_switch_channel" -> {
                            extendView_1!!.visibility = View.GONE
                            extendView_2!!.visibility = View.GONE
                            initExtendView(extendView_3, itemPull)
                        }

                        "heater" -> {
                            extendView_2!!.visibility = View.GONE
                            extendView_3!!.visibility = View.GONE
                            initExtendView(extendView_1, itemPull)
                        }
                        "roller_blinds" -> {
                            extendView_1!!.visibility = View.GONE
                            extendView_3!!.visibility = View.GONE
                            initExtendView(extendView_2, itemPull)
                        }
                    }
                }

                R.id.mainDevice_switch -> {//Switch
                    val myDeviceBean: MyDeviceBean = adapter.getItem(position) as MyDeviceBean
                    requestSwitch(myDeviceBean.device_id, myDeviceBean.on_off, myDeviceBean.tag, position)

                }

                // The plan, manual and energy buttons all go through setChildLock, which chains on
                // to requestDeviceMode.
                R.id.mainDevice_plan -> {//timing
                    val myDeviceBean: MyDeviceBean = adapter.getItem(position) as MyDeviceBean
                    this@MainFragment.setChildLock(myDeviceBean.device_id, "auto", position)
                }

                R.id.mainDevice_manual -> {//Manual
                    val myDeviceBean: MyDeviceBean = adapter.getItem(position) as MyDeviceBean
                    this@MainFragment.setChildLock(myDeviceBean.device_id, "manu", position)
                }

                R.id.mainDevice_enery -> {//energy saving
                    val myDeviceBean: MyDeviceBean = adapter.getItem(position) as MyDeviceBean
                    this@MainFragment.setChildLock(myDeviceBean.device_id, "ecq", position)
                }

                R.id.mainDevice_open -> {//open curtain
                    val myDeviceBean: MyDeviceBean = adapter.getItem(position) as MyDeviceBean
                    // Open and close refuse offline curtains with a toast; stop has no such check.
                    if (!myDeviceBean.is_online) {
                        CommonUtil.showToast(this@MainFragment.activity!!.applicationContext, R.string.unOnline)
                    } else {
                        this@MainFragment.openCurtain(myDeviceBean.device_id, myDeviceBean.tag, position)
                    }
                }

                R.id.mainDevice_stop -> {//stop curtain
                    val myDeviceBean: MyDeviceBean = adapter.getItem(position) as MyDeviceBean
                    this@MainFragment.stopCurtain(myDeviceBean.device_id, myDeviceBean.tag, position)
                }

                R.id.mainDevice_close -> {//close curtain
                    val myDeviceBean: MyDeviceBean = adapter.getItem(position) as MyDeviceBean
                    if (!myDeviceBean.is_online) {
                        CommonUtil.showToast(this@MainFragment.activity!!.applicationContext, R.string.unOnline)
                    } else {
                        this@MainFragment.closeCurtain(myDeviceBean.device_id, myDeviceBean.tag, position)
                    }
                }

                R.id.mainDevice_openLight -> {//light on
                    val myDeviceBean: MyDeviceBean = adapter.getItem(position) as MyDeviceBean
                        this@MainFragment.controlLight(
                            (context!!.applicationContext as BaseApplication).phone, myDeviceBean, 1, position
                        )
                }

                R.id.mainDevice_closeLight -> {//light off
                    val myDeviceBean: MyDeviceBean = adapter.getItem(position) as MyDeviceBean
                        this@MainFragment.controlLight(
                            (context!!.applicationContext as BaseApplication).phone, myDeviceBean, 0, position
                        )
                }

                // A tap on the row body toggles light channels, opens a detail screen with
                // position and the Serializable bean for curtains, blinds and heaters, and opens
                // the password dialog for locks.
                R.id.mainDevice_itemView -> {
                    val myDeviceBean: MyDeviceBean = adapter.getItem(position) as MyDeviceBean
                    when (myDeviceBean.device_type) {

                        "light_switch_channel" -> {
                            if (myDeviceBean!!.is_online) {
                                // Status 1 sends 0 and status 0 sends 1. Any other status, or an
                                // offline light, shows info_22001.
                                if (myDeviceBean!!.status == 1) {
                                    this@MainFragment.controlLight((context!!.applicationContext as BaseApplication).phone, myDeviceBean, 0, position)
                                } else if (myDeviceBean!!.status == 0) {
                                    this@MainFragment.controlLight((context!!.applicationContext as BaseApplication).phone, myDeviceBean, 1, position)
                                } else {
                                    CommonUtil.showToast(activity!!.applicationContext, R.string.info_22001)
                                }

                            } else {
                                CommonUtil.showToast(activity!!.applicationContext, R.string.info_22001)
                            }
                        }

                        "roller_blinds" -> {
                            val intent = Intent(this@MainFragment.context, ShutterDetailActivity::class.java)
                            intent.putExtra("position", position)
                            intent.putExtra("deviceInfo", myDeviceBean as Serializable)
                            this@MainFragment.startActivity(intent)
                        }

                        "cloth_curtain" -> {
                            val intent = Intent(this@MainFragment.context, CurtainDetailActivity::class.java)
                            intent.putExtra("position", position)
                            intent.putExtra("deviceInfo", myDeviceBean as Serializable)
                            this@MainFragment.startActivity(intent)
                        }

                        "heater" -> {
                            val intent = Intent(this@MainFragment.context, DeviceDetailActivity::class.java)
                            intent.putExtra("position", position)
                            intent.putExtra("deviceInfo", myDeviceBean as Serializable)
                            this@MainFragment.startActivity(intent)

                        }

                        "lock" -> {
                            // The UDP probe runs only for a lock on the current gateway when that
                            // gateway has reported devices. Otherwise the dialog opens with
                            // isConnect false, which uses the server path.
                            if (myDeviceBean.gate_id == gatewayId && !isGatewayNoDevice) {

                                this@MainFragment.handleGatewayCommunicate(myDeviceBean, position)
                            } else {
                                this@MainFragment.createLockDialog(myDeviceBean.device_index, myDeviceBean, position, false)

                            }
                        }
                    }
                }
            }
        }
    }

    private inner class GroupClickLisener : GroupAdapter.OnMyClickListener {

        /**
         * Only one group cell stays selected: the previous one is cleared before the tapped one is
         * marked.
         */
        override fun onItemChildClic(position: Int, view: View?, item: GroupGet.GroupsBean) {
            if (view != null) {
                itemGroupView?.isSelected = false//取消上一次处于选中的图标
                itemGroupView = view
                itemGroupView!!.isSelected = true//点击哪一个就给哪一个图标设为选中
                // "All" is recognised by its display name, matching the synthetic entry added in
                // groupSuccess.
                if (getString(R.string.all) == item.group_name) {//如果选中了“全部”
                    if (deviceList != null && deviceList!!.size > 0) {
                        initNoEmpty(true)
                    } else {
                        initEmpty(false)
                    }
                    myDeviceAdapter!!.isFilterDevice()
                    myDeviceAdapter!!.setNewData(deviceList)
                    groupDialog!!.dismiss()
                } else {//选中单个分组
                    val filter = ArrayList<MyDeviceBean>()
                    val groupDevices: List<String>
                    if (!TextUtils.isEmpty(item.group_devices)) {
                        // group_devices is a comma list of device IDs. dropLastWhile removes
                        // trailing empty pieces, for example "a,b," becomes [a, b].
                        groupDevices = item.group_devices.split(",".toRegex())
                                .dropLastWhile { it.isEmpty() }
                                .toTypedArray().asList()//当前分组的设备id数组
                    } else {
                        groupDevices = ArrayList()
                    }
                    // Matched devices keep their deviceList order, and a null list gives an empty
                    // result.
                    for (i in 0 until (deviceList?.size ?: 0)) {
                        if (groupDevices.contains(deviceList!![i].device_id)) {
                            filter.add(deviceList!![i])
                        }
                    }
                    if (filter.size > 0) {
                        initNoEmpty(true)
                    } else {
                        // An empty group shows the empty state with the group label selected.
                        initEmpty(true)
                    }
                    myDeviceAdapter!!.isFilterDevice()
                    myDeviceAdapter!!.setNewData(filter)
                    groupDialog!!.dismiss()
                }
            }
        }

        /**
         * Marks the view the adapter reports at setup time as the selected cell, clearing the
         * previous one.
         */
        override fun onInitView(position: Int, view: View, item: GroupGet.GroupsBean) {
            itemGroupView?.isSelected = false//取消上一次处于选中的图标
            itemGroupView = view
            itemGroupView!!.isSelected = true //点击哪一个就给哪一个图标设为选中
        }
    }

    companion object {
        /**
         * Stores the given bean under "deviceData" in the arguments; the other factory leaves the
         * arguments empty.
         */
        fun newInstance(deviceData: AllDeviceBean?): MainFragment {
            val args = Bundle()
            val fragment = MainFragment()
            args.putSerializable("deviceData", deviceData)
            fragment.arguments = args
            return fragment
        }

        fun newInstance(): MainFragment {
            val args = Bundle()
            val fragment = MainFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
