package com.mimevel.frame

import android.content.Intent
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elrorio.smarthome.Interface.AlkInterface
import com.elrorio.smarthome.manager.GW_Manager
import com.elrorio.smarthome.manager.MyService
import com.mimevel.R
import com.mimevel.adapter.GroupAdapter
import com.mimevel.adapter.MyDeviceAdapter
import com.mimevel.entity.CurtainModel
import com.mimevel.entity.DeleteDeviceModel
import com.mimevel.entity.GroupGet
import com.mimevel.entity.MyDeviceBean
import com.mimevel.entity.TempDetailModel
import com.mimevel.lightTest.DeleteSwitchBus
import com.mimevel.lightTest.DeleteSwitchBus_1
import com.mimevel.service.DwonLoadService
import com.mimevel.utils.CommonUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

    /**
     * 主页界面
     */
    class MainFragment : BaseFragmentIml<MainContract.MainView, MainPresenter>()
            , MainContract.MainView, View.OnClickListener
            , ViewTreeObserver.OnGlobalLayoutListener,AlkInterface {
        override fun bindLayout(): Int = R.layout.fragment_main_1
        override fun onGlobalLayout() {
        }

        private var deviceList:List<MyDeviceBean?>?=null
        private var groups:List<GroupGet.GroupsBean?>?=null
        private var handler: Handler?=MainFragmentHandler()
        private var myItemOnClickListener: MyItemOnClickListener? = null
        private var recyclerView: RecyclerView?=null
        private var myDeviceAdapter: MyDeviceAdapter?=null
        private var groupAdapter: GroupAdapter?=null
        private val refreshHandler = RefreshHandler()
        private var frameLayout: FrameLayout?=null
        /**滑动时，此前滑向哪一项*/
        private var beforePosition: Int=0
        private var onShowPullListener: MyDeviceAdapter.OnShowPullListener?=null
        private var pullIcon: ImageView?=null
        private var myOnScrollListener: MyOnScrollListener?=null
        private var extendView_1: LinearLayout?=null
        private var extendView_2: LinearLayout?=null
        private var extendView_3: LinearLayout?=null
        private var gatewayId:String?=null
        private var gatewayIp:String?=null

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun handEventbus(deviceModel: DeleteDeviceModel?) {
            /*删除设备*/
            deviceModel?.let {

                // The adapter is refreshed from deviceList before the deleted row is removed by
                // deletePosition, so that position is read against the refreshed data.
                myDeviceAdapter!!.let {
                    it.isFilterDevice()
                    it.setNewData(deviceList)
                }

                groupAdapter!!.let {
                    it.updateGroup()
                }

                myDeviceAdapter!!.remove(deviceModel.deletePosition)

                // A null or empty deviceList switches the page to the empty layout, anything else
                // to the device list layout.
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
                // A position of -1 means no row to update; any other value must be a valid index
                // into the adapter data or this throws.
                myDeviceAdapter!!.data[curtainModel.position].status = curtainModel.status
                myDeviceAdapter!!.updateDeviceIcon_1()
            }
        }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventbus(detailModel: TempDetailModel) {
            /*温度变化立刻显示*/
        if (detailModel.position != -1) {
            // Temperature, on/off and mode are written to the row before the icons are redrawn, so
            // the redraw shows all three new values together.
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
            gatewayId=switchBus.gatewayID
            gatewayIp=switchBus.gatewayIP
            // The gateway address from the event is kept in the fields and a connection is opened
            // at once on port 8018.
            GW_Manager.gw_connect_gateway(gatewayIp, 8018)
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handEventbus(deleteSwitchBus_1: DeleteSwitchBus_1?) {
        if(deleteSwitchBus_1!=null){
            // The switch list is always taken from the last item in the adapter data; an empty
            // adapter makes the index -1 and throws.
            myDeviceAdapter!!.data[myDeviceAdapter!!.data.size-1].switchList
            val iterator=myDeviceAdapter!!.data[myDeviceAdapter!!.data.size-1].switchList.iterator()
            while (iterator.hasNext()){
                // Removal goes through the iterator so that entries can be dropped while the list
                // is walked; every switch with a matching device_index is removed, not only the
                // first.
                if(deleteSwitchBus_1.device_index==iterator.next().device_index){
                    iterator.remove()
                }
            }
        }
    }

        private fun refreshData(delayTime: Int) {
            // Each call posts one more delayed run of refreshRunnable; cancelRefresh removes all
            // of them together.
            refreshHandler.postDelayed(refreshRunnable, delayTime.toLong())
        }

        private fun cancelRefresh() {/*停止数据的轮询*/
            // A null token removes every pending callback and message on refreshHandler.
            refreshHandler.removeCallbacksAndMessages(null)
        }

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
        override fun onDestroyView() {
            // The layout listener, the event bus subscription, the socket and both services are
            // released here, so none of them outlive the view.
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
            EventBus.getDefault().unregister(this)
            MyService.getInstance().closeSocket()
            activity.stopService(Intent(context, DwonLoadService::class.java))
            activity.stopService(Intent(context, MyService::class.java))
            super.onDestroyView()
            CommonUtil.println("haha345  hhhhhhhhhhhhhhhhhh")
            // Pending refreshes are cancelled only after super.onDestroyView(); a refresh posted
            // before this point can still run until here.
            cancelRefresh()
        }

        // On scroll idle, takes the second visible child as the current row; a change of row
        // collapses the previous row's pull icon and extend views before the new row's icon is
        // shown.
        private inner class MyOnScrollListener : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when(newState){
                    RecyclerView.SCROLL_STATE_IDLE->{
                        //取第二个可见子项作为当前项
                        recyclerView!!.getChildAt(1).let {View->
                            val position=recyclerView.getChildLayoutPosition(View)
                            CommonUtil.println("haha234qw  itemPosition:  "+recyclerView.getChildLayoutPosition(View))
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
                            beforePosition=position
                            // The pull icon is looked up afresh in the current child on every
                            // idle, so the field always refers to the row last settled on, which
                            // the next change of row collapses.
                            pullIcon=View.findViewById<View>(R.id.mainDevice_pull) as ImageView
                            pullIcon!!.visibility=View.VISIBLE
                            if(pullIcon!=null){
                                // Rows whose device_type is "light_switch_channel" never show the
                                // pull icon, even though it was just made visible above.
                                if("light_switch_channel"== myDeviceAdapter!!.data[position].device_type){
                                    pullIcon!!.visibility=View.GONE
                                }
                            }
                        }
                    }
                }
            }

        }
    }
