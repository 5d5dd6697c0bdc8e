/*
 * Decodes switch and linkage-panel boards from the shared data buffer and answers per-channel name
 * and status queries. parseDeviceInfo picks a layout by deviceType. Scene, touch-panel and
 * air-control boards fill sensorBindInfos with rules keyed by slot, while plain multi-way switches
 * fill deviceTimings with up to eight timers. Every type then goes through parseSwitchInfo, which
 * reads the 24-byte channel names and splits deviceStatus into four channel states. getSwitchName
 * and getSwitchStatus return what the last parse stored.
 */
package com.elrorio.smarthome.device;

import com.elrorio.smarthome.entity.SensorBindInfo;
import com.elrorio.smarthome.manager.MyService;
import com.elrorio.smarthome.utils.Utils;

/**
 * 开关类设备对象
 */
public class DeviceSwitch extends Device {

    /**
     * Only the first switchCount names are replaced on each parse; the rest keep earlier values.
     */
    private String switchName0 = ""; // 第一路开关
    private String switchName1 = ""; // 第二路开关
    private String switchName2 = ""; // 第三路开关
    private String switchName3 = ""; // 第四路开关

    /**
     * Each state holds the masked bit itself, not 0 or 1, and is 0 before the first parse.
     */
    private int switchStatus0; // 第一路开关状态：deviceStatus & 0x1，-1 未知
    private int switchStatus1; // 第二路开关状态：deviceStatus & 0x2，-1 未知
    private int switchStatus2; // 第三路开关状态：deviceStatus & 0x4，-1 未知
    private int switchStatus3; // 第四路开关状态：deviceStatus & 0x8，-1 未知

    public DeviceSwitch() {}

    @Override
    public String getSwitchName(int switchIndex) {
		String switchName = "";
		switch (switchIndex) {
		case 0:
			switchName = switchName0;
			break;
		case 1:
			switchName = switchName1;
			break;
		case 2:
			switchName = switchName2;
			break;
		case 3:
			switchName = switchName3;
			break;
		}
		return switchName;
	}

	@Override
	public int getSwitchStatus(int switchIndex) {
        int switchStatus = 0;
		switch (switchIndex) {
		case 0:
			switchStatus = switchStatus0;
			break;
		case 1:
			switchStatus = switchStatus1;
			break;
		case 2:
			switchStatus = switchStatus2;
			break;
		case 3:
			switchStatus = switchStatus3;
			break;
		}
        return switchStatus;
	}

	@Override
    public Object getDeviceInfo(int id) {
        return null;
    }

    @Override
    public void setDeviceInfo(int id, Object object) {

    }

    @Override
	public void parseDeviceInfo() {
        // If deviceType matches no branch, switchCount stays 0, so no names are read, but the
        // channel states are still set.
        int switchCount = 0;

		// The explicit codes are tested before the Device helpers, so a type matching both takes
		// the explicit branch.
		if (0x25 == deviceType) {
			// This reads 64 two-byte button rules from bytes 24 to 151.
			parseSceneTouchPanelInfo(0x40);

            switchCount = 1;
        } else if (0x23 == deviceType) {
			// This reads 20 three-byte rules from bytes 24 to 83.
			parseSceneAirControlInfo(20);

            switchCount = 1;
        } else if (0x22 == deviceType) { // 单路开关联动
			// One name is followed by one 7-byte rule at bytes 24 to 30.
			parseSceneSwitchInfo(1);

            switchCount = 1;
		} else if (deviceType == 0x08) { // 两路智能开关
            switchCount = 2;

			parseDeviceTimeSetInfo(2);
		} else if (deviceType == 0x09) { // 三路智能开关
            switchCount = 3;

			parseDeviceTimeSetInfo(3);
		} else if (deviceType == 0x0A) { // 四路智能开关
            switchCount = 4;

			parseDeviceTimeSetInfo(4);
		} else if (Device.isOneSwitch(deviceType)) { // 单路开关
            switchCount = 1;

			parseDeviceTimeSetInfo(1);
		} else if (Device.isThreeSwitch(deviceType)) { // 三路开关联动
            switchCount = 3;

			parseSceneSwitchInfo(3);
		} else if (Device.isFourSwitch(deviceType)) { // 四路开关联动
            switchCount = 4;

			parseSceneSwitchInfo(4);
		}

		parseSwitchInfo(switchCount);
	}

