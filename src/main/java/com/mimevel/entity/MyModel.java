/*
 * Serializable wrapper around one list of ShareDeviceInfo.DataBean.DevicesBean; serializing it
 * works only if those elements are serializable too.
 */
package com.mimevel.entity;

import com.mimevel.apiInfo.ShareDeviceInfo;

import java.io.Serializable;
import java.util.List;

public class MyModel implements Serializable {
    private List<ShareDeviceInfo.DataBean.DevicesBean> devicesList;

    public List<ShareDeviceInfo.DataBean.DevicesBean> getDevicesList() {
        return devicesList;
    }

    public void setDevicesList(List<ShareDeviceInfo.DataBean.DevicesBean> devicesList) {
        this.devicesList = devicesList;
    }
}
