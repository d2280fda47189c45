/*
 * Exercises SQLliteDB's trolley tables, which hold counted lines grouped into pages, and its stock
 * roll table. The database is opened on the Robolectric application and closed after each test.
 * The helpers add a line or a page and require the update call to return "0" as its first element.
 * The tests cover per-page totals, updates by row ID and by code and size, renaming a page, sorted
 * page listing, deleting a page with its lines, and roll lookup.
 */
package com.solrinix.genstocktake.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genesis_core.model.STKMstRolls;
import com.solrinix.genesis_core.model.TrolleyItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLliteDBTest {
    private final SQLliteDB db = new SQLliteDB(RuntimeEnvironment.getApplication());

    @After
    public void close() { db.close(); }

    /**
     * TileItem, FreeNOOFBOX and SizeCode are set so later reads can prove these columns survive a
     * save and an update.
     */
    private TrolleyItem add(String page, String code, float qty) {
        TrolleyItem t = new TrolleyItem();
        t.setGroup(page);
        t.setStockCode(code);
        t.setQuantity(qty);
        t.setTileItem("Y");
        t.setFreeNOOFBOX(3);
        t.SizeCode = "XL";
        assertEquals("0", db.updateTrolleyItem(t).get(0));
        return t;
    }

    private ComboItem page(String name) {
        ComboItem c = new ComboItem();
        c.title = name;
        c.subtext1 = name;
        assertEquals("0", db.updateTrolleyGroup(c).get(0));
        return c;
    }

    @Test
    public void countedLinesAreAddedChangedRenamedAndTotalled() {
        add("P1", "ABC", 2);
        add("P1", "XYZ", 3.5f);
        add("P2", "ABC", 1);
        // P1 holds ABC 2 and XYZ 3.5, so its quantity is 5.5 over 2 items. The P2 line with the
        // same code is counted separately.
        assertEquals(5.5f, db.getTrolleyGroup_Quantity("P1"), 0.001);
        assertEquals(2f, db.getTrolleyGroup_Items("P1"), 0);

        // get(1) is ABC, not XYZ, so this step depends on the order in which the page query
        // returns its lines.
        TrolleyItem stored = db.getGroupTrolleyItems("P1").get(1);
        assertEquals("ABC", stored.getStockCode());
        assertEquals("Y", stored.getTileItem());
        assertEquals(3, stored.getFreeNOOFBOX());
        assertEquals("XL", stored.SizeCode);
        stored.setQuantity(4);
        // Updating by row ID changes the quantity from 2 to 4, giving 4 + 3.5 = 7.5, and must keep
        // the tile flag and the free box count.
        assertEquals("0", db.updateTrolleyItem_ID(stored).get(0));
        assertEquals(7.5f, db.getTrolleyGroup_Quantity("P1"), 0.001);
        assertEquals("Y", db.getGroupTrolleyItems("P1").get(1).getTileItem());
        assertEquals(3, db.getGroupTrolleyItems("P1").get(1).getFreeNOOFBOX());

        // Renaming P1 to P9 moves both of its lines and leaves P2 untouched.
        assertEquals("0", db.updateTrolleyItemGroup("P1", "P9").get(0));
        assertTrue(db.getGroupTrolleyItems("P1").isEmpty());
        assertEquals(2, db.getGroupTrolleyItems("P9").size());
        assertEquals(1f, db.getTrolleyGroup_Quantity("P2"), 0.001);
    }

    @Test
    public void keyedUpdatesChangeOnlyTheLineOfTheirSize() {
        // Two lines share stock code SHIRT on page P1 and differ only in size, XL and S. Each
        // keyed update must therefore match on size as well as code.
        TrolleyItem large = add("P1", "SHIRT", 2), small = new TrolleyItem();
        small.setGroup("P1");
        small.setStockCode("SHIRT");
        small.SizeCode = "S";
        assertEquals("0", db.updateTrolleyItem(small).get(0));
        large.setQuantity(5);
        // Three different update paths run in turn. The final values, 9 for XL and 7 for S, show
        // that none of them touched the other size's line.
        assertEquals("0", db.updateTrolleyItem(large, true, false).get(0));
        small.setQuantity(7);
        assertEquals("0", db.updateTrolleyItem_CODE(small, false).get(0));
        large.setQuantity(9);
        assertEquals("0", db.updateTrolleyItem_Editable(large).get(0));

        List<TrolleyItem> lines = db.getGroupTrolleyItems("P1");
        assertEquals(2, lines.size());
        float xl = 0, s = 0;
        for (TrolleyItem line : lines) {
            if (line.SizeCode.equals("XL")) xl = line.getQuantity();
            if (line.SizeCode.equals("S")) s = line.getQuantity();
        }
        assertEquals(9f, xl, 0);
        assertEquals(7f, s, 0);
    }

    @Test
    public void pagesAreCreatedListedAndDeletedWithTheirLines() {
        page("B");
        page("A");
        add("B", "ABC", 2);
        // Pages are created B then A, yet "ASC" returns A first, so the list is sorted by name,
        // not by insertion.
        List<ComboItem> pages = db.getTrolleyGroups("ASC");
        assertEquals(2, pages.size());
        assertEquals("A", pages.get(0).subtext1);
        assertEquals("B", pages.get(1).title);

        // Deleting the page and deleting its lines are separate calls, and both are needed to
        // leave no page and zero items for B.
        db.deleteTrolleyGroup("B");
        db.deleteTrolleyItem_ByGroup("B");
        pages = db.getTrolleyGroups("ASC");
        assertEquals(1, pages.size());
        assertEquals("A", pages.get(0).subtext1);
        assertEquals(0f, db.getTrolleyGroup_Items("B"), 0);
    }

    @Test
    public void rollsAreFoundByRollNumber() {
        STKMstRolls r = new STKMstRolls(), s = new STKMstRolls();
        r.RollNo = 42;
        r.StockCode = "FAB1";
        r.LinkCode = "L1";
        r.RollQty = 12.5f;
        s.RollNo = 43;
        s.StockCode = "FAB2";
        db.createSTKRolls(Arrays.asList(r, s));

        // The spaces around 42 do not stop the match. Roll 44 does not exist and gives an empty
        // list rather than null.
        List<STKMstRolls> found = db.getSTKRollByRollNo(" 42 ");
        assertEquals(1, found.size());
        assertEquals("FAB1", found.get(0).StockCode);
        assertEquals("L1", found.get(0).LinkCode);
        assertEquals(12.5f, found.get(0).RollQty, 0);
        assertTrue(db.getSTKRollByRollNo("44").isEmpty());
    }
}
