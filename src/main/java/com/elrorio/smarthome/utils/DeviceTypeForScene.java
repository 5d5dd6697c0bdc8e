/*
 * Maps each device-type byte to a per-type length in a single instance that is created on first
 * use and only read afterwards. The constructor fills the map by testing every type against
 * ordered rules, and getLenght looks up a type, returning 0 for any type that has no entry.
 */
package com.elrorio.smarthome.utils;

import com.elrorio.smarthome.device.Device;

import java.util.HashMap;

public class DeviceTypeForScene {

    private static DeviceTypeForScene deviceTypeForScene;
    private HashMap<Byte, Integer> deviceTypeLen;
    private DeviceTypeForScene(){
        deviceTypeLen = new HashMap<Byte, Integer>();
        setValue();
    }

    public static DeviceTypeForScene getInstance() {
        if (deviceTypeForScene==null){
            deviceTypeForScene= new DeviceTypeForScene();
        }
        return deviceTypeForScene;
    }

    private void setValue() {
        // i runs from 0 to 254, so the byte 0xFF (-1) gets no entry, and 128..254 become negative
        // bytes that never match the 0..6 range. The branches are tried in order, so a type in
        // 0..6 gets 7 even if Device.isSwitch or isSensor would also accept it.
        for (int i = 0; i < 0xff; i++){
            byte type = (byte) i;
            if (type >=0 && type <=6){//灯光
                deviceTypeLen.put(type, 7);
            }else if (Device.isSwitch(type)){	//开关
                deviceTypeLen.put(type, 5);
            }else if (type == 0x0B){
                deviceTypeLen.put(type, 7);
            }else if (type == 0x17 || type==0x11){
                deviceTypeLen.put(type, 2);
            }else if (type == 0x0d || type==0x0e || type == 0x1e){
                deviceTypeLen.put(type, 3);//蚊香（火警，复位）,动态感应器(动态low)
            }else if (type == 0x19){//动态感应器（动态high）
                deviceTypeLen.put(type, 3);
            }else if (type == 0x0c){//红外转发
                deviceTypeLen.put(type, 2);
            }else if (type == 0x20){//中央空调
                deviceTypeLen.put(type, 4);
            }else if (type == 0x1f){
                deviceTypeLen.put(type, 56);
            }else if (Device.isSensor(type)){
                deviceTypeLen.put(type, 1);
            }else{
                deviceTypeLen.put(type, 0);
            }
        }
    }

    public int getLenght(byte type){
        // A missing key returns 0, the same result as a type mapped to 0, e.g. 0xFF.
        if (deviceTypeLen.get(type)!=null){
            return deviceTypeLen.get(type);
        }else {
            return 0;
        }
    }
}
