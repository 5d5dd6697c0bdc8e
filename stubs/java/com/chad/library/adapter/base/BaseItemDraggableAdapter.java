/*
 * Stand-in for the unserved BaseRecyclerViewAdapterHelper (BRVAH 2.x) SDK: the draggable adapter
 * base. The app only uses it as a base class (dragging is done by its own ItemTouchHelper
 * callback), so it adds nothing to BaseQuickAdapter.
 */
package com.chad.library.adapter.base;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseItemDraggableAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }
}
