/*
 * Lists scenes by name, with three tap targets per row: the row body, a modify icon and a delete
 * icon. All three report to one listener along with the tapped view, so the caller can tell them
 * apart. findView reloads the shared view fields from the holder at the start of each convert. The
 * listeners are attached right after, while those fields still hold this row's views.
 */
package com.mimevel.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mimevel.R;
import com.mimevel.entity.MySceneBean;

import java.util.List;

/**
 * describe:场景列表适配器
 */

public class GetSceneAdapter extends BaseQuickAdapter<MySceneBean, BaseViewHolder> {

    /**
     * These fields hold the current row's views only during convert and are overwritten on the
     * next bind.
     */
    private TextView itemView;
    private ImageView modifyScene;
    private ImageView deleteScene;
    private TextView itemName;
    private OnMyClickListener onMyClickListener;

    public GetSceneAdapter(int layoutResId, List<MySceneBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MySceneBean item) {
        findView(helper);
        if (item != null) {
            // Each bind replaces the listeners, so a recycled row reports its new item. The
            // position comes from indexOf at tap time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setOnMyClickListener must have been called before any tap, or this throws
                    // NullPointerException.
                    onMyClickListener.onItemChildClic(mData.indexOf(item), v,item);
                }
            });
            modifyScene.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyClickListener.onItemChildClic(mData.indexOf(item), v,item);
                }
            });
            deleteScene.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMyClickListener.onItemChildClic(mData.indexOf(item), v,item);
                }
            });
            itemName.setText(item.getScene_name());
        }
    }

    private void findView(BaseViewHolder helper) {
        itemName = helper.getView(R.id.sceneItem_sceneName);
        itemView = helper.getView(R.id.sceneItem_item);
        modifyScene = helper.getView(R.id.sceneItem_modify);
        deleteScene = helper.getView(R.id.sceneItem_delete);
    }

    public void setOnMyClickListener(OnMyClickListener onMyClickListener) {
        this.onMyClickListener = onMyClickListener;
    }

    /**
     * The callback receives the position, the tapped view and the scene bean.
     */
    public interface OnMyClickListener {
        void onItemChildClic(int position, View v, MySceneBean sceneBean);
    }
}
