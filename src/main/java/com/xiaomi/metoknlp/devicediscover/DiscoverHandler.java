/*
 * Passes messages to DeviceDiscoverManager while holding the manager's lock, so updates to its
 * state do not overlap. It is built with no looper argument, so it uses the looper of the thread
 * that creates the manager, and that thread must have one.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class DiscoverHandler extends Handler {
    final DeviceDiscoverManager owner;

    DiscoverHandler(DeviceDiscoverManager context) {
        owner = context;
    }

    @Override
    public void handleMessage(final Message msg) {
        synchronized (owner.lock) {
            switch (msg.what) {
                // map of probed ips
                case 0: {
                    // This cast is unchecked: the sender must put a HashMap of String to String in
                    // obj.
                    HashMap<String, String> map = (HashMap<String, String>) msg.obj;
                    owner.processIpMap(map);
                    break;
                }
                // start over from the first stage
                case 1: {
                    owner.state = 0;
                    if (owner.ipTask != null) {
                        owner.ipTask.cancel(true);
                    }
                    // From state 0, this runs the device-info and probe stage again.
                    owner.advanceState();
                    break;
                }
                // real ip result
                case 3: {
                    if (msg.obj != null) {
                        String realIp = (String) msg.obj;
                        if (owner.reporter != null)
                            owner.reporter.setRealIp(realIp);
                    }
                    // The state advances even when obj is null, so a failed lookup still moves
                    // from 3 to 4 and reports the result.
                    owner.advanceState();
                }
            }
        }
    }
}
