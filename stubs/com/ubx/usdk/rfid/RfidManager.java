// Stand-in for the Urovo UHF RFID module and its SDK, a device that cannot be had here. It is
// connected once RFIDSDKManager.init has run. An inventory burst reports each tag in its range
// (TAGS_IN_RANGE: EPC hex values that a try or a test places there) to the registered callbacks on
// the reader's own thread, then ends the burst; a non-empty match-data list limits the tags reported.
package com.ubx.usdk.rfid;

import com.ubx.usdk.rfid.aidl.IRfidCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RfidManager {

    public static final List<String> TAGS_IN_RANGE = new CopyOnWriteArrayList<>();

    private final List<IRfidCallback> callbacks = new CopyOnWriteArrayList<>();
    private List<String> matchData = new ArrayList<>();
    private int rssiLimit = 0;
    private volatile boolean inventory;

    public boolean isConnected() {
        return true;
    }

    public void registerCallback(IRfidCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void unregisterCallback(IRfidCallback callback) {
        callbacks.remove(callback);
    }

    public void setBeepEnable(boolean enable) {
    }

    public boolean isSupportInventoryRssiLimit() {
        return true;
    }

    public int getInventoryRssiLimit() {
        return rssiLimit;
    }

    public void setInventoryRssiLimit(int limit) {
        rssiLimit = limit;
    }

    public synchronized void setInventoryMatchData(int matchType, List<String> items) {
        matchData = new ArrayList<>(items);
    }

    public int startInventoryWithTimeout(int seconds) {
        final List<String> filter;
        synchronized (this) {
            filter = matchData;
        }
        inventory = true;
        new Thread(() -> {
            for (String epc : TAGS_IN_RANGE) {
                if (!inventory) break;
                if (!filter.isEmpty() && !filter.contains(epc.toUpperCase())) continue;
                for (IRfidCallback c : callbacks) c.onInventoryTag(epc, "", -40);
            }
            inventory = false;
            for (IRfidCallback c : callbacks) c.onInventoryTagEnd();
        }).start();
        return 0;
    }

    public int stopInventory() {
        inventory = false;
        return 0;
    }
}
