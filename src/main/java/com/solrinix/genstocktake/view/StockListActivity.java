/*
 * Lists the locally stored stock-take file records that match a search word and, in select mode,
 * returns the tapped record to the caller. It also refreshes the local data in one of three ways:
 * a paged server download of every stock type followed by stock rolls and the stock-take summary,
 * an import from a picked JSON or CSV file, or a summary-only download. Each background job runs
 * its callable on the RxJava io scheduler. It packs its outcome into a SparseArray, with key 0
 * holding a status code and key 1 holding a message, and the main thread turns that into a dialog.
 * The jobs share GLOBAL_SESSION.connection, whose ErrorMessage and TOTAL_PAGES they read after
 * each call, and each job begins with ResetGlobals. The network-status receiver and service run
 * only between onResume and onPause.
 */
package com.solrinix.genstocktake.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.FileUtil;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.JSONObjectConvert;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.STKMstRolls;
import com.solrinix.genesis_core.model.TakeStockFile;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genstocktake.R;
import com.solrinix.genstocktake.SplashActivity;
import com.solrinix.genstocktake.control.SQLliteDB;
import com.solrinix.genstocktake.view.widget.RecyclerStockTakeFileAdapter;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen over the local stock-take file table, with server and file import actions; onCreate must
 * finish its setup before any list or sync job runs, because those jobs touch the views and the
 * session it prepares.
 */
public class StockListActivity extends MyAppActivity {

    /**
     * Set to this in onCreate and used as the Context inside lambdas, dialogs and the receiver; it
     * is null until then.
     */
    private MyAppActivity curActivity = null;
    /**
     * Comes from the "SELECTABLE" extra and defaults to true; it picks the header wording and
     * decides whether tapping a row returns it to the caller.
     */
    private boolean SELECTABLE = true;
    /**
     * Search term handed to searchTakeStockFile; it starts from the "WORD" extra and is replaced
     * by the trimmed edit-box text whenever the user presses Enter or Search.
     */
    private String query = "";

    /**
     * Stock types that SyncStock downloads one after another, in this order, each with its own
     * page loop.
     */
    String[] stktype=new String[]{"C","N","K","E"};

