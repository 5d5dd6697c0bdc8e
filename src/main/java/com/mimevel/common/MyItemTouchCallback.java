/*
 * Bridges an ItemTouchHelper on a RecyclerView to the ItemTouchAdapter given at construction. The
 * helper calls getMovementFlags to learn the allowed directions, forwards each move or swipe
 * position to the adapter, and calls onSelectedChanged and clearView around each gesture.
 * Long-press drag is turned off, so a drag begins only through an explicit startDrag call on the
 * helper. The background and bkcolor fields hold state shared between onSelectedChanged, which
 * clears the item's background while a gesture runs, and clearView, which restores it and then
 * tells the optional OnDragListener.
 */
package com.mimevel.common;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class MyItemTouchCallback extends ItemTouchHelper.Callback {

    private ItemTouchAdapter itemTouchAdapter;
    private Drawable background = null;
    /**
     * -1 means no background has been captured yet; 0 means the item captured first had no
     * background drawable.
     */
    private int bkcolor = -1;

    private OnDragListener onDragListener;

    public MyItemTouchCallback(ItemTouchAdapter itemTouchAdapter) {
        this.itemTouchAdapter = itemTouchAdapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grids allow dragging in all four directions and lists only up and down; swipe flags are
        // 0 in both branches, so no swipe direction is offered.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        final int fromPos = viewHolder.getAdapterPosition();
        final int toPos = target.getAdapterPosition();
        itemTouchAdapter.onMove(fromPos, toPos);
        // Returning true tells the helper the move took place, so the adapter's onMove has to
        // reorder its data and notify the RecyclerView itself.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        final int pos = viewHolder.getAdapterPosition();
        itemTouchAdapter.onSwiped(pos);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // fade out the item as it is swiped horizontally
            final float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            // Alpha falls linearly with distance: on an item 400 px wide, a dX of -100 gives 1 -
            // 100/400 = 0.75, and a full-width swipe gives 0.
            viewHolder.itemView.setAlpha(alpha);
            // Moving the view here stands in for the default drawing, which this branch skips for
            // swipes.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // The background is captured only once per callback instance, on the first non-idle
            // selection, and later gestures reuse that captured value.
            if (background == null && bkcolor == -1) {
                final Drawable temp = viewHolder.itemView.getBackground();
                if (temp == null) {
                    bkcolor = 0;
                } else {
                    background = temp;
                }
            }
            // Color 0 is fully transparent, so the item is drawn without a background while the
            // gesture is active.
            viewHolder.itemView.setBackgroundColor(0);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Resets the alpha set during a swipe so that a recycled view is not left faded.
        viewHolder.itemView.setAlpha(1.f);
        if (background != null) {
            viewHolder.itemView.setBackgroundDrawable(background);
        }
        if (bkcolor != -1) {
            viewHolder.itemView.setBackgroundColor(0);
        }
        if (onDragListener != null) {
            // Runs after every gesture that reaches clearView, swipes included, not only drags.
            onDragListener.onFinishDrag();
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public MyItemTouchCallback setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
        return this;
    }


    public interface ItemTouchAdapter {
        void onMove(int oldPosition, int newPosition);

        void onSwiped(int position);
    }

    public interface OnDragListener {
        void onFinishDrag();
    }
}
