package com.mimevel.frame

import android.content.Intent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import com.elrorio.smarthome.Interface.AlkInterface
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.mimevel.BaseApplication
import com.mimevel.R
import com.mimevel.entity.MyDeviceBean
import com.mimevel.utils.CommonUtil
import java.io.Serializable

class MainFragment : BaseFragmentIml<MainContract.MainView, MainPresenter>(), MainContract.MainView, View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, AlkInterface {

    private var extendView_1: LinearLayout? = null
    private var extendView_2: LinearLayout? = null
    private var extendView_3: LinearLayout? = null

    private var gatewayId: String? = null

    private var isGatewayNoDevice = false

    private var modifyDeviceId: String? = null
    private var modifyPosition = 0

    // Routes child-view clicks in the device list to the matching device actions.
    private inner class MyItemOnClickListener() : OnItemClickListener() {

        /**
         * Plain item clicks are ignored, and all handling happens through the child views.
         */
        override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        }

        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // The base handler runs first, before the click is routed by the id of the child view.
            super.onItemChildClick(adapter, view, position)
            when (view.id) {

                R.id.mainDevice_modify -> {//edit dialog
                    val myDeviceBean: MyDeviceBean = adapter.getItem(position) as MyDeviceBean
                    // The id and position are kept in fields so the result of the name dialog can
                    // be applied to this row later.
                    modifyDeviceId = myDeviceBean.device_id
                    modifyPosition = position

                    // The second argument picks the dialog variant: 124 for light channels, 125
                    // for locks and 123 for every other type.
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
                    // Climbs three parents from the pull arrow to reach the list item's root, so
                    // the three extension panels are found only if that nesting depth in the item
                    // layout stays the same.
                    val itemView = itemPull.parent.parent.parent as View
                    extendView_1 = itemView.findViewById<View>(R.id.mainDevice_exten1) as LinearLayout
                    extendView_2 = itemView.findViewById<View>(R.id.mainDevice_exten2) as LinearLayout
                    // The first two casts throw if a panel is missing, while this one allows null;
                    // but every branch below dereferences or passes panel 3, so the item layout
                    // must still contain all three.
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
                    // The current on_off value is passed along with the position, so the request
                    // can work out the new state and update this row.
                    requestSwitch(myDeviceBean.device_id, myDeviceBean.on_off, myDeviceBean.tag, position)

                }

                R.id.mainDevice_plan -> {//timing
                    val myDeviceBean: MyDeviceBean = adapter.getItem(position) as MyDeviceBean
                    // Plan, manual and energy buttons all go through setChildLock. Only the mode
                    // string differs: "auto", "manu" or "ecq".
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
                    // Open and close are refused for offline curtains with a toast. Stop has no
                    // such check and is always sent.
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
                        // The phone value read from the application object is sent with each light
                        // command, with 1 for on and 0 for off.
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

                R.id.mainDevice_itemView -> {
                    val myDeviceBean: MyDeviceBean = adapter.getItem(position) as MyDeviceBean
                    when (myDeviceBean.device_type) {

                        "light_switch_channel" -> {
                            // A tap on a light item toggles it from its status, so 1 sends off (0)
                            // and 0 sends on (1). Any other status, or an offline light, shows the
                            // same info toast and sends nothing.
                            if (myDeviceBean!!.is_online) {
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
                            // Detail screens get the item's list position together with the whole
                            // bean, passed as a Serializable extra.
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
                            // A lock on the current gateway is handled directly, but only while
                            // that gateway has devices. A lock on another gateway, or the current
                            // one when it has none, goes through the lock dialog instead.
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
}
