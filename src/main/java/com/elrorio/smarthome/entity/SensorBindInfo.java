/*
 * Describes one sensor's linkage: the scene or device it triggers and with which command, plus
 * switch, person, time and environment conditions. The binding fields start at -1 as unset, and
 * personID starts as two -1 bytes.
 */
package com.elrorio.smarthome.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

//传感器绑定信息
public class SensorBindInfo implements Serializable
{
	//传感器
	public int deviceIndex;
	public int number;
	
	public int bindType=-1;//联动设备->绑定类型：0绑定场景，1绑定单个设备
	public int bindSceneIndex=-1;//联动设备->场景编号
	public int bindDeviceIndex=-1;//联动设备->设备索引号
	public byte bindDeviceControlCMD=-1;//联动设备->控制指令
	
	
	
	public int bindSwitchIndex;//开关触发信息
	public int status1=-1;//绑定开灯或关灯(1是开,0是关)
	public int status2=-1;//绑定开灯或关灯(1是开,0是关)
	
	
	public byte[] personID={-1,-1};//人感绑定人编号信息
	
	public ArrayList<int[]> sensorTimeDatas=new ArrayList<int[]>();//具体绑定时间信息
	
	
	public int env_conditionType;//环境触发条件
	public int env_maxValue;//最大值
	public int env_minValue;//最小值
	
	
	public SensorBindInfo() {}
	
	
	/**
	 * bindType arrives as a byte and widens to int, so a passed 0xFF byte becomes -1, the same as
	 * the unset default.
	 */
	public SensorBindInfo(int deviceIndex, int number, byte bindType,
			int bindSceneIndex, int bindDeviceIndex, byte bindDeviceControlCMD) {
		super();
		this.deviceIndex = deviceIndex;
		this.number = number;
		this.bindType = bindType;
		this.bindSceneIndex = bindSceneIndex;
		this.bindDeviceIndex = bindDeviceIndex;
		this.bindDeviceControlCMD = bindDeviceControlCMD;
	}

	
	
	
	@Override
	public String toString() {
		// Lists every field except deviceIndex. personID goes through Arrays.toString, while
		// sensorTimeDatas uses ArrayList.toString, which shows each int[] as an identity string
		// rather than its contents.
		return "SensorBindInfo [number=" + number + ", bindType=" + bindType
				+ ", bindSceneIndex=" + bindSceneIndex + ", bindDeviceIndex="
				+ bindDeviceIndex + ", bindDeviceControlCMD="
				+ bindDeviceControlCMD + ", bindSwitchIndex=" + bindSwitchIndex
				+ ", status1=" + status1 + ", status2=" + status2
				+ ", personID=" + Arrays.toString(personID)
				+ ", sensorTimeDatas=" + sensorTimeDatas
				+ ", env_conditionType=" + env_conditionType
				+ ", env_maxValue=" + env_maxValue + ", env_minValue="
				+ env_minValue + "]";
	}

	
	
	
}
