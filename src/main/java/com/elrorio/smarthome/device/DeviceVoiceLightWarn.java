/*
 * Holds one setting, sensorProtect, which starts at 1 and is read and written under id 1001. Other
 * ids read null or are ignored, and parsing reads nothing.
 */
package com.elrorio.smarthome.device;

/**
 * 声光报警器板对象
 *
 */
public class DeviceVoiceLightWarn extends Device {

    private int sensorProtect = 1;

    public DeviceVoiceLightWarn() {
    }

    @Override
    public void setDeviceInfo(int id, Object object) {
        if (id == 1001) {
            sensorProtect = (Integer) object;
        }
    }

    @Override
    public Object getDeviceInfo(int id) {
        if (id == 1001) {
            return sensorProtect;
        }
        return null;
    }

    @Override
    public void parseDeviceInfo() {  // 无需解析
    }


}
