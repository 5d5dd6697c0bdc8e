/*
 * Models a room group read from the device. parseGroupInfo decodes the raw byte list in data into
 * the floor and room names, a per-device channel map in deviceIndexs, an icon type, and up to
 * three linked camera IDs. The channel map depends on MyService.allDevice being filled first,
 * because keys with no device there are skipped. Two rooms are equal when both their floor and
 * room names match.
 */
package com.elrorio.smarthome.entity;

import com.elrorio.smarthome.device.Device;
import com.elrorio.smarthome.manager.MyService;
import com.elrorio.smarthome.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

//分组 房间的信息
public class Room implements Serializable
{
	public Room() {}
	
	public Room(String floorName,String roomName)
	{
		this.floorName = floorName;
		this.roomName = roomName;
	}
	
	/**
	 * The non-null defaults let equals compare names on a room built with the no-arg constructor.
	 */
	public String roomName = "";//默认名
	public String floorName = "";//默认名
	public int roomType;//房间图标类型
	
	public int index = -1;
	public ArrayList<Device> devices = new ArrayList<Device>();
	public ArrayList<Byte> data = new ArrayList<Byte>();//读取的字节数组
	public ArrayList<String> linkageCameraIDs = new ArrayList<String>();//联动摄像头ID
	
	/**
	 * Maps a device key to the channel numbers that device has in this room.
	 */
	public MySparseArray<int[]> deviceIndexs = new MySparseArray<int[]>();
	
	/**
	 * 解析Room信息 
	 * floorName + "|"+roomName
	 * sw_number[64] 64 字节 存储设备 显示/隐藏 信息
	 */
	public void parseGroupInfo()
	{
		// Bytes 0-48 hold the name text. data must hold at least 144 bytes, or the later reads
		// throw IndexOutOfBoundsException.
		byte[] groupByte = new byte[49];
		for (int i = 0; i < groupByte.length; i++) {
			groupByte[i]=data.get(i);
		}
		String[] roomStr = Utils.convertToString(groupByte).split("\\|");
		// With fewer than two parts, the default empty names stay.
		if (roomStr.length >= 2) {
			floorName = roomStr[0];
			roomName = roomStr[1];
		}
		
		byte[] value = new byte[64];
		for (int i = 0; i < value.length; i++) {
			value[i]=data.get(i+49);
		}
		for (int i = 0; i < value.length; i++) 
		{
			// The low nibble describes device key 2i and the high nibble key 2i+1; a nibble of 0xF
			// means no device. Example: byte 0xE5 gives key 2i channels [1,3] for a switch (bits 1
			// and 3 clear) and key 2i+1 channel [0].
			if ((int)(value[i]&0x0F)!=0x0F) 
			{
				int key=i*2+0;
				Device dev=MyService.allDevice.get(key);
				if (dev!=null) 
				{
					ArrayList<Integer> arrayList=new ArrayList<Integer>();
					// Only switches read per-channel bits, and a clear bit marks a chosen channel.
					// Other types get channel 0 whatever their bits are.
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
		
		// The byte is stored sign-extended, so values above 0x7F become negative.
		roomType = data.get(113);
		
		byte[] CameraIDs = new byte[10];
		byte[] CameraIDs2 = new byte[10];
		byte[] CameraIDs3 = new byte[10];
		ArrayList<Byte> byteList = new ArrayList<Byte>();
		ArrayList<Byte> byteList2 = new ArrayList<Byte>();
		ArrayList<Byte> byteList3 = new ArrayList<Byte>();
		// Three 10-byte camera slots start at offset 114. 0xFF bytes (read as -1) are dropped and
		// the rest are packed to the front of a zero-filled array.
		for (int i = 0; i < 10; i++) {
			if(data.get(114+i) != -1)
				byteList.add(data.get(114+i));
		}
		for (int i = 10; i < 20; i++) {
			if(data.get(114+i) != -1)
				byteList2.add(data.get(114+i));
		}
		for (int i = 20; i < 30; i++) {
			if(data.get(114+i) != -1)
				byteList3.add(data.get(114+i));
		}
		
		if (byteList.size()>0) {
			for (int i = 0; i < byteList.size(); i++) {
				CameraIDs[i] = byteList.get(i);
			}
			// trim strips the zero padding. A slot that was all 0xFF adds no entry.
			linkageCameraIDs.add(new String(CameraIDs).trim());
		}
		
		if (byteList2.size()>0) {
			for (int i = 0; i < byteList2.size(); i++) {
				CameraIDs2[i] = byteList2.get(i);
			}
			linkageCameraIDs.add(new String(CameraIDs2).trim());
		}
		
		if (byteList3.size()>0) {
			for (int i = 0; i < byteList3.size(); i++) {	
				CameraIDs3[i] = byteList3.get(i);
			}
			linkageCameraIDs.add(new String(CameraIDs3).trim());
		}
		
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o==null) {
			return false;
		}
		
		if (o instanceof Room) 
		{
			Room room=(Room)o;
			if (room.floorName.equals(floorName) && room.roomName.equals(roomName)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String toString()
	{
		return "分组索引："+index+"-楼层名："+floorName+"-房间名："+roomName;
	}

}
