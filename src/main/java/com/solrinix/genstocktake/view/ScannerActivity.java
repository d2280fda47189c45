/*
 * Runs one stock-count page. Items are found by typed or scanned code, by a stock browser, or by
 * an RFID reader sweep, confirmed in a quantity dialog, and saved to the local trolley table under
 * the page number PAGENO. Codes go through ScanRecords to either a single EditItem dialog or the
 * StockBrowser list. RFID tags are buffered by rfidListener, debounced, resolved to take-stock
 * items on an IO thread, and offered in a results dialog that opens EditItem or adds everything at
 * once. Saves are followed by RefreshMethod, which rebuilds the list and total from SQLliteDB. The
 * RFID buffers, the two main-looper handlers and the scan flags are shared state that onPause
 * resets.
 */
package com.solrinix.genstocktake.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.STKMstRolls;
import com.solrinix.genesis_core.model.STKMstSizes;
import com.solrinix.genesis_core.model.TakeStockFile;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genesis_core.view.widget.SpSizesAdapter;
import com.solrinix.genstocktake.R;
import com.solrinix.genstocktake.SplashActivity;
import com.solrinix.genstocktake.control.RfidReaderScanner;
import com.solrinix.genstocktake.control.RfidScannerFactory;
import com.solrinix.genstocktake.control.SQLliteDB;
import com.solrinix.genstocktake.control.localUTIL;
import com.solrinix.genstocktake.view.widget.RecyclerTrolleyAdapter;
import com.solrinix.genstocktake.view.widget.RfidResultsAdapter;
import com.solrinix.genstocktake.view.widget.StockTakeItemAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntConsumer;

/**
 * Extends MyAppActivity, from which it uses StatusView, StatusDialog, ErrorDialog, SuccessDialog,
 * msgDialog, Binding, ScanBarcode and setOnScanListner. curActivity is set to this in onCreate and
 * must be non-null before any helper that takes it runs.
 */
public class ScannerActivity extends MyAppActivity {

    private TextInputEditText edtStockcode;
    private RecyclerView listDoc;
    private TextView txtTotal;
    private LOCAL_SESSION session;
    private SQLliteDB sDB;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BoldDialog dialog_browser, rfidResultsDialog;
    /**
     * Page number from the launching intent's "PAGENO" extra. It is the group key for every
     * trolley item read, written and totalled here, and an empty value makes DB_INI finish the
     * activity.
     */
    private String PAGENO = "";
    private MyAppActivity curActivity = null;
    /**
     * Replaced on each RefreshMethod call; the adapter's delete and edit callbacks look items up
     * in it by adapter position, so it must match the adapter's list.
     */
    private List<TrolleyItem> resultItems = new ArrayList<>();
    /**
     * Last code sent to ScanRecords, set from either the Enter key in edtStockcode or the barcode
     * scan listener.
     */
    private String query = "";

    private ImageView imgLogo;

    private View EmptyView;
    private TextView MessageEmpty;

    /**
     * Tracks whether networkStatusReceiver is registered, so onResume registers it only once and
     * onPause and onDestroy only unregister what is registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Holds the subscriptions passed to onSubscribe in the Rx pipelines that add them; clearing it
     * in onDestroy disposes them, so their results no longer reach views of a finished activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * With RFID_CONNECT_POLL_MS this gives the manual scan a connection wait of at most 14 × 150
     * ms = 2100 ms before it reports no reader.
     */
    private static final int RFID_CONNECT_MAX_POLLS = 14;
    private static final long RFID_CONNECT_POLL_MS = 150L;
    /**
     * Checked against the key code in onKeyDown and onKeyUp, and searched for as text in the
     * scan-head key list read by readScanHeadKeyList.
     */
    static final int KEYCODE_UROVO_SCAN_TRIGGER = 523;
    /**
     * Property name passed to both reflective lookups in readScanHeadKeyList.
     */
    private static final String SCAN_HEAD_KEY_PROPERTY = "persist-persist.sys.scan.key";

    /**
     * Swaps the header logo between the cloud and crossed-cloud icons when a "network_status"
     * broadcast arrives. A missing "server_reachable" extra reads as false and shows the crossed
     * icon. Any exception here is caught so a bad broadcast does not crash the activity.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getAction() != null &&
                        intent.getAction().equalsIgnoreCase("network_status")) {

                    boolean isReachable = intent.getBooleanExtra("server_reachable", false);

                    if (isReachable) {
                        // Server is reachable
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                    } else {
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                    }
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
    };


    /**
     * Switches between the trolley list and the empty-state view. The empty message is reset on
     * each call, whether or not it ends up visible.
     */
    private void ShowRecords(boolean show){
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if(show){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else{
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /** RFID integration - decoded roll numbers are buffered into rfidTagBuffer;
     *  a Handler debounce fires 900 ms after the last tag of a burst and
     *  resolves the buffered roll numbers into matching take-stock items. */
    private final Set<String> rfidTagBuffer = new HashSet<>();
    /**
     * Number of listener callbacks per roll number in the current burst. It is the fallback
     * quantity when a roll arrived with no identity.
     */
    private final Map<String, Integer> rfidTagRawCounts = new HashMap<>();
    // Distinct tag identities seen per decoded roll number; when present,
    // their count is used as the roll's quantity instead of the raw hit count.
    private final Map<String, Set<String>> rfidTagIdentities = new HashMap<>();
    /**
     * Shared by the burst debounce, the manual-scan connection polling and the manual-scan no-tag
     * timeout. Any removeCallbacksAndMessages(null) on it cancels all three kinds of pending task
     * at once.
     */
    private final android.os.Handler rfidDebounceHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Holds only the 6000 ms forceEndRfidScan backstop, kept on its own handler so debounce resets
     * do not cancel it.
     */
    private final Handler rfidHardStopHandler = new Handler(Looper.getMainLooper());
    private static final long RFID_DEBOUNCE_MS = 900L;
    private static final long RFID_MAX_SCAN_MS = 6000L;
    /**
     * The RFID button of the open EditItem dialog, or null. onKeyDown sends the hardware trigger
     * to it instead of starting a full scan, and the dialog's dismiss listener clears it.
     */
    private Button activeEditItemScanButton;
    /**
     * True from actScanRfid until the scan ends by flush, timeout, forced end, dialog dismiss or
     * onPause. The connection polling and the no-tag timeout stop as soon as it is false.
     */
    private boolean manualRfidScanPending = false;
    /**
     * True while the "Scanning RFID Tags..." status is up. It keeps showRfidScanningIndicator from
     * rearming on every tag and lets forceEndRfidScan skip a scan that already ended.
     */
    private boolean rfidScanIndicatorActive = false;

    /**
     * Receives each tag read while the main scan listener is attached. Non-numeric payloads are
     * dropped, and the number is trimmed, so " 1203 " and "1203" buffer as one roll. The buffer
     * and both count maps are only touched inside synchronized(rfidTagBuffer) blocks, here and in
     * every reader below.
     */
    private final RfidReaderScanner.OnRfidScan rfidListener = (roll, identity) -> {
        if (!isDecodedRollNumber(roll)) {
            return;
        }
        final String rollNumber = roll.trim();
        android.util.Log.d("ScannerActivity", "RFID decoded roll number=\"" + rollNumber + "\" identity=" + identity);
        boolean firstTagInBurst;
        // Whether this is the burst's first tag must be read before the add, so the indicator is
        // shown once per burst rather than per tag.
        synchronized (rfidTagBuffer) {
            firstTagInBurst = rfidTagBuffer.isEmpty();
            rfidTagBuffer.add(rollNumber);
            rfidTagRawCounts.merge(rollNumber, 1, Integer::sum);
            // Identities are kept as a set per roll, so repeated reads of one tag count once.
            // Example: reads of roll 77 with identities A, A and B give raw count 3 but an
            // identity set of size 2.
            if (identity != null && !identity.isEmpty()) {
                Set<String> ids = rfidTagIdentities.get(rollNumber);
                if (ids == null) {
                    ids = new HashSet<>();
                    rfidTagIdentities.put(rollNumber, ids);
                }
                ids.add(identity);
            }
        }
        if (firstTagInBurst) {
            showRfidScanningIndicator();
        }
        // Each tag clears every pending task on the debounce handler and restarts the 900 ms wait,
        // so the flush runs 900 ms after the last tag of a burst. This also cancels the manual
        // scan's no-tag timeout once any tag has arrived.
        rfidDebounceHandler.removeCallbacksAndMessages(null);
        rfidDebounceHandler.postDelayed(this::flushRfidScanBuffer, RFID_DEBOUNCE_MS);
    };

    /**
     * Turns the buffered burst into a roll-number-to-quantity map, empties all three buffers under
     * the lock, then ends the scan and resolves the rolls outside the lock. Quantity is the
     * identity count when identities were seen, otherwise the raw hit count: roll 77 with
     * identities {A, B} and 3 hits gives 2, roll 80 with no identities and 3 hits gives 3.
     */
    private void flushRfidScanBuffer() {
        Map<String, Integer> rollCounts = new HashMap<>();
        // Cleared before anything else, so a polling step or timeout still queued treats the
        // manual scan as finished.
        manualRfidScanPending = false;
        synchronized (rfidTagBuffer) {
            // An empty buffer has nothing to resolve and returns before any UI work.
            if (rfidTagBuffer.isEmpty()) {
                return;
            }
            for (String rollNumber : rfidTagBuffer) {
                Set<String> identities = rfidTagIdentities.get(rollNumber);
                rollCounts.put(rollNumber, (identities != null && !identities.isEmpty())
                        ? identities.size()
                        : rfidTagRawCounts.getOrDefault(rollNumber, 1));
            }
            rfidTagBuffer.clear();
            rfidTagRawCounts.clear();
            rfidTagIdentities.clear();
        }
        // The indicator is hidden first because that also detaches the dismiss listener. Otherwise
        // closing the status dialog would run the cancel path, which stops the reader and clears
        // buffers.
        hideRfidScanningIndicator();
        deactivateRfidScanning();
        // Runs after the listener is cleared, so tags read during the database lookup are not
        // buffered into the next burst.
        resolveRfidScanResults(rollCounts);
    }

    /**
     * Shows the scanning status once per scan and arms the 6000 ms hard stop, so a reader that
     * keeps sending tags cannot hold the debounce open forever. Later calls while already active
     * return without rearming the timer.
     */
    private void showRfidScanningIndicator() {
        if (rfidScanIndicatorActive) {
            return;
        }
        rfidScanIndicatorActive = true;
        StatusView(true, "Scanning RFID Tags...");
        rfidHardStopHandler.removeCallbacksAndMessages(null);
        rfidHardStopHandler.postDelayed(this::forceEndRfidScan, RFID_MAX_SCAN_MS);

        // Attaching the dismiss listener is posted to the next main-loop turn, so it reads
        // StatusDialog after the StatusView call above has returned.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (StatusDialog != null) {
                // Dismissing the status dialog by hand counts as cancelling: the flags are reset,
                // both handlers cleared, the reader stopped and detached, and buffered tags thrown
                // away without resolving them.
                StatusDialog.setOnDismissListener(dialogInterface -> {
                    rfidScanIndicatorActive = false;
                    manualRfidScanPending = false;
                    rfidDebounceHandler.removeCallbacksAndMessages(null);
                    rfidHardStopHandler.removeCallbacksAndMessages(null);
                    RfidScannerFactory.getInstance().stopScan();
                    deactivateRfidScanning();
                    synchronized (rfidTagBuffer) {
                        rfidTagBuffer.clear();
                        rfidTagRawCounts.clear();
                        rfidTagIdentities.clear();
                    }
                });
            }
        });
    }

