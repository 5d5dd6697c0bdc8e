/*
 * Decodes an environment sensor board's linkage rules from the shared data buffer and holds its
 * readings. parseDeviceInfo copies six 33-byte rule slots starting at byte 24 and turns each live
 * slot into a SensorBindInfo, keyed by slot number in sensorBindInfos. For each rule it looks up
 * the bound device in MyService.allDevice to work out the switch channel, then adds weekly time
 * windows through parseSensorBindTimeInfo. The readings and sensorProtect are reached only through
 * the numeric ids of getDeviceInfo and setDeviceInfo.
 */
package com.elrorio.smarthome.device;

import com.elrorio.smarthome.entity.SensorBindInfo;
import com.elrorio.smarthome.manager.MyService;
import com.elrorio.smarthome.utils.Utils;

import java.util.ArrayList;

/**
 * 温湿度传感器板对象
 *
 */
public class DeviceSensorEnv extends DeviceSensor {

    /**
     * parseDeviceInfo never changes these readings; setDeviceInfo writes them under ids 1002 to
     * 1006.
     */
    public int envTem = 0;// 温度
    public int envHum = 0;// 湿度
    public int envLight = 0;// 光照
    public int envNoise = 0;// 噪音
    public int envAir = 0;// 空气

    public DeviceSensorEnv() {
    }

    @Override
    public void parseDeviceInfo() {
		// The copy spans data offsets 24 to 221. In a slot, byte 0 is the start byte, 1 and 3 are
		// the two indexes, 4 is the command and 5 and 6 are the statuses. Bytes 7 to 27 hold time
		// records and 28 to 32 the condition; byte 2 is not read.
		byte[] tmp = new byte[33 * 6];
		for (int i = 0; i < tmp.length; i++) {
            tmp[i] = data.get(i + 24);
		}

        for (int i = 0; i < 6; i++) { // 最多6个联动规则
			int start = i * 33;
			byte startByte = tmp[start + 0];
            if (startByte == (byte) 0xff) { // 此联动规则已删除
                // Removing key i drops a rule kept from an earlier parse.
                sensorBindInfos.remove(i);
                continue;
            }

			byte sensor1Index = tmp[start + 1];
			byte sensor2Index = tmp[start + 3];
			byte bindDeviceControlCMD = tmp[start + 4];
			SensorBindInfo sensorBindInfo = new SensorBindInfo(deviceIndex, i, startByte, sensor1Index, sensor2Index,
                    bindDeviceControlCMD);
			sensorBindInfo.status1 = tmp[start + 5];
			sensorBindInfo.status2 = tmp[start + 6];
            if (sensorBindInfo.bindDeviceIndex == Utils.allDeviceOpenIndex
                    || sensorBindInfo.bindDeviceIndex == Utils.allDeviceCloseIndex) { // 联动所有设备
            } else {
                Device bindDevice = MyService.allDevice
                        .get(sensorBindInfo.bindDeviceIndex);
                if (bindDevice == null) { // 被绑定设备不存在，不保存此联动规则
                    // Skipping the put leaves any rule already stored under key i in place.
                    continue;
                }
                if (Device.isSwitch(bindDevice.getDeviceType())) { // 开关类设备
                    // The lowest set bit among status1's low four picks the channel. For example,
                    // 0x06 fails the 1 test and passes the 2 test, giving index 1; if none is set,
                    // bindSwitchIndex is not assigned.
                    if (bindDeviceControlCMD == (byte) 0x82) { // 场景控制
                        if ((1 & sensorBindInfo.status1) != 0) { // 第一路开
                            sensorBindInfo.bindSwitchIndex = 0;
                        } else if ((2 & sensorBindInfo.status1) != 0) { // 第二路开
                            sensorBindInfo.bindSwitchIndex = 1;
                        } else if ((4 & sensorBindInfo.status1) != 0) { // 第三路开
                            sensorBindInfo.bindSwitchIndex = 2;
                        } else if ((8 & sensorBindInfo.status1) != 0) { // 第四路开
                            sensorBindInfo.bindSwitchIndex = 3;
                        }
                    } else if (bindDeviceControlCMD == (byte) 0x81 || bindDeviceControlCMD == (byte) 0x80) {
                        // status1 arrives holding the channel index, so it must be copied before
                        // it is overwritten with 1 for 0x80 or 0 for 0x81.
                        sensorBindInfo.bindSwitchIndex = sensorBindInfo.status1;
                        if (bindDeviceControlCMD == (byte) 0x81) { // 关闭此路开关
                            sensorBindInfo.status1 = 0;
                        } else if (bindDeviceControlCMD == (byte) 0x80) { // 打开此路开关
                            sensorBindInfo.status1 = 1;
                        }
					}
				}
			}
			ArrayList<int[]> sensorTimeDatas = parseSensorBindTimeInfo(
                    tmp, 33, i);
			sensorBindInfo.sensorTimeDatas.clear();
            sensorBindInfo.sensorTimeDatas.addAll(sensorTimeDatas);

			int index = i + 1;
			// This is the slot start plus 28, e.g. slot 1 gives 61. The type byte is followed by
			// the big-endian max, then the min.
			int pos = 33 * index - 5;
			sensorBindInfo.env_conditionType = tmp[pos + 0];
            // Temperature uses sign-extended bytes, so a high byte of 0xFF gives a negative value.
            // The low byte is masked so that it keeps the high byte intact.
            if (sensorBindInfo.env_conditionType == 0) { //温度
				// For example, bytes 0xFF 0xF6 give -256 | 246 = -10.
				sensorBindInfo.env_maxValue = (tmp[pos + 1] << 8)
                        | (tmp[pos + 2] & 0xFF);
				sensorBindInfo.env_minValue = (tmp[pos + 3] << 8)
                        | (tmp[pos + 4] & 0xFF);
            } else {
				// Other types are unsigned 16-bit, e.g. 0x01 0x2C gives 300.
				sensorBindInfo.env_maxValue = ((tmp[pos + 1] & 0xFF) << 8)
                        | (tmp[pos + 2] & 0xFF);
				sensorBindInfo.env_minValue = ((tmp[pos + 3] & 0xFF) << 8)
                        | (tmp[pos + 4] & 0xFF);
			}

            sensorBindInfos.put(i, sensorBindInfo);
		}
	}

