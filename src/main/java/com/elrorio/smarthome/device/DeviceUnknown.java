/*
 * Placeholder device that parses nothing; every id reads null and writes are ignored.
 */
package com.elrorio.smarthome.device;

/**
 * 未知类设备对象
 *
 */
public class DeviceUnknown extends Device {

    public DeviceUnknown() {
    }

    @Override
    public Object getDeviceInfo(int id) {
        return null;
    }

    @Override
    public void setDeviceInfo(int id, Object object) {

    }

    @Override
    public void parseDeviceInfo() {  // 无需解析
    }
}
