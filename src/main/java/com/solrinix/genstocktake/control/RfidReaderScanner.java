/*
 * Contract for an RFID reader: connect with a context, start and stop scans, restrict reads to EPC
 * values, and deliver each read to one listener.
 */
package com.solrinix.genstocktake.control;

import android.content.Context;

import java.util.List;

public interface RfidReaderScanner {

    interface OnRfidScan {
        void onRfidScan(String rfid, String value);
    }

    void setListener(OnRfidScan listener);

    void clearListener();

    boolean isConnected();

    void connect(Context context);

    void triggerScan();

    void stopScan();

    void disconnect();

    void setEpcFilter(List<String> epcs);
}
