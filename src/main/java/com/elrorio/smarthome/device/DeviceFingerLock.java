/*
 * Decodes a finger lock's 210-byte block, starting at frame byte 24, into up to ten binding
 * records in the inherited sensorBindInfos map, 21 bytes per slot. For each slot it reads the
 * target index, type, command and mode. When the target in MyService.allDevice is a switch, it
 * works out the switch channel. It then reads two person ID bytes and up to four time windows, and
 * puts the record under the slot number. Setter codes 801 to 806 store six lock event values that
 * getDeviceInfo returns by the same codes.
 */
package com.elrorio.smarthome.device;

import com.elrorio.smarthome.entity.SensorBindInfo;
import com.elrorio.smarthome.manager.MyService;
import com.elrorio.smarthome.utils.Utils;

import java.util.ArrayList;

public class DeviceFingerLock extends Device {
	private int LockOpenEvent;
	private int LockOpenPattern;
	private int LockOpenPerson;
	private int LockOpenPersonID;
	private int LockElectricity;
	private int LockOpenWarn;

	public DeviceFingerLock() {

	}

	@Override
	public void parseDeviceInfo() {
		// Copying frame bytes 24-233 lets slot offsets start at zero; the frame must hold at least
		// 234 bytes.
		byte[] temp = new byte[210];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = data.get(i + 24);
		}
		for (int i = 0; i < 10; i++) {
			SensorBindInfo sensorBindInfo = null;

			// 获取设备序号
			byte deviceIndex = temp[i * 21];
			// A target index of -1 (0xff) marks an empty slot, so any earlier binding for that
			// slot is removed.
			if (deviceIndex == -1) {
				// 移除添加的绑定信息
				sensorBindInfos.remove(i);
				continue;
			} else {

				// 获取设备类型
				byte deviceType = temp[i * 21 + 1];
				// 获取设备控制指令
				byte deviceControlCMD = temp[i * 21 + 3];
				// 获取设备控制模式
				byte controlMode = temp[i * 21 + 4];

				// 初始化添加绑定类
				sensorBindInfo = new SensorBindInfo(this.deviceIndex, i,
				        deviceIndex, deviceType, deviceControlCMD, controlMode);

				sensorBindInfo.status1 = temp[i * 21 + 5];
				sensorBindInfo.status2 = temp[i * 21 + 6];

				// The all-open and all-close indexes skip both the device lookup and the switch
				// channel work.
				if (sensorBindInfo.bindDeviceIndex == Utils.allDeviceOpenIndex
				        || sensorBindInfo.bindDeviceIndex == Utils.allDeviceCloseIndex) {
				} else {
					Device tempDevice = MyService.allDevice
					        .get(sensorBindInfo.bindDeviceIndex);
					if (tempDevice == null) {
						// When the target is not in allDevice, the slot is skipped without a put,
						// so any earlier binding for that slot stays in the map.
						continue;
					} else {
						if (Device.isSwitch(tempDevice.getDeviceType())) {
							// Command -126 takes the lowest set bit of status1 as the channel; for
							// example status1 0x06 gives channel 1. If none of the low four bits
							// is set, bindSwitchIndex is not assigned.
							if (sensorBindInfo.bindDeviceControlCMD == -126) {// 切换
								if ((sensorBindInfo.status1 & 1) != 0) { // 第一路按键
									sensorBindInfo.bindSwitchIndex = 0;
								} else if ((sensorBindInfo.status1 & 2) != 0) { // 第二路按键
									sensorBindInfo.bindSwitchIndex = 1;
								} else if ((sensorBindInfo.status1 & 4) != 0) { // 第三路按键
									sensorBindInfo.bindSwitchIndex = 2;
								} else if ((sensorBindInfo.status1 & 8) != 0) { // 第四路按键
									sensorBindInfo.bindSwitchIndex = 3;
								}
							} else if (sensorBindInfo.bindDeviceControlCMD == -128
							        || sensorBindInfo.bindDeviceControlCMD == -127) {// 开和关
								// For on/off commands status1 carries the channel. It is then
								// overwritten with 0 when the control mode is -127, and with 1
								// otherwise.
								sensorBindInfo.bindSwitchIndex = sensorBindInfo.status1;
								if (controlMode == -127) { // 关
									sensorBindInfo.status1 = 0;
								} else { // 开
									sensorBindInfo.status1 = 1;
								}
							}
						}
					}
				}

				// 解析Person序号
				sensorBindInfo.personID[0] = temp[i * 21 + 7];
				// The two person ID bytes are at offsets 7 and 8 of the slot.
				sensorBindInfo.personID[1] = temp[i * 21 + 8];

				// 解析传感器绑定的时间信息
				ArrayList<int[]> sensorTimeDatas = parseSensorBindTimeInfo(temp,
				        21, i);
				sensorBindInfo.sensorTimeDatas.clear();
				sensorBindInfo.sensorTimeDatas.addAll(sensorTimeDatas);

				// 更新传感器绑定信息
				sensorBindInfos.put(i, sensorBindInfo);
			}
		}
	}

	// 指纹锁--解析传感器绑定的时间信息
	private ArrayList<int[]> parseSensorBindTimeInfo(byte[] temp, int dataSize,
	        int sensorBindCode) {

		ArrayList<int[]> sensorTimeDatas = new ArrayList<int[]>();
		// Time windows start at byte 9 of the slot; for slot 2 that is byte 51, and its four
		// 3-byte windows run through byte 62.
		int offset = dataSize * sensorBindCode + 9;
		for (int i = 0; i < 4; i++) {
			int sensorTimeData[] = new int[9];
			int offsetTemp = i * 3 + offset;
			sensorTimeData[0] = temp[offsetTemp + 0]; // 开始时间
			sensorTimeData[1] = temp[offsetTemp + 1]; // 结束时间
			// A window whose weekday byte is 0 is dropped. Otherwise the low seven bits set
			// indices 2-8; for example 0x41 sets indices 2 and 8.
			if (temp[offsetTemp + 2] != 0) { // 星期数组
				for (int j = 0; j < 7; j++) {
					int temp_day = (temp[offsetTemp + 2] & (1 << j));
					if (temp_day != 0) {
						sensorTimeData[2 + j] = 1;
					}
				}
				sensorTimeDatas.add(sensorTimeData);
			}
		}
		return sensorTimeDatas;
	}

	@Override
	public void setDeviceInfo(int type, Object info) {
		// Codes outside 801-806 are ignored here, and getDeviceInfo returns null for them.
		switch (type) {
		case 801:
			LockOpenEvent = (Integer) info;
			break;
		case 802:
			LockOpenPattern = (Integer) info;
			break;
		case 803:
			LockOpenPerson = (Integer) info;
			break;
		case 804:
			LockOpenPersonID = (Integer) info;
			break;
		case 805:
			LockElectricity = (Integer) info;
			break;
		case 806:
			LockOpenWarn = (Integer) info;
			break;
		}
	}

	@Override
	public Object getDeviceInfo(int type) {
		switch (type) {
		case 801:
			return LockOpenEvent;
		case 802:
			return LockOpenPattern;
		case 803:
			return LockOpenPerson;
		case 804:
			return LockOpenPersonID;
		case 805:
			return LockElectricity;
		case 806:
			return LockOpenWarn;
		}
		return null;
	}
}