    /**
     * Channel i's name is bytes 24*i to 24*i+23, e.g. channel 2 reads bytes 48 to 71.
     */
    private void parseSwitchInfo(int switchCount) {
        for (int i = 0; i < switchCount; i++) {
			byte[] tmp = new byte[24];
			for (int p = 0; p < tmp.length; p++) {
                tmp[p] = data.get(tmp.length * i + p); // 第i路开关名称在第 24 * i 个字节
            }
            String switchName = Utils.convertToString(tmp);
            if (i == 0) {
                switchName0 = switchName;
            } else if (i == 1) {
                switchName1 = switchName;
            } else if (i == 2) {
                switchName2 = switchName;
            } else if (i == 3) {
                switchName3 = switchName;
            }
        }

        // A status of -1 means unknown, and all four channels are marked -1 whatever switchCount
        // is.
        if (deviceStatus == -1) {
            switchStatus0 = switchStatus1 = switchStatus2 = switchStatus3 = -1;
        } else {
            // For example, deviceStatus 0x5 gives status0 = 1 and status2 = 4, with the other two
            // 0.
            switchStatus0 = deviceStatus & 0x1;
            switchStatus1 = deviceStatus & 0x2;
            switchStatus2 = deviceStatus & 0x4;
            switchStatus3 = deviceStatus & 0x8;
        }
    }

    /**
     * index is the channel count, so timers start after that many names. Eight 6-byte records
     * follow, e.g. a three-way switch reads bytes 72 to 119.
     */
    private void parseDeviceTimeSetInfo(int index) {
        int start = index * 24 + 0; // 定时信息紧跟在 index 个开关名称（每个24字节）之后

		// Clearing first matters because deleted records are never put, so older timers would
		// otherwise stay.
		deviceTimings.clear();
        for (int i = 0; i < 8; i++) {
			int pos = i * 6 + start; // 每条定时6字节
            int[] time = new int[12];
            // 0:首字节 1~7:星期位(SUN ... SAT) 8~11:其后四个字节
            time[0] = data.get(pos);
            for (int p = 0; p < 7; p++) {
                time[p + 1] = ((data.get(pos + 1) & (1 << p)) != 0) ? 1
                        : 0;
            }
            time[8] = data.get(pos + 2);
			time[9] = data.get(pos + 3);
			time[10] = data.get(pos + 4);
			time[11] = data.get(pos + 5);

            // The slot number i remains the key even when earlier slots are skipped.
            if ((data.get(pos) != (byte) 0xFF)
                    && (data.get(pos + 1) != (byte) 0xFF)) {
                deviceTimings.put(i, time);
			}
		}
	}

	/**
	 * Reads count 3-byte records from byte 24. A 0xFF first or index byte skips the slot and
	 * removes any older entry.
	 */
	private void parseSceneAirControlInfo(int count) {  // 解析开关联动规则
        int start = 24; // 在第24个字节
		byte[] tmp = new byte[3 * count];
		for (int i = 0; i < tmp.length; i++) {
            tmp[i] = data.get(i + start);
		}

        for (int i = 0; i < count; i++) {
			int pos = 3 * i;
			byte startHour = tmp[pos + 0];
			byte airIndex = tmp[pos + 1]; // 设备编号：本机板内顺序
			byte airSpeed = tmp[pos + 2]; // 风速:低 中 高 自动
            if (startHour == (byte) 0xff || airIndex == (byte) 0xff) { // 此联动规则已删除
                sensorBindInfos.remove(i); // 删除失效的联动规则
                continue;
            }

			// airIndex takes the constructor position that parseSceneSwitchInfo fills with the
			// bound device index. 0xFF goes in the sensor and command positions, and the fan speed
			// goes to status1.
			SensorBindInfo sensorBindInfo = new SensorBindInfo(
					deviceIndex, i, startHour, (byte) 0xFF, airIndex,
					(byte) 0xFF);
			sensorBindInfo.status1 = airSpeed;
			sensorBindInfo.status2 = 0;
			sensorBindInfos.put(i, sensorBindInfo);
		}
	}

