package com.mimevel.lightTest;

import java.util.ArrayList;

/**
 * EventBus event posted by MainFragment with the device indexes the gateway reported in its
 * device list.
 */
public class DeviceIndex {
    private ArrayList<Integer> list;

    /**
     * Returned as held, not copied, so receivers share the poster's list.
     */
    public ArrayList<Integer> getList() {
        return list;
    }

    public void setList(ArrayList<Integer> list) {
        this.list = list;
    }
}
