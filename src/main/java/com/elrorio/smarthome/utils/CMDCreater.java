/*
 * Holds the one-byte command codes of the gateway protocol and builds outgoing command frames from
 * them. Every builder returns a new byte array that starts with the same header: 0x08 at index 0,
 * a command byte, a length byte, two zero bytes, then 0x68 at index 5. The node and group builders
 * then add a target id and an operation before the caller's payload. The Single variants leave out
 * the id, or both the id and the operation, and the server builder uses a fixed command and
 * length. The class keeps no mutable state, so the builders can be called in any order.
 */
package com.elrorio.smarthome.utils;

public class CMDCreater {
    //////////////////////////////////////心跳包，时间包//////////////////////////////////////
    //gateway cmd
    public static final byte GW_CMD_NOTIFY = 0x06; //心跳包 命令字0x06

    public final static byte GW_CMD_QUERY_ALL_NODES = 0x20;		//网关上报所有节点信息
    public final static byte GW_CMD_QUERY_GROUP = 0x21;				//查询组基本信息

    public final static byte GW_CMD_UPDATE_FIRMWARE = 0x15;		//固件升级命令
    public final static byte GW_CMD_NODE_OPERATE = 0x22;
    public final static byte GW_CMD_GET_LOCK_RECORD = 0x23;
    /**
     * GW_CMD_SHORT_CUT has the same value, 0x2C, as GW_CMD_MODIFY_SCENE, so an incoming command
     * byte of 0x2C cannot be told apart by its value alone.
     */
    public final static byte GW_CMD_SHORT_CUT =  0x2C;
    public final static byte GW_CMD_CATCHER_CTRL =  0x24;
    /**
     * GW_CMD_EXECUTE_GROUP has the same value, 0x27, that fill_CMD_ZONE_CONTROL writes as a
     * literal command byte.
     */
    public final static byte GW_CMD_EXECUTE_GROUP = 0x27;
    public final static byte GW_CMD_SERVER_SEND_XINTIAO = 0x11;
    public final static byte GW_CMD_SERVER_BIND_GATEWAY = 0x13;

    public final static byte GW_CMD_SET_TIME = 0x59;

    public final static byte GW_CMD_SET_CHANNEL = 0x37;

    public final static byte GW_CMD_ADD_SCENE = 0x2E;
    public final static byte GW_CMD_MODIFY_SCENE = 0x2C;
    public final static byte GW_CMD_SET_SCENE_TIMER = 0x35;
    public final static byte GW_CMD_SCENE_ON = 0x2A;
    public static final byte GW_CMD_GET_ENV_PARAM = 0x2D;
    public static final byte GW_CMD_DELETE_SCENE = 0x2F;
    public static final byte GW_CMD_MODIFY_SWITCH_SCENE = 0x4D;

    public final static byte GW_CMD_GET_ID = 0x39;
    public final static byte GW_CMD_MODIFY_PWD = 0x3A;
    public final static byte GW_CMD_GET_SCENE_TIMER = 0x38;
    public final static byte GW_CMD_SET_PROTECT_IN_SCENE = 0x3D;
    public final static byte GW_CMD_GET_PROTECT_IN_SCENE = 0x3C;
    public final static byte GW_CMD_REMOVE_NODE = 0x3E;

    public final static byte GW_CMD_ADD_GROUP = 0x3F;
    public final static byte GW_CMD_DELETE_GROUP = 0x40;
    public final static byte GW_CMD_MODIFY_GROUP = 0x41;

    public static final byte GW_CMD_FACTORY_RESET = 0x30;
    public static final byte GW_CMD_FINDBACK_DEVICE = 0x50;
    public static final byte GW_CMD_SET_GATEWAY_NAME = 0x51;
    public static final byte GW_CMD_GET_GATEWAY_NAME = 0x52;
    public static final byte GW_CMD_SET_GATEWAY_POWER = 0x28;
    public static final byte GW_CMD_SET_PERMIT_JOIN = 0x4F;
    public static final byte GW_CMD_QUERY_SCENE = 0x42;
    public static final byte GW_CMD_ALL_LIGHT_OPERATION = 0x46;

    public final static byte GW_CMD_DEVICE_UPDATE = 0x08;
    public final static byte GW_CMD_GET_CENTRAL_AIR_INFO = 0x09;

    public static final byte GW_CMD_SET_OBJ_DATA = 0x5B;
    public static final byte GW_CMD_GET_OBJ_DATA = 0x5C;

    public static final byte GW_CMD_GET_SCENE_DATA = 0x5E;
    public static final byte GW_CMD_SET_SCENE_DATA = 0x5D;