    /**
     * Runs from the hard-stop handler 6000 ms after the indicator appears. It stops the reader and
     * the debounce. If tags were buffered they are resolved at once, otherwise the scan ends with
     * the no-tags error. It returns early if the indicator was already hidden by a normal flush or
     * cancel.
     */
    private void forceEndRfidScan() {
        if (!rfidScanIndicatorActive) {
            return;
        }
        manualRfidScanPending = false;
        rfidDebounceHandler.removeCallbacksAndMessages(null);
        RfidScannerFactory.getInstance().stopScan();
        boolean bufferHasTags;
        synchronized (rfidTagBuffer) {
            bufferHasTags = !rfidTagBuffer.isEmpty();
        }
        if (bufferHasTags) {
            flushRfidScanBuffer();
        } else {
            hideRfidScanningIndicator();
            deactivateRfidScanning();
            ErrorDialog("No RFID Tags Detected!!");
        }
    }

    /**
     * Clears the hard-stop timer and removes the dismiss listener before hiding the status, so a
     * programmatic hide never triggers the cancel cleanup attached in showRfidScanningIndicator.
     */
    private void hideRfidScanningIndicator() {
        rfidScanIndicatorActive = false;
        rfidHardStopHandler.removeCallbacksAndMessages(null);
        if (StatusDialog != null) {
            StatusDialog.setOnDismissListener(null);
        }
        StatusView(false, "");
    }

    /**
     * Requests any missing Bluetooth permissions, then asks the shared reader to connect. Called
     * from onResume and again each time a scan is activated.
     */
    private void warmUpRfidConnection() {
        ensureRfidPermissions();
        RfidScannerFactory.getInstance().connect(curActivity);
    }

    /** Android 12+ requires BLUETOOTH_CONNECT / BLUETOOTH_SCAN at runtime. */
    private void ensureRfidPermissions() {
        // Below API 31 nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String[] bt12 = {
                    android.Manifest.permission.BLUETOOTH_CONNECT,
                    android.Manifest.permission.BLUETOOTH_SCAN
            };
            java.util.List<String> missing = new java.util.ArrayList<>();
            for (String p : bt12) {
                if (ContextCompat.checkSelfPermission(this, p)
                        != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
            if (!missing.isEmpty()) {
                // Only the permissions not yet granted are passed on.
                Utils.workPermissions(this, missing.toArray(new String[0]));
            }
        }
    }

    /**
     * Connects first and then attaches rfidListener, so tags from the coming trigger reach the
     * burst buffer.
     */
    private void activateRfidScanning() {
        warmUpRfidConnection();
        RfidScannerFactory.getInstance().setListener(rfidListener);
    }

    /**
     * Only detaches the listener; the reader stays connected until onPause calls disconnect.
     */
    private void deactivateRfidScanning() {
        RfidScannerFactory.getInstance().clearListener();
    }

    /**
     * The order matters: the listener is attached and the pending flag set before polling starts,
     * because waitForRfidConnectionThenTrigger returns at once when the flag is false.
     */
    private void actScanRfid() {
        activateRfidScanning();
        manualRfidScanPending = true;
        showRfidScanningIndicator();
        waitForRfidConnectionThenTrigger(0);
    }

    /** Poll until the reader is connected, then fire one trigger. If no tag
     *  arrives within 3.3s, report that no tags were detected. */
    private void waitForRfidConnectionThenTrigger(int attempt) {
        if (!manualRfidScanPending) {
            return;
        }
        RfidReaderScanner rfid = RfidScannerFactory.getInstance();
        if (rfid.isConnected()) {
            rfid.triggerScan();
            rfidDebounceHandler.postDelayed(() -> {
                if (!manualRfidScanPending) {
                    return;
                }
                manualRfidScanPending = false;
                boolean hadResults;
                synchronized (rfidTagBuffer) {
                    hadResults = !rfidTagBuffer.isEmpty();
                }
                if (!hadResults) {
                    hideRfidScanningIndicator();
                    deactivateRfidScanning();
                    ErrorDialog("No RFID Tags Detected!!");
                }
            }, RFID_DEBOUNCE_MS + 2400L);
            return;
        }
        // After the 14th failed poll the scan is abandoned. The indicator is hidden and the
        // listener detached so a later connection does not feed a scan nobody is waiting for.
        if (attempt >= RFID_CONNECT_MAX_POLLS) {
            manualRfidScanPending = false;
            hideRfidScanningIndicator();
            deactivateRfidScanning();
            Toast.makeText(curActivity, "No RFID reader connected", Toast.LENGTH_SHORT).show();
            return;
        }
        rfidDebounceHandler.postDelayed(
                () -> waitForRfidConnectionThenTrigger(attempt + 1), RFID_CONNECT_POLL_MS);
    }

