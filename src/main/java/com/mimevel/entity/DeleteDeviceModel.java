/*
 * Carries three values: a deleteInfo text, a deletePosition and a deviceCount. The setters store
 * them without checks, and the ints read 0 when never set.
 */
package com.mimevel.entity;

public class DeleteDeviceModel {
    private String deleteInfo;
    private int deletePosition;
    private int deviceCount;

    public String getDeleteInfo() {
        return deleteInfo;
    }

    public void setDeleteInfo(String deleteInfo) {
        this.deleteInfo = deleteInfo;
    }

    public int getDeletePosition() {
        return deletePosition;
    }

    public void setDeletePosition(int deletePosition) {
        this.deletePosition = deletePosition;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }
}
