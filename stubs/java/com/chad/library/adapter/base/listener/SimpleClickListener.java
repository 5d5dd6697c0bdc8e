/*
 * Stand-in for the unserved BaseRecyclerViewAdapterHelper (BRVAH 2.x) SDK: the click listener
 * that is added to a RecyclerView with addOnItemTouchListener. It does not read touch events
 * itself; BaseQuickAdapter puts plain View.OnClickListeners on its rows and registered child
 * views and, on a click, calls these methods on every SimpleClickListener of that RecyclerView.
 */
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

    /** A row was clicked; position is the data position (header row not counted). */
    public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    /** A child view registered with BaseViewHolder.addOnClickListener was clicked. */
    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Always returns false and ignores the event here; BRVAH's SimpleClickListener detects
        // taps from these touch events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
