/*
 * Device subclass that decodes nothing: getDeviceInfo returns null for every key and setDeviceInfo
 * ignores its input.
 */
package com.elrorio.smarthome.device;

public class DeviceAirWater extends Device {
	@Override
	public Object getDeviceInfo(int offset) {
		return null;
	}

	@Override
	public void parseDeviceInfo() {

	}

	@Override
	public void setDeviceInfo(int offset,Object value) {

	}

}
