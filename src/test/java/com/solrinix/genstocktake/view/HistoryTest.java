/*
 * Walks the stock-take history screens end to end: the list of counters, the page grid for one
 * counter, and the scanner for one page's lines. The @Before method signs in, registers counter
 * ANN on batch 1001, stores heads for ANN and BOB, stores count lines on pages 1 and 2, and loads
 * the batch's stock file locally. openHistory filters the heads down to ANN, and openPages clicks
 * that head through to its pages. Each test then drives context menu items, dialogs and returned
 * intents. It checks local tables, CSV files under SYSTEM_DIR/STK, and the counts held through the
 * server connection.
 */
package com.solrinix.genstocktake.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genesis_core.model.STKTakeCounts;
import com.solrinix.genesis_core.model.STKTakeHead;
import com.solrinix.genstocktake.AppTest;
import com.solrinix.genstocktake.MainActivity;
import com.solrinix.genstocktake.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** History → pages → lines, on counter ANN (ID 1 on the stand-in) of batch 1001, local number 7. */
public class HistoryTest extends AppTest {

    @Before
    public void data() {
        signIn();
        // This must run before head() and line(), which hard-code the counter ID that registration
        // is expected to give ANN.
        GLOBAL_SESSION.connection.GenerateCounterID("01", "001", "ANN", "1001");
        head("1001", "1", "ANN");
        head("1003", "1", "BOB");
        line("1", "CHR001", 3);
        line("2", "BOLT10", 5);
        // Loading the whole stock file lets codes that were never counted here, such as TBL002 and
        // PAINT1X6 later, be found by the scanner.
        GLOBAL_SESSION.myDB.createTakeStockFile(GLOBAL_SESSION.connection.GetAllStockTake("01", "001", new String[0], "1001", new String[0], 1, 0, false, null));
    }

    /**
     * Both heads share local number 7 and status "0"; only batch and counter name differ.
     * Filtering by name therefore picks ANN over BOB.
     */
    private static void head(String batch, String counterId, String name) {
        STKTakeHead h = new STKTakeHead();
        h.CO = "01";
        h.Branch = "001";
        h.BatchNo = batch;
        h.LocalNumber = "7";
        h.CounterID = counterId;
        h.CounterName = name;
        h.Status = "0";
        GLOBAL_SESSION.myDB.updateSTKTakeHead(h);
    }

    /**
     * The page row goes in first, with subtext1 to subtext6 carrying page, company, branch, batch,
     * counter ID and local number in the order the values show. The count is then stored on that
     * page with 1 unit.
     */
    private static void line(String page, String code, float qty) {
        ComboItem p = new ComboItem();
        p.subtext1 = page;
        p.subtext2 = "01";
        p.subtext3 = "001";
        p.subtext4 = "1001";
        p.subtext5 = "1";
        p.subtext6 = "7";
        GLOBAL_SESSION.myDB.updateSTKTakePage(p);
        STKTakeCounts c = new STKTakeCounts();
        c.CO = "01";
        c.Branch = "001";
        c.BATCHNO = 1001;
        c.LocalNumber = "7";
        c.CounterID = 1;
        c.PageNo = page;
        c.STOCKCODE = code;
        c.DESCRIPTION = code + " item";
        c.UNITS = 1;
        c.COUNT_QTY = qty;
        GLOBAL_SESSION.myDB.updateSTKTakeCount(c);
    }

    private static List<STKTakeCounts> lines(String page) {
        // Reads the counts stored on the device for local number 7, counter 1 and one page.
        return GLOBAL_SESSION.myDB.getSTKTakeCounts_Local("01", "001", "7", 1, page);
    }

    private static List<STKTakeCounts> onServer() {
        // Reads the counts the server connection holds for batch 1001, across all pages.
        return GLOBAL_SESSION.connection.GetTakeCounts("01", "001", "1001", "", 1, 0, false, null);
    }

    private static String csv(String page) throws Exception {
        // Export files are named counter name, batch, counter ID and page, for example
        // ANN_1001_1_2.csv for page 2.
        return new String(Files.readAllBytes(new File(GLOBAL_SESSION.SYSTEM_DIR, "STK/ANN_1001_1_" + page + ".csv").toPath()));
    }

    private static boolean shown(String message) {
        // Searches every dialog shown so far, not just the latest, so a message is still found
        // after another dialog has opened.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> text(d.getWindow().getDecorView()).contains(message));
    }

