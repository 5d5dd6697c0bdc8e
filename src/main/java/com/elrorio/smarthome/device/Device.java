/*
 * Abstract base for every device kind: it keeps the device record as raw bytes in data, where the
 * first 24 bytes are the name read by parseDeviceName and each subclass's parseDeviceInfo decodes
 * its own fields from startOffSet onward. Decoded values are then read and written through
 * getDeviceInfo and setDeviceInfo, keyed by the OFFSET_ constants. The static helpers sort a type
 * byte into families such as switch, light, window, sensor or door lock, and getDeviceByType uses
 * them to choose the subclass for a type.
 */
package com.elrorio.smarthome.device;

import android.content.Context;

import com.elrorio.smarthome.entity.SensorBindInfo;
import com.elrorio.smarthome.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class Device implements Serializable {

	/**
	 * 设备类型
	 */
	public static final byte TYPE_MIXTURE_LIGHT = 0x01;
	/**
	 * isLight accepts every type from 0 up to this value, so codes 0x00 to 0x06 all count as
	 * lights, including codes with no named constant.
	 */
	public static final byte TYPE_LIGHT = 0x06;
	public static final byte TYPE_ONE_SWITCH = 0x07;
	public static final byte TYPE_TWO_SWITCH = 0x08;
	public static final byte TYPE_THREE_SWITCH = 0x09;
	public static final byte TYPE_FOUR_SWITCH = 0x0a;
	public static final byte TYPE_INFRARED_CONTROL = 0x0b;
	public static final byte TYPE_VOICE_LIGTH_WARN = 0x0c;
	public static final byte TYPE_SINGLE_WINDOW = 0x0d;
	public static final byte TYPE_DOUBLE_WINDOW = 0x0e;
	public static final byte TYPE_WINDOW_PUSHER = (byte) 0x0f;
	public static final byte TYPE_HANDLE = 0x10;
	public static final byte TYPE_CUSTOM_WINDOW = 0x11;
	/**
	 * isWindow does not include this code, so getDeviceByType returns DeviceUnknown for it.
	 */
	public static final byte TYPE_MERGE_WINDOW = 0x79;//121
	public static final byte TYPE_SWITCH_DOUBLE_CONTROL_FOUR = 0x12;
	public static final byte TYPE_TWO_SWITCH_ONE_SCENE = 0x13;
	public static final byte TYPE_SCENE_SWITCH = 0x15;
	public static final byte TYPE_STOKE = 0x14;
	public static final byte TYPE_STOKE_THREE = 0x16;
	public static final byte TYPE_FEEDBACK_WINDOW = 0x17;
	public static final byte TYPE_ONE_SWITCH_TWO_SCENE = 0x18;
	public static final byte TYPE_SCENE_FOUR_SWITCH = 0x1D;
	public static final byte TYPE_BACKGROUND_MUSIC = 0x19;
	public static final byte TYPE_SWITCH_DOUBLE_CONTROL = 0x1A;
	public static final byte TYPE_REMOTE_DOOR = 0x1B;//遥控门(车库门)
	public static final byte TYPE_SWITCH_FOUR_MISS_ONE = 0x1C;
	public static final byte TYPE_GENERAL_MOTOR_MODULE = 0x1E;
	public static final byte TYPE_CENTRAL_AIRCONDITION = 0x1F;
	public static final byte TYPE_SCENE_ONE_SWITCH = 0x22;
	public static final byte TYPE_SCENE_AIR_CONTROL = 0x23;
	public static final byte TYPE_SCENE_TOUCH_PANEL = 0x25;
	public static final byte TYPE_AIR_WATER = 0x26;
	public static final byte TYPE_AIR_DIS = 0x24;




	/**
	 * The (byte) casts turn codes 0x80 and above into negative bytes, for example 0x80 becomes
	 * -128 and 0x8f becomes -113; isSensor relies on that sign.
	 */
	public static final byte TYPE_SENSOR_SOS = (byte) 0x80;
	public static final byte TYPE_SENSOR_DOOR = (byte) 0x81;
	public static final byte TYPE_SENSOR_PERSON = (byte) 0x82;
	public static final byte TYPE_SENSOR_SMOKE = (byte) 0x83;
	public static final byte TYPE_SENSOR_GAS = (byte) 0x84;

	public static final byte TYPE_SENSOR_ENVIRONMENT = (byte) 0x8a;
	public static final byte TYPE_SENSOR_WATER = (byte) 0x8b;
	public static final byte TYPE_SENSOR_BRACELET = (byte) 0x8e;
	public static final byte TYPE_FINGER_DOOR_LOCK = (byte) 0x87;
	public static final byte TYPE_SENSOR_WLR = (byte) 0x86; //无线继电器
	public static final byte TYPE_HOTEL_DOOR_LOCK = (byte) 0x88;

	public static final byte TYPE_GLASS_DOOR_LOCK = (byte) 0x8c;
	public static final byte TYPE_FINGER_DOOR_LOCK_2 = (byte) 0x8f;

	public static final byte TYPE_ADMINI_DOOR_LOCK = (byte) 0x8d;
	/**
	 * These two codes are positive, so isSensor is false for them even though they sit among the
	 * sensor and lock codes.
	 */
	public static final byte TYPE_K16_SWITCH = (byte) 0x20;
	public static final byte TYPE_WIFI = (byte) 0x21;
	//老鼠夹
	public static final byte TYPE_MOUSETRAP = (byte) 0x58;

	//与网关相关的偏移
	//灯
	public static final int OFFSET_LIGHT_DEGREE = 0x65;
	public static final int OFFSET_LIGHT_COLOR = 0x66;
	public static final int OFFSET_LIGHT_WHITE = 0x67;
	public static final int OFFSET_LIGHT_TOUCHLOCATION = 0x68;
	//Feedback窗帘
	public static final int OFFSET_FB_WINDOW_MERGE_INDEX = 0x01F5;
	public static final int OFFSET_FB_WINDOW_MASTER_VALUE = 0x01F6;
	public static final int OFFSET_FB_WINDOW_MEGER_CONTAINS = 0x01F7;
	public static final int OFFSET_FB_WINDOW_REVERSING_TAG = 0x01F8;
	//遥控门(车库门)
	public static final int OFFSET_REMOTE_DOOR_NUMBERS = 0x0515;
	//背景音乐
	public static final int OFFSET_BGMUSIC_ID = 0x0259;
	public static final int OFFSET_BGMUSIC_OFF_INFO = 0x025A;
	public static final int OFFSET_BGMUSIC_MUSIC_TOTAL_NUMBER = 0x025B;
	public static final int OFFSET_BGMUSIC_MUSIC_SD_NUMBER = 0x025C;
	public static final int OFFSET_BGMUSIC_MUSIC_MEMORY_NUMBER = 0x025D;
	public static final int OFFSET_BGMUSIC_MUSIC_UCARD_NUMBER = 0x025E;
	public static final int OFFSET_BGMUSIC_MUSIC_INFO = 0x025F;
	public static final int OFFSET_BGMUSIC_VOICE_NUMBER = 0x0260;
	public static final int OFFSET_BGMUSIC_VOICE_INFO = 0x0261;
	public static final int OFFSET_BGMUSIC_MUTE_INFO = 0x0262;
	public static final int OFFSET_BGMUSIC_VOLUME = 0x0263;
	public static final int OFFSET_BGMUSIC_PARTITION_INFO = 0x0264;
	public static final int OFFSET_BGMUSIC_ISQUERY = 0x0265;
	public static final int OFFSET_AIR_STATUS_INFO = 0x2bd;
	public static final int OFFSET_AIR_EXTENSION_INFO = 0x2be;
	public static final int OFFSET_AIR_DIS_SLAVE_ADRESS = 0x4b1;
	//红外
	public static final int OFFSET_INFRARED_ID = 0x012d;
	//创建抄码设备
	public static final int OFFSET_INFRARED_CREATE_DEVICE = 0x012e;
	public static final int OFFSET_INFRARED_LEARN_CODE = 0x012f;


	//传感器
	public static final int OFFSET_SENSOR_DEFENCE = 0x03E9;
	public static final int OFFSET_SENSOR_ENV_TEM = 0x03EA;
	public static final int OFFSET_SENSOR_ENV_HUM = 0x03EB;
	public static final int OFFSET_SENSOR_ENV_LIGHT = 0x03EC;
	public static final int OFFSET_SENSOR_ENV_NOISE = 0x03ED;
	public static final int OFFSET_SENSOR_ENV_AIR = 0x03EE;
	public static final int OFFSET_SENSOR_DELAYTIME = 0x03EF;//传感器延时
	/** 获取手环的X轴坐标  */
	public static final int OFFSET_SENSOR_BRACELET_X_POSITON = 0x03F0 ;
	/** 获取手环的Y轴坐标  */
	public static final int OFFSET_SENSOR_BRACELET_Y_POSITON = 0x03F1 ;
	/** 获取手环的Z轴坐标 */
	public static final int OFFSET_SENSOR_BRACELET_Z_POSITON = 0x03F2 ;
	/** 心率 */
	public static final int OFFSET_SENSOR_BRACELET_HEARTRATE = 0x03F3 ;
	/** 走路频率 */
	public static final int OFFSET_SENSOR_BRACELET_WALKFREQUENCY = 0x03F4 ;
	/** 走路步数 */
	public static final int OFFSET_SENSOR_BRACELET_WALKNUMBER = 0x03F5 ;
	/** 获取手环型号 */
	public static final int OFFSET_SENSOR_BRACELET_MODEL = 0x03F6 ;
	/** 总心率 */
	public static final int OFFSET_SENSOR_BRACELET_HEARTRATE_ASSEMBEL = 0x03F7 ;
	/** 总走路频率 */
	public static final int OFFSET_SENSOR_BRACELET_WALK_FREQUENCY_ASSEMBEL = 0x03F8 ;

	//K16
	/** K16电压 */
	public static final int OFFSET_K16_VOLTAGE = 0x44d;
	/** K16电量 */
	public static final int OFFSET_K16_ELECTRICITY = 0x44e;
	/** K16功率 */
	public static final int OFFSET_K16_POWER = 0x44f;
	/** K16定时信息 */
	public static final int OFFSET_K16_TIMING_INFO = 0x450;



	// 指纹门锁
	public static final int OFFSET_FINGER_LOCK_EVENT = 0x0321;
	public static final int OFFSET_FINGER_LOCK_PATTERN = 0x0322;
	public static final int OFFSET_FINGER_LOCK_PERSON = 0x0323;
	public static final int OFFSET_FINGER_LOCK_PERSONID = 0x0324;
	public static final int OFFSET_FINGER_LOCK_ELECTRIC = 0x0325;
	public static final int OFFSET_FINGER_LOCK_WARN = 0x0326;

	protected int deviceIndex;
	protected int switchIndex;
	/**
	 * -1, the byte 0xFF, marks an unset type; isSensor and isSensorOrWarn return false for it, and
	 * getDeviceByType maps it to DeviceUnknown.
	 */
	protected byte deviceType = -1;
	//设备显示的界面
	protected String zoneName = "";
	//设备的mac
	protected String macAddress = "";
	//设备硬件版本
	protected int hardwareVersion;
	//设备的名称
	protected String deviceName = "";
	
	// 传感器绑定信息
	public HashMap<Integer,SensorBindInfo> sensorBindInfos = new HashMap<Integer, SensorBindInfo>();

	//设备定时信息
	public HashMap<Integer,int[]> deviceTimings = new HashMap<Integer, int[]>();
	
	protected int deviceStatus;
	/**
	 * Boxed raw bytes of the device record; it must hold at least 24 entries before
	 * parseDeviceName runs and enough for each subclass's reads past startOffSet, or data.get
	 * throws IndexOutOfBoundsException.
	 */
	public ArrayList<Byte> data = new ArrayList<Byte>();
	// 设备信息在data中的起始位置，前24字节为设备名称
	final int startOffSet=24;

	public Device() {
	}
	/**
	 * The subclasses shown return null for any key they do not handle.
	 */
	public abstract Object getDeviceInfo(int offset);

	/**
	 * Fills subclass fields from data, so data must be filled before this is called.
	 */
	public abstract void parseDeviceInfo();

	/**
	 * value must already be the boxed type that the subclass casts it to for that key, or a
	 * ClassCastException follows.
	 */
	public abstract void setDeviceInfo(int offset,Object value);

	/**
	 * 设置设备的名称
	 * 
	 * @param name
	 */
	public void setDeviceName(String name) {
		this.deviceName = name;
	}

	/**
	 * 获取设备名称，如果需要自定义，请重写它
	 * @return
	 */
	public String getDeviceName(Context con) {
	    return deviceName;
	}

	// 设置设备的Index
	public void setDeviceIndex(int index) {
		this.deviceIndex = index;
	}

	/**
	 * 获取设备的Index
	 * 
	 * @return
	 */
	public int getDeviceIndex() {
		return this.deviceIndex;
	}

	public void setSwitchIndex(int switchIndex) {
		this.switchIndex = switchIndex;
	}

	public int getSwitchIndex() {
		return this.switchIndex;
	}

	// 设置设备的功能类型
	public void setDeviceType(byte type) {
		this.deviceType = type;
	}

	/**
	 * 获取设备的功能类型
	 * @return
	 */
	public byte getDeviceType() {
		return this.deviceType;
	}

	/**
	 * 设置设备的工作状态
	 * @param status
	 */
	public void setDeviceStatus(int status) {
		this.deviceStatus = status;
	}

	/**
	 * 获取设备的工作状态
	 * 
	 * @return
	 */
	public int getDeviceStatus() {
		return this.deviceStatus;
	}

	/**
	 * 根据开关的index获取开关的名字
	 * @param index
	 * @return
	 */
	public String getSwitchName(int index){
		return "";
	}
	
	/**
	 * 利用switch的index来获取switch的状态
	 * @param index
	 * @return
	 */
	public int getSwitchStatus(int index){
		return 0;
	}
	
	public void setDevieMac(String mac) {
		this.macAddress = mac;
	}

	public String getDeviceMac() {
		return this.macAddress;
	}

	/**
	 * For zoneName "Kitchen" and suffix "2" the result is "Kitchen-2"; a null or empty zoneName
	 * clears the field to "" whatever the suffix is, and a null suffix is appended as the text
	 * "null".
	 */
	public void setZoneName(String zoneName,String zoneSuffix) {
		if(zoneName!=null&&!"".equals(zoneName)){
			this.zoneName = new StringBuilder(zoneName).append("-").append(zoneSuffix).toString();
		}else{
			this.zoneName = "";
		}
	}

	public String getZoneName() {
		return this.zoneName;
	}

	public void setHardwareVersion(int hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public int getHardwareVersion() {
		return this.hardwareVersion;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Device").append(" [")
		.append("Type=").append(deviceType)
        .append(", ").append("Status=").append(deviceStatus)
        .append(", ").append("Name=").append(deviceName)
        .append(", ").append("Index=").append(deviceIndex)
        .append("]");
        return sb.toString();

	}
	
	/**
	 * Copies the first 24 entries of data into a byte array and turns it into the name with
	 * Utils.convertToString; an entry that is null makes the unboxing throw NullPointerException.
	 */
	public void parseDeviceName(){
    	byte[] temp = new byte[24];
        for(int i=0;i<temp.length;i++){
        	temp[i]=data.get(i).byteValue();
        }
        deviceName = Utils.convertToString(temp);
    }
	/**
	 * 是否是传感器
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isSensor(byte type) {
		if (type == -1)
			return false;
		if (type < 0 && !isDoorLock(type))
			return true;

		return false;
	}
	
	/**
	 * Widens isSensor to take in the door-lock codes as well; -1 still returns false.
	 */
	public static boolean isSensorOrWarn(byte type) {
		if (type == -1)
			return false;
		if(isSensor(type)||isDoorLock(type))
			return true;
		
		return false;
	}


    public static boolean isSwitch(byte type){
        return isOneSwitch(type)||isTwoSwitch(type)||isThreeSwitch(type)||isFourSwitch(type);
    }

    /**
     * The same as isSwitch without the one-way types.
     */
    public static boolean isMultiwaySwitch(byte type) {
        return isTwoSwitch(type)||isThreeSwitch(type)||isFourSwitch(type);
    }
	/**
	 * 除去传感器和开关
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isNotSwitchOrSensor(byte type) {
		return !isSensor(type) && !isSwitch(type);
	}
	
	/**
	 * 根据device的默认类型，解析出不同的Device
	 * 
	 * @param type
	 * @return 如果没有跟他对应的device，默认返回DeviceUnknown
	 */
	public static Device getDeviceByType(byte type){
		if(isSwitch(type)){
			return new DeviceSwitch();
		}else if(isLight(type)){
			return new DeviceLight();
		}else if(type == TYPE_FEEDBACK_WINDOW){
			return new DeviceFeedBackWindow();
        }else if(isWindow(type) && type != TYPE_GENERAL_MOTOR_MODULE){
			return new DeviceWindow();
        }else if(type == TYPE_INFRARED_CONTROL){
		    return new DeviceInfrared();
        }else if(type == TYPE_VOICE_LIGTH_WARN){
            return new DeviceVoiceLightWarn();
        }else if(type == TYPE_BACKGROUND_MUSIC){
        	return new DeviceBgMusic();
		}else if(type == TYPE_GENERAL_MOTOR_MODULE){
			return new DeviceGeneralMotor();
		}else if(type==TYPE_CENTRAL_AIRCONDITION){
			return new DeviceCentralAir();
		}else if(type==TYPE_HOTEL_DOOR_LOCK){
			return new DeviceCipherLock();
		}else if(isDoorLock(type)){
			return new DeviceFingerLock();
        }else if(isSensor(type)){
			if(type == TYPE_SENSOR_ENVIRONMENT){
				return new DeviceSensorEnv();
			}else if(type == TYPE_SENSOR_BRACELET){
				return new DeviceSensorBracelet();
			}else{
				return new DeviceSensor();
			}
        }else if(type == TYPE_K16_SWITCH){
		 	return new DeviceK16Switch();
        }else if (type == TYPE_AIR_DIS){
			return new DeviceAirDis();
		}else if (type == TYPE_REMOTE_DOOR){
			return new DeviceRemoteDoor();
		}else if(type == TYPE_AIR_WATER){
		    return new DeviceAirWater();
        }
		// Any code that matches no branch ends here, for example -1, TYPE_HANDLE,
		// TYPE_MERGE_WINDOW, TYPE_WIFI or TYPE_MOUSETRAP.
		return new DeviceUnknown();
	}

	/**
	 * 是否是电子门锁
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isDoorLock(byte type) {
		return type == TYPE_ADMINI_DOOR_LOCK|| type == TYPE_FINGER_DOOR_LOCK || type == TYPE_HOTEL_DOOR_LOCK
				|| type == TYPE_FINGER_DOOR_LOCK_2 || type == TYPE_GLASS_DOOR_LOCK;
	}
	/**
	 * 是否是四路开关
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isFourSwitch(byte type) {
		return type == TYPE_FOUR_SWITCH || type == TYPE_SCENE_FOUR_SWITCH|| type == TYPE_SWITCH_FOUR_MISS_ONE
				|| type == TYPE_SWITCH_DOUBLE_CONTROL_FOUR;
	}

	/**
	 * switchIndex is not read; only the type decides the answer.
	 */
	public static boolean isFourSwitchCanLinkage(byte type,int switchIndex) {
		if(TYPE_SCENE_FOUR_SWITCH == type || TYPE_SWITCH_DOUBLE_CONTROL_FOUR == type){
			return true ;
		}
		return false ;
	}
	/**
	 * 是否是灯
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isLight(byte type) {
		// The first test excludes every negative byte, so codes 0x80 and above can never be
		// lights.
		return type >=0 && type<=TYPE_LIGHT;		
	}

	/**
	 * 是否是一路开关
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isOneSwitch(byte type) {
		return type == TYPE_ONE_SWITCH||type == TYPE_STOKE||type==TYPE_SCENE_ONE_SWITCH ||
			   type==TYPE_SCENE_AIR_CONTROL||type == TYPE_SCENE_TOUCH_PANEL;
	}

	/**
	 * Only the three scene one-way types can link; TYPE_ONE_SWITCH and TYPE_STOKE return false.
	 */
	public static boolean isOneSwitchCanLinkage(byte type) {
		if(TYPE_SCENE_TOUCH_PANEL == type || TYPE_SCENE_AIR_CONTROL == type||TYPE_SCENE_ONE_SWITCH ==type){
			return true ;
		}
		return false ;
	}
	/**
	 * 是否是场景开关
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isSceneSwitch(byte type,int swtichIndex) {
		if(type == TYPE_SCENE_SWITCH || type == TYPE_SCENE_FOUR_SWITCH
				|| type == TYPE_SCENE_ONE_SWITCH ||type == TYPE_SCENE_AIR_CONTROL
				|| type == TYPE_SCENE_TOUCH_PANEL){
			return true ;
		}else if(type == TYPE_ONE_SWITCH_TWO_SCENE){
			if(swtichIndex == 1 || swtichIndex == 2 ){
				return true ;
			}
		}else if(type == TYPE_TWO_SWITCH_ONE_SCENE){
			if(swtichIndex == 2 ){
				return true ;
			}
		}
		return false ;
	}
	/**
	 * 是否是三路开关
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isThreeSwitch(byte type) {
		// The scene and mixed three-way types are included, so isSwitch is true for them and
		// getDeviceByType makes them DeviceSwitch.
		return type == TYPE_THREE_SWITCH || type == TYPE_STOKE_THREE||type==TYPE_SCENE_SWITCH || type==TYPE_TWO_SWITCH_ONE_SCENE
				|| type==TYPE_ONE_SWITCH_TWO_SCENE || type==TYPE_SWITCH_DOUBLE_CONTROL;
	}

	/**
	 * Uses the same index rules as isSceneSwitch for the two mixed types;
	 * TYPE_SWITCH_DOUBLE_CONTROL and TYPE_SCENE_SWITCH return true at any index.
	 */
	public static boolean isThreeSwitchCanLinkage(byte type,int switchIndex) {
		if(TYPE_TWO_SWITCH_ONE_SCENE == type ){
			if(switchIndex == 2){
				return true ;
			}
		}else if(TYPE_ONE_SWITCH_TWO_SCENE == type){
			if(switchIndex == 1 || switchIndex == 2){
				return true ;
			}
		}else if(TYPE_SWITCH_DOUBLE_CONTROL == type || TYPE_SCENE_SWITCH == type){
			return true ;
		}
		return false ;
	}
	/**
	 * 是否是两路开关
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isTwoSwitch(byte type) {
		return type == TYPE_TWO_SWITCH;
	}

	/**
	 * 是否是窗帘
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isWindow(byte type) {
		return type == TYPE_SINGLE_WINDOW || type == TYPE_DOUBLE_WINDOW|| type == TYPE_FEEDBACK_WINDOW ||type == TYPE_GENERAL_MOTOR_MODULE ||TYPE_CUSTOM_WINDOW==type;
	}

}
