/*
 * Stores merge-gateway data for a feedback window. parseDeviceInfo reads the device index from
 * byte 24 and the master flag from byte 25, then decodes up to eight timing entries from byte 26
 * into the inherited deviceTimings map. Codes 501 to 504 set and read the index, the master flag,
 * the two-slot contains array and the curtain reversing tag.
 */
package com.elrorio.smarthome.device;

import android.util.Log;

import java.util.ArrayList;

public class DeviceFeedBackWindow extends Device {

	/** 融合网关功能信息 */
	public int MergeDeviceIndex;

	/** 融合网关包含信息,第一个参数为device分类面板，第二个为device名称 */
	public int[] MergeContainsIndex;

	/** 融合网关是否是主网关，0： 不是主网关，1：主网关 */
	public int isMaster;

	/** 电动窗帘换向标识位 */
	public int reversingTag;

	public DeviceFeedBackWindow() {
		MergeDeviceIndex = -1;
		MergeContainsIndex = new int[2];
		MergeContainsIndex[0] = -1;
		MergeContainsIndex[1] = -1;
		isMaster = 0;
	}

	@Override
	public void parseDeviceInfo() {
		// 融合网关--解析设备序号
		MergeDeviceIndex = data.get(24);
		// 融合网关--解析设备主从网关
		isMaster = data.get(25);
		// 解析设备定时信息
		parseDeviceTimeSetInfo();
	}

	// 解析设备定时信息
	private void parseDeviceTimeSetInfo() {

		// The map is cleared first, so a slot whose bytes are now blank drops out instead of
		// keeping an old timing.
		deviceTimings.clear();
		for (int i = 0; i < 8; i++) {
			int[] timeInfo = new int[12];
			// Each entry is five bytes: entry 0 covers bytes 26-30 and entry 7 covers bytes 61-65.
			int offsetTemp = i * 5 + 26;
			timeInfo[0] = data.get(offsetTemp);

			// The low seven bits of the weekday byte become 0/1 flags; for example 0x05 sets
			// timeInfo[1] and timeInfo[3].
			for (int j = 0; j < 7; j++) {
				int temp = (data.get(offsetTemp + 1) & (1 << j));

				if (temp != 0) {
					timeInfo[1 + j] = 1;
				} else {
					timeInfo[1 + j] = 0;
				}
			}
			timeInfo[8] = data.get(offsetTemp + 2);
			timeInfo[9] = data.get(offsetTemp + 3);
			// Index 10 is always 0, and index 11 takes the entry's fifth byte.
			timeInfo[10] = 0;
			timeInfo[11] = data.get(offsetTemp + 4);

			// An entry whose first or second byte is -1 (0xff) is left out of the map.
			if (data.get(offsetTemp) == -1 || data.get(offsetTemp + 1) == -1) {
			} else {
				deviceTimings.put(i, timeInfo);
			}
		}
	}

	@Override
	public void setDeviceInfo(int type, Object info) {
		switch (type) {
		case 501:
			// 设置融合网关功能信息
			MergeDeviceIndex = (Integer) info;
			break;

		case 502:
			// 设备是否是主网关
			isMaster = (Integer) info;
			Log.e("DeviceFeedBackWindow类+++++", "setDeviceInfo方法，deviceIndex:" + deviceIndex + ", info:" +
			info);
			break;

		case 503:
			// 融合网关包含信息
			int[] MergeContainIndex = (int[]) info;
			// Values are copied into the existing two-slot array; a null info leaves it unchanged,
			// and a non-null info needs at least two elements.
			if (MergeContainIndex != null) {
				for (int j = 0; j < MergeContainsIndex.length; j++) {
					MergeContainsIndex[j] = MergeContainIndex[j];
				}
			}
			break;

		case 504:
			// 设置电动窗帘换向标识位
			reversingTag = (Integer) info;
			break;
		}
	}

	@Override
	public Object getDeviceInfo(int type) {
		switch (type) {
		case 501:
			return MergeDeviceIndex;
		case 502:
			return isMaster;
		case 503:
			return MergeContainsIndex;
		case 504:
			return reversingTag;
		}
		return null;
	}
}
