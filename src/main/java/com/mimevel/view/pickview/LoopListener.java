package com.mimevel.view.pickview;

/**
 * Called by {@link LoopView} when the wheel stops on an item after the user scrolled it.
 */
public interface LoopListener {

    /**
     * item is an index into the list, always in 0 to size - 1.
     */
    void onItemSelect(int item);
}
