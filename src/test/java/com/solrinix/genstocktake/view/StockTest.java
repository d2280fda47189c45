/*
 * Tests of the stock-take data screens backed by GLOBAL_SESSION.connection. They cover paging and
 * searching a batch's server counts, and syncing offline stock, rolls and the take summary from
 * the server or from picked JSON and CSV files. They also cover the stock list in view and pick
 * modes. Counts are seeded through the connection with saveCounts, and stored summary rows are
 * read straight from genesis.db with summary(). summaryFails swaps in a connection whose summary
 * call fails, so a test can check that a failed sync leaves the stored summary unchanged.
 * syncDialogOfMenu drives the main menu up to the sync dialog whose buttons the sync tests press.
 */
package com.solrinix.genstocktake.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.CloudConnection;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genesis_core.model.SYSBRSHARE;
import com.solrinix.genesis_core.model.STKMstRolls;
import com.solrinix.genesis_core.model.TakeStockFile;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genstocktake.AppTest;
import com.solrinix.genstocktake.MainActivity;
import com.solrinix.genstocktake.R;
import com.solrinix.genstocktake.control.SQLliteDB;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StockTest extends AppTest {

    /** Saves one count line per code on the stand-in for a new counter of the batch, as a screen's upload does. */
    private static void saveCounts(String batch, String... codes) {
        // Index 2 of the reply holds the new counter's ID, one above the batch's last counter, so
        // each call registers a fresh counter.
        String id = GLOBAL_SESSION.connection.GenerateCounterID("01", "001", "BEN", batch).get(2);
        List<TrolleyItem> items = new ArrayList<>();
        for (String code : codes) {
            TrolleyItem t = new TrolleyItem();
            // A code with a slash splits into stock code and link code and counts in units of 6.
            // For example, "PAINT1/PAINT1X6" saves 2 of link PAINT1X6, which the connection counts
            // as 2 × 6 = 12 of PAINT1.
            t.setStockCode(code.split("/")[0]);
            t.setLinkCode(code.contains("/") ? code.split("/")[1] : "");
            t.setUnits(code.contains("/") ? 6 : 1);
            // Only BOLT10 gets a barcode, the one the barcode search further on scans for.
            t.setBarcode(code.equals("BOLT10") ? "6001000000035" : "");
            t.setQuantity(2);
            items.add(t);
        }
        // A first reply value of "0" means the counts were saved; any other code is a refusal,
        // such as an unknown batch or an unregistered counter.
        assertEquals("0", GLOBAL_SESSION.connection.SaveTakeCount("01", "001", "BEN", batch, false, 1,
                Integer.parseInt(id), items, "N", 0, true).get(0));
    }

    /** From now on the server's take summary call fails, as an unreachable server's does. */
    private static void summaryFails() {
        // The new connection reloads its starting data, so it holds none of the counters or counts
        // saved before the swap; only the summary call differs.
        GLOBAL_SESSION.connection = new CloudConnection() {
            @Override
            public synchronized List<ComboItem> GetAllTakeSummary(String co, String branch, String batchNo, int page,
                                                                  int pageSize, boolean paged, Progress progress) {
                // No rows come back and the message is left in ErrorMessage, which the tests then
                // expect to see in a dialog.
                ErrorMessage.append("Server Unreachable");
                return new ArrayList<>();
            }
        };
    }

    private static int rows(RecyclerView list) {
        // Returning -1 while no adapter is set keeps a wait for 0 rows from passing before the
        // list has loaded.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void serverCountsOfABatchArePagedAndSearched() {
        signIn();
        // Batch 1001 gets fourteen counts, 13 of CHR001 and one BOLT10. At 12 rows a page, that
        // gives page 1 of 12 rows and page 2 of 2, with the footer showing "1/2" and then "2/2".
        // The batch 1003 count must not show up here.
        List<String> codes = new ArrayList<>(Collections.nCopies(13, "CHR001"));
        codes.add("BOLT10");
        saveCounts("1001", codes.toArray(new String[0]));
        saveCounts("1003", "BOLT10");

        BatchSelectActivity batches = start(BatchSelectActivity.class, new Intent(app, BatchSelectActivity.class).putExtra("SELECTABLE", false));
        RecyclerView heads = batches.findViewById(R.id.lstEvents);
        waitFor(() -> rows(heads) > 0);
        // The first card is created and bound by hand so that its server button exists to click;
        // the click must start ServerPageActivity for a result.
        RecyclerView.ViewHolder card = heads.getAdapter().createViewHolder(heads, 0);
        heads.getAdapter().bindViewHolder(card, 0);
        card.itemView.findViewById(R.id.btnServer).performClick();
        Intent open = shadowOf(batches).getNextStartedActivityForResult().intent;
        assertEquals(ServerPageActivity.class.getName(), open.getComponent().getClassName());

        ServerPageActivity server = start(ServerPageActivity.class, open);
        RecyclerView list = server.findViewById(R.id.lstEvents);
        TextView footer = server.findViewById(R.id.txtFooter);
        ViewGroup pager = server.findViewById(R.id.pagePager);
        // The list and footer fill asynchronously, so the test waits on the row count before
        // reading the footer and pager.
        waitFor(() -> rows(list) == 12);
        assertEquals("1/2", footer.getText().toString());
        // The pager lists the page numbers with a next link after them on page 1; on page 2 the
        // link moves to the front as a previous link.
        assertEquals("1\n2\n>>\n", text(pager));

        // Child 1 of the pager is the button for page 2.
        pager.getChildAt(1).performClick();
        waitFor(() -> rows(list) == 2);
        assertEquals("2/2", footer.getText().toString());
        assertEquals("<<\n1\n2\n", text(pager));

        // A scanned barcode searches the counts: only the BOLT10 line carries this barcode, so one
        // row fits on a single page and the pager is left empty.
        app.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "6001000000035")
                .putExtra("barcodeType", (byte) 11));
        waitFor(() -> rows(list) == 1);
        assertEquals("1/1", footer.getText().toString());
        assertEquals(0, pager.getChildCount());

        // The search ignores case: "chr001" finds the 13 CHR001 lines again, 12 on the first of 2
        // pages.
        enter(server.findViewById(R.id.edtStockcode), "chr001");
        waitFor(() -> rows(list) == 12);
        assertEquals("1/2", footer.getText().toString());

        // A query matching nothing shows "Records 0" in place of a page count, and no pager.
        enter(server.findViewById(R.id.edtStockcode), "nothing like it");
        waitFor(() -> rows(list) == 0);
        assertEquals("Records 0", footer.getText().toString());
        assertEquals(0, pager.getChildCount());
    }

    /** Signs in, takes batch 1001 from batch selection, registers counter ANNA and says Yes to the stock update: the sync dialog. */
    private Dialog syncDialogOfMenu(MainActivity[] menu) {
        signIn();
        // The menu is handed back through the array so the caller can send chooser results to it
        // later.
        MainActivity main = menu[0] = start(MainActivity.class, new Intent(app, MainActivity.class));
        ShadowActivity.IntentForResult[] pick = new ShadowActivity.IntentForResult[1];
        // Assigning inside the wait keeps the intent the menu started; batch selection must be the
        // screen it asked for.
        waitFor(() -> (pick[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        assertEquals(BatchSelectActivity.class.getName(), pick[0].intent.getComponent().getClassName());
        // The head passed back is batch 1001 as the connection lists it: query "1001", open
        // status, unpaged.
        shadowOf(main).receiveResult(pick[0].intent, Activity.RESULT_OK, new Intent().putExtra("Status", "0")
                .putExtra("STKTAKEHEAD", GLOBAL_SESSION.connection.GetAllStockHead("01", "001", "1001", "O", 0, 0, false).get(0)));
        idle();
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.txtInput)).setText("anna");
        click(name, R.id.button);
        // After the counter name, the menu asks whether to update the offline stock master;
        // answering Yes opens the sync dialog that is returned.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnYes) != null);
        assertTrue(dialogText().contains("Update Offline Stock Master"));
        click(ShadowDialog.getLatestDialog(), R.id.btnYes);
        return ShadowDialog.getLatestDialog();
    }

    /** The stored take summary rows of the codes like code: "code qty1 qty2". */
    private List<String> summary(String code) {
        // The code is a LIKE pattern, so "%" lists every stored row and "PAINT1" just that code.
        List<String> out = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("genesis.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT subtext1, qty1, qty2 FROM stk_take_summary WHERE subtext1 LIKE ? ORDER BY subtext1", new String[]{code})) {
            while (c.moveToNext()) out.add(c.getString(0) + " " + c.getFloat(1) + " " + c.getFloat(2));
        }
        return out;
    }

    @Test
    public void offlineStockRollsAndSummaryComeFromTheServer() {
        MainActivity[] menu = new MainActivity[1];
        Dialog sync = syncDialogOfMenu(menu);
        // Picking the batch stores it as CURRENT_BATCHNO in the app's preferences.
        assertEquals("1001", app.getSharedPreferences(app.getString(R.string.app_name), 0).getString("CURRENT_BATCHNO", ""));
        // This count is saved only after the sync dialog is open, yet it still shows up in the
        // summary the server sync fetches: qty1 is 12, from 2 of link PAINT1X6 at 6 units.
        saveCounts("1001", "PAINT1/PAINT1X6");
        click(sync, R.id.btnServer);
        waitFor(() -> dialogText().contains("Files Imported"));
        // Passing the dialog text as the message shows what was imported if the count differs.
        assertTrue(dialogText(), dialogText().contains("15 Files Imported"));

        // Barcodes, link codes and plain stock codes each become exactly one offline row.
        for (String code : new String[]{"6001000000011", "TILE30", "PAINT1X6", "SCREW8"})
            assertEquals(code, 1, GLOBAL_SESSION.myDB.getTakeStockFile(code).size());
        assertEquals(15, GLOBAL_SESSION.myDB.searchTakeStockFile("").size());
        SQLliteDB local = new SQLliteDB(app);
        // The rolls came across too: roll 2002 maps to FAB100.
        List<STKMstRolls> rolls = local.getSTKRollByRollNo("2002");
        local.close();
        assertEquals(1, rolls.size());
        assertEquals("FAB100", rolls.get(0).StockCode);
        // There are eleven summary rows, one per stock code of the batch.
        assertEquals(11, summary("%").size());
        assertEquals("[PAINT1 12.0 -24.0]", summary("PAINT1").toString());

        // With the summary call failing, a second server sync reports the error and leaves the
        // stored PAINT1 row as it was.
        summaryFails();
        click(sync, R.id.btnServer);
        waitFor(() -> dialogText().contains("Server Unreachable"));
        assertEquals("[PAINT1 12.0 -24.0]", summary("PAINT1").toString());
    }

    private File file(String name, String text) throws Exception {
        // The file is written into the app's files folder, so Uri.fromFile gives a file URI the
        // import can open.
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /** A file picked under Downloads: a document link whose path holds no file name. */
    private Uri download(String name, String text) {
        // The document ID carries no file name, so the import has to take the name from the
        // resolver's cursor, which answers with name for any column.
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A31");
        shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
            // moveToFirst always reports a row, and close is overridden to do nothing.
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return name; }
            @Override public void close() { }
        });
        // The resolver hands out this stream as the picked document's contents.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(text.getBytes()));
        return uri;
    }

    @Test
    public void offlineStockComesFromJsonAndCsvFiles() throws Exception {
        MainActivity[] menu = new MainActivity[1];
        click(syncDialogOfMenu(menu), R.id.btnFile);
        Intent chooser = shadowOf(menu[0]).getNextStartedActivityForResult().intent;
        // The file button opens a chooser; later results are sent back against this same intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // The first RESULT row, holding only CODE "CODE", is not stored (checked below). LAMP9
        // comes in as both its stock code row and its barcode row, so it has 2 rows.
        File json = file("stock.json", "{\"CODE\":\"0\",\"MESSAGE\":\"OK\",\"RESULT\":[{\"CODE\":\"CODE\"},"
                + "{\"CODE\":\"LAMP9\",\"CODETYPE\":\"STOCKCODE\",\"STOCKCODE\":\"LAMP9\",\"DESCRIPTION\":\"Desk Lamp\","
                + "\"PACKSIZE\":\"EA\",\"UNITS\":1},{\"CODE\":\"6009000000012\",\"CODETYPE\":\"BARCODE\",\"STOCKCODE\":\"LAMP9\","
                + "\"DESCRIPTION\":\"Desk Lamp\",\"PACKSIZE\":\"EA\",\"UNITS\":1}]}");
        shadowOf(menu[0]).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(json)));
        waitFor(() -> dialogText().contains("Done"));
        assertEquals(2, GLOBAL_SESSION.myDB.getTakeStockFile("LAMP9").size());
        assertEquals(0, GLOBAL_SESSION.myDB.getTakeStockFile("CODE").size());
        // A file import also fetches the summary from the server, leaving 11 rows as a server sync
        // does.
        assertEquals(11, summary("%").size());

        // The CSV's header line is skipped, since no row matches "packsize". A quoted field keeps
        // its comma, and LAMP9 is rewritten with the new description.
        Uri csv = download("late_additions.csv", "code,description,packsize\nLAMP9,Desk Lamp LED,EA\nROPE2,\"Rope 2mm, Blue\",M\n");
        shadowOf(menu[0]).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(csv));
        waitFor(() -> GLOBAL_SESSION.myDB.getTakeStockFile("ROPE2").size() == 1);
        TakeStockFile rope = GLOBAL_SESSION.myDB.searchTakeStockFile("rope").get(0);
        // Description and pack size land in separate fields; the comma inside quotes does not
        // split the description.
        assertEquals("Rope 2mm, Blue M", rope.DESCRIPTION + " " + rope.PACKSIZE);
        assertEquals("Desk Lamp LED", GLOBAL_SESSION.myDB.getTakeStockFile("LAMP9").get(0).DESCRIPTION);
        assertEquals(0, GLOBAL_SESSION.myDB.searchTakeStockFile("packsize").size());

        summaryFails();
        // Re-importing the JSON while the summary call fails shows the error yet keeps all 11
        // stored summary rows.
        shadowOf(menu[0]).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(json)));
        waitFor(() -> dialogText().contains("Server Unreachable"));
        assertEquals(11, summary("%").size());

        // A non-zero CODE refuses the whole file: its MESSAGE is shown and NAIL1 is not stored.
        File refused = file("refused.json", "{\"CODE\":\"5\",\"MESSAGE\":\"Stock Locked\",\"RESULT\":[{\"CODE\":\"NAIL1\"}]}");
        shadowOf(menu[0]).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(refused)));
        waitFor(() -> dialogText().contains("Stock Locked"));
        assertEquals(0, GLOBAL_SESSION.myDB.getTakeStockFile("NAIL1").size());
    }

    private StockListActivity stockList(boolean selectable) {
        signIn();
        // Sets the share branch and current batch 1002 the stock list works from; commit writes
        // the preference before the screen starts.
        GLOBAL_SESSION.SHARE_BRANCH = new SYSBRSHARE();
        GLOBAL_SESSION.SHARE_BRANCH.SHSTK = "001";
        app.getSharedPreferences(app.getString(R.string.app_name), 0).edit().putString("CURRENT_BATCHNO", "1002").commit();
        return start(StockListActivity.class, new Intent(app, StockListActivity.class).putExtra("SELECTABLE", selectable));
    }

    @Test
    public void stockListSyncsItsBatchAndOnlyViewsARow() {
        // The FAB100 count is saved before the screen opens, so batch 1002's summary sync can
        // include it.
        saveCounts("1002", "FAB100");
        StockListActivity screen = stockList(false);
        RecyclerView list = screen.findViewById(R.id.lstEvents);
        // The offline stock is empty at first, so the list shows no rows until a sync.
        waitFor(() -> rows(list) == 0);
        screen.findViewById(R.id.btnSync).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btnServer);
        waitFor(() -> dialogText().contains("Files Imported"));
        ShadowDialog.getLatestDialog().dismiss();
        // Once the import dialog is dismissed, the list shows batch 1002's two rows.
        waitFor(() -> rows(list) == 2);
        assertEquals("Records 2", ((TextView) screen.findViewById(R.id.txtFooter)).getText().toString());

        screen.findViewById(R.id.btnSync).performClick();
        // This button fetches only the take summary.
        click(ShadowDialog.getLatestDialog(), R.id.btnSTKSummaryServer);
        waitFor(() -> dialogText().contains("Done"));
        // FAB100 was counted 2 with no link, so its qty1 is 2. SHIRT01 was not counted, so its
        // qty1 is 0 and its qty2 is the negative of its on-hand quantity.
        assertEquals("[FAB100 2.0 -148.0, SHIRT01 0.0 -30.0]", summary("%").toString());

        screen.findViewById(R.id.btnSync).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btnFile);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A CSV without a header line still imports its one row.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(download("late_additions.csv", "LAMP9,Desk Lamp,EA\n")));
        waitFor(() -> GLOBAL_SESSION.myDB.getTakeStockFile("LAMP9").size() == 1);
        assertEquals("Desk Lamp", GLOBAL_SESSION.myDB.getTakeStockFile("LAMP9").get(0).DESCRIPTION);

        summaryFails();
        // The failing summary call after a file import shows the error.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(download("late_additions.csv", "LAMP9,Desk Lamp,EA\n")));
        waitFor(() -> dialogText().contains("Server Unreachable"));
        screen.findViewById(R.id.btnSync).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btnServer);
        // Waiting until the file name is gone from the dialog makes sure the error shown is the
        // server sync's, not the earlier one from the file import.
        waitFor(() -> dialogText().contains("Server Unreachable") && !dialogText().contains("late_additions"));
        assertEquals("[FAB100 2.0 -148.0, SHIRT01 0.0 -30.0]", summary("%").toString());

        // The word "denim" leaves one of the two rows.
        enter(screen.findViewById(R.id.edtWords), "denim");
        waitFor(() -> rows(list) == 1);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        // In view mode, a row click does not close the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void selectableStockListReturnsThePickedRow() {
        // Two rows go straight into the offline stock; NUT10 has no description, so "adhesive" can
        // only match GLUE5.
        TakeStockFile glue = new TakeStockFile();
        glue.CODE = glue.STOCKCODE = "GLUE5";
        glue.DESCRIPTION = "Tile Adhesive 5kg";
        GLOBAL_SESSION.myDB.updateTakeStockFile(glue);
        TakeStockFile nut = new TakeStockFile();
        nut.CODE = nut.STOCKCODE = "NUT10";
        GLOBAL_SESSION.myDB.updateTakeStockFile(nut);

        StockListActivity screen = stockList(true);
        RecyclerView list = screen.findViewById(R.id.lstEvents);
        waitFor(() -> rows(list) == 2);
        enter(screen.findViewById(R.id.edtWords), "adhesive");
        waitFor(() -> rows(list) == 1);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        // In pick mode, a row click finishes the screen with RESULT_OK, Status "0" and the picked
        // TakeStockFile as a serializable extra.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("0", result.getStringExtra("Status"));
        assertEquals("GLUE5", ((TakeStockFile) result.getSerializableExtra("TAKESTOCKFILE")).CODE);
    }
}
