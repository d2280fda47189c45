// Stand-in for the Urovo RFID SDK (a device library that cannot be had here): see RfidManager.
package com.ubx.usdk.listener;

public interface InitListener {
    void onStatus(boolean status);
}
