/*
 * Gateway-level operations: discovery, connecting, verification and setting changes. Discovery,
 * connecting, device info and the heartbeat go through their own MyService methods. Verification
 * is wrapped with fill_CMD_SERVER_CONTROL. Every other operation is wrapped with
 * fill_CMD_NODE_CONTROL_Single2 and sent with sendMsg.
 */
package com.elrorio.smarthome.manager;

import com.elrorio.smarthome.utils.CMDCreater;
import com.elrorio.smarthome.utils.Utils;

public class GW_Manager {

	public static void gw_scan_gateway(String ip) {
        MyService.getInstance().udpFindGateway(ip);
	}

	public static void gw_connect_gateway(String ip, int port) {
		MyService.getInstance().connectGateway(ip, port);
	}

	public static void gw_verified_gateway(String key, String index) {
		// The hex key and the index string are converted separately and then concatenated as key
		// bytes followed by index bytes. If either conversion returns null, nothing is sent.
		byte[] address_bytes = Utils.hexStringToBytes(key);
		byte[] index_bytes = Utils.intStringToBytes(index);
		if (address_bytes == null || index_bytes == null) {
			return;
		}
		byte[] params = new byte[address_bytes.length + index_bytes.length];
		for (int i = 0; i < address_bytes.length; i++) {
			params[i] = address_bytes[i];
		}
		for (int i = 0; i < index_bytes.length; i++) {
			params[i + address_bytes.length] = index_bytes[i];
		}
		byte[] bs = CMDCreater.fill_CMD_SERVER_CONTROL(params);
		MyService.getInstance().sendMsg(bs);
	}

	public static void gw_get_gatewayID() {
	    byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single2((byte) 57, null);
	    MyService.getInstance().sendMsg(bs);
	}

    public static void gw_modify_pwd(String pwd) {
        byte[] temp = pwd.getBytes();
        int current = 1;
        byte[] params = new byte[temp.length + current];
        // A leading 0 separates this request from gw_modify_deviceCheckPwd, which uses the same
        // command 58 with a leading 1.
        params[0] = 0;
        for (int i = 0; i < temp.length; i++) {
            params[i + current] = temp[i];
        }

        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single2((byte) 58, params);
        MyService.getInstance().sendMsg(bs);
    }

    public static void gw_modify_name(String name) {
        byte[] temp = name.getBytes();
        int current = 0;
        // The name is sent as exactly 16 bytes: longer names are cut off and shorter ones are
        // zero-padded.
        byte[] params = new byte[16];
        for (int i = 0; i < params.length; i++) {
            if (i < temp.length) {
                params[i + current] = temp[i];
            }
        }

        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single2((byte) 81, params);
        MyService.getInstance().sendMsg(bs);
    }

    public static void gw_modify_channel(int channel) {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single2((byte) 55,
                new byte[] { (byte) channel });
        MyService.getInstance().sendMsg(bs);
    }

    public static void gw_modify_power(int level) {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single2((byte) 40,
                new byte[] { (byte) level });
        MyService.getInstance().sendMsg(bs);
    }

    public static void gw_modify_serverIP(byte[] bs_ip) {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single2((byte) 71,
                bs_ip);
        MyService.getInstance().sendMsg(bs);
    }

    public static void gw_modify_deviceCheckPwd(String gwPwd, String dvPwd) {
        int currentFF = 1;
		byte[] gwBytes = gwPwd.getBytes();
		byte[] dvBytes = dvPwd.getBytes();
        // The payload is 1, the gateway password bytes, and then the device password bytes, with
        // no separator or length between the two passwords.
        byte[] params = new byte[gwBytes.length + dvBytes.length + currentFF];
        params[0] = 1;
        for (int i = 0; i < gwBytes.length; i++) {
            params[i + currentFF] = gwBytes[i];
        }

		for (int i = 0; i < dvBytes.length; i++) {
			params[i + currentFF + gwBytes.length] = dvBytes[i];
        }

        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single2(
                (byte) 58, params);
        MyService.getInstance().sendMsg(bs);
    }

    public static void gw_allow_in() {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single2((byte) 79, new byte[]{(byte) 60});
        MyService.getInstance().sendMsg(bs);
    }

    public static void gw_update_firmware() {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single2((byte) 21, new byte[]{ (byte) 5});
        MyService.getInstance().sendMsg(bs);
    }

    public static void gw_restore() {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single2((byte) 48, null);
        MyService.getInstance().sendMsg(bs);
    }

    public static void gw_send_heartbeat() {
        MyService.getInstance().sendXinTiao();
    }

    public static void gw_send_catcherCtrl(byte[] datas) {
        byte[] bs = CMDCreater.fill_CMD_NODE_CONTROL_Single2((byte) 36, datas);
        MyService.getInstance().sendMsg(bs);
    }
}
