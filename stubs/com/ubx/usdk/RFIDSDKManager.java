// Stand-in for the Urovo RFID SDK (a device library that cannot be had here): see RfidManager.
package com.ubx.usdk;

import android.content.Context;

import com.ubx.usdk.listener.InitListener;
import com.ubx.usdk.rfid.RfidManager;

public class RFIDSDKManager {

    private static RFIDSDKManager instance;
    private RfidManager rfidManager;

    public static synchronized RFIDSDKManager getInstance() {
        if (instance == null) instance = new RFIDSDKManager();
        return instance;
    }

    /** Null before init, as on a device without the module. */
    public RfidManager getRfidManager() {
        return rfidManager;
    }

    /** Opens the module and reports that it is connected. */
    public void init(Context context, InitListener listener) {
        if (rfidManager == null) rfidManager = new RfidManager();
        listener.onStatus(true);
    }
}
