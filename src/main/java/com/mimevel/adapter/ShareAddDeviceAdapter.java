/*
 * Binds each device to a row with a checkbox and keeps the checked devices in a map keyed by
 * device id, so checks survive row recycling. Every check change adds or removes that device's
 * share entry and reports the whole selection plus the changed id to the listener.
 */
package com.mimevel.adapter;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.apiInfo.ShareDeviceInfo;
import com.mimevel.entity.MyDeviceBean;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择设备的适配器
 */
public class ShareAddDeviceAdapter extends BaseQuickAdapter<MyDeviceBean, BaseViewHolder>  {
    private OnMyCheckListener onCheckListener;

    /**
     * Source of truth for checked state; a recycled checkbox is reset from it at each bind.
     */
    private Map<String, ShareDeviceInfo.DataBean.DevicesBean>  countList = new HashMap<>();

    public ShareAddDeviceAdapter(int layoutResId, List<MyDeviceBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MyDeviceBean item) {
        if (item != null) {
            TextView title = helper.getView(R.id.selecteDevice_1_itemName);
            final CheckBox checkBox = helper.getView(R.id.selecteDevice_1_checkbox);
            title.setText(item.getTag());

            // Installed before setChecked below so that call fires this item's listener, not the
            // one left by the entry this recycled row last showed, which would otherwise add or
            // remove that other device.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            ShareDeviceInfo.DataBean.DevicesBean shareDevice = new ShareDeviceInfo.DataBean.DevicesBean();
                            shareDevice.setDevice_id(item.getDevice_id());
                            // Gate id is copied only for light switch channels; other types send
                            // it unset.
                            if("light_switch_channel".equals(item.getDevice_type())){
                                shareDevice.setGate_id(item.getGate_id());
                            }
                            shareDevice.setDevice_type(item.getDevice_type());
                            // put replaces any entry with the same id, so a device appears once in
                            // the selection.
                            countList.put(item.getDevice_id(),shareDevice);
                            // values() is a live view of the map, so the collection the listener
                            // receives changes with later checks.
                            onCheckListener.onCheckChange(countList.values(),item.getDevice_id());
                        }else {
                            countList.remove(item.getDevice_id());
                            onCheckListener.onCheckChange(countList.values(),item.getDevice_id());

                        }
                }
            });

            if (countList.get(item.getDevice_id()) != null){
                checkBox.setChecked(true);
            }else {
                checkBox.setChecked(false);

            }
        }

    }

    public void  setOnMyCheckListener(OnMyCheckListener onCheckListener){
        this.onCheckListener = onCheckListener;
    }

    public  interface OnMyCheckListener{
        /**
         *
         * 选择变化的时候回调
         * @param allCurtains 所有已选中的设备
         * @param changeDeviceId 选择状态变化的设备id
         */
        void onCheckChange( Collection<ShareDeviceInfo.DataBean.DevicesBean> allCurtains, String changeDeviceId);
    }

}
