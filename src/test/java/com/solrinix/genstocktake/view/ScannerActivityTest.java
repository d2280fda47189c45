/*
 * Tests of the counting screen for page 7 of batch 1001. Codes come in by typing, by a barcode
 * broadcast, by picking from the stock list screen and by RFID reads of rolls. Each test checks
 * both the lines stored in SQLite for page 7 and what the screen shows. Every test calls page()
 * first: it signs in, loads offline stock and rolls from GLOBAL_SESSION.connection into the local
 * database, then starts the screen. The RFID test registers burstEnd so read() can wait for each
 * inventory burst to end, and leaveReader clears the tag set and unregisters it after every test.
 */
package com.solrinix.genstocktake.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genstocktake.AppTest;
import com.solrinix.genstocktake.R;
import com.solrinix.genstocktake.control.SQLliteDB;
import com.ubx.usdk.RFIDSDKManager;
import com.ubx.usdk.rfid.RfidManager;
import com.ubx.usdk.rfid.aidl.IRfidCallback;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ScannerActivityTest extends AppTest {

    /**
     * Counts the reader's burst ends; read() takes the current value plus one as the count to wait
     * for.
     */
    private final AtomicInteger bursts = new AtomicInteger();
    /**
     * Ignores each tag and only marks the end of a burst, so the test waits on the reader itself
     * rather than on a fixed delay.
     */
    private final IRfidCallback burstEnd = new IRfidCallback() {
        public void onInventoryTag(String epc, String tid, int rssi) {}
        public void onInventoryTagEnd() { bursts.incrementAndGet(); }
    };

    @After
    public void leaveReader() {
        RfidManager.TAGS_IN_RANGE.clear();
        // The reader manager is checked for null before unregistering, since this runs after every
        // test, including those that never registered the callback.
        if (RFIDSDKManager.getInstance().getRfidManager() != null)
            RFIDSDKManager.getInstance().getRfidManager().unregisterCallback(burstEnd);
    }

    /** Page 7 of batch 1001 open on a synced device: the offline stock and the rolls stored as MainActivity's SyncStock stores them. */
    private ScannerActivity page() {
        signIn();
        // Page 1 with a page size of 5000 fetches the whole stock file in one call, and an empty
        // type array asks for every type.
        GLOBAL_SESSION.myDB.createTakeStockFile(GLOBAL_SESSION.connection.GetAllStockTake("01", "001", new String[0], "1001", new String[0], 1, 5000, true, null));
        // Blank stock and link codes ask for every roll of the branch, so any roll number read
        // later can be looked up locally.
        new SQLliteDB(app).createSTKRolls(GLOBAL_SESSION.connection.GetStockRolls(true, "01", "001", "", "", 1, 5000, true));
        // PAGENO must match the "7" that stored() reads back.
        ScannerActivity s = start(ScannerActivity.class, new Intent(app, ScannerActivity.class).putExtra("PAGENO", "7"));
        waitFor(() -> lines(s).getAdapter() != null);
        return s;
    }

    private static RecyclerView lines(Activity s) {
        return s.findViewById(R.id.lstEvents);
    }

    /**
     * The assertions rely on this listing the newest line first: typed SHIRT01, then scanned
     * BOLT10, then browsed FAB100 come back as FAB100, BOLT10, SHIRT01.
     */
    private static List<TrolleyItem> stored(Activity s) {
        return new SQLliteDB(s).getGroupTrolleyItems("7");
    }

    /** The newest dialog, once one holding the view is showing. */
    private static Dialog dialogWith(int id) {
        // Requiring the view as well as a showing dialog keeps a dialog from an earlier step,
        // still the latest, from being taken too early.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Sets the quantity dialog's field and confirms it. */
    private static void confirm(int field, String value) {
        Dialog d = dialogWith(R.id.txtQty);
        // A field of 0 confirms with the dialog's value as it stands; after one tap on btnQtyAdd
        // for the scanned BOLT10, that stores a quantity of 2.
        if (field != 0) ((EditText) d.findViewById(field)).setText(value);
        d.findViewById(R.id.button).performClick();
        idle();
    }

    /**
     * Runs an RFID read of the rolls until the reader ends its burst, then lets the screen's 900 ms debounce pass.
     * The reader drops a repeat of its last tag within 1.5 s, so each read starts with a roll other than the last one read.
     */
    private void read(View trigger, String... rolls) {
        RfidManager.TAGS_IN_RANGE.clear();
        // Each roll is written as hex and padded with zeros to 24 digits: "2003" gives 8 hex
        // digits followed by 16 zeros.
        for (String roll : rolls) RfidManager.TAGS_IN_RANGE.add(String.format("%-24s", hex(roll)).replace(' ', '0'));
        // The target is taken before the click, so a burst that ends at once is still counted.
        int done = bursts.get() + 1;
        trigger.performClick();
        waitFor(() -> bursts.get() == done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String hex(String ascii) {
        StringBuilder s = new StringBuilder();
        // Each char becomes its hex code, "A" giving "41"; only chars from 0x10 to 0xFF give
        // exactly two digits, which the 24-digit padding assumes.
        for (char c : ascii.toCharArray()) s.append(Integer.toHexString(c));
        return s.toString();
    }

    @Test
    public void countsTypedScannedAndBrowsedCodesWithSizesAndFabricWeight() {
        ScannerActivity s = page();

        enter(s.findViewById(R.id.edtStockcode), "SHIRT01");
        Spinner sizes = dialogWith(R.id.spSizes).findViewById(R.id.spSizes);
        // SHIRT01 offers four sizes; the one at index 2 is stored as size "L", as asserted below.
        assertEquals(4, sizes.getCount());
        sizes.setSelection(2);
        confirm(R.id.txtQty, "3");

        app.sendBroadcast(new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "6001000000035")
                .putExtra("barcodeType", (byte) 11));
        dialogWith(R.id.btnQtyAdd).findViewById(R.id.btnQtyAdd).performClick();
        confirm(0, null);

        ((EditText) s.findViewById(R.id.edtStockcode)).setText("FAB100");
        s.findViewById(R.id.btnBrowser).performClick();
        // The browse button starts the stock list for a result; the test runs that screen from the
        // same intent and hands its result back to the counting screen.
        Intent browse = shadowOf(s).getNextStartedActivityForResult().intent;
        StockListActivity list = start(StockListActivity.class, browse);
        waitFor(() -> lines(list).getAdapter() != null);
        row(lines(list), 0).performClick();
        shadowOf(s).receiveResult(browse, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        Dialog fabric = dialogWith(R.id.txtWeight);
        assertEquals("1.65", ((TextView) fabric.findViewById(R.id.txtWeight)).getText().toString());
        // The weight dialog opens at 1.65 for FAB100; confirming 10.2 stores that line with a
        // quantity of 20.
        confirm(R.id.txtWeight, "10.2");

        List<TrolleyItem> lines = stored(s);
        assertEquals(3, lines.size());
        assertEquals(Arrays.asList("FAB100", "BOLT10", "SHIRT01"),
                Arrays.asList(lines.get(0).getStockCode(), lines.get(1).getStockCode(), lines.get(2).getStockCode()));
        assertEquals(20f, lines.get(0).getQuantity(), 0.001);
        assertEquals("6001000000035", lines.get(1).getBarcode());
        assertEquals(2f, lines.get(1).getQuantity(), 0);
        assertEquals("L", lines.get(2).SizeCode);
        assertEquals(3f, lines.get(2).getQuantity(), 0);
        assertEquals(3, lines(s).getAdapter().getItemCount());
        // The total is the sum of the page's quantities: 20 + 2 + 3 = 25.
        assertEquals("25.0", text(s.findViewById(R.id.txtTotal)).trim());
    }

    @Test
    public void editsAndDeletesALine() {
        ScannerActivity s = page();
        enter(s.findViewById(R.id.edtStockcode), "TBL002");
        confirm(0, null);
        enter(s.findViewById(R.id.edtStockcode), "GLUE5");
        confirm(0, null);

        // Row 1 is TBL002 because the newer GLUE5 sits at row 0; the edit keeps two lines and sets
        // TBL002 to 4.
        row(lines(s), 1).findViewById(R.id.btnEdit).performClick();
        confirm(R.id.txtQty, "4");
        List<TrolleyItem> lines = stored(s);
        assertEquals(2, lines.size());
        assertEquals("TBL002", lines.get(1).getStockCode());
        assertEquals(4f, lines.get(1).getQuantity(), 0);

        // Deleting row 0 removes GLUE5 from both the database and the list, leaving TBL002 as the
        // only row.
        row(lines(s), 0).findViewById(R.id.btnDelete).performClick();
        idle();
        lines = stored(s);
        assertEquals(1, lines.size());
        assertEquals("TBL002", lines.get(0).getStockCode());
        assertEquals(1, lines(s).getAdapter().getItemCount());
        assertTrue(text(row(lines(s), 0)).contains("TBL002"));
    }

    @Test
    public void rfidRollsAreAddedAllAtOnceOrOneByOneWithAScannedQuantity() {
        ScannerActivity s = page();
        // Without this callback, read() could never see a burst end to wait for.
        RFIDSDKManager.getInstance().getRfidManager().registerCallback(burstEnd);
        View fab = s.findViewById(R.id.fabRfidScan);

        // Three tags, one of them a repeat, give "Rolls Found: 3"; Add All stores them as a single
        // line of quantity 3.
        read(fab, "2003", "2002", "2003");
        Dialog results = dialogWith(R.id.btnAddAll);
        assertTrue(dialogText().contains("Rolls Found: 3"));
        results.findViewById(R.id.btnAddAll).performClick();
        waitFor(() -> dialogText().contains("1 item(s) added"));
        assertEquals(3f, stored(s).get(0).getQuantity(), 0);

        // This read starts with 2002 because the last tag of the read before was 2003.
        read(fab, "2002");
        ListView found = dialogWith(R.id.lstResults).findViewById(R.id.lstResults);
        found.getAdapter().getView(0, null, found).findViewById(R.id.btnSelect).performClick();
        Dialog qty = dialogWith(R.id.btnScanRfidQty);
        assertEquals("1", ((TextView) qty.findViewById(R.id.txtQty)).getText().toString());
        // Reading three rolls from inside the quantity dialog replaces its 1 with the count read,
        // 3; the read begins with 2001 because 2002 was read last.
        read(qty.findViewById(R.id.btnScanRfidQty), "2001", "2002", "2003");
        assertEquals("3", ((TextView) qty.findViewById(R.id.txtQty)).getText().toString());
        confirm(0, null);

        List<TrolleyItem> lines = stored(s);
        assertEquals(2, lines.size());
        assertEquals("FAB100", lines.get(0).getStockCode());
        assertEquals(3f, lines.get(0).getQuantity(), 0);
        // Two lines of 3 each give the total 6.0.
        assertEquals("6.0", text(s.findViewById(R.id.txtTotal)).trim());
    }
}
