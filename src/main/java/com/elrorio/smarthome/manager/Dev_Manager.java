/*
 * Builds command frames for individual devices and the devices attached to a gateway, and passes
 * them to the MyService singleton to be sent. Most public methods pack their arguments into a
 * small byte payload, wrap it with one of CMDCreater's fill methods, and pass the result to
 * sendMsg. dev_updateFirmware lays out its whole frame by hand instead. Two private helpers
 * compute the trailing checks for the central-air and background-music payloads. Integer arguments
 * are narrowed with (byte) casts, so only their low 8 bits reach the frame.
 */
package com.elrorio.smarthome.manager;

import com.elrorio.smarthome.device.Device;
import com.elrorio.smarthome.utils.CMDCreater;

import java.util.ArrayList;

public class Dev_Manager {
    public static void dev_get_list() {
        byte[] bs = CMDCreater
                .fill_CMD_NODE_CONTROL_Single2((byte) 32, null);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_get_deviceType(int deviceIndex) {
        // Delegates to getDeviceInfo, which sends command 92 with the payload {12, 0x40}.
        getDeviceInfo(deviceIndex, 12, 0x40);
    }

    public static void dev_get_info(int deviceId) {
        MyService.getInstance().getDeviceInfo(deviceId);
    }

    public static void dev_get_deviceID(int deviceIndex) {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL((byte) deviceIndex,
                (byte) -104, null);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_get_deviceMac(int deviceIndex) {
        // Same request path as dev_get_deviceType, but with the payload {4, 8}.
        getDeviceInfo(deviceIndex, 4, 8);
    }

    public static void dev_get_shortcut() {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single2(
                (byte) 44, new byte[] {
                    0x00
                });
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_get_allsensor_defence() {
        // Sets the shared static flag on MyService before asking Zone_Manager for the zone list,
        // so the flag is already set when that request goes out.
        MyService.isQuerySensorDefence = true;
        Zone_Manager.getZoneList();
    }

    public static void dev_get_envSensor_Info() {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single2(
                (byte) 45, null);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_get_cipherLockRecord(int index) {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single2(
                (byte) 35, new byte[] {
                    (byte) index
                });
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_get_centralAirInfo(int destId, int address, int register,
            int regLength) {
        // params is the eight-byte payload that is sent, and source holds only its first six
        // bytes, because the check code covers those six and not itself.
        byte[] params = new byte[8];
        byte[] source = new byte[6];

        // ID
        source[0] = params[0] = (byte) address;

        // Function
        source[1] = 4;
        params[1] = source[1];

        // Register and length are each split big-endian with the high byte first, and only their
        // low 16 bits are used; register 0x0102 becomes 0x01, 0x02.
        source[2] = params[2] = (byte) ((register & 0xFF00) >> 8);
        source[3] = params[3] = (byte) (register & 0x00FF);

        source[4] = params[4] = (byte) ((regLength & 0xFF00) >> 8);
        source[5] = params[5] = (byte) (regLength & 0x00FF);

        int checkCode = getCentralAirCheckCode(source);

        // The check code is appended low byte first, which is the reverse of the register and
        // length fields.
        params[6] = (byte) ((byte) checkCode & 0x00FF);
        params[7] = (byte) ((checkCode & 0xFF00) >> 8);

        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId,
                (byte) 121, params);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_get_k16SwitchInfo(int destId, int keyId, int status) {
        byte[] params = null;

        // Only key 0x08 carries the extra status byte; every other key sends a one-byte payload
        // {keyId}.
        if (keyId != (byte) 0x08) {
            params = new byte[] {
                (byte) keyId
            };
        } else {
            params = new byte[] {
                (byte) keyId, (byte) status
            };
        }
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId,
                (byte) -104, params);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_set_deviceInfo(int deviceId, int infoType, byte[] value) {
        // The payload is {infoType, value length, value bytes...}. A null value gives the two-byte
        // payload {infoType, 0}, and the copy loop then runs zero times.
        int paramsLen = 2 + (value != null ? value.length : 0);
        byte[] params = new byte[paramsLen];
        params[0] = (byte) infoType;
        params[1] = (byte) (paramsLen - 2);

        for (int i = 0; i < params.length - 2; i++) {
            params[i + 2] = value[i];
        }

        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single((byte) deviceId,
                (byte) 91, params);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_set_name(int deviceId, int index, String name) {
        if (name == null) {
            return;
        }
        int current = 2;
        // getBytes uses the platform default charset, so the byte length can differ from
        // name.length() for non-ASCII names.
        byte[] temp = name.getBytes();
        byte[] params = new byte[24 + current];
        // each name slot is 24 bytes long, starting at offset 14
        params[0] = (byte) (14 + index * 24);
        params[1] = (byte) 24;
        // Names longer than 24 bytes are cut off, and shorter ones leave the rest of the slot
        // zero-filled.
        for (int i = 0; i < temp.length && i < 24; i++) {
            params[i + current] = temp[i];
        }

        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single((byte) deviceId,
                (byte) 91, params);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_set_shortcut(ArrayList<Device> displays) {
        // Layout is a leading 1, then six (device index, switch index) pairs, 13 bytes in all.
        byte[] params = new byte[13];
        params[0] = 1;
        int total = displays.size();
        // Only the first six displays are sent; missing slots are filled with -1 (0xFF) in both
        // bytes.
        for (int i = 0; i < 6; i++) {
            if (i < total) {
                Device device = displays.get(i);
                params[i * 2 + 1] = (byte) device.getDeviceIndex();
                params[i * 2 + 2] = (byte) device.getSwitchIndex();
            } else {
                params[i * 2 + 1] = (byte) -1;
                params[i * 2 + 2] = (byte) -1;
            }
        }

        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single2((byte) 44, params);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_set_power(int deviceId, int state) {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL((byte) deviceId, (byte) -112,
                new byte[] {(byte) state});
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_set_timing(int i, int cmdID, byte[] content) {
        if (content == null) {
            return;
        }
        byte[] params = new byte[content.length + 1];
        params[0] = (byte) cmdID;
        // cmdID has already been stored in params[0], so reusing it as the loop counter does not
        // change the payload.
        for (cmdID = 0; cmdID < content.length; cmdID++) {
            params[cmdID + 1] = content[cmdID];
        }

        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL((byte) i,
                (byte) -61, params);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_set_timingRemove(int i, int cmdID) {
        // Same command -61 as dev_set_timing, with the fixed content byte 0xFF after cmdID.
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL((byte) i,
                (byte) -61, new byte[] {
                    (byte) cmdID, (byte) 0xFF
                });
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_set_alldevice_status(int state) {
        byte[] bs = CMDCreater
                .fill_CMD_NODE_CONTROL_Single2((byte) 70, new byte[] {
                    (byte) state
                });
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_set_sensor_defence(int deviceId, int state) {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single((byte) deviceId, (byte) 86,
                new byte[] {
                    (byte) state
                });
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_set_sensor_delayTime(int deviceId, int delayTime) {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL((byte) deviceId, (byte) 112,
                new byte[] {
                    (byte) 104, (byte) delayTime
                });
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_set_allSensor_defence(int state) {
        // Same command 86 and payload as dev_set_sensor_defence, but sent to the fixed destination
        // -128 instead of one device.
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single((byte) -128, (byte) 86,
                new byte[] {
                    (byte) state
                });
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_set_k16SwitchTiming(int i, int cmdID, int status, byte[] content) {
        // content must not be null here; params is {cmdID, status, content...}.
        byte[] params = new byte[content.length + 2];
        params[0] = (byte) cmdID;
        params[1] = (byte) status;
        for (cmdID = 0; cmdID < content.length; cmdID++) {
            params[cmdID + 2] = content[cmdID];
        }

        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL((byte) i,
                (byte) 121, params);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_delete_device(int i) {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single((byte) i, (byte) 62, null);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_wakeup_offline(int i) {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL((byte) i,
                (byte) -90, null);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_restart(int i) {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL((byte) i,
                (byte) -105, null);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_reset(int i) {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL((byte) i,
                (byte) -94, null);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_updateFirmware(int destId, int version, int PackTotal, byte[] _data) {
        if (_data == null) {
            return;
        }
        // The frame is built directly rather than through CMDCreater: eight header bytes and then
        // the data chunk.
        byte[] bytes = new byte[_data.length + 8];

        bytes[4] = (byte) 0x00;
        bytes[5] = (byte) 0x68;
        bytes[6] = (byte) destId;
        bytes[7] = (byte) PackTotal;
        bytes[0] = (byte) 0x08;
        bytes[1] = (byte) 0x08;
        bytes[3] = (byte) version;
        // The length byte is the chunk length plus 2; a 100-byte chunk gives 102.
        bytes[2] = (byte) (_data.length + 2);
        for (int i = 0; i < _data.length; i++) {
            bytes[i + 8] = _data[i];
        }

        MyService.getInstance().sendMsg(bytes);
    }

    public static void dev_control_device(int destId, byte type, int state) {
        int cmdID = 0;
        byte[] params = null;

        // Lights send -127 for state 0 and -128 otherwise, with no payload.
        if (Device.isLight(type)) {
            if (state == 0) {
                cmdID = -127;
            } else {
                cmdID = -128;
            }
        } else if (Device.isSwitch(type)) {
            if (Device.isSceneSwitch(type, state)) {
                cmdID = -62;
                params = new byte[] {
                    (byte) state
                };
            } else {
                // Non-scene switches send a one-hot mask of the channel: state 2 gives 1 << 2 =
                // 0x04.
                cmdID = -126;
                params = new byte[] {
                    (byte) (1 << state)
                };
            }
        } else if (type == 12) {
            cmdID = 120;
            params = new byte[] {
                (byte) state
            };
        }

        // For a type that matches none of the branches, cmdID stays 0 and params stays null, and a
        // frame is still sent.
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId, (byte) cmdID, params);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_control_device(int destId, int keyId, byte type, int status) {
        int cmdID = 0;
        byte[] params = null;

        if (Device.isLight(type)) {
            if (status == 0) {
                cmdID = -127;
            } else {
                cmdID = -128;
            }
        } else if (Device.isSwitch(type)) {
            if (Device.isSceneSwitch(type, status)) {
                cmdID = -62;
                params = new byte[] {
                    (byte) status
                };
            } else {
                // Unlike the three-argument overload, non-scene switches send the key id as the
                // payload and choose -128 or -127 from the status.
                params = new byte[] {
                    (byte) keyId
                };

                if (status != 0) {
                    cmdID = -128;
                } else {
                    cmdID = -127;
                }
            }
        } else if (type == 12) {
            cmdID = 120;
            params = new byte[] {
                (byte) status
            };
        }

        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId, (byte) cmdID, params);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_control_windowMoving(int destId, byte state, byte status) {
        byte[] data = new byte[] {
            state, status
        };
        byte[] bytes = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId,
                (byte) 121, data);
        MyService.getInstance().sendMsg(bytes);
    }

    public static void dev_control_customWindowMoving(int destId, byte state, byte status) {
        // Same as dev_control_windowMoving but with a leading zero byte, so the payload is three
        // bytes long.
        byte[] data = new byte[] {
            0, state, status
        };
        byte[] bytes = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId,
                (byte) 121, data);
        MyService.getInstance().sendMsg(bytes);
    }

    public static void dev_control_fingerLockOpen(int destId, String psw) {
        String low = "";
        String high = "";
        // A password of six or more characters sends its first six characters as ASCII; for
        // shorter passwords every byte after the 0xA8 marker stays zero.
        if (psw.length() >= 6) {
            low = psw.substring(0, 6);
        }
        if (psw.length() > 6) {
            high = psw.substring(6, psw.length());
        }
        byte[] datas = new byte[psw.length() + 1];
        datas[0] = (byte) 0xA8;
        for (int i = 0; i < low.length(); i++) {
            datas[i + 1] = (byte) low.charAt(i);
        }
        // Characters after the sixth are each parsed as a single decimal digit, and anything that
        // is not a digit becomes 0. For "1234567" the payload is 0xA8, then '1' to '6', then 7.
        for (int i = 0; i < high.length(); i++) {
            byte b = 0;
            try {
                b = (byte) Integer.parseInt(high.substring(i, i+1));
            } catch (Exception e) {
                b = 0;
            }
            datas[i + 7] = b;
        }
        
        byte[] data = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId, (byte) 122, datas);
        MyService.getInstance().sendMsg(data);
    }

    public static void dev_control_fingerLockSetPwd(int destId, String oldPwd, byte[] newPwdData) {
        // The payload is 0xA9, the old password as six ASCII bytes (cut off or zero-padded), and
        // then all of newPwdData.
        byte[] bs = new byte[1+6+newPwdData.length];
        bs[0] = (byte) 0xA9;
        for (int i = 0; i < bs.length - newPwdData.length - 1; i++) {
            if (i < oldPwd.length()) {
                bs[i+1] = (byte) oldPwd.charAt(i);
            }
        }
        for (int i = 0; i < newPwdData.length; i++) {
            if (i+7 < bs.length) {
                bs[i+7] = newPwdData[i];
            }
            
        }
        byte[] data = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId, (byte) 122, bs);
        MyService.getInstance().sendMsg(data);
    }

    public static void dev_control_cipherLockOpen(int destId, String psw, String date) {
        byte[] pswData = new byte[6];
        // The password is cut to six characters, and missing positions stay 0.
        for (int i = 0; i < pswData.length; i++) {
            if (i < psw.length()) {
                pswData[i] = (byte) psw.charAt(i);
            }
        }
        byte[] dateData = new byte[8];
        // Each date character becomes its digit value, and non-digits become 0. Positions past the
        // string's end become 0xFF, so "1234" gives 1, 2, 3, 4, FF, FF, FF, FF.
        for (int i = 0; i < dateData.length; i++) {
            if (i < date.length()) {
                byte b = 0;
                try {
                    b = (byte) Integer.parseInt(date.substring(i, i+1));
                } catch (Exception e) {
                    b = 0;
                }
                dateData[i] = b;
            } else {
                dateData[i] = (byte)0xFF;
            }
        }
        // Final 16-byte layout: 0xA8, six password bytes, a zero separator, and eight date bytes.
        byte[] datas = new byte[pswData.length+dateData.length+2];
        datas[0] = (byte) 0xA8;
        for (int i = 0; i < pswData.length; i++) {
            datas[i+1] = pswData[i];
        }
        datas[pswData.length+1] = 0;
        for (int i = 0; i < dateData.length; i++) {
            datas[i+pswData.length+2] = dateData[i];
        }
        
        byte[] data = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId, (byte) 122, datas);
        MyService.getInstance().sendMsg(data);
    }

    public static void dev_control_lockHotel(int destId, byte[] datas) {
        byte[] data = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId, (byte) 122, datas);
        MyService.getInstance().sendMsg(data);
    }

    public static void dev_control_infrared(int destId, byte[] datas) {
        byte[] data = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId, (byte) 118, datas);
        MyService.getInstance().sendMsg(data);
    }

    public static void dev_control_light(int destId, byte cmd, byte[] datas) {
        byte[] data = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId, cmd, datas);
        MyService.getInstance().sendMsg(data);
    }

    public static void dev_control_bgMusic(int destId, byte[] musicId, byte[] musicData) {
        // The frame is 0xFA, two id bytes, a length byte, the data, a check byte, and 0xFE.
        // musicId must have at least two bytes.
        byte[] bs = new byte[6+musicData.length];
        bs[0] = (byte) 0xFA;
        bs[1] = musicId[0];
        bs[2] = musicId[1];
        bs[3] = (byte) musicData.length;
        for (int i = 0; i < musicData.length; i++) {
            bs[4+i] = musicData[i];
        }
        bs[bs.length-2] = (byte) getMusicCheckCode(musicId, musicData);
        bs[bs.length-1] = (byte) 0xFE;
        
        byte[] data = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId, (byte) 121, bs);
        MyService.getInstance().sendMsg(data);
    }

    /**
     * Adds the unsigned values of every musicId byte, the data length and every data byte, then
     * keeps the sum modulo 256. For id {1, 2} and data {0xFF} the sum is 1+2+1+255=259, which
     * becomes 3.
     */
    private static int getMusicCheckCode(byte[] musicId, byte[] musicData) {
        int result = 0;
        for (int i = 0; i < musicId.length; i++) {
            if (musicId[i] < 0) {
                result += musicId[i] + 256;
            } else {
                result += musicId[i];
            }
        }
        result += musicData.length;
        for (int i = 0; i < musicData.length; i++) {
            if (musicData[i] < 0) {
                result += musicData[i] + 256;
            } else {
                result += musicData[i];
            }
        }
        while (result > 255) {
            result = result - 256;
        }
        // values 249..255 are mapped to 249
        if (result >= 249 && result <= 255) {
            result = 249;
        }
        return result;
    }

    /**
     * Same eight-byte layout and check code as dev_get_centralAirInfo, with 6 in the second byte
     * and a 16-bit value in place of the register count.
     */
    public static void dev_control_centralAir(int destId, int address, int register, int value) {
        byte[] params = new byte[8];
        byte[] source = new byte[6];

        // ID
        source[0] = params[0] = (byte) address;

        // Function
        source[1] = 6;
        params[1] = source[1];

        source[2] = params[2] = (byte) ((register & 0xFF00) >> 8);
        source[3] = params[3] = (byte) (register & 0x00FF);

        source[4] = params[4] = (byte) ((value & 0xFF00) >> 8);
        source[5] = params[5] = (byte) (value & 0x00FF);

        int checkCode = getCentralAirCheckCode(source);

        params[6] = (byte) ((byte) checkCode & 0x00FF);
        params[7] = (byte) ((checkCode & 0xFF00) >> 8);

        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId,
                (byte) 121, params);
        MyService.getInstance().sendMsg(bs);
    }

    public static void dev_control_k16Switch(int destId, int keyId, int status) {
        byte[] data = null;
        // Keys from 0x10 upward send command -109 with the status alone; lower keys send command
        // 121 with the pair {keyId, status}.
        if (keyId >= 0x10) {
            data = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId, (byte) -109, new byte[]{(byte) status});
        } else {
            data = CMDCreater.fill_CMD_NODE_CONTROL((byte) destId, (byte) 121, new byte[]{(byte) keyId, (byte) status});
        }
        MyService.getInstance().sendMsg(data);
    }

    /**
     * This is a reflected CRC-16 with initial value 0xFFFF and polynomial 0xA001 (the
     * CRC-16/MODBUS form), computed over each byte taken as unsigned, least significant bit first.
     * The result fits in 16 bits.
     */
    private static int getCentralAirCheckCode(byte[] paramsStatus1) {
        int crc = 0xFFFF;
        int polynomial = 0xA001;
        int i, j;
        for (i = 0; i < paramsStatus1.length; i++) {
            crc ^= paramsStatus1[i] & 0xFF;
            for (j = 0; j < 8; j++) {
                if ((crc & 0x01) != 0) {
                    crc = (crc >> 1) ^ polynomial;
                } else {
                    crc = (crc >> 1);
                }
            }
        }

        return crc;
    }

    /**
     * Shared request sender: command 92 goes through fill_CMD_NODE_CONTROL_Single with the
     * two-byte payload {cmdID, length}.
     */
    public static void getDeviceInfo(int i, int cmdID, int length) {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single((byte) i,
                (byte) 92, new byte[] {
                    (byte) cmdID, (byte) length
                });
        MyService.getInstance().sendMsg(bs);
    }
}