    public static final byte GW_CMD_SET_ALARM_PROTECT = 0x56; //撤防/布防命令


    public final static byte GW_CMD_GET_SCENE_PROTECT = 0x3B;

    public static final byte GW_CMD_SET_SERVERIP = 0x47;

    public static final byte GW_CMD_SET_BEEP = 0x58;

    /**
     * Values above 0x7F need the byte cast and are stored as negatives, e.g. 0x81 becomes -127.
     * When matching received data, compare as byte, or mask both sides with 0xff.
     */
    public static final byte GN_LIGHT_STATE_CHANGED = (byte)0x81;
    public static final byte GN_DOORLOCK_STATE_CHANGED = (byte)0x89;
    public static final byte GN_SENSOR_PROTECT_CHANGE = (byte)0x88;
    public static final byte GN_ENVIRONMENT_CHANGE = (byte)0x8A;
    public static final byte GN_FIRMWARE_UPDATE_STATUS = (byte)0x8B;
    public static final byte GN_WRISTBAND_STATUS_CHANGE = (byte)0x8D;
    public static final byte GN_NEW_NODE_ADDED = (byte)0x80;
    /**
     * GN_GATEWAY_DEBUG is 0x79, the same value as MOVDEV_CMD_MOVING_SET.
     */
    public static final byte GN_GATEWAY_DEBUG = 0x79;
    public static final byte GN_ALARM_NOTIFY = (byte)0x85;


    //0x90,0x07,0x0A,0x00,0x00,  0x68,dst     [0x68,0x03,0x,0xff,all]
    public final static byte BEEPER_CMD_ALARM = (byte)0x78;
    /**
     * SWITCH_CMD_ON equals GN_NEW_NODE_ADDED (0x80), and SWITCH_CMD_TOGGLE equals
     * LIGHT_CMD_BRIGHT_UP (0x82), so these constants cannot serve as keys of one shared lookup
     * table.
     */
    public final static byte SWITCH_CMD_ON = (byte)0x80;
    public final static byte SWITCH_CMD_OFF = (byte)0x81;
    public final static byte SWITCH_CMD_TOGGLE = (byte)0x82;

    public final static byte DEVICE_CMD_RESTART = (byte)0x97;
    //0x68,0xFF,0x93,0x00,AllOpenIndex,AllOpenTime  | 0x68,0xFF,0x94
    public final static byte DEVICE_CMD_ALL_OPEN = (byte)0x93;
    public final static byte DEVICE_CMD_SET_POWER = (byte)0x90;

    public final static byte LIGHT_CMD_GET_NODE_DATA = (byte)0x95;
    public final static byte LIGHT_CMD_GET_NODE_STATUS = (byte)0x98;
    public final static byte LIGHT_BRIGHT_SET = (byte)0xaa;

    public final static byte LIGHT_CMD_BRIGHT_DOWN = (byte)0x83;
    public final static byte LIGHT_CMD_BRIGHT_UP = (byte)0x82;
    /**
     * LIGHT_COLOR_SET is 0x68, the same value as the marker byte that every builder writes at
     * index 5.
     */
    public final static byte LIGHT_COLOR_SET = (byte)0x68;
    public final static byte LIGHT_COLOR_WHITE_SET = (byte)0x88;
    public final static byte LIGHT_CMD_MODE_SMOOTH = (byte)0x8c;
    public final static byte LIGHT_CMD_RESET = (byte)0xa2;
    public final static byte LIGHT_CMD_STACK_RESET = (byte)0xa3;


    public final static byte NODE_CMD_SET_ACTION_TIMER = (byte)0xc3;

    public final static byte GN_DOORLOCK2_STATE_CHANGED = (byte)0x84;

    public final static byte INFRARED_CMD_CONTROL = (byte)0x76;

    public final static byte MOVDEV_CMD_MOVING_SET = (byte)0x79;
    public final static byte MOVDEV_CMD_MOVING_DOORLOCK = (byte)0x7A;
    public final static byte MOVDEV_CMD_SET_SCENE_ACTION = (byte)0x7D;

    public static final byte REMOTE_CMD_SETUP_KEY = 0x70;

    public static final byte SCENE_SWITCH_SCENE_ON = (byte)0xC2;
    public final static byte WAKE_UP_OFFLINE_DEVICE = (byte) 0xA6;