    /** Read the scan-head key list, first via
     *  android.device.DeviceManager.getSettingProperty, then via
     *  android.os.SystemProperties.get. Returns null if both fail. */
    private String readScanHeadKeyList() {
        // First source: a device-manager class loaded by reflection. If the class, constructor or
        // method is missing, the exception is logged and the second source is tried.
        try {
            Class<?> dmClass = Class.forName("android.device.DeviceManager");
            Object dm = dmClass.getDeclaredConstructor().newInstance();
            java.lang.reflect.Method getSettingProperty =
                    dmClass.getMethod("getSettingProperty", String.class, String.class);
            // An empty default is passed, and an empty or null answer falls through to the second
            // source below.
            String value = (String) getSettingProperty.invoke(dm, SCAN_HEAD_KEY_PROPERTY, "");
            android.util.Log.d("ScannerActivity", "RFID Wedge mode via android.device.DeviceManager.getSettingProperty: \"" + value + "\"");
            if (value != null && !value.isEmpty()) return value;
        } catch (Exception e) {
            android.util.Log.w("ScannerActivity", "android.device.DeviceManager.getSettingProperty unavailable/failed", e);
        }

        try {
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method get = spClass.getMethod("get", String.class, String.class);
            // Static call through reflection, so the target is null. Unlike the first source, this
            // returns its value even when empty.
            String value = (String) get.invoke(null, SCAN_HEAD_KEY_PROPERTY, "");
            android.util.Log.d("ScannerActivity", "RFID Wedge mode via android.os.SystemProperties.get: \"" + value + "\"");
            return value;
        } catch (Exception e) {
            android.util.Log.w("ScannerActivity", "android.os.SystemProperties.get unavailable/failed", e);
            return null;
        }
    }