    /**
     * Reads the seven 3-byte time records at slot offset 7, which fill slot bytes 7 to 27. Each
     * kept record is nine ints: the two leading bytes as signed values, then one flag per weekday
     * bit. A record with a zero mask is dropped.
     */
    private ArrayList<int[]> parseSensorBindTimeInfo(byte[] bytes,
                                                     int bindLength, int index) {
        ArrayList<int[]> scheduledTimes = new ArrayList<int[]>();

		int start = bindLength * index + (0 + 7);

        for (int i = 0; i < 7; i++) {
            int[] time = new int[9]; // 0 1 SUN ... SAT

			time[0] = bytes[start + i * 3 + 0];
			time[1] = bytes[start + i * 3 + 1];
			if (bytes[start + i * 3 + 2] == 0) {
				continue;
			}

            // For example, mask 0x41 sets time[2] and time[8]; bit 7 is ignored.
            for (int p = 0; p < 7; p++) {
				if ((bytes[start + i * 3 + 2] & (1 << p)) != 0) {
					time[p + 2] = 1;
				}
			}

			scheduledTimes.add(time);
		}

		return scheduledTimes;
	}

	@Override
    public Object getDeviceInfo(int id) {
        switch (id) {
            case 1001:
                return sensorProtect;
            case 1002:
                return envTem;
            case 1003:
                return envHum;
            case 1004:
                return envLight;
            case 1005:
                return envNoise;
            case 1006:
                return envAir;
        }
        return null;
    }

    @Override
    public void setDeviceInfo(int id, Object object) {
        // The object must be an Integer, or the cast or unboxing throws; unknown ids are ignored.
        switch (id) {
            case 1001:
                sensorProtect = (Integer) object;
                break;
            case 1002:
                envTem = (Integer) object;
                break;
            case 1003:
                envHum = (Integer) object;
                break;
            case 1004:
                envLight = (Integer) object;
                break;
            case 1005:
                envNoise = (Integer) object;
                break;
            case 1006:
                envAir = (Integer) object;
                break;
        }
    }

}
