/*
 * A device subtype with no behaviour: parsing does nothing, every set is ignored and getDeviceInfo
 * always returns null.
 */
package com.elrorio.smarthome.device;

public class DeviceGeneralMotor extends Device{

	@Override
	public void parseDeviceInfo() {
		
	}

	@Override
	public void setDeviceInfo(int type, Object info) {
		
	}

	@Override
	public Object getDeviceInfo(int type) {
		return null;
	}

}