	private void parseSceneTouchPanelInfo(int count) {  // 解析开关联动规则
        int start = 24; // 在第24个字节
		byte[] tmp = new byte[2 * count];
		for (int i = 0; i < tmp.length; i++) {
            tmp[i] = data.get(i + start);
		}

        for (int i = 0; i < count; i++) {
			int pos = 2 * i;
			byte startHour = tmp[pos + 0];
			byte switchIndex = tmp[pos + 1]; // 按钮编号：本机板内顺序
            if (startHour == (byte) 0xff || switchIndex == (byte) 0xff) { // 此联动规则已删除
                sensorBindInfos.remove(i); // 删除失效的联动规则
                continue;
            }

			// The key is slot i. The constructor instead gets startHour and a 0 byte where the
			// other parsers pass the slot number and start byte.
			SensorBindInfo sensorBindInfo = new SensorBindInfo(
					deviceIndex, startHour, (byte) 0, (byte) 0xFF,
					switchIndex, (byte) 0xFF);
			sensorBindInfo.status1 = 0;
			sensorBindInfo.status2 = 0;
			sensorBindInfos.put(i, sensorBindInfo);
		}
	}

    private void parseSceneSwitchInfo(int count) {  // 解析开关联动规则
        // For example, count 3 gives start 72 and copies bytes 72 to 92; byte 2 of each rule is
        // not read.
        int start = count * 24; // 联动规则紧跟在 count 个开关名称（每个24字节）之后，每条7字节
		byte[] tmp = new byte[7 * count];
		for (int i = 0; i < tmp.length; i++) {
            tmp[i] = data.get(i + start);
		}

        for (int i = 0; i < count; i++) {
			int pos = 7 * i;
			byte startHour = tmp[pos + 0];
            if (startHour == (byte) 0xff) { // 此联动规则已删除
                // As in the touch-panel and air-control parsers, a deleted slot here removes its
                // stored entry.
                sensorBindInfos.remove(i); // 删除失效的感应联动规则
                continue;
            }

			byte sensor1Index = tmp[pos + 1]; // 传感器板内顺序号
			byte bindDeviceIndex = tmp[pos + 3]; // 板内顺序号
			byte bindDeviceControlCMD = tmp[pos + 4]; // 被绑定的设备的控制命令：0x80-打开，0x81-关闭，0x82-动作场景
			SensorBindInfo sensorBindInfo = new SensorBindInfo(
					deviceIndex, i, startHour, sensor1Index, bindDeviceIndex,
					bindDeviceControlCMD);
			sensorBindInfo.status1 = tmp[pos + 5];
			sensorBindInfo.status2 = tmp[pos + 6];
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
                    // The lowest set bit among status1's low four picks the channel, e.g. 0x0C
                    // gives index 2.
                    if (sensorBindInfo.bindDeviceControlCMD == (byte) 0x82) { // 场景控制
                        if ((1 & sensorBindInfo.status1) == 1) { // 第一路开
                            sensorBindInfo.bindSwitchIndex = 0;
                        } else if ((2 & sensorBindInfo.status1) == 2) { // 第二路开
                            sensorBindInfo.bindSwitchIndex = 1;
                        } else if ((4 & sensorBindInfo.status1) == 4) { // 第三路开
                            sensorBindInfo.bindSwitchIndex = 2;
                        } else if ((8 & sensorBindInfo.status1) == 8) { // 第四路开
                            sensorBindInfo.bindSwitchIndex = 3;
                        }
                    } else if (sensorBindInfo.bindDeviceControlCMD == (byte) 0x81
                            || sensorBindInfo.bindDeviceControlCMD == (byte) 0x80) {
                        // status1 holds the channel index here, so it is copied before being
                        // overwritten with 1 for 0x80 or 0 for 0x81.
                        sensorBindInfo.bindSwitchIndex = sensorBindInfo.status1;
                        if (bindDeviceControlCMD == (byte) 0x81) { // 关闭此路开关
                            sensorBindInfo.status1 = 0;
                        } else if (bindDeviceControlCMD == (byte) 0x80) { // 打开此路开关
                            sensorBindInfo.status1 = 1;
                        }
					}
				}
			}
			sensorBindInfos.put(i, sensorBindInfo);
		}
	}

}
