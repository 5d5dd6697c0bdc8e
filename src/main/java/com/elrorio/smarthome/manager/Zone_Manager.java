/*
 * Builds zone and group commands and sends them through the shared MyService instance. Zone info
 * is addressed by ORing the zone ID into 0x80. Reads go through getZoneInfo with a one-byte
 * address. Writes use command 0x5B via the Single2 variant: the zone node byte becomes the first
 * payload byte, followed by an address byte and a length byte. zone_get_list also clears
 * MyService's static isQuerySensorDefence flag as a side effect. Group execute and group control
 * use fill_CMD_ZONE_CONTROL instead.
 */
package com.elrorio.smarthome.manager;

import com.elrorio.smarthome.device.Device;
import com.elrorio.smarthome.utils.CMDCreater;

import java.util.ArrayList;

public class Zone_Manager {

	/**
	 * 获取区域列表
	 */
	public static void zone_get_list() {
		// Resets the shared static flag before the request is sent. Any code reading it sees false
		// from this point on.
		MyService.isQuerySensorDefence = false;
		getZoneList();
	}

	/**
	 * 获取区域信息
	 * 
	 * @param zoneID
	 *            区域ID
	 */
	public static void zone_get_info(int zoneID) {
		// Reads 60 bytes starting at address 2 of the zone's info.
		getZoneInfo(zoneID, 2, 60);
	}

