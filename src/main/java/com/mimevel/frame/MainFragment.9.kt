package com.mimevel.frame

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import com.elrorio.smarthome.Interface.AlkInterface
import com.mimevel.R
import com.mimevel.adapter.GroupAdapter
import com.mimevel.adapter.MyDeviceAdapter
import com.mimevel.entity.AllDeviceBean
import com.mimevel.entity.GroupGet
import com.mimevel.entity.MyDeviceBean

class MainFragment : BaseFragmentIml<MainContract.MainView, MainPresenter>(), MainContract.MainView,
        View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AlkInterface {

    private var myDeviceAdapter: MyDeviceAdapter? = null
    private var deviceList: List<MyDeviceBean>? = null
    private var itemGroupView: View? = null//当前选中分组
    private var groupDialog: AlertDialog? = null//分组弹框
    private var list: ArrayList<Int>? = null

    companion object {
        fun newInstance(): MainFragment = MainFragment().also { fragment ->
            fragment.arguments = Bundle()
        }

        fun newInstance(deviceData: AllDeviceBean?) = MainFragment().also { fragment ->
            fragment.arguments = Bundle().also { it.putSerializable("deviceData", deviceData) }
        }
    }

    private inner class GroupClickLisener : GroupAdapter.OnMyClickListener {

        /**
         * A null view leaves the selection, the list and the dialog unchanged.
         */
        override fun onItemChildClic(position: Int, view: View?, item: GroupGet.GroupsBean) {
            if (view != null) {
                itemGroupView?.isSelected = false//取消上一次处于选中的图标
                itemGroupView = view
                itemGroupView!!.isSelected = true//点击哪一个就给哪一个图标设为选中
                // The "all" entry is recognised by comparing its display name with the localized
                // string, so renaming or translating that group changes which branch runs.
                if (getString(R.string.all) == item.group_name) {//如果选中了“全部”
                    if (deviceList != null && deviceList!!.size > 0) {
                        initNoEmpty(true)
                    } else {
                        // The flag differs from the single-group branch: an empty full list calls
                        // initEmpty(false), while an empty group calls initEmpty(true).
                        initEmpty(false)
                    }
                    myDeviceAdapter!!.isFilterDevice()
                    myDeviceAdapter!!.setNewData(deviceList)
                    groupDialog!!.dismiss()
                } else {//选中单个分组
                    val filter = ArrayList<MyDeviceBean>()
                    val groupDevices: List<String>
                    if (!TextUtils.isEmpty(item.group_devices)) {
                        // Splitting on commas and dropping trailing empty pieces turns "a,b," into
                        // [a, b]; an empty or null group_devices gives an empty list, so every
                        // device is filtered out.
                        groupDevices = item.group_devices.split(",".toRegex())
                                .dropLastWhile { it.isEmpty() }
                                .toTypedArray().asList()//当前分组的设备id数组
                    } else {
                        groupDevices = ArrayList()
                    }
                    // Only devices already in deviceList are kept, and in that list's order; ids
                    // in the group that match no device are ignored.
                    for (i in 0 until deviceList!!.size) {
                        if (groupDevices.contains(deviceList!![i].device_id)) {
                            filter.add(deviceList!![i])
                        }
                    }
                    if (filter.size > 0) {
                        initNoEmpty(true)
                    } else {
                        initEmpty(true)
                    }
                    myDeviceAdapter!!.isFilterDevice()
                    myDeviceAdapter!!.setNewData(filter)
                    groupDialog!!.dismiss()
                }
            }
        }

        /**
         * Marks the row being bound as the selected one, clearing the previous selection so only
         * one icon shows as selected.
         */
        override fun onInitView(position: Int, view: View, item: GroupGet.GroupsBean) {
            itemGroupView?.isSelected = false//取消上一次处于选中的图标
            itemGroupView = view
            itemGroupView!!.isSelected = true //点击哪一个就给哪一个图标设为选中
        }
    }
}
