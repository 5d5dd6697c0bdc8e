/*
 * Holds constant values only: a broadcast address string read from a system property when the
 * class initializes, falling back to a default, and in OffsetNum a set of counts, lengths and byte
 * offsets. Many offsets form chains in which one field's offset plus its length equals the next
 * field's offset. Several unrelated constants share the value 38.
 */
package com.elrorio.smarthome.utils;

public class Constants {
    /** Where gateway discovery is broadcast; the system property gateway.broadcast points runs and tests at this machine. */
    public static final String BROADCAST_ADDRESS = System.getProperty("gateway.broadcast", "255.255.255.255");

    /**
     * Values above 127 are typed int. Byte-typed values must fit -128..127, and any that are cast
     * to fit become negative.
     */
    public static class OffsetNum{
        public static final int SCENE_MAX_NUMBER = 32;		//最多添加的场景数
        public static final int GROUP_MAX_NUMBER = 32;
        public static final byte DEVICE_MAX_LENGHT = 64;
        public static final byte DEVICE_NAME_OFFSET = 14;
        public static final byte DEVICE_NAME_LENGHT = 24;
        public static final byte SCENE_NAME_LENGHT = 24;
        /**
         * SCENE_FIRST_OFFSET + SCENE_FIRST_LENGHT = 2 + 60 = 62, which is SCENE_SECOND_OFFSET.
         * Then 62 + SCENE_SECOND_LENGHT 28 = 90, which is SCENE_THIRD_OFFSET (0x5A).
         */
        public static final int SCENE_FIRST_OFFSET = 2;
        public static final int SCENE_FIRST_LENGHT = 60;
        public static final int SCENE_SECOND_OFFSET = 62;
        public static final int SCENE_SECOND_LENGHT = 28;
        public static final int SCENE_THIRD_OFFSET = 0x5A;							//场景有下发给网关，网关会下载服务器的设置到本地。无论多少
        /**
         * From 0x5A onward, each scene offset is 60 (0x3C) past the previous one: 90, 150, 210,
         * 270, 330, 390, 450.
         */
        public static final int SCENE_FOURTH_OFFSET = 0x96;							//该偏移后面为云端的设置信息
        public static final int SCENE_FIFTH_OFFSET = 0xD2;							//该偏移后面为网关和APP间的交互，如果应用场景，设备是否存在，存在多少个，针对该设备是否有进行设置
        public static final int SCENE_SIXTH_OFFSET = 0x10E;						    //放五次部分完整的的设备
        public static final int SCENE_SEVENTH_OFFSET = 0x14A;                       //0x14A放最后一个部分完整的设备
        public static final int SCENE_EIGHTH_OFFSET = 0x186;	                    //记录场景ID，然后('你好' led :2,scene:23)这类推，最多可以20个设备支持完整的设置
        /**
         * SCENE_LAST_OFFSET 450 plus SCENE_LAST_LENGHT 62 ends the last chunk at 512.
         */
        public static final int SCENE_LAST_LENGHT = 0x3E ;
        public static final int SCENE_LAST_OFFSET = 0x1C2;
        public static final byte SCENE_DEVICE_OFFSET = 0x1A;				//在那次偏移处开始存在   设备列表
        public static final byte SCENE_DEVICE_LENGHT = 0x40;					//每次设置场景时可以增加64个设备
        /**
         * The group offsets also step by 60: 0x02, 0x3E = 62, 0x7A = 122.
         */
        public static final byte GROUP_FIRST_OFFSET = 0x02;		//聚合信息首偏移
        public static final byte GROUP_NAME_OFFSET = 0x02;




        public static final byte GROUP_SECOND_OFFSET = 0x3E;		//聚合信息次偏移
        public static final byte GROUP_THIRD_OFFSET = 0x7A;
        public static final byte DEVICE_FIRST_OFFSET = 0x0C;	//网关反馈的设备信息 首偏移
        public static final byte DEVICE_SECOND_OFFSET = 76;	//设备 次偏移
        /**
         * The device offsets step by DEVICE_MAX_LENGHT, 64: 12, 76, 140, 204. The last two do not
         * fit a signed byte, so DEVICE_THIRD_OFFSET holds -116 and DEVICE_FOURTH_OFFSET holds -52.
         * Mask them with 0xff before using them as array indexes, or the access throws.
         */
        public static final byte DEVICE_THIRD_OFFSET = (byte) 140;		//设备 次偏移
        public static final byte DEVICE_FOURTH_OFFSET = (byte) 204;
        public static final byte DEVICE_MAC_ADDRESS_OFFSET = 0x04;				//记录设备的地址
        public static final byte DEVICE_LAST_GET_LENGHT = 51 ;
        /**
         * GROUP_NAME_OFFSET 2 + GROUP_NAME_LENGHT 0x31 (49) = 51 = 0x33, so this field starts
         * where the name ends. Then 0x33 + 0x40 = 0x73 = GROUP_TYPE_OFFSET, and after that
         * one-byte field the camera field starts at 0x74 and ends at 0x92.
         */
        public static final byte GROUP_DEVICE_OFFSET = 0x33;							    //设备信息偏移 在组信息中
        public static final byte GROUP_DEVICE_LENGHT = 0X40;							    //设备信息偏移 在组信息中
        public static final byte GROUP_NAME_LENGHT = 0x31;

