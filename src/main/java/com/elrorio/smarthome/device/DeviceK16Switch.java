/*
 * Holds voltage, current and power readings plus sixteen 8-byte timing entries keyed 0 to 15.
 * parseDeviceInfo reads the entries from frame bytes 24-151. Codes 1101 to 1104 set them and
 * getDeviceInfo reads them back with the same codes.
 */
package com.elrorio.smarthome.device;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DeviceK16Switch extends Device{
	
	/**当前开关设备的电压*/
	private float k16Switch_voltage;
	
	/**当前开关设备的电流*/
	private float k16Switch_electricity;
	
	/**当前开关设备的功率*/
	private float k16Switch_power;
	
	/**16位开关设备的时间表*/
	private HashMap<Integer, byte[]> timingInfos;
	
	public DeviceK16Switch(){
		// Readings start at -1 until a value is stored through codes 1101-1103.
		k16Switch_voltage = -1;
		k16Switch_electricity = -1;
		k16Switch_power = -1;
		timingInfos = new HashMap<Integer, byte[]>();
	}

	@Override
	public void parseDeviceInfo() {
		// 解析设备的时间表--8*16
		for (int i = 0; i < 16; i++) {
			// Entry i starts at byte 24 + 8i; for example entry 15 covers bytes 144-151.
			int offset = i * 8 + 24;
			byte[] timingInfo = new byte[8];
			for (int j = 0; j < timingInfo.length; j++) {
				// Bytes past the end of the frame stay 0, so a short frame still yields all
				// sixteen entries.
				if (data.size() > offset + j) {
					timingInfo[j] = data.get(offset + j);
				}
			}
			timingInfos.put(i, timingInfo);
		}
	}

	@Override
	public void setDeviceInfo(int type, Object info) {
		switch (type) {
		case 1101:
			k16Switch_voltage = (Float) info;
			break;
			
		case 1102:
			k16Switch_electricity = (Float) info;
			break;
			
		case 1103:
			k16Switch_power = (Float) info;
			break;
	
		case 1104:
			// Code 1104 replaces every entry with those of the given map; the byte arrays are
			// stored as given, not duplicated.
			timingInfos.clear();
			HashMap<Integer, byte[]> timingInfos_temp = (HashMap<Integer, byte[]>) info;
			
			Set<Map.Entry<Integer, byte[]>> entries = timingInfos_temp.entrySet();
			for (Map.Entry<Integer, byte[]> entry : entries) {
				int key = entry.getKey();
				byte[] bs = entry.getValue();
				timingInfos.put(key, bs);
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public Object getDeviceInfo(int type) {
		switch (type) {
		case 1101:
			return k16Switch_voltage;
			
		case 1102:
			return k16Switch_electricity;
			
		case 1103:
			return k16Switch_power;

		case 1104:
			return timingInfos;
			
		default:
			break;
		}
		return null;
	}

}
