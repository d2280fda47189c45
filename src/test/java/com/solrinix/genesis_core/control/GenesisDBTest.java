/*
 * Exercises the local stock-take database on a Robolectric application. It covers pages and their
 * counts, count heads and their status, rising local document numbers, and the offline stock file
 * looked up by code, barcode or stock code and searched by description. Each test builds its rows
 * through small helpers and checks them through the database's own queries.
 */
package com.solrinix.genesis_core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genesis_core.model.STKTakeCounts;
import com.solrinix.genesis_core.model.STKTakeHead;
import com.solrinix.genesis_core.model.TakeStockFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GenesisDBTest {

    private final GenesisDB db = new GenesisDB(RuntimeEnvironment.getApplication());

    /**
     * Only the page number in subtext1 varies; the other fields match the company, branch, batch,
     * counter and local number used by the queries below.
     */
    private ComboItem page(String no) {
        ComboItem p = new ComboItem();
        p.subtext1 = no; p.subtext2 = "01"; p.subtext3 = "B1"; p.subtext4 = "12"; p.subtext5 = "7"; p.subtext6 = "3";
        return p;
    }

    /**
     * Uses the same keys as the page helper, for one stock code and quantity.
     */
    private STKTakeCounts count(String page, String code, float qty) {
        STKTakeCounts c = new STKTakeCounts();
        c.CO = "01"; c.Branch = "B1"; c.BATCHNO = 12; c.LocalNumber = "3"; c.CounterID = 7; c.PageNo = page;
        c.STOCKCODE = code; c.COUNT_QTY = qty;
        return c;
    }

    private TakeStockFile stock(String code, String type, String stockCode, String description) {
        TakeStockFile s = new TakeStockFile();
        s.CODE = code; s.CODETYPE = type; s.STOCKCODE = stockCode; s.DESCRIPTION = description;
        return s;
    }

    @Test
    public void pagesHoldTheirCountsUntilDeleted() {
        assertTrue(db.updateSTKTakePage(page("2")));
        assertTrue(db.updateSTKTakePage(page("10")));
        // Saving page 2 a second time still reports success, and the listing below shows two
        // pages, not three.
        assertTrue(db.updateSTKTakePage(page("2")));
        assertTrue(db.updateSTKTakeCount(count("2", "A", 2.5f)));
        assertTrue(db.updateSTKTakeCount(count("2", "B", 4f)));
        assertTrue(db.updateSTKTakeCount(count("10", "C", 1f)));

        List<ComboItem> pages = db.getSTKTakePages_Batch("01", "B1", "12", 7);
        assertEquals(2, pages.size());
        assertEquals("2", pages.get(0).title);
        assertEquals("3", pages.get(0).subtext6);
        assertEquals(Arrays.asList("2", "10"), db.getPageNoList("01", "B1", "12", 7));
        // Page 2 holds 2.5 + 4 = 6.5 over two items; page 10's count is excluded.
        assertEquals(6.5, db.getSTKTakePages_QuantityLocal("01", "B1", "3", 7, "2"), 1e-6);
        assertEquals(2f, db.getSTKTakePages_ItemsLocal("01", "B1", "3", 7, "2"), 0);

        // The second count on page 2 is stock B. Cutting it to 1 makes the page total 2.5 + 1 =
        // 3.5, and deleting it by its record id leaves one item.
        STKTakeCounts line = db.getSTKTakeCounts_Local("01", "B1", "3", 7, "2").get(1);
        assertEquals("B", line.STOCKCODE);
        line.COUNT_QTY = 1f;
        assertTrue(db.updateSTKTakeCount(line));
        assertEquals(3.5, db.getSTKTakePages_QuantityLocal("01", "B1", "3", 7, "2"), 1e-6);
        db.deleteSTKTakeCount(line.REC_ID);
        assertEquals(1f, db.getSTKTakePages_ItemsLocal("01", "B1", "3", 7, "2"), 0);

        // Deleting page 2 and its counts leaves page 10 first; the call without a page number then
        // removes the rest.
        db.deleteSTKTakePages_Local("01", "B1", "3", 7, "2");
        db.deleteSTKTakeCount_Local("01", "B1", "3", 7, "2");
        assertEquals("10", db.getSTKTakePages_Batch("01", "B1", "12", 7).get(0).subtext1);
        assertTrue(db.getSTKTakeCounts_Local("01", "B1", "3", 7, "2").isEmpty());
        db.deleteSTKTakePages_Local("01", "B1", "3", 7);
        assertTrue(db.getSTKTakePages_Batch("01", "B1", "12", 7).isEmpty());
    }

    @Test
    public void headIsSavedThenMarkedFinished() {
        STKTakeHead head = new STKTakeHead();
        head.CO = "01"; head.Branch = "B1"; head.BatchNo = "12"; head.LocalNumber = "3"; head.CounterID = "7";
        head.CounterName = "ANN"; head.Status = "0";
        assertTrue(db.updateSTKTakeHead(head));
        head.Status = "9";
        assertTrue(db.updateSTKTakeHead_batch(head));

        List<STKTakeHead> heads = db.getSTKTakeHeads("01", "B1", "");
        assertEquals(1, heads.size());
        assertEquals("9", heads.get(0).Status);
        // A lowercase ann still returns the head saved for ANN, as does the empty filter.
        assertEquals(1, db.getSTKTakeHeads("01", "B1", "ann").size());
        assertEquals("ANN", db.getCounterName("01", "B1", "12"));
    }

    @Test
    public void localNumbersRise() {
        // Each call for the same keys yields the next number, starting at 1 on a fresh database.
        assertEquals(1, db.GenerateLocalDocNo("STK", "COUNT", "SYS", "SYS").Number);
        assertEquals(2, db.GenerateLocalDocNo("STK", "COUNT", "SYS", "SYS").Number);
    }

    @Test
    public void stockIsFoundByCodeBarcodeAndStockCodeAndSearched() {
        db.createTakeStockFile(Arrays.asList(stock("S1", "STOCKCODE", "S1", "RED TILE"),
                stock("6001", "BARCODE", "S1", "RED TILE"), stock("T9", "STOCKCODE", "T9", "BLUE TILE")));
        // Barcode 6001 matches one row; S1 matches both its stock-code row and the barcode row
        // that carries stock code S1.
        assertEquals(1, db.getTakeStockFile("6001").size());
        assertEquals(2, db.getTakeStockFile("S1").size());
        assertEquals("T9", db.getSTKMasters("T9", "01", "B1").get(0).StockCode);

        assertTrue(db.updateTakeStockFile(stock("T9", "STOCKCODE", "T9", "GREEN TILE")));
        // A row with an empty type and stock code is still found by its code, and the description
        // search ignores case.
        assertTrue(db.updateTakeStockFile(stock("C5", "", "", "CSV ROW")));
        assertEquals(4, db.searchTakeStockFile("").size());
        assertEquals("GREEN TILE", db.searchTakeStockFile("green").get(0).DESCRIPTION);
        assertEquals("C5", db.getSTKMasters("C5", "01", "B1").get(0).StockCode);
        db.clearTakeStockFile();
        assertTrue(db.searchTakeStockFile("").isEmpty());
    }

    @Test
    public void anUpdateThatWritesNothingReportsFalse() {
        // Writing a null count fails and leaves an error message in DBERROR instead of throwing.
        assertFalse(db.updateSTKTakeCount(null));
        assertFalse(db.DBERROR.isEmpty());
    }
}
