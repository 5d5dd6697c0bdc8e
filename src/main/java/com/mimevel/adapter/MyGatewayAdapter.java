/*
 * Binds each gateway entry to a row showing its tag and an online or offline label, and forwards
 * taps on the row's delete and edit views to one listener. Both taps report the same index and
 * entry, so a receiver can tell the two actions apart only by the view it is given.
 */
package com.mimevel.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.GetGateway;

import java.util.List;

/**
 * 我的界面的网关适配器
 */

public class MyGatewayAdapter extends BaseQuickAdapter<GetGateway.DataBean.LightGateBean,BaseViewHolder>{
    /**
     * Read when a tap happens rather than when a row is bound, so registering it after the list is
     * shown still takes effect.
     */
    private OnMyClickListener onMyClickListener;

    public MyGatewayAdapter(int layoutResId, List<GetGateway.DataBean.LightGateBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetGateway.DataBean.LightGateBean device_info) {
        TextView myGateway_item_title = helper.getView(R.id.myGateway_item_title);
        ImageView myGateway_item_edit = helper.getView(R.id.myGateway_item_edit);
        TextView myGateway_item_online = helper.getView(R.id.myGateway_item_online);
        TextView myGateway_item_delete = helper.getView(R.id.myGateway_item_delete);


            // A null entry sets nothing, so a recycled row keeps the text, colour and listeners of
            // the entry it showed before.
            if (device_info != null){

                myGateway_item_title.setText(device_info.getTag());
                // Text and colour are set in both branches so a recycled row never keeps the
                // previous entry's state.
                if (device_info.isIs_online()){
                    myGateway_item_online.setText(R.string.online);
                    myGateway_item_online.setTextColor(Color.parseColor("#fc6581"));
                }else {
                    myGateway_item_online.setText(R.string.unOnline);
                    myGateway_item_online.setTextColor(Color.parseColor("#a8acb1"));

                }

                myGateway_item_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // indexOf runs at tap time, so the index follows later insertions or
                        // removals; it matches by equals and gives -1 once the entry is gone from
                        // mData.
                        onMyClickListener.onItemChildClic(mData.indexOf(device_info),v,device_info);
                    }
                });

                myGateway_item_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMyClickListener.onItemChildClic(mData.indexOf(device_info),v,device_info);

                    }
                });
            }
    }

    public void  setOnMyClickListener(OnMyClickListener onMyClickListener){
        this.onMyClickListener = onMyClickListener;
    }

    public interface OnMyClickListener {
        void onItemChildClic(int i, View v, GetGateway.DataBean.LightGateBean settingActionInfo);
    }

}
