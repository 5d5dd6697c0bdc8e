/*
 * Holds a position, a current temperature, a rate power, an int on/off value and a device mode
 * text. Each setter stores its value without checks, and the numbers read 0 until set.
 */
package com.mimevel.entity;

public class TempDetailModel {
    private int position;
    private float curTemp;
    private float ratePower;
    /**
     * An int rather than a boolean, so any value is accepted.
     */
    private int onOff;
    private String deviceMode;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public float getCurTemp() {
        return curTemp;
    }

    public void setCurTemp(float curTemp) {
        this.curTemp = curTemp;
    }

    public float getRatePower() {
        return ratePower;
    }

    public void setRatePower(float ratePower) {
        this.ratePower = ratePower;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public String getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(String deviceMode) {
        this.deviceMode = deviceMode;
    }
}
