/*
 * Shows the locally stored stock-take pages of one counter batch in a grid and lets the user open,
 * delete, save or export each page. onCreate reads the STKTakeHead passed in the intent and fills
 * the header, empty-state and footer views. It then loads the pages on an IO thread in
 * SearchRecords and binds them to a GridPageTakeAdapter, which the context menu later reads by
 * position. Saving rewrites a page's counts in one local transaction on a background thread, sends
 * them to the server and reports the result in a dialog. Between onResume and onPause a broadcast
 * receiver swaps the cloud icon whenever NetworkCheckService reports server reachability.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.solrinix.genstocktake.view.widget.GridPageTakeAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HistoryPageActivity extends MyAppActivity {

    /**
     * Set to this in onCreate and used by the lambdas and callbacks below wherever an activity or
     * context is needed; it is null until onCreate runs.
     */
    private MyAppActivity curActivity = null;
    /**
     * Batch header taken from the "STKTAKEHEAD" intent extra. Its CO, Branch, BatchNo and
     * CounterID select the pages shown, and CounterName goes into the CSV file name and the server
     * save.
     */
    private STKTakeHead HEADER;
    /**
     * Created in onCreate and rebuilt in the result callback; it supplies APP_ID and USERCODE for
     * global re-initialisation and CO and BRANCH for the server save.
     */
    private LOCAL_SESSION session;
    TextView txtFooter;

    private View EmptyView;
    private TextView MessageEmpty;

    private GridView listDoc;
    private ImageView imgLogo;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Keeps registration and unregistration paired, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Collects the subscriptions of the page load and save tasks so that onDestroy can dispose any
     * still running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast without the "server_reachable" extra counts as unreachable, because
                // the default passed to getBooleanExtra is false.
                if (intent == null || intent.getAction() == null || !intent.getAction().equalsIgnoreCase("network_status")) return;
                final boolean reachable = intent.getBooleanExtra("server_reachable", false);
                if (reachable) {
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                }
                else{
                    imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                }
            } catch (Exception e) {
                // fillInStackTrace only records the trace and nothing is logged, so a failure here
                // leaves the icon as it was.
                e.fillInStackTrace();
            }
        }
    };

    /**
     * Single exit path used for a missing header, the power button, the back key and an "x" status
     * returned from a launched screen.
     */
    void Out(){
        curActivity.finish();
    }

    /**
     * Must run after session is set, because the restart branch reads session.APP_ID and
     * session.USERCODE. It is also rerun when a launched screen returns status "xx".
     */
    void DB_INI(){

        {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                if (b.containsKey("STKTAKEHEAD")) {
                    HEADER = (STKTakeHead) b.get("STKTAKEHEAD");
                }
            }

            // finish() only schedules the close, so onCreate carries on with the steps after
            // DB_INI.
            if (HEADER == null)
                Out();
        }

        // Global state is initialised for the app id before the user's local parameters are loaded
        // into it, and only when GLOBAL_SESSION reports that it needs a restart.
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }

    }
    /**
     * SearchRecords writes the record count into this view, so it has to be found before
     * loadMain_Controls starts the first load.
     */
    void loadFooter_Controls(){
        txtFooter = findViewById(R.id.txtFooter);
    }
    void loadHeader_Controls() {
        TextView txtHeader;
        TextView txtBatchNo;
        TextView txtCounterID;
        {
            txtHeader = findViewById(R.id.txtHeader);
            txtBatchNo = findViewById(R.id.txtBatchNo);
            txtCounterID = findViewById(R.id.txtCounterID);

            // Header values are inserted into HTML as they are and rendered with bold markup by
            // Utils.fromHtml.
            txtHeader.setText(Utils.fromHtml("Counter: <b>" + HEADER.CounterName + "</b>"));
            txtBatchNo.setText(Utils.fromHtml("Batch No: <b>" + HEADER.BatchNo + "</b>"));
            txtCounterID.setText(Utils.fromHtml("Counter ID: <b>" + HEADER.CounterID + "</b>"));

        }
        {
            ImageButton btnPower = findViewById(R.id.btnPower);

            btnPower.setOnClickListener(v ->
            {
                Out(); // OUT
            });
        }

        {
            imgLogo = findViewById(R.id.imgLogo);
            // The first icon reflects only the device's network connection. Later icons come from
            // the receiver and reflect whether the server is reachable.
            boolean connected  = Utils.isNetworkConnected(curActivity);
            if (connected){
                imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
            }
            else{
                imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
            }
            imgLogo.setOnClickListener(v -> {
                Utils.OpenAbout(curActivity,"");
            });
        }
    }
    /**
     * These views must be found before ShowRecords runs, because it sets their text and
     * visibility.
     */
    void loadEmpty_Controls(){
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imgEmpty = findViewById(R.id.imgEmpty);
    }
    /**
     * Exactly one of the grid and the empty panel is visible after this call; the empty message is
     * reset on every call.
     */
    private void ShowRecords(boolean FoundRecords){
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (FoundRecords){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }
        else{
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Every reload goes through here, so the status overlay is shown before the asynchronous query
     * starts; onNext in SearchRecords hides it again.
     */
    void RefreshMethod(){
        StatusView(true,"Loading Records...");
        SearchRecords();
    }
    /**
     * Runs last in onCreate because the load it starts uses the header, empty-state and footer
     * views found by the earlier methods.
     */
    void loadMain_Controls(){
        listDoc = findViewById(R.id.lstRecords);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        registerForContextMenu(listDoc);

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once because RefreshMethod shows its own status
            // overlay for the reload.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        RefreshMethod();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_page);
        try {
            Binding(SplashActivity.class);
            // Both fields have to be set before DB_INI, which reads session and calls finish
            // through curActivity.
            curActivity = this;
            session = new LOCAL_SESSION(this);
            {
                // DB_INI has to come first because the header controls read HEADER. The main
                // controls come last because they start the first load.
                DB_INI();
                //HEADER
                loadHeader_Controls();
                //EMPTY
                loadEmpty_Controls();
                //FOOTER
                loadFooter_Controls();
                //MAIN
                loadMain_Controls();
            }
        } catch (Exception e) {
            // Any setup failure is shown in an error dialog and the activity stays open.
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
                // The RECEIVER_EXPORTED flag constant exists only from API 33, so older releases
                // use the overload without a flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(networkStatusReceiver, filter);
                }
                receiverRegistered = true;
            }
            // The checking service is started on every resume and stopped on pause, so
            // reachability is only checked while this screen is in the foreground.
            startService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            Log.e("HistoryPageActivity", "onResume", e);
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
            stopService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            Log.e("HistoryPageActivity", "onPause", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing pending tasks stops their callbacks from touching views after the activity is
        // gone.
        disposables.clear();
        // onPause normally unregisters first; this covers a receiver that is still registered and
        // ignores any failure to unregister it.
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
        Out();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The header title comes from the adapter item at the long-pressed position, for example
        // subtext6 "12" and subtext1 "3" give "Selected: #12 (3)". Any exception is swallowed, so
        // the menu still opens, just without a title.
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.page_menu, menu);
            AdapterView.AdapterContextMenuInfo cmInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            ComboItem doc = objAdapter.getItem(cmInfo.position);
            menu.setHeaderTitle(Utils.fromHtml("Selected: <b>#" + doc.subtext6 + " (" + doc.subtext1 + ")"+"</b>"));
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The page is looked up in the current adapter by position. The same five values, in the
        // same order, identify the page's rows in every local database call below.
        AdapterView.AdapterContextMenuInfo cmInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ComboItem page = null;
        page = objAdapter.getItem(cmInfo.position);
        // Deletes the page rows and then its count rows, then reloads the grid so the removed page
        // disappears.
        if (item.getItemId() == R.id.remove) {
            if (page != null) {
                try {
                    //Delete Local Pages,Counts
                    GLOBAL_SESSION.myDB.deleteSTKTakePages_Local(page.subtext2, page.subtext3, page.subtext6, Utils.String2Int(page.subtext5), page.subtext1);
                    GLOBAL_SESSION.myDB.deleteSTKTakeCount_Local(page.subtext2, page.subtext3, page.subtext6, Utils.String2Int(page.subtext5), page.subtext1);
                    RefreshMethod();
                } catch (Exception e) {
                    ErrorDialog(e.getMessage());
                }
            }
            return true;
        } else if (item.getItemId() == R.id.save) {
            if (page != null) {
                try {
                    //SAVE PAGE,NEW OR APPEND
                    SavePage(page);
                } catch (Exception e) {
                    ErrorDialog(e.getMessage());
                }
            }
            return true;
        }else if (item.getItemId() == R.id.export) {
            if (page != null) {
                try {
                    //Export Page Counts To CSV
                    StatusView(true,"Exporting Page <b>" + page.subtext1+"</b>...");
                    exportToCSV(page);
                } catch (Exception e) {
                    ErrorDialog(e.getMessage());
                }
            }
            return true;
        }
        // Returning false leaves menu items not handled here to the default handling.
        return false;
    }

    /**
     * Writes CODE, QUANTITY, SIZE and DESCRIPTION per count to
     * SYSTEM_DIR/STK/<CounterName>_<BatchNo>_<CounterID>_<page>.csv. For example, counter A, batch
     * 7, id 2 and page 3 give A_7_2_3.csv. A description holding a comma or quote is quoted.
     */
    void exportToCSV(ComboItem page) {
        try {
            if (page != null) {
                //FILE
                String csvFileName = HEADER.CounterName +"_"+ HEADER.BatchNo +"_"+ HEADER.CounterID+"_"+page.subtext1 + ".csv";

                //HEADER
                StringBuilder csvContent = new StringBuilder();
                csvContent.append("CODE").append(',');
                csvContent.append("QUANTITY").append(',');
                csvContent.append("SIZE").append(',');
                csvContent.append("DESCRIPTION").append('\n');
                //LOOP
                    List<STKTakeCounts> lstCounts = GLOBAL_SESSION.myDB.getSTKTakeCounts_Local(page.subtext2, page.subtext3, page.subtext6, Utils.String2Int(page.subtext5), page.subtext1);
                    for (STKTakeCounts itemData : lstCounts) {
                        csvContent.append(itemData.STOCKCODE).append(',');
                        // The quantity is written as a whole number: it is rounded to zero places
                        // and the int cast then drops any fraction.
                        csvContent.append(String.valueOf((int) Utils.RoundTo(itemData.COUNT_QTY,0)).replace(",",".")).append(',');
                        csvContent.append(itemData.SIZECODE).append(',');
                        // Only the description passes through CsvField; the code and size are
                        // written exactly as stored.
                        csvContent.append(localUTIL.CsvField(itemData.DESCRIPTION)).append('\n');
                    }

                //WRITE
                File downloadDirectory = new File(GLOBAL_SESSION.SYSTEM_DIR, "STK");
                // Check if the directory exists, and create it if it doesn't
                if (!downloadDirectory.exists()) {
                    // If the folder cannot be created, the FileWriter below throws and the outer
                    // catch shows the message.
                    downloadDirectory.mkdirs();
                }
                File csvFile = new File(downloadDirectory, csvFileName);
                // FileWriter(File) truncates an existing file, so exporting the same page again
                // replaces the earlier CSV. The try-with-resources block closes the writer.
                try (FileWriter writer = new FileWriter(csvFile)) {
                    writer.append(csvContent.toString());
                    writer.flush();
                }

                //OPEN
                if (csvFile.exists()){
                    // The file is opened through launchActivity, so the page list reloads when the
                    // viewer returns.
                    Utils.OpenFile(curActivity,csvFile.getAbsolutePath(),".csv",launchActivity);
                }
                else{
                    ErrorDialog("Failed To Save CSV on <b>"+csvFile.getAbsolutePath()+"</b>");
                }
            }

        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }
    }


    /**
     * New is true for [NEW], which replaces an existing page, and false for [APPEND]. The page's
     * local counts are read and deleted first, then each one is written back through
     * updateSTKTakeCount, all in one local transaction, so a failed write keeps every count. The
     * whole list is sent to the server only if every write succeeds.
     */
    private void SavePageTask(ComboItem page,boolean New){
        StatusView(true,"Saving Page <b>" + page.subtext1+"</b>...");
        // The callable runs on an IO thread and returns a SparseArray in which key 0 holds a
        // status code and key 1 holds a message; onNext treats code "0" as success.
        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
            SparseArray<String> RESULT = new SparseArray<>();
            // Floats keep the progress ratio fractional: with 3 of 8 counts saved, (3/8)*100 gives
            // 37.5, where integer division would give 0.
            float record = 0;
            float all_records = 0;
            try {

                //TAKE COUNTS
                List<TrolleyItem> list = new ArrayList<>();
                {
                    StatusView(true,"Loading Counts...");
                    List<STKTakeCounts> lstCounts = GLOBAL_SESSION.myDB.getSTKTakeCounts_Local(page.subtext2,page.subtext3,page.subtext6,Utils.String2Int(page.subtext5),page.subtext1);
                    all_records = lstCounts.size();
                    // The counts are read before the transaction begins, so the list still holds
                    // every count after the delete below has removed the rows.
                    GLOBAL_SESSION.myDB.beginTransaction();
                    //DELETE
                    GLOBAL_SESSION.myDB.deleteSTKTakeCount_Local(page.subtext2,page.subtext3,page.subtext6,Utils.String2Int(page.subtext5),page.subtext1);
                    for (STKTakeCounts count: lstCounts){
                        TrolleyItem item = new TrolleyItem();
                        {
                            record = record + 1;
                            // Each TrolleyItem carries the page number as its group, along with
                            // the count's codes, pack size, units and quantity.
                            item.setGroup(page.subtext1);
                            item.setStockCode(count.STOCKCODE);
                            item.setLinkCode(count.LINKCODE);
                            item.setBarcode(count.BARCODE);
                            item.setPackSize(count.PACKSIZE);
                            item.SizeCode = count.SIZECODE;
                            item.setStockType(count.STOCKTYPE);
                            item.setDescription1(count.DESCRIPTION);
                            item.setUnits(count.UNITS);
                            item.setQuantity(count.COUNT_QTY);
                        }
                        // Each count object that was read is written back unchanged through
                        // updateSTKTakeCount.
                        if (!GLOBAL_SESSION.myDB.updateSTKTakeCount(count)){
                            RESULT.put(0,"LOCAL_E");
                            RESULT.put(1,"Failed To Save Stock Take Count!!");
                            // Stops at the first failed local write with LOCAL_E. Ending the
                            // transaction unsaved undoes the delete, so the page keeps its counts.
                            GLOBAL_SESSION.myDB.endTransaction(false);
                            return RESULT;
                        }
                        list.add(item);
                        // Progress is record/all_records as a percentage rounded to two places,
                        // for example 1 of 3 shows 33.33%.
                        StatusView(true,"Saving To Local[Counts][<strong>"+Utils.RoundTo((record/all_records)*100, 2)+"%</strong>]...");
                    }
                    // The local rewrite is committed before the server call, so a later server
                    // failure leaves the local counts saved.
                    GLOBAL_SESSION.myDB.endTransaction(true);
                }
                StatusView(true,"Saving To Server...");
                // The server's reply becomes the result, so its own status code and message reach
                // onNext.
                RESULT = GLOBAL_SESSION.connection.SaveTakeCount(session.CO,session.BRANCH,HEADER.CounterName,page.subtext4,New,Utils.String2Int(page.subtext1),Utils.String2Int(page.subtext5),list,"N",0,true);
            } catch (Exception e) {
                e.fillInStackTrace();
                GLOBAL_SESSION.myDB.endTransaction(false);
                // Any exception, local or from the server call, is reported with code E-0006 and
                // the exception's message.
                RESULT.put(0,"E-0006");
                RESULT.put(1,e.getMessage());
            }
            return RESULT;
        });
        // Subscribe with an Observer
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> result) {
                        StatusView(false, "");
                        try {

                            if (result==null){
                                ErrorDialog("<h1>Syntax Error, Please Try Again!!<h1>");
                                return;
                            }
                            // Only code "0" counts as success. LOCAL_E, E-0006 and any other
                            // server code show the message under key 1 as an error.
                            boolean SUCCESS =  Utils.Number_Map_String(result,0).equalsIgnoreCase("0");
                            if (SUCCESS){
                                SuccessDialog(Utils.Number_Map_String(result,1));
                            }
                            else{
                                ErrorDialog(Utils.Number_Map_String(result,1));
                            }
                        }catch (Exception e){
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from the stream itself are shown as they are; the status overlay
                        // is not hidden here.
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
    /**
     * Asks whether an existing page on the server should be replaced or appended to before the
     * save starts. Closing the dialog cancels the save.
     */
    private void SavePage(ComboItem page) {
        final BoldDialog boldDialog = new BoldDialog(curActivity, Gravity.CENTER);
        boldDialog.setContentView(R.layout.dialog_query);
        TextView title = boldDialog.findViewById(R.id.title);
        TextView message = boldDialog.findViewById(R.id.message);
        ImageButton btnClose = boldDialog.findViewById(R.id.btnClose);

        btnClose.setOnClickListener(v -> {
            boldDialog.dismiss();
        });

        Button btnYes = boldDialog.findViewById(R.id.btnYes);
        Button btnNo = boldDialog.findViewById(R.id.btnNo);

        // The "No" button is labelled [NEW] and saves with New true; the "Yes" button below is
        // labelled [APPEND] and saves with New false.
        btnNo.setOnClickListener(v -> {
            try {
                StatusView(true,"Saving Page <b>" + page.subtext1+"</b>...");
                SavePageTask(page,true);

            } catch (Exception e) {
                Toast.makeText(curActivity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            boldDialog.dismiss();
        });

        btnYes.setOnClickListener(v -> {
            try {
                StatusView(true,"Saving Page <b>" + page.subtext1+"</b>...");
                SavePageTask(page,false);
            } catch (Exception e) {
                Toast.makeText(curActivity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            boldDialog.dismiss();
        });

        String sNo = "[NEW]";
        String sYes = "[APPEND]";
        btnNo.setText(sNo);
        btnYes.setText(sYes);
        String sTitle = "What To Do?";
        title.setText(Utils.fromHtml(sTitle));

        String sMessage = "What Should Happen If Page Exists?<br/><br/>"
                + "<br/>"
                + "<code><strong>NEW</strong>: Deletes Old Page<br/>"
                + "<strong>APPEND</strong>: Adds On The Old Page"
                + "</code>";

        message.setText(Utils.fromHtml(sMessage));
        boldDialog.show();
    }
    /**
     * Registered as a field initialiser, because activity result launchers have to be registered
     * before the activity starts. The scanner page and the CSV viewer both return through it.
     */
    ActivityResultLauncher<Intent> launchActivity= registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data!=null){
                        // The session is rebuilt from stored values before the returned status is
                        // acted on.
                        session = new LOCAL_SESSION(curActivity);
                        String Status = "";
                        String Message = "";
                        {
                            //get values
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                if (extras.containsKey("Status")) {
                                    Status = extras.getString("Status");

                                }
                                if (extras.containsKey("Message")) {
                                    Message = extras.getString("Message");

                                }
                                // When a result carries both keys, "MSG" overrides "Message"
                                // because it is read second.
                                if (extras.containsKey("MSG")) {
                                    Message = extras.getString("MSG");
                                }
                            }
                        }
                        // Status is lowercased, so "X" and "XX" also match. Unknown or empty
                        // statuses do nothing here, and the list still reloads below.
                        switch (Objects.requireNonNull(Status).toLowerCase()) {
                            case "0":// OK
                                if (!Objects.requireNonNull(Message).isEmpty()) {
                                    SuccessDialog(Message);
                                }
                                RefreshMethod();
                                break;
                            case "1":// ERROR
                                if (!Objects.requireNonNull(Message).isEmpty()) {
                                    ErrorDialog(Message);
                                }
                                break;
                            case "x":// Exit
                                Out(); // OUT
                                break;
                            case "xx"://DB Restart
                                DB_INI();
                                break;
                        }
                    }
                }
                // Every return, whether OK, cancelled or without data, ends with a reload so the
                // grid shows any changes made on the other screen.
                RefreshMethod();
            });
    /**
     * Replaced on every successful load and read by position by the context menu; it is null until
     * the first load finishes.
     */
    private GridPageTakeAdapter objAdapter;
    private void SearchRecords() {
        StatusView(true,"Loading...");
        Observable<List<ComboItem>> observable = Observable.fromCallable(() -> {
            List<ComboItem> maps = new ArrayList<>();
            try {
                // Global connection state is reset before the query, so the ErrorMessage checked
                // in onNext belongs to this load only.
                GLOBAL_SESSION.connection.ResetGlobals();
                return GLOBAL_SESSION.myDB.getSTKTakePages_Batch(HEADER.CO,HEADER.Branch,HEADER.BatchNo,Utils.String2Int(HEADER.CounterID));
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            // A failed query yields an empty list, so the screen shows its empty state rather than
            // an error.
            return maps;
        });
        // Subscribe with an Observer
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ComboItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<ComboItem> result) {
                        StatusView(false, "");
                        try {
                            if (result != null) {
                                // The footer shows the number of pages loaded, for example
                                // "Records 4".
                                txtFooter.setText(Utils.fromHtml("Records <b>"+result.size()+"</b>"));

                                objAdapter = new GridPageTakeAdapter(curActivity, result);
                                listDoc.setAdapter(objAdapter);
                                // The click listener uses the list from this load, so positions
                                // match the adapter set just above.
                                listDoc.setOnItemClickListener((parent, view, position, id) -> {
                                    try {
                                        ComboItem doc = result.get(position);
                                        if (doc!=null){
                                            //Scanner Page
                                            Intent activityScanner = new Intent(curActivity,HistoryScannerActivity.class);
                                            // The page travels as the "PAGE" extra and is launched
                                            // through launchActivity, so returning from the
                                            // scanner reloads the list.
                                            activityScanner.putExtra("PAGE",doc);
                                            launchActivity.launch(activityScanner);
                                        }
                                    } catch (Exception exception) {
                                        ErrorDialog(exception.getMessage());
                                    }
                                });

                                registerForContextMenu(listDoc);
                                ShowRecords(!result.isEmpty());
                                // A message left by the connection layer is shown even when pages
                                // were found.
                                if (GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {

                                } else {
                                    ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                                }
                            } else {
                                // For a null result the grid is hidden and the load is reported
                                // through FatalError with code X-0011.
                                ShowRecords(false);
                                StatusView(false, "");
                                FatalError("X-0011", "Oops,Record not found!!<br>Retrieving Issue.", true);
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
