/*
 * Declares callbacks that each carry one kind of incoming result, grouped by name prefix: devRec_
 * for devices, sceneRec_ for scenes, zoneRec_ for zones and rooms, gwRec_ for the gateway and
 * miscRec_ for scene linkage. Some callbacks pass ready objects such as Device, Scene or Room, or
 * lists of indexes, while many pass raw byte arrays that the implementer must decode itself.
 */
package com.elrorio.smarthome.Interface;

import com.elrorio.smarthome.device.Device;
import com.elrorio.smarthome.entity.Room;
import com.elrorio.smarthome.entity.Scene;

import java.util.ArrayList;
import java.util.HashMap;

public interface AlkInterface {

	void sceneRec_newScene(int index);//新情景添加

	void devRec_newDeviceJoin(Device device);//新设备添加

	void devRec_deviceTimingInfo(boolean isOk);//设备定时设置

	/**
	 * 设备页面显示列表
	 * @param deviceList 设备Index列表
	 * @param totalNumber 总共多少条
	 * @param currentPage 当前页数
	 */
	void devRec_deviceList(ArrayList<Integer> deviceList, int totalNumber, int currentPage);

	/**
	 * Scene counterpart of devRec_deviceList, but without paging: only the list of scene indexes
	 * is passed.
	 */
	void sceneRec_sceneList(ArrayList<Integer> sceneList);

	/**
	 * 界面显示列表
	 * @param zoneList
	 */
	void zoneRec_zoneList(ArrayList<Integer> zoneList);

	/**
	 * 单个设备信息
	 *
	 * @param device
	 */
	void devRec_deviceInfo(Device device);

	/**
	 * 单个情景信息
	 */
	void sceneRec_sceneInfo(Scene scene);

	/**
	 * 单个界面信息
	 */
	void zoneRec_zoneInfo(Room room);

	/**
	 * 网关信息
	 */
	void gwRec_gatewayInfo(ArrayList<String[]> gatewayInfoList);

	/**
	 * The outcome of connecting to the gateway comes as a single success flag, with no error
	 * detail.
	 */
	void gwRec_connectGateway_result(boolean isOk);
	/**
	 * Passes one new status value keyed by device index, rather than a whole Device object as
	 * devRec_deviceInfo does.
	 */
	void devRec_deviceStatusChange(int deviceIndex, int value);

	/**
	 * 设备的mac地址
	 *
	 * @param mac mac地址
	 */
	void devRec_deviceMacAddress(byte[] mac);

	/**
	 * 设备的版本ID
	 *
	 * @param index 设备Index
	 * @param data  版本数据
	 */
	void devRec_deviceID(int index, byte[] data);

	/**
	 * 获取设备信息更新状态
	 *
	 * @param addr     窗体码
	 * @param schedule 更新包剩余个数
	 */
	void devRec_devieUpdateInfo(int addr, int schedule);

	/**
	 * 告警
	 *
	 * @param machineAddr 反馈信息的设备地址
	 * @param type        类型
	 */
	void devRec_sensorAlarm(int machineAddr, int type);

	/**
	 * The widths differ: deviceType is a byte, matching the Device.TYPE_ constants, while the sub
	 * type and the status are ints.
	 */
	void devRec_deviceTypeAndStatus(int subDeviceType, byte deviceType, int deviceStatus);

	void sceneRec_protectInfo(byte[] protectInfo);

	void sceneRec_protectIndexs(byte[] protectIndexs);

	/**
	 * 设备的联动信息
	 *
	 * @param sceneIndex
	 * @param isLinkage   true代表启用
	 * @param lightAddr
	 */
	void miscRec_linkageInfo(int sceneIndex, boolean isLinkage, int lightAddr);

	void devRec_adminiLockControlResult(int deviceIndex, boolean isOk, byte[] data);

	void devRec_allSensorDefenceChange(byte[] defenceInfo);

	/**
	 * Unlike devRec_allSensorDefenceChange, which hands over raw bytes, this variant passes
	 * defence status already split into an Integer map.
	 */
	void devRec_allSensorDefenceStatus(HashMap<Integer, Integer> defenceStatus);

	void devRec_bgMusicInfo(int deviceIndex, byte[] data);

	void devRec_braceletStatusInfo(byte[] data);

	void devRec_centralAirInfo(int deviceIndex, byte[] data);

	void devRec_cipherLockOpen(int deviceIndex, boolean isOk, String info);

	void devRec_cipherLockRecord(ArrayList<byte[]> records);

	/**
	 * Readings for one environment sensor, already split into five separate int values.
	 */
	void devRec_envSensorStatusChangeInfo(int deviceIndex, int temperature, int humidity, int light, int noise, int air);

	/**
	 * Readings for several environment sensors at once, as one int array per Integer key.
	 */
	void devRec_envSensorsInfo(HashMap<Integer, int[]> envSensorsInfo);

	void devRec_fingerLockOpen(int deviceIndex, int[] lockInfo);

	void devRec_infraredInfo(int deviceIndex, byte[] data);

	void devRec_k16SwitchInfo(int deviceIndex, byte[] data);

	void devRec_lockControlResult(int deviceIndex, boolean isOk);

	void devRec_sensorDefenceChange(int deviceIndex, int defence);

	void devRec_shorCutDeviceInfo(byte[] data);

	void gwRec_catcherCtrlInfo(byte[] data);

	void gwRec_gatewayDebugInfo(byte[] data);

	void gwRec_gateway_heartbeat(boolean isOk);

	void gwRec_gateway_updateResult(int result);

	void gwRec_getModifyGatewayPwdResult(boolean isOk);

	/**
	 * Takes no arguments, so only the fact that it was called carries information.
	 */
	void gwRec_nullData();

	void gwRec_verifiedGatewayResult(int result);

	void miscRec_deviceToSceneResult(int sceneIndex, boolean isOk);

	void sceneRec_sceneTimingInfo(int sceneIndex, byte[] data);

	/**
	 * Like sceneRec_newScene, this passes only the new index.
	 */
	void zoneRec_newZone(int index);//新区域添加
}
