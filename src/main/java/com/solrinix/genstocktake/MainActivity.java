/*
 * Main menu of a stock-take app: it shows the current batch and counter, and it starts batch
 * selection, scanning, stock list, history, settings and connections through one result launcher.
 * That launcher's callback acts on a "Status" extra in the returned bundle. Slow work runs on an
 * RxJava io thread: loading parameters, getting a counter ID, saving counts, downloading the stock
 * file and importing a picked file. Each such task returns a SparseArray<String> whose key 0 is a
 * code ("0" means success) and key 1 a message, handled back on the main thread. The stored
 * counter state is written to SharedPreferences and then re-read by rebuilding LOCAL_SESSION.
 * Startup runs onCreate, then the permission check, then SetupPage, then RefreshWindow, and
 * RefreshWindow opens batch selection while no batch and counter are set.
 */
package com.solrinix.genstocktake;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.ConnectionsActivity;
import com.solrinix.genesis_core.SettingsActivity;
import com.solrinix.genesis_core.control.ActionListenerCallback;
import com.solrinix.genesis_core.control.FileUtil;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.JSONObjectConvert;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.STKMstRolls;
import com.solrinix.genesis_core.model.STKTakeCounts;
import com.solrinix.genesis_core.model.STKTakeHead;
import com.solrinix.genesis_core.model.SYSBRSHARE;
import com.solrinix.genesis_core.model.SysNumbers;
import com.solrinix.genesis_core.model.TakeStockFile;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genstocktake.control.SQLliteDB;
import com.solrinix.genstocktake.view.BatchSelectActivity;
import com.solrinix.genstocktake.view.HistoryActivity;
import com.solrinix.genstocktake.view.PageSelectActivity;
import com.solrinix.genstocktake.view.StockListActivity;
import com.opencsv.CSVReader;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends MyAppActivity {

    /**
     * Request code passed to requestPermissions in loadMain_Controls; onRequestPermissionsResult
     * reacts only to this value.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1001;

    Button btnStock, btnHistory, btnScanner;
    TextView txtLogo;
    private ImageView imgLogo;
    /**
     * Bound in loadMain_Controls and filled or hidden by RefreshWindow; they are null until
     * loadMain_Controls has run.
     */
    private TextView txtCounterID, txtTitle, txtBatchNo;
    private ImageView picMain;
    private FloatingActionButton fabReset;

    private SQLliteDB sDB;
    private LOCAL_SESSION session;
    /**
     * Set in onCreate only after Binding and IniMQTT, so neither of those can use it. The
     * receiver, the dialogs and every Rx callback use it as their Context.
     */
    private MyAppActivity curActivity = null;

    /**
     * Tracks whether networkStatusReceiver is registered, so onResume registers it once and
     * onPause/onDestroy unregister it only when it is registered. Unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    /**
     * Holds the subscription of every background task started here. onDestroy clears it, which
     * disposes those subscriptions so their results are not delivered after the activity is
     * destroyed.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Stock types downloaded by SyncStock, one after another in this order, each with its own page
     * loop.
     */
    String[] stktype = new String[]{"C", "N", "K", "E"};
    /**
     * Built on the io thread by SaveRecord and read again in SaveRecord's onNext to mark the
     * header with status "9". The result callback declares a local HEADER that hides this field.
     */
    STKTakeHead HEADER;

    /**
     * Swaps the header cloud icon on each "network_status" broadcast. A true "server_reachable"
     * extra shows the plain cloud; a false or missing one shows the crossed cloud. Registered in
     * onResume and unregistered in onPause.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Broadcasts with no action or another action are ignored; the action name is
                // compared without regard to case.
                if (intent == null || intent.getAction() == null) return;
                if (!intent.getAction().equalsIgnoreCase("network_status")) return;

                boolean isReachable = intent.getBooleanExtra("server_reachable", false);

                if (isReachable) {
                    // The icons are fetched through curActivity, so a broadcast that arrived
                    // before onCreate set it would throw and end in the catch below.
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                } else {
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                }

            } catch (Exception e) {
                // Errors while swapping the icon are caught and only fillInStackTrace is called on
                // them, so nothing is shown or logged and the icon stays as it was.
                e.fillInStackTrace();
            }
        }
    };

    /**
     * Shared launcher for every child screen and for the file chooser. It is registered as a field
     * initializer, so registration happens while the activity is being built, before it is
     * STARTED, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK with a data Intent is handled. RESULT_CANCELED just refreshes
                    // the window, and any other code is ignored.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Uri returnUri;
                            String Status = "";
                            String Message = "";
                            boolean REFRESH = false;
                            // Re-reads the stored session so that the branches below use current
                            // values for company, branch and counter.
                            session = new LOCAL_SESSION(curActivity);
                            Bundle bundle = data.getExtras();
                            STKTakeHead HEADER = null;
                            if (bundle != null) {
                                if (bundle.containsKey("Status")) {
                                    Status = bundle.getString("Status");
                                }
                                if (bundle.containsKey("Message")) {
                                    Message = bundle.getString("Message");
                                }
                                // "MSG" is read after "Message", so when a bundle holds both keys
                                // the "MSG" text wins.
                                if (bundle.containsKey("MSG")) {
                                    Message = bundle.getString("MSG");
                                }
                                if (bundle.containsKey("REFRESH")) {
                                    REFRESH = bundle.getBoolean("REFRESH");
                                }
                            }

                            // The status is lowercased before the switch. A bundle without
                            // "Status" leaves it empty, which lands in the default case and treats
                            // the result as a picked file. requireNonNull throws only if "Status"
                            // is present and mapped to null.
                            switch (Objects.requireNonNull(Status).toLowerCase()) {
                                case "x": {
                                    // Status "x" closes this activity without signing out.
                                    curActivity.finish();
                                    break;
                                }
                                case "xx": {
                                    try {

                                        // Status "xx" signs out. Both the complete and the error
                                        // callback go to SplashActivity with the current module
                                        // and app ID, so the user is sent back to the splash
                                        // screen whether or not sign-out succeeded.
                                        GLOBAL_SESSION.SignOut(curActivity, GLOBAL_SESSION.CURRENT_APPID, new ActionListenerCallback() {
                                            @Override
                                            public void onActionComplete(SparseArray<String> args) {
                                                Intent intent = new Intent(curActivity, SplashActivity.class);
                                                intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                                                intent.putExtra("APPID" , GLOBAL_SESSION.CURRENT_APPID);
                                                startActivity(intent);
                                                curActivity.finish();
                                            }
                                            @Override
                                            public void onActionError(Throwable args) {
                                                Intent intent = new Intent(curActivity, SplashActivity.class);
                                                intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                                                intent.putExtra("APPID" , GLOBAL_SESSION.CURRENT_APPID);
                                                startActivity(intent);
                                                curActivity.finish();
                                            }
                                        });

                                    } catch (Exception e) {
                                        Toast.makeText(curActivity, "Button Close: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                }
                                case "0": {
                                    // Status "0" first shows the optional success message; an
                                    // empty message shows no dialog.
                                    if (!Objects.requireNonNull(Message).isEmpty()) {
                                        SuccessDialog(Message);
                                    }

                                    // A returned STKTAKEHEAD header means a batch was chosen, so a
                                    // name prompt follows in order to create a counter ID. The
                                    // cast throws ClassCastException if that extra is not an
                                    // STKTakeHead.
                                    if (bundle != null && bundle.containsKey("STKTAKEHEAD")) {
                                        CloseDialogs();
                                        HEADER = (STKTakeHead) bundle.get("STKTAKEHEAD");

                                        if (HEADER != null) {
                                            // Pre-fills the prompt with the counter name already
                                            // stored for this company, branch and batch.
                                            String counter_name = GLOBAL_SESSION.myDB.getCounterName(session.CO, session.BRANCH, HEADER.BatchNo);
                                            // The lambdas below need an effectively final
                                            // variable, and HEADER is assigned more than once, so
                                            // a final copy is taken.
                                            STKTakeHead finalHEADER = HEADER;
                                            BoldDialog master = new BoldDialog(curActivity, android.view.Gravity.CENTER);
                                            master.setContentView(R.layout.dialog_input);
                                            TextView dialog_title = master.findViewById(R.id.title);
                                            TextView dialog_msg = master.findViewById(R.id.message);
                                            TextInputEditText txtInput = master.findViewById(R.id.txtInput);
                                            dialog_msg.setText("Please Enter Your Name!!");
                                            ImageButton btnClose = master.findViewById(R.id.btnClose);
                                            // Closing without a name refreshes the window. With no
                                            // counter yet, RefreshWindow opens batch selection
                                            // again, so the user is led back to pick a batch.
                                            btnClose.setOnClickListener(v1 -> {
                                                master.dismiss();
                                                RefreshWindow();
                                            });
                                            Button btnOK = master.findViewById(R.id.button);
                                            txtInput.setText(counter_name);
                                            // The name is trimmed and uppercased before use, so "
                                            // jo " becomes "JO". A blank name shows a field error
                                            // and keeps the dialog open.
                                            btnOK.setOnClickListener(v1 -> {
                                                String input = Objects.requireNonNull(txtInput.getText()).toString().trim();
                                                if (input.trim().isEmpty()) {
                                                    txtInput.setError("Field can't be empty");
                                                    txtInput.requestFocus();
                                                } else {
                                                    GenerateCounterID(finalHEADER.BatchNo, finalHEADER.ExtractSelection, input.toUpperCase().trim());
                                                    master.dismiss();
                                                }
                                            });
                                            // Enter or Search, on key-down only, acts like the OK
                                            // button and returns true to consume the key. Every
                                            // other key, and every key-up, returns false so normal
                                            // editing goes on.
                                            txtInput.setOnKeyListener((v, keyCode, event) -> {
                                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                                    switch (keyCode) {
                                                        case KeyEvent.KEYCODE_ENTER:
                                                        case KeyEvent.KEYCODE_SEARCH:
                                                            String input = Objects.requireNonNull(txtInput.getText()).toString().trim();
                                                            if (input.trim().isEmpty()) {
                                                                txtInput.setError("Field can't be empty");
                                                                txtInput.requestFocus();
                                                            } else {
                                                                GenerateCounterID(finalHEADER.BatchNo, finalHEADER.ExtractSelection, input.toUpperCase().trim());
                                                                master.dismiss();
                                                            }
                                                            return true;

                                                    }
                                                }
                                                return false;
                                            });
                                            // The title shows the header details followed by the
                                            // batch number in brackets, for example "Main
                                            // Store[12]", rendered as HTML.
                                            dialog_title.setText(Utils.fromHtml(HEADER.Details + "[" + HEADER.BatchNo + "]"));
                                            master.show();
                                        }
                                    }
                                    // REFRESH is checked apart from the header, so the window can
                                    // refresh while the name dialog is still open.
                                    if (REFRESH) {
                                        RefreshWindow();
                                    }

                                    break;
                                }
                                case "1": {
                                    if (!Objects.requireNonNull(Message).isEmpty()) {
                                        // Status "1" shows the message as an error, and nothing
                                        // else happens.
                                        ErrorDialog(Message);
                                    }
                                    break;
                                }
                                default: {
                                    // Any other status, an empty one included, means the result
                                    // came from the file chooser opened in SyncStock_Dialog. Its
                                    // URI is imported by SyncStockFile, and a result without a URI
                                    // does nothing.
                                    returnUri = data.getData();
                                    if (returnUri != null) {
                                        StatusView(true, "Updating Stock...");
                                        SyncStockFile(returnUri);
                                    }
                                    break;
                                }
                            }
                        }
                    } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                        // A cancelled child screen refreshes the window. That re-checks the
                        // sign-in age and reopens batch selection if no counter is set.
                        RefreshWindow();
                    }
                }
            });

    /**
     * Close prompt, opened by the power button and by Back. The button labelled "[Close]" (btnNo)
     * only finishes the activity. The one labelled "[Logout]" (btnYes) signs out and goes to
     * SplashActivity. The close icon only dismisses the prompt.
     */
    void Out() {
        BoldDialog master = new BoldDialog(curActivity, android.view.Gravity.CENTER);
        master.setContentView(R.layout.dialog_query);
        TextView dialog_title = master.findViewById(R.id.title);
        TextView dialog_msg = master.findViewById(R.id.message);
        ImageButton btnClose = master.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> master.dismiss());
        Button btnYes = master.findViewById(R.id.btnYes);
        Button btnNo = master.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(v -> {
            master.dismiss();
            curActivity.finish();
        });
        btnYes.setOnClickListener(v -> {
            try {

                GLOBAL_SESSION.SignOut(curActivity, GLOBAL_SESSION.CURRENT_APPID, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> args) {
                        Intent intent = new Intent(curActivity, SplashActivity.class);
                        intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        intent.putExtra("APPID" , GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(intent);
                        curActivity.finish();
                    }
                    @Override
                    public void onActionError(Throwable args) {
                        Intent intent = new Intent(curActivity, SplashActivity.class);
                        intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        intent.putExtra("APPID" , GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(intent);
                        curActivity.finish();
                    }
                });

            } catch (Exception e) {
                Toast.makeText(curActivity, "Button Close: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            // The prompt is dismissed as soon as SignOut has been called; it does not wait for
            // either callback.
            master.dismiss();
        });

        btnNo.setText("[Close]");
        btnYes.setText("[Logout]");
        dialog_title.setText(Utils.fromHtml("Closing"));
        dialog_msg.setText(Utils.fromHtml("Select Closing Method:"));
        master.show();
    }

    /**
     * Rebuilds the global session only when NeedsRestart reports true, using the app ID and user
     * code from the local session. It must run after session is created, which onCreate does
     * first.
     */
    void DB_INI() {
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    /**
     * The header shows the database name and app name. The power button opens Out and tapping the
     * title reloads parameters through SetupPage. The cloud icon reflects connectivity at load
     * time; afterwards networkStatusReceiver keeps it current. Tapping the icon opens the about
     * screen.
     */
    void loadHeader_Controls() {
        txtLogo = findViewById(R.id.txtHeader);
        txtLogo.setText(Utils.fromHtml(GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME + " // <b>" + getResources().getString(R.string.app_name) + "</b>"));
        ImageButton btnPower = findViewById(R.id.btnPower);
        btnPower.setOnClickListener(v -> Out());
        txtLogo.setOnClickListener(v -> SetupPage());
        imgLogo = findViewById(R.id.imgLogo);
        boolean connected = Utils.isNetworkConnected(curActivity);

        if (connected) {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        } else {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity, ""));
    }

    void loadFooter_Controls() {
        // Footer Buttons
        TextView txtFooter = findViewById(R.id.txtFooter);
        // Shows the app version and the app_power string as HTML.
        txtFooter.setText(Utils.fromHtml("V: <b>" + Utils.getMyVersion(curActivity) + "</b> // <b>" + getResources().getString(R.string.app_power) + "</b>"));
        ImageButton ibSettings = findViewById(R.id.btnSettings);
        ImageButton ibDB = findViewById(R.id.btnDB);
        // Settings opens with SHOW_RESET true. Settings and Connections both go through
        // launchActivity, so their results come back to the shared callback.
        ibSettings.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(curActivity, SettingsActivity.class);
                intent.putExtra("SHOW_RESET", true);
                launchActivity.launch(intent);
            } catch (Exception e) {
                Toast.makeText(curActivity, "Button OK: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        ibDB.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(curActivity, ConnectionsActivity.class);
                launchActivity.launch(intent);
            } catch (Exception e) {
                Toast.makeText(curActivity, "Button OK: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    void loadMain_Controls() {
        picMain = findViewById(R.id.picMain);
        txtTitle = findViewById(R.id.txtTitle);
        txtBatchNo = findViewById(R.id.txtBatchNo);
        txtCounterID = findViewById(R.id.txtCounterID);

        fabReset = findViewById(R.id.fabReset);

        btnScanner = findViewById(R.id.btnScanner);
        btnStock = findViewById(R.id.btnStock);
        btnHistory = findViewById(R.id.btnHistory);

        // With a counter ID above zero the scanner button opens page selection; with zero it opens
        // batch selection, so a counter must exist before scanning.
        btnScanner.setOnClickListener(view -> {

            if (session.CURRENT_COUNTER_ID > 0) {
                Intent intent = new Intent(curActivity, PageSelectActivity.class);
                launchActivity.launch(intent);
            } else {
                SetupScanner();
            }
        });
        btnHistory.setOnClickListener(view -> {
            Intent intent = new Intent(curActivity, HistoryActivity.class);
            intent.putExtra("SELECTABLE", false);
            launchActivity.launch(intent);
        });
        btnStock.setOnClickListener(view -> {
            Intent intent = new Intent(curActivity, StockListActivity.class);
            intent.putExtra("SELECTABLE", false);
            launchActivity.launch(intent);
        });
        // The reset button uploads the counts and clears the counter through ResetScanner.
        fabReset.setOnClickListener(view -> ResetScanner());

        // Below Android 13, hasPermissions checks these, and SetupPage runs at once if they are
        // granted. Otherwise the request goes out and onRequestPermissionsResult calls SetupPage
        // when the user answers. From Android 13 hasPermissions returns true, so no request is
        // made.
        String[] PERMISSIONS = {
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        if (hasPermissions(this, PERMISSIONS)) {
            SetupPage();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_STORAGE_PERMISSION);
        }
    }

    /**
     * Returns true on Android 13 and above, and also when context or permissions is null.
     * Otherwise it returns false at the first permission not granted, so all must be granted for
     * true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return true;
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Forces a sign-out when no sign-in time is stored or when the value at index 2 of
     * getSignInDuration is above 24; a value of exactly 24 keeps the session. Any exception while
     * checking also signs out. It returns false in both sign-out cases, and callers must stop then
     * because the activity is finishing.
     */
    boolean ProcessSignInTimer() {
        boolean isOK = true;
        try {
            long hours = GLOBAL_SESSION.getSignInDuration().get(2);

            if (GLOBAL_SESSION.SIGNIN_TIME.isEmpty() || hours > 24) {

                GLOBAL_SESSION.SignOut(curActivity, GLOBAL_SESSION.CURRENT_APPID, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> args) {
                        Intent intent = new Intent(curActivity, SplashActivity.class);
                        intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        intent.putExtra("APPID" , GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(intent);
                        curActivity.finish();
                    }
                    @Override
                    public void onActionError(Throwable args) {
                        Intent intent = new Intent(curActivity, SplashActivity.class);
                        intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        intent.putExtra("APPID" , GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(intent);
                        curActivity.finish();
                    }
                });

                isOK = false;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            GLOBAL_SESSION.SignOut(curActivity, GLOBAL_SESSION.CURRENT_APPID, new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> args) {
                    Intent intent = new Intent(curActivity, SplashActivity.class);
                    intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                    intent.putExtra("APPID" , GLOBAL_SESSION.CURRENT_APPID);
                    startActivity(intent);
                    curActivity.finish();
                }
                @Override
                public void onActionError(Throwable args) {
                    Intent intent = new Intent(curActivity, SplashActivity.class);
                    intent.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                    intent.putExtra("APPID" , GLOBAL_SESSION.CURRENT_APPID);
                    startActivity(intent);
                    curActivity.finish();
                }
            });
            isOK = false;
        }
        return isOK;
    }

    void RefreshWindow() {
        try {

            // Stops here when the sign-in has expired, because the activity is already heading to
            // the splash screen.
            if (!ProcessSignInTimer()) {
                return;
            }

            // Prefixes the header with SHARE_BRANCH.SHSTK. SetupPage fills SHARE_BRANCH before its
            // first successful call here; if it were still null, the NullPointerException would go
            // to the catch below.
            txtLogo.setText(Utils.fromHtml("[" + GLOBAL_SESSION.SHARE_BRANCH.SHSTK + "] " + GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME + " // <b>" + getResources().getString(R.string.app_name) + "</b>"));
            txtTitle.setText(session.USERNAME + "'s MENU");
            txtBatchNo.setText(Utils.fromHtml("BATCH NO:<br><strong><strong>" + session.CURRENT_BATCHNO + "</strong></strong>"));
            txtCounterID.setText(Utils.fromHtml("Counter ID:<br><strong><strong>" + session.CURRENT_COUNTER_ID + "</strong></strong>"));
            // Counter controls and scanning buttons appear only when both a batch number and a
            // counter ID above zero are set. For example, batch "12" with counter 0 hides them all
            // and opens batch selection.
            if (!session.CURRENT_BATCHNO.isEmpty() && session.CURRENT_COUNTER_ID > 0) {
                txtBatchNo.setVisibility(View.VISIBLE);
                txtCounterID.setVisibility(View.VISIBLE);
                fabReset.setVisibility(View.VISIBLE);
                btnStock.setVisibility(View.VISIBLE);
                btnHistory.setVisibility(View.VISIBLE);
                btnScanner.setVisibility(View.VISIBLE);
            } else {
                txtBatchNo.setVisibility(View.GONE);
                txtCounterID.setVisibility(View.GONE);
                fabReset.setVisibility(View.GONE);
                btnStock.setVisibility(View.GONE);
                btnHistory.setVisibility(View.GONE);
                btnScanner.setVisibility(View.GONE);
                SetupScanner();
            }
        } catch (Exception e) {
            // Any failure while refreshing is reported through FatalError with the EXCEPT_REFRESH
            // code.
            FatalError("EXCEPT_REFRESH", e.getMessage(), true);
        }
    }

    /**
     * Shows a status overlay, then SaveRecord stores and uploads the counts. Only when that
     * succeeds are the counter and trolley cleared.
     */
    void ResetScanner() {
        StatusView(true, "Resetting...");
        SaveRecord();
    }

    /**
     * Opens batch selection with SELECTABLE true. Its result carries the STKTAKEHEAD header that
     * the "0" branch of the callback turns into a counter.
     */
    void SetupScanner() {
        Intent intent = new Intent(curActivity, BatchSelectActivity.class);
        intent.putExtra("SELECTABLE", true);
        launchActivity.launch(intent);
    }

    /**
     * Asks whether to update the offline stock master; GenerateCounterID calls it after creating a
     * new counter. Yes opens the source choice in SyncStock_Dialog, while No and the close icon
     * both just refresh.
     */
    void UploadStock() {
        BoldDialog master = new BoldDialog(curActivity, android.view.Gravity.CENTER);
        master.setContentView(R.layout.dialog_query);
        TextView dialog_title = master.findViewById(R.id.title);
        TextView dialog_msg = master.findViewById(R.id.message);
        ImageButton btnClose = master.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> {
            master.dismiss();
            RefreshWindow();
        });
        Button btnYes = master.findViewById(R.id.btnYes);
        Button btnNo = master.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(v -> {
            master.dismiss();
            RefreshWindow();
        });
        btnYes.setOnClickListener(v -> {
            try {
                SyncStock_Dialog();
            } catch (Exception e) {
                Toast.makeText(curActivity, "Button Close: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            master.dismiss();
        });

        btnNo.setText("[NO]");
        btnYes.setText("[YES]");
        dialog_title.setText(Utils.fromHtml("Stock Master"));
        dialog_msg.setText(Utils.fromHtml("Do You Want To Update Offline Stock Master?"));
        master.show();
    }

    /**
     * Offers the stock master source. The summary-only server button is hidden, so the only
     * choices are a local file or a download of all stock types.
     */
    void SyncStock_Dialog() {
        BoldDialog dialog = new BoldDialog(curActivity, android.view.Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_sync_stock);
        TextView dialog_title = dialog.findViewById(R.id.title);
        Button btnLocalFile = dialog.findViewById(R.id.btnFile);
        Button btnOnlineAll = dialog.findViewById(R.id.btnServer);
        Button btnOnline = dialog.findViewById(R.id.btnSTKSummaryServer);
        btnOnline.setVisibility(View.GONE);
        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> {
            dialog.dismiss();
            RefreshWindow();
        });
        // The chooser result returns through launchActivity with no Status extra, so it reaches
        // the callback's default case and then SyncStockFile.
        btnLocalFile.setOnClickListener(v -> {
            dialog.dismiss();
            Intent chooseFile;
            chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
            // Every MIME type is offered; SyncStockFile picks JSON or CSV parsing from the file
            // extension.
            chooseFile.setType("*/*");
            launchActivity.launch(Intent.createChooser(chooseFile, "Choose a File"));
        });
        btnOnlineAll.setOnClickListener(v -> {
            try {
                StatusView(true, "Updating Stock...");
                // Downloads every type in stktype, that is C, N, K and E.
                SyncStock(stktype);
            } catch (Exception e) {
                Toast.makeText(curActivity, "Button Close: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        });

        dialog_title.setText(Utils.fromHtml("Stock Master"));
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            Binding(SplashActivity.class);
            IniMQTT();
            curActivity = this;

            // INI Session variables
            sDB = new SQLliteDB(curActivity);
            session = new LOCAL_SESSION(this);
            DB_INI();

            // Utilities
            loadHeader_Controls();
            loadFooter_Controls();
            loadMain_Controls();

        } catch (Exception e) {
            e.fillInStackTrace();
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter("network_status");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From Android 13, registerReceiver accepts an export flag; RECEIVER_EXPORTED
                    // lets the receiver get broadcasts sent from outside this app as well.
                    registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(networkStatusReceiver, filter);
                }
                receiverRegistered = true;
            }

            // Start service here
            startService(new Intent(this, NetworkCheckService.class));

        } catch (Exception e) {
            Log.e("MainActivity", "onResume", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (receiverRegistered) {
                unregisterReceiver(networkStatusReceiver);
                receiverRegistered = false;
            }

            // Stop service here
            stopService(new Intent(this, NetworkCheckService.class));

        } catch (Exception e) {
            Log.e("MainActivity", "onPause", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
        if (receiverRegistered) {
            try {
                unregisterReceiver(networkStatusReceiver);
            } catch (Exception ignored) {
            }
            receiverRegistered = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            try {
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ErrorDialog("Storage Permission Is Required");
                }
                SetupPage();
            } catch (Exception e) {
                e.fillInStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Out();
    }

    /**
     * Reloads parameters and the branch share record off the main thread, then acts on the code.
     * "0" refreshes the window, "707" and "808" open a blocking dialog with false, "707.1" opens
     * one with true, and an empty or any other code is fatal.
     */
    private void SetupPage() {

        GLOBAL_SESSION.connection.ResetGlobals();
        StatusView(true, "Loading Parameters....");
        Observable.fromCallable(() -> {
            SparseArray<String> OUT = new SparseArray<>();
            try {
                publishStatus("Loading Parameters...");

                // The array from LoadLocalParameters replaces OUT. If a later step throws, the
                // catch below writes E-0006 and the error text over keys 0 and 1.
                OUT = GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
                if (GLOBAL_SESSION.SHARE_BRANCH == null) {
                    GLOBAL_SESSION.SHARE_BRANCH = GLOBAL_SESSION.myDB.getSYSBRSHARE(GLOBAL_SESSION.ACCOUNT_COMPANY, GLOBAL_SESSION.ACCOUNT_BRANCH);
                    // When no share record is stored for the account's company and branch, a blank
                    // one is made with SHSTK set to the session branch. SHARE_BRANCH is therefore
                    // not null once this step succeeds, and RefreshWindow and SyncStock rely on
                    // that.
                    if (GLOBAL_SESSION.SHARE_BRANCH == null) {
                        GLOBAL_SESSION.SHARE_BRANCH = new SYSBRSHARE();
                        GLOBAL_SESSION.SHARE_BRANCH.SHSTK = session.BRANCH;
                    }
                }
            } catch (Exception e) {
                e.fillInStackTrace();
                OUT.put(0, "E-0006");
                OUT.put(1, e.getMessage());
            }
            return OUT;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                               @Override
                               public void onSubscribe(@NonNull Disposable d) {
                                   disposables.add(d);
                               }

                               @Override
                               public void onNext(@NonNull SparseArray<String> OUT) {
                                   StatusView(false, "");
                                   String Code;
                                   String Message;
                                   try {
                                       Code = OUT.get(0);
                                       Message = OUT.get(1);
                                       // A missing key 0 leaves Code null, so isEmpty throws and
                                       // the catch reports an EXCEPTION error.
                                       if (Code.isEmpty()) {
                                           FatalError("EMPTY_CODE", Message);
                                       } else if (Code.equalsIgnoreCase("0")) {
                                           RefreshWindow();
                                       } else {
                                           if (Code.equalsIgnoreCase("707") || Code.equalsIgnoreCase("808")) {
                                               BlockDialog(Message, false);
                                           } else if (Code.equalsIgnoreCase("707.1")) {
                                               BlockDialog(Message, true);
                                           } else {
                                               FatalError(Code, Message);
                                           }
                                       }
                                   } catch (Exception e) {
                                       FatalError("EXCEPTION", e.getMessage());
                                   }
                               }

                               @Override
                               public void onError(@NonNull Throwable e) {
                                   FatalError(e.getMessage(), true);

                               }

                               @Override
                               public void onComplete() {
                               }
                           }
                );

    }

    /**
     * Creates a counter for the chosen batch. A local document number comes first, then the
     * server's counter ID. On success the counter is stored, the trolley is emptied and the user
     * is asked to update the stock master.
     */
    private void GenerateCounterID(String BatchNo, String EXTRACT_SELECTION, String CounterName) {
        StatusView(true, "Getting Counter ID...");

        Observable.fromCallable(() -> {
                    SparseArray<String> OUT = new SparseArray<>();
                    String LocalNumber;
                    try {

                        GLOBAL_SESSION.connection.ResetGlobals();
                        // A null SysNumbers means no local number could be made. The server is
                        // then not contacted and E-0005 is returned.
                        SysNumbers sysNumbers = GLOBAL_SESSION.myDB.GenerateLocalDocNo("STK", "COUNT", "SYS", "SYS");
                        if (sysNumbers != null) {
                            LocalNumber = String.valueOf(sysNumbers.Number);
                            OUT = GLOBAL_SESSION.connection.GenerateCounterID(session.CO, session.BRANCH, CounterName, BatchNo);
                            // The local number is put after the server call, so it sits at key 3
                            // whatever the server's array holds. Key 2 is read as the new counter
                            // ID.
                            OUT.put(3, LocalNumber);
                        } else {
                            OUT.put(0, "E-0005");
                            OUT.put(1, "Failed To Generate Local Number!!");
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        OUT.put(0, "E-0006");
                        OUT.put(1, e.getMessage());
                    }
                    return OUT;
                }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                               @Override
                               public void onSubscribe(@NonNull Disposable d) {
                                   disposables.add(d);
                               }

                               @Override
                               public void onNext(@NonNull SparseArray<String> OUT) {
                                   StatusView(false, "");
                                   String Code, Message, LocalNumber;
                                   int NEWCOUNTERID;

                                   try {
                                       Code = Utils.Number_Map_String(OUT, 0);
                                       Message = Utils.Number_Map_String(OUT, 1);
                                       // The counter ID is parsed from key 2. A result of zero or
                                       // below, for example a missing or non-numeric value, is
                                       // treated as "Failed To Generate Counter ID".
                                       NEWCOUNTERID = Utils.String2Int(Utils.Number_Map_String(OUT, 2));
                                       LocalNumber = Utils.Number_Map_String(OUT, 3);
                                       if (Code.isEmpty()) {
                                           FatalError("EMPTY_CODE", Message, true);
                                       } else if (Code.equalsIgnoreCase("0")) {
                                           if (NEWCOUNTERID > 0) {
                                               // Stores the counter name, batch, local number,
                                               // extract selection and counter ID in the app-named
                                               // preferences. SaveRecord resets these same keys
                                               // when the count is finished.
                                               SharedPreferences sharedpreferences = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                               SharedPreferences.Editor e_Editor = sharedpreferences.edit();
                                               e_Editor.putString("CURRENT_COUNTERNAME", CounterName);
                                               e_Editor.putString("CURRENT_BATCHNO", BatchNo);
                                               e_Editor.putString("CURRENT_LOCALNO", LocalNumber);
                                               e_Editor.putString("CURRENT_EXTRACT_SELECTION", EXTRACT_SELECTION);
                                               e_Editor.putInt("CURRENT_COUNTER_ID", NEWCOUNTERID);
                                               e_Editor.apply();
                                               // Empties the trolley groups and items, so the new
                                               // counter starts with no scanned items left from an
                                               // earlier count.
                                               sDB.clearTrolleyGroup();
                                               sDB.clearTrolley();
                                               // The session is rebuilt before RefreshWindow so
                                               // that the refresh sees the new batch and counter
                                               // and shows the scanning buttons.
                                               session = new LOCAL_SESSION(curActivity);
                                               RefreshWindow();
                                               UploadStock();
                                           } else {
                                               FatalError("NULL_COUNTER", "Failed To Generate Counter ID!!", true);
                                           }
                                       } else {
                                           FatalError(Code, Message, true);
                                       }
                                   } catch (Exception e) {
                                       FatalError("EXCEPTION", e.getMessage());
                                   }
                               }

                               @Override
                               public void onError(@NonNull Throwable e) {
                                   FatalError(e.getMessage(), true);

                               }

                               @Override
                               public void onComplete() {
                               }
                           }
                );

    }

    /**
     * Finishes the current count. It saves the header, pages and counts locally, uploads the
     * counts in chunks of 50, and on success marks the header with status "9" and clears the
     * stored counter and trolley. Any failure keeps the counter, so the reset can be tried again.
     */
    private void SaveRecord() {
        StatusView(true, "Please Wait....");
        Observable.fromCallable(() -> {
                    SparseArray<String> OUT = new SparseArray<>();
                    try {
                        publishStatus("Getting Items...");
                        GLOBAL_SESSION.connection.ResetGlobals();
                        List<TrolleyItem> items = sDB.getGroupTrolleyItems();
                        // The local database reports errors through DBERROR instead of throwing,
                        // so it is checked after each read and stops the save with E-LOCAL.
                        if (!sDB.DBERROR.isEmpty()) {
                            OUT.put(0, "E-LOCAL");
                            OUT.put(1, sDB.DBERROR);
                            return OUT;
                        }
                        List<ComboItem> Groups = sDB.getTrolleyGroups("ASC");
                        if (!sDB.DBERROR.isEmpty()) {
                            OUT.put(0, "E-LOCAL");
                            OUT.put(1, sDB.DBERROR);
                            return OUT;
                        }
                        publishStatus("Saving Local...");
                        // HEADER starts with status "0" while saving; onNext changes it to "9"
                        // only after the upload succeeded.
                        HEADER = new STKTakeHead();
                        HEADER.Branch = session.BRANCH;
                        HEADER.CO = session.CO;
                        HEADER.BatchNo = session.CURRENT_BATCHNO;
                        HEADER.LocalNumber = session.CURRENT_LOCALNO;
                        HEADER.ExtractSelection = session.CURRENT_EXTRACT_SELECTION;
                        HEADER.CounterID = String.valueOf(session.CURRENT_COUNTER_ID);
                        HEADER.CounterName = session.CURRENT_COUNTERNAME;
                        HEADER.Status = "0";
                        boolean res = GLOBAL_SESSION.myDB.updateSTKTakeHead(HEADER);
                        if (res) {
                            // Deletes this counter's local pages before rewriting them, so saving
                            // the same counter again replaces rows instead of adding duplicates.
                            GLOBAL_SESSION.myDB.deleteSTKTakePages_Local(session.CO, session.BRANCH, session.CURRENT_LOCALNO, session.CURRENT_COUNTER_ID);
                            for (ComboItem Group : Groups) {
                                ComboItem Page = new ComboItem();
                                Page.subtext3 = session.BRANCH;
                                Page.subtext2 = session.CO;
                                Page.subtext4 = session.CURRENT_BATCHNO;
                                Page.subtext6 = session.CURRENT_LOCALNO;
                                Page.subtext1 = Group.subtext1;
                                Page.subtext5 = String.valueOf(session.CURRENT_COUNTER_ID);
                                res = GLOBAL_SESSION.myDB.updateSTKTakePage(Page);
                                if (res) {
                                    // Each page's earlier local counts are removed once the page
                                    // is saved, and the loop below inserts the current counts, so
                                    // they replace what was there.
                                    GLOBAL_SESSION.myDB.deleteSTKTakeCount_Local(session.CO, session.BRANCH, session.CURRENT_LOCALNO, session.CURRENT_COUNTER_ID, Group.subtext1);
                                } else {
                                    OUT.put(0, "LOCAL_E");
                                    OUT.put(1, "Failed To Save Stock Take Page!!");
                                    return OUT;
                                }
                            }
                            for (TrolleyItem item : items) {
                                STKTakeCounts count = new STKTakeCounts();
                                count.Branch = session.BRANCH;
                                count.CO = session.CO;
                                count.BATCHNO = Utils.String2Int(session.CURRENT_BATCHNO);
                                count.LocalNumber = session.CURRENT_LOCALNO;
                                count.PageNo = item.getGroup();
                                count.CounterID = session.CURRENT_COUNTER_ID;
                                count.STOCKCODE = item.getStockCode();
                                count.LINKCODE = item.getLinkCode();
                                count.SIZECODE = item.SizeCode;
                                count.BARCODE = item.getBarcode();
                                count.PACKSIZE = item.getPackSize();
                                count.STOCKTYPE = item.getStockType();
                                count.DESCRIPTION = item.getDescription1();
                                count.UNITS = item.getUnits();
                                count.COUNT_QTY = item.getQuantity();
                                res = GLOBAL_SESSION.myDB.updateSTKTakeCount(count);
                                // The first count that fails to save stops everything with
                                // LOCAL_E, before any upload starts.
                                if (!res) {
                                    OUT.put(0, "LOCAL_E");
                                    OUT.put(1, "Failed To Save Stock Take Count!!");
                                    return OUT;
                                }
                            }
                            //SAVE TO ONLINE

                            String LOOP_ERR = "";
                            int LOOPCOUNT = 0;
                            // Uploads in chunks of LEN items. With 120 items: next 50 gives 0..50,
                            // then next 100 gives 50..100, then next 150 is clamped to 120 and
                            // gives 100..120, and offset 150 ends the loop. With no items the loop
                            // does not run and the save counts as a success.
                            int offset = 0, LEN = 50;
                            publishStatus("Saving Server...");
                            while (offset < items.size()) {
                                int next = offset + LEN;
                                int e = (items.size() - 1 < next) ? items.size() : next;
                                List<TrolleyItem> SEC = e > 0 ? items.subList(offset, e) : new ArrayList<>();
                                if (!SEC.isEmpty()) {
                                    // Every chunk sends all groups together with a subList view of
                                    // the items. LOOPCOUNT is passed as the chunk index, starting
                                    // at 0.
                                    OUT = GLOBAL_SESSION.connection.SaveTakeCount(session.CO, session.BRANCH, HEADER.CounterName, HEADER.BatchNo, false, Utils.String2Int(HEADER.CounterID), Groups, SEC, "Y", LOOPCOUNT, true);
                                    if (!Utils.Number_Map_String(OUT, 0).equalsIgnoreCase("0")) {
                                        // The first failed chunk stops the upload; chunks already
                                        // sent stay sent and LOOP_ERR carries the server's
                                        // message.
                                        LOOP_ERR = "Oops:Failed To Save Counts.<br/>" + Utils.Number_Map_String(OUT, 1);
                                        break;
                                    } else {
                                        LOOPCOUNT++;
                                    }
                                    // The value 1 only affects the progress figure, because offset
                                    // is then set to next. The percent uses the chunk's start:
                                    // with 120 items it reads 0.83%, then 41.67%, then 83.33%.
                                    if (offset == 0) offset = 1;
                                    publishStatus("Saving <br/>" + "Loop #<b>" + LOOPCOUNT + "</b><br/><h3>" + Utils.formatDecimal(Utils.sg_RoundTo((float) (offset) / (float) (items.size()) * 100f, 2)) + "%...</h3>");

                                }
                                offset = next;

                            }
                            if (LOOP_ERR.isEmpty()) {
                                OUT.put(0, "0");
                                OUT.put(1, "Counts Saved!!");
                            } else {
                                OUT.put(0, "E-0006");
                                OUT.put(1, LOOP_ERR);
                            }
                        } else {
                            OUT.put(0, "LOCAL_E");
                            OUT.put(1, "Failed To Save Stock Take Header!!");
                        }

                        if (Utils.Number_Map_String(OUT, 0).equalsIgnoreCase("12")) {
                            OUT.put(0, "0");
                            OUT.put(1, Utils.Number_Map_String(OUT, 1));
                        }

                    } catch (Exception e) {
                        e.fillInStackTrace();
                        OUT.put(0, "E-0006");
                        OUT.put(1, e.getMessage());
                    }
                    return OUT;
                }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> STATUS) {
                        StatusView(false, "");
                        if (STATUS != null) {

                            if (Utils.Number_Map_String(STATUS, 0).equalsIgnoreCase("0")) {
                                SharedPreferences sharedpreferences;
                                SharedPreferences.Editor e_Editor;
                                HEADER.Status = "9";
                                // The batch header update must succeed before the counter is
                                // forgotten; otherwise an error is shown and the stored counter
                                // stays.
                                boolean res = GLOBAL_SESSION.myDB.updateSTKTakeHead_batch(HEADER);
                                if (res) {
                                    sharedpreferences = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                    e_Editor = sharedpreferences.edit();
                                    e_Editor.putString("CURRENT_COUNTERNAME", "");
                                    e_Editor.putString("CURRENT_BATCHNO", "");
                                    e_Editor.putString("CURRENT_LOCALNO", "");
                                    // Clears the batch, local number, counter name and counter ID,
                                    // and sets the extract selection back to "A". RefreshWindow
                                    // then finds no batch and opens batch selection for the next
                                    // count.
                                    e_Editor.putString("CURRENT_EXTRACT_SELECTION", "A");
                                    e_Editor.putInt("CURRENT_COUNTER_ID", 0);
                                    e_Editor.apply();
                                    sDB.clearTrolleyGroup();
                                    sDB.clearTrolley();
                                    session = new LOCAL_SESSION(curActivity);
                                    RefreshWindow();
                                } else {
                                    ErrorDialog("Failed To Save Stock Take Header!!");
                                }
                            } else {
                                ErrorDialog(Utils.Number_Map_String(STATUS, 1));
                            }
                        } else {
                            ErrorDialog("<h1>Syntax Error, Please Try Again!!<h1>");
                            StatusView(false, "");
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());

                    }

                    @Override
                    public void onComplete() {
                    }
                }
        );

    }

    /**
     * Downloads the stock file for the given types from the server, then the stock rolls, then the
     * stock take summary. The filters text is built on the main thread and shown with the success
     * message.
     */
    private void SyncStock(String[] STKTYPE) {
        StringBuilder Filters = new StringBuilder();

        Filters.append("BATCH NO: <strong>").append(session.CURRENT_BATCHNO).append("</strong><br/>");
        Filters.append("COMPANY CODE: <strong>").append(session.CO).append("</strong><br/>");
        Filters.append("BRANCH CODE: <strong>").append(GLOBAL_SESSION.SHARE_BRANCH.SHSTK).append("</strong><br/>");
        Filters.append("STOCK TYPES: <strong>").append(Arrays.toString(STKTYPE)).append("</strong><br/>");
        StatusView(true, "Please Wait....");
        Observable.fromCallable(() -> {
                    SparseArray<String> OUT = new SparseArray<>();
                    try {
                        GLOBAL_SESSION.connection.ResetGlobals();
                        List<TakeStockFile> localSTK = new ArrayList<>();
                        String[] BRANCH = {};

                        publishStatus("Getting Local File...");
                        // The local stock file is emptied once, before any type is fetched. Rows
                        // written before a later error stay in it.
                        GLOBAL_SESSION.myDB.clearTakeStockFile();// Clear all
                        int i = 0;
                        int IMPORTEDFILES = 0;
                        String LOOP_ERR = "";
                        while (i < STKTYPE.length) {
                            String TYPE = STKTYPE[i];
                            // TOTALPAGES starts at 1 and is replaced by the connection's page
                            // count after each page. Page 2 is therefore requested only when the
                            // server reports more than one page.
                            int TOTALPAGES = 1, PAGECOUNTER = 1;
                            do {
                                // Until the page count is known the label shows "1*"; afterwards
                                // it reads like "2/3".
                                String LOOP_MSG = "Downloading Stock File From [" + session.BRANCH + "] [<b>Stock Type: " + TYPE + "</b>] Page [<b>" + PAGECOUNTER + ((TOTALPAGES > 1) ? ("/" + TOTALPAGES) : ("*")) + "</b>]...";
                                publishStatus(LOOP_MSG);
                                // Pages of up to 5000 rows for one stock type at a time. The
                                // callback adds the connection's progress text under the page
                                // label.
                                localSTK = GLOBAL_SESSION.connection.GetAllStockTake(session.CO, session.BRANCH, new String[]{TYPE}, session.CURRENT_BATCHNO, BRANCH, PAGECOUNTER, 5000, true, msg -> {
                                    try {
                                        publishStatus(LOOP_MSG + "<br/><br/>" + msg);
                                    } catch (Exception e) {
                                        e.fillInStackTrace();
                                    }
                                });
                                if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                    LOOP_ERR += GLOBAL_SESSION.connection.ErrorMessage + "<br/>";
                                    // An error ends only this type's page loop: the outer loop
                                    // goes on to the next type and the messages pile up in
                                    // LOOP_ERR. For example, if N fails on page 2, K and E are
                                    // still fetched, the rolls are skipped and the result is
                                    // E-ERR.
                                    break;
                                } else {
                                    IMPORTEDFILES += localSTK.size();
                                    if (!localSTK.isEmpty()) {
                                        GLOBAL_SESSION.myDB.createTakeStockFile(localSTK);
                                    }
                                }
                                TOTALPAGES = GLOBAL_SESSION.connection.TOTAL_PAGES;
                                PAGECOUNTER += 1;
                            } while (PAGECOUNTER <= TOTALPAGES);
                            i += 1;
                        }
                        if (LOOP_ERR.isEmpty()) {

                            // Get Rolls
                            int TOTALPAGES = 1, PAGE = 1;
                            publishStatus("Downloading Stock Rolls...");
                            sDB.clearSTKRolls();//Clear Rolls
                            do {
                                // The first argument is true only for page 1; the rolls table was
                                // already emptied just before this loop.
                                List<STKMstRolls> rolls = GLOBAL_SESSION.connection.GetStockRolls(PAGE == 1, session.CO, session.BRANCH, "", "", PAGE, 5000, true);
                                if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                    LOOP_ERR += GLOBAL_SESSION.connection.ErrorMessage + "<br/>";
                                    break;
                                } else if (!rolls.isEmpty()) {
                                    sDB.createSTKRolls(rolls);
                                }
                                TOTALPAGES = GLOBAL_SESSION.connection.TOTAL_PAGES;
                                PAGE++;
                            } while (PAGE <= TOTALPAGES);

                        }

                        if (LOOP_ERR.isEmpty()) {
                            // With nothing imported, the summary download is skipped and the
                            // result is still "0", with "0 Files Imported".
                            if (IMPORTEDFILES > 0) {
                                runOnUiThread(() -> publishStatus("Downloading Stock Take Summary..."));
                                List<ComboItem> COM = GLOBAL_SESSION.connection.GetAllTakeSummary(session.CO, session.BRANCH, session.CURRENT_BATCHNO, 0, 0, false, msg -> publishStatus(msg));

                                // A failed summary keeps the stored one.
                                if (GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                    GLOBAL_SESSION.myDB.clearSTKTakeSummary();
                                    GLOBAL_SESSION.myDB.createSTKTakeSummary(COM);
                                    OUT.put(0, "0");
                                    OUT.put(1, "<strong>" + IMPORTEDFILES + "</strong> Files Imported");
                                } else {
                                    OUT.put(0, "E-ERR");
                                    OUT.put(1, GLOBAL_SESSION.connection.ErrorMessage.toString());
                                }
                            } else {
                                OUT.put(0, "0");
                                OUT.put(1, "<strong>" + 0 + "</strong> Files Imported");
                            }
                        } else {
                            OUT.put(0, "E-ERR");
                            OUT.put(1, LOOP_ERR);
                        }

                    } catch (Exception e) {
                        e.fillInStackTrace();
                        OUT.put(0, "E-0006");
                        OUT.put(1, e.getMessage());
                    }
                    return OUT;
                }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                               @Override
                               public void onSubscribe(@NonNull Disposable d) {
                                   disposables.add(d);
                               }

                               @Override
                               public void onNext(@NonNull SparseArray<String> OUT) {
                                   StatusView(false, "");
                                   if (OUT != null) {
                                       if (Utils.Number_Map_String(OUT, 0).equalsIgnoreCase("0")) {
                                           // The success dialog shows the imported count followed
                                           // by the filters, that is batch, company, share branch
                                           // and stock types.
                                           SuccessDialog(Utils.Number_Map_String(OUT, 1) + "<br/><h3>Filters:</h3>" + Filters);
                                           RefreshWindow();
                                       } else {
                                           ErrorDialog("Error:[" + Utils.Number_Map_String(OUT, 1) + "]");
                                       }
                                   } else {
                                       ErrorDialog("<h1>Syntax Error, Please Try Again!!<h1>");
                                   }
                               }

                               @Override
                               public void onError(@NonNull Throwable e) {
                                   FatalError(e.getMessage(), true);
                               }

                               @Override
                               public void onComplete() {
                               }
                           }
                );
    }

    /**
     * Imports a stock file picked on the device into the local stock file. It then downloads a
     * fresh stock take summary. A JSON file must hold CODE "0" and a RESULT array; any other file
     * is read as CSV.
     */
    private void SyncStockFile(Uri URI) {
        StatusView(true, "Please Wait....");
        Observable.fromCallable(() -> {
                    SparseArray<String> OUT = new SparseArray<>();
                    try {
                        GLOBAL_SESSION.connection.ResetGlobals();

                        // The extension comes from the copied file, named as the picked file, and
                        // keeps its dot, so "stock.json" gives ".json"; a document link's path
                        // need not hold the name. Any extension other than .json is read as CSV.
                        File f = FileUtil.from(curActivity, URI);
                        // A file name with no dot makes lastIndexOf return -1, so substring
                        // throws, and the outer catch reports E-0006.
                        String Extension = f.getName().substring(f.getName().lastIndexOf("."));
                        StringBuilder ERRORMESSAGE = new StringBuilder();
                        if (Extension.equalsIgnoreCase(".json")) {
                            //JSON
                            publishStatus("Reading File[" + f.getPath() + "]...");
                            String FILECONTENT = Utils.getStringFromFile(f.getPath());
                            JSONObject OBJECT = new JSONObject(FILECONTENT);
                            // On CODE "0", a copy of the whole object is written to a Genesis
                            // folder on external storage, named after the account branch. A
                            // failure there is ignored and the import goes on.
                            if (OBJECT.getString("CODE").equalsIgnoreCase("0")) {
                                try {
                                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                                    File folder = new File(path + File.separator + "Genesis");
                                    if (!folder.exists()) {
                                        folder.mkdir();
                                    }
                                    File myFile = new File(folder, GLOBAL_SESSION.ACCOUNT_BRANCH + ".json");
                                    Writer output = null;
                                    // Assume default encoding.
                                    output = new BufferedWriter(new FileWriter(myFile));
                                    output.write(OBJECT.toString());
                                    output.close();

                                } catch (Exception e) {
                                    e.fillInStackTrace();
                                }

                                // A RESULT that is not an array imports nothing yet still counts
                                // as success. A missing RESULT throws JSONException, which the
                                // outer catch turns into E-0006.
                                if (OBJECT.get("RESULT") instanceof JSONArray) {
                                    org.json.JSONArray JSON_RESULT = OBJECT.getJSONArray("RESULT");
                                    for (int n = 0; n < JSON_RESULT.length(); n++) {
                                        JSONObject JSON = JSON_RESULT.getJSONObject(n);
                                        if (JSON != null) {
                                            TakeStockFile stk = JSONObjectConvert.JSON2STOCKTAKEFILE(JSON);
                                            // Rows are updated one by one and the table is not
                                            // emptied first, unlike SyncStock. Empty codes and
                                            // header words such as "BARCODE" or "CODE" are
                                            // skipped.
                                            if (!stk.CODE.isEmpty() && !stk.CODE.equalsIgnoreCase("BARCODE") && !stk.CODE.equalsIgnoreCase("CODE")) {
                                                publishStatus("<b>[" + URI.getPath() + "]</b><br/>Stock<br/>Updating [" + stk.CODE + "]" + stk.DESCRIPTION + "...");
                                                GLOBAL_SESSION.myDB.updateTakeStockFile(stk);
                                            }
                                        }
                                    }
                                }

                            } else {
                                // Builds the error from CODE and MESSAGE, with a fixed message
                                // when MESSAGE is empty. A missing MESSAGE key throws instead,
                                // which ends in E-0006.
                                if (!OBJECT.getString("MESSAGE").isEmpty()) {
                                    ERRORMESSAGE.append("CODE: <b>").append(OBJECT.getString("CODE")).append("</b><br>");
                                    ERRORMESSAGE.append("MESSAGE: <b>").append(OBJECT.getString("MESSAGE")).append("</b>");
                                } else {
                                    ERRORMESSAGE.append("CODE: <b>").append(OBJECT.getString("CODE")).append("</b><br>");
                                    ERRORMESSAGE.append("MESSAGE: <b>").append("[CLOUD] Failed To Get Message!!").append("</b>");
                                }

                            }
                        } else {
                            try (CSVReader reader = new CSVReader(new FileReader(f))) {
                                String[] csvLine;
                                while ((csvLine = reader.readNext()) != null) {
                                    try {
                                        // Only rows with at least three columns are used, as code,
                                        // description and pack size, and extra columns are
                                        // ignored. For example "6001,Milk,1L" is imported, while a
                                        // header row "CODE,DESC,PACK" is skipped.
                                        if (csvLine.length >= 3) {
                                            TakeStockFile stk = new TakeStockFile();
                                            stk.CODETYPE = "";
                                            stk.CODE = csvLine[0];
                                            stk.DESCRIPTION = csvLine[1];
                                            stk.PACKSIZE = csvLine[2];
                                            if (!stk.CODE.isEmpty() && !stk.CODE.equalsIgnoreCase("BARCODE") && !stk.CODE.equalsIgnoreCase("CODE")) {
                                                publishStatus("<b>[" + f.getPath() + "]</b><br/>Stock<br/>Updating [" + stk.CODE + "]" + stk.DESCRIPTION + "...");
                                                GLOBAL_SESSION.myDB.updateTakeStockFile(stk);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A bad row is logged and skipped, so one broken line does
                                        // not stop the import.
                                        Log.e("MainActivity", "CSV row error", e);
                                    }
                                }
                            }
                        }

                        // Only an import without a file error goes on to the summary; a JSON CODE
                        // other than "0" returns code 99 with the built message.
                        if (ERRORMESSAGE.toString().isEmpty()) {
                            publishStatus("Downloading Stock Take Summary...");
                            List<ComboItem> COM = GLOBAL_SESSION.connection.GetAllTakeSummary(session.CO, session.BRANCH, session.CURRENT_BATCHNO, 0, 0, false, msg -> publishStatus(msg));
                            // A failed summary keeps the stored one and is reported.
                            if (GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                GLOBAL_SESSION.myDB.clearSTKTakeSummary();
                                GLOBAL_SESSION.myDB.createSTKTakeSummary(COM);
                                OUT.put(0, "0");
                                OUT.put(1, "Done");
                            } else {
                                OUT.put(0, "E-ERR");
                                OUT.put(1, GLOBAL_SESSION.connection.ErrorMessage.toString());
                            }

                        } else {
                            OUT.put(0, "99");
                            OUT.put(1, ERRORMESSAGE.toString());
                        }


                    } catch (Exception e) {
                        e.fillInStackTrace();
                        OUT.put(0, "E-0006");
                        OUT.put(1, e.getMessage());
                    }
                    return OUT;
                }
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                               @Override
                               public void onSubscribe(@NonNull Disposable d) {
                                   disposables.add(d);
                               }

                               @Override
                               public void onNext(@NonNull SparseArray<String> OUT) {
                                   StatusView(false, "");
                                   if (OUT != null) {

                                       // Success shows "Done" and refreshes the window; any other
                                       // code shows its key-1 message inside brackets.
                                       if (Utils.Number_Map_String(OUT, 0).equalsIgnoreCase("0")) {
                                           SuccessDialog("Done");
                                           RefreshWindow();
                                       } else {
                                           ErrorDialog("Error:[" + Utils.Number_Map_String(OUT, 1) + "]");
                                       }
                                   } else {
                                       ErrorDialog("<h1>Syntax Error, Please Try Again!!<h1>");
                                   }
                               }

                               @Override
                               public void onError(@NonNull Throwable e) {
                                   FatalError(e.getMessage(), true);
                               }

                               @Override
                               public void onComplete() {
                               }
                           }
                );
    }

}
