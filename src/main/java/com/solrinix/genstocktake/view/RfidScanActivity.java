/*
 * Lets the user read RFID tags, keep a list of them with no repeats, pick one into an edit box and
 * print it as a Zebra RFID label. While the activity is resumed, it sets itself as the listener of
 * the reader from RfidScannerFactory and connects that reader. onPause clears the listener and
 * disconnects, so tag reads arrive only while the screen is in front. Reads come in through
 * onRfidScan, which moves to the UI thread before it touches scannedTags and its adapter. Printing
 * turns the label text into hex, runs the printer call on an io thread and reports the result on
 * the main thread.
 */
package com.solrinix.genstocktake.view;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genstocktake.R;
import com.solrinix.genstocktake.control.RfidReaderScanner;
import com.solrinix.genstocktake.control.RfidScannerFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RfidScanActivity extends MyAppActivity implements RfidReaderScanner.OnRfidScan {

    private MyAppActivity curActivity;
    private TextView txtRfidStatus;
    private ArrayAdapter<String> tagsAdapter;
    /**
     * Backing list of tagsAdapter, with the newest read first; the adapter redraws only after
     * notifyDataSetChanged, so every change here is followed by that call.
     */
    private final List<String> scannedTags = new ArrayList<>();
    private EditText txtLabelText;
    /**
     * Tag last tapped in the list; it is reset to empty by Clear.
     */
    private String selectedTag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfid_scan);
        curActivity = RfidScanActivity.this;
        Binding(null);

        String[] permissreq;
        // BLUETOOTH_CONNECT is a runtime permission only from API 31 (VERSION_CODES.S); on older
        // releases the array stays empty and no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            permissreq = new String[]{Manifest.permission.BLUETOOTH_CONNECT};
        else
            permissreq = new String[]{};
        if (permissreq.length > 0)
            Utils.workPermissions(this, permissreq);

        TextView lblTitle = findViewById(R.id.txtHeader);
        lblTitle.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name) + "/RFID"));
        ImageButton btn_out = findViewById(R.id.btnPower);
        btn_out.setOnClickListener(v -> curActivity.finish());

        txtRfidStatus = findViewById(R.id.txtRfidStatus);
        ListView lstTags = findViewById(R.id.lstRfidTags);
        txtLabelText = findViewById(R.id.txtLabelText);
        Button btnPrint = findViewById(R.id.btnPrintRfidLabel);
        Button btnClear = findViewById(R.id.btnClearRfidTags);

        // The adapter wraps scannedTags itself, so changing the list and then notifying is enough
        // to refresh the ListView.
        tagsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, scannedTags);
        lstTags.setAdapter(tagsAdapter);
        lstTags.setOnItemClickListener((parent, view, position, id) -> {
            // Copying the tag into txtLabelText lets the user edit it before printing;
            // PrintRfidLabel reads the edit box, not selectedTag.
            selectedTag = scannedTags.get(position);
            txtLabelText.setText(selectedTag);
        });

        btnClear.setOnClickListener(v -> {
            scannedTags.clear();
            tagsAdapter.notifyDataSetChanged();
            selectedTag = "";
            txtLabelText.setText("");
        });

        btnPrint.setOnClickListener(v -> PrintRfidLabel());
    }

    @Override
    protected void onResume() {
        super.onResume();
        RfidScannerFactory.getInstance().setListener(this);
        RfidScannerFactory.getInstance().connect(this);
        // Runs right after connect, so the label shows the state that connect left; later reads
        // refresh it again through onRfidScan.
        updateStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the listener stops callbacks into a paused activity; another screen can then
        // set its own listener in its onResume.
        RfidScannerFactory.getInstance().clearListener();
        RfidScannerFactory.getInstance().disconnect();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // The handset's trigger starts one read of the shared reader; holding it starts no more.
        if (keyCode == ScannerActivity.KEYCODE_UROVO_SCAN_TRIGGER && event.getRepeatCount() == 0) {
            RfidScannerFactory.getInstance().triggerScan();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateStatus() {
        txtRfidStatus.setText(RfidScannerFactory.getInstance().isConnected() ? "Connected" : "Not connected");
    }

    @Override
    public void onRfidScan(String rfid, String value) {
        // The adapter and views must only be touched on the main thread, so the whole update is
        // posted there.
        runOnUiThread(() -> {
            updateStatus();
            // Null, empty and already listed tags are skipped, so reading one tag twice adds one
            // row; the status label is still refreshed for them.
            if (rfid == null || rfid.isEmpty() || scannedTags.contains(rfid))
                return;
            // Inserting at index 0 keeps the most recent read at the top of the list.
            scannedTags.add(0, rfid);
            tagsAdapter.notifyDataSetChanged();
        });
    }

    private void PrintRfidLabel() {
        String text = txtLabelText.getText().toString().trim();
        if (text.isEmpty()) {
            ErrorDialog("Enter or select a tag value to print.");
            return;
        }
        // The printer call gets the tag data as hex plus the readable text; for example, "AB"
        // becomes "4142".
        String hexData = asciiToHex(text);
        StatusView(true, "Printing RFID label...");
        Observable.fromCallable(() -> curActivity.myPrinter.Zebra_PrintRfidLabel(hexData, text))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(SparseArray<String> resultList) {
                        StatusView(false, "");
                        // Index 0 of the result holds a status code and index 1 a message; status
                        // "0" counts as success, and any other status shows the message.
                        String status = Utils.Number_Map_String(resultList, 0);
                        String message = Utils.Number_Map_String(resultList, 1);
                        if (status.equalsIgnoreCase("0")) {
                            SuccessDialog("Label sent to the printer.");
                        } else {
                            ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private String asciiToHex(String value) {
        StringBuilder hex = new StringBuilder();
        // Each byte of the string's default-charset encoding becomes two uppercase hex digits, so
        // the output is always twice the byte count.
        for (byte b : value.getBytes()) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
