/*
 * Binds group names into rows, sends each name tap to an OnMyClickListener with the item's data
 * index, and reports through onInitView the first bound row whose name equals the R.string.all
 * text. The isFirst flag is shared by all binds: it is cleared once that row is found, and
 * updateGroup sets it again and rebinds row 0 so the report can fire anew. The listener is called
 * without a null check, so it must be set before rows are bound.
 */
package com.mimevel.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.BaseApplication;
import com.mimevel.R;
import com.mimevel.entity.GroupGet;

import java.util.List;

public class GroupAdapter extends BaseQuickAdapter<GroupGet.GroupsBean, BaseViewHolder> {
    private OnMyClickListener onMyClickListener;
    /**
     * Stays true until a bound row's name matches R.string.all; if no row matches, every later
     * bind keeps checking.
     */
    private boolean isFirst = true;
    /**
     * Overwritten by initView on each bind, so it refers to the row being bound and only means
     * something inside convert.
     */
    private TextView itemName;

    public GroupAdapter(int layoutResId, List<GroupGet.GroupsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final GroupGet.GroupsBean item) {
        initView(helper, item);
        if (item != null) {
            if (isFirst) {
                if (BaseApplication.Companion.getInstance().getString(R.string.all).equals(item.getGroup_name())) {
                    // mData.indexOf finds the first equal item, so duplicate entries report the
                    // earliest index.
                    onMyClickListener.onInitView(mData.indexOf(item), itemName, item);
                    isFirst = false;
                }
            }
            itemName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyClickListener.onItemChildClic(mData.indexOf(item), v, item);
                }
            });
            itemName.setText(item.getGroup_name());
        }
    }

    private void initView(BaseViewHolder helper, GroupGet.GroupsBean item) {
        itemName = helper.getView(R.id.selectGroupItem_name);
    }

    public void updateGroup() {
        isFirst = true;
        notifyItemChanged(0);
    }


    public void setOnMyClickListener(OnMyClickListener onMyClickListener) {
        this.onMyClickListener = onMyClickListener;
    }

    public interface OnMyClickListener {
        void onItemChildClic(int position, View view, GroupGet.GroupsBean item);

        void onInitView(int position, View view, GroupGet.GroupsBean item);
    }
}
