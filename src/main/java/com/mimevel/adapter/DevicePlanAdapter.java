/*
 * Shows seven weekday rows for a device plan, labelling each row by its list position. In edit
 * mode each row also shows a copy-state text. isChanged stores a position and refreshes all rows.
 * The next bind of that row draws it in the highlight color and resets the stored position, so the
 * highlight is applied only once. setIsEditState switches copy-state visibility and rebinds a
 * single row when a position is given.
 */
package com.mimevel.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.PlanModel;

import java.util.List;

public class DevicePlanAdapter extends BaseQuickAdapter<PlanModel, BaseViewHolder> {

    /**
     * These hold the views of the row being bound; findView reloads them at the start of each
     * convert, so they are valid only during that call.
     */
    private TextView week;
    private TextView copyState;
    /**
     * A value of -1 means no row is waiting to be highlighted.
     */
    private int clickPosition = -1;
    private boolean isEditState;

    public DevicePlanAdapter(int layoutResId, List<PlanModel> data, boolean editState) {
        super(layoutResId, data);
        this.isEditState = editState;
    }

    @Override
    protected void convert(BaseViewHolder helper, PlanModel item) {
        findView(helper);
        if (item != null) {
            int position = mData.indexOf(item);
            // The stored position is reset as soon as it is used, so a later rebind of the same
            // row takes the normal branch.
            if (clickPosition != -1 && clickPosition == position) {
                clickPosition = -1;
                week.setTextColor(Color.parseColor("#f56762"));
            } else {
                week.setBackgroundResource(R.drawable.selector_item);
                week.setTextColor(Color.parseColor("#0d1724"));
            }
            // Position 0 maps to week_1 and position 6 to week_7. Positions above 6 keep whatever
            // label the row had before.
            switch (position) {
                case 0:
                    week.setText(R.string.week_1);
                    break;
                case 1:
                    week.setText(R.string.week_2);
                    break;
                case 2:
                    week.setText(R.string.week_3);
                    break;
                case 3:
                    week.setText(R.string.week_4);
                    break;
                case 4:
                    week.setText(R.string.week_5);
                    break;
                case 5:
                    week.setText(R.string.week_6);
                    break;
                case 6:
                    week.setText(R.string.week_7);
                    break;

            }
            if (isEditState) {
                copyState.setVisibility(View.VISIBLE);
                copyState.setText(item.getCopyState());
            } else {
                copyState.setText("");
                copyState.setVisibility(View.GONE);
            }
        }
    }

    private void findView(BaseViewHolder helper) {
        week = helper.getView(R.id.devicePlan_week);
        copyState = helper.getView(R.id.devicePlan_copyState);
    }

    /**
     * Marks the item at the given position to be highlighted on the next bind.
     */
    public void isChanged(boolean isClick, int position) {
        // isClick is not read. For example, isChanged(true, 2) highlights the third row during the
        // full refresh.
        this.clickPosition = position;
        notifyDataSetChanged();
    }

    public void setIsEditState(boolean isEditState, int position){
        this.isEditState = isEditState;
        // Passing -1 changes only the flag, and other rows take the new mode when they are next
        // bound.
        if(position != -1) {
            notifyItemChanged(position);
        }
    }
}
