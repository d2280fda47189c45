// Stand-in for the Urovo RFID SDK (a device library that cannot be had here): see RfidManager.
package com.ubx.usdk.rfid.aidl;

public interface IRfidCallback {
    void onInventoryTag(String epc, String tid, int rssi);

    void onInventoryTagEnd();
}
