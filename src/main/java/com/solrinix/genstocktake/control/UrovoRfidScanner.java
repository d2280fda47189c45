package com.solrinix.genstocktake.control;

import android.content.Context;
import android.util.Log;

import com.ubx.usdk.RFIDSDKManager;
import com.ubx.usdk.rfid.RfidManager;
import com.ubx.usdk.rfid.aidl.IRfidCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RfidReaderScanner} implementation backed by the onboard Urovo
 * UHF RFID module. Pressing trigger performs a short inventory burst
 * ({@link #triggerScan()}) that stops after {@link #SCAN_BURST_SECONDS}
 * seconds. The match-data filter ({@link #setEpcFilter(List)}) can limit
 * which tags are reported.
 *
 * The tag value delivered to {@link RfidReaderScanner.OnRfidScan} is the
 * decoded (ASCII) form of the tag's EPC. The HEX form is only used when
 * writing the match-data filter.
 */
public class UrovoRfidScanner implements RfidReaderScanner {

    /**
     * Duplicate-trigger window. The same in-range tag can be read many times
     * during a single burst; repeats of the last tag within this window are
     * ignored.
     */
    private static final long DUPLICATE_READ_WINDOW_MS = 1500L;

    /**
     * How long the scanner keeps inventorying after the trigger is pressed.
     */
    private static final int SCAN_BURST_SECONDS = 3;

    private static final String TAG = "UrovoRfidScanner";

    private static UrovoRfidScanner instance;

    private OnRfidScan listener;

    private RfidManager rfidManager;

    private String lastTag = "";
    private long lastReadAtMs = 0;

    /**
     * A single callback instance is kept so the object registered in connect() is the same one
     * unregistered in disconnect().
     */
    private final IRfidCallback callback = new IRfidCallback() {
        @Override
        public void onInventoryTag(String epc, String tid, int rssi) {
            // The SDK delivers the EPC as HEX, but listeners receive the decoded ASCII form. tid
            // and rssi are not used. A non-hex character makes parseInt throw
            // NumberFormatException out of this callback.
            String asciiEpc = hexToAscii(epc);
            Log.d(TAG, "Scanned tag EPC=" + epc + " decoded=\"" + asciiEpc + "\"");
            notifyTag(asciiEpc, null);
        }

        @Override
        public void onInventoryTagEnd() {
            // No-op: the burst ends via the inventory timeout.
        }
    };

    private UrovoRfidScanner() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UrovoRfidScanner getInstance() {
        if (instance == null) {
            instance = new UrovoRfidScanner();
        }
        return instance;
    }

    @Override
    public void setListener(OnRfidScan listener) {
        this.listener = listener;
    }

    @Override
    public void clearListener() {
        this.listener = null;
    }

    @Override
    public boolean isConnected() {
        try {
            return rfidManager != null && rfidManager.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * connect is idempotent (safe to call again). An already-connected
     * SDK manager is reused rather than re-initialised. If the module is
     * unavailable, rfidManager stays null so {@link #isConnected()} returns
     * false.
     */
    @Override
    public synchronized void connect(Context context) {
        // The early return prevents registering the callback a second time on a live manager.
        if (isConnected()) {
            return;
        }
        try {
            // A manager already opened elsewhere in the process is adopted without calling init
            // again.
            RfidManager existing = RFIDSDKManager.getInstance().getRfidManager();
            if (existing != null && existing.isConnected()) {
                existing.registerCallback(callback);
                existing.setBeepEnable(true);
                disableInventoryRssiLimit(existing);
                this.rfidManager = existing;
                Log.i(TAG, "UROVO RFID reader already connected, reusing");
                return;
            }
            // rfidManager is assigned only inside this callback, so isConnected() stays false
            // until it runs with opened true.
            RFIDSDKManager.getInstance().init(context.getApplicationContext(), opened -> {
                if (!opened) {
                    Log.w(TAG, "UROVO RFID module failed to open");
                    return;
                }
                try {
                    RfidManager manager = RFIDSDKManager.getInstance().getRfidManager();
                    if (manager == null) {
                        Log.i(TAG, "No onboard UHF RFID module found");
                        return;
                    }
                    manager.registerCallback(callback);
                    manager.setBeepEnable(true);
                    disableInventoryRssiLimit(manager);
                    // Assigned last, so a throw from registerCallback or setBeepEnable leaves the
                    // scanner disconnected.
                    this.rfidManager = manager;
                    Log.i(TAG, "UROVO RFID reader connected");
                } catch (Exception e) {
                    Log.w(TAG, "Error finishing RFID connect after init", e);
                    this.rfidManager = null;
                }
            });
        } catch (Exception e) {
            // RFID module unavailable - leave rfidManager null so isConnected() is false.
            Log.w(TAG, "RFID reader unavailable, continuing without it", e);
            this.rfidManager = null;
        }
    }

    /**
     * Where supported, sets the inventory RSSI limit to 0 so no low-RSSI
     * filtering suppresses reads - every tag that actually gets read is
     * reported.
     */
    private void disableInventoryRssiLimit(RfidManager manager) {
        try {
            if (manager.isSupportInventoryRssiLimit()) {
                int previous = manager.getInventoryRssiLimit();
                manager.setInventoryRssiLimit(0);
                Log.i(TAG, "RFID RSSI limit was " + previous + ", reset to 0 (no filtering)");
            }
        } catch (Exception e) {
            Log.w(TAG, "Error resetting RFID RSSI limit", e);
        }
    }

    /**
     * Start a short inventory burst lasting {@link #SCAN_BURST_SECONDS} seconds.
     */
    @Override
    public synchronized void triggerScan() {
        if (rfidManager == null) {
            return;
        }
        try {
            // The timeout alone ends the burst, which is why onInventoryTagEnd does nothing.
            rfidManager.startInventoryWithTimeout(SCAN_BURST_SECONDS);
        } catch (Exception e) {
            Log.w(TAG, "Error starting RFID scan burst", e);
        }
    }

    @Override
    public synchronized void stopScan() {
        if (rfidManager == null) {
            return;
        }
        try {
            rfidManager.stopInventory();
        } catch (Exception e) {
            Log.w(TAG, "Error stopping RFID scan burst", e);
        }
    }

    @Override
    public synchronized void disconnect() {
        if (rfidManager == null) {
            return;
        }
        try {
            rfidManager.stopInventory();
            rfidManager.unregisterCallback(callback);
        } catch (Exception e) {
            Log.w(TAG, "Error disconnecting RFID reader", e);
        } finally {
            // Cleared even if stop or unregister throws, so later calls are no-ops and connect()
            // starts afresh.
            rfidManager = null;
        }
    }

    /**
     * Sets the inventory match data to the supplied (ASCII) EPC values,
     * encoded as HEX. Null or empty entries are skipped.
     */
    @Override
    public synchronized void setEpcFilter(List<String> epcs) {
        if (rfidManager == null) {
            return;
        }
        try {
            final List<String> items = new ArrayList<>();
            if (epcs != null) {
                for (String ascii : epcs) {
                    if (ascii == null || ascii.isEmpty()) {
                        continue;
                    }
                    items.add(asciiToHex(ascii));
                }
            }
            // A null or all-empty input still writes an empty match list.
            rfidManager.setInventoryMatchData(1, items);
        } catch (Exception e) {
            Log.w(TAG, "Error setting RFID EPC filter", e);
        }
    }

    private void notifyTag(String tagValue, String readerSerial) {
        if (tagValue == null || tagValue.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Only the last reported tag is suppressed, and the window counts from its last reported
        // read. For example, A at 0 ms is reported, A at 1000 ms is dropped, and A at 1600 ms is
        // reported. Alternating tags are never suppressed. An empty value is rejected earlier, so
        // the initial empty lastTag cannot match.
        if (tagValue.equals(lastTag) && (now - lastReadAtMs) < DUPLICATE_READ_WINDOW_MS) {
            return;
        }
        lastTag = tagValue;
        lastReadAtMs = now;
        // The listener is read once so that a concurrent clearListener() cannot null it between
        // the check and the call.
        OnRfidScan current = listener;
        if (current != null) {
            current.onRfidScan(tagValue, readerSerial);
        }
    }

    /**
     * Decodes a HEX EPC into ASCII, 2 hex chars per character. Decoding stops
     * at the first zero byte, a trailing odd nibble is ignored, and the result
     * is trimmed.
     */
    private String hexToAscii(String hex) {
        if (hex == null || hex.isEmpty()) {
            return "";
        }

        StringBuilder output = new StringBuilder();
        char[] chars = hex.toCharArray();

        // The condition i + 1 < length drops a trailing odd nibble. For example, "41420000"
        // decodes to "AB".
        for (int i = 0; i + 1 < chars.length; i += 2) {
            char decoded = (char) Integer.parseInt(
                    String.valueOf(new char[] {chars[i], chars[i + 1]}), 16);
            if (decoded == 0) {
                break;
            }
            output.append(decoded);
        }

        return output.toString().trim();
    }

    /**
     * Inverse of {@link #hexToAscii(String)}: encodes a value as upper-case
     * HEX for the match-data filter.
     */
    private String asciiToHex(String ascii) {
        StringBuilder output = new StringBuilder();
        // getBytes() uses the platform default charset. A non-ASCII character becomes several
        // bytes, so it will not round-trip through hexToAscii, which maps each byte to one char.
        // For example, "AB" encodes to "4142".
        for (byte value : ascii.getBytes()) {
            output.append(String.format("%02X", value));
        }
        return output.toString();
    }
}
