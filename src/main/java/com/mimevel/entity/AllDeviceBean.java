/*
 * Serializable holder for two lists of MyDeviceBean, one under lockList and one under deviceList;
 * both are stored by reference and are null until set.
 */
package com.mimevel.entity;

import java.io.Serializable;
import java.util.List;

public class AllDeviceBean implements Serializable {
    private List<MyDeviceBean> lockList;

    public List<MyDeviceBean> getLockList() {
        return lockList;
    }

    public void setLockList(List<MyDeviceBean> lockList) {
        this.lockList = lockList;
    }

    private List<MyDeviceBean> deviceList;

    public List<MyDeviceBean> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<MyDeviceBean> deviceList) {
        this.deviceList = deviceList;
    }
}
