package com.mimevel.entity;

/**
 * EventBus event posted by the curtain detail screens so the device list can update one curtain.
 */
public class CurtainModel {

    /** Position of the curtain in the device list. */
    private int position;
    /** New curtain position, copied into MyDeviceBean.status. */
    private int status;

    /**
     * This is an index into the device list as it stood when the event was built, and it points to
     * the wrong item once that list changes.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Copied as is. Nothing here checks its range.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
