/*
 * Stand-in for the unserved BaseRecyclerViewAdapterHelper (BRVAH 2.x) SDK: the item click
 * listener the app subclasses. Row clicks arrive in onSimpleItemClick; child clicks in
 * onItemChildClick, which does nothing here so overrides may call super.
 */
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemClickListener extends SimpleClickListener {

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        onSimpleItemClick(adapter, view, position);
    }

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }
}
