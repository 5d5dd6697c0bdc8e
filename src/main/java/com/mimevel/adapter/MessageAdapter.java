/*
 * Binds message titles and bodies into rows. Unread messages get a dark title and a visible red
 * point, and read ones get the lighter title and a hidden point. readAllMsg gives every row the
 * read look by setting isReadAll and rebinding all rows.
 */
package com.mimevel.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.MessageGet;

import java.util.List;

public class MessageAdapter extends BaseQuickAdapter<MessageGet.MessagesBean, BaseViewHolder> {
    /**
     * Affects display only: the items' is_read values are left unchanged, and nothing in this
     * class sets the flag back to false.
     */
    private boolean isReadAll;
    public MessageAdapter(int layoutResId, List<MessageGet.MessagesBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageGet.MessagesBean item) {
        TextView title=helper.getView(R.id.itemMessage_title);
        ImageView red=helper.getView(R.id.itemMessage_redPoint);
        TextView content=helper.getView(R.id.itemMessage_content);
        if(item!=null){
            title.setText(item.getMessage_title());
            // Every branch sets both the colour and the visibility, so a recycled row never keeps
            // the other state's look.
            if(item.is_read()){
                title.setTextColor(Color.parseColor("#a8acb1"));
                red.setVisibility(View.GONE);
            }else {
                if(isReadAll){
                    title.setTextColor(Color.parseColor("#a8acb1"));
                    red.setVisibility(View.GONE);
                }else{
                    title.setTextColor(Color.parseColor("#0d1724"));
                    red.setVisibility(View.VISIBLE);
                }
            }
            content.setText(item.getMessage_content());
        }
    }
    public void readAllMsg(){
        isReadAll=true;
        notifyDataSetChanged();
    }
}
