/*
 * Stand-in for the unserved HiFlying SmartLink SDK: the multicast (v7) linker singleton. The
 * simulated session is in AbstractSmartLinker (test hook: setLinkedModuleMac).
 */
package com.hiflying.smartlink.v7;

import com.hiflying.smartlink.AbstractSmartLinker;

public class MulticastSmartLinker extends AbstractSmartLinker {

    private static MulticastSmartLinker instance;

    private boolean mixSmartLink3;

    private MulticastSmartLinker() {
    }

    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }

    /**
     * Test/run hook (same as AbstractSmartLinker.setLinkedModuleMac, callable from Kotlin by this
     * class name): the MAC of the module every later start() links; null means onTimeOut.
     */
    public static void setLinkedModuleMac(String mac) {
        AbstractSmartLinker.setLinkedModuleMac(mac);
    }

    /** Whether SmartLink v3 packets are mixed in (kept only). */
    public void setMixSmartLink3(boolean mix) {
        this.mixSmartLink3 = mix;
    }

    public boolean isMixSmartLink3() {
        return mixSmartLink3;
    }
}
