/*
 * Binds each device to an icon chosen by its type string and to a title taken from its tag. Four
 * type strings have icons. Null, empty or other types leave the icon as the recycled row had it.
 * Null items are skipped entirely.
 */
package com.mimevel.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.MyDeviceBean;

import java.util.List;

/**
 * describe:不同的设备
 */

public class DevicesAdapter extends BaseQuickAdapter<MyDeviceBean, BaseViewHolder> {
    public DevicesAdapter(int layoutResId, List<MyDeviceBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyDeviceBean item) {

        if (item != null) {
            ImageView icon = helper.getView(R.id.itemDevice_icon);
            TextView text = helper.getView(R.id.itemDevice_title);
            // A null device type is treated like an unknown type, because a switch on a null String fails.
            switch (item.getDevice_type() == null ? "" : item.getDevice_type()) {
                // This type uses light_item here, while the device list adapter uses light_open
                // for the same type.
                case "light_switch_channel":
                    icon.setImageResource(R.mipmap.light_item);
                    break;
                case "roller_blinds":
                    icon.setImageResource(R.mipmap.shutter_icon);
                    break;
                case "heater":
                    icon.setImageResource(R.mipmap.temp_icon);
                    break;
                case "cloth_curtain":
                    icon.setImageResource(R.mipmap.curtain_icon);
                    break;
            }
            // The title is set for every non-null item, even when no icon case matched.
            text.setText(item.getTag());
        }
    }
}