        public static final byte GROUP_LINKAGE_CAMERA_OFFSET = 0x74;
        public static final byte GROUP_LINKAGE_CAMERA_LENGHT = 0x1E;
        public static final byte GROUP_TYPE_LENGHT = 0x01;
        public static final byte GROUP_TYPE_OFFSET = 0x73;
        public static final int FINGER_BIND_MAX_NUMBER = 10;

        public static final int SENSOR_BIND_TIMEINFO_TO_GW_NUMBER =7;


        /**
         * 38 equals DEVICE_NAME_OFFSET + DEVICE_NAME_LENGHT (14 + 24). The other constants set to
         * 38 below start at that same position.
         */
        public static final byte SENSOR_BIND_SCENE_INFO_OFFSET = 38;
        public static final byte SENSOR_BIND_SCENE_INFO_LENGHT = 28;

        public static final int FINGER_BIND_TIMEINFO_TO_GW_NUMBER =4;
        public static final int FINGER_BIND_TIMEINFO_TO_GW_LENGHT = 12;
        public static final int FINGER_ID_BIND_SCENE_LENGHT = 9;
        public static final byte SENSOR_BIND_SCENE_SET_TIME_LENGHT = 21;
        public static final byte FINGER_BIND_SCENE_OFFSET = 38;
        public static final byte ENVIRONMENT_BIND_SCENE_MAX_NUMBER = 6;
        public static final byte ENVIRONMENT_BIND_SCENE_INFO_LENGHT = 33;
        public static final byte ENVIRONMENT_LAST_GET_LENGHT = 32;
        public static final byte BGMUSIC_ID_OFFSET = 38;
        public static final int SWITCH_TIMESET_INFO_LEN = 6;
        public static final byte MAX_LENGHT = 60;
        public static final byte FEEDBACK_TIMESET_OFFSET = 40;
        public static final byte FEEDBACK_TIMESET_INFO_LEN = 5;
        public static final byte FEEDBACK_MERGE_START = 38;
        /**
         * As a byte, -1 is 0xFF.
         */
        public static final byte FEEDBACK_DELETE_MERGE = -1;
        public static final byte INFRARED_ID_OFFSET = 38;

        public static final byte INFRARED_LAST_LENGHT = 45;

        public static final byte INFRARED_TYPE_LENGHT = 5;
        /**
         * INFRARED_TYPE_OFFSET 44 + INFRARED_TYPE_LENGHT 5 = 49, which is
         * INFRARED_LEARN_CODE_OFFSET.
         */
        public static final byte INFRARED_TYPE_OFFSET = 44;
        public static final byte INFRARED_LEARN_CODE_OFFSET = 49;
        public static final byte K16_TIMING_OFFSET = 38;
        public static final byte DEVICE_COMMON_OFFSET = 38;
        public static final int CENTRAL_AIR_UPDATE_MAX_LENGHT = 66;

        /**
         * The get check codes for group and scene are both 31; only the set codes differ, 128 and
         * 160.
         */
        public static final int GROUP_INDEX_GET_CHECK_CODE = 31;
        public static final int GROUP_INDEX_SET_CHECK_CODE = 128;
        public static final int SCENE_INDEX_GET_CHECK_CODE = 31;
        public static final int SCENE_INDEX_SET_CHECK_CODE = 160;
        public static final int SWITCH_SCENE_BIND_INFO_LENGHT = 7;
        public static final int SWITCH_ONE_SCENE_OFFSET = 38;
        public static final int SWITCH_FOUR_SCENE_OFFSET = 110;
        public static final int SWITCH_THREE_SCENE_OFFSET = 86;
        public static final int SWITCH_ONE = 1;
        public static final int SWITCH_TWO = 2;
        public static final int SWITCH_THREE = 3;
        public static final int SWITCH_FOUR = 4;

    }
}
