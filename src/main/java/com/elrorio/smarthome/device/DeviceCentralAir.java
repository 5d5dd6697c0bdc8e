/*
 * Holds a central air conditioner's on/off status, slave address and a map of info keyed by type.
 * parseDeviceInfo fills the address from frame byte 24. The setters and getDeviceInfo share the
 * codes 701 (status), 702 (info map) and 1201 (slave address).
 */
package com.elrorio.smarthome.device;

import com.elrorio.smarthome.entity.CentralAirInfo;
import com.elrorio.smarthome.entity.MySparseArray;

public class DeviceCentralAir extends Device{
	
	/**当前中央空调开关状态*/
	public int centralAirStatus;
	
	/**中央空调的从机地址*/
	public int slaveAdress;
	
	/**当前中央空调的所有信息，<type, info>*/
	public MySparseArray<CentralAirInfo> centralAirInfos;
	
	/**
	 * Status starts at -1, so an unset state differs from any value later stored through code 701.
	 */
	public DeviceCentralAir(){
		centralAirStatus = -1;
		slaveAdress = 0;
		centralAirInfos = new MySparseArray<CentralAirInfo>();
	}
	
	@Override
	public void parseDeviceInfo() {
		this.slaveAdress = data.get(24);
	}

	@Override
	public void setDeviceInfo(int type, Object info) {
		switch (type) {
		case 701:
			centralAirStatus = (Integer) info;
			break;
			
		case 702:
			MySparseArray<CentralAirInfo> centralAirInfos_temp = (MySparseArray<CentralAirInfo>) info;
			// The existing map is cleared and refilled rather than swapped, so a map object
			// returned earlier by getDeviceInfo(702) shows the new entries.
			centralAirInfos.clear();
			for (int i = 0; i < centralAirInfos_temp.size(); i++) {
				int key = centralAirInfos_temp.keyAt(i);
				CentralAirInfo centralAirInfo = centralAirInfos_temp.get(key);
				centralAirInfos.put(key, centralAirInfo);
			}
			break;
			
		case 1201:
			slaveAdress = (Integer) info;
			break;
			
		default:
			break;
		}
	}

	@Override
	public Object getDeviceInfo(int type) {
		switch (type) {
		case 701:
			return centralAirStatus;
			
		case 702:
			return centralAirInfos;
			
		case 1201:
			return slaveAdress;

		default:
			break;
		}
		// Codes other than 701, 702 and 1201 return null.
		return null;
	}


}
