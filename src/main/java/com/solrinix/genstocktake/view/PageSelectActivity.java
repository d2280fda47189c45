/*
 * Lists the pages of the current count for one counter and batch, lets the user manage them, and
 * saves or exports their counted items. Pages are trolley groups in the local SQLiteDB, and each
 * page's counted items are trolley items whose group is the page name. Tapping a page, or choosing
 * Details, opens ScannerActivity for that page. The context menu edits, deletes, clears, exports
 * or imports one page as CSV. Save either exports every page to CSV files or uploads all counts to
 * the server, after first copying header, pages and counts into GLOBAL_SESSION.myDB. One result
 * launcher serves the scanner, the file picker and the file viewers, and its callback imports any
 * returned file and acts on the returned Status.
 */
package com.solrinix.genstocktake.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.STKTakeCounts;
import com.solrinix.genesis_core.model.STKTakeHead;
import com.solrinix.genesis_core.model.TakeStockFile;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genstocktake.R;
import com.solrinix.genstocktake.SplashActivity;
import com.solrinix.genstocktake.control.SQLliteDB;
import com.solrinix.genstocktake.control.localUTIL;
import com.solrinix.genstocktake.view.widget.GridPageTrolleyAdapter;
import com.opencsv.CSVReader;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Fields are filled in onCreate and then shared by the dialogs, the Rx observers and the result
 * callback. The list reload, the export and the server save run their database work on the RxJava
 * io scheduler and hand the result back to the main thread. Page edits, deletes, clears and CSV
 * imports call myDB directly on the main thread.
 */
public class PageSelectActivity extends MyAppActivity {

    /**
     * Replaced by a new adapter on every SearchRecords result. onContextItemSelected reads the
     * long-pressed page from it by position, so it must match what the grid currently shows.
     */
    private GridPageTrolleyAdapter objAdapter;
    private GridView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Local store for pages and their counted items. The code treats a non-empty DBERROR after a
     * call as that call's failure and shows or returns its text.
     */
    private SQLliteDB myDB;
    /**
     * Source of the counter name, batch number, counter id, local number, extract selection,
     * branch, CO, VAT indicator, APP_ID and USERCODE used throughout. It is created in onCreate
     * and created again in the result callback before a result is handled.
     */
    private LOCAL_SESSION session;
    private TextView MessageEmpty;
    private View EmptyView;
    /**
     * Page chosen for a CSV import. importFromCSV sets it before opening the file picker, because
     * the picker's result carries only the file URI. taskImportCSV later reads it and refuses to
     * import while it is empty.
     */
    private String SELECTED_PAGE_NO = "";

    /**
     * Set to this in onCreate. Dialogs, intents and finish calls go through it, so it stays null
     * until onCreate has run.
     */
    private MyAppActivity curActivity = null;

