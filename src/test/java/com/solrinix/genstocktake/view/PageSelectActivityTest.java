/*
 * Tests PageSelectActivity, which manages the current counter's pages of counted lines before they
 * leave the device. The @Before method signs in, loads batch 1001's stock file and registers
 * counter BOB, keeping the ID it returns. open() writes BOB as the current counter into shared
 * preferences and reaches the screen from the menu's Scanner button. add() writes lines straight
 * into the trolley tables. The tests then drive context menu items and dialogs to rename, clear,
 * delete, export, import and save pages. They check the tables, CSV files and server counts, and
 * that a finished save clears the pages and the current counter.
 */
package com.solrinix.genstocktake.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genesis_core.model.STKTakeCounts;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genstocktake.AppTest;
import com.solrinix.genstocktake.MainActivity;
import com.solrinix.genstocktake.R;
import com.solrinix.genstocktake.control.SQLliteDB;
import com.solrinix.genstocktake.control.localUTIL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class PageSelectActivityTest extends AppTest {

    /**
     * A separate SQLliteDB handle on the app, used to seed and read the trolley pages and lines
     * the screen works on.
     */
    private SQLliteDB pages;
    /**
     * The ID registration returned for BOB, reused for preferences, CSV file names and local count
     * queries.
     */
    private int counterId;

    /** Signed in, the stock file of batch 1001 held locally and counter BOB registered on it. */
    @Before
    public void counter() {
        signIn();
        GLOBAL_SESSION.myDB.createTakeStockFile(GLOBAL_SESSION.connection.GetAllStockTake("01", "001", new String[0], "1001", new String[0], 1, 0, false, null));
        // Element 2 of the registration result holds the new counter ID as text.
        counterId = Utils.String2Int(GLOBAL_SESSION.connection.GenerateCounterID("01", "001", "BOB", "1001").get(2));
        pages = new SQLliteDB(app);
    }

    /** Makes BOB current and opens the pages from the menu's Scanner button. */
    private PageSelectActivity open() {
        // commit() writes synchronously, so the menu and the pages screen see BOB as current when
        // they start.
        app.getSharedPreferences(app.getString(R.string.app_name), 0).edit().putString("CURRENT_BATCHNO", "1001")
                .putString("CURRENT_LOCALNO", "L1").putString("CURRENT_COUNTERNAME", "BOB").putInt("CURRENT_COUNTER_ID", counterId).commit();
        MainActivity menu = start(MainActivity.class, new Intent(app, MainActivity.class));
        menu.findViewById(R.id.btnScanner).performClick();
        // The intent the menu recorded is built into a fully set-up PageSelectActivity, because
        // Robolectric does not launch it.
        PageSelectActivity screen = Robolectric.buildActivity(PageSelectActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        waitFor(() -> screen.<AdapterView<?>>findViewById(R.id.lstRecords).getAdapter() != null);
        return screen;
    }

    /** The page titles the grid shows. */
    private static String shown(PageSelectActivity screen) {
        AdapterView<?> grid = screen.findViewById(R.id.lstRecords);
        StringBuilder s = new StringBuilder();
        // The loop also checks the adapter on each pass, so a grid with no adapter yields an empty
        // string instead of failing.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
            s.append(((ComboItem) grid.getAdapter().getItem(i)).title).append(' ');
        return s.toString().trim();
    }

    /** A counted line, as ScannerActivity puts it on a page. */
    private void add(String page, String code, float qty, String size) {
        ComboItem p = new ComboItem();
        p.title = p.subtext1 = page;
        // The page is created only when no page with that name exists yet, so several lines can
        // share one page.
        if (pages.getTrolleyGroups("ASC").stream().noneMatch(g -> g.subtext1.equals(page))) pages.updateTrolleyGroup(p);
        // Builds the line from the first stock file record for the code. The quantity, page and
        // size are then set, and totals are recalculated before saving.
        TrolleyItem t = Utils.GetTrolleyItem(GLOBAL_SESSION.myDB.getTakeStockFile(code).get(0), Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), "E", "", qty);
        t.setQuantity(qty);
        t.setGroup(page);
        t.SizeCode = size;
        localUTIL.CalculateLineTotal(t);
        assertEquals("0", pages.updateTrolleyItem(t).get(0));
    }

    private String lines(String page) {
        StringBuilder s = new StringBuilder();
        // Each line prints as code, size, colon and whole quantity; for example, SHIRT01 in size M
        // with 2 gives "SHIRT01M:2".
        for (TrolleyItem t : pages.getGroupTrolleyItems(page)) s.append(t.getStockCode()).append(t.SizeCode).append(':').append((int) t.getQuantity()).append(' ');
        return s.toString().trim();
    }

    private static void menuItem(PageSelectActivity screen, int id, int position) {
        screen.onContextItemSelected(contextItem(id, position));
        idle();
    }

    private static void input(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.txtInput)).setText(text);
        d.findViewById(R.id.button).performClick();
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    private File csv(String page) {
        // The same naming as page exports: counter name, batch, counter ID and page.
        return new File(GLOBAL_SESSION.SYSTEM_DIR, "STK/BOB_1001_" + counterId + "_" + page + ".csv");
    }

    private void assertCleared(PageSelectActivity screen) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A cleared screen finishes with RESULT_OK, leaves no trolley pages or lines, and resets
        // the current counter ID to 0.
        assertTrue(pages.getGroupTrolleyItems().isEmpty() && pages.getTrolleyGroups("ASC").isEmpty());
        assertEquals(0, new LOCAL_SESSION(app).CURRENT_COUNTER_ID);
    }

    @Test
    public void pagesAreAddedRenamedClearedAndDeleted() {
        PageSelectActivity screen = open();
        // The new-page button asks for a name, and entering 7 creates page 7.
        screen.findViewById(R.id.fabNewPage).performClick();
        input("7");
        waitFor(() -> shown(screen).equals("7"));
        add("7", "CHR001", 3, "");

        menuItem(screen, 1, 0);
        input("7A");
        waitFor(() -> shown(screen).equals("7A"));
        assertEquals("CHR001:3", lines("7A"));
        // Renaming 7A to its own name still leaves exactly one page, 7A.
        menuItem(screen, 1, 0);
        input("7A");
        assertEquals("7A", pages.getTrolleyGroups("ASC").get(0).subtext1);
        waitFor(() -> shown(screen).equals("7A"));

        // This item empties page 7A's lines but keeps the page. The next item removes the page
        // together with the TBL002 line added after.
        menuItem(screen, 3, 0);
        assertEquals("", lines("7A"));
        add("7A", "TBL002", 1, "");
        menuItem(screen, 2, 0);
        waitFor(() -> shown(screen).isEmpty());
        assertEquals("", lines("7A"));
        assertTrue(pages.getTrolleyGroups("ASC").isEmpty());
    }

    @Test
    public void aPageExportsToCsvAndImportsIntoAnother() throws Exception {
        add("1", "CHR001", 3, "");
        add("1", "SHIRT01", 2, "M");
        add("1", "PAINT1X6", 2, "");
        add("2", "BOLT10", 4, "");
        PageSelectActivity screen = open();

        // The export lists page 1's lines in reverse order of adding and writes a size and a
        // description for each.
        menuItem(screen, 4, 0);
        assertEquals("CODE,QUANTITY,SIZE,DESCRIPTION\nPAINT1X6,2,,Paint White 1L Box of 6\nSHIRT01,2,M,Work Shirt Navy\nCHR001,3,,Chair Plastic White\n",
                new String(Files.readAllBytes(csv("1").toPath())));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());

        // Importing page 1's file into the second grid entry, page 2, puts its three lines ahead
        // of BOLT10. PAINT1X6 is stored under code PAINT1, with PAINT1X6 kept as its link code.
        menuItem(screen, 5, 1);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv("1"))));
        idle();
        assertEquals("CHR001:3 SHIRT01M:2 PAINT1:2 BOLT10:4", lines("2"));
        assertEquals("PAINT1X6", pages.getGroupTrolleyItems("2").get(2).getLinkCode());
        // Page 1 itself is unchanged by exporting it.
        assertEquals("PAINT1:2 SHIRT01M:2 CHR001:3", lines("1"));

        File three = new File(app.getCacheDir(), "three.csv");
        // A file in the CODE,LINKCODE,QUANTITY layout also imports. GLUE5 is added with 6, and the
        // NOPE row adds no line.
        Files.write(three.toPath(), "CODE,LINKCODE,QUANTITY\nGLUE5,,6\nNOPE,,1\n".getBytes());
        menuItem(screen, 5, 0);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(three)));
        idle();
        assertEquals("GLUE5:6 PAINT1:2 SHIRT01M:2 CHR001:3", lines("1"));
    }

    private String server() {
        StringBuilder s = new StringBuilder();
        for (STKTakeCounts c : GLOBAL_SESSION.connection.GetTakeCounts("01", "001", "1001", "", 1, 0, false, null))
            s.append(c.PageNo).append(':').append(c.STOCKCODE).append(':').append((int) c.COUNT_QTY).append(' ');
        return s.toString().trim();
    }

    /**
     * Done offers a choice. btnServer picks the server, and the given button, btnYes or btnNo,
     * answers the next prompt. Once "Counts Saved" shows, the dialog is dismissed and the screen
     * must be cleared.
     */
    private void saveToServer(int choice) {
        PageSelectActivity screen = open();
        screen.findViewById(R.id.btnDone).performClick();
        click(R.id.btnServer);
        click(choice);
        waitFor(() -> dialogText().contains("Counts Saved"));
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertCleared(screen);
    }

    @Test
    public void pagesSaveToTheServerAppendingOrReplacing() {
        add("1", "CHR001", 3, "");
        add("2", "TBL002", 1, "");
        saveToServer(R.id.btnYes);
        add("1", "CHR001", 2, "");
        saveToServer(R.id.btnYes);
        // Two saves with btnYes append, so page 1 keeps the first CHR001 3 and gains CHR001 2.
        assertEquals("1:CHR001:3 2:TBL002:1 1:CHR001:2", server());

        add("1", "GLUE5", 5, "");
        saveToServer(R.id.btnNo);
        // Saving with btnNo replaces what the server held for the saved page: page 1 now has only
        // GLUE5 5, while page 2's TBL002 stays.
        assertEquals("2:TBL002:1 1:GLUE5:5", server());

        // Locally, page 1 keeps only the last save's line, the page is recorded for the batch, and
        // the head status becomes "9".
        List<STKTakeCounts> local = GLOBAL_SESSION.myDB.getSTKTakeCounts_Local("01", "001", "L1", counterId, "1");
        assertEquals(1, local.size());
        assertEquals("GLUE5", local.get(0).STOCKCODE);
        assertEquals("1", GLOBAL_SESSION.myDB.getSTKTakePages_Batch("01", "001", "1001", counterId).get(0).subtext1);
        assertEquals("9", GLOBAL_SESSION.myDB.getSTKTakeHeads("01", "001", "").get(0).Status);
    }

    @Test
    public void pagesSaveToCsvFilesAndTheLocalDatabase() throws Exception {
        add("1", "CHR001", 3, "");
        add("1", "PAINT1X6", 2, "");
        add("2", "SHIRT01", 4, "L");
        PageSelectActivity screen = open();
        screen.findViewById(R.id.btnDone).performClick();
        click(R.id.btnExport);
        waitFor(() -> dialogText().contains("Clear"));

        // This export uses the CODE,LINKCODE,QUANTITY layout, writing PAINT1X6 as PAINT1 with its
        // link code. The counts are kept in the local database, but nothing reaches the server and
        // the head status stays "0".
        assertEquals("CODE,LINKCODE,QUANTITY\nPAINT1,PAINT1X6,2\nCHR001,,3\n", new String(Files.readAllBytes(csv("1").toPath())));
        assertEquals("CODE,LINKCODE,QUANTITY\nSHIRT01,,4\n", new String(Files.readAllBytes(csv("2").toPath())));
        assertEquals("L", GLOBAL_SESSION.myDB.getSTKTakeCounts_Local("01", "001", "L1", counterId, "2").get(0).SIZECODE);
        assertEquals(2, GLOBAL_SESSION.myDB.getSTKTakeCounts_Local("01", "001", "L1", counterId, "1").size());
        assertEquals("0", GLOBAL_SESSION.myDB.getSTKTakeHeads("01", "001", "").get(0).Status);
        assertEquals("", server());

        // Choosing btn1 on the Clear prompt clears the screen the same way a server save does.
        click(R.id.btn1);
        assertCleared(screen);
    }
}
