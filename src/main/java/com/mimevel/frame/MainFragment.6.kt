package com.mimevel.frame

import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import com.elrorio.smarthome.Interface.AlkInterface
import com.elrorio.smarthome.device.Device
import com.elrorio.smarthome.entity.Room
import com.elrorio.smarthome.entity.Scene
import com.elrorio.smarthome.manager.Dev_Manager
import com.elrorio.smarthome.manager.MyService
import com.mimevel.BaseApplication
import com.mimevel.adapter.GroupAdapter
import com.mimevel.adapter.MyDeviceAdapter
import com.mimevel.entity.DeleteGroup
import com.mimevel.entity.GroupGet
import com.mimevel.lightTest.SwitchBean
import com.mimevel.utils.CommonUtil
import com.mimevel.utils.SPUtils
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFragment : BaseFragmentIml<MainContract.MainView, MainPresenter>(), MainContract.MainView, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AlkInterface{

     private var isDeleteGateway: Boolean = false
     /**
      * The handler is built with the no-argument constructor, so it binds to the looper of the
      * thread that creates the fragment.
      */
     private var handler: Handler? = object : Handler() {
     }
     private var groups: List<GroupGet.GroupsBean>? = null
     private var myDeviceAdapter: MyDeviceAdapter? = null
     private var gatewayId: String? = null
     private var weakReference: WeakReference<MainFragment>? = null
     private var groupAdapter: GroupAdapter? = null



    override fun devRec_deviceInfo(deviceInfo: Device) {
        // The device is commanded with 1 as soon as its info arrives.
        Dev_Manager.dev_control_device(deviceInfo.getDeviceIndex(), deviceInfo.getSwitchIndex(), deviceInfo.getDeviceType(), 1)
        CommonUtil.println("haha3456   ===========>  12  ")
    }


    override fun devRec_newDeviceJoin(deviceIndex: Device) {
        // The request_status flag is set before the new device is posted, so subscribers handling
        // the event already see the flag.
        SPUtils.put(context?.applicationContext as BaseApplication, "request_status", 1, "")
        EventBus.getDefault().post(deviceIndex)
    }

    override fun devRec_deviceStatusChange(deviceIndex: Int, deviceStatus: Int) {
        // The cached device is updated before the event is posted, so subscribers that read
        // MyService.allDevice see the new status. A missing index skips only this step, and the
        // SwitchBean is still sent.
        var device = MyService.allDevice[deviceIndex]
        if (device != null) {
            device.setDeviceStatus(deviceStatus)
            device.parseDeviceName()
            device.parseDeviceInfo()
        }
        var switchBean = SwitchBean()
        switchBean.deviceIndex = deviceIndex
        // deviceStatus is a 4-bit mask, one bit per switch: bit 0 goes to switchIndex0, bit 3 to
        // switchIndex3. For example, 5 (binary 0101) turns on switches 0 and 2 and leaves 1 and 3
        // off. The value -1 marks all four as -1, and any value outside -1..15 leaves the bean
        // fields at their defaults.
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
        // The event is posted even when no gateway id is known, because the early return below
        // only affects the adapter refresh.
        EventBus.getDefault().post(switchBean)

        // The gateway id is loaded lazily from preferences and kept once found. If it is still
        // empty, the adapter rows are not updated, since no row can be matched.
        if (TextUtils.isEmpty(gatewayId)) {
            gatewayId = SPUtils.get(context!!.applicationContext, "gateway_id", "", "") as String
        }
        if (TextUtils.isEmpty(gatewayId)) {
            return
        }
        if (myDeviceAdapter != null) {
            val data = myDeviceAdapter!!.data
            // Only rows on the current gateway with the same device index are changed. Each row
            // takes the bit for its own switch_index, and rows with a switch_index outside 0..3
            // are left as they are.
            for (j in 0 until data.size) {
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
            // The icons are refreshed once after the whole loop, not once per changed row.
            myDeviceAdapter?.updateDeviceIcon_1()
        }
    }



    override fun devRec_deviceID(type: Int, id: ByteArray) {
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
        // The dialog is hidden on every callback, whatever the status, so a failed or unknown
        // reply does not leave the progress dialog stuck on screen.
        hideMyProgressDialog()
        // status[0] == 1 gates the result, and status[1] then picks the message: 1 means unlocked
        // and 2 means wrong password. Any other status[1] value shows nothing. The array must hold
        // at least two entries when status[0] is 1.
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
        // Each call queues one more run of runnable after the given delay in milliseconds. Calling
        // it again before the first run fires queues a second run, it does not replace the first.
        handler?.postDelayed(runnable,int.toLong())//每隔xx毫秒取一次
}

    private fun cancelXintiao()
    {
        // Passing null removes every pending callback and message on this handler, not only the
        // heartbeat runnable.
        handler!!.removeCallbacksAndMessages(null)
    }
    /*****************定时心跳*******************/


    ///////////////////////////////////////eventbus//////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventbus(msg: String) {
        // Each message selects its handler by exact string match. Unknown strings are ignored.
        // requesDevices(true) follows changes to the device set (add, delete, sync, clear), while
        // false is used for refreshes such as a rename.
        when(msg){
            "switchNameModifySuccess"->//设备昵称修改成功
            {
               requesDevices(false)
            }
            "sendXintiao"->//心跳
            {
               // The three heartbeat messages differ only in delay: 5200, 2000 and 1000 ms.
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
                // This fragment is passed as the SDK callback through the weak reference, which
                // must be set before this message arrives, or the !! throws.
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
                // The flag is set before the request so that the device reload can tell it follows
                // a gateway deletion.
                isDeleteGateway = true
                requesDevices(false)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventbus(deleteGroup: DeleteGroup) {
        groups?.let {
            // Adapter positions are one ahead of deletePosition, so deletePosition 0 removes
            // adapter row 1. Nothing is removed when groups is null or holds a single entry.
            if (it.size > 1) {
                groupAdapter!!.remove(deleteGroup.deletePosition + 1)
            }
        }
    }


///////////////////////////////////////eventbus//////////////////////////////////////////////////
}
