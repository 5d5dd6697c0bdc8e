/*
 * Stores a light's degree, three-byte color, white level and two-value touch position through
 * codes 101 to 104. parseDeviceInfo reads nothing from the frame.
 */
package com.elrorio.smarthome.device;

public class DeviceLight extends Device {

	/** 当前灯具的颜色 */
	private byte[] deviceColor;
	private byte deviceRed = -125;
	private byte deviceGreen = -125;
	/**
	 * These three defaults are copied into deviceColor by the constructor; later color changes
	 * update deviceColor only.
	 */
	private byte deviceBlue = 125;
	/** 当前灯具的白光 */
	private int deviceWhite;
	/** 灯光的饱和度 */
	private int deviceDegree;
	/** 融合网关--触摸屏的位置 */
	private float[] touchLocation;

	@Override
	public void parseDeviceInfo() {

	}

	@Override
	public void setDeviceInfo(int type, Object info) {
		switch (type) {
		case 101:
			deviceDegree = (Integer) info;
			break;
		case 102:
			byte[] color = (byte[]) info;
			// At most three bytes are copied; a shorter input leaves the remaining components
			// unchanged.
			for (int i = 0; i < deviceColor.length; i++) {
				if (color.length > i) {
					deviceColor[i] = color[i];
				}
			}
			break;
		case 103:
			deviceWhite = (Integer) info;
			break;
		case 104:
			// 融合网关--触摸屏位置
			float[] location = (float[]) info;
			// Only the first two values are kept; any extra values are ignored.
			for (int i = 0; i < location.length; i++) {
				if (touchLocation.length > i) {
					touchLocation[i] = location[i];
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public Object getDeviceInfo(int type) {
		switch (type) {
		case 101:
			return deviceDegree;
		case 102:
			return deviceColor;
		case 103:
			return deviceWhite;
		case 104:
			return touchLocation;
		}
		return null;
	}

	public DeviceLight() {
		deviceColor = new byte[] { deviceRed, deviceGreen, deviceBlue };
		touchLocation = new float[] { 0, 0 };
	}
}
