/*
 * Base screen that gives subclasses a shared progress dialog, tracked message dialogs and barcode
 * scanning. Scans arrive either from an android.intent.ACTION_DECODE_DATA broadcast, received only
 * between onResume and onPause, or from an external camera-scan result. Both pass through Scanned
 * to the one listener set with setOnScanListner. Message dialogs stay in openDialogs until
 * dismissed, so CloseDialogs can close them along with the progress dialog.
 */
package com.solrinix.genesis_core.model;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.control.ZebraPrinter;
import com.solrinix.genesis_core.view.BoldDialog;

import java.util.ArrayList;
import java.util.List;

public class MyAppActivity extends AppCompatActivity {

    /**
     * Used by the callback form of SuccessDialog, which calls onClose after the dialog is
     * dismissed.
     */
    public interface DialogListenerCallback {
        void onClose();

        void onError(Throwable payload);
    }

    /**
     * From the broadcast the symbology is a byte in decimal text; from the camera scan it is the
     * returned format string.
     */
    public interface OnScanListener {
        void onScan(String barcode, String symbology);
    }

    public ZebraPrinter myPrinter;
    protected Dialog StatusDialog, msgDialog;
    protected Class<?> SignInActivity;
    /**
     * Created with StatusDialog on its first show; before that, publishStatus has nothing to
     * update and does nothing.
     */
    private TextView statusText;
    private OnScanListener scanListener;
    /**
     * Message dialogs now showing; each is added just before show and removed by its own dismiss
     * listener.
     */
    private final List<Dialog> openDialogs = new ArrayList<>();

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing barcodeType extra reads as byte 0, giving symbology "0"; a byte of -1
            // gives "-1".
            Scanned(intent.getStringExtra("barcode_string"), String.valueOf(intent.getByteExtra("barcodeType", (byte) 0)));
        }
    };

    /**
     * A field initializer, because result launchers must be registered before the activity starts;
     * any result other than RESULT_OK with data is dropped.
     */
    private final ActivityResultLauncher<Intent> cameraScan = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null)
                    Scanned(result.getData().getStringExtra("SCAN_RESULT"), result.getData().getStringExtra("SCAN_RESULT_FORMAT"));
            });

    /** Remembers the sign-in screen of this screen (null for none) and gives it the label printer. */
    public void Binding(Class<?> signInActivity) {
        SignInActivity = signInActivity;
        // Creates a new printer on each call, replacing any earlier one.
        myPrinter = new ZebraPrinter(this);
    }

    public void IniMQTT() {
        // No screen of this app publishes or subscribes and no setting names a broker: nothing to connect.
    }

    public void StatusView(boolean show, String message) {
        // Posted to the UI thread, so background work may call it directly.
        runOnUiThread(() -> {
            if (!show) {
                if (StatusDialog != null && StatusDialog.isShowing()) StatusDialog.dismiss();
                return;
            }
            // Built once and then reused; later calls only change the text, and show the dialog
            // again if it was hidden.
            if (StatusDialog == null) {
                LinearLayout box = new LinearLayout(this);
                box.setGravity(Gravity.CENTER_VERTICAL);
                box.setPadding(40, 40, 40, 40);
                box.addView(new ProgressBar(this));
                statusText = new TextView(this);
                statusText.setPadding(40, 0, 0, 0);
                box.addView(statusText);
                StatusDialog = new BoldDialog(this, Gravity.CENTER);
                StatusDialog.setContentView(box);
                StatusDialog.setCanceledOnTouchOutside(false);
            }
            statusText.setText(Utils.fromHtml(message));
            if (!StatusDialog.isShowing()) StatusDialog.show();
        });
    }

    public void publishStatus(String message) {
        runOnUiThread(() -> {
            if (statusText != null) statusText.setText(Utils.fromHtml(message));
        });
    }

    /**
     * Callers pass type 1 with error titles and 0 with success; msgDialog keeps only the most
     * recent dialog.
     */
    private void Message(String title, String message, int type, boolean cancelable, DialogInterface.OnDismissListener onDismiss) {
        Dialog dialog = msgDialog = Utils.MessageDialog(this, title, message, type);
        dialog.setCancelable(cancelable);
        // This replaces any dismiss listener set earlier: it untracks the dialog first, then runs
        // the caller's onDismiss.
        dialog.setOnDismissListener(d -> {
            openDialogs.remove(dialog);
            if (onDismiss != null) onDismiss.onDismiss(d);
        });
        openDialogs.add(dialog);
        dialog.show();
    }

    public void ErrorDialog(String message) {
        Message("Error", message, 1, true, null);
    }

    public void SuccessDialog(String message) {
        Message("Success", message, 0, true, null);
    }

    public void SuccessDialog(String message, DialogListenerCallback callback) {
        try {
            // onError covers only exceptions thrown while the dialog is created or shown, not
            // anything later.
            Message("Success", message, 0, true, d -> callback.onClose());
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /** A fatal error; when modal, only its button closes it. */
    public void FatalError(String code, String message, boolean modal) {
        // Code "E7" gives the title "Error [E7]"; an empty code gives just "Error". Modal turns
        // cancelable off.
        Message(code.isEmpty() ? "Error" : "Error [" + code + "]", message, 1, !modal, null);
    }

    public void FatalError(String code, String message) {
        FatalError(code, message, true);
    }

    public void FatalError(String message, boolean modal) {
        FatalError("", message, modal);
    }

    /** Blocks the screen: only its button closes it, and unless dismissable that also closes the screen. */
    public void BlockDialog(String message, boolean dismissable) {
        // With dismissable false, any dismissal finishes the screen, including one made by
        // CloseDialogs.
        Message("Blocked", message, 1, false, d -> {
            if (!dismissable) finish();
        });
    }

    public void CloseDialogs() {
        // Iterates over a copy, because each dismissal's listener removes that dialog from
        // openDialogs; the progress dialog is not tracked there, so it is hidden separately.
        for (Dialog dialog : new ArrayList<>(openDialogs)) dialog.dismiss();
        StatusView(false, "");
    }

    public void setOnScanListner(OnScanListener listener) {
        scanListener = listener;
    }

    public void ScanBarcode() {
        try {
            // If no installed app handles this intent action, an error dialog is shown instead.
            cameraScan.launch(new Intent("com.google.zxing.client.android.SCAN"));
        } catch (ActivityNotFoundException e) {
            ErrorDialog("No Barcode Scanner App Found!!");
        }
    }

    private void Scanned(String barcode, String symbology) {
        // The scan is dropped silently if the barcode is null or no listener is set.
        if (scanListener != null && barcode != null) scanListener.onScan(barcode, symbology);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("android.intent.ACTION_DECODE_DATA");
        // From Android 13 a runtime receiver must say whether it is exported; RECEIVER_EXPORTED
        // lets broadcasts from other apps reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(scanReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(scanReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(scanReceiver);
    }

    @Override
    public void onBackPressed() {
        // Each screen's Back opens its own Close dialog, so Back itself does not finish the screen.
    }
}
