/*
 * Holds one scene and decodes its raw bytes in two passes. parseSceneInfo reads the name and the
 * 64-byte device bitmap into deviceIndexs, then sums the per-type status lengths into
 * numberToStatus and the private oldNumToStatus. parseSceneDeviceInfo must run after it: it reads
 * that many bytes from offset 88 and fills deviceStatusInfos with one entry per device channel,
 * keyed "deviceIndex-channel". Both passes look devices up in MyService.allDevice, so it must
 * already be loaded.
 */
package com.elrorio.smarthome.entity;

import android.util.Log;

import com.elrorio.smarthome.device.Device;
import com.elrorio.smarthome.manager.MyService;
import com.elrorio.smarthome.manager.Scene_Manager;
import com.elrorio.smarthome.utils.DeviceTypeForScene;
import com.elrorio.smarthome.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

//场景信息
public class Scene implements Serializable
{
	public int sceneIndex=-1;//保存着场景索引号
	public String sceneName;//场景名字
	public ArrayList<Device> devices=new ArrayList<Device>();//保存着该场景所控制的单例
	public MySparseArray<int[]> deviceIndexs=new MySparseArray<int[]>();//存放着设备索引号和第几路
	public HashMap<String,DeviceToSceneInfo> deviceStatusInfos=new HashMap<String,DeviceToSceneInfo>();
	public ArrayList<Byte> data = new ArrayList<Byte>();//读取的字节数组
	public int numberToStatus;
	
	
	public HashMap<Integer,int[]> sceneTimes=new HashMap<Integer,int[]>();//场景定时信息
	
	
	//删除全部定时控制-各3字节，0xff为空，延时清0，延时永久
	public void deleteAllTiming()
	{
		// The byte casts make these ints -128, -1 and -1. The same array is sent for timing slots
		// 0 and 1.
		int[] values=new int[3];
		values[0] = (byte) 0x80;//延时清0
		values[1] = (byte) 0xFF;//分钟
		values[2] = (byte) 0xFF;//秒钟
		Scene_Manager.scene_set_timing(sceneIndex, 0, values);
		Scene_Manager.scene_set_timing(sceneIndex, 1, values);
	}
	
	
	/**
	 * 解析scene信息
	 * 场景名 设备信息
	 * sceneName[24]  设备sw_number[64] 占64 byte ::每字节低4位对应设备2i，高4位对应设备2i+1，0xF表示无设备
	 */
	public void parseSceneInfo()
	{
		byte[] sceneByte = new byte[24];
		for (int i = 0; i < sceneByte.length; i++) {
			sceneByte[i]=data.get(i);
		}
		sceneName = new String(Utils.convertToString(sceneByte));
		
		
		// Within each non-0xF nibble, a switch's chosen channels are the clear bits; for example,
		// nibble 0x5 gives channels 1 and 3.
		byte[] value = new byte[64];
		for (int i = 0; i < value.length; i++) {
			value[i]=data.get(i+24);
		}
		for (int i = 0; i < value.length; i++) 
		{
			if ((int)(value[i]&0x0F)!=0x0F) 
			{
				int key=i*2+0;
				Device dev=MyService.allDevice.get(key);
				if (dev!=null) 
				{
					ArrayList<Integer> arrayList=new ArrayList<Integer>();
					// A nibble here is never all ones, so a switch always ends up with at least
					// one channel.
					if (Device.isSwitch(dev.getDeviceType())) 
					{
						for (int j = 0; j < 4; j++)
						{
							if ((value[i]&1<<j)==0) 
							{
								arrayList.add(j);
							}
						}
					}
					else 
					{
						arrayList.add(0);//非开关默认都是第0路
					}
					
					int[] intArr=new int[arrayList.size()];
					for (int j = 0; j < intArr.length; j++) {
						intArr[j]=arrayList.get(j);
					}
					deviceIndexs.put(key, intArr);
				}
			}
			if ((int)(value[i]&0xF0)!=0xF0) {
				int key=i*2+1;
				Device dev=MyService.allDevice.get(key);
				if (dev!=null) 
				{
					ArrayList<Integer> arrayList=new ArrayList<Integer>();
					if (Device.isSwitch(dev.getDeviceType())) 
					{
						for (int j = 0; j < 4; j++) 
						{
							if ((value[i]&(1<<(j+4)))==0) {
								arrayList.add(j);
							}
						}
					}
					else 
					{
						arrayList.add(0);//非开关默认都是第0路
					}
					
					int[] intArr=new int[arrayList.size()];
					for (int j = 0; j < intArr.length; j++) {
						intArr[j]=arrayList.get(j);
					}
					deviceIndexs.put(key, intArr);
				}
			}
		}
		
		
		// Each distinct device index adds its type's byte length once. For example, two devices of
		// lengths 3 and 7 give 10, which is the byte count parseSceneDeviceInfo reads.
		int byteSum=0;
		ArrayList<String> lenList=new ArrayList<String>();
		for (int i = 0; i < deviceIndexs.size(); i++) 
		{
			int devKey=deviceIndexs.keyAt(i);
			if (devKey>=0) 
			{
				Device dev=MyService.allDevice.get(devKey);
				if (dev!=null) 
				{
					if (!lenList.contains(dev.getDeviceIndex()+"")) 
					{
						byteSum+=DeviceTypeForScene.getInstance().getLenght(dev.getDeviceType());
						lenList.add(dev.getDeviceIndex()+"");
					}
				}
			}
		}
		
		numberToStatus = byteSum;
		// parseSceneDeviceInfo sizes its buffer from this private copy, not from the public
		// numberToStatus.
		oldNumToStatus = byteSum;
	}
	