    /**
     * Builds a frame of 8 + payload bytes: the header with GW_CMD_NODE_OPERATE, nodeId at index 6,
     * op at index 7, then opendata copied from index 8. A null opendata counts as empty and gives
     * an 8-byte frame.
     */
    public static byte[] fill_CMD_NODE_CONTROL(byte nodeId, byte op, byte opendata[]){
        int len = opendata == null ? 0 : opendata.length;
        byte data[] = new byte[0x08 + len];
        data[0x00] = 0x08;
        data[0x01] = GW_CMD_NODE_OPERATE;	//命令字
        // The length byte counts nodeId and op plus the payload, e.g. a 3-byte payload gives 5 and
        // an 11-byte frame. The cast keeps only the low 8 bits, so a payload above 253 bytes
        // wraps.
        data[0x02] = (byte)(len + 0x02);             	//len
        data[0x03] = 0x00;
        data[0x04] = 0x00;
        data[0x05] = 0x68;
        data[0x06] = nodeId;
        data[0x07] = op;
        for(int i = 0 ; i < len; i++)
            data[0x08 + i] = opendata[i];
        return data;
    }

    /**
     * Same layout as fill_CMD_NODE_CONTROL, but with command 0x27 and grpId at index 6; a null
     * data1 gives an 8-byte frame.
     */
    public static byte[] fill_CMD_ZONE_CONTROL(byte grpId, byte op, byte data1[]){
        int len = data1 == null ? 0 : data1.length;
        byte data[] = new byte[0x08 + len];
        data[0x00] = 0x08;
        data[0x01] = (byte)0x27;	//命令字
        data[0x02] = (byte)(len + 0x02);             	//len
        data[0x03] = 0x00;
        data[0x04] = 0x00;
        data[0x05] = 0x68;
        data[0x06] = grpId;
        data[0x07] = op;
        for(int i = 0 ; i < len; i++)
            data[0x08 + i] = data1[i];
        return data;
    }

    /**
     * There is no target id here: op sits at index 6 and the payload follows from index 7. The
     * array is therefore 7 + payload bytes and the length byte is payload + 1, e.g. two payload
     * bytes give a 9-byte frame with length 3. The caller supplies the command byte, and a null
     * opendata counts as empty.
     */
    public static byte[] fill_CMD_NODE_CONTROL_Single(byte cmd, byte op, byte[] opendata){
        int len = opendata == null ? 0 : opendata.length;

        byte data[] = new byte[0x07 + len ];
        data[0x00] = 0x08;
        data[0x01] = cmd;	//命令字
        data[0x02] = (byte)(len + 0x01);
        data[0x03] = 0x00;
        data[0x04] = 0x00;
        data[0x05] = 0x68;
        data[0x06] = op;
        for(int i = 0 ; i < len; i++)
            data[0x07 + i] = opendata[i];
        return data;
    }

    public static byte[] fill_CMD_NODE_CONTROL_Single2(byte cmd, byte[] opendata){
        int len = opendata == null ? 0 : opendata.length;

        // Nothing is inserted after the 0x68 marker, so the length byte is just the payload size
        // and the caller's bytes start at index 6. A null opendata leaves only the 6-byte header,
        // with length 0.
        byte data[] = new byte[0x06 + len];		//0x68,	0xff,	type,	args[]
        data[0x00] = 0x08;
        data[0x01] = cmd;	//命令字
        data[0x02] = (byte)len;
        data[0x03] = 0x00;
        data[0x04] = 0x00;
        data[0x05] = 0x68;
        for(int i = 0 ; i < len; i++)
            data[0x06 + i] = opendata[i];
        return data;
    }

    //0x13,
    //0x10，0x00，0x68，0x02，| 0x68，0x02,0xa2, yy mm dd hh mm ss
    // 01  13  10  00  68  02  02  A1  17  0E  02  05  17  04
    public static byte[] fill_CMD_SERVER_CONTROL(byte[] payload){
        // payload must not be null, because its length is read directly. The frame is 8 + payload
        // bytes, with the payload copied from index 7 and one byte left at the end. For example, a
        // 7-byte payload gives a 15-byte frame with the payload at indexes 7..13 and index 14 set
        // to 0.
        byte data[] = new byte[0x08+payload.length];
        data[0] = 0x08;
        data[1] = GW_CMD_SERVER_BIND_GATEWAY;
        // The length byte is fixed at 0x10 and does not follow payload.length.
        data[2] = 0x10;

        data[3] = 0x00;
        data[4] = 0x00;
        data[5] = 0x68;
        // Index 6 holds a fixed 0x02 here, where the node builders put the target id.
        data[6] = 0x02;
        for(int i=0;i<payload.length;i++){
            data[7+i] = payload[i];
        }
        data[data.length-1] = 0;
        return data;
    }
}
