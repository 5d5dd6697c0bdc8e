package com.mimevel.frame

import com.elrorio.smarthome.utils.Constants

import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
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
import com.elrorio.smarthome.manager.GW_Manager
import com.elrorio.smarthome.manager.MyService
import com.elrorio.smarthome.thread.FindGatewayThread
import com.elrorio.smarthome.thread.SendThread
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.mimevel.BaseApplication
import com.mimevel.R
import com.mimevel.adapter.GroupAdapter
import com.mimevel.adapter.MyDeviceAdapter
import com.mimevel.apiInfo.DeviceAddSwithInfo
import com.mimevel.entity.AllDeviceBean
import com.mimevel.entity.GroupGet
import com.mimevel.entity.MyDeviceBean
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.SPUtils
import com.mimevel.utils.StatusBarUtil
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

class MainFragment : BaseFragmentIml<MainContract.MainView, MainPresenter>(), MainContract.MainView, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AlkInterface {

    private var deviceList: List<MyDeviceBean>? = null
    private var groups: List<GroupGet.GroupsBean>? = null
    private var groupAdapter: GroupAdapter? = null
    private var lockList: List<MyDeviceBean>? = null
    private var addDevice: TextView? = null
    private var empptyLayout: LinearLayout? = null
    private var extendView_1: LinearLayout? = null
    private var extendView_2: LinearLayout? = null
    private var extendView_3: LinearLayout? = null
    private var groupDialog: AlertDialog? = null
    private var lockPwdDialog: AlertDialog? = null
    private var inputLockPwd: EditText? = null
    private var layoutManager: LinearLayoutManager? = null
    private var myDevice: TextView? = null
    private var addSwithInfo: DeviceAddSwithInfo? = null
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var handler: Handler? = object : Handler() {}
    private var frameLayout: FrameLayout? = null
    private var myDeviceAdapter: MyDeviceAdapter? = null
    private var myItemOnClickListener: MyItemOnClickListener? = null
    private var updateDialog: AlertDialog? = null
    private var updateVersion: TextView? = null
    private var updateContent: TextView? = null
    private var beforePosition: Int = 0
    private var itemGroupView: View? = null
    private var addDevice_empty: RelativeLayout? = null
    private var deviceNameDialog: AlertDialog? = null
    private var inputDeviceName: EditText? = null
    private var pullIcon: ImageView? = null
    private var weakReference: WeakReference<MainFragment>? = null



    override fun createPresenter(): MainPresenter? {
        return MainPresenter((context.applicationContext as BaseApplication).token)
    }

    override fun initStateBar() {
        super.initStateBar()
        StatusBarUtil.darkMode(activity)
        StatusBarUtil.setPaddingSmart(context.applicationContext, fra_toolbar)
    }

    override fun findView(view: View) {
        super.findView(view)
        EventBus.getDefault().register(this)
        weakReference = WeakReference<MainFragment>(this)

        // The service holds the fragment through alkInit; the weak reference only wraps this call,
        // and get() cannot be null here because this fragment is still referenced.
        MyService.getInstance().alkInit(weakReference!!.get())
        var device = SPUtils.get(activity.applicationContext, "gateway_ip", "", "") as String

        GW_Manager.gw_scan_gateway("888888")

        // The activity's content root is observed for global layout changes in initListener, so it
        // must be found before that runs.
        frameLayout = (context as MainActivity).findViewById<View>(android.R.id.content) as FrameLayout
        refreshLayout = findViewById(view, R.id.mainFragment_smartRefresh) as SmartRefreshLayout
        empptyLayout = findViewById(view, R.id.mainFragment_noDevice) as LinearLayout
        addDevice_empty = findViewById(view, R.id.mainFragment_empty_add) as RelativeLayout
        recyclerView = findViewById(view, R.id.mainFragment_recyclerview) as RecyclerView

        layoutManager = LinearLayoutManager(context.applicationContext)
        recyclerView!!.layoutManager = layoutManager


        myDeviceAdapter = MyDeviceAdapter(R.layout.item_main_device, deviceList,
                resources.getString(R.string.cur_temp), resources.getString(R.string.cur_temp_default))
        recyclerView!!.adapter = myDeviceAdapter

        var headView = View.inflate(context.applicationContext, R.layout.header_main, null)
        myDevice = findViewById(headView, R.id.mainFragment_myDevice) as TextView
        addDevice = findViewById(headView, R.id.mainFragment_add) as TextView

        // The header holds the "my device" and "add" buttons; it is attached after the adapter is
        // set so both buttons scroll with the list.
        myDeviceAdapter!!.addHeaderView(headView)
    }

