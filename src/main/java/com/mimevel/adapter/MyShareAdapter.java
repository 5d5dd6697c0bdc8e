/*
 * Binds each shared account to a row showing the account name and forwards taps on the row's item
 * and delete views to one listener, reporting the entry's index, the tapped view and the entry;
 * null entries hide the whole row.
 */
package com.mimevel.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.ShareAccountList;

import java.util.List;

/**
 * 我的界面的分享账号适配器
 */

public class MyShareAdapter extends BaseQuickAdapter<ShareAccountList.DataBean,BaseViewHolder>{
    private OnMyClickListener onMyClickListener;

    public MyShareAdapter(int layoutResId, List<ShareAccountList.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShareAccountList.DataBean device_info) {
        if (device_info != null){
            // Made visible again here because a recycled row may have been hidden earlier by a
            // null entry.
            helper.getView(R.id.item_share_root).setVisibility(View.VISIBLE);

            TextView item_share_title = helper.getView(R.id.item_share_title);
            TextView item_share_item = helper.getView(R.id.item_share_item);
            TextView item_share_delete = helper.getView(R.id.item_share_delete);


                item_share_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index comes from mData.indexOf at tap time, so it is -1 if the entry
                        // was removed from the data after binding.
                        onMyClickListener.onItemChildClic(mData.indexOf(device_info),v,device_info);
                    }
                });

                item_share_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMyClickListener.onItemChildClic(mData.indexOf(device_info),v,device_info);
                    }
                });
                item_share_title.setText(device_info.getShare_account());
        }else {
            // GONE rather than INVISIBLE, so a null entry takes up no space in the list.
            helper.getView(R.id.item_share_root).setVisibility(View.GONE);

           }

    }

    public void  setOnMyClickListener(OnMyClickListener onMyClickListener){
        this.onMyClickListener = onMyClickListener;
    }

    public interface OnMyClickListener {
        void onItemChildClic(int i, View v, ShareAccountList.DataBean dataBean);
    }

}
