/*
 * Lists the steps of a scene, each either a delay or a device action, which can be reordered by
 * drag and removed by swipe through the ItemTouchAdapter callbacks. Those callbacks edit the
 * constructor's list and then notify the view. Delete taps and long presses on the test view go to
 * an OnMyClickListener, which is called without a null check and must be set first.
 */
package com.mimevel.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.common.MyItemTouchCallback;
import com.mimevel.entity.MySceneBean;

import java.util.Collections;
import java.util.List;

public class ModifySceneAdapter extends BaseItemDraggableAdapter<MySceneBean.SceneContentBean, BaseViewHolder> implements MyItemTouchCallback.ItemTouchAdapter{

    private List<MySceneBean.SceneContentBean> list;
    private OnMyClickListener onMyClickListener;

    public ModifySceneAdapter(int layoutResId, List<MySceneBean.SceneContentBean> data) {
        super(layoutResId, data);
        // Keeps the constructor's list so that onMove and onSwiped change the same list the
        // adapter was built with.
        this.list=data;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MySceneBean.SceneContentBean item) {
        if(item!=null){
            TextView deviceName=helper.getView(R.id.addScene_item_deviceName);
            TextView deviceAction=helper.getView(R.id.addScene_item_actionName);
            TextView delete=helper.getView(R.id.addScene_item_delete);
            TextView test=helper.getView(R.id.addScene_item_test);
            test.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Passes the whole row view rather than the pressed view, and returns true so
                    // the long press is consumed and no click follows.
                    onMyClickListener.onLongClick(mData.indexOf(item),helper.itemView,item);
                    return true;
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyClickListener.onItemChildClic(mData.indexOf(item),v,item);
                }
            });
            if(("delay").equals(item.getOp_type())){
                deviceAction.setVisibility(View.GONE);
                deviceName.setText(item.getItemName());
            }else{
                deviceAction.setVisibility(View.VISIBLE);
                deviceName.setText(item.getExe_device_name());
                // When exe_name equals the literal in this check, the action line is the
                // curtain-control text followed by exe_data and a percent sign, so exe_data 40
                // ends with "40%".
                if(("控制").equals(item.getExe_name())){
                    deviceAction.setText(mContext.getString(R.string.control_curtain_info)+item.getExe_data()+"%");
                }else{
                    deviceAction.setText(item.getExe_name());
                }
            }
        }
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Moves one item by swapping neighbours one step at a time. Moving from 1 to 3 swaps (1,2)
        // and then (2,3), so the item lands at 3 and the two items that were after it each shift
        // up one place.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onSwiped(int position) {
        // Removes by position from the list, then tells the view that exactly that row is gone.
        list.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnMyClickListener(OnMyClickListener onMyClickListener){
        this.onMyClickListener=onMyClickListener;
    }

    public interface OnMyClickListener{
        void onItemChildClic(int position,View view,MySceneBean.SceneContentBean item);
        void onLongClick(int position,View view,MySceneBean.SceneContentBean item);
    }
}
