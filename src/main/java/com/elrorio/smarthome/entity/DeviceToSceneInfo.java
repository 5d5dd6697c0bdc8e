/*
 * Holds one device channel's saved action inside a scene. The byte arrays are preallocated at
 * fixed sizes so a parser can copy straight into them, and toString prints only the int fields.
 */
package com.elrorio.smarthome.entity;

import java.io.Serializable;

//场景里的设备信息
public class DeviceToSceneInfo implements Serializable
{
	public byte[] keyNumber1=new byte[2];
	public byte[] keyNumber2=new byte[2];
	public byte[] keyNumber3=new byte[2];
	
	
	public byte[] bgMusicInfo=new byte[2];
	public byte[] k16Info=new byte[4];
	/**
	 * Scene.parseDeviceToSceneInfo fills at most these 56 bytes and stops early when the status
	 * buffer ends.
	 */
	public byte[] centralInfo=new byte[56];
	
	
	
	public int status,timeDelay,windowType;
	public int red,green,blue,white,degree;
	
	
	
	@Override
	public String toString() {
		return "DeviceToSceneInfo [status=" + status + ", timeDelay="
				+ timeDelay + ", windowType=" + windowType + ", red=" + red
				+ ", green=" + green + ", blue=" + blue + ", white=" + white
				+ ", degree=" + degree;
	}
	
	
	
	
}
