package com.mimevel.adapter;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.MyDeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds devices with check boxes; countList collects ids checked in this adapter, and
 * checkedDeviceList gives the initial ticks.
 */
public class ModifyGroupAdapter extends BaseQuickAdapter<MyDeviceBean, BaseViewHolder> {
    private List<String> countList;
    private OnMyCheckListener onCheckListener;
    private List<String> checkedDeviceList = new ArrayList<>();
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
            // The listener is set before setChecked below, so ticks coming from checkedDeviceList
            // also add ids to countList and reach onCheckChange. A recycled box that still has its
            // old listener reports its old item when its state changes.
            deviceCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Nothing here stops duplicates: checking the same id twice adds it twice,
                        // and remove drops only one copy.
                        countList.add(item.getDevice_id());
                        onCheckListener.onCheckChange(countList,item.getDevice_id());
                    }else {
                        countList.remove(item.getDevice_id());
                        onCheckListener.onCheckChange(countList,item.getDevice_id());
                    }
                }
            });
            // The loop sets false for every non-matching id before the match and stops at the
            // match, so the box ends checked only if the id is in the list.
            if(checkedDeviceList !=null&& checkedDeviceList.size()>0){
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
