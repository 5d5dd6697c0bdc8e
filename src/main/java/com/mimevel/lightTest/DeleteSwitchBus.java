package com.mimevel.lightTest;

/**
 * EventBus event posted by MyDeviceActivity when the gateway switches are to be cleared but the
 * gateway is not connected: MainFragment connects to gatewayIP (port 8018) and keeps gatewayID.
 */
public class DeleteSwitchBus {
    private String gatewayID;
    /**
     * Host only; port 8018 is not part of this value.
     */
    private String gatewayIP;

    public String getGatewayID() {
        return gatewayID;
    }

    public void setGatewayID(String gatewayID) {
        this.gatewayID = gatewayID;
    }

    public String getGatewayIP() {
        return gatewayIP;
    }

    public void setGatewayIP(String gatewayIP) {
        this.gatewayIP = gatewayIP;
    }
}
