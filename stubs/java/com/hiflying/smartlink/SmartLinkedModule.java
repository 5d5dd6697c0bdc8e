/* Stand-in for the unserved HiFlying SmartLink SDK: a Wi-Fi module that joined the network. */
package com.hiflying.smartlink;

public class SmartLinkedModule {

    private String mac;
    private String ip;

    public SmartLinkedModule() {
    }

    public SmartLinkedModule(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public String toString() {
        return "SmartLinkedModule{mac=" + mac + ", ip=" + ip + "}";
    }
}