    /**
     * Holds the subscription of every Rx task started here. onDestroy clears it, which disposes
     * any pending task so its observer no longer reaches a destroyed screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Registered as a field initializer because androidx requires registration before the activity
     * is started. The same launcher opens ScannerActivity, the file picker, and the file and
     * folder viewers from Utils, so this one callback handles all their results.
     */
    ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK results are read. Any other result skips straight to the list
                    // reload at the end of the callback.
                    if (result.getResultCode() == RESULT_OK) {
                        String TARGET_URI = "";
                        String STATUS = "";
                        String MESSAGE = "";

                        Intent intent = result.getData();
                        if (intent != null) {
                            // The session is rebuilt before the result is acted on, so DB_INI on
                            // Status "xx" and later header reads use this new instance.
                            session = new LOCAL_SESSION(curActivity);

                            // The extras carry the Status and message. The data URI is set when
                            // the file picker returns a chosen file.
                            Bundle bd = intent.getExtras();
                            Uri fileUri = intent.getData();

                            if (bd != null) {
                                if (bd.containsKey("Status")) {
                                    STATUS = bd.getString("Status");
                                }

                                if (bd.containsKey("Message")) {
                                    MESSAGE = bd.getString("Message");
                                }

                                // MSG is read after Message, so when both extras are present MSG
                                // wins. This activity's own results use MSG.
                                if (bd.containsKey("MSG")) {
                                    MESSAGE = bd.getString("MSG");
                                }
                            }

                            if (fileUri != null) {
                                TARGET_URI = fileUri.toString();
                            }

                            // A returned file is imported into SELECTED_PAGE_NO before Status is
                            // looked at. A reply carrying both a file and a Status therefore gets
                            // both handled.
                            if (!TARGET_URI.isEmpty()) {
                                taskImportCSV(fileUri);
                            }

                            // Status "0" shows any message and reloads, "1" only shows any
                            // message, "x" closes this screen, and "xx" runs DB_INI. Any other
                            // value, including the empty default when no Status came back, does
                            // nothing here. toLowerCase lets "X" and "XX" match as well.
                            switch (Objects.requireNonNull(STATUS).toLowerCase()) {
                                case "0": {
                                    if (!MESSAGE.isEmpty()) {
                                        ErrorDialog(MESSAGE);
                                    }

                                    RefreshMethod();
                                    break;
                                }
                                case "1": {
                                    if (!Objects.requireNonNull(MESSAGE).isEmpty()) {
                                        ErrorDialog(MESSAGE);

                                    }
                                    break;
                                }
                                case "x": {
                                    curActivity.finish();
                                    break;
                                }
                                case "xx": {
                                    DB_INI();
                                    break;
                                }
                            }
                        }

                    }
                    // The page list is reloaded after every result, whether or not it was OK, so
                    // changes made on the returning screen appear in the grid.
                    RefreshMethod();
                }
            });

    /**
     * Closes the screen without setting a result of its own. It is used by the header's Back
     * button and by onBackPressed.
     */
    void Out() {
        curActivity.finish();
    }

    /**
     * Reinitialises GLOBAL_SESSION only when NeedsRestart reports true, using APP_ID and USERCODE
     * from session. session must therefore be set before this runs.
     */
    void DB_INI() {
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    //region "View Routines"
    void loadHeader_Controls() {
        TextView txtHeader =  findViewById(R.id.txtHeader);
        TextView txtDate =  findViewById(R.id.txtBatchNo);
        TextView txtCounterID =  findViewById(R.id.txtCounterID);
        // The three header lines show counter name, batch number and counter id in bold through
        // Utils.fromHtml.
        txtHeader.setText(Utils.fromHtml("Counter: <b>" + session.CURRENT_COUNTERNAME + "</b>"));
        txtDate.setText(Utils.fromHtml("Batch No: <b>" + session.CURRENT_BATCHNO + "</b>"));
        txtCounterID.setText(Utils.fromHtml("Counter ID: <b>" + session.CURRENT_COUNTER_ID + "</b>"));

        Button btnDone =  findViewById(R.id.btnDone);
        // The layout's Done button is relabelled Save and opens the save choice dialog.
        btnDone.setText("Save");
        btnDone.setOnClickListener(v -> clickSave());

        Button btnBack =  findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> Out());
    }

    void loadEmpty_Controls() {
        // Must run before the first SearchRecords result arrives, because ShowRecords writes into
        // EmptyView and MessageEmpty.
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty =  findViewById(R.id.txtEmpty);
        ImageView ImgEmpty =  findViewById(R.id.imgEmpty);
    }

    /**
     * true shows the grid and hides the empty form; false does the opposite. The empty message
     * text is set again on every call, whichever view ends up visible.
     */
    private void ShowRecords(boolean aresults) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (aresults) {
            listDoc.setVisibility((View.VISIBLE));
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility((View.GONE));
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the status view on and starts the background reload. SearchRecords' observer turns the
     * status view off when the list arrives.
     */
    void RefreshMethod() {
        StatusView(true,"Loading Records...");
        SearchRecords();
    }

    void loadMain_Controls() {
        listDoc =  findViewById(R.id.lstRecords);
        swipeRefreshLayout =  findViewById(R.id.swiperefresh);
        FloatingActionButton fabNewPage =  findViewById(R.id.fabNewPage);

        // Long-pressing a page now builds the menu in onCreateContextMenu.
        registerForContextMenu(listDoc);

        fabNewPage.setOnClickListener( v -> NewPage());
        // The swipe spinner is stopped at once, and the StatusView progress shows the reload
        // instead.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        // The first load of the page list. listDoc, swipeRefreshLayout and the empty views are all
        // set by this point.
        RefreshMethod();
    }

    /**
     * Opens a dialog that asks for a page name and adds it as a new trolley group. On success the
     * list is reloaded and the dialog closes. On failure the database's message is shown on the
     * input field, and the dialog stays open.
     */
    void NewPage() {
        final BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);

        dialog.setContentView(R.layout.dialog_input);

        TextView title =  dialog.findViewById(R.id.title);
        TextView message =  dialog.findViewById(R.id.message);
        message.setText("Please Enter New Page!!");
        TextInputEditText txtInputEditText =  dialog.findViewById(R.id.txtInput);

        ImageButton btnClose =  dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog.dismiss());

        Button btnOK =  dialog.findViewById(R.id.button);
        txtInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);

        btnOK.setOnClickListener(v -> {
            // The text is used as typed, without trimming, unlike in EditItem.
            String pageno = Objects.requireNonNull(txtInputEditText.getText()).toString();

            if (pageno.isEmpty()) {
                txtInputEditText.setError("Please Enter Valid Page");
                txtInputEditText.requestFocus();
            } else {
                // title and subtext1 both hold the page name. subtext1 is the key used for the
                // page everywhere else: the PAGENO extra, the item group and the CSV file name.
                ComboItem item = new ComboItem();
                item.title = pageno;
                item.subtext1 = pageno;

                // The result map holds "0" at key 0 on success and the error text at key 1 on
                // failure.
                SparseArray<String> records = myDB.updateTrolleyGroup(item);

                if (Utils.Number_Map_String(records, 0).equalsIgnoreCase("0")) {
                    RefreshMethod();
                    dialog.dismiss();
                } else {
                    txtInputEditText.setError(":( " + Utils.Number_Map_String(records, 1));
                    txtInputEditText.requestFocus();
                }
            }


        });

        // Enter, numpad Enter and Search on key-down run the same steps as the OK button.
        txtInputEditText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_ENTER: {
                        String pageno = Objects.requireNonNull(txtInputEditText.getText()).toString();

                        if (pageno.isEmpty()) {
                            txtInputEditText.setError("Please Enter Valid Page");
                            txtInputEditText.requestFocus();
                        } else {
                            ComboItem item = new ComboItem();
                            item.title = pageno;
                            item.subtext1 = pageno;

                            SparseArray<String> records = myDB.updateTrolleyGroup(item);

                            if (Utils.Number_Map_String(records, 0).equalsIgnoreCase("0")) {
                                RefreshMethod();
                                dialog.dismiss();
                            } else {
                                txtInputEditText.setError(":( " + Utils.Number_Map_String(records, 1));
                                txtInputEditText.requestFocus();
                            }
                        }
                        // Returning true consumes the handled key so the field does not act on it
                        // again.
                        return true;
                    }
                }
            }
            // Key-up events and every other key are passed on to the field's normal handling.
            return false;
        });

        title.setText(Utils.fromHtml("New Page:"));

        dialog.show();
    }

    /**
     * Renames a page through a dialog prefilled with its current name. A null item, or any
     * exception while building the dialog, shows an error and turns the status view off.
     */
    void EditItem(ComboItem item) {
        try {
            if (item != null) {
                final BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);

                dialog.setContentView(R.layout.dialog_input);

                TextView title =  dialog.findViewById(R.id.title);
                TextView message =  dialog.findViewById(R.id.message);
                TextInputEditText txtInputEditText =  dialog.findViewById(R.id.txtInput);

                ImageButton btnClose =  dialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(v -> dialog.dismiss());

                message.setText("Please Enter Page!!");
                // subtext1 is the page name, so the field starts with the name being renamed.
                txtInputEditText.setText(item.subtext1);


                Button btnOK =  dialog.findViewById(R.id.button);

                btnOK.setOnClickListener(v -> {
                    // The new name is trimmed, so "  8 " is stored as "8" and whitespace alone
                    // counts as empty.
                    String pageno = Objects.requireNonNull(txtInputEditText.getText()).toString().trim();

                    if (pageno.isEmpty()) {
                        txtInputEditText.setError("Field can't be empty");
                        txtInputEditText.requestFocus();
                    } else {
                        ComboItem itemnew = new ComboItem();
                        itemnew.title = pageno;
                        itemnew.subtext1 = pageno;

                        // The new group is created first. If the database rejects it, the old page
                        // and its items are left untouched, and the reason is shown on the field.
                        SparseArray<String> records = myDB.updateTrolleyGroup(itemnew);

                        if (Utils.Number_Map_String(records, 0).equalsIgnoreCase("0")) {

                            // Only after the new group exists is the old group row deleted by
                            // recid and its items moved from the old page name to the new one.
                            myDB.deleteTrolleyGroup(item.recid);
                            myDB.updateTrolleyItemGroup(item.subtext1, itemnew.subtext1);

                            RefreshMethod();
                            dialog.dismiss();
                        } else {
                            txtInputEditText.setError(":( " + Utils.Number_Map_String(records, 1));
                            txtInputEditText.requestFocus();
                        }
                    }

                });


                // Enter, numpad Enter and Search on key-down run the same rename as the OK button
                // and consume the key.
                txtInputEditText.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                            case KeyEvent.KEYCODE_SEARCH:
                            case KeyEvent.KEYCODE_ENTER: {
                                String pageno = Objects.requireNonNull(txtInputEditText.getText()).toString().trim();

                                if (pageno.isEmpty()) {
                                    txtInputEditText.setError("Field can't be empty");
                                    txtInputEditText.requestFocus();
                                } else {
                                    ComboItem itemnew = new ComboItem();
                                    itemnew.title = pageno;
                                    itemnew.subtext1 = pageno;

                                    SparseArray<String> records = myDB.updateTrolleyGroup(itemnew);

                                    if (Utils.Number_Map_String(records, 0).equalsIgnoreCase("0")) {
                                        myDB.deleteTrolleyGroup(item.recid);
                                        myDB.updateTrolleyItemGroup(item.subtext1, itemnew.subtext1);

                                        RefreshMethod();
                                        dialog.dismiss();
                                    } else {
                                        txtInputEditText.setError(":( " + Utils.Number_Map_String(records, 1));
                                        txtInputEditText.requestFocus();
                                    }
                                }
                                // The handled key is consumed so the field does not act on it
                                // again.
                                return true;
                            }
                        }
                    }
                    // Other keys and key-up events go on to the field's normal handling.
                    return false;
                });

                title.setText(Utils.fromHtml("Edit Page Number:"));
                dialog.show();
            } else {
                ErrorDialog("Invalid Stock Selected");
                StatusView(false, "");
            }
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
            StatusView(false, "");
        }
    }

    /**
     * Removes a page and all its counted items, both looked up by page name in subtext1, then
     * reloads. A null item does nothing.
     */
    void deleteItem(ComboItem selectedItem) {
        if (selectedItem != null) {
            try {
                myDB.deleteTrolleyGroup(selectedItem.subtext1);
                myDB.deleteTrolleyItem_ByGroup(selectedItem.subtext1);
                RefreshMethod();
            } catch (Exception e) {
                ErrorDialog(e.getMessage());
            }
        }
    }

    /**
     * Deletes only the counted items of the page. The page itself stays in the list with nothing
     * counted.
     */
    void clearCounts(ComboItem selectedItem) {
        if (selectedItem != null) {
            try {
                myDB.deleteTrolleyItem_ByGroup(selectedItem.subtext1);
                RefreshMethod();
            } catch (Exception e) {
                ErrorDialog(e.getMessage());
            }
        }
    }

    /**
     * Writes one page to STK under SYSTEM_DIR and opens it in an external viewer. The name is
     * counter name, batch, counter id and page joined by "_": counter "C1", batch "12", id 3 and
     * page "7" give "C1_12_3_7.csv". A description holding a comma or quote is quoted.
     */
    void exportToCSV(ComboItem selectedItem){
        if (selectedItem != null) {
            try {
                String filename = session.CURRENT_COUNTERNAME + "_" +
                        session.CURRENT_BATCHNO + "_" +
                        session.CURRENT_COUNTER_ID + "_" +
                        selectedItem.subtext1 + ".csv";

                StringBuilder csvBuilder = new StringBuilder();

                //ColNames
                csvBuilder.append("CODE");
                csvBuilder.append(',');
                csvBuilder.append("QUANTITY");
                csvBuilder.append(',');
                csvBuilder.append("SIZE");
                csvBuilder.append(',');
                csvBuilder.append("DESCRIPTION");
                csvBuilder.append('\n');

                for (TrolleyItem item: myDB.getGroupTrolleyItems(selectedItem.subtext1)) {
                    // A pack line is written by its link code, so the import finds the pack row.
                    csvBuilder.append(item.getLinkCode().isEmpty() ? item.getStockCode() : item.getLinkCode());
                    csvBuilder.append(',');
                    // Quantity goes through Utils.RoundTo with zero places and an int cast, so the
                    // file holds whole numbers only.
                    csvBuilder.append(String.valueOf((int)Utils.RoundTo(item.getQuantity(), 0)).replace(",", "."));
                    csvBuilder.append(',');
                    // Code and size are written as they are. Only the description passes through
                    // localUTIL.CsvField.
                    csvBuilder.append(item.SizeCode);
                    csvBuilder.append(',');
                    csvBuilder.append(localUTIL.CsvField(item.getDescription1()));
                    csvBuilder.append('\n');
                }

                // SYSTEM_DIR/STK is created on first use. Exporting the same page again rewrites
                // its file, because FileWriter truncates an existing file.
                File directory = new File(GLOBAL_SESSION.SYSTEM_DIR,"STK");
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                File mFile = new File( directory, filename);

                try (FileWriter fileWriter = new FileWriter(mFile)) {
                    fileWriter.append(csvBuilder.toString());
                    fileWriter.flush();
                }

                if (mFile.exists()) {
                    // The viewer opens through launchActivity, so closing it returns into the
                    // shared result callback, which then reloads the list.
                    Utils.OpenFile(curActivity, mFile.getAbsolutePath(), ".csv", launchActivity);
                } else {
                    ErrorDialog("Failed To Save CSV on <b>" + mFile.getAbsolutePath() + "</b>");
                }
            } catch (Exception e) {
                ErrorDialog(e.getMessage());
            }
        }
    }

    /**
     * Starts the CSV import for one page by remembering the page and opening the system file
     * picker. The import itself runs later from the result callback.
     */
    void importFromCSV(ComboItem selectedItem) {
        if (selectedItem != null) {
            try {
                // Stored here because the picker result brings back only the URI. taskImportCSV
                // reads the page from this field.
                SELECTED_PAGE_NO = selectedItem.subtext1;

                if (!SELECTED_PAGE_NO.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    launchActivity.launch(intent);
                } else {
                    ErrorDialog("PLease Select Valid Page");
                }

            } catch (Exception e) {
                ErrorDialog(e.getMessage());
            }
        }
    }

    /**
     * Reads the chosen CSV on the main thread into the page held in SELECTED_PAGE_NO. A row with 4
     * or more cells is code, quantity, size, and the rest is ignored. A row with exactly 3 cells
     * is code, quantity, with the third cell used as the quantity when the second parses to 0. For
     * example, "A1,0,5" imports 5. Rows with fewer than 3 cells, rows with an empty code, header
     * rows whose first cell is CODE or STOCKCODE in any case, and codes not found in the stock
     * file are skipped without notice. Any exception is logged and shown, and the list is then
     * reloaded with the rows imported before it.
     */
    private void taskImportCSV(Uri fileUri) {

        try {
            if (SELECTED_PAGE_NO.isEmpty()) {
                ErrorDialog("PLease Select Valid Page");
                return;
            }

            // Both the stream and the CSVReader are closed when the block ends, even if a row
            // throws.
            try (InputStream inputStream = getContentResolver().openInputStream(fileUri);
                 CSVReader csvReader = new CSVReader(new InputStreamReader(inputStream))) {

                String[] nextLine;
                List<TakeStockFile> stockFileList;

                while ((nextLine = csvReader.readNext()) != null) {
                    String code = "";
                    Float quantity = 0F;

                    // Four or more cells match the CODE, QUANTITY, SIZE, DESCRIPTION layout
                    // written by exportToCSV, so a page exported from here can be read back.
                    if (nextLine.length >= 4) {
                        code = nextLine[0];
                        quantity = Utils.String2Float(nextLine[1]);
                        String size = nextLine[2];

                        if (!code.isEmpty() && !code.equalsIgnoreCase("STOCKCODE") && !code.equalsIgnoreCase("CODE")) {
                            // Only the first stock-file match for the code is used when several
                            // are returned.
                            stockFileList = GLOBAL_SESSION.myDB.getTakeStockFile(code);

                            if (!stockFileList.isEmpty()) {
                                TrolleyItem item = Utils.GetTrolleyItem(
                                        stockFileList.get(0),
                                        Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3),
                                        session.VATINDICATOR,
                                        "",
                                        quantity);

                                // Quantity, size and page are set on the built item before
                                // CalculateLineTotal and the save, so the stored row carries the
                                // imported values under the selected page.
                                item.setQuantity(quantity);
                                item.SizeCode = size;
                                item.setGroup(SELECTED_PAGE_NO);
                                localUTIL.CalculateLineTotal(item);
                                myDB.updateTrolleyItem(item);

                            }
                        }

                    } else if (nextLine.length >= 3) {
                        code = nextLine[0];
                        quantity = Utils.String2Float(nextLine[1]);

                        if (quantity == 0) {
                            quantity = Utils.String2Float(nextLine[2]);
                        }

                        if (!code.isEmpty() && !code.equalsIgnoreCase("STOCKCODE") && !code.equalsIgnoreCase("CODE")) {
                            stockFileList = GLOBAL_SESSION.myDB.getTakeStockFile(code);

                            if (!stockFileList.isEmpty()) {
                                TrolleyItem item = Utils.GetTrolleyItem(
                                        stockFileList.get(0),
                                        Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3),
                                        session.VATINDICATOR,
                                        "",
                                        quantity);

                                item.setQuantity(quantity);
                                // Only quantity and page are set in this branch before the line
                                // total and the save.
                                item.setGroup(SELECTED_PAGE_NO);
                                localUTIL.CalculateLineTotal(item);
                                myDB.updateTrolleyItem(item);

                            }
                        }

                    }

                }

            }

            // The list is reloaded once, after every row has been read.
            RefreshMethod();

        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "taskImportCSV", e);
            // The reload still runs on failure, so rows saved before the exception appear in the
            // grid.
            RefreshMethod();
            ErrorDialog(e.getMessage());
        }

    }

    /**
     * Offers the two ways to save a count: Export writes local records and CSV files through
     * ExportPage, and Server goes through SavePage's new-or-append question. The dialog closes
     * right after either task starts, since both continue on their own.
     */
    void clickSave() {

        try {
            final BoldDialog dialog;

            dialog = new BoldDialog(curActivity, Gravity.CENTER);

            dialog.setContentView(R.layout.dialog_save);
            TextView title =  dialog.findViewById(R.id.title);
            Button btnExport =  dialog.findViewById(R.id.btnExport);
            Button btnServer =  dialog.findViewById(R.id.btnServer);
            ImageButton btnClose =  dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());

            btnExport.setOnClickListener(v -> {
                try {
                    // The status view is shown first, and ExportPage's observer turns it off when
                    // the work ends.
                    StatusView(true, "Exporting Counts...");
                    ExportPage();
                } catch (Exception e) {
                    ErrorDialog(e.getMessage());
                }
                dialog.dismiss();
            });

            btnServer.setOnClickListener(v -> {
                try {
                    SavePage();
                } catch (Exception e) {
                    ErrorDialog(e.getMessage());
                }
                dialog.dismiss();
            });

            title.setText(Utils.fromHtml("Save Counts"));
            dialog.show();
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }
    }

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the try block so every findViewById in the load methods has
        // views to find.
        setContentView(R.layout.activity_page_select);


        try {

            Binding(SplashActivity.class);
            curActivity = this;

            // myDB and session are created before DB_INI and the header, which both read session
            // fields.
            myDB = new SQLliteDB(this);
            session = new LOCAL_SESSION(this);

            DB_INI();

            // Header, then empty view, then main controls. loadMain_Controls starts the first
            // reload, so the views it needs must already be bound.
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();

        } catch (Exception e) {
            e.fillInStackTrace();
            // Any failure during setup is shown in a dialog and the activity stays open.
            ErrorDialog(e.getMessage());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // NetworkCheckService runs only while this screen is in the foreground. It is started
            // here and stopped in onPause.
            startService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "onResume", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            stopService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "onPause", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposes every pending reload, export or save, so their observers do not touch this
        // destroyed activity.
        disposables.clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Out is also called here, the same path as the header's Back button.
        Out();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Only the page grid gets this menu.
        if (v.getId() == R.id.lstRecords) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            // The long-pressed page, whose title is shown in the menu header.
            ComboItem selectedItem = (ComboItem) listDoc.getItemAtPosition(info.position);

            menu.setHeaderTitle(Utils.fromHtml("Page: <b>" + selectedItem.title + "</b>"));
            // Item ids are 0 for Details, then Menu.FIRST through Menu.FIRST + 4 for Edit, Delete,
            // Clear Counts, Export and Import. onContextItemSelected dispatches on these same ids.
            // Details sits in group 0 and the rest in group Menu.FIRST + 1.
            menu.add(0, 0, 0, "Details");
            menu.add(Menu.FIRST + 1, Menu.FIRST, 0, "Edit");
            menu.add(Menu.FIRST + 1, Menu.FIRST + 1, 1, "Delete");
            menu.add(Menu.FIRST + 1, Menu.FIRST + 2, 1, "Clear Counts");
            menu.add(Menu.FIRST + 1, Menu.FIRST + 3, 2, "Export To CSV");
            menu.add(Menu.FIRST + 1, Menu.FIRST + 4, 2, "Import From CSV");

            // Group dividers need API 28. On older devices the two groups appear without a line
            // between them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                menu.setGroupDividerEnabled(true);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The menu info carries the same adapter position that was long-pressed, so the page is
        // read again from objAdapter.
        AdapterView.AdapterContextMenuInfo Nfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ComboItem selectedItem = objAdapter.getItem(Nfo.position);
        // Details opens ScannerActivity for the page, the same as tapping it in the grid, and its
        // result returns to the shared launcher.
        if (item.getItemId() == 0) {
            if (selectedItem != null) {
                try {
                    Intent intent = new Intent(curActivity, ScannerActivity.class);
                    intent.putExtra("PAGENO", selectedItem.subtext1);
                    launchActivity.launch(intent);

                } catch (Exception e) {
                    ErrorDialog(e.getMessage());
                }
            }
        } else if (item.getItemId() == Menu.FIRST) {

            EditItem(selectedItem);

        } else if (item.getItemId() == Menu.FIRST + 1) {

            deleteItem(selectedItem);

        } else if (item.getItemId() == Menu.FIRST + 3) {

            exportToCSV(selectedItem);

        }  else if (item.getItemId() == Menu.FIRST + 4) {

            importFromCSV(selectedItem);

        } else if (item.getItemId() == Menu.FIRST + 2) {
            clearCounts(selectedItem);

        } else {
            // Unknown ids return false so other handlers can still act on them.
            return false;
        }

        return true;
    }

    /**
     * Asks what the server should do when the page already exists, then starts SavePageTask. The
     * [NEW] text is on btnNo and passes Replace true. The [APPEND] text is on btnYes and passes
     * false. A failure to start is shown as a toast, and the dialog then closes.
     */
    private void SavePage() {
        final BoldDialog dialog;

        dialog = new BoldDialog(curActivity, Gravity.CENTER);

        //Setup Dialog Screen
        dialog.setContentView(R.layout.dialog_query);

        TextView title =  dialog.findViewById(R.id.title);
        TextView message =  dialog.findViewById(R.id.message);

        //Setup Dialog ImageButton
        ImageButton btnClose =  dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog.dismiss());

        //Setup Dialog Button
        Button btnYes =  dialog.findViewById(R.id.btnYes);
        Button btnNo =  dialog.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(v -> {

            try {
                SavePageTask(true);
            } catch (Exception e) {
                Toast.makeText(curActivity, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            dialog.dismiss();
        });
        btnYes.setOnClickListener(v -> {
            try {
                SavePageTask(false);
            } catch (Exception e) {
                Toast.makeText(curActivity, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            dialog.dismiss();
        });

        btnNo.setText("[NEW]");
        btnYes.setText("[APPEND]");
        title.setText(Utils.fromHtml("What To Do?"));
        message.setText(Utils.fromHtml("What Should Happen If Page Exists?<br/><br/><br/>" +
                "<code>" +
                "<strong>NEW</strong>: Deletes Old Page<br/>" +
                "<strong>APPEND</strong>: Adds On The Old Page" +
                "</code>"));

        dialog.show();

    }

    /**
     * Saves every counted item in the background. It writes a header, the pages and the counts
     * into GLOBAL_SESSION.myDB, then sends them to the server through SaveTakeCount with the
     * Replace flag. The result is a map with a status code at key 0, where "0" means success, and
     * a message at key 1. On success this screen clears the local trolley tables and finishes with
     * a result.
     */
    private void SavePageTask(boolean Replace) {
        StatusView(true,"Saving...");

        Observable.fromCallable(() -> {
            SparseArray<String> records = new SparseArray<>();

            try {
                StatusView(true,"Loading Counts...");
                // An empty list of counts is reported as "Failed To Get Counts From Local DB."
                // rather than uploading nothing.
                List<TrolleyItem> trolleyCounts = myDB.getGroupTrolleyItems();

                if (!myDB.DBERROR.isEmpty()) {
                    records.put(0, "E-LOCAL");
                    records.put(1, myDB.DBERROR);
                } else {
                    if (!trolleyCounts.isEmpty()) {
                        StatusView(true,"Loading Pages...");
                        //Get Trolley Groups
                        List<ComboItem> groupList = myDB.getTrolleyGroups("ASC");

                        if (!myDB.DBERROR.isEmpty()) {
                            records.put(0, "E-LOCAL");
                            records.put(1, myDB.DBERROR);
                        } else {

                            if (!trolleyCounts.isEmpty()) {
                                StatusView(true,"Saving To Local Database...");

                                // The header starts with Status "0" and is saved again with Status
                                // "9" only after the server accepts the counts.
                                STKTakeHead stkTakeHead = new STKTakeHead();
                                stkTakeHead.Branch = session.BRANCH;
                                stkTakeHead.CO = session.CO;
                                stkTakeHead.BatchNo = session.CURRENT_BATCHNO;
                                stkTakeHead.LocalNumber = session.CURRENT_LOCALNO;
                                stkTakeHead.ExtractSelection = session.CURRENT_EXTRACT_SELECTION;
                                stkTakeHead.CounterID = String.valueOf(session.CURRENT_COUNTER_ID);
                                stkTakeHead.CounterName = session.CURRENT_COUNTERNAME;
                                stkTakeHead.Status = "0";


                                if (!GLOBAL_SESSION.myDB.updateSTKTakeHead(stkTakeHead)) {
                                    records.put(0, "LOCAL_E");
                                    records.put(1,
                                            GLOBAL_SESSION.myDB.DBERROR.isEmpty() ?
                                                    "Failed To Save Stock Take Header!!" : GLOBAL_SESSION.myDB.DBERROR);
                                } else {
                                    //region "Delete STK Pages"
                                    GLOBAL_SESSION.myDB.deleteSTKTakePages_Local(session.CO,
                                            session.BRANCH,
                                            session.CURRENT_LOCALNO,
                                            session.CURRENT_COUNTER_ID);
                                    //endregion

                                    //region "Pages"
                                    StatusView(true,"Saving To Local[Pages]...");
                                    // Progress is counter/total × 100. For example, with 3 pages,
                                    // after the second the status shows 66.67%. total is a float,
                                    // so there is no integer division, and an empty groupList
                                    // never enters the loop.
                                    float counter = 0F;
                                    float total = groupList.size();
                                    //Save Local Page
                                    for (ComboItem comboItem: groupList) {

                                        counter += 1;

                                        ComboItem pageItem = new ComboItem();
                                        pageItem.subtext3 = session.BRANCH;
                                        pageItem.subtext2 = session.CO;
                                        pageItem.subtext4 = session.CURRENT_BATCHNO;
                                        pageItem.subtext6 = session.CURRENT_LOCALNO;
                                        pageItem.subtext1 = comboItem.subtext1;
                                        pageItem.subtext5 = String.valueOf(session.CURRENT_COUNTER_ID);

                                        if (!GLOBAL_SESSION.myDB.updateSTKTakePage(pageItem)) {
                                            records.put(0, "LOCAL_E");
                                            records.put(1,
                                                    GLOBAL_SESSION.myDB.DBERROR.isEmpty() ?
                                                            "Failed To Save Stock Take Page!!" : GLOBAL_SESSION.myDB.DBERROR);
                                            // On the first page that fails to save, the loop stops
                                            // with the error in records.
                                            break;
                                        } else {
                                            //region "Delete STK Counts"
                                            GLOBAL_SESSION.myDB.deleteSTKTakeCount_Local(session.CO,
                                                    session.BRANCH,
                                                    session.CURRENT_LOCALNO,
                                                    session.CURRENT_COUNTER_ID,
                                                    comboItem.subtext1);
                                            //endregion

                                        }

                                        StatusView(true,"Saving To Local[Pages][<strong>" + Utils.RoundTo(((counter/total) * 100), 2) + "%</strong>]...");

                                    }
                                    //endregion

                                    //region "Counts"

                                    //Save Local Counts
                                    if (records.size() == 0) {
                                        counter = 0F;
                                        total = trolleyCounts.size();

                                        for (TrolleyItem item : trolleyCounts) {

                                            counter += 1;

                                            STKTakeCounts stkTakeCounts = new STKTakeCounts();
                                            stkTakeCounts.Branch = session.BRANCH;
                                            stkTakeCounts.CO = session.CO;
                                            // The batch number is stored as an int here, while the
                                            // header keeps it as a string.
                                            stkTakeCounts.BATCHNO = Utils.String2Int(session.CURRENT_BATCHNO);
                                            stkTakeCounts.LocalNumber = session.CURRENT_LOCALNO;
                                            stkTakeCounts.PageNo = item.getGroup();
                                            stkTakeCounts.CounterID = session.CURRENT_COUNTER_ID;
                                            stkTakeCounts.STOCKCODE = item.getStockCode();
                                            stkTakeCounts.LINKCODE = item.getLinkCode();
                                            stkTakeCounts.SIZECODE = item.SizeCode;
                                            stkTakeCounts.BARCODE = item.getBarcode();
                                            stkTakeCounts.PACKSIZE = item.getPackSize();
                                            stkTakeCounts.STOCKTYPE = item.getStockType();
                                            stkTakeCounts.DESCRIPTION = item.getDescription1();
                                            stkTakeCounts.UNITS = item.getUnits();
                                            stkTakeCounts.COUNT_QTY = item.getQuantity();

                                            if (!GLOBAL_SESSION.myDB.updateSTKTakeCount(stkTakeCounts)) {
                                                records.put(0, "LOCAL_E");
                                                records.put(1,
                                                        GLOBAL_SESSION.myDB.DBERROR.isEmpty() ?
                                                                "Failed To Save Stock Take Count!!" : GLOBAL_SESSION.myDB.DBERROR);
                                                // The first count that fails to save stops the loop,
                                                // and the error skips the server upload below.
                                                break;
                                            }

                                            StatusView(true,"Saving To Local[Counts][<strong>" + Utils.RoundTo(((counter/total) * 100), 2) + "%</strong>]...");
                                        }

                                    }
                                    //endregion

                                    if (records.size() == 0) {

                                        // CounterID was stored as a string on the header and is
                                        // turned back into an int for the server call.
                                        int COUNTERID = Utils.String2Int(stkTakeHead.CounterID);

                                        //Save Server Counts
                                        StatusView(true,"Saving To Server...");
                                        // The server's reply replaces records entirely. Its key 0
                                        // decides success, and its key 1 becomes the message shown
                                        // to the user.
                                        records = GLOBAL_SESSION.connection.SaveTakeCount(session.CO, session.BRANCH, stkTakeHead.CounterName, stkTakeHead.BatchNo, Replace, COUNTERID, groupList, trolleyCounts, "N",0, true);

                                        if (Utils.Number_Map_String(records, 0).equalsIgnoreCase("0")){
                                            stkTakeHead.Status = "9";

                                            if (!GLOBAL_SESSION.myDB.updateSTKTakeHead_batch(stkTakeHead)) {
                                                records.put(0, "E-0006");
                                                records.put(1,
                                                        GLOBAL_SESSION.myDB.DBERROR.isEmpty() ?
                                                                "Failed To Save Stock Take Header!!" : GLOBAL_SESSION.myDB.DBERROR);
                                            } else {
                                                // After the header is marked done, the current
                                                // counter name, batch, local number and counter id
                                                // are reset in the app's preferences, and extract
                                                // selection goes back to "A".
                                                SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                                                editor.putString("CURRENT_COUNTERNAME", "");
                                                editor.putString("CURRENT_BATCHNO", "");
                                                editor.putString("CURRENT_LOCALNO", "");
                                                editor.putString("CURRENT_EXTRACT_SELECTION", "A");
                                                editor.putInt("CURRENT_COUNTER_ID", 0);
                                                editor.apply();
                                            }

                                        }

                                    }

                                }

                            } else {

                                records.put(0, "LOCAL_E");
                                records.put(1,
                                        myDB.DBERROR.isEmpty() ? "Failed To Get Counts From Local DB." : myDB.DBERROR);

                            }

                        }
                    } else {

                        records.put(0, "LOCAL_E");
                        records.put(1,
                                myDB.DBERROR.isEmpty() ? "Failed To Get Counts From Local DB." : myDB.DBERROR);

                    }

                }

                return records;
            } catch (Exception e) {
                e.fillInStackTrace();

                // Exceptions become an E-0006 result, so they reach onNext as an error message
                // instead of onError.
                records.put(0, "E-0006");
                records.put(1, e.getMessage());

                return records;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> records) {

                        // The status view is turned off before any outcome is shown.
                        StatusView(false, "");

                        try {
                            if (records != null) {
                                if (Utils.Number_Map_String(records, 0).equalsIgnoreCase("0")) {

                                    //region "Success"
                                    SuccessDialog(Utils.Number_Map_String(records, 1), new DialogListenerCallback() {
                                        @Override
                                        public void onError(Throwable payload) {
                                            myDB.clearTrolleyGroup();
                                            myDB.clearTrolley();
                                            Intent intent = new Intent();
                                            intent.putExtra("Status", "0");
                                            intent.putExtra("REFRESH", true);
                                            intent.putExtra("MSG", Utils.Number_Map_String(records, 1));
                                            setResult(RESULT_OK, intent);
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onClose() {

                                            myDB.clearTrolleyGroup();
                                            myDB.clearTrolley();
                                            Intent intent = new Intent();
                                            intent.putExtra("Status", "0");
                                            intent.putExtra("REFRESH", true);
                                            intent.putExtra("MSG", Utils.Number_Map_String(records, 1));
                                            setResult(RESULT_OK, intent);
                                            curActivity.finish();

                                        }
                                    });
                                    //endregion

                                } else {
                                    //region "Error"
                                    ErrorDialog(Utils.Number_Map_String(records, 1));
                                    //endregion
                                }

                            } else {
                                //region "Failed To Get Trans"
                                ErrorDialog("<h1>Syntax Error, Please Try Again!!<h1>");
                                StatusView(false, "");
                                //endregion
                            }
                        } catch (Exception e) {
                            //region "error"
                            StatusView(false, "");

                            ErrorDialog(e.getMessage());
                            //endregion
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Exports all pages in the background. It writes the header, pages and counts into
     * GLOBAL_SESSION.myDB, as SavePageTask does, and also writes one CSV file per page under
     * SYSTEM_DIR/STK. It uses fixed error texts instead of DBERROR. On success the STK folder is
     * opened, and the user is asked whether to clear the counts.
     */
    private void ExportPage() {

        StatusView(true,"Exporting...");

        Observable.fromCallable(() -> {
            SparseArray<String> records = new SparseArray<>();

            try {

                // All counted items are loaded up front for the count rows saved after the page
                // loop. The CSV files instead read each page's items on their own.
                List<TrolleyItem> trolleyCounts = myDB.getGroupTrolleyItems();

                //Get Trolley Counts
                if (!myDB.DBERROR.isEmpty()) {
                    records.put(0, "E-LOCAL");
                    records.put(1, myDB.DBERROR);
                } else {

                    List<ComboItem> groupList = myDB.getTrolleyGroups("ASC");

                    if (!myDB.DBERROR.isEmpty()) {
                        records.put(0, "E-LOCAL");
                        records.put(1, myDB.DBERROR);
                    } else {

                        STKTakeHead stkTakeHead = new STKTakeHead();
                        stkTakeHead.Branch = session.BRANCH;
                        stkTakeHead.CO = session.CO;
                        stkTakeHead.BatchNo = session.CURRENT_BATCHNO;
                        stkTakeHead.LocalNumber = session.CURRENT_LOCALNO;
                        stkTakeHead.ExtractSelection = session.CURRENT_EXTRACT_SELECTION;
                        stkTakeHead.CounterID = String.valueOf(session.CURRENT_COUNTER_ID);
                        stkTakeHead.CounterName = session.CURRENT_COUNTERNAME;
                        stkTakeHead.Status = "0";

                        // A header failure uses a fixed message here, not the database's DBERROR.
                        if (!GLOBAL_SESSION.myDB.updateSTKTakeHead(stkTakeHead)) {
                            records.put(0, "LOCAL_E");
                            records.put(1,
                                    "Failed To Save Stock Take Header!!");
                        } else {

                            //region "Delete STK Groups"
                            GLOBAL_SESSION.myDB.deleteSTKTakePages_Local(session.CO,
                                    session.BRANCH,
                                    session.CURRENT_LOCALNO,
                                    session.CURRENT_COUNTER_ID);
                            //endregion

                            //Save Local Page
                            for (ComboItem comboItem: groupList) {
                                ComboItem pageItem = new ComboItem();
                                pageItem.subtext3 = session.BRANCH;
                                pageItem.subtext2 = session.CO;
                                pageItem.subtext4 = session.CURRENT_BATCHNO;
                                pageItem.subtext6 = session.CURRENT_LOCALNO;
                                pageItem.subtext1 = comboItem.subtext1;
                                pageItem.subtext5 = String.valueOf(session.CURRENT_COUNTER_ID);

                                if (!GLOBAL_SESSION.myDB.updateSTKTakePage(pageItem)) {
                                    records.put(0, "LOCAL_E");
                                    records.put(1,
                                            "Failed To Save Stock Take Page!!");

                                    // A page failure returns at once. Files already written for
                                    // earlier pages stay on disk.
                                    return records;
                                } else {

                                    // Same naming as exportToCSV, so the single-page export and
                                    // this export write the same file for a page and overwrite
                                    // each other.
                                    String filename = session.CURRENT_COUNTERNAME + "_" +
                                            session.CURRENT_BATCHNO + "_" +
                                            session.CURRENT_COUNTER_ID + "_" +
                                            pageItem.subtext1 + ".csv";

                                    StringBuilder csvBuilder = new StringBuilder();

                                    //ColNames
                                    csvBuilder.append("CODE");
                                    csvBuilder.append(',');
                                    csvBuilder.append("LINKCODE");
                                    csvBuilder.append(',');
                                    csvBuilder.append("QUANTITY");
                                    csvBuilder.append('\n');

                                    for (TrolleyItem item: myDB.getGroupTrolleyItems(pageItem.subtext1)) {
                                        csvBuilder.append(item.getStockCode());
                                        csvBuilder.append(',');
                                        csvBuilder.append(item.getLinkCode());
                                        csvBuilder.append(',');
                                        // Quantity is turned into a whole number through RoundTo
                                        // with zero places and the int cast.
                                        csvBuilder.append(String.valueOf((int)Utils.RoundTo(item.getQuantity(), 0)).replace(",", "."));
                                        csvBuilder.append('\n');
                                    }

                                    File directory = new File(GLOBAL_SESSION.SYSTEM_DIR,"STK");
                                    if (!directory.exists()) {
                                        directory.mkdirs();
                                    }

                                    File mFile = new File( directory, filename);

                                    try (FileWriter fileWriter = new FileWriter(mFile)) {
                                        fileWriter.append(csvBuilder.toString());
                                        fileWriter.flush();
                                    }

                                    //region "Delete STK Counts"
                                    GLOBAL_SESSION.myDB.deleteSTKTakeCount_Local(session.CO,
                                            session.BRANCH,
                                            session.CURRENT_LOCALNO,
                                            session.CURRENT_COUNTER_ID,
                                            pageItem.subtext1);
                                    //endregion

                                }
                            }

                            //Save Local Counts
                            for (TrolleyItem item : trolleyCounts) {
                                STKTakeCounts stkTakeCounts = new STKTakeCounts();
                                stkTakeCounts.Branch = session.BRANCH;
                                stkTakeCounts.CO = session.CO;
                                stkTakeCounts.BATCHNO = Utils.String2Int(session.CURRENT_BATCHNO);
                                stkTakeCounts.LocalNumber = session.CURRENT_LOCALNO;
                                stkTakeCounts.PageNo = item.getGroup();
                                stkTakeCounts.CounterID = session.CURRENT_COUNTER_ID;
                                stkTakeCounts.STOCKCODE = item.getStockCode();
                                stkTakeCounts.LINKCODE = item.getLinkCode();
                                stkTakeCounts.SIZECODE = item.SizeCode;
                                stkTakeCounts.BARCODE = item.getBarcode();
                                stkTakeCounts.PACKSIZE = item.getPackSize();
                                stkTakeCounts.STOCKTYPE = item.getStockType();
                                stkTakeCounts.DESCRIPTION = item.getDescription1();
                                stkTakeCounts.UNITS = item.getUnits();
                                stkTakeCounts.COUNT_QTY = item.getQuantity();

                                if (!GLOBAL_SESSION.myDB.updateSTKTakeCount(stkTakeCounts)) {
                                    records.put(0, "LOCAL_E");
                                    records.put(1,
                                            "Failed To Save Stock Take Count!!");

                                    return records;
                                }
                            }

                            // "0" at key 0 marks success for the observer.
                            records.put(0, "0");
                            records.put(1,"Done");

                        }

                    }
                }

                return records;
            } catch (Exception e) {
                e.fillInStackTrace();

                records.put(0, "E-0006");
                records.put(1, e.getMessage());

                return records;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull SparseArray<String> records) {

                StatusView(false,"");

                try {
                    if (records != null) {
                        if (Utils.Number_Map_String(records, 0).equalsIgnoreCase("0")) {
                            //region "Success"

                            File directory = new File(GLOBAL_SESSION.SYSTEM_DIR,"STK");
                            // The folder opens through launchActivity, so the shared result
                            // callback also runs when it returns.
                            Utils.OpenFolder(curActivity, directory.getAbsolutePath(), launchActivity);

                            final BoldDialog dialog;

                            dialog = new BoldDialog(curActivity, Gravity.CENTER);

                            //Setup Dialog Screen
                            dialog.setContentView(R.layout.dialog_icon_button2);

                            TextView title =  dialog.findViewById(R.id.title);
                            TextView message =  dialog.findViewById(R.id.message);

                            //Setup Dialog ImageButton
                            ImageButton btnClose =  dialog.findViewById(R.id.btnClose);
                            btnClose.setOnClickListener(v -> dialog.dismiss());

                            //Setup Dialog Button
                            Button btn1 =  dialog.findViewById(R.id.btn1);
                            Button btn2 =  dialog.findViewById(R.id.btn2);

                            btn2.setText("No");
                            // btn1 (Yes) clears the count, and btn2 (No) only closes the dialog.
                            // The local pages, items and session preferences are then kept.
                            btn1.setText("Yes");

                            btn2.setOnClickListener( v -> {

                                dialog.dismiss();
                            });

                            btn1.setOnClickListener(v -> {

                                try {

                                    // Resets the current counter keys in the preferences, clears
                                    // the local trolley tables, and finishes with Status "0" and
                                    // MSG "Done".
                                    SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                                    editor.putString("CURRENT_COUNTERNAME", "");
                                    editor.putString("CURRENT_BATCHNO", "");
                                    editor.putString("CURRENT_LOCALNO", "");
                                    editor.putString("CURRENT_EXTRACT_SELECTION", "A");
                                    editor.putInt("CURRENT_COUNTER_ID", 0);
                                    editor.apply();

                                    myDB.clearTrolleyGroup();
                                    myDB.clearTrolley();
                                    Intent intent = new Intent();
                                    intent.putExtra("Status", "0");
                                    intent.putExtra("REFRESH", true);
                                    intent.putExtra("MSG", Utils.Number_Map_String(records, 1));
                                    setResult(RESULT_OK, intent);
                                    curActivity.finish();

                                } catch (Exception e) {
                                    // A failure here shows a toast, and the dialog still closes.
                                    Toast.makeText(curActivity, "Button Close: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                                dialog.dismiss();
                            });

                            title.setText(Utils.fromHtml("Counts"));
                            message.setText(Utils.fromHtml("Do You Want To <b>Clear</b> Counts?"));

                            dialog.show();

                            //endregion

                        } else {
                            //region "Error"
                            ErrorDialog(Utils.Number_Map_String(records, 1));
                            //endregion
                        }

                    } else {
                        //region "Failed To Get Trans"
                        ErrorDialog("<h1>Syntax Error, Please Try Again!!<h1>");
                        StatusView(false,"");
                        //endregion
                    }
                } catch (Exception e) {
                    //region "error"
                    StatusView(false,"");

                    ErrorDialog(e.getMessage());
                    //endregion
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                ErrorDialog(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Reloads the page list from myDB on the io scheduler and shows it in the grid. On the main
     * thread it builds a new adapter, wires item taps to ScannerActivity, and toggles the empty
     * view.
     */
    private void SearchRecords() {
        StatusView(true, "Loading...");

        Observable.fromCallable(() -> {
            List<ComboItem> list = new ArrayList<>();
            try {
                list = myDB.getTrolleyGroups("ASC");
            } catch (Exception e) {
                // A failure is swallowed, and the empty list makes the screen show the empty view.
                // Any DBERROR is reported after the list is shown.
                e.fillInStackTrace();
            }

            return list;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<ComboItem>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull List<ComboItem> list) {

                StatusView(false, "");

                try {
                    if (list != null) {

                        // A new adapter is built on every reload and kept in objAdapter for the
                        // context menu.
                        objAdapter = new GridPageTrolleyAdapter(
                                curActivity,
                                list,
                                myDB);

                        listDoc.setAdapter(objAdapter);

                        listDoc.setOnItemClickListener((parent, selectedView, position, id) -> {

                            try {

                                // The tap reads from the list captured for this reload, which is
                                // the same list the new adapter shows.
                                ComboItem selecteditem = list.get(position);

                                if (selecteditem != null) {
                                    Intent intent = new Intent(curActivity, ScannerActivity.class);
                                    // PAGENO carries the page name from subtext1, and
                                    // ScannerActivity's result returns to the shared launcher.
                                    intent.putExtra("PAGENO", selecteditem.subtext1);
                                    launchActivity.launch(intent);
                                }
                            } catch (Exception e) {
                                ErrorDialog(e.getMessage());
                            }
                        });

                        ShowRecords(!list.isEmpty());
                        // A connection error message takes priority. DBERROR is shown only when
                        // there is none, so at most one dialog appears.
                        boolean NoError = GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty();

                        if (!NoError) {
                            ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                        } else if (!myDB.DBERROR.isEmpty()) {
                            ErrorDialog(myDB.DBERROR);
                        }

                    } else {
                        ShowRecords(false);
                        // The status view is turned off again here before the error is shown.
                        StatusView(false, "");
                        ErrorDialog("Oops,Record not found!!<br>Retrieving Issue.");
                    }
                } catch (Exception e) {
                    ErrorDialog(e.getMessage());
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                ErrorDialog(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