    /** RFID scan mode is active when the scan-head key list can be read and
     *  does not contain the trigger key code. */
    private boolean isRfidScanModeActive() {
        String list = readScanHeadKeyList();
        if (list != null && !list.isEmpty()) {
            // A plain text search for the trigger key code in the list, as a substring check. RFID
            // mode means the code is absent from the list.
            return !list.contains(String.valueOf(KEYCODE_UROVO_SCAN_TRIGGER));
        }
        // When neither source gives a non-empty list, the method returns false, so the trigger key
        // keeps its default handling.
        android.util.Log.w("ScannerActivity", "Could not read RFID Wedge scan-head mode from either API, assuming RFID Scan");
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Only the first press counts; auto-repeat events from a held key are not handled here.
        // The key list is read again on every press, so a mode change on the device takes effect
        // without restarting the activity.
        if (keyCode == KEYCODE_UROVO_SCAN_TRIGGER && event.getRepeatCount() == 0) {
            // Outside RFID scan mode the trigger key keeps its default handling.
            if (!isRfidScanModeActive()) {
                return super.onKeyDown(keyCode, event);
            }
            // An open edit dialog gets the scan for its quantity; otherwise start a full RFID scan.
            Button scanButton = activeEditItemScanButton;
            // A disabled button means a quantity scan is already running, so the press starts a
            // full RFID scan instead.
            if (scanButton != null && scanButton.isEnabled()) {
                scanButton.performClick();
            } else {
                actScanRfid();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        // Swallow the trigger key release only when its press was handled above.
        if (keyCode == KEYCODE_UROVO_SCAN_TRIGGER) {
            // The mode is checked again on release, so the release is swallowed only in RFID mode,
            // matching the press.
            if (!isRfidScanModeActive()) {
                return super.onKeyUp(keyCode, event);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Accepts only digits after trimming. " 0042 " passes, while "", "12A" and null are rejected.
     */
    private boolean isDecodedRollNumber(String rollNumber) {
        if (rollNumber == null) {
            return false;
        }
        String clean = rollNumber.trim();
        return clean.matches("\\d+");
    }

    /**
     * Runs a one-off scan for the EditItem quantity. It replaces the reader's listener with its
     * own, and the callback receives the number of distinct roll numbers read. Reads 101, 101 and
     * 102 give 2. An unconnected reader reports 0 at once with no trigger. The callback runs on
     * the main thread because every result is posted through the main-looper handler h.
     */
    private void scanRfidForQuantity(IntConsumer callback) {
        RfidReaderScanner rfid = RfidScannerFactory.getInstance();
        if (!rfid.isConnected()) {
            callback.accept(0);
            return;
        }

        // A synchronized set, because the listener adds to it while main-thread handler tasks read
        // its size.
        Set<String> scannedTags = Collections.synchronizedSet(new HashSet<>());
        Handler h = new Handler(Looper.getMainLooper());

        // Each decoded roll number restarts a 900 ms debounce; when it fires,
        // the number of distinct roll numbers is reported.
        RfidReaderScanner.OnRfidScan tempListener = (rollNum, identity) -> {
            if (!isDecodedRollNumber(rollNum)) return;
            scannedTags.add(rollNum.trim());
            // Clears all tasks on h, including the 3300 ms backstop below, so once a tag arrives
            // only the debounce can report.
            h.removeCallbacksAndMessages(null);
            h.postDelayed(() -> {
                // Only clears the listener; rfidListener is not reattached here. A later full scan
                // attaches it again through activateRfidScanning.
                rfid.clearListener();
                callback.accept(scannedTags.size());
            }, RFID_DEBOUNCE_MS);
        };

        rfid.setListener(tempListener);
        rfid.triggerScan();

        // Backstop — if nothing was read within 3.3s, clean up and report zero.
        h.postDelayed(() -> {
            // Reports 0 only if no tag arrived; otherwise the debounce above reports the count.
            if (scannedTags.isEmpty()) {
                rfid.clearListener();
                callback.accept(0);
            }
        }, 3300L);
    }

    /**
     * Looks up the cached roll records for one roll number and logs each match. The list is
     * returned as is, and an empty list means the roll is unknown.
     */
    private List<STKMstRolls> GetStockRollByRollNo(String rollNo){
        List<STKMstRolls> Stk = sDB.getSTKRollByRollNo(rollNo);
        if (Stk.isEmpty()) {
            android.util.Log.d("ScannerActivity", "STK Rolls cache: rollno=" + rollNo + " -> no roll match");
            return Stk;
        }
        for (STKMstRolls entry : Stk) {
            android.util.Log.d("ScannerActivity", "STK Rolls cache: rollno=" + rollNo + " -> StockCode=" + entry.StockCode + " LinkCode=" + entry.LinkCode);
        }
        return Stk;
    }

    /** Resolve scanned roll numbers to take-stock items, grouping the roll
     *  numbers by stock code and link code. */
    private void resolveRfidScanResults(Map<String, Integer> rollCounts){
        StatusView(true, "Resolving Scanned Tags...");
        Observable.fromCallable(() -> {
            // Both maps are keyed by "STOCKCODE|LINKCODE", trimmed and upper-cased, so rolls of
            // the same stock and link merge into one result. LinkedHashMap keeps results in
            // first-seen order.
            Map<String, List<String>> groupedRollNumbers = new LinkedHashMap<>();
            Map<String, TakeStockFile> groupedStocks = new LinkedHashMap<>();
            for (String rollNumber : rollCounts.keySet()) {
                List<STKMstRolls> stk = GetStockRollByRollNo(rollNumber);
                if (stk.isEmpty()) {
                    continue;
                }
                // Only the first roll record is used, both for the stock code lookup and for the
                // link code match below.
                List<TakeStockFile> stocks = GLOBAL_SESSION.myDB.getTakeStockFile(stk.get(0).StockCode);

                TakeStockFile match = null;
                for (TakeStockFile s : stocks) {
                    // The link code is matched case-insensitively. With no match, the first
                    // take-stock row for the stock code is used instead.
                    if (s.LINKCODE.equalsIgnoreCase(stk.get(0).LinkCode)) {
                        match = s;
                        break;
                    }
                }
                if (match == null && !stocks.isEmpty()) {
                    match = stocks.get(0);
                }
                // Rolls with no roll record or no take-stock row are skipped, so the result list
                // can be shorter than the number of rolls scanned, or empty.
                if (match != null) {
                    String key = (match.STOCKCODE.trim().toUpperCase())
                            + "|" + (match.LINKCODE.trim().toUpperCase());
                    // The roll number goes in once per unit of its quantity from the flush, so the
                    // result's roll count carries that quantity.
                    groupedRollNumbers.computeIfAbsent(key, k -> new ArrayList<>())
                            .addAll(Collections.nCopies(rollCounts.get(rollNumber), rollNumber));
                    groupedStocks.putIfAbsent(key, match);
                }
            }
            List<RfidResultsAdapter.RfidScanResult> results = new ArrayList<>();
            for (String key : groupedStocks.keySet()) {
                results.add(new RfidResultsAdapter.RfidScanResult(
                        groupedRollNumbers.get(key),
                        groupedStocks.get(key)));
            }
            return results;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<RfidResultsAdapter.RfidScanResult>>() {
            @Override public void onSubscribe(@NonNull Disposable d) { disposables.add(d); }
            // Runs on the main thread. The status is closed before either the error or the results
            // dialog is shown.
            @Override public void onNext(@NonNull List<RfidResultsAdapter.RfidScanResult> results) {
                StatusView(false, "");
                if (results.isEmpty()) {
                    ErrorDialog("No matching stock found for the scanned RFID tags.");
                    return;
                }
                ShowRfidResultsDialog(results);
            }
            @Override public void onError(@NonNull Throwable e) { StatusView(false, ""); ErrorDialog(e.getMessage()); }
            @Override public void onComplete() {}
        });
    }

    private void ShowRfidResultsDialog(List<RfidResultsAdapter.RfidScanResult> scanResults){
        // Re-entry guard – don't stack a second one if the operator taps RFID twice quickly
        if (rfidResultsDialog != null && rfidResultsDialog.isShowing()) return;

        rfidResultsDialog = new BoldDialog(curActivity, Gravity.CENTER);
        rfidResultsDialog.setContentView(R.layout.dialog_rfid_results);
        TextView txtTitle = rfidResultsDialog.findViewById(R.id.title);
        ListView lstRfid = rfidResultsDialog.findViewById(R.id.lstResults);
        ImageButton btnClose = rfidResultsDialog.findViewById(R.id.btnClose);
        Button btnAddAll = rfidResultsDialog.findViewById(R.id.btnAddAll);

        btnClose.setOnClickListener(r -> rfidResultsDialog.dismiss());

        RfidResultsAdapter adapter = new RfidResultsAdapter(curActivity, scanResults);
        lstRfid.setAdapter(adapter);

        // Single add: opens the edit dialog with the scanned roll count
        adapter.setOnBtnClickListener((v, i) -> {
            // The row index comes from the adapter, which was built on this same list, so it
            // indexes scanResults directly.
            RfidResultsAdapter.RfidScanResult result = scanResults.get(i);
            rfidResultsDialog.dismiss();
            AddRfidResultToCount(result);
        });

        // Add every resolved result to the count
        btnAddAll.setOnClickListener(v -> {
            rfidResultsDialog.dismiss();
            // A copy is passed because the add runs on an IO thread after this dialog is gone.
            AddAllRfidResultsToCount(new ArrayList<>(scanResults));
        });

        // The count shown is the number of grouped stock results, not the number of rolls scanned.
        txtTitle.setText(Utils.fromHtml("Scanned Rolls (RFID): <b>" + scanResults.size() + "</b>"));
        rfidResultsDialog.show();
    }

    /** Open the edit dialog for a single scan result, with the quantity set
     *  to the number of rolls scanned. */
    private void AddRfidResultToCount(RfidResultsAdapter.RfidScanResult result){
        // The roll count is passed to GetTrolleyItem and also set as the quantity, so the EditItem
        // dialog opens with it. bEdit is false, so saving takes the new-item path.
        TrolleyItem trolleyItem = Utils.GetTrolleyItem(result.stock, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), session.VATINDICATOR,"",result.rollCount());
        applyFabricWeightInfo(trolleyItem, result.stock);
        trolleyItem.setQuantity(result.rollCount());
        EditItem(trolleyItem, false);
    }

    /** Add every resolved RFID scan result to the count list, each at its
     *  own scanned roll count, without prompting for quantities. */
    private void AddAllRfidResultsToCount(List<RfidResultsAdapter.RfidScanResult> scanResults){
        StatusView(true, "Adding " + scanResults.size() + " Item(s)...");
        Observable.fromCallable(() -> {
            int added = 0;
            for (RfidResultsAdapter.RfidScanResult result : scanResults) {
                try {
                    TrolleyItem trolleyItem = Utils.GetTrolleyItem(result.stock,
                            Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3),
                            session.VATINDICATOR,"",result.rollCount());
                    applyFabricWeightInfo(trolleyItem, result.stock);
                    trolleyItem.setQuantity(result.rollCount());
                    // The item needs the page group before saving, or it would not appear in this
                    // page's RefreshMethod list.
                    trolleyItem.setGroup(PAGENO);
                    localUTIL.CalculateLineTotal(trolleyItem);
                    sDB.updateTrolleyItem(trolleyItem);
                    added++;
                } catch (Exception e) {
                    android.util.Log.e("ScannerActivity", "AddAllRfidResultsToCount item failed", e);
                }
            }
            return added;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Integer>() {
            @Override public void onSubscribe(@NonNull Disposable d) { disposables.add(d); }
            @Override public void onNext(@NonNull Integer added) {
                StatusView(false, "");
                // The list is reloaded before the success message, so the new quantities are
                // already visible behind it.
                RefreshMethod();
                SuccessDialog(added + " item(s) added to the count.");
            }
            @Override public void onError(@NonNull Throwable e) { StatusView(false, ""); ErrorDialog(e.getMessage()); }
            @Override public void onComplete() {}
        });
    }

    /**
     * Asks the activity to finish; code after the call still runs until the current callback
     * returns.
     */
    void Out(){
        curActivity.finish();
    }

    /**
     * Reads the page number from the intent and reloads the global session if it needs restarting.
     * Called from onCreate and again when a child activity returns "xx".
     */
    void DB_INI(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey("PAGENO")){
                PAGENO = bundle.getString("PAGENO");
            }
        }
        // requireNonNull throws if the extra existed with a null value, and onCreate's catch shows
        // the message. An empty number finishes the activity, but onCreate continues setting up
        // views first.
        if(Objects.requireNonNull(PAGENO).isEmpty()){
            Out();
        }
        // The session parameters are loaded with this activity's context and the user code from
        // the local session.
        if(GLOBAL_SESSION.NeedsRestart()){
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    void loadHeader_Controls(){
        TextView txt = findViewById(R.id.txtHeader);
        TextView txtBatchNo = findViewById(R.id.txtBatchNo);
        TextView txtCounterID = findViewById(R.id.txtCounterID);

        // The header text is built once from the local session; it does not update if the session
        // changes later.
        txt.setText(Utils.fromHtml("<b>"+session.CURRENT_COUNTERNAME+"</b> Page <b>"+ PAGENO +"</b>"));
        txtBatchNo.setText(Utils.fromHtml("Batch No: <b>"+session.CURRENT_BATCHNO+"</b>"));
        txtCounterID.setText(Utils.fromHtml("Counter ID: <b>"+session.CURRENT_COUNTER_ID+"</b>"));

        ImageButton imbPower = findViewById(R.id.btnPower);
        imbPower.setOnClickListener(v -> Out());

        imgLogo = findViewById(R.id.imgLogo);
        // The first icon comes from the device's connectivity; after that networkStatusReceiver
        // switches it based on server reachability.
        if (Utils.isNetworkConnected(curActivity)){
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        }else{
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity,""));
    }

    void loadFooter_Controls(){
    }

    void loadEmpty_Controls(){
        // These views must exist before any RefreshMethod call, since ShowRecords uses them.
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imgEmpty = findViewById(R.id.imgEmpty);
    }

    /**
     * Reloads this page's trolley items and total quantity and builds a new adapter each time. The
     * delete and edit callbacks read from the resultItems loaded in this call. Focus goes back to
     * the code field so the next scan or typed code lands there.
     */
    void RefreshMethod(){
        //Show Trolley Items
        resultItems = sDB.getGroupTrolleyItems(PAGENO);
        txtTotal.setText(Utils.fromHtml(String.valueOf(sDB.getTrolleyGroup_Quantity(PAGENO))));
        RecyclerTrolleyAdapter adapter = new RecyclerTrolleyAdapter(curActivity,resultItems);
        listDoc.setAdapter(adapter);

        adapter.setOnDeleteClickListner((v, position) -> {
            try{
                TrolleyItem TempItem = resultItems.get(position);
                if(TempItem != null){
                    // Rows with an empty stock code are ignored for delete and edit.
                    if(!TempItem.getStockCode().isEmpty()){
                        deleteItem(TempItem);
                    }
                }
            }
            catch(Exception ex) {
                ex.fillInStackTrace();
            }
        });

        adapter.setOnEditClickListner((v, position) -> {
            try{
                TrolleyItem TempItem = resultItems.get(position);
                if(TempItem != null){
                    if(!TempItem.getStockCode().isEmpty()){
                        // Items of stock type "H" open a message instead of the edit dialog.
                        if(!TempItem.getStockType().equalsIgnoreCase("H")){
                            EditItem(TempItem, true);
                        }else{
                            Utils.MessageDialog(curActivity, "Oops", "Item Cannot be Edited!!", 1).show();
                        }
                    }
                }
            }
            catch(Exception ex) {
                ex.fillInStackTrace();
            }
        });

        ShowRecords((!resultItems.isEmpty()));
        edtStockcode.requestFocus();
    }

    /** Copy the fabric-item attributes from a source TakeStockFile onto a
     *  TrolleyItem so the edit dialog can show them and keep quantity and
     *  weight in sync. */
    void applyFabricWeightInfo(TrolleyItem trolleyItem, TakeStockFile src){
        trolleyItem.FabricItem = src.FABRICITEM;
        trolleyItem.setWEIGHT(src.WEIGHT);
        trolleyItem.FABRICCOREWEIGHT = src.FABRICCOREWEIGHT;
    }

    /** Show the quantity dialog for a stock item, loading its sizes first
     *  when it is a size item. For fabric items with a unit weight, the
     *  quantity and weight fields are kept in sync:
     *    weight = qty × unit weight + core weight
     *    qty    = (weight − core weight) / unit weight */
    void EditItem(TrolleyItem ts, boolean bEdit){
        List<STKMstSizes> SIZE_TILL = new ArrayList<>();
        StatusView(true, "Please Wait...");

        Observable.fromCallable(() -> {
            // Result codes for onNext: key 0 is "0" on success or "E-0006" on an exception, and
            // key 1 is the message.
            SparseArray<String> sp = new SparseArray<>();
            try{
                // SIZE_TILL is filled here on the IO thread and read by the dialog and spinner in
                // onNext on the main thread.
                SIZE_TILL.clear();
                // Sizes are tried in order: local by company, branch and stock, then local by
                // stock alone, then the server. Each later source is used only when the earlier
                // one returned nothing.
                if(ts.SizeItem.equalsIgnoreCase("Y")){
                    StatusView(true, "Getting Local Sizes...");
                    SIZE_TILL.addAll(GLOBAL_SESSION.myDB.getSTKSIZEs(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH, ts.getStockCode()));
                    if(SIZE_TILL.isEmpty()){
                        SIZE_TILL.addAll(GLOBAL_SESSION.myDB.getSTKSIZEs(ts.getStockCode()));
                        if(SIZE_TILL.isEmpty()){
                            StatusView(true, "Getting Sizes From Server...");
                            SIZE_TILL.addAll(GLOBAL_SESSION.connection.GetStockSizes(session.CO, session.BRANCH, ts.getStockCode()));
                        }
                    }
                }
                sp.put(0,"0");
                sp.put(1, "Done!!");
            }catch(Exception ex){
                ex.fillInStackTrace();
                sp.put(0, "E-0006"); sp.put(1, ex.getMessage());
            }
            return sp;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override public void onSubscribe(@NonNull Disposable d) { disposables.add(d); }
                    @Override public void onNext(@NonNull SparseArray<String> r) {
                        StatusView(false, "");
                        try{
                            String Code = Utils.Number_Map_String(r, 0);
                            String Message = Utils.Number_Map_String(r, 1);
                            if(!Code.isEmpty()){
                                // Any code other than "0", including "E-0006", shows the message
                                // from key 1 instead of the dialog.
                                if(Code.equalsIgnoreCase("0")){
                                    if(ts != null){
                                        //Dismiss Dialog
                                        if (dialog_browser != null){
                                            dialog_browser.dismiss();
                                        }
                                        edtStockcode.setText("");

                                        String BALANCESTK = ts.getStockCode();
                                        String STK_LINK = "";
                                        // The dialog title shows the link code, or the stock code
                                        // when there is no link code.
                                        if((ts.getLinkCode() == null) || (ts.getLinkCode().isEmpty())){
                                            STK_LINK = BALANCESTK;
                                        }else{
                                            STK_LINK = ts.getLinkCode();
                                        }
                                        StringBuilder str = new StringBuilder();
                                        // Builds the HTML info block one line per attribute,
                                        // adding only attributes that are set or above zero. An
                                        // all-empty block hides the message view further down.
                                        if (!ts.getDescription1().isEmpty()){ str.append("<b>").append(ts.getDescription1()).append("</b>").append("<br>"); }
                                        if (!ts.SizeCode.isEmpty()){ str.append("<br/>SIZE CODE: <b>").append(ts.SizeCode).append("</b>"); }
                                        if (!ts.FabricItem.isEmpty()){
                                            str.append("<br/>FABRIC ITEM: <b>").append(ts.FabricItem.equalsIgnoreCase("Y")?"YES":"NO").append("</b>");
                                            if (ts.FABRICCOREWEIGHT > 0){ str.append("<br/>FABRIC CORE WEIGHT: <b>").append(Utils.formatWeight(ts.FABRICCOREWEIGHT)).append("</b>"); }
                                        }
                                        if (!ts.SizeItem.isEmpty()){ str.append("<br/>SIZE ITEM: <b>").append(ts.SizeItem.equalsIgnoreCase("Y")?"YES":"NO").append("</b>"); }
                                        if (!ts.getTileItem().isEmpty()){ str.append("<br/>TILE ITEM: <b>").append(ts.getTileItem().equalsIgnoreCase("Y")?"YES":"NO").append("</b>"); }
                                        if (!ts.getTILESIZE().isEmpty()){ str.append("<br/>TILE SIZE: <b>").append(ts.getTILESIZE()).append("</b>"); }
                                        if (ts.getSQMBOX() > 0){ str.append("<br/>SQMBOX: <b>").append(Utils.formatWeight(ts.getSQMBOX())).append("</b>"); }
                                        if (ts.getWEIGHT() > 0){ str.append("<br/>UNIT WEIGHT: <b>").append(Utils.formatWeight(ts.getWEIGHT())).append("</b>"); }
                                        BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
                                        dialog.setContentView(R.layout.dialog_qty_barcode);

                                        //get resources
                                        TextView txtTitle = dialog.findViewById(R.id.title);
                                        EditText txtQty = dialog.findViewById(R.id.txtQty);
                                        ImageButton btnQtyAdd = dialog.findViewById(R.id.btnQtyAdd);
                                        ImageButton btnQtyMinus = dialog.findViewById(R.id.btnQtyMinus);
                                        Button counter_rfid_qty = dialog.findViewById(R.id.btnScanRfidQty);
                                        TextInputEditText txtBarcode = dialog.findViewById(R.id.txtBarcode);
                                        txtBarcode.setText(ts.getBarcode());

                                        TextView lblLoose = dialog.findViewById(R.id.lblLoose);
                                        TextView txtMsg = dialog.findViewById(R.id.message);
                                        Spinner spSizes = dialog.findViewById(R.id.spSizes);
                                        View vwSizes = dialog.findViewById(R.id.vwSizes);
                                        if(!ts.SizeItem.equalsIgnoreCase("Y")){
                                            vwSizes.setVisibility(View.GONE);
                                        }else{
                                            vwSizes.setVisibility(View.VISIBLE);
                                            STKMstSizes refSize = new STKMstSizes();
                                            refSize.StockCode = ts.getStockCode();
                                            refSize.LinkCode = ts.getLinkCode();
                                            refSize.SizeCode = ts.SizeCode;
                                            refSize.CO = ts.getCO();
                                            refSize.Branch = ts.getBranch();
                                            // The current size is found through List.indexOf, so
                                            // it depends on STKMstSizes.equals with the stock,
                                            // link, size, company and branch fields set here. With
                                            // no match the spinner keeps its first entry.
                                            int Idx = SIZE_TILL.indexOf(refSize);
                                            spSizes.setAdapter(new SpSizesAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, SIZE_TILL, false));
                                            if(Idx > -1){
                                                spSizes.setSelection(Idx);
                                            }
                                        }
                                        if(ts.getTileItem().equalsIgnoreCase("Y")){
                                            // The tile estimate line is added only when the result
                                            // is above zero.
                                            int EstimatedTiles = Utils.NumberOfTiles(ts.getSQMBOX(), ts.getTILESIZE(), "");
                                            if(EstimatedTiles > 0){
                                                str.append("<br/>Est. Tiles Per Box: <strong>").append(EstimatedTiles).append("</strong><br>");
                                            }
                                        }

                                        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                                        btnClose.setOnClickListener(v -> dialog.dismiss());

                                        txtMsg.setText(Utils.fromHtml(str.toString()));

                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(txtQty, InputMethodManager.SHOW_IMPLICIT);

                                        Button btnOK = dialog.findViewById(R.id.button);

                                        //DataBind
                                        lblLoose.setText("Quantity");
                                        txtQty.setText(Utils.formatWeight(ts.getQuantity()));
                                        txtQty.setSelectAllOnFocus(true);
                                        // Focusing the quantity clears it for fresh typing. In the
                                        // weight sync below, that clear also fires the quantity
                                        // watcher and rewrites the weight.
                                        txtQty.setOnFocusChangeListener((v, hasFocus) -> {
                                            if (hasFocus) {
                                                txtQty.setText(""); // Clear if focused
                                            }
                                        });

                                        // Weight row is shown for fabric items with a unit weight.
                                        // Reentrancy guard: a setText in either field fires the
                                        // other field's TextWatcher; the flag breaks the loop.
                                        View vwWeight = dialog.findViewById(R.id.vwWeight);
                                        EditText txtWeight = dialog.findViewById(R.id.txtWeight);
                                        // The weight row only appears for fabric items with a unit
                                        // weight above zero. That makes unitWeight above zero
                                        // wherever the reverse formula divides by it.
                                        final boolean weightRowVisible = ts.FabricItem.equalsIgnoreCase("Y") && (ts.getWEIGHT() > 0);
                                        final float unitWeight = ts.getWEIGHT();
                                        final float coreFlat = ts.FABRICCOREWEIGHT;
                                        // A one-element array, because the anonymous watchers need
                                        // a flag they can change and captured locals must be
                                        // effectively final.
                                        final boolean[] isUpdatingFromWeight = { false };

                                        if (weightRowVisible) {
                                            vwWeight.setVisibility(View.VISIBLE);
                                            // Initial weight example: quantity 2, unit weight 1.5
                                            // and core weight 0.3 give 0.3 + 2 × 1.5 = 3.3.
                                            txtWeight.setText(Utils.formatWeight(coreFlat + (ts.getQuantity() * unitWeight)));
                                            txtWeight.setSelectAllOnFocus(true);
                                            txtWeight.setOnFocusChangeListener((v, hasFocus) -> {
                                                if (hasFocus) {
                                                    txtWeight.setText("");
                                                }
                                            });
                                            // Qty edit (forwards): wt = core + qty × unit
                                            txtQty.addTextChangedListener(new TextWatcher() {
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                                                public void afterTextChanged(Editable s) {
                                                    if (isUpdatingFromWeight[0]) return;
                                                    isUpdatingFromWeight[0] = true;
                                                    float newQty = Utils.String2Float(s.toString());
                                                    txtWeight.setText(Utils.formatWeight(coreFlat + (newQty * unitWeight)));
                                                    isUpdatingFromWeight[0] = false;
                                                }
                                            });
                                            // Weight edit (reverse): qty = (wt − core) / unit
                                            txtWeight.addTextChangedListener(new TextWatcher() {
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                                                public void afterTextChanged(Editable s) {
                                                    if (isUpdatingFromWeight[0]) return;
                                                    isUpdatingFromWeight[0] = true;
                                                    float newWt = Utils.String2Float(s.toString());
                                                    // Reverse example with the same item: a typed weight
                                                    // of 3.3 gives (3.3 − 0.3) / 1.5 = 2.
                                                    float newQty = (newWt - coreFlat) / unitWeight;
                                                    txtQty.setText(Utils.formatWeight(newQty));
                                                    isUpdatingFromWeight[0] = false;
                                                }
                                            });
                                        } else {
                                            vwWeight.setVisibility(View.GONE);
                                        }

                                        txtMsg.setText(Utils.fromHtml(str.toString()));

                                        // The first try builds the item from the dialog, and a
                                        // failure there closes the dialog without saving. The
                                        // second try saves, refreshes the list and closes. The
                                        // group is set to PAGENO so the item shows on this page.
                                        btnOK.setOnClickListener(v -> {
                                            try{
                                                float qty = Utils.String2Float(txtQty.getText().toString());
                                                ts.setGroup(PAGENO);
                                                ts.setBarcode(Objects.requireNonNull(txtBarcode.getText()).toString().trim());
                                                // For size items the selected size replaces the size
                                                // code and costs. The price is the exclusive cost
                                                // when VATINDICATOR is "E", otherwise the inclusive
                                                // cost.
                                                if(ts.SizeItem.equalsIgnoreCase("Y")){
                                                    STKMstSizes SIZEX = (STKMstSizes) spSizes.getSelectedItem();
                                                    if(SIZEX != null){
                                                        ts.SizeCode = SIZEX.SizeCode;
                                                        ts.setCostIncl(SIZEX.CostIncl);
                                                        ts.setCostExcl(SIZEX.CostExcl);
                                                        if(session.VATINDICATOR.equalsIgnoreCase("E")){
                                                            ts.setPrice(SIZEX.CostExcl);
                                                        }else{
                                                            ts.setPrice(SIZEX.CostIncl);
                                                        }
                                                        ts.setIncl(SIZEX.CostIncl);
                                                        ts.setExcl(SIZEX.CostExcl);
                                                    }
                                                }
                                                ts.setQuantity(qty);
                                                // The line total is recalculated after the final
                                                // quantity and prices are set, so it matches what is
                                                // saved.
                                                localUTIL.CalculateLineTotal(ts);
                                            }catch(Exception ex){
                                                ErrorDialog(ex.getMessage());
                                                dialog.dismiss();
                                                return;
                                            }
                                            try{
                                                //add item to db or modify
                                                if(bEdit){
                                                    sDB.updateTrolleyItem_ID(ts);
                                                }else{
                                                    sDB.updateTrolleyItem(ts);
                                                }
                                                //Now Refresh...
                                                RefreshMethod();
                                                //Dismiss
                                                dialog.dismiss();
                                            }catch(Exception ex){
                                                ErrorDialog(ex.getMessage());
                                                dialog.dismiss();
                                            }
                                        });

                                        btnQtyAdd.setOnClickListener(v -> {
                                            try{
                                                // Adds one to the parsed quantity. The text change
                                                // also runs the weight watcher when the weight row
                                                // is shown, so the weight follows.
                                                txtQty.setText(String.valueOf(Utils.String2Float(Objects.requireNonNull(txtQty.getText()).toString()) + 1));
                                            }catch(Exception ex){
                                                ErrorDialog(ex.getMessage());
                                            }
                                        });
                                        btnQtyMinus.setOnClickListener(v -> {
                                            try{
                                                txtQty.setText(String.valueOf(Utils.String2Float(Objects.requireNonNull(txtQty.getText()).toString()) - 1));
                                            }catch(Exception ex){
                                                ErrorDialog(ex.getMessage());
                                            }
                                        });

                                        // RFID Scan — scans the reader and sets the item's quantity
                                        // to the number of distinct roll numbers read.
                                        counter_rfid_qty.setOnClickListener(v -> {
                                            // The button is disabled while scanning. onKeyDown
                                            // checks isEnabled, so the hardware trigger starts a
                                            // full RFID scan instead of a second quantity scan.
                                            counter_rfid_qty.setEnabled(false);
                                            counter_rfid_qty.setText("Scanning...");
                                            scanRfidForQuantity(count -> {
                                                counter_rfid_qty.setEnabled(true);
                                                counter_rfid_qty.setText("Scan RFID");
                                                if (count > 0) {
                                                    try {
                                                        // The scanned count replaces the quantity rather
                                                        // than adding to it, and the quantity watcher
                                                        // updates the weight field.
                                                        txtQty.setText(String.valueOf(count));
                                                        Toast.makeText(curActivity, count + " RFID tag(s) scanned and added.", Toast.LENGTH_SHORT).show();
                                                    } catch (Exception ex) {
                                                        ErrorDialog(ex.getMessage());
                                                    }
                                                } else {
                                                    Toast.makeText(curActivity, "No RFID Tags Detected", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        });

                                        if(str.toString().isEmpty()){ txtMsg.setVisibility(View.GONE); }
                                        txtTitle.setText(Utils.fromHtml("CODE: " + STK_LINK));
                                        // Registers this dialog's button for the hardware trigger
                                        // until the dialog is dismissed.
                                        activeEditItemScanButton = counter_rfid_qty;
                                        dialog.setOnDismissListener(dialogInterface -> activeEditItemScanButton = null);

                                        //show dialog
                                        StatusView(false, "");
                                        dialog.show();
                                    }else{
                                        ErrorDialog("Invalid Stock Selected");
                                        StatusView(false, "");
                                    }
                                }else{
                                    ErrorDialog(Message);
                                }
                            }
                            else{ ErrorDialog(Message); }
                        }catch(Exception ex){ErrorDialog(ex.getMessage());}
                    }
                    @Override public void onError(@NonNull Throwable e) { ErrorDialog(e.getMessage()); }
                    @Override public void onComplete() {}
                });
    }

    /**
     * Deletes by record id and reloads the list. A failure shows the error and skips the reload.
     */
    void deleteItem(TrolleyItem ts){
        try{
            //delete item from db
            sDB.deleteTrolley(ts.getRecID());
            //Now Refresh...
            RefreshMethod();
        }catch(Exception ex){
            msgDialog = Utils.MessageDialog(curActivity, "Error", ex.getMessage(), 1);
            msgDialog.show();
        }
    }

    void loadMain_Controls(){
        ImageButton btnBrowser = findViewById(R.id.btnBrowser);
        edtStockcode = findViewById(R.id.edtStockcode);
        listDoc = findViewById(R.id.lstEvents);
        txtTotal = findViewById(R.id.txtTotal);

        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        FloatingActionButton fabRfidScan = findViewById(R.id.fabRfidScan);
        FloatingActionButton fabBarcodeScan = findViewById(R.id.fabBarcodeScan);

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // The spinner is stopped right away and the reload runs on the main thread.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        edtStockcode.setOnKeyListener((v, keyCode, event) -> {
            // Handles Enter, numpad Enter and Search on key-down only. These keys are consumed
            // even when the field is empty, so the field never takes them as input.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)){
                query = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
                if(!query.isEmpty()){
                    ScanRecords(query);
                }
                //Stop Others
                return true;
            }
            return false;
        });

        // Passes the current text as a search word to the stock list and clears the field. A
        // selected stock comes back through launchActivity with status "0".
        btnBrowser.setOnClickListener(v -> {
            String WORD = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
            edtStockcode.setText("");
            Intent intent = new Intent(curActivity, StockListActivity.class);
            intent.putExtra("WORD", WORD);
            intent.putExtra("SELECTABLE", true);
            launchActivity.launch(intent);
        });

        curActivity.setOnScanListner((barcode, symbology) -> {
            // Barcodes from MyAppActivity's scan listener take the same ScanRecords path as typed
            // codes; empty barcodes are ignored.
            if(!barcode.isEmpty()){
                query = barcode;
                if(!query.isEmpty()){
                    ScanRecords(query);
                }
            }
        });

        fabRfidScan.setOnClickListener(v -> actScanRfid());
        fabBarcodeScan.setOnClickListener(v -> curActivity.ScanBarcode());

        //Refresh And Setup
        SetupPage();
    }


    /** This is the Browser Feature of the App */
    void StockBrowser(List<TakeStockFile> takeStocks, String Stock){
        try{
            edtStockcode.setText("");
            if(dialog_browser == null){
                dialog_browser = new BoldDialog(curActivity, Gravity.CENTER);
            }
            dialog_browser.setContentView(R.layout.dialog_list);
            //get resources
            TextView txtTitle = dialog_browser.findViewById(R.id.title);
            ListView lstView = dialog_browser.findViewById(R.id.lstResults);
            ImageButton btnClose = dialog_browser.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog_browser.dismiss());
            StockTakeItemAdapter adapter = new StockTakeItemAdapter(curActivity, takeStocks);
            lstView.setAdapter(adapter);
            adapter.setOnBtnClickListener((v, i) -> {
                try{
                    TakeStockFile tempStock = takeStocks.get(i);
                    if((tempStock != null)&&(!tempStock.CODE.isEmpty())){
                        TrolleyItem trolleyItem = Utils.GetTrolleyItem(tempStock, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3),session.VATINDICATOR, "",1);
                        applyFabricWeightInfo(trolleyItem, tempStock);
                        trolleyItem.setQuantity(1);
                        dialog_browser.dismiss();
                        EditItem(trolleyItem, false);
                    }
                }
                catch(Exception ex) {
                    ex.fillInStackTrace();
                }
            });
            txtTitle.setText(Utils.fromHtml("Stocks: <b>"+Stock+"</b>"));
            StatusView(false, "");
            dialog_browser.show();
        }catch(Exception ex){
            msgDialog = Utils.MessageDialog(curActivity, "Error:[E-0006]#002", ex.getMessage(), 1);
            msgDialog.show();
            StatusView(false, "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the try, so the loaders below can find their views even if an
        // earlier step throws.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        try{
            Binding(SplashActivity.class);
            // curActivity and session are set before DB_INI, which uses both. sDB is created
            // before loadMain_Controls, whose SetupPage ends in RefreshMethod.
            curActivity = this;
            session = new LOCAL_SESSION(this);
            DB_INI();
            sDB = new SQLliteDB(curActivity);
            //Manipulate Controls
            loadEmpty_Controls(); //[LOOK AND FEEL]
            loadHeader_Controls(); //[LOOK AND FEEL]
            loadFooter_Controls(); //[LOOK AND FEEL]

            loadMain_Controls();
        }catch(Exception ex){
            ex.fillInStackTrace();
            ErrorDialog(ex.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The flag keeps a second onResume from registering the receiver twice.
            if (!receiverRegistered) {
                // Create and register BroadcastReceiver
                IntentFilter filter = new IntentFilter("network_status");
                // From API 33 registerReceiver takes an export flag, and this receiver is
                // registered exported. Older versions use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(networkStatusReceiver, filter, RECEIVER_EXPORTED);
                } else {
                    registerReceiver(networkStatusReceiver, filter);
                }
                receiverRegistered = true;
            }

            Intent serviceIntent = new Intent(this, NetworkCheckService.class);
            // The service is started on every resume and stopped in onPause, so network checks
            // only run while this screen is in front.
            startService(serviceIntent);
            // The reader is connected on resume, so the first trigger press or RFID button tap
            // usually finds it ready within the polling window.
            warmUpRfidConnection();
        } catch (Exception e) {
            android.util.Log.e( "ScannerActivity", "onResume", e);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (receiverRegistered) {
                // Unregister BroadcastReceiver
                unregisterReceiver(networkStatusReceiver);
                receiverRegistered = false;
            }

            Intent serviceIntent = new Intent(this, NetworkCheckService.class);
            stopService(serviceIntent);
            // Tears down all RFID state. The listener is detached and the reader disconnected,
            // both handlers cleared, both flags reset and all buffers emptied, so no debounce,
            // poll or hard stop fires after the activity leaves the foreground.
            deactivateRfidScanning();
            RfidScannerFactory.getInstance().disconnect();
            rfidDebounceHandler.removeCallbacksAndMessages(null);
            rfidHardStopHandler.removeCallbacksAndMessages(null);
            manualRfidScanPending = false;
            rfidScanIndicatorActive = false;
            synchronized (rfidTagBuffer) {
                rfidTagBuffer.clear();
                rfidTagRawCounts.clear();
                rfidTagIdentities.clear();
            }
        } catch (Exception e) {
            android.util.Log.e( "ScannerActivity", "onPause", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the tracked Rx subscriptions so their onNext does not touch views after
        // destruction.
        disposables.clear();
        if (receiverRegistered) {
            try {
                // The receiver is normally already gone after onPause; the catch covers an
                // unregister that fails.
                unregisterReceiver(networkStatusReceiver);
            } catch (Exception ignored) {}
            receiverRegistered = false;
        }
        // Closes a browser dialog still showing so it does not outlive the activity window.
        if (dialog_browser != null && dialog_browser.isShowing()) dialog_browser.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The default back handling and Out both ask the activity to finish.
        super.onBackPressed();
        //close application
        Out();
    }

    /**
     * Loads local parameters on an IO thread. Status "0" loads the list, and any other status
     * shows the message from key 1.
     */
    private void SetupPage(){
        StatusView(true, "Connecting....");
        Observable.fromCallable(() -> {
            //Load Local Parameters
            return GLOBAL_SESSION.LoadLocalParameters(curActivity,session.USERCODE);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override public void onSubscribe(@NonNull Disposable d) { disposables.add(d); }
                    @Override public void onNext(@NonNull SparseArray<String> r) {
                        StatusView(false, "");
                        try{
                            String Status = Utils.Number_Map_String(r, 0);
                            if(Status.equalsIgnoreCase("0")){
                                RefreshMethod();
                            }else{
                                ErrorDialog(Utils.Number_Map_String(r, 1));
                            }
                        }catch(Exception ex){ErrorDialog(ex.getMessage());}
                    }
                    @Override public void onError(@NonNull Throwable e) { ErrorDialog(e.getMessage()); }
                    @Override public void onComplete() { }
                });
    }

    private void ScanRecords(String Word){
        if(Word.isEmpty()){
            return;
        }

        StatusView(true, "*Scanning '"+ Word +"'...");
        // Searches the take-stock file on an IO thread. One match opens EditItem with quantity 1,
        // several open the browser, and none clears the field with an error.
        Observable.fromCallable(() -> {
            return GLOBAL_SESSION.myDB.getTakeStockFile(Word);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<TakeStockFile>>() {
                    @Override public void onSubscribe(@NonNull Disposable d) { }
                    @Override public void onNext(@NonNull List<TakeStockFile> takeStocks) {
                        StatusView(false, "");
                        try{
                            if(takeStocks.size() == 1){
                                TakeStockFile ItemStock = takeStocks.get(0);
                                TrolleyItem trolleyItem = Utils.GetTrolleyItem(ItemStock, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), session.VATINDICATOR, "",1);
                                applyFabricWeightInfo(trolleyItem, ItemStock);
                                trolleyItem.setQuantity(1);
                                EditItem(trolleyItem, false);
                            }else{
                                if(takeStocks.size() > 1){
                                    StockBrowser(takeStocks, Word);
                                    edtStockcode.requestFocus();
                                }else{
                                    edtStockcode.setText("");
                                    ErrorDialog("Sorry, No Products Found With Keyword: <b>" + Word + "</b>");
                                    edtStockcode.requestFocus();
                                }
                            }
                            // Runs after any of the three outcomes, so a connection error message
                            // is shown as well.
                            if(!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()){
                                ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                            }
                        }catch(Exception ex){ErrorDialog(ex.getMessage());}
                    }
                    @Override public void onError(@NonNull Throwable e) { ErrorDialog(e.getMessage()); }
                    @Override public void onComplete() { }
                });
    }

    // Catches the result returned from the NEXT activity
    ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() == Activity.RESULT_OK){
                        // There are no request codes
                        Intent data = result.getData();
                        if(data != null){
                            // The local session is rebuilt, so changes made by the child activity
                            // are used from here on.
                            session = new LOCAL_SESSION(curActivity);
                            String SCAN_CODE = "";
                            String MSG = "";
                            Bundle bx = data.getExtras();
                            if(bx != null){
                                if(bx.containsKey("Status")){ SCAN_CODE = bx.getString("Status"); }
                                if(bx.containsKey("Message")){ MSG = bx.getString("Message"); }
                                // When both "Message" and "MSG" are present, "MSG" wins, since it
                                // is read last.
                                if(bx.containsKey("MSG")){ MSG = bx.getString("MSG"); }
                            }
                            // Status codes are lower-cased, so "X" and "x" match the same case. A
                            // missing status reads as empty and matches no case.
                            switch(Objects.requireNonNull(SCAN_CODE).toLowerCase()){
                                case "1":{
                                    //ERROR
                                    if(!Objects.requireNonNull(MSG).isEmpty()){
                                        ErrorDialog(MSG);
                                    }
                                    break;
                                }
                                // Success from the stock list. A returned TAKESTOCKFILE opens
                                // EditItem with quantity 1, and any message is shown as a success.
                                case "0":{
                                    //SUCCESS
                                    if(bx.containsKey("TAKESTOCKFILE")){
                                        //Add Item To ListBox Count
                                        TakeStockFile tempStock = (TakeStockFile) bx.get("TAKESTOCKFILE");
                                        if(tempStock != null){
                                            TrolleyItem trolleyItem = Utils.GetTrolleyItem(tempStock, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), session.VATINDICATOR, "",1);
                                            applyFabricWeightInfo(trolleyItem, tempStock);
                                            trolleyItem.setQuantity(1);
                                            EditItem(trolleyItem, false);
                                        }
                                    }
                                    //Show Success Dialog
                                    if(!Objects.requireNonNull(MSG).isEmpty()){
                                        SuccessDialog(MSG);
                                    }
                                    //Now Refresh
                                    RefreshMethod();
                                    break;
                                }
                                // Passes success with the message up to this activity's caller and
                                // finishes.
                                case "x-1":{
                                    //SUCCESS
                                    // Goto Main Menu
                                    Intent intent = new Intent();
                                    intent.putExtra("Status", "0"); //0 -> Now Go to Main Menu With MSG
                                    intent.putExtra("MSG", MSG);
                                    //Do With Results
                                    setResult(Activity.RESULT_OK, intent);
                                    //Exit
                                    curActivity.finish();
                                    break;
                                }
                                // Re-reads the page number and reloads the global session when it
                                // needs restarting.
                                case "xx":{
                                    //SUCCESS
                                    // Reload New Parameters
                                    DB_INI();
                                    break;
                                }
                                case "x":{
                                    //Goto Main Menu
                                    curActivity.finish();
                                    break;
                                }
                            }
                        }
                    }else{
                        if(result.getResultCode() == Activity.RESULT_CANCELED){
                            //client did not scan anything
                            RefreshMethod();
                        }
                    }
                    // Runs after every result, whatever the code, so the list also reflects
                    // changes made in the child activity.
                    RefreshMethod();
                }
            });

}
