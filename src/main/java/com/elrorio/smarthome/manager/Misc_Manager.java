/*
 * Sends one association request: command 112 with a payload of the type byte followed by the
 * address bytes, or nothing when the address is null.
 */
package com.elrorio.smarthome.manager;

import com.elrorio.smarthome.utils.CMDCreater;

public class Misc_Manager {
    public static void misc_create_association(int index, int type, byte[] address) {
        if (address == null) {
            return;
        }
        byte[] datas = new byte[address.length+1];
        datas[0] = (byte) type;
        for (int i = 1; i < datas.length; i++) {
            datas[i] = address[i-1];
        }
        byte[] data = CMDCreater.fill_CMD_NODE_CONTROL((byte)index, (byte) 112, datas);
        MyService.getInstance().sendMsg(data);
    }
}
