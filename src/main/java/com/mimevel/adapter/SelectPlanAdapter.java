/*
 * Shows a list of plain strings, one per row, with a checkbox whose taps go through the base
 * adapter's child click handling.
 */
package com.mimevel.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;

import java.util.List;

public class SelectPlanAdapter  extends BaseQuickAdapter<String,BaseViewHolder> {

        public SelectPlanAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, String  plan_info) {
            if (plan_info != null){
                // Registering the id makes a checkbox tap reach the item child click listener set
                // on the adapter.
                holder.addOnClickListener(R.id.selecteDevice_1_checkbox);
                TextView selecteDevice_1_NO = holder.getView(R.id.selecteDevice_1_itemName);
                selecteDevice_1_NO.setText(plan_info);
            }

        }
}
