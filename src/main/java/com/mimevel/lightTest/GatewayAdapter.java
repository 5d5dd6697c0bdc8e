package com.mimevel.lightTest;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.GetGateway;

import java.util.List;

/**
 * Gateway rows of the gateway chooser (GatewayActivity): tag, online state and an edit icon.
 * Unlike ServerIpAdapter, the edit icon is shown and reported as a child click, which
 * GatewayActivity routes to its rename dialog.
 */
public class GatewayAdapter extends BaseQuickAdapter<GetGateway.DataBean.LightGateBean, BaseViewHolder> {

    public GatewayAdapter(int layoutResId, List<GetGateway.DataBean.LightGateBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GetGateway.DataBean.LightGateBean device_info) {
        // Rows are recycled, so every field set below must be set in both branches.
        TextView gateway_item_title = helper.getView(R.id.gateway_item_title);
        TextView gateway_item_online = helper.getView(R.id.gateway_item_online);

        // The edit icon is shown for offline gateways too; GatewayActivity refuses the rename
        // with a toast for those.
        helper.getView(R.id.gateway_item_edit).setVisibility(View.VISIBLE);
        // Registers the icon for child clicks, which reach the child-click listener
        // GatewayActivity sets.
        helper.addOnClickListener(R.id.gateway_item_edit);

        // A null item leaves the recycled row's title and online text unchanged.
        if (device_info != null) {

            // A null tag shows as empty text.
            gateway_item_title.setText(device_info.getTag());
            // Online text is pink and offline is grey, as in the other gateway lists.
            if (device_info.isIs_online()) {
                gateway_item_online.setText(R.string.online);
                gateway_item_online.setTextColor(Color.parseColor("#fc6581"));
            } else {
                gateway_item_online.setText(R.string.unOnline);
                gateway_item_online.setTextColor(Color.parseColor("#a8acb1"));
            }

        }
    }
}