    private RecyclerView listDoc;
    private TextInputEditText edtWords;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerStockTakeFileAdapter objAdapter;
    TextView txtFooter;
    private LOCAL_SESSION session;
    private SQLliteDB sDB;
    private View EmptyView;
    private TextView MessageEmpty;
    private ImageView imgLogo;
    /**
     * Tracks registration so the receiver is registered at most once and unregistered only while
     * registered; unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    /**
     * Every subscription is added here in onSubscribe, and onDestroy clears it, which disposes
     * them all so results no longer reach this activity's views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Swaps the header logo between the cloud and crossed-cloud drawables on each "network_status"
     * broadcast, using the "server_reachable" extra; a missing extra counts as false and shows the
     * crossed cloud.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no intent or no action are ignored, so the equalsIgnoreCase call
            // below never sees null.
            if (intent == null || intent.getAction() == null) return;

            if (intent.getAction().equalsIgnoreCase("network_status")) {
                boolean reachable = intent.getBooleanExtra("server_reachable", false);
                if (reachable) {
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                } else {
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                }
            }
        }
    };

    /**
     * Ends the screen with RESULT_OK and Status "0" but no TAKESTOCKFILE extra, so the caller can
     * tell that nothing was picked.
     */
    private void Out() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Status", "0");
        setResult(RESULT_OK, returnIntent);
        curActivity.finish();
    }

    /**
     * Reads the launch extras, and reinitialises the global session when it reports NeedsRestart.
     * That step needs session to be set first, which onCreate does. It also runs again when a
     * sub-form returns Status "xx".
     */
    private void DB_INI() {
        Bundle objExtra = getIntent().getExtras();
        if (objExtra != null) {
            // Each extra is read only when its key is present, so an absent key keeps the field
            // default ("" for query, true for SELECTABLE).
            if (objExtra.containsKey("WORD"))
                query = objExtra.getString("WORD");
            if (objExtra.containsKey("SELECTABLE"))
                SELECTABLE = objExtra.getBoolean("SELECTABLE");
        }
        if (GLOBAL_SESSION.NeedsRestart()) {
            // Runs ini before LoadLocalParameters, using the local session's APP_ID for the first
            // call and USERCODE for the second.
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    private void loadFooter_Controls() {
        txtFooter = findViewById(R.id.txtFooter);
    }

    /**
     * Sets up the header. DB_INI must run first because the title depends on SELECTABLE, for
     * example "Select Offline Stock" versus "View Offline Stock". The logo gets its first state
     * from Utils.isNetworkConnected, and the receiver updates it after onResume.
     */
    protected void loadHeader_Controls() {
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml((SELECTABLE ? "Select" : "View") + " Offline Stock"));

        ImageButton btn_Power = findViewById(R.id.btnPower);
        btn_Power.setOnClickListener(view -> Out());

        // imgLogo must be assigned here before onResume registers the receiver, since onReceive
        // writes to it.
        imgLogo =  findViewById(R.id.imgLogo);
        if (Utils.isNetworkConnected(curActivity)) {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        } else {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }
        imgLogo.setOnClickListener(view -> Utils.OpenAbout(curActivity, ""));
    }

    /**
     * Looks up the empty-state views that ShowRecords toggles; it must run before
     * loadMain_Controls, whose first RefreshMethod can call ShowRecords.
     */
    private void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imgEmpty =findViewById(R.id.imgEmpty);
    }

    /**
     * Shows exactly one of the list and the empty form: the list when show_records is true,
     * otherwise the "No Record Found!!" panel.
     */
    private void ShowRecords(boolean show_records) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (show_records) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the buttons, list, pull-to-refresh and search box, then puts query into the box and
     * starts the first load. Because of that load, txtFooter and the empty views must already be
     * looked up, which onCreate's call order ensures.
     */
    private void loadMain_Controls() {
        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);

        final Button btnSyncStk= findViewById(R.id.btnSync);

        final Button btnClearStk= findViewById(R.id.btnClear);
        // Deletes every local stock-take file row on the main thread, reports success and reloads,
        // so the list then shows as empty.
        btnClearStk.setOnClickListener(view -> {
            GLOBAL_SESSION.myDB.clearTakeStockFile();
            SuccessDialog("Cleared!");
            RefreshMethod();
        });

        btnSyncStk.setOnClickListener(view ->
            SyncStock_Dialog()
        );

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // The swipe spinner is hidden at once; the load shows its own progress through StatusView
        // instead.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        // Only a key-down of Enter, numpad Enter or Search runs a search, and returning true
        // consumes it. Every other key returns false and reaches the field as usual.
        edtWords.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (((keyCode == KeyEvent.KEYCODE_ENTER)
                    || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                    || (keyCode == KeyEvent.KEYCODE_SEARCH)))) {
                // getText returning null would throw here. The trimmed text, which may be "",
                // becomes the new query.
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod();
                return true;
            }
            return false;
        });
        // setText does not go through the key listener, so filling the box here starts no search
        // of its own; the explicit RefreshMethod call below does the load.
        edtWords.setText(query);
        RefreshMethod();
        edtWords.requestFocus();
    }



    /**
     * Offers the three refresh sources. File opens the system chooser, and its result arrives in
     * launchActivity's default branch. Server runs SyncStock over every stock type. Summary runs
     * SyncStockSummary. Closing the dialog reloads the list.
     */
    void SyncStock_Dialog() {
        final BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_sync_stock);

        final TextView title = dialog.findViewById(R.id.title);

        final Button btnFile = dialog.findViewById(R.id.btnFile);
        final Button btnServer = dialog.findViewById(R.id.btnServer);
        final Button btnSTKSummaryServer = dialog.findViewById(R.id.btnSTKSummaryServer);
        final ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view -> {
            dialog.dismiss();
            RefreshMethod();
        });

        btnFile.setOnClickListener(view -> {
            dialog.dismiss();
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Any MIME type can be picked; SyncStockFile later chooses JSON or CSV parsing from
            // the copied file's extension.
            i.setType("*/*");
            launchActivity.launch(Intent.createChooser(i, "Choose a File"));
        });


        btnServer.setOnClickListener(view -> {
            try {
                // The catch only covers starting the job. Failures inside the background callable
                // come back as a status in the results array and are shown by the observer.
                StatusView(true,"Updating Stock...");
                SyncStock(stktype);
            } catch (Exception ex) {
                Toast.makeText(curActivity, "Button Close: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed whether or not starting the job threw.
            dialog.dismiss();
        });

        btnSTKSummaryServer.setOnClickListener(view -> {
            try {
                StatusView(true,"Updating Stock Take Summary...");
                SyncStockSummary();
            } catch (Exception ex) {
                Toast.makeText(curActivity, "Button Close: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        });

        title.setText(Utils.fromHtml("Stock Master"));
        dialog.show();
    }



    /**
     * Setup order matters: curActivity and session must exist before DB_INI, and DB_INI must run
     * before the header reads SELECTABLE. Any exception during setup is shown with ErrorDialog
     * instead of ending the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_list);
        try {
            Binding(SplashActivity.class);
            curActivity = this;
            session = new LOCAL_SESSION(this);
            sDB = new SQLliteDB(this);
            DB_INI();

            loadHeader_Controls();

            loadEmpty_Controls();
            loadFooter_Controls();
            loadMain_Controls();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            ErrorDialog(ex.getMessage());
        }
    }

    /**
     * Registers the receiver once and then starts NetworkCheckService. If registration throws, the
     * early return skips starting the service.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!receiverRegistered) {
                try {
                    IntentFilter filter = new IntentFilter("network_status");

                    // From Android 13 (TIRAMISU) the overload with an export flag is used; older
                    // platforms only have the two-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        registerReceiver(networkStatusReceiver, filter, RECEIVER_EXPORTED);
                    } else {
                        registerReceiver(networkStatusReceiver, filter);
                    }

                    receiverRegistered = true;
                } catch (Exception ex) {
                    Log.e("StockListActivity", "onResume", ex);
                    return;
                }
            }

            startService(new Intent(this, NetworkCheckService.class));
        } catch (Exception ex) {
            Log.e("StockListActivity", "onResume", ex);
        }
    }

    /**
     * Undoes onResume: it unregisters the receiver and stops the service, so the logo only follows
     * broadcasts while the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (receiverRegistered) {
                unregisterReceiver(networkStatusReceiver);
                receiverRegistered = false;
            }

            stopService(new Intent(this, NetworkCheckService.class));
        } catch (Exception ex) {
            Log.e("StockListActivity", "onPause", ex);
        }
    }

    /**
     * Disposes any running list or sync subscription, and unregisters the receiver if it is still
     * registered, ignoring any failure.
     */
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

    /**
     * The superclass runs first, and then Out sets the "nothing picked" result and finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Out();
    }


    /**
     * Loads the rows matching query on the io thread and rebuilds the adapter on the main thread.
     * An exception inside the callable is swallowed and the empty list is returned, so a failed
     * search shows as "No Record Found!!".
     */
    private void RefreshMethod() {
        StatusView(true, "Loading Records...");
        Observable.fromCallable(() -> {
                    List<TakeStockFile> results = new ArrayList<>();
                    try {
                        // Clears the connection globals so the ErrorMessage check in onNext starts
                        // from this job's state.
                        GLOBAL_SESSION.connection.ResetGlobals();
                        publishStatus("Loading Stock...");
                        results = GLOBAL_SESSION.myDB.searchTakeStockFile(query);
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                    return results;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<TakeStockFile>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<TakeStockFile> list) {
                        StatusView(false, "");
                        try {
                            if (list != null) {
                                // The footer shows the row count, for example "Records <b>12</b>"
                                // for 12 rows.
                                txtFooter.setText(Utils.fromHtml("Records <b>" + list.size() + "</b>"));
                                objAdapter = new RecyclerStockTakeFileAdapter(list);
                                listDoc.setAdapter(objAdapter);
                                // The listener closes over this load's list, so position indexes
                                // the rows currently shown.
                                objAdapter.setOnClickListner((view, position) -> {
                                    TakeStockFile file=list.get(position);
                                    try {
                                        // A row with a non-empty CODE is returned only in select
                                        // mode, and in view mode the tap does nothing. A row with
                                        // an empty CODE shows "Invalid Stock!!". A null CODE
                                        // throws and is reported by the catch below.
                                        if (file!=null && !file.CODE.isEmpty()) {
                                            if (SELECTABLE) {
                                                Intent returnIntent = new Intent();
                                                returnIntent.putExtra("Status", "0");
                                                // The whole record goes back in the result intent,
                                                // which putExtra accepts only because TakeStockFile
                                                // is Parcelable or Serializable.
                                                returnIntent.putExtra("TAKESTOCKFILE", file);
                                                setResult(RESULT_OK, returnIntent);
                                                curActivity.finish();
                                            }
                                        } else {
                                            StatusView(false, "");
                                            Utils.MessageDialog(curActivity, "Error", "Invalid Stock!!", 1).show();
                                        }
                                    } catch (Exception ex) {
                                        StatusView(false, "");
                                        Utils.MessageDialog(curActivity, "Error", ex.getMessage(), 1).show();
                                    }
                                });
                                ShowRecords(!list.isEmpty());
                                // Any connection error is shown even when rows were found, after
                                // the list has been displayed.
                                if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                    ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                                }
                            } else {
                                ShowRecords(false);
                                StatusView(false, "");
                                ErrorDialog("Oops,Record not found!!<br>Retrieving Issue.");
                            }
                        } catch (Exception ex) {
                            ShowRecords(false);
                            StatusView(false, "");
                            ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // no-op
                    }
                });
    }

    /**
     * Replaces the local stock-take file table with a fresh server download for each type in
     * stktypes, 5000 rows per page. If no error occurs, it then reloads the stock rolls. If any
     * records arrived, it also replaces the summary. The HTML filters text is built first so the
     * success dialog can show the batch, company, branch and types used.
     */
    private void SyncStock(String[] stktypes) {
        StringBuilder filters = new StringBuilder();
        filters.append("BATCH NO: <strong>").append(session.CURRENT_BATCHNO).append("</strong><br/>")
                .append("COMPANY CODE: <strong>").append(session.CO).append("</strong><br/>")
                .append("BRANCH CODE: <strong>").append(GLOBAL_SESSION.SHARE_BRANCH.SHSTK).append("</strong><br/>")
                .append("STOCK TYPES: <strong>").append(Arrays.toString(stktypes)).append("</strong><br/>");

        StatusView(true, "Please Wait....");
        Observable.fromCallable(() -> {
                    SparseArray<String> results = new SparseArray<>();
                    try {
                        GLOBAL_SESSION.connection.ResetGlobals();

                        publishStatus("Getting Local File...");
                        String[] extracolumns = {};
                        // The table is cleared before downloading, so a download that fails part
                        // way leaves only the pages stored before the failure.
                        GLOBAL_SESSION.myDB.clearTakeStockFile();
                        StringBuilder downloadErrors = new StringBuilder();
                        int totalrecords = 0;
                        int pagenumber = 0;

                        // Each type restarts at page 1, with totalpages at 1 until the first
                        // response gives the real count.
                        for (String stktypetosearch : stktypes) {
                            pagenumber = 1;
                            int totalpages = 1;
                            do {
                                // The page label shows "1*" before the count is known and "2/3"
                                // afterwards. For a type with TOTAL_PAGES 3, pages 1, 2 and 3 are
                                // fetched, and the loop exits when pagenumber reaches 4.
                                String msg = "Downloading Stock File From [" + session.BRANCH + "] [<b>Stock Type: " + stktypetosearch + "</b>] Page [<b>"
                                        + pagenumber + (totalpages > 1 ? "/" + totalpages : "*") + "</b>]...";
                                publishStatus(msg);

                                // Progress text from the call is appended below the page message,
                                // so the user sees both lines.
                                List<TakeStockFile> listStocks = GLOBAL_SESSION.connection.GetAllStockTake(
                                        session.CO, session.BRANCH, new String[]{stktypetosearch},
                                        session.CURRENT_BATCHNO, extracolumns, pagenumber, 5000, true,
                                        status -> {
                                            try {
                                                publishStatus(msg + "<br/><br/>" + status);
                                            } catch (Exception ex) {
                                                ex.fillInStackTrace();
                                            }
                                        });

                                if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                    downloadErrors.append(GLOBAL_SESSION.connection.ErrorMessage).append("<br/>");
                                    // break leaves only this type's page loop; the for loop goes
                                    // on to the next type, and the collected error later blocks
                                    // the rolls and summary.
                                    break;
                                }

                                if (!listStocks.isEmpty()) {
                                    GLOBAL_SESSION.myDB.createTakeStockFile(listStocks);
                                    totalrecords += listStocks.size();
                                }
                                // TOTAL_PAGES is read after every page, so the count can change
                                // between pages; a value below 2 stops after the current page.
                                totalpages = GLOBAL_SESSION.connection.TOTAL_PAGES;
                                pagenumber++;
                            } while (pagenumber <= totalpages);
                        }

                        // Rolls are downloaded only when every stock type finished without error,
                        // and the rolls table is cleared first.
                        if (downloadErrors.length() == 0) {
                            publishStatus("Downloading Stock Rolls...");
                            sDB.clearSTKRolls();
                            pagenumber = 1;
                            int totalpages = 1;
                            do {
                                // The first argument is true only for page 1.
                                List<STKMstRolls> listRolls = GLOBAL_SESSION.connection.GetStockRolls(pagenumber == 1,
                                        session.CO, session.BRANCH, "", "", pagenumber, 5000, true);

                                if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                    downloadErrors.append(GLOBAL_SESSION.connection.ErrorMessage).append("<br/>");
                                    break;
                                }
                                if (!listRolls.isEmpty()) {
                                    sDB.createSTKRolls(listRolls);
                                }
                                totalpages = GLOBAL_SESSION.connection.TOTAL_PAGES;
                                pagenumber++;
                            } while (pagenumber <= totalpages);
                        }

                        // Picks the outcome. Any collected error gives E-ERR with all messages. A
                        // run that stored records replaces the summary. A run with no records
                        // reports zero imported and leaves the summary untouched.
                        if (downloadErrors.length() > 0) {
                            results.put(0, "E-ERR");
                            results.put(1, downloadErrors.toString());
                        } else if (totalrecords > 0) {
                            StockListActivity.this.runOnUiThread(() -> publishStatus("Downloading Stock Take Summary..."));
                            List<ComboItem> listsummary = GLOBAL_SESSION.connection.GetAllTakeSummary(session.CO, session.BRANCH, session.CURRENT_BATCHNO, 0,
                                    0, false, status -> publishStatus(status));
                            // Earlier errors would have gone to the first branch, so a message
                            // here comes from the rolls or summary calls. The summary is replaced
                            // only without one, so a failed call keeps the stored summary.
                            if (GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                GLOBAL_SESSION.myDB.clearSTKTakeSummary();
                                GLOBAL_SESSION.myDB.createSTKTakeSummary(listsummary);
                                results.put(0, "0");
                                // For example, 7,500 stored rows give "<strong>7500</strong> Files
                                // Imported".
                                results.put(1, "<strong>" + totalrecords + "</strong> Files Imported");
                            } else {
                                results.put(0, "E-ERR");
                                results.put(1, GLOBAL_SESSION.connection.ErrorMessage.toString());
                            }
                        } else {
                            results.put(0, "0");
                            results.put(1, "<strong>0</strong> Files Imported");
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        // Any exception in the job ends it with code E-0006 and the exception
                        // message.
                        results.put(0, "E-0006");
                        results.put(1, ex.getMessage());
                    }
                    return results;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> results) {
                        StatusView(false, "");
                        if (results != null) {
                            // Only status "0" counts as success. The list is reloaded when the
                            // success dialog closes, and also on its error callback, so the screen
                            // reflects the new table either way.
                            if (Utils.Number_Map_String(results, 0).equalsIgnoreCase("0")) {
                                SuccessDialog(Utils.Number_Map_String(results, 1) +
                                        "<br/><h3>Filters:</h3>" + filters, new MyAppActivity.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        RefreshMethod();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        RefreshMethod();
                                    }
                                });
                            } else {
                                ErrorDialog("Error:[" + Utils.Number_Map_String(results, 1) + "]");
                            }
                        } else {
                            ErrorDialog("<h1>Syntax Error, Please Try Again!!<h1>");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures outside the callable's own catch arrive here and go through
                        // FatalError, unlike the other jobs, which use ErrorDialog.
                        FatalError(e.getMessage(), true);
                    }

                    @Override
                    public void onComplete() {
                        // no-op
                    }
                });
    }

    /**
     * Imports a picked file into the local table row by row with updateTakeStockFile, without
     * clearing it first. When the file raised no error, it then replaces the summary from the
     * server.
     */
    @SuppressLint("SdCardPath")
    private void SyncStockFile(Uri fileuri) {
        StringBuilder filters = new StringBuilder();
        filters.append("BATCH NO: <strong>").append(session.CURRENT_BATCHNO).append("</strong><br/>")
                .append("FILE NAME: <strong>").append(fileuri).append("</strong><br/>");

        StatusView(true, "Please Wait....");
        Observable.fromCallable(() -> {
                    SparseArray<String> results = new SparseArray<>();
                    try {
                        GLOBAL_SESSION.connection.ResetGlobals();
                        // The extension is whatever follows the last dot in the name of the copied
                        // file, which is the picked file's own name even when the URI path holds
                        // none. Any extension other than ".json" (any case) is read as CSV.
                        File file = FileUtil.from(curActivity, fileuri);
                        // A name such as "stock.CSV" yields ".CSV" and takes the CSV path. A name
                        // with no dot makes lastIndexOf return -1, so substring throws and the job
                        // ends with E-0006.
                        String filetypes = file.getName().substring(file.getName().lastIndexOf("."));

                        StringBuilder downloadErrors = new StringBuilder();
                        if (filetypes.equalsIgnoreCase(".json")) {
                            publishStatus("Reading File[" + file.getPath() + "]...");
                            String receivedjson = Utils.getStringFromFile(file.getPath());
                            JSONObject obj = new JSONObject(receivedjson);
                            // A missing CODE key makes getString throw JSONException, which ends
                            // the job with E-0006. Only a CODE of "0" imports rows.
                            if (obj.getString("CODE").equalsIgnoreCase("0")) {
                                try {
                                    // A copy of the JSON is written to a Genesis folder on
                                    // external storage, named after ACCOUNT_BRANCH; any failure
                                    // here is caught and the import continues.
                                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                                    File folder = new File(path + File.separator + "Genesis");
                                    if (!folder.exists()) {
                                        folder.mkdir();
                                    }
                                    File jfile = new File(folder, GLOBAL_SESSION.ACCOUNT_BRANCH + ".json");
                                    BufferedWriter buff = new BufferedWriter(new FileWriter(jfile));
                                    buff.write(obj.toString());
                                    buff.close();
                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                }

                                // When RESULT is not an array, no rows are imported, yet the job
                                // still goes on to the summary and reports success if that works.
                                if (obj.get("RESULT") instanceof JSONArray) {
                                    JSONArray arr = obj.getJSONArray("RESULT");
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject itemfromserver = arr.getJSONObject(i);
                                        if (itemfromserver != null) {
                                            TakeStockFile stockItem = JSONObjectConvert.JSON2STOCKTAKEFILE(itemfromserver);
                                            if (!stockItem.CODE.isEmpty()) {
                                                // Rows whose CODE is empty, or is the word BARCODE
                                                // or CODE in any case (such as a header row), are
                                                // skipped.
                                                if ((!stockItem.CODE.equalsIgnoreCase("BARCODE")) && (!stockItem.CODE.equalsIgnoreCase("CODE"))) {
                                                    publishStatus("<b>[" + fileuri.getPath() + "]</b>" + "<br/>Stock<br/>Updating [" + stockItem.CODE + "]"
                                                            + stockItem.DESCRIPTION + "...");
                                                    GLOBAL_SESSION.myDB.updateTakeStockFile(stockItem);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A failure CODE becomes the error text, with the file's MESSAGE
                                // when it has one; a missing MESSAGE key throws and ends the job
                                // with E-0006.
                                if (!obj.getString("MESSAGE").isEmpty()) {
                                    downloadErrors.append("CODE: <b>").append(obj.getString("CODE")).append("</b><br>");
                                    downloadErrors.append("MESSAGE: <b>").append(obj.getString("MESSAGE")).append("</b>");
                                } else {
                                    downloadErrors.append("CODE: <b>").append(obj.getString("CODE")).append("</b><br>");
                                    downloadErrors.append("MESSAGE: <b>[CLOUD] Failed To Get Message!!</b>");
                                }
                            }
                        } else {
                            // The reader is closed by try-with-resources even if a read fails.
                            try (CSVReader reader = new CSVReader(new FileReader(file))) {
                                String[] nextRecord;
                                while ((nextRecord = reader.readNext()) != null) {
                                    try {
                                        // Rows need at least three columns, and shorter rows are
                                        // skipped silently. For example, "123,Widget,6" stores
                                        // CODE 123, DESCRIPTION Widget and PACKSIZE 6, while extra
                                        // columns are ignored.
                                        if (nextRecord.length >= 3) {
                                            TakeStockFile stockItem = new TakeStockFile();
                                            stockItem.CODETYPE = "";
                                            stockItem.CODE = nextRecord[0];
                                            stockItem.DESCRIPTION = nextRecord[1];
                                            stockItem.PACKSIZE = nextRecord[2];
                                            if (stockItem.CODE.isEmpty())
                                                continue;
                                            if ((stockItem.CODE.equalsIgnoreCase("BARCODE")) || (stockItem.CODE.equalsIgnoreCase("CODE"))) {
                                                continue;
                                            }
                                            publishStatus("<b>[" + file.getPath() + "]</b>" + "<br/>Stock<br/>Updating [" + stockItem.CODE + "]"
                                                    + stockItem.DESCRIPTION + "...");
                                            GLOBAL_SESSION.myDB.updateTakeStockFile(stockItem);
                                        }
                                    } catch (Exception ex) {
                                        // A failing row is logged and reading goes on with the
                                        // next row.
                                        Log.e("StockListActivity", "CSV row error", ex);
                                    }
                                }
                            }
                        }

                        // Only the JSON failure branch adds to downloadErrors, so a CSV import
                        // always goes on to the summary download.
                        if (downloadErrors.toString().isEmpty()) {
                            publishStatus("Downloading Stock Take Summary...");
                            List<ComboItem> listsummary = GLOBAL_SESSION.connection.GetAllTakeSummary(session.CO, session.BRANCH, session.CURRENT_BATCHNO, 0,
                                    0, false, status -> publishStatus(status));
                            // A failed summary keeps the stored one and is reported.
                            if (GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                GLOBAL_SESSION.myDB.clearSTKTakeSummary();
                                GLOBAL_SESSION.myDB.createSTKTakeSummary(listsummary);
                                results.put(0, "0");
                                results.put(1, "Done");
                            } else {
                                results.put(0, "E-ERR");
                                results.put(1, GLOBAL_SESSION.connection.ErrorMessage.toString());
                            }
                        } else {
                            // Status "99" marks a JSON file whose own CODE reported failure.
                            results.put(0, "99");
                            results.put(1, downloadErrors.toString());
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        results.put(0, "E-0006");
                        results.put(1, ex.getMessage());
                    }
                    return results;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> results) {
                        StatusView(false, "");
                        if (results != null) {
                            // Success shows the dialog and reloads the list at once, without
                            // waiting for the dialog to close.
                            if (Utils.Number_Map_String(results, 0).equalsIgnoreCase("0")) {
                                SuccessDialog("Done<br/><h3>Filters:</h3>" + filters);
                                RefreshMethod();
                            } else {
                                ErrorDialog("Error:[" + Utils.Number_Map_String(results, 1) + "]");
                            }
                        } else {
                            ErrorDialog("<h1>Syntax Error, Please Try Again!!<h1>");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // no-op
                    }
                });
    }



    /**
     * Downloads only the stock-take summary for the current batch. The table is cleared before the
     * download and rewritten with the returned list before ErrorMessage is checked, so the stored
     * summary is replaced whether or not the call reported an error.
     */
    private void SyncStockSummary() {
        StringBuilder filters = new StringBuilder();
        filters.append("BATCH NO: <strong>").append(session.CURRENT_BATCHNO).append("</strong><br/>");

        StatusView(true, "Please Wait....");
        Observable.fromCallable(() -> {
                    SparseArray<String> results = new SparseArray<>();
                    try {
                        GLOBAL_SESSION.connection.ResetGlobals();

                        GLOBAL_SESSION.myDB.clearSTKTakeSummary();

                        publishStatus("Downloading Stock Take Summary...");
                        List<ComboItem> listsummary = GLOBAL_SESSION.connection.GetAllTakeSummary(session.CO, session.BRANCH, session.CURRENT_BATCHNO, 0,
                                0, false, status -> publishStatus(status));
                        GLOBAL_SESSION.myDB.clearSTKTakeSummary();
                        GLOBAL_SESSION.myDB.createSTKTakeSummary(listsummary);

                        if (GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                            results.put(0, "0");
                            results.put(1, "Done");
                        } else {
                            results.put(0, "E-ERR");
                            results.put(1, GLOBAL_SESSION.connection.ErrorMessage.toString());
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        results.put(0, "E-0006");
                        results.put(1, ex.getMessage());
                    }
                    return results;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> results) {
                        StatusView(false, "");
                        if (results != null) {
                            // As with the file import, success shows "Done" with the batch filter
                            // and reloads the list immediately.
                            if (Utils.Number_Map_String(results, 0).equalsIgnoreCase("0")) {
                                SuccessDialog("Done<br/><h3>Filters:</h3>" + filters);
                                RefreshMethod();
                            } else {
                                ErrorDialog("Error:[" + Utils.Number_Map_String(results, 1) + "]");
                            }
                        } else {
                            ErrorDialog("<h1>Syntax Error, Please Try Again!!<h1>");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // no-op
                    }
                });
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as the result
     * API needs. Results that carry a Status extra are handled by that status; results without one
     * are taken as a file picked in the chooser.
     */
    ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    try {
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                // The local session is rebuilt so a following import or reload
                                // reads current values such as CO, BRANCH and CURRENT_BATCHNO.
                                session = new LOCAL_SESSION(curActivity);

                                Bundle extras = data.getExtras();

                                String returnMessage = "";
                                String returnStatus = "";
                                if (extras != null) {
                                    if (extras.containsKey("Status"))
                                        returnStatus = extras.getString("Status");
                                    if (extras.containsKey("Message"))
                                        returnMessage = extras.getString("Message");
                                    // When both are present, "MSG" overrides "Message".
                                    if (extras.containsKey("MSG"))
                                        returnMessage = extras.getString("MSG");
                                }
                                // The status is lowercased, so "XX" matches "xx". A Status key
                                // mapped to null would throw here, and the outer catch then drops
                                // the result.
                                switch (Objects.requireNonNull(returnStatus).toLowerCase()) {
                                    case "1":
                                        if (!Objects.requireNonNull(returnMessage).isEmpty())
                                            ErrorDialog(returnMessage);
                                        break;
                                    case "0":
                                        if (!Objects.requireNonNull(returnMessage).isEmpty())
                                            FatalError("SUB_FORM", returnMessage, true);
                                        RefreshMethod();
                                        break;
                                    case "xx":
                                        DB_INI();
                                        break;
                                    case "x":
                                        curActivity.finish();
                                        break;
                                    default:
                                        // no status: the result comes from the file chooser
                                        Uri fileuri = data.getData();
                                        if (fileuri != null) {
                                            // SyncStockFile then shows its own "Please Wait...."
                                            // status over this one.
                                            StatusView(true, "Updating Stock...");
                                            SyncStockFile(fileuri);
                                        }
                                        break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception while handling a result is swallowed, so nothing is shown
                        // and nothing is imported.
                        ex.fillInStackTrace();
                    }
                }
            });
}
