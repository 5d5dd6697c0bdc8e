/*
 * Builds byte commands for scene operations and hands each one to the shared MyService instance
 * through sendMsg. No method returns anything or keeps state between calls. Each method packs its
 * arguments into a payload, picks a node byte and a command byte, and passes them to one of the
 * CMDCreater fill methods. Commands that read or write a scene's stored info OR the index into
 * 0xA0 and start the payload with a two-byte big-endian address and a length byte. getSceneInfo
 * uses that layout for reads; scene_set_info and scene_rename use it for writes.
 */
package com.elrorio.smarthome.manager;

import com.elrorio.smarthome.utils.CMDCreater;

public class Scene_Manager {
	/**
	 * 据场景列表
	 */
	public static void scene_get_list() {
		// The list request goes through the Single2 variant, which takes only a node byte and a
		// payload, here null.
		byte nodeID = (byte) 0x42;// 场景列表值
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single2(nodeID, null);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 获得场景信息
	 * 
	 * @param sceneIndex
	 *            场景编号
	 */
	public static void scene_get_info(int sceneIndex) {
		// Reads 60 bytes starting at address 2 of the scene's info block.
		getSceneInfo(sceneIndex, 2, 60);
	}

	/**
	 * 设置场景信息
	 * 
	 * @param sceneIndex
	 *            场景编号
	 * @param dataAddress
	 *            地址
	 * @param data
	 *            数据
	 */
	public static void scene_set_info(int sceneIndex, int dataAddress,byte[] data) {
		if (data == null) {
			return;
		}
		// The payload is a 3-byte header followed by the data, so 5 data bytes give an 8-byte
		// array.
		byte[] data_ = new byte[3 + data.length];
		// sceneIndex is cast to a byte before the OR, so index 3 gives node 0xA3. Any index bits
		// that overlap 0xA0 merge into the prefix.
		byte nodeID = (byte) (0xA0 | (byte) sceneIndex);
		byte cmdID = (byte) 0x5D;// 设置场景信息标识
		// This is the same array as data_, not a copy.
		byte[] dataAddressData = data_;

		// Splits the address big-endian, so 0x0102 becomes 0x01 then 0x02. Bits above 16 are
		// dropped.
		dataAddressData[0] = (byte) ((dataAddress & 0xff00) >> 8);
		dataAddressData[1] = (byte) (dataAddress & 0x00ff);
		// The cast keeps only the low 8 bits, so a data length above 255 wraps.
		dataAddressData[2] = (byte) data.length;

		for (int i = 0; i < data.length; i++) {
			dataAddressData[3 + i] = data[i];
		}
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single(nodeID, cmdID,
				dataAddressData);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 新增场景
	 * 
	 * @param sceneName
	 *            场景名称
	 */
	public static void scene_create(String sceneName) {
		if (sceneName == null) {
			return;
		}
		// The name is sent as a fixed 24-byte field. Longer encodings are cut at 24 bytes, and any
		// unused tail stays zero.
		byte[] sceneNamedata = new byte[24];
		byte[] sceneNameByte = sceneName.getBytes();
		for (int i = 0; i < sceneNameByte.length; i++) {
			if (sceneNamedata.length > i) {
				sceneNamedata[i] = sceneNameByte[i];
			}
		}
		// Creation addresses node 0xFF, because the new scene has no index yet.
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single((byte) 0xFF,
				(byte) 0x2E, sceneNamedata);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 删除场景
	 * 
	 * @param sceneIndex
	 *            场景编号
	 */
	public static void scene_delete(int sceneIndex) {
		// Delete, execute, protect-info and timing commands use the raw index as the node, without
		// the 0xA0 prefix.
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single((byte) sceneIndex,
				(byte) 0x2f, null);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 执行场景
	 * 
	 * @param sceneIndex
	 *            场景编号
	 */
	public static void scene_excute(int sceneIndex) {
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single((byte) sceneIndex,
				(byte) 0x2a, null);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 添加设备
	 * 
	 * @param sceneIndex
	 *            场景编号
	 * @param deviceIndex
	 *            设备编号
	 * @param statusData
	 *            需要的状态数据
	 */
	public static void scene_add_device(int sceneIndex, int deviceIndex,byte[] statusData, int sleepMillis) {
		if (statusData == null) {
			return;
		}
		// Holds the device index, the status bytes and one sleep byte. For 3 status bytes the
		// layout is [device, s0, s1, s2, sleep].
		byte[] data = new byte[2 + statusData.length];
		data[0] = (byte) deviceIndex;
		for (int i = 0; i < statusData.length; i++) {
			data[i + 1] = statusData[i];
		}
		// Only the low byte of sleepMillis is kept, so 300 is sent as 44.
		data[data.length - 1] = (byte) sleepMillis;
		// Uses fill_CMD_NODE_CONTROL rather than the Single variant used elsewhere in this class.
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL((byte) sceneIndex,
				(byte) 0x7D, data);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 重命名场景
	 * 
	 * @param sceneIndex
	 *            场景编号
	 * @param sceneName
	 */
	public static void scene_rename(int sceneIndex, String sceneName) {
		// The limit counts characters, not bytes. The copy bound at 148 keeps the encoded bytes
		// inside the 24-byte field.
		if (sceneName == null|| sceneName.length() > 8) {
			return;
		}
		byte[] dataName = sceneName.getBytes();
		byte nodeID = (byte) (0xA0 | (byte) sceneIndex);
		byte cmdID = (byte) 0x5D;// 设置场景信息标识
		byte[] dataAddressData = new byte[24 + 3];

		// Writes 24 bytes at address 0x0002, the same offset scene_get_info reads from. Zero
		// padding overwrites the tail of a longer earlier name.
		dataAddressData[0] = (byte) 0x00;
		dataAddressData[1] = (byte) 0x02;
		dataAddressData[2] = (byte) 24;

		for (int i = 0; i < dataName.length && 3 + i < dataAddressData.length; i++) {
			dataAddressData[3 + i] = dataName[i];
		}
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single(nodeID, cmdID,
				dataAddressData);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 获得保护场景信息
	 */
	public static void scene_get_protectSceneIndexs() {
		byte nodeID = (byte) 0x3B;// 场景列表值
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single2(nodeID, null);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 获得保护场景信息
	 */
	public static void scene_get_protectSceneInfo(int sceneIndex) {
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single((byte) sceneIndex,
				(byte) 0x3C, null);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * 设置保护场景信息
	 */
	public static void scene_set_protectSceneInfo(int start, int len, byte[] receiveData) {
		// The payload is the start byte, the len byte, then receiveData. len is sent as given and
		// is not derived from receiveData.length. A null receiveData throws NullPointerException
		// here.
		byte[] dataAddressData = new byte[2 + receiveData.length];
		dataAddressData[0] = (byte) start;
		dataAddressData[1] = (byte) len;
		for (int i = 2; i < dataAddressData.length; i++) {
			dataAddressData[i] = receiveData[i - 2];
		}
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single2((byte) 0x3D,
				dataAddressData);
		MyService.getInstance().sendMsg(cmd);
	}

	/***
	 * 设置场景定时信息
	 * 
	 * @param sceneIndex
	 *            场景编号
	 * @param start
	 * @param endCmdData
	 */
	public static void scene_set_timing(int sceneIndex, int start,
			int[] endCmdData ) {
		// endCmdData needs at least 3 elements. Each element is truncated to its low byte.
		byte[] dataAddressData = new byte[4];
		dataAddressData[0] = (byte) start;
		dataAddressData[1] = (byte) endCmdData[0];
		dataAddressData[2] = (byte) endCmdData[1];
		dataAddressData[3] = (byte) endCmdData[2];
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single((byte) sceneIndex,
				(byte) 0x35, dataAddressData);
		MyService.getInstance().sendMsg(cmd);
	}

	/***
	 * 获得场景定时信息
	 * 
	 * @param sceneID
	 *            场景编号
	 */
	public static void scene_get_timing(int sceneID) {
		byte[] cmd = CMDCreater.fill_CMD_NODE_CONTROL_Single((byte) sceneID,
				(byte) 0x38, null);
		MyService.getInstance().sendMsg(cmd);
	}

	/**
	 * Uses the same 3-byte address header as scene_set_info but carries no data, and uses command
	 * 0x5E instead of 0x5D.
	 */
	public static void getSceneInfo(int sceneIndex, int dataAddress,int dataLength) {
		byte[] data = new byte[3];

		data[0] = (byte) ((dataAddress & 0xff00) >> 8);
		data[1] = (byte) (dataAddress & 0x00ff);
		data[2] = (byte) dataLength;

		byte nodeID = (byte) (0xA0 | (byte) sceneIndex);
		byte cmdID = (byte) 0x5E;// 获得场景信息标识
		byte[] cmd = CMDCreater
				.fill_CMD_NODE_CONTROL_Single(nodeID, cmdID, data);
		MyService.getInstance().sendMsg(cmd);
	}
}
