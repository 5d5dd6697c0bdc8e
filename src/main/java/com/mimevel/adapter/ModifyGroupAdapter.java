/*
 * Shows devices with a checkbox each and keeps countList, the ids currently ticked, reporting each
 * tick or untick to an OnMyCheckListener together with the whole list. checkedDeviceList pre-ticks
 * devices only on the first bind of each device id, which is tracked in boundIds, and later binds
 * restore the box from countList. Pre-ticks go through the attached listener, so the listener must
 * be set before rows are bound.
 */
package com.mimevel.adapter;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.MyDeviceBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModifyGroupAdapter extends BaseQuickAdapter<MyDeviceBean, BaseViewHolder> {
    /**
     * Is passed to the listener on each change, so the caller receives the same list the adapter
     * keeps editing.
     */
    private List<String> countList;
    private OnMyCheckListener onCheckListener;
    private List<String> checkedDeviceList = new ArrayList<>();
    private Set<String> boundIds = new HashSet<>();
    public ModifyGroupAdapter(int layoutResId, List<MyDeviceBean> data, List<String> checkedDeviceList) {
        super(layoutResId, data);
        this.checkedDeviceList=checkedDeviceList;
        this.countList=new ArrayList<>();
    }

    @Override
    protected void convert(BaseViewHolder helper, final MyDeviceBean item) {
        if(item!=null){
            TextView deviceName=helper.getView(R.id.selecteDevice_1_itemName);
            CheckBox deviceCk=helper.getView(R.id.selecteDevice_1_checkbox);
            deviceName.setText(item.getTag());
            // The box first takes its state from countList with no listener attached. On a row's
            // first bind the listener is set before setChecked below, so ticks coming from
            // checkedDeviceList also add ids to countList and reach onCheckChange.
            deviceCk.setOnCheckedChangeListener(null);
            deviceCk.setChecked(countList.contains(item.getDevice_id()));
            deviceCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        countList.add(item.getDevice_id());
                        onCheckListener.onCheckChange(countList,item.getDevice_id());
                    }else {
                        countList.remove(item.getDevice_id());
                        onCheckListener.onCheckChange(countList,item.getDevice_id());
                    }
                }
            });
            // Set.add returns false when the id is already present, which marks the row as bound
            // before.
            if(!boundIds.add(item.getDevice_id())){
                // Rows bound before keep the state taken from countList above.
            }else if(checkedDeviceList !=null&& checkedDeviceList.size()>0){
                // The box ends checked only when the id is in the list. For example, with the list
                // ["a","b"] and id "b", pass 0 sets false and leaves the unchecked box as it is.
                // Pass 1 sets true, the listener adds "b" to countList and reports it, and the
                // loop breaks.
                for(int i = 0; i< checkedDeviceList.size(); i++){
                    if(item.getDevice_id().equals(checkedDeviceList.get(i))){
                        deviceCk.setChecked(true);
                        break;
                    }else{
                        deviceCk.setChecked(false);
                    }
                }
            }else{
                deviceCk.setChecked(false);
            }
        }
    }
    public void setOnMyCheckListener(OnMyCheckListener onCheckListener){
        this.onCheckListener=onCheckListener;
    }

    public interface OnMyCheckListener{
        void onCheckChange(List<String> devices, String deviceId);
    }
}
