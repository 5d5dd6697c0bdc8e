/*
 * Decodes a sensor's binding block into up to six records in sensorBindInfos, 28 bytes per slot.
 * It also holds the arm state (code 1001) and a delay time (code 1007). For device type 0x82, byte
 * 24 holds the delay and the 168-byte block starts at byte 25; for other types it starts at byte
 * 24. Each slot gives the target index, type, command, mode and two status bytes. When the target
 * is a switch it also gives the channel, followed by up to seven time windows.
 */
package com.elrorio.smarthome.device;

import com.elrorio.smarthome.entity.SensorBindInfo;
import com.elrorio.smarthome.manager.MyService;
import com.elrorio.smarthome.utils.Utils;

import java.util.ArrayList;

public class DeviceSensor extends Device {

	/**人体传感器，门磁，高频传感器，敲门传感器，网关---当前传感器所有的布防撤防*/
	protected int sensorProtect;
	
	/**门磁的延迟开关时间 */
	protected int delayTime;

	public DeviceSensor(){
		// The arm state starts at 1 until code 1001 changes it.
		sensorProtect = 1;
		delayTime = 0;
	}
	
	@Override
	public void parseDeviceInfo() {
		byte[] temp = new byte[168];

		// 类型0x82时第24字节为延时时间，绑定信息从第25字节开始
		int offset = 24;
		if (deviceType == (byte) 0x82) {
			offset = 25;
			// 0xff means no delay; otherwise the unsigned byte is multiplied by 5, so 0x0C gives
			// 60.
			if (data.get(24) == (byte) 0xff) {
				delayTime = 0;
			} else {
				// 延时关的时间
				delayTime = (data.get(24) & 0xff) * 5;
			}
		}
		for (int i = 0; i < temp.length; i++) {
			temp[i] = data.get(i + offset);
		}

		//加载6个传感器的绑定信息
		for (int i = 0; i < 6; i++) {
			// 获取设备序号
			byte deviceIndex = temp[i * 28];
			// A target index of -1 (0xff) marks an empty slot, so any earlier binding for it is
			// removed.
			if (deviceIndex == -1) {
				// 移除添加的绑定信息
				sensorBindInfos.remove(i);
				continue;
			} else {
				// 获取设备类型
				byte deviceType = temp[i * 28 + 1];
				// 获取设备控制指令
				byte deviceControlCMD = temp[i * 28 + 3];
				// 获取设备控制模式
				byte controlMode = temp[i * 28 + 4];

				// 初始化添加绑定类
				SensorBindInfo sensorBindInfo = new SensorBindInfo(
				        this.deviceIndex, i,
				        deviceIndex, deviceType, deviceControlCMD, controlMode);

				// status
				sensorBindInfo.status1 = temp[i * 28 + 5];
				sensorBindInfo.status2 = temp[i * 28 + 6];

				// The all-open and all-close indexes skip the device lookup and the channel work.
				if (sensorBindInfo.bindDeviceIndex == Utils.allDeviceOpenIndex
				        || sensorBindInfo.bindDeviceIndex == Utils.allDeviceCloseIndex) {
				} else {
					Device tempDevice = MyService.allDevice
					        .get(sensorBindInfo.bindDeviceIndex);
					// When the target is missing from allDevice, the slot is skipped and any
					// earlier binding for it stays.
					if (tempDevice == null) {
						continue;
					} else {
						if (Device.isSwitch(tempDevice.getDeviceType())) {
							// Here the choice depends on the control mode rather than the command.
							// Mode -126 takes the lowest set bit of status1 as the channel, so
							// status1 0x04 gives channel 2.
							if (controlMode == -126) {// 切换
								if ((sensorBindInfo.status1 & 1) != 0) { // 第一路按键
									sensorBindInfo.bindSwitchIndex = 0;
								} else if ((sensorBindInfo.status1 & 2) != 0) { // 第二路按键
									sensorBindInfo.bindSwitchIndex = 1;
								} else if ((sensorBindInfo.status1 & 4) != 0) { // 第三路按键
									sensorBindInfo.bindSwitchIndex = 2;
								} else if ((sensorBindInfo.status1 & 8) != 0) { // 第四路按键
									sensorBindInfo.bindSwitchIndex = 3;
								}
							} else if (controlMode == -127 ||controlMode == -128) {// 开和关
								// In modes -127 and -128, status1 carries the channel. It then
								// becomes 0 for mode -127 and 1 for mode -128.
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

				// 解析传感器绑定的时间信息
				ArrayList<int[]> sensorTimeDatas = parseSensorBindTimeInfo(
				        temp, 28, i);
				sensorBindInfo.sensorTimeDatas.clear();
				sensorBindInfo.sensorTimeDatas.addAll(sensorTimeDatas);

				// 更新传感器绑定信息
				sensorBindInfos.put(i, sensorBindInfo);
			}
		}
	}

	// 解析传感器绑定的时间信息
	private ArrayList<int[]> parseSensorBindTimeInfo(byte[] temp, int dataSize,
	        int sensorBindCode) {

		ArrayList<int[]> sensorTimeDatas = new ArrayList<int[]>();
		// Windows start at slot byte 7, and seven 3-byte windows fill bytes 7-27; slot 1's windows
		// span bytes 35-55.
		int offset = dataSize * sensorBindCode + 7;
		for (int i = 0; i < 7; i++) {
			int sensorTimeData[] = new int[9];
			int offsetTemp = i * 3 + offset;
			sensorTimeData[0] = temp[offsetTemp + 0]; // 开始时间
			sensorTimeData[1] = temp[offsetTemp + 1]; // 结束时间
			// A window whose weekday byte is 0 is dropped; otherwise the low seven bits set the
			// day flags at indices 2-8.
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
		switch (type) {
		case 1001:
			sensorProtect = (Integer) info;
			break;	
		case 1007:
			delayTime = (Integer) info;
			break;
		}
	}

	@Override
	public Object getDeviceInfo(int type) {
		switch (type) {
		case 1001:
			return sensorProtect;
		case 1007:
			return delayTime;
		}
		return null;
	}
}
