/*
 * Binds each gateway row from a String array. The first element, trimmed, becomes the title, and
 * the status text is set to the online string in a fixed pink-red color.
 */
package com.mimevel.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;

import java.util.List;

/**
 * describe:添加网关
 */

public class AddGatewayAdapter extends BaseQuickAdapter<String[], BaseViewHolder> {

    public AddGatewayAdapter(int layoutResId, List<String[]> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String[] item) {
        TextView title = helper.getView(R.id.gateway_item_title);
        TextView result = helper.getView(R.id.gateway_item_online);
        View edit = helper.getView(R.id.gateway_item_edit);
        // The edit view is hidden for every row before the content check, so null or empty items
        // also lose it.
        edit.setVisibility(View.GONE);
        // A null or empty array leaves title and status as the recycled row last showed them.
        if (item != null && item.length > 0) {
            title.setText(item[0].trim());
            result.setText(R.string.online);
            result.setTextColor(Color.parseColor("#fc6581"));
        }

    }
}
