/*
 * Lists stock-take batch headers from the local database for the session's company and branch,
 * filtered by the search text, and lets the user open a batch or, from a long-press menu, fix its
 * pages, export them to CSV files or post their counts to the server. onCreate sets up the session
 * and controls, and the last setup step starts the first search; each later search, fix, export or
 * post reads or writes on an io thread and shows its result on the main thread. The background
 * jobs return a SparseArray with a status code at key 0 and a message at key 1, where "0" means
 * success. The search text, session, current adapter and long-pressed row position are shared
 * between the handlers. A network receiver and NetworkCheckService run only between onResume and
 * onPause, and they switch the header logo.
 */
package com.solrinix.genstocktake.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.STKTakeCounts;
import com.solrinix.genesis_core.model.STKTakeHead;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genstocktake.R;
import com.solrinix.genstocktake.SplashActivity;
import com.solrinix.genstocktake.control.localUTIL;
import com.solrinix.genstocktake.view.widget.RecyclerSTKTAKEHEADERAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HistoryActivity extends MyAppActivity {
    /**
     * Assigned in onCreate, before any setup step runs. Dialogs, drawables and the lambdas below
     * use it as the activity.
     */
    private MyAppActivity curActivity = null;
    private View EmptyView;
    private TextInputEditText edtWords;
    private ImageView imgLogo;
    private RecyclerView listDoc;
    private TextView MessageEmpty;
    TextView txtFooter;
    private RecyclerSTKTAKEHEADERAdapter objAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LOCAL_SESSION session;
    /**
     * Search filter passed to getSTKTakeHeads. It starts from the "WORD" intent extra read in
     * DB_INI and is replaced by the trimmed edit text when Enter or Search is pressed.
     */
    private String query = "";
    /**
     * Tracks whether networkStatusReceiver is registered. Unregistering a receiver that is not
     * registered throws IllegalArgumentException, so every register and unregister goes through
     * this flag.
     */
    private boolean receiverRegistered = false;

    /**
     * Holds every background subscription made here. onDestroy clears it, which disposes pending
     * work so its onNext is not delivered to a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    // Context menu position (temp) for onContextItemSelected
    private int contextMenuPosition = -1;

    /**
     * Used by the power button and by back. It finishes the activity without returning a result.
     */
    void Out() {
        curActivity.finish();
    }

    /**
     * Requires session to be assigned first, because the restart branch reads APP_ID and USERCODE
     * from it. Without the "WORD" extra, query keeps its current value.
     */
    void DB_INI() {
        Bundle iBundle = getIntent().getExtras();
        if (iBundle != null) {
            if (iBundle.containsKey("WORD")) {
                query = iBundle.getString("WORD");
            }
        }

        // Rebuilds the global session and its local parameters only when GLOBAL_SESSION reports
        // that it needs a restart. Later database and connection calls here go through that global
        // state.
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    void loadFooter_Controls() {
        txtFooter = findViewById(R.id.txtFooter);
    }

    void loadHeader_Controls() {
        TextView textView = findViewById(R.id.txtHeader);
        textView.setText(Utils.fromHtml("History"));
        ImageButton Exit = findViewById(R.id.btnPower);
        Exit.setOnClickListener(v -> Out());

        imgLogo = findViewById(R.id.imgLogo);
        // The first icon comes from the device's own connectivity check. After that,
        // networkStatusReceiver replaces it using the server_reachable flag from the broadcast.
        if (Utils.isNetworkConnected(curActivity)) {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        } else {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity, ""));
    }

    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imgEmpty = findViewById(R.id.imgEmpty);
    }

    /**
     * The list and the empty view are always opposite to each other. For example, show=false hides
     * the list and shows the empty form with the "No Record Found!!" text.
     */
    private void ShowRecords(boolean show) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        int visibility = show ? View.VISIBLE : View.GONE;
        int emptyVisibility = !show ? View.VISIBLE : View.GONE;
        listDoc.setVisibility(visibility);
        EmptyView.setVisibility(emptyVisibility);
    }

    /**
     * Shows the status view, then reruns the search with the current query. Every action that
     * changes data calls this so the list is rebuilt.
     */
    void RefreshMethod() {
        StatusView(true, "Loading Records...");
        SearchRecords(query);
    }

    void loadMain_Controls() {
        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once, because RefreshMethod shows its own status
            // view while the search runs.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        edtWords.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN is handled, so one key press runs one search instead of one for the
            // press and one for the release. Returning true consumes the key, so the field does
            // not get its default Enter handling.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                // requireNonNull throws if the field has no Editable. The trim means that "  abc "
                // searches for "abc".
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod();
                return true;
            }
            return false;
        });

        // The field shows the incoming "WORD" filter, and that same filter drives the first load.
        edtWords.setText(query);
        RefreshMethod();
        edtWords.requestFocus();
    }

    /**
     * Registered as a field initializer, because registerForActivityResult must be called before
     * the activity reaches STARTED. HistoryPageActivity is started through it from the list's
     * click handler.
     */
    ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    String RESULT_STATUS, RESULT_MESSAGE;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            session = new LOCAL_SESSION(curActivity);
                            // The status and message start empty, so a result without extras
                            // matches no case below and only the final refresh runs.
                            RESULT_STATUS = "";
                            RESULT_MESSAGE = "";

                            Bundle extra = data.getExtras();
                            if (extra != null) {
                                if (extra.containsKey("Status")) {
                                    RESULT_STATUS = extra.getString("Status");
                                }
                                if (extra.containsKey("Message")) {
                                    RESULT_MESSAGE = extra.getString("Message");
                                }
                                // When a result carries both keys, "MSG" is read last and wins
                                // over "Message".
                                if (extra.containsKey("MSG")) {
                                    RESULT_MESSAGE = extra.getString("MSG");
                                }
                            }

                            // "1" shows the message as an error. "0" shows it as a success and
                            // reloads. "x" closes this screen. "xx" reruns DB_INI with the new
                            // session. Any other status does nothing here.
                            switch (Objects.requireNonNull(RESULT_STATUS).toLowerCase()) {
                                case "1":
                                    if (!Objects.requireNonNull(RESULT_MESSAGE).isEmpty()) {
                                        ErrorDialog(RESULT_MESSAGE);
                                    }
                                    break;
                                case "0":
                                    if (!Objects.requireNonNull(RESULT_MESSAGE).isEmpty()) {
                                        SuccessDialog(RESULT_MESSAGE);
                                    }
                                    RefreshMethod();
                                    break;
                                case "x":
                                    curActivity.finish();
                                    break;
                                case "xx":
                                    DB_INI();
                                    break;
                            }
                        }
                    }

                    // This reload runs for every result, including a cancel or any code other than
                    // RESULT_OK.
                    RefreshMethod();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        try {
            Binding(SplashActivity.class);
            // curActivity must be set before DB_INI and the control loaders, because they all use
            // it.
            curActivity = this;

            session = new LOCAL_SESSION(curActivity);
            DB_INI();

            loadHeader_Controls();
            loadEmpty_Controls();
            loadFooter_Controls();
            // Runs last, because it starts the first search, and that search writes to txtFooter,
            // EmptyView and MessageEmpty set up by the loaders above.
            loadMain_Controls();

        } catch (Exception e) {
            // A failure in any setup step shows its message in a dialog instead of crashing. The
            // steps after the one that failed are not run.
            e.fillInStackTrace();
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The flag stops a second registration if onResume runs again without onPause
            // resetting it.
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter("network_status");

                // From Android 13 (TIRAMISU) the call takes an explicit export flag.
                // RECEIVER_EXPORTED lets "network_status" broadcasts from outside this app reach
                // the receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(networkStatusReceiver, filter, RECEIVER_EXPORTED);
                } else {
                    registerReceiver(networkStatusReceiver, filter);
                }

                receiverRegistered = true;
            }

            // Started on every resume and stopped in onPause, so it runs only while this screen is
            // in the foreground.
            startService(new Intent(this, NetworkCheckService.class));

        } catch (Exception e) {
            Log.e("HistoryActivity", "onResume", e);
        }
    }

    /**
     * Switches the header logo between cloud and cloud_cross. A broadcast without
     * "server_reachable" counts as unreachable because the default is false.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Ignores a null intent or action before the equalsIgnoreCase call, which would
                // otherwise throw.
                if (intent == null || intent.getAction() == null) {
                    return;
                }

                String networkStatusAction = "network_status";

                if (intent.getAction().equalsIgnoreCase(networkStatusAction)) {
                    boolean isReachable = intent.getBooleanExtra("server_reachable", false);
                    if (isReachable) {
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

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregisters and stops the service while the screen is not visible. onResume
            // registers the receiver again.
            if (receiverRegistered) {
                unregisterReceiver(networkStatusReceiver);
                receiverRegistered = false;
            }
            stopService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            Log.e("HistoryActivity", "onPause", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes every pending search, fix, export or post, so their callbacks do not touch
        // views after destruction.
        disposables.clear();

        // Covers the case where onPause threw before it reset the flag. Any error from
        // unregistering is ignored here, because the activity is already going away.
        if (receiverRegistered) {
            try {
                unregisterReceiver(networkStatusReceiver);
            } catch (Exception ignored) {
            }
            receiverRegistered = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Out runs after the default back handling and also finishes the activity.
        Out();
    }

    // -------------------- Context menu --------------------

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            // Requires the adapter to have set each row view's tag to its Integer position. A
            // missing or wrong tag throws, and the catch below swallows it, leaving the menu
            // without the header title and possibly without its items.
            contextMenuPosition = (Integer) v.getTag();
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.history_menu, menu);

            STKTakeHead pResult = (STKTakeHead) objAdapter.getItem(contextMenuPosition);
            menu.setHeaderTitle(Utils.fromHtml("Selected: <b>#" + pResult.BatchNo + " (" + pResult.CounterName + ")</b>"));
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Uses the position saved when the menu was created. The adapter is the one from the
        // latest search, so the position refers to the list currently shown.
        STKTakeHead selected = (STKTakeHead) objAdapter.getItem(contextMenuPosition);

        if (item.getItemId() == R.id.fixPages) {
            FixPages(selected);
            return true;
        } else if (item.getItemId() == R.id.exportAll) {
            ExportAllPages(selected);
            return true;
        } else if (item.getItemId() == R.id.postToServer) {
            PostToServer(selected);
            return true;
        }

        return false;
    }

    /**
     * Runs updateSTKTakePage for each page number of the batch and counter. It stops at the first
     * page that fails. For example, with pages 1, 2 and 3 where 2 fails, page 1 stays updated,
     * page 3 is not tried, and the result is "LOCAL_E" with "Failed To Fix Page 2".
     */
    private void FixPages(STKTakeHead objHead) {
        if (objHead == null) {
            return;
        }

        StatusView(true, "Fixing Pages...");

        Observable.fromCallable(() -> {
                    SparseArray<String> result = new SparseArray<>();
                    try {
                        List<String> pages = GLOBAL_SESSION.myDB.getPageNoList(objHead.CO,
                                objHead.Branch,
                                objHead.BatchNo,
                                Utils.String2Int(objHead.CounterID));

                        for (String page : pages) {
                            // The ComboItem only carries parameters: subtext1 is the page, 2 the
                            // company, 3 the branch, 4 the batch, 5 the counter ID and 6 the local
                            // number. The CSV export and the post read batch pages through these
                            // same subtext positions.
                            ComboItem Item = new ComboItem();

                            Item.subtext1 = page; //Page
                            Item.subtext2 = objHead.CO;
                            Item.subtext3 = objHead.Branch;
                            Item.subtext4 = objHead.BatchNo;
                            Item.subtext5 = objHead.CounterID;
                            Item.subtext6 = objHead.LocalNumber;

                            boolean Saved = GLOBAL_SESSION.myDB.updateSTKTakePage(Item);
                            if (!Saved) {
                                result.put(0, "LOCAL_E");
                                result.put(1, "Failed To Fix Page <b>" + page + "</b>!!");
                                return result;
                            }
                        }

                        result.put(0, "0");
                        result.put(1, "Fixed <b>" + pages.size() + "</b> Page(s)!!");
                        return result;

                    } catch (Exception e) {
                        // Database exceptions become an "E-0006" result instead of reaching
                        // onError. onNext then shows the exception text in the error dialog.
                        e.fillInStackTrace();
                        result.put(0, "E-0006");
                        result.put(1, e.getMessage());
                    }

                    return result;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> result) {
                        StatusView(false, "");
                        // Only a "0" status reloads the list. A failure leaves the list as it was
                        // and shows the message.
                        if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                            SuccessDialog(Utils.Number_Map_String(result, 1));
                            RefreshMethod();
                        } else {
                            ErrorDialog(Utils.Number_Map_String(result, 1));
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

    /**
     * Writes one CSV file per page of the batch and counter. An IOException on any page stops the
     * loop, keeps the files already written, and turns into an "E-0006" result. On success, the
     * message gives the page count and the SYSTEM_DIR/STK path.
     */
    private void ExportAllPages(STKTakeHead objHead) {
        if (objHead == null) {
            return;
        }

        StatusView(true, "Exporting All Pages...");

        Observable.fromCallable(() -> {
                    SparseArray<String> result = new SparseArray<>();
                    try {
                        List<ComboItem> pages = GLOBAL_SESSION.myDB.getSTKTakePages_Batch(objHead.CO,
                                objHead.Branch,
                                objHead.BatchNo,
                                Utils.String2Int(objHead.CounterID));

                        for (ComboItem page : pages) {
                            ExportPageToCSV(objHead, page);
                        }

                        result.put(0, "0");
                        result.put(1, "Exported <b>" + pages.size() + "</b> Page(s) To <b>" + new File(GLOBAL_SESSION.SYSTEM_DIR, "STK").getAbsolutePath() + "</b>!!");
                        return result;

                    } catch (Exception e) {
                        e.fillInStackTrace();
                        result.put(0, "E-0006");
                        result.put(1, e.getMessage());
                    }

                    return result;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> result) {
                        StatusView(false, "");
                        if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                            SuccessDialog(Utils.Number_Map_String(result, 1));
                        } else {
                            ErrorDialog(Utils.Number_Map_String(result, 1));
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

    private void ExportPageToCSV(STKTakeHead objHead, ComboItem page) throws IOException {
        // Name parts are joined with underscores. For example, counter "Ann", batch "12", counter
        // ID "3" and page "5" give Ann_12_3_5.csv. Exporting the same page again writes over the
        // earlier file.
        String csvFileName = objHead.CounterName + "_" + objHead.BatchNo + "_" + objHead.CounterID + "_" + page.subtext1 + ".csv";
        StringBuilder csvContent = new StringBuilder();
        csvContent.append("CODE,QUANTITY,SIZE,DESCRIPTION\n");

        // Counts are selected by company, branch, local number, counter ID and page, taken from
        // subtext2, 3, 6, 5 and 1.
        List<STKTakeCounts> items = GLOBAL_SESSION.myDB.getSTKTakeCounts_Local(page.subtext2,
                page.subtext3,
                page.subtext6,
                Utils.String2Int(page.subtext5),
                page.subtext1
        );

        for (STKTakeCounts item : items) {
            csvContent.append(item.STOCKCODE).append(',');
            // The quantity is rounded by RoundTo to zero places and then cast to int. The cast
            // drops any fraction that is still left, so the file holds whole numbers only.
            csvContent.append(String.valueOf((int) Utils.RoundTo(item.COUNT_QTY, 0)).replace(",", ".")).append(',');
            csvContent.append(item.SIZECODE).append(',');
            // Only the description goes through localUTIL.CsvField. The code and size columns are
            // written exactly as stored.
            csvContent.append(localUTIL.CsvField(item.DESCRIPTION)).append('\n');
        }

        File dir = new File(GLOBAL_SESSION.SYSTEM_DIR, "STK");
        // The result of mkdirs is not checked. If the folder cannot be made, the FileWriter below
        // throws an IOException, which aborts the export.
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        File csvFile = new File(dir, csvFileName);

        // try-with-resources closes the writer even when the write throws. FileWriter without
        // append mode truncates any existing file.
        try (FileWriter writer = new FileWriter(csvFile)) {
            writer.append(csvContent.toString());
            writer.flush();
        }
    }

    /**
     * Asks how pages that already exist on the server are treated. [NEW] passes
     * replaceExisting=true, [APPEND] passes false, and the close button dismisses the dialog
     * without posting.
     */
    private void PostToServer(STKTakeHead objHead) {
        if (objHead == null) {
            return;
        }

        final BoldDialog boldDialog = new BoldDialog(curActivity, Gravity.CENTER);
        boldDialog.setContentView(R.layout.dialog_query);

        TextView title = boldDialog.findViewById(R.id.title);
        TextView message = boldDialog.findViewById(R.id.message);
        ImageButton btnClose = boldDialog.findViewById(R.id.btnClose);
        Button btnYes = boldDialog.findViewById(R.id.btnYes);
        Button btnNo = boldDialog.findViewById(R.id.btnNo);

        btnClose.setOnClickListener(v -> boldDialog.dismiss());

        btnNo.setOnClickListener(v -> {
            boldDialog.dismiss();
            boolean replaceExisting = true;
            PostToServerTask(objHead, replaceExisting);
        });

        btnYes.setOnClickListener(v -> {
            boldDialog.dismiss();
            boolean replaceExisting = false;
            PostToServerTask(objHead, replaceExisting);
        });

        btnNo.setText("[NEW]");
        btnYes.setText("[APPEND]");

        title.setText(Utils.fromHtml("What To Do?"));
        message.setText(Utils.fromHtml("What Should Happen If Pages Exist On The Server?<br/><br/><br/><code><strong>NEW</strong>: Deletes Old Page<br/><strong>APPEND</strong>: Adds On The Old Page</code>"));

        boldDialog.show();
    }

    /**
     * Posts each page's counts in page order. A page with no counts is skipped but still counted
     * in the progress. The first page the server rejects stops the run: earlier pages stay posted
     * and the header status is not changed.
     */
    private void PostToServerTask(STKTakeHead objHead, boolean replaceExisting) {
        StatusView(true, "Posting To Server...");

        Observable.fromCallable(() -> {
                    SparseArray<String> result = new SparseArray<>();
                    try {
                        List<ComboItem> pages = GLOBAL_SESSION.myDB.getSTKTakePages_Batch(objHead.CO,
                                objHead.Branch,
                                objHead.BatchNo,
                                Utils.String2Int(objHead.CounterID));

                        // A counter from 1 to the page count, used only in the progress text. For
                        // example, the third of five pages shows "3/5".
                        int ctr = 0;
                        for (ComboItem page : pages) {
                            ctr++;

                            List<STKTakeCounts> items = GLOBAL_SESSION.myDB.getSTKTakeCounts_Local(page.subtext2,
                                    page.subtext3,
                                    page.subtext6,
                                    Utils.String2Int(page.subtext5),
                                    page.subtext1);

                            List<TrolleyItem> pParams = new ArrayList<>();
                            for (STKTakeCounts item : items) {
                                TrolleyItem xItem = new TrolleyItem();
                                // The page number is used as the item group, so the server can
                                // tell which page each line belongs to.
                                xItem.setGroup(page.subtext1);
                                xItem.setStockCode(item.STOCKCODE);
                                xItem.setLinkCode(item.LINKCODE);
                                xItem.setBarcode(item.BARCODE);
                                xItem.setPackSize(item.PACKSIZE);
                                xItem.SizeCode = item.SIZECODE;
                                xItem.setStockType(item.STOCKTYPE);
                                xItem.setDescription1(item.DESCRIPTION);
                                xItem.setUnits(item.UNITS);
                                xItem.setQuantity(item.COUNT_QTY);

                                pParams.add(xItem);
                            }

                            // A page with no counts is never sent, so an empty page cannot replace
                            // or append to anything on the server.
                            if (!items.isEmpty()) {
                                // The company and branch come from the session, while the batch
                                // and counter come from the page's subtext4 and subtext5. The page
                                // number is parsed with String2Int.
                                SparseArray<String> saveResult = GLOBAL_SESSION.connection.SaveTakeCount(
                                        session.CO,
                                        session.BRANCH,
                                        objHead.CounterName,
                                        page.subtext4,
                                        replaceExisting,
                                        Utils.String2Int(page.subtext1),
                                        Utils.String2Int(page.subtext5),
                                        pParams, "N", 0,
                                        true);

                                // The server result uses the same layout: "0" at key 0 means
                                // success. Otherwise its message at key 1 is added under the
                                // failing page number.
                                if (!Utils.Number_Map_String(saveResult, 0).equalsIgnoreCase("0")) {
                                    result.put(0, "E-0006");
                                    result.put(1, "Failed On Page <b>" + page.subtext1 + "</b>" + "<br/>" + Utils.Number_Map_String(saveResult, 1));
                                    return result;
                                }
                            }

                            StatusView(true, "Posting To Server[<b>" + ctr + "/" + pages.size() + "</b>]...");
                        }

                        // The status is set to "9" and saved locally only after every page has
                        // gone through without a failure.
                        objHead.Status = "9";
                        GLOBAL_SESSION.myDB.updateSTKTakeHead_batch(objHead);

                        result.put(0, "0");
                        result.put(1, "Posted <b>" + pages.size() + "</b> Page(s) To Server!!");
                        return result;

                    } catch (Exception e) {
                        e.fillInStackTrace();
                        result.put(0, "E-0006");
                        result.put(1, e.getMessage());
                    }

                    return result;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> result) {
                        StatusView(false, "");
                        if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                            SuccessDialog(Utils.Number_Map_String(result, 1));
                            RefreshMethod();
                        } else {
                            ErrorDialog(Utils.Number_Map_String(result, 1));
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

    /**
     * Loads the headers for the session's company and branch, filtered by pWhere. ResetGlobals
     * runs before the query, and the connection's ErrorMessage is read after the list is shown. If
     * the query throws, the empty list is returned, so the empty view appears with no error
     * dialog.
     */
    private void SearchRecords(String pWhere) {
        StatusView(true, "Loading...");

        Observable.fromCallable(() -> {
                    List<STKTakeHead> items = new ArrayList<>();
                    try {
                        GLOBAL_SESSION.connection.ResetGlobals();
                        items = GLOBAL_SESSION.myDB.getSTKTakeHeads(session.CO,
                                session.BRANCH,
                                pWhere);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                    return items;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<STKTakeHead>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<STKTakeHead> items) {
                        StatusView(false, "");
                        try {
                            if (items != null) {
                                txtFooter.setText(Utils.fromHtml("Records <b>" + items.size() + "</b>"));
                                // A new adapter is made on every load. Context menu actions read
                                // objAdapter, so the positions they use always match the list just
                                // shown.
                                objAdapter = new RecyclerSTKTAKEHEADERAdapter(curActivity, items);
                                listDoc.setAdapter(objAdapter);

                                objAdapter.setOnClickListner((v, position) -> {
                                    // Reads from the list this adapter was built with. A row with
                                    // an empty BatchNo is rejected. Any other row opens
                                    // HistoryPageActivity with the header as its "STKTAKEHEAD"
                                    // extra, and its result comes back to launchActivity.
                                    STKTakeHead pResult = items.get(position);
                                    try {
                                        if (pResult == null || pResult.BatchNo.isEmpty()) {
                                            StatusView(false, "");
                                            ErrorDialog("Invalid Batch Count!!");
                                        } else {
                                            Intent intent = new Intent(curActivity, HistoryPageActivity.class);
                                            intent.putExtra("STKTAKEHEAD", pResult);
                                            launchActivity.launch(intent);
                                        }
                                    } catch (Exception e) {
                                        StatusView(false, "");
                                        ErrorDialog(e.getMessage());
                                    }
                                });

                                // A list with no rows shows the empty form instead of the list.
                                ShowRecords(!items.isEmpty());

                                // A message left on the connection is shown even when records
                                // loaded, so a problem found during the load is still reported.
                                if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                    ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                                }
                            } else {
                                // Reached only if the callable yields null. The empty form is
                                // shown together with a retrieval error.
                                ShowRecords(false);
                                ErrorDialog("Oops,Record not found!!<br>Retrieving Issue.");
                            }

                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
