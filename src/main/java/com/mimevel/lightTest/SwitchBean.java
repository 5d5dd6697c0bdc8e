package com.mimevel.lightTest;

/**
 * EventBus event posted by MainFragment when a gateway switch reports a status change: the
 * device index and the state of each of its (up to four) switches, 1 on, 0 off, -1 unknown.
 */
public class SwitchBean {
    private int deviceIndex;
    /**
     * Fields default to 0, which reads as off, so a poster must set -1 for any switch whose state
     * is unknown.
     */
    private int switchIndex0;
    private int switchIndex1;
    private int switchIndex2;
    /**
     * A device with fewer than four switches still carries all four fields.
     */
    private int switchIndex3;

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public int getSwitchIndex0() {
        return switchIndex0;
    }

    public void setSwitchIndex0(int switchIndex0) {
        this.switchIndex0 = switchIndex0;
    }

    public int getSwitchIndex1() {
        return switchIndex1;
    }

    public void setSwitchIndex1(int switchIndex1) {
        this.switchIndex1 = switchIndex1;
    }

    public int getSwitchIndex2() {
        return switchIndex2;
    }

    public void setSwitchIndex2(int switchIndex2) {
        this.switchIndex2 = switchIndex2;
    }

    public int getSwitchIndex3() {
        return switchIndex3;
    }

    public void setSwitchIndex3(int switchIndex3) {
        this.switchIndex3 = switchIndex3;
    }
}
