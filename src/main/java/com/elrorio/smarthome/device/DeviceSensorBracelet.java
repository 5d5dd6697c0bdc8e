/*
 * Extends the sensor type with bracelet motion and health readings. parseDeviceInfo is overridden
 * to do nothing, so no bindings or delay come from the frame. Codes 1008 to 1016 store and return
 * the x, y and z lists, heart rate, step frequency, step count, current mode and the history
 * lists. Codes 1001 and 1007 reach the inherited arm state and delay.
 */
package com.elrorio.smarthome.device;

import java.util.ArrayList;

public class DeviceSensorBracelet extends DeviceSensor {
	private ArrayList<Float> xPosition = new ArrayList<Float>();
	private ArrayList<Float> yPosition = new ArrayList<Float>();
	private ArrayList<Float> zPosition = new ArrayList<Float>();
	private ArrayList<Float> heartRates = new ArrayList<Float>();
	private ArrayList<Float> walkFrequencys = new ArrayList<Float>();
	/**
	 * Each integer reading starts at 0 until its code is set.
	 */
	private int heartRate = 0;// 手环解析到的心率值
	private int walkFrequency = 0;// 手环解析到的最新步频值
	private int walkNumber = 0;// 手环解析到的最新步数值
	private int currentModel=0;//手环处于的当前模式

	@Override
	public void parseDeviceInfo() {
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
		case 1008:
			// The list codes replace the field with the caller's list rather than copying into it,
			// so later changes by the caller show through getDeviceInfo.
			xPosition = (ArrayList<Float>) info;
			break;
		case 1009:
			yPosition = (ArrayList<Float>) info;
			break;
		case 1010:
			zPosition = (ArrayList<Float>) info;
			break;
		case 1011:
			heartRate = (Integer) info;
			break;
		case 1012:
			walkFrequency = (Integer) info;
			break;
		case 1013:
			walkNumber = (Integer) info;
			break;
		case 1014:
			currentModel= (Integer) info;
			break;
		case 1015:
			heartRates = (ArrayList<Float>) info;
			break;
		case 1016:
			walkFrequencys = (ArrayList<Float>) info;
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
		case 1008:
			return xPosition;
		case 1009:
			return yPosition;
		case 1010:
			return zPosition;	
		case 1011:
			return heartRate;
		case 1012:
			return walkFrequency;
		case 1013:
			return walkNumber;
		case  1014:
			return currentModel;
		case 1015:
			return heartRates;
		case 1016:
			return walkFrequencys;
		}
		// Codes outside 1001, 1007 and 1008-1016 return null.
		return null;
	}

}
