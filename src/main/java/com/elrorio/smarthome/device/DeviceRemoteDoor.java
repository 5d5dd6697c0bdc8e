package com.elrorio.smarthome.device;

import java.util.ArrayList;

public class DeviceRemoteDoor extends Device {

	/** 遥控门--闹铃所有编号 */
	private ArrayList<String> allRemoteNumber;

	private final int maxRemoteNumber = 10;

	public DeviceRemoteDoor() {
		allRemoteNumber = new ArrayList<String>();
	}

	@Override
	public void parseDeviceInfo() {
		// 遥控门--所有遥控器编号
		allRemoteNumber.clear();
		for (int i = 0; i < maxRemoteNumber; i++) {
			// Up to 10 remote numbers are read from bytes 24 to 33, and 0xff means an empty slot.
			// The list is rebuilt on each parse, so parsing the same frame again adds no duplicates.
			byte tempNumber = data.get(i + 24);
			if (tempNumber != (byte) 0xff) {
				allRemoteNumber.add(tempNumber + "");
			}
		}
	}

	@Override
	public void setDeviceInfo(int type, Object info) {
		switch (type) {
		case 1301:
			ArrayList<String> remoteNum = (ArrayList<String>) info;
			// Appends without de-duplicating.
			allRemoteNumber.addAll(remoteNum);
			break;
		}
	}

	@Override
	public Object getDeviceInfo(int type) {
		switch (type) {
		case 1301:
			return allRemoteNumber;
		}
		return null;
	}
}
