/*
 * Keeps an infrared remote's six-byte ID, the created-device slots "1" to "5" and the learned
 * index codes. These come from a frame or through setter codes 301 to 303. parseDeviceInfo reads
 * the ID from bytes 24-29 and checks bytes 30-34 for created slots. It then reads 16-bit codes in
 * pairs from byte 35 to the end of the frame.
 */
package com.elrorio.smarthome.device;

import java.util.ArrayList;

public class DeviceInfrared extends Device {

	/**红外已创建的设备*/
	public ArrayList<String> infraredCreateDevice;
	
	/**红外设备ID*/
	public byte[] InfraredDeviceID;
	
	/**红外设备学习到的indexCode*/
	public ArrayList<String> infraredLearnCode;
	
	public DeviceInfrared(){
		infraredCreateDevice = new ArrayList<String>();
		// All six ID bytes start as -1 (0xff) until a frame or code 301 fills them.
		InfraredDeviceID = new byte[]{-1,-1,-1,-1,-1,-1};
		infraredLearnCode = new ArrayList<String>();
	}
	
	@Override
	public void parseDeviceInfo() {
		// 红外--遥控器的设备ID
		for (int i = 0; i < 6; i++) {
			InfraredDeviceID[i] = data.get(i + 24);
		}
		// 红外--遥控器已创建的设备
		if (data.get(30) != (byte) 0xff && !infraredCreateDevice.contains("1")) {

			infraredCreateDevice.add("1");
		}
		if (data.get(31) != (byte) 0xff && !infraredCreateDevice.contains("2")) {

			infraredCreateDevice.add("2");
		}
		if (data.get(32) != (byte) 0xff && !infraredCreateDevice.contains("3")) {
			infraredCreateDevice.add("3");
		}
		if (data.get(33) != (byte) 0xff && !infraredCreateDevice.contains("4")) {

			infraredCreateDevice.add("4");
		}
		if (data.get(34) != (byte) 0xff && !infraredCreateDevice.contains("5")) {
			infraredCreateDevice.add("5");
		}
		// 红外--设备学习到的indexCode
		infraredLearnCode.clear();
		// The loop steps in pairs and stops before the last byte so i + 1 stays in range; an odd
		// trailing byte is ignored.
		for (int i = 35; i < data.size() - 1;) {
			// A 0xff, 0xff pair is an empty entry and is skipped.
			if (data.get(i) == (byte) 0xff && data.get(i + 1) == (byte) 0xff) {
				i += 2;
			} else {
				// Each code is little-endian, low byte first; for example the bytes 0x34, 0x12
				// give "4660".
				String string = (data.get(i) & 0xff
				        | ((data.get(i + 1) & 0xff) << 8)) + "";
				infraredLearnCode.add(string);
				i += 2;
			}
		}
	}

	@Override
	public void setDeviceInfo(int type, Object info) {
		switch (type) {
		case 301:
			// 设置红外设备ID
			byte[] DeviceID = (byte[]) info;
			// At most six bytes are copied; a shorter input leaves the remaining ID bytes
			// unchanged.
			for (int i = 0; i < InfraredDeviceID.length; i++) {
				if (DeviceID.length > i) {
					InfraredDeviceID[i] = DeviceID[i];
				}
			}
			break;

		case 302:
			// 设置红外已创建的设备
			ArrayList<String> createDevices = (ArrayList<String>) info;
			// Codes 302 and 303 replace the contents but keep the same list objects, so lists
			// returned earlier by getDeviceInfo stay current.
			infraredCreateDevice.clear();
			infraredCreateDevice.addAll(createDevices);
			break;

		case 303:
			// 设置红外设备学习到的indexCode
			ArrayList<String> LearnCodes = (ArrayList<String>) info;
			infraredLearnCode.clear();
			infraredLearnCode.addAll(LearnCodes);
			break;
		}
	}

	@Override
	public Object getDeviceInfo(int type) {
		switch (type) {
		case 301:
			return InfraredDeviceID;
		case 302:
			return infraredCreateDevice;
		case 303:
			return infraredLearnCode;
		}
		return null;
	}

}
