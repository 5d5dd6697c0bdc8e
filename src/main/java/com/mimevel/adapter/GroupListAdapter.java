/*
 * Binds group names into rows that each have an item view and a delete view, and forwards taps on
 * either one to the same OnMyClickListener callback. The listener tells the two apart by the view
 * passed in, and gets the item's index in the data list as found by indexOf when the tap happens.
 * The listener is called without a null check, so it must be set before any tap.
 */
package com.mimevel.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.GroupGet;

import java.util.List;

public class GroupListAdapter extends BaseQuickAdapter<GroupGet.GroupsBean, BaseViewHolder> {
    private OnMyClickListener onMyClickListener;
    public GroupListAdapter(int layoutResId, List<GroupGet.GroupsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final GroupGet.GroupsBean item) {
        if(item!=null){
            TextView groupName=helper.getView(R.id.itemGroup_groupName);
            TextView groupItem=helper.getView(R.id.itemGroup_item);
            TextView groupDelete=helper.getView(R.id.itemGroup_delete);
            // The index is computed when the tap happens, not at bind time, so items removed
            // earlier still give this item's current position, and an item no longer in the list
            // gives -1.
            groupItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyClickListener.onItemChildClic(mData.indexOf(item),v,item);
                }
            });
            groupDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyClickListener.onItemChildClic(mData.indexOf(item),v,item);
                }
            });
            groupName.setText(item.getGroup_name());
        }
    }
    public void setOnMyClickListener(OnMyClickListener onMyClickListener){
        this.onMyClickListener=onMyClickListener;
    }

    public interface OnMyClickListener{
        void onItemChildClic(int mdataIndex,View view,GroupGet.GroupsBean item);
    }
}
