/*
 * Stand-in for the unserved HiFlying SmartLink SDK: the Wi-Fi provisioning session. Nothing is
 * sent; start() simulates a device: if a module MAC was set with setLinkedModuleMac(mac), it
 * posts onLinked(module with that MAC) and then onCompleted to the main thread; otherwise it posts
 * onTimeOut after the timeout period (setTimeoutPeriod, default DEFAULT_TIMEOUT_PERIOD ms).
 * Callbacks go to the listener set at delivery time; stop() cancels what is still pending.
 */
package com.hiflying.smartlink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class AbstractSmartLinker {

    public static final int DEFAULT_TIMEOUT_PERIOD = 60000;

    private static volatile String linkedModuleMac;

    private volatile OnSmartLinkListener listener;
    private int timeoutPeriod = DEFAULT_TIMEOUT_PERIOD;
    private Handler handler;
    private boolean running;

    /**
     * Test/run hook: the MAC of the module every later start() links (until changed); null makes
     * start() end in onTimeOut.
     */
    public static void setLinkedModuleMac(String mac) {
        linkedModuleMac = mac;
    }

    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    public void setTimeoutPeriod(int timeoutPeriod) {
        this.timeoutPeriod = timeoutPeriod;
    }

    public synchronized boolean isSmartLinking() {
        return running;
    }

    public synchronized void start(Context context, String password, String... ssid) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        cancelPending();
        running = true;
        handler = new Handler(Looper.getMainLooper());
        final String mac = linkedModuleMac;
        if (mac != null) {
            final SmartLinkedModule module = new SmartLinkedModule(mac, "192.168.1.100");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    OnSmartLinkListener l = listener;
                    if (l != null) {
                        l.onLinked(module);
                    }
                }
            });
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                    OnSmartLinkListener l = listener;
                    if (l != null) {
                        l.onCompleted();
                    }
                }
            });
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    OnSmartLinkListener l = listener;
                    if (l != null) {
                        l.onTimeOut();
                    }
                }
            }, timeoutPeriod);
        }
    }

    public synchronized void stop() {
        cancelPending();
        running = false;
    }

    private synchronized void finish() {
        running = false;
    }

    private void cancelPending() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