    override fun initListener() {
        super.initListener()
        frameLayout!!.viewTreeObserver.addOnGlobalLayoutListener(this)

        onShowPullListener = object : MyDeviceAdapter.OnShowPullListener {
            override fun OnShowPull(view: ImageView) {
                pullIcon = view
                pullIcon!!.visibility = View.VISIBLE
            }
        }
        myDeviceAdapter!!.setOnShowPullListener(onShowPullListener)



        myItemOnClickListener = MyItemOnClickListener()
        myOnScrollListener = MyOnScrollListener()
        recyclerView!!.addOnItemTouchListener(myItemOnClickListener!!)
        myDevice!!.setOnClickListener(this)
        addDevice!!.setOnClickListener(this)
        addDevice_empty!!.setOnClickListener(this)
        // 设置下拉刷新的监听
        refreshLayout!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Refresh stays enabled so the user can pull again once this request completes.
                refreshlayout.setEnableRefresh(true)
                requesDevices(false)
            }
        })
    }

    override fun initData() {
        super.initData()
        var args = arguments
        // The first device request passes true and later refreshes pass false; groups are
        // requested right after the devices.
        requesDevices(true)
        requestGroup(false)

        checkUpdate()
    }


    // 检测网关是否通信。
    private fun isGateWayCommunicate(): Boolean {
        // Builds the discovery request: the first three bytes come from
        // FindGatewayThread.CMD_FIND_GATEWAY and the rest are the characters of id. With a 9-byte
        // template, bytes 3..8 take the six characters of "888888"; a template longer than 3 +
        // id.length would throw in the loop below.
        val CMD_FIND_GATEWAY = ByteArray(FindGatewayThread.CMD_FIND_GATEWAY.size)
        val id = "888888"
        for (i in 0 until CMD_FIND_GATEWAY.size) {
            if (i < 3) {
                CMD_FIND_GATEWAY[i] = FindGatewayThread.CMD_FIND_GATEWAY[i]
            } else {
                CMD_FIND_GATEWAY[i] = id[i - 3].toByte()
            }
        }
        var socket: DatagramSocket? = null
        var socket2: DatagramSocket? = null
        try {
            socket = DatagramSocket()
            socket2 = socket
            val addr = InetAddress.getByName(Constants.BROADCAST_ADDRESS)
            // Broadcast to every host on the local segment on port 8818, so any gateway listening
            // there can answer without its address being known.
            val packet = DatagramPacket(CMD_FIND_GATEWAY, CMD_FIND_GATEWAY.size, addr, 8818)
            val receBuf = ByteArray(512)
            var i = 0
            // At most two attempts. Each attempt either sends on the open socket or, when the
            // previous receive failed, only reopens the socket; an attempt that reopens sends
            // nothing, so its receive waits on a fresh socket.
            while (i < 2) {
                i++
                try {
                    if (socket != null) {
                        socket.send(packet)
                    } else {
                        socket = DatagramSocket()
                        socket2 = socket
                    }
                    val recpacket = DatagramPacket(receBuf, receBuf.size)
                    try {
                        // A 300 ms wait per receive keeps the whole check near 600 ms in the worst
                        // case, which matters if it is called on a thread that must stay
                        // responsive.
                        socket2!!.soTimeout = 300
                        socket2.receive(recpacket)
                        val receStr = String(recpacket.data, recpacket.offset, recpacket.length)
                        // Any non-empty reply counts as "gateway reachable"; its content is not
                        // inspected. An empty datagram moves on to the next attempt.
                        if (TextUtils.isEmpty(receStr)) {
                            continue
                        } else {
                            return true
                        }
                    } catch (e: Exception) {
                        // A receive timeout or error closes both references and clears them so the
                        // next attempt opens a new socket instead of reusing a closed one.
                        socket!!.close()
                        socket = null
                        if (socket2 != null) {
                            socket2?.close()
                            socket2 = null
                        }
                    }

                } catch (e: Exception) {
                    // A failure while sending or reopening ends the loop at once and the method
                    // returns false.
                    break
                }

            }
        } catch (e: Exception) {

        } finally {
            // Both variables can point at the same socket; closing it twice has no effect on an
            // already closed DatagramSocket, so both are released whatever path left the loop.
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


    private var position_l: Int = 0
    private var deviceIndex_l: Int = 0
    private var lockData_l: MyDeviceBean? = null
    private  var isConnec_l=false




    private var deviceCount: Int = 0
    private var list: ArrayList<Int>? = null






    private var myOnScrollListener: MyOnScrollListener? = null


    private var isGatewayNoDevice = false
    private var isshowed = false
    private var gatewayIp: String? = null // 记录的网关ip
    private var gatewayId: String? = null // 记录的网关id


    /**
     * Repeats every 8.6 s: sends a heartbeat while the gateway socket is usable, otherwise starts
     * a new gateway scan. Clearing all pending callbacks first keeps only one copy of this task
     * queued on handler, even if it is posted again from elsewhere.
     */
    internal var runnable: Runnable = object : Runnable {
        override fun run() {
            // Passing null removes every callback and message on this handler, not just this
            // runnable.
            handler!!.removeCallbacksAndMessages(null)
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

    private val refreshHandler = object : Handler() {}
    /**
     * Polls the device list every 4.6 s. The queue is cleared before the next post so repeated
     * starts never stack several refresh loops on refreshHandler.
     */
    internal var refreshRunnable: Runnable = object : Runnable {
        override fun run() {
            refreshHandler.removeCallbacksAndMessages(null)
            requesDevices(false)
            refreshHandler.postDelayed(this, 4600)
            CommonUtil.println("haha345  开始刷新了 22222222222222  ")
        }
    }




    private var modifyPosition: Int = 0
    private var modifyDeviceId: String? = null


    private var isDeleteGateway = false


    companion object {
        /**
         * The device data travels in the arguments Bundle, so it must be Serializable and survives
         * fragment recreation; null is allowed and stored as is.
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
