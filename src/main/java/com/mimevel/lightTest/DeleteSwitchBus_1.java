package com.mimevel.lightTest;

/**
 * EventBus event posted by MyDeviceActivity after a switch was deleted: MainFragment drops the
 * switch channels with this gateway device index from its list.
 */
public class DeleteSwitchBus_1 {
    /**
     * Defaults to 0 when unset, so set it before posting.
     */
    private int device_index;

    public int getDevice_index() {
        return device_index;
    }

    public void setDevice_index(int device_index) {
        this.device_index = device_index;
    }
}
