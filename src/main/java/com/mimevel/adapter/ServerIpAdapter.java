/*
 * Binds gateway entries to rows with their tag and an online or offline label, with the edit view
 * hidden and no tap handling.
 */
package com.mimevel.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.GetGateway;

import java.util.List;

public class ServerIpAdapter extends BaseQuickAdapter<GetGateway.DataBean.LightGateBean,BaseViewHolder>{

    public ServerIpAdapter(int layoutResId, List<GetGateway.DataBean.LightGateBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetGateway.DataBean.LightGateBean device_info) {
        TextView myGateway_item_title = helper.getView(R.id.gateway_item_title);
        TextView myGateway_item_online = helper.getView(R.id.gateway_item_online);

        // Hidden before the null check, so even a row for a null entry shows no edit view.
        helper.getView(R.id.gateway_item_edit).setVisibility(View.GONE);

        if (device_info != null){

            myGateway_item_title.setText(device_info.getTag());
            // Text and colour are set in both branches so a recycled row never keeps the previous
            // entry's state.
            if (device_info.isIs_online()){
                myGateway_item_online.setText(R.string.online);
                myGateway_item_online.setTextColor(Color.parseColor("#fc6581"));
            }else {
                myGateway_item_online.setText(R.string.unOnline);
                myGateway_item_online.setTextColor(Color.parseColor("#a8acb1"));

            }

        }
    }


}