    /** A row of the list bound as the list binds it (its content is filled on the next loop pass). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    /** Types the quantity into the newest (quantity) dialog and presses its OK button. */
    private static void count(String qty) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtQty)).setText(qty);
        // The quantity must be typed before the click, because pressing OK uses the value in
        // txtQty.
        d.findViewById(R.id.button).performClick();
    }

    private HistoryActivity openHistory() {
        MainActivity menu = start(MainActivity.class, new Intent(app, MainActivity.class));
        menu.findViewById(R.id.btnHistory).performClick();
        HistoryActivity history = start(HistoryActivity.class, next(menu));
        RecyclerView heads = history.findViewById(R.id.lstEvents);
        // Both heads must be listed before filtering, so the later count of 1 proves the search
        // removed BOB.
        waitFor(() -> heads.getAdapter() != null && heads.getChildCount() == 2);
        enter(history.findViewById(R.id.edtWords), "ANN");
        waitFor(() -> heads.getChildCount() == 1);
        return history;
    }

    private HistoryPageActivity openPages() {
        HistoryActivity history = openHistory();
        ((RecyclerView) history.findViewById(R.id.lstEvents)).getChildAt(0).performClick();
        HistoryPageActivity pages = start(HistoryPageActivity.class, next(history));
        GridView grid = pages.findViewById(R.id.lstRecords);
        // The grid holds one entry per page, so a count of 2 means pages 1 and 2 are shown.
        waitFor(() -> grid.getAdapter() != null && grid.getCount() == 2);
        return pages;
    }

    @Test
    public void historySearchesFixesExportsAndPosts() throws Exception {
        HistoryActivity history = openHistory();
        RecyclerView heads = history.findViewById(R.id.lstEvents);
        assertTrue(text(heads).contains("ANN") && !text(heads).contains("BOB"));

        // The local page rows are removed first so Fix Pages has something to rebuild. Both pages
        // come back, and the dialog reports "Fixed 2 Page(s)".
        GLOBAL_SESSION.myDB.deleteSTKTakePages_Local("01", "001", "7", 1);
        heads.getChildAt(0).performLongClick();
        history.onContextItemSelected(new RoboMenuItem(R.id.fixPages));
        waitFor(() -> shown("Fixed 2 Page(s)"));
        assertEquals(2, GLOBAL_SESSION.myDB.getSTKTakePages_Batch("01", "001", "1001", 1).size());

        history.onContextItemSelected(new RoboMenuItem(R.id.exportAll));
        waitFor(() -> shown("Exported"));
        // Page 1's file has a header row, then one row per line with an empty size column.
        assertEquals("CODE,QUANTITY,SIZE,DESCRIPTION\nCHR001,3,,CHR001 item\n", csv("1"));
        assertTrue(csv("2").contains("BOLT10,5,"));

        history.onContextItemSelected(new RoboMenuItem(R.id.postToServer));
        // After choosing btnNo on the confirm dialog, both pages reach the server and ANN's head
        // status becomes "9".
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        waitFor(() -> shown("Posted 2 Page(s)"));
        assertEquals(2, onServer().size());
        assertEquals("9", GLOBAL_SESSION.myDB.getSTKTakeHeads("01", "001", "ANN").get(0).Status);
    }

    @Test
    public void historyPageRemovesSavesAndExports() throws Exception {
        HistoryPageActivity pages = openPages();
        GridView grid = pages.findViewById(R.id.lstRecords);

        // Position 0 is page 1. Removing it leaves only page 2 in the grid and deletes page 1's
        // local counts.
        pages.onContextItemSelected(contextItem(R.id.remove, 0));
        waitFor(() -> grid.getCount() == 1);
        assertTrue(lines("1").isEmpty());
        assertEquals("2", ((ComboItem) grid.getAdapter().getItem(0)).subtext1);

        pages.onContextItemSelected(contextItem(R.id.save, 0));
        // After Save and the btnNo choice, page 2's BOLT10 count is on the server and its local
        // line is kept.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        waitFor(() -> shown("Saved"));
        assertEquals("BOLT10", onServer().get(0).STOCKCODE);
        assertEquals("2", onServer().get(0).PageNo);
        assertEquals(1, lines("2").size());

        pages.onContextItemSelected(contextItem(R.id.export, 0));
        assertEquals("CODE,QUANTITY,SIZE,DESCRIPTION\nBOLT10,5,,BOLT10 item\n", csv("2"));
        // Exporting a page also starts a chooser for sharing the written file.
        assertEquals(Intent.ACTION_CHOOSER, next(pages).getAction());
    }

    @Test
    public void historyLinesFindAddEditDeleteAndTotal() {
        HistoryPageActivity pages = openPages();
        ((GridView) pages.findViewById(R.id.lstRecords)).performItemClick(null, 0, 0);
        HistoryScannerActivity scanner = start(HistoryScannerActivity.class, next(pages));
        RecyclerView rows = scanner.findViewById(R.id.lstEvents);
        TextView total = scanner.findViewById(R.id.txtTotal);
        waitFor(() -> rows.getAdapter() != null);
        // Page 1 starts with CHR001 at 3, so the total reads "3".
        assertEquals("3", total.getText().toString());

        // Entering a code opens the quantity dialog for it. Counting 2 adds a second line, and the
        // total becomes 3 + 2 = 5.
        enter(scanner.findViewById(R.id.edtStockcode), "TBL002");
        waitFor(() -> dialogText().contains("TBL002"));
        count("2");
        assertEquals("5", total.getText().toString());
        assertEquals("TBL002", lines("1").get(1).STOCKCODE);

        ((EditText) scanner.findViewById(R.id.edtStockcode)).setText("PAINT1X6");
        scanner.findViewById(R.id.btnBrowser).performClick();
        Intent browse = next(scanner);
        StockListActivity stock = start(StockListActivity.class, browse);
        RecyclerView found = stock.findViewById(R.id.lstEvents);
        waitFor(() -> found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        shadowOf(scanner).receiveResult(browse, Activity.RESULT_OK, shadowOf(stock).getResultIntent());
        waitFor(() -> dialogText().contains("PAINT1X6"));
        count("4");
        assertEquals("9", total.getText().toString());
        // The new line keeps PAINT1X6 as its link code, and the 4 counted becomes a link quantity
        // of 24, six per counted unit. The total is 5 + 4 = 9.
        assertEquals("PAINT1X6", lines("1").get(2).LINKCODE);
        assertEquals(24, lines("1").get(2).COUNT_LINK_QTY, 0);

        // Editing row 0 (CHR001) to 10 replaces its 3, so the total becomes 9 − 3 + 10 = 16.
        row(rows, 0).findViewById(R.id.btnEdit).performClick();
        waitFor(() -> dialogText().contains("CHR001"));
        count("10");
        assertEquals("16", total.getText().toString());

        // Deleting row 1 (TBL002, 2) gives 16 − 2 = 14 and leaves two rows on screen and two
        // stored lines.
        row(rows, 1).findViewById(R.id.btnDelete).performClick();
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("14", total.getText().toString());
        assertEquals(2, lines("1").size());
    }
}
