/*
 * Binds device rows with a title taken from the tag, an icon chosen by device type, and two
 * tappable views: the name and a delete control. Both taps go through the same callback, which
 * receives the tapped view, so the caller tells them apart by that view. Four known type strings
 * choose an icon. Empty, null or other types leave the icon unchanged.
 */
package com.mimevel.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.MyDeviceBean;

import java.util.List;

/**
 * describe:设备列表
 */

public class DeviceListAdapter extends BaseQuickAdapter<MyDeviceBean, BaseViewHolder> {

    /**
     * Must be set through setOnMyClickListener before any row is tapped, or the click handlers
     * throw NullPointerException.
     */
    private OnMyClickListener onMyClickListener;
    public DeviceListAdapter(int layoutResId, List<MyDeviceBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MyDeviceBean item) {
        if (item != null) {
            TextView title = helper.getView(R.id.shareNext_title);
            TextView deviceName = helper.getView(R.id.shareNext_item);
            TextView deviceDelete = helper.getView(R.id.shareNext_delete);
            ImageView icon = helper.getView(R.id.shareNext_icon);
            // The position is resolved with indexOf at tap time, so it stays correct after the
            // list changes.
            deviceName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyClickListener.onItemChildClic(mData.indexOf(item), v, item);
                }
            });
            deviceDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyClickListener.onItemChildClic(mData.indexOf(item), v, item);
                }
            });
            // This check comes first because a switch on a null String throws
            // NullPointerException.
            if (!TextUtils.isEmpty(item.getDevice_type())) {
                // There is no default branch, so an unknown type keeps whatever icon the recycled
                // row last showed.
                switch (item.getDevice_type()) {
                    case "light_switch_channel":
                        icon.setImageResource(R.mipmap.light_open);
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
            }
            // The title is set for every non-null item, whatever its type.
            title.setText(item.getTag());
        }
    }

    public void setOnMyClickListener(OnMyClickListener onMyClickListener) {
        this.onMyClickListener = onMyClickListener;
    }

    /**
     * One callback serves both the name tap and the delete tap.
     */
    public interface OnMyClickListener {
        void onItemChildClic(int position, View v, MyDeviceBean myDeviceBean);
    }
}
