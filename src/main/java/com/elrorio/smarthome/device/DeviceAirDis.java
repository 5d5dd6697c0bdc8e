/*
 * Device subclass that decodes a single field, slaveAdress, from the first byte after the name and
 * exposes it through the OFFSET_AIR_DIS_SLAVE_ADRESS key.
 */
package com.elrorio.smarthome.device;

public class DeviceAirDis extends Device {
    public int slaveAdress = 0;
    public DeviceAirDis(){
        deviceType = Device.TYPE_AIR_DIS;
    }

    @Override public Object getDeviceInfo(int offset) {
    	switch (offset) {
			case Device.OFFSET_AIR_DIS_SLAVE_ADRESS:
				return this.slaveAdress;
    	}
    	return null;
	}

	@Override public void parseDeviceInfo() {
		// The signed Byte widens to an int, so 0xFF gives -1.
		slaveAdress = data.get(startOffSet);

	}

	@Override public void setDeviceInfo(int offset,Object value) {
		switch (offset) {
			case Device.OFFSET_AIR_DIS_SLAVE_ADRESS:
				slaveAdress = (Integer)value;
				break;
		}

	}

}
