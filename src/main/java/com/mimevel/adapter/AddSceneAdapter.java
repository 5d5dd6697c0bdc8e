/*
 * Binds scene steps into swipeable, draggable rows and passes row actions to a listener that the
 * caller sets. A step whose op type is delay shows only its item name. Any other step shows the
 * executing device name plus an action line. That line is built from the exe data as a percentage
 * when the exe name equals the control text. onMove and onSwiped come through the item touch
 * adapter interface; they reorder or remove entries in the list passed to the constructor, then
 * notify the view with a matching change.
 */
package com.mimevel.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.common.MyItemTouchCallback;
import com.mimevel.entity.MySceneBean;
import com.mimevel.view.EasySwipeMenuLayout;

import java.util.Collections;
import java.util.List;

/**
 * describe:添加场景
 */

public class AddSceneAdapter extends BaseItemDraggableAdapter<MySceneBean.SceneContentBean, BaseViewHolder>  implements MyItemTouchCallback.ItemTouchAdapter {

    /**
     * The reference passed to the constructor; onMove and onSwiped change this list in place
     * rather than a copy.
     */
    private List<MySceneBean.SceneContentBean> list;
    private OnMyClickListener onMyClickListener;
    public boolean isLongClick;
    public AddSceneAdapter(int layoutResId, List<MySceneBean.SceneContentBean> data) {
        super(layoutResId, data);
        this.list = data;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MySceneBean.SceneContentBean item) {
        if (item != null) {
            final TextView deviceName = helper.getView(R.id.addScene_item_deviceName);
            final TextView actionName = helper.getView(R.id.addScene_item_actionName);
            TextView test = helper.getView(R.id.addScene_item_test);
            TextView delete = helper.getView(R.id.addScene_item_delete);
            final EasySwipeMenuLayout easySwipeMenuLayout = helper.getView(R.id.addScene_item_swipeLayout);
            // The position is looked up with indexOf when the long click happens, not at bind
            // time, so it reflects any moves since. The listener must be set before any long
            // click, or this call throws NullPointerException.
            test.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onMyClickListener.onLongClick(mData.indexOf(item), helper.itemView, item);
                    return true;
                }
            });

            // A delete tap only reports the position, view and item; removing the entry is left to
            // the listener.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyClickListener.onItemChildClic(mData.indexOf(item), v, item);
                }
            });

            if ("delay".equals(item.getOp_type())) {
                actionName.setVisibility(View.GONE);
                deviceName.setText(item.getItemName());
            } else {
                actionName.setVisibility(View.VISIBLE);
                deviceName.setText(item.getExe_device_name());
                if ("控制".equals(item.getExe_name())) {
                    // Example: exe data 40 yields the control curtain info string followed by 40%.
                    actionName.setText(mContext.getString(R.string.control_curtain_info) + item.getExe_data() + "%");
                } else
                    actionName.setText(item.getExe_name());
            }
        }
    }

    @Override
    public void onMove(int start, int end) {
        // Swaps with each neighbour in turn, so the items in between shift one place. For example,
        // start 1 and end 3 swap (1,2) and then (2,3), turning A,B,C,D into A,C,D,B.
        if (start < end) {
            for (int i = start; i < end; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            // Moving up mirrors this, swapping downward from start until end is reached.
            for (int i = start; i > end; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        // One move notification matches the shift done above, so the view animates the row instead
        // of rebinding every row.
        notifyItemMoved(start, end);

    }

    @Override
    public void onSwiped(int pos) {
        // pos must be a valid index in list. The entry is removed before the view is notified, so
        // the item count already matches when the removal is announced.
        list.remove(pos);
        notifyItemRemoved(pos);

    }

    public void setOnMyClickListener(OnMyClickListener onMyClickListener) {
        this.onMyClickListener = onMyClickListener;
    }

    /**
     * Both callbacks receive the position found by indexOf, the view involved and the bean itself.
     */
    public interface OnMyClickListener {
        void onItemChildClic(int position, View v, MySceneBean.SceneContentBean sceneBean);

        void onLongClick(int position, View view, MySceneBean.SceneContentBean sceneBean);
    }
}
