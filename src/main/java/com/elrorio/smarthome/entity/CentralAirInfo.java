/*
 * Plain serializable record of one central air-conditioning unit's reported state: communication,
 * fan, power, mode, set and room temperatures, alarm level and sensor status. All of these are
 * ints that default to 0, alongside the extension index and name. toString prints every field on
 * one line.
 */
package com.elrorio.smarthome.entity;

import java.io.Serializable;

//中央空调状态信息
public class CentralAirInfo implements Serializable
{
	public int extensionIndex;//扩展码
	public String extensionName;//扩展码名字
	
	public int communication= 0;//通讯情况1通讯正常 0通讯异常
	public int windVol = 0;//风量0低1中2高
	
	public int switchs = 0;//开关0关1开
	public int modle = 0;//模式0制冷1除湿2制热3抽湿4通风5自动6手动
	public int setTem = 0;//设定温度0~65535对应：00.00~99.99
	public int warnLevel = 0;//报警等级
	
	public int roomTem = 0;//房间实时温度0~65535对应：00.00~99.99
	public int temSensorStatus = 0;//实时温度状态0正常1异常
	
	
	
	@Override
	public String toString() {
		return "CentralAirInfo [extensionName=" + extensionName
				+ ", extensionIndex=" + extensionIndex + ", communication="
				+ communication + ", windVol=" + windVol + ", switchs="
				+ switchs + ", modle=" + modle + ", setTem=" + setTem
				+ ", warnLevel=" + warnLevel + ", roomTem=" + roomTem
				+ ", temSensorStatus=" + temSensorStatus + "]";
	}


	
}
