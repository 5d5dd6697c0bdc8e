/*
 * Decodes a curtain board's timers. parseDeviceInfo clears deviceTimings, then reads eight 5-byte
 * records from byte 24 and keeps each one whose first and weekday bytes are not 0xFF.
 */
package com.elrorio.smarthome.device;

/**
 * 窗帘控制板对象
 */
public class DeviceWindow extends Device {

    public DeviceWindow() {
    }

    @Override
    public void parseDeviceInfo() {
        parseDeviceTimeSetInfo();
    }

    private void parseDeviceTimeSetInfo() {
        int start = 24;

        deviceTimings.clear();
        for (int i = 0; i < 8; i++) {
            // Record i spans 24+5i to 28+5i, so the eight records cover bytes 24 to 63.
            int pos = i * 5 + start; // 每条定时5字节
            int[] time = new int[12];

            // 0:首字节 1~7:星期位(SUN ... SAT) 8,9,11:其后三个字节 10:固定为0
            time[0] = data.get(pos);
            for (int p = 0; p < 7; p++) {
                time[p + 1] = ((data.get(pos + 1) & (1 << p)) != 0) ? 1 : 0;
            }

            time[8] = data.get(pos + 2);
            time[9] = data.get(pos + 3);
            // The constant 0 keeps the 12-int shape of switch timers, which carry one more byte.
            time[10] = 0;
            time[11] = data.get(pos + 4);

            if ((data.get(pos) != (byte) 0xFF)
                    && (data.get(pos + 1) != (byte) 0xFF)) {
                deviceTimings.put(i, time);
            }
        }
    }

    @Override
    public Object getDeviceInfo(int id) {
        return null;
    }

    @Override
    public void setDeviceInfo(int id, Object object) {

    }
}