	private int oldNumToStatus;
	
	
	/**
	 * 解析场景中各设备的状态数据，每个设备占用的字节数由设备类型决定
	 */
	public void parseSceneDeviceInfo()
	{
		// Offset 88 is the 24 name bytes plus the 64 bitmap bytes. data must reach at least 88
		// plus this length.
		byte[] value = new byte[oldNumToStatus];
		for (int i = 0; i < value.length; i++) {
			value[i] = data.get(i+88);//跳过名字和分组信息
		}
		
		int k=0;
		// Devices are walked in ascending key order, and k advances by each found device's type
		// length, so the status blocks are read back to back in that same order.
		for (int i = 0; i < deviceIndexs.size(); i++) 
		{
			int key=deviceIndexs.keyAt(i);
			int[] swNumber=deviceIndexs.get(key);
			if (key>=0) 
			{
				Device dev=MyService.allDevice.get(key);
				if (dev!=null) 
				{
					int lenght=DeviceTypeForScene.getInstance().getLenght(dev.getDeviceType());
					// Every channel of a device reads from the same block start; the channel index
					// picks bits or bytes inside that block.
					for (int j = 0; j < swNumber.length; j++) 
					{
						parseDeviceToSceneInfo(dev, swNumber[j], value,k);
					}
					k+=lenght;
				}
			}
			
		}
	}
	
	
	/**
	 * Decodes one channel's block at head according to the device type and stores it under
	 * "deviceIndex-channel", replacing any earlier entry. Bytes are copied sign-extended into
	 * ints, and an unmatched type stores a default object.
	 */
	private void parseDeviceToSceneInfo(Device device,int index,byte[] value,int head)
	{
		DeviceToSceneInfo toSceneInfo=new DeviceToSceneInfo();
		
		if (Device.isSwitch(device.getDeviceType())) 
		{
			// Bit index+4 of the first byte is the on/off state, and byte 1+index is that
			// channel's delay; for example, channel 2 reads bit 6 and byte head+3.
			if ((value[head]&(1<<(index+4)))!=0) {
				toSceneInfo.status=1;
			}
			else {
				toSceneInfo.status=0;
			}
			toSceneInfo.timeDelay=value[head+1+index];
		}
		else if (Device.isLight(device.getDeviceType())) 
		{
			// Degree and then red, green, blue and white sit at head to head+4. head+5 is not
			// read, and the delay sits at head+6.
			toSceneInfo.degree=value[head];
			toSceneInfo.red=value[head+1];
			toSceneInfo.green=value[head+2];
			toSceneInfo.blue=value[head+3];
			toSceneInfo.white=value[head+4];
			
			toSceneInfo.timeDelay=value[head+6];
		}
		else if (device.getDeviceType()==23||device.getDeviceType()==17) 
		{
			toSceneInfo.status=value[head];
			toSceneInfo.timeDelay=value[head+1];
		}
		else if (device.getDeviceType()==13|| device.getDeviceType()==14
				|| device.getDeviceType() == 30) 
		{
			toSceneInfo.windowType=value[head];
			toSceneInfo.status=value[head+1];
			toSceneInfo.timeDelay=value[head+2];
		}
		else if (device.getDeviceType()==12) {
			toSceneInfo.status=value[head];
			toSceneInfo.timeDelay=value[head+1];
		}else if (device.getDeviceType() == 32) {//16路按键
			toSceneInfo.k16Info[0] = value[head];
			toSceneInfo.k16Info[1] = value[head+1];
			toSceneInfo.k16Info[2] = value[head+2];
			toSceneInfo.k16Info[3] = value[head+3];
		}else if (device.getDeviceType() == 31) {//中央空调
			for (int i = 0; i < toSceneInfo.centralInfo.length; i++) {
				// The bound check stops the copy at the end of the status buffer, leaving the
				// remaining bytes zero.
				if ((head+i)<value.length) {
					toSceneInfo.centralInfo[i] = value[head+i];
				}
			}
		}else if (device.getDeviceType() == 25) {//背景音乐
			toSceneInfo.bgMusicInfo[0] = value[head];
			toSceneInfo.bgMusicInfo[1] = value[head+1];
			toSceneInfo.timeDelay = value[head+2];
		}
		else if (device.getDeviceType() == 11) 
		{
			toSceneInfo.keyNumber1[0]=value[head];
			toSceneInfo.keyNumber1[1]=value[head+1];
			toSceneInfo.keyNumber2[0]=value[head+2];
			toSceneInfo.keyNumber2[1]=value[head+3];
			toSceneInfo.keyNumber3[0]=value[head+4];
			toSceneInfo.keyNumber3[1]=value[head+5];
			
			toSceneInfo.timeDelay=value[head+6];
		}
		else if (Device.isSensor(device.getDeviceType())) 
		{
			toSceneInfo.status=value[head];
		}
		
		Log.e("scene+++", "key = "+device.getDeviceIndex()+"-"+index+", toSceneInfos = "+toSceneInfo.toString());
		deviceStatusInfos.put(device.getDeviceIndex()+"-"+index, toSceneInfo);
	}
	
}
