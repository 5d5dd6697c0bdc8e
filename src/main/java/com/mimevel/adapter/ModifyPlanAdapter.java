/*
 * Shows plan entries as zero-padded hour and minute plus a temperature, and registers the row line
 * for the adapter's child-click callback. At the first four data positions, an entry whose
 * temperature is below 5 gets a fixed default time and temperature. These defaults are written
 * into the item itself, so the data list holds them afterwards.
 */
package com.mimevel.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.PlanNextModel;
import com.mimevel.utils.CommonUtil;

import java.util.List;

public class ModifyPlanAdapter extends BaseQuickAdapter<PlanNextModel, BaseViewHolder> {
    /**
     * Reassigned by findView on every bind, like minite and temp, so they refer to the row
     * currently being bound.
     */
    private TextView hour;
    private TextView minite;
    private TextView temp;
    public ModifyPlanAdapter(int layoutResId, List<PlanNextModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PlanNextModel item) {
        findView(helper);
        helper.addOnClickListener(R.id.itemNextPlan_line);
        if(item!=null){
            // The switch uses the item's index in the data list from indexOf, not the holder
            // position, and positions from 4 on have no defaults.
            int index=mData.indexOf(item);
            CommonUtil.println("hahawwqqee  position  :  "+index);
            switch (index){
                case 0:
                    if(item.getTemperature()<5f){
                        item.setHour(6);
                        item.setMinute(6);
                        item.setTemperature(20.0f);
                    }
                    break;
                case 1:
                    if(item.getTemperature()<5f){
                        item.setHour(8);
                        item.setMinute(15);
                        item.setTemperature(16.0f);
                    }
                    break;
                case 2:
                    if(item.getTemperature()<5f){
                        item.setHour(17);
                        item.setMinute(15);
                        item.setTemperature(20.0f);
                    }
                    break;
                case 3:
                    if(item.getTemperature()<5f){
                        item.setHour(21);
                        item.setMinute(30);
                        item.setTemperature(18.0f);
                    }
                    break;
            }
            // Pads single digits, so hour 6 shows as "06" and minute 30 stays "30".
            if(item.getHour()<10){
                hour.setText(String.valueOf("0"+item.getHour()));
            }else{
                hour.setText(String.valueOf(item.getHour()));
            }
            if(item.getMinute()<10){
                minite.setText(String.valueOf("0"+item.getMinute()));
            }else{
                minite.setText(String.valueOf(item.getMinute()));
            }
            temp.setText(String.valueOf((item.getTemperature())));
        }
    }
    private void findView(BaseViewHolder helper) {
        hour =helper.getView(R.id.itemNextPlan_hour);
        minite=helper.getView(R.id.itemNextPlan_minite);
        temp=helper.getView(R.id.itemNextPlan_tempText);
    }
}
