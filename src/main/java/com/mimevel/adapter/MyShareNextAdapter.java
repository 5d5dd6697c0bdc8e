/*
 * Binds each shared device to a row with its tag and a type icon, and forwards taps on the row's
 * item and delete views to one listener with the entry's index, the tapped view and the entry.
 */
package com.mimevel.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.ShareDeviceList;

import java.util.List;

/**
 * 我的界面的设备适配器
 */

public class MyShareNextAdapter extends BaseQuickAdapter<ShareDeviceList.DataBean,BaseViewHolder>{
    private OnMyClickListener onMyClickListener;

    public MyShareNextAdapter(int layoutResId, List<ShareDeviceList.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShareDeviceList.DataBean device_info) {
            // A null entry sets nothing, leaving a recycled row as it was.
            if (device_info != null){
                 TextView shareNext_title = helper.getView(R.id.shareNext_title);
                TextView shareNext_item = helper.getView(R.id.shareNext_item);
                final TextView shareNext_delete = helper.getView(R.id.shareNext_delete);
                  ImageView shareNext_icon = helper.getView(R.id.shareNext_icon);
                // Four device_type strings map to icons; comparing from the literal side keeps a
                // null type from throwing. Any other type sets no icon, so the row shows the
                // layout's default or the icon of the entry it last displayed.
                if ("heater".equals(device_info.getDevice_type())){
                    shareNext_icon.setImageResource(R.mipmap.temp_icon);

                }else
                if ("cloth_curtain".equals(device_info.getDevice_type())){
                    shareNext_icon.setImageResource(R.mipmap.curtain_icon);
                }else
                if ("roller_blinds".equals(device_info.getDevice_type())){

                    shareNext_icon.setImageResource(R.mipmap.shutter_icon);

                }else
                    if ("light_switch_channel".equals(device_info.getDevice_type())){

                        shareNext_icon.setImageResource(R.mipmap.light_item);

                    }

                shareNext_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both handlers send the same index and entry, so the receiver can tell
                        // item from delete only by the view.
                        onMyClickListener.onItemChildClic(mData.indexOf(device_info),v,device_info);
                    }
                });

                shareNext_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMyClickListener.onItemChildClic(mData.indexOf(device_info),v,device_info);
                    }
                });
                shareNext_title.setText(device_info.getTag());

            }

    }

    public void  setOnMyClickListener(OnMyClickListener onMyClickListener){
        this.onMyClickListener = onMyClickListener;
    }

    /**
     * i is found by mData.indexOf when the tap happens, so it is -1 if the entry has since been
     * removed.
     */
    public interface OnMyClickListener {
        void onItemChildClic(int i, View v, ShareDeviceList.DataBean dataBean);
    }

}