	/**
	 * 创建区域
	 * 
	 * @param zoneName
	 *            区域昵称
	 */
	public static void zone_create(String zoneName) {
		// A zero-filled 49-byte payload. The name is copied from byte 0 with no address header and
		// cut at 49 bytes. A null zoneName throws NullPointerException at 274.
		byte[] dataAddressData = new byte[3 + 46];
		byte nodeID = (byte) 0x00;
		byte cmdID = (byte) 0x3F;// 创建区域

		byte[] dataName = zoneName.getBytes();
		for (int i = 0; i < dataName.length; i++) {
			if (dataAddressData.length > i) {
				dataAddressData[i] = dataName[i];
			}
		}
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single(nodeID, cmdID,
				dataAddressData);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 删除区域
	 * 
	 * @param zoneID
	 *            区域ID
	 */
	public static void zone_delete(int zoneID) {
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single((byte) zoneID,
				(byte) 0x40, null);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 修改设备所在区域
	 * 
	 * @param deviceZoneID
	 *            区域层级编号以及区域编号
	 * @param devices
	 *            区域将要增加或者减少的设备列表
	 */
	public static void zone_modify_device(int deviceZoneID,ArrayList<Device> devices) {
		if (devices == null) {
			return;
		}

		byte nodeID = (byte) (0x80 | deviceZoneID);
		byte cmdID = (byte) 0x5B;// 设置区域信息
		// A 64-byte map covering two devices per byte. It starts as all 0xFF, and each listed
		// device clears its own bits. An odd device index uses the high nibble and an even index
		// uses the low nibble.
		byte[] deviceZoneData = new byte[64];
		byte[] dataAddressData;
		// 筛选/保存区域信息
		for (int i = 0; i < deviceZoneData.length; i++) {
			deviceZoneData[i] = (byte) 0xFF;
		}

		// Example: a switch with device index 5 and switch index 2 maps to byte 2 and clears bit
		// 6, giving 0xBF. A non-switch device with index 4 clears the low nibble of byte 2. A
		// device index of 128 or more runs past the array.
		for (Device device : devices) {
			int byteIndex = device.getDeviceIndex() / 2;
			if (device.getDeviceIndex() % 2 == 1) {
				if (Device.isSwitch(device.getDeviceType())) {
					deviceZoneData[byteIndex] &= ~(byte) (1 << (device.getSwitchIndex() + 4));
				} else {
					deviceZoneData[byteIndex] &= (byte) (~(byte) 0xf0);
				}
			} else {
				if (Device.isSwitch(device.getDeviceType())) {
					deviceZoneData[byteIndex] &= ~(byte) (1 << device.getSwitchIndex());
				} else {
					deviceZoneData[byteIndex] &= (byte) (~(byte) 0x0f);
				}
			}
		}

		// The header is the zone node, address 0x33, then length 64.
		dataAddressData = new byte[3 + deviceZoneData.length];
		dataAddressData[0] = nodeID;
		dataAddressData[1] = (byte) 0x33;
		dataAddressData[2] = (byte) deviceZoneData.length;

		for (int i = 0; i < deviceZoneData.length; i++) {
			dataAddressData[3 + i] = deviceZoneData[i];
		}
		// Command 0x5B is passed as the Single2 node argument, and the real zone node travels in
		// the payload.
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single2(cmdID,
				dataAddressData);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 修改区域昵称
	 * 
	 * @param zoneID
	 *            区域层级ID
	 * @param zoneName
	 *            昵称数据
	 */
	public static void zone_modify_name(int zoneID, String zoneName) {
		if (zoneName == null) {
			return;
		}

		byte nodeID = (byte) (0x80 | zoneID);
		byte cmdID = (byte) 0x5B;// 设置区域信息
		// A fixed 49-byte name field written at address 0x02. The name is zero-padded or cut to
		// fit.
		byte[] dataName = new byte[49];
		byte[] sceneNamedata = zoneName.getBytes();
		for (int i = 0; i < sceneNamedata.length; i++) {
			if (dataName.length > i) {
				dataName[i] = sceneNamedata[i];
			}
		}
		byte[] dataAddressData = new byte[3 + dataName.length];
		dataAddressData[0] = nodeID;
		dataAddressData[1] = (byte) 0x02;
		dataAddressData[2] = (byte) dataName.length;
		for (int i = 0; i < dataName.length; i++) {
			dataAddressData[3 + i] = dataName[i];
		}

		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single2(cmdID,
				dataAddressData);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 设置对象被控制组设备
	 * 
	 * @param cameraIndex
	 *            摄像头编号
	 * @param deviceList
	 *            相对应设备列表
	 */
	public static void zone_modifyControlledGroupDevice(int cameraIndex,ArrayList<Device> deviceList) {
		// The payload is the camera index, then a 16-byte bitmap with one bit per device index.
		// Device index 10 sets bit 2 of byte 2. A null list sends an empty bitmap, and indexes of
		// 128 or more run past the array.
		byte nodeID = (byte) 0x41;// 设置哪个区域/组可以控制这个摄像头
		byte[] deviceDatas = new byte[17];
		deviceDatas[0] = (byte) cameraIndex;
		if (deviceList == null) {
		} else {
			for (int i = 0; i < deviceList.size(); i++) {
				Device device = deviceList.get(i);
				int byteIndex = device.getDeviceIndex() / 8 + 1;
				deviceDatas[byteIndex] |= (byte) (1 << (device.getDeviceIndex() % 8));
			}
		}

		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single2(nodeID,
				deviceDatas);
		MyService.getInstance().sendMsg(cmd);
	}

	/*************************************** 以下是区域/通用组 ******************************************/

	/**
	 * 设置GroupType
	 * 
	 * @param zoneID
	 * @param groupType
	 *            0 :家 1 :商铺 2 :写字楼
	 */
	public static void zone_setGroupType(int zoneID, int groupType) {
		// The payload is the zone node, address 0x73, length 1, then the type value.
		byte[] dataAddressData = new byte[4];
		byte nodeID = (byte) 0x5B;

		dataAddressData[0] = (byte) (0x80 | zoneID);
		dataAddressData[1] = (byte) 0x73;
		dataAddressData[2] = (byte) 1;
		dataAddressData[3] = (byte) groupType;
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single2(nodeID,
				dataAddressData);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 设置区域关联摄像头信息
	 * 
	 * @param zoneID
	 *            区域ID
	 * @param cameraIndex
	 *            组同通道0~5
	 * @param data
	 */

	public static void zone_setGroupLinkageCameraID(int zoneID,int cameraIndex, byte[] data) {
		byte[] dataAddressData = new byte[3 + data.length];
		byte nodeID = (byte) 0x5B;

		dataAddressData[0] = (byte) (0x80 | zoneID);
		// Camera slots are 10 addresses apart starting at 0x74, so cameraIndex 2 writes at 0x88. A
		// null data throws NullPointerException at 443.
		dataAddressData[1] = (byte) (0x74 + cameraIndex * 10);
		dataAddressData[2] = (byte) data.length;
		for (int i = 0; i < data.length; i++) {
			dataAddressData[3 + i] = data[i];
		}

		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single2(nodeID,
				dataAddressData);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 执行组中所有设备
	 * 
	 * @param groupIndex
	 *            组ID
	 * @param executeType
	 *            执行 1 还是恢复 0
	 */
	public static void zone_executeGroup(int groupIndex, int executeType) {
		byte cmdID;
		// Only 0 selects restore; any other value executes.
		if (executeType == 0) {
			cmdID = (byte) 0x81;// 恢复组中所有设备
		} else {
			cmdID = (byte) 0x80;// 执行组中所有设备
		}
		byte[] cmd = CMDCreater.fill_CMD_ZONE_CONTROL((byte) groupIndex, cmdID,
				null);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 组控命令
	 * 
	 * @param groupIndex
	 *            组ID
	 * @param type
	 *            控制命名
	 * @param data
	 *            控制数据
	 */
	public static void zone_control_group(int groupIndex, byte type,byte[] data) {
		// The type byte is used directly as the command byte.
		byte[] cmd = CMDCreater.fill_CMD_ZONE_CONTROL((byte) groupIndex, type,
				data);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 获取区域列表
	 */
	protected static void getZoneList() {
		byte nodeID = (byte) 0x21;// 区域列表值
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single2(nodeID, null);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 获取区域信息
	 * 
	 * @param zoneID
	 *            区域ID
	 * @param dataAddress
	 *            数据地址
	 * @param dataLength
	 *            数据长度
	 */
	public static void getZoneInfo(int zoneID, int dataAddress, int dataLength) {
		// Unlike the scene reads, the address is one byte, so addresses above 255 lose their high
		// bits.
		byte[] data = new byte[2];

		data[0] = (byte) dataAddress;
		data[1] = (byte) dataLength;

		// Sets the zone flag on the parameter before it is narrowed to the node byte.
		zoneID |= 0x80;

		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single((byte) zoneID,
				(byte) 0x5c, data);
		MyService.getInstance().sendMsg(cmd);
	}

}
