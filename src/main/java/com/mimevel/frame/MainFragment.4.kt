package com.mimevel.frame

import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.elrorio.smarthome.Interface.AlkInterface
import com.elrorio.smarthome.manager.MyService
import com.elrorio.smarthome.utils.CMDCreater
import com.mimevel.BaseApplication
import com.mimevel.R
import com.mimevel.adapter.GroupAdapter
import com.mimevel.adapter.MyDeviceAdapter
import com.mimevel.entity.GroupGet
import com.mimevel.entity.MyDeviceBean
import com.mimevel.utils.CommonUtil

class MainFragment: BaseFragmentIml<MainContract.MainView, MainPresenter>(), MainContract.MainView, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener,
        AlkInterface {

    private var recyclerView: RecyclerView? = null
    private var myDeviceAdapter: MyDeviceAdapter? = null
    private var empptyLayout: LinearLayout? = null
    private var myDevice: TextView? = null
    private var addDevice: TextView? = null
    private var isDeleteGateway = false

    /**选择分组的dialog*/
    private var groupDialog: AlertDialog? = null
    /**编辑设备名称的dialog*/
    private var deviceNameDialog: AlertDialog? = null
    /**开锁密码的dialog*/
    private var lockPwdDialog: AlertDialog? = null
    /**输入锁密码的EditText*/
    private var inputLockPwd: EditText? = null
    /**修改名称的deviceId*/
    private var modifyDeviceId: String? = null
    /**修改名称的position*/
    private var modifyPosition = -1
    /**groupAdapter**/
    private var groupAdapter: GroupAdapter? = null
    /**当前分组的列表*/
    private var groups: MutableList<GroupGet.GroupsBean>? = null
    /**输入的设备名称编辑框*/
    private var inputDeviceName: EditText? = null

    /**
     * Empty state: the list stays visible alongside the empty layout and the add button is hidden.
     */
    private fun initEmpty(isSelecte: Boolean){
        this.recyclerView!!.visibility = View.VISIBLE
        this.empptyLayout!!.visibility = View.VISIBLE
        this.myDevice!!.isSelected = isSelecte
        this.addDevice!!.visibility = View.GONE
        // Data is cleared only once after a gateway deletion; the flag resets so later empty
        // states keep the adapter's data.
        if(this.isDeleteGateway){
            this.myDeviceAdapter!!.setNewData(null)
            this.isDeleteGateway = false
        }
    }

    /**
     * Non-empty state: the empty layout is hidden and the add button shown.
     */
    private fun initNoEmpty(isSelecte: Boolean){
        this.recyclerView!!.visibility = View.VISIBLE
        this.empptyLayout!!.visibility = View.GONE
        this.myDevice!!.isSelected = isSelecte
        this.addDevice!!.visibility = View.VISIBLE
    }

    /**
     * Toggles the extra layout; enabled state and the pull arrow's selected state always follow
     * its visibility.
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
        // The dialog and its listeners are built once and reused; the confirm listener reads tag
        // from the first call, so later calls with a different tag still dispatch on the first
        // one.
        if(deviceNameDialog == null){
            val builder = AlertDialog.Builder(context, R.style.dialog_1)
            val view = View.inflate(context, R.layout.dialog_common, null)
            val title = view.findViewById<TextView>(R.id.commonDialog_title)
            inputDeviceName = view.findViewById(R.id.commonDialog_input)
            val confirm = view.findViewById<TextView>(R.id.commonDialog_confirm)
            val cancel = view.findViewById<TextView>(R.id.commonDialog_cancel)
            title.setText(R.string.input_deviceName)
            confirm.setOnClickListener {
                val inputName = inputDeviceName!!.text.toString().trim()
                if(TextUtils.isEmpty(inputName)){
                    CommonUtil.showToast((context!!.applicationContext as BaseApplication), R.string.input_deviceName)
                }else{
                    // 123 renames the device, 124 changes the switch tag, 125 changes the lock
                    // tag; any other tag does nothing.
                    when(tag){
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
            // Clearing on dismiss keeps the next show from flashing the previous text before
            // setText runs.
            deviceNameDialog!!.setOnDismissListener {
                inputDeviceName!!.setText("")
            }
        }
        // Cursor goes to the end of the prefilled name so the user can edit from there; skipped
        // for an empty name.
        inputDeviceName!!.setText(deviceName)
        if(!TextUtils.isEmpty(deviceName)){
            inputDeviceName!!.setSelection(deviceName.length)
        }
        deviceNameDialog!!.show()
    }

    private var deviceIndex_l = -1
    private var lockData_l: MyDeviceBean? = null
    private var position_l = -1
    private var isConnec_l = false
    /**输入开锁密码的Dialog*/
    private fun createLockDialog(deviceIndex: Int, lockData: MyDeviceBean?, position: Int, isConnect: Boolean){
        // These are stored in fields because the confirm listener is created only once with the
        // first dialog; it must read the latest call's values, not captured parameters.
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
                    // Connected locks get the command sent directly through MyService; otherwise
                    // the open request goes through openDoorLock with the user's phone.
                    if(isConnec_l){
                        val cmd = "666666${inputLockPwd!!.text.toString().trim()}"
                        // One extra byte at the front for the 0xA8 marker, so for a 4-digit
                        // password the array is 1 + 6 + 4 = 11 bytes.
                        val result = ByteArray(cmd.length + 1)
                        result[0] = 0xA8.toByte()
                        var i = 1
                        // each char is truncated to its low byte
                        for (res in cmd) {
                            result[i++] = res.toInt().toByte()
                        }
                        val mCMD = CMDCreater.fill_CMD_NODE_CONTROL(deviceIndex_l.toByte(), 0x7A.toByte(), result)
                        MyService.getInstance().sendMsg(mCMD)
                    }else{
                        val pwd2 = "666666${inputLockPwd!!.text.toString()
                                .trim()}"
                        openDoorLock((context!!.applicationContext as BaseApplication).phone, lockData_l, pwd2, position_l)
                    }
                    // The progress dialog is shown before dismissing, for both the direct and the
                    // request path.
                    showMyProgressDialog()
                    lockPwdDialog?.dismiss()
                }
            }
            cancel.setOnClickListener {
                lockPwdDialog?.dismiss()
            }
            builder.setView(view)
            lockPwdDialog = builder.create()
            // Clears the typed password whenever the dialog closes, by confirm, cancel or back.
            lockPwdDialog!!.setOnDismissListener {
                inputLockPwd!!.setText("")
            }
        }
        lockPwdDialog!!.show()
    }

    /**选择设备分组*/
    private fun createGroupDialog(){
        val view = View.inflate((context!!.applicationContext as BaseApplication), R.layout.dialog_select_group, null)
        val selectRecycler = view.findViewById<RecyclerView>(R.id.selecteGroup_recycler)
        // Three groups per row.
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

    private inner class GroupClickLisener: GroupAdapter.OnMyClickListener{
        override fun addGroup() {

        }

        /**
         * Selecting a group only closes the dialog.
         */
        override fun selectGroup(data: GroupGet.GroupsBean?) {
            groupDialog?.dismiss()
        }

    }
}
