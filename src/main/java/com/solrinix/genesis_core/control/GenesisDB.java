/*
 * Keeps the app's offline data in an SQLite file: stock take heads, pages and count lines, the
 * offline stock file, a take summary, stock sizes, local document numbers and branch share
 * records. Five tables are created from model classes by reflection, with one column per name in
 * the matching field array, and values and read copy those same fields between objects and rows.
 * Apart from the two transaction methods, the public methods catch errors instead of throwing
 * them; they clear DBERROR when they start and fill it on failure, so callers check the boolean
 * result, an empty list or DBERROR.
 */
package com.solrinix.genesis_core.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genesis_core.model.STKMstSizes;
import com.solrinix.genesis_core.model.STKTakeCounts;
import com.solrinix.genesis_core.model.STKTakeHead;
import com.solrinix.genesis_core.model.SYSBRSHARE;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.SysNumbers;
import com.solrinix.genesis_core.model.TakeStockFile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GenesisDB {

    /**
     * Message of the last failure; "" after a call that cleared it and then succeeded.
     */
    public String DBERROR = "";
    private final SQLiteOpenHelper dbHelper;

    /**
     * The head, count, stock, summary and sizes tables take their columns from the arrays below;
     * pages, sys_numbers and sys_brshare are written out by hand in onCreate.
     */
    private static final String HEAD = "stk_take_head", PAGE = "stk_take_page", COUNT = "stk_take_count",
            STOCK = "take_stock_file", SUMMARY = "stk_take_summary", SIZES = "stk_sizes";
    // Columns carry the names of the model fields they hold (see values/read).
    private static final String[] HEAD_FIELDS = {"CO", "Branch", "BatchNo", "LocalNumber", "CounterID",
            "CounterName", "ExtractSelection", "Status"};
    /**
     * BATCHNO here is matched by the BatchNo in the shared keys, as SQLite column names ignore
     * case.
     */
    private static final String[] COUNT_FIELDS = {"CO", "Branch", "BATCHNO", "LocalNumber", "CounterID", "PageNo",
            "STOCKCODE", "LINKCODE", "SIZECODE", "BARCODE", "PACKSIZE", "STOCKTYPE", "DESCRIPTION", "UNITS",
            "COUNT_QTY", "COUNT_LINK_QTY"};
    private static final String[] STOCK_FIELDS = {"CODE", "CODETYPE", "STOCKCODE", "LINKCODE", "DESCRIPTION",
            "PACKSIZE", "FABRICITEM", "SIZEITEM", "TILEITEM", "TILESIZE", "UNITS", "SQMBOX", "WEIGHT",
            "FABRICCOREWEIGHT"};
    private static final String[] SUMMARY_FIELDS = {"title", "subtext1", "subtext2", "subtext3", "subtext4",
            "subtext5", "subtext6", "subtext7", "subtext8", "subtext9", "subtext10", "qty1", "qty2"};
    private static final String[] SIZE_FIELDS = {"CO", "Branch", "StockCode", "LinkCode", "SizeCode", "CostIncl",
            "CostExcl"};
    /**
     * Identifies one head, so one batch can hold several heads, one per local number and counter.
     */
    private static final String HEAD_KEY = "CO=? AND Branch=? AND BatchNo=? AND LocalNumber=? AND CounterID=?";
    /**
     * Leaves out LocalNumber, so it matches every local number of the batch for that counter.
     */
    private static final String BATCH_KEY = "CO=? AND Branch=? AND BatchNo=? AND CounterID=?";
    // Pages and count lines share the key columns.
    private static final String LOCAL_KEY = "CO=? AND Branch=? AND LocalNumber=? AND CounterID=?";
    /**
     * Narrows LOCAL_KEY to one page; args go in the order co, branch, local number, counter ID,
     * page number.
     */
    private static final String PAGE_KEY = LOCAL_KEY + " AND PageNo=?";
    /**
     * Identifies one numbering sequence in sys_numbers.
     */
    private static final String NUMBER_KEY = "Module=? AND DocType=? AND CO=? AND Branch=?";

    public GenesisDB(Context context) {
        // Version 1 with an empty onUpgrade: onCreate runs only when the file does not yet exist,
        // so schema edits here reach only new installs.
        dbHelper = new SQLiteOpenHelper(context, "genesis.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // A name in a field array without a public field of that name throws
                // IllegalArgumentException and stops table creation.
                create(db, HEAD, STKTakeHead.class, HEAD_FIELDS);
                create(db, COUNT, STKTakeCounts.class, COUNT_FIELDS);
                create(db, STOCK, TakeStockFile.class, STOCK_FIELDS);
                create(db, SUMMARY, ComboItem.class, SUMMARY_FIELDS);
                create(db, SIZES, STKMstSizes.class, SIZE_FIELDS);
                db.execSQL("create table " + PAGE + "(_recid INTEGER primary key AUTOINCREMENT, CO TEXT, Branch TEXT,"
                        + " BatchNo TEXT, LocalNumber TEXT, CounterID INTEGER, PageNo TEXT)");
                db.execSQL("create table sys_numbers(_recid INTEGER primary key AUTOINCREMENT, Module TEXT, DocType TEXT,"
                        + " CO TEXT, Branch TEXT, Number INTEGER)");
                db.execSQL("create table sys_brshare(_recid INTEGER primary key AUTOINCREMENT, CO TEXT, Branch TEXT, SHSTK TEXT)");
                // Serves the LOCAL_KEY and PAGE_KEY lookups on count lines; the stock indexes
                // serve the CODE and STOCKCODE searches.
                db.execSQL("create index idx_" + COUNT + " on " + COUNT + "(CO, Branch, LocalNumber, CounterID, PageNo)");
                db.execSQL("create index idx_" + STOCK + " on " + STOCK + "(CODE)");
                db.execSQL("create index idx_" + STOCK + "1 on " + STOCK + "(STOCKCODE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    // **** STOCK TAKE HEADS
    public boolean updateSTKTakeHead(STKTakeHead head) {
        // Upsert on the five head key columns: an existing head has all its fields rewritten,
        // otherwise a new row is added.
        try {
            return save(HEAD, values(head, HEAD_FIELDS), HEAD_KEY,
                    args(head.CO, head.Branch, head.BatchNo, head.LocalNumber, head.CounterID));
        } catch (Exception e) {
            return fail(e);
        }
    }

    /** Sets the Status of the batch's heads for the counter; a batch not yet held is saved whole. */
    public boolean updateSTKTakeHead_batch(STKTakeHead head) {
        try {
            ContentValues v = new ContentValues();
            v.put("Status", head.Status);
            DBERROR = "";
            // Changes the heads of every local number of the batch for the counter; only when none
            // matched is the head saved through the full upsert.
            if (db().update(HEAD, v, BATCH_KEY, args(head.CO, head.Branch, head.BatchNo, head.CounterID)) > 0)
                return true;
            return updateSTKTakeHead(head);
        } catch (Exception e) {
            return fail(e);
        }
    }

    /** Heads of the company and branch, newest first, whose batch, counter or local number holds the word ("" = all). */
    public List<STKTakeHead> getSTKTakeHeads(String co, String branch, String where) {
        // The word is trimmed and wrapped in % so it matches anywhere, e.g. "12" finds batch
        // "B120"; CounterID is compared as text.
        String w = "%" + (where == null ? "" : where.trim()) + "%";
        return query("SELECT * FROM " + HEAD + " WHERE CO=? AND Branch=? AND (BatchNo LIKE ? OR CounterName LIKE ?"
                        + " OR CounterID LIKE ? OR LocalNumber LIKE ?) ORDER BY _recid DESC", args(co, branch, w, w, w, w),
                c -> read(c, new STKTakeHead(), HEAD_FIELDS));
    }

    /** The name last used for the batch, "" when none. */
    public String getCounterName(String co, String branch, String batchNo) {
        // Newest first by _recid, so the first name is the one saved last.
        List<String> names = query("SELECT CounterName FROM " + HEAD + " WHERE CO=? AND Branch=? AND BatchNo=?"
                + " ORDER BY _recid DESC", args(co, branch, batchNo), c -> Utils.getCursorString(c, "CounterName"));
        return names.isEmpty() ? "" : names.get(0);
    }

    // **** STOCK TAKE PAGES (ComboItem: subtext1 page, 2 company, 3 branch, 4 batch, 5 counter ID, 6 local number)
    public boolean updateSTKTakePage(ComboItem page) {
        // CounterID goes through String2Int, so a blank or non-numeric value becomes 0 in both the
        // row and the key.
        try {
            ContentValues v = new ContentValues();
            v.put("PageNo", page.subtext1);
            v.put("CO", page.subtext2);
            v.put("Branch", page.subtext3);
            v.put("BatchNo", page.subtext4);
            v.put("CounterID", Utils.String2Int(page.subtext5));
            v.put("LocalNumber", page.subtext6);
            return save(PAGE, v, PAGE_KEY, args(page.subtext2, page.subtext3, page.subtext6,
                    Utils.String2Int(page.subtext5), page.subtext1));
        } catch (Exception e) {
            return fail(e);
        }
    }

    /** The batch's pages for the counter in page order; the title is the page number. */
    public List<ComboItem> getSTKTakePages_Batch(String co, String branch, String batchNo, int counterId) {
        // Numeric order first, then text: pages "10" and "2" come out as 2 then 10, and a
        // non-numeric page number, which casts to 0, sorts ahead of both.
        return query("SELECT * FROM " + PAGE + " WHERE " + BATCH_KEY + " ORDER BY CAST(PageNo AS INTEGER), PageNo",
                args(co, branch, batchNo, counterId), c -> {
            ComboItem page = new ComboItem();
            page.recid = Utils.getCursorINT(c, "_recid");
            page.title = page.subtext1 = Utils.getCursorString(c, "PageNo");
            page.subtext2 = Utils.getCursorString(c, "CO");
            page.subtext3 = Utils.getCursorString(c, "Branch");
            page.subtext4 = Utils.getCursorString(c, "BatchNo");
            page.subtext5 = Utils.getCursorString(c, "CounterID");
            page.subtext6 = Utils.getCursorString(c, "LocalNumber");
            return page;
        });
    }

    /** The page numbers the batch's count lines hold for the counter, so lost page rows can be made again. */
    public List<String> getPageNoList(String co, String branch, String batchNo, int counterId) {
        // GROUP BY gives each page number once, in the same order as getSTKTakePages_Batch.
        return query("SELECT PageNo FROM " + COUNT + " WHERE " + BATCH_KEY
                        + " GROUP BY PageNo ORDER BY CAST(PageNo AS INTEGER), PageNo", args(co, branch, Utils.String2Int(batchNo), counterId),
                c -> Utils.getCursorString(c, "PageNo"));
    }

    /**
     * Removes every page row of the local number and counter, whatever the batch.
     */
    public void deleteSTKTakePages_Local(String co, String branch, String localNo, int counterId) {
        delete(PAGE, LOCAL_KEY, args(co, branch, localNo, counterId));
    }

    /**
     * Removes only this page's row; its count lines are not touched here.
     */
    public void deleteSTKTakePages_Local(String co, String branch, String localNo, int counterId, String pageNo) {
        delete(PAGE, PAGE_KEY, args(co, branch, localNo, counterId, pageNo));
    }

    // **** STOCK TAKE COUNT LINES (one page each; REC_ID is the row id)
    public boolean updateSTKTakeCount(STKTakeCounts count) {
        // A new line has REC_ID 0, which matches no row because AUTOINCREMENT ids start at 1, so
        // it is inserted; a line read back from getSTKTakeCounts_Local updates its own row.
        try {
            return save(COUNT, values(count, COUNT_FIELDS), "_recid=?", args(count.REC_ID));
        } catch (Exception e) {
            return fail(e);
        }
    }

    public List<STKTakeCounts> getSTKTakeCounts_Local(String co, String branch, String localNo, int counterId, String pageNo) {
        return query("SELECT * FROM " + COUNT + " WHERE " + PAGE_KEY + " ORDER BY _recid",
                args(co, branch, localNo, counterId, pageNo), c -> {
            // _recid is not in COUNT_FIELDS, so REC_ID is filled here by hand.
            STKTakeCounts count = read(c, new STKTakeCounts(), COUNT_FIELDS);
            count.REC_ID = Utils.getCursorINT(c, "_recid");
            return count;
        });
    }

    /** Total quantity counted on the page. */
    public double getSTKTakePages_QuantityLocal(String co, String branch, String localNo, int counterId, String pageNo) {
        // SUM over a page with no lines is NULL, which total turns into 0.
        return total("SUM(COUNT_QTY)", args(co, branch, localNo, counterId, pageNo));
    }

    /** Number of count lines on the page. */
    public float getSTKTakePages_ItemsLocal(String co, String branch, String localNo, int counterId, String pageNo) {
        // Computed through the float helper, so three lines arrive as 3.0.
        return total("COUNT(*)", args(co, branch, localNo, counterId, pageNo));
    }

    public void deleteSTKTakeCount(int recId) {
        delete(COUNT, "_recid=?", args(recId));
    }

    public void deleteSTKTakeCount_Local(String co, String branch, String localNo, int counterId, String pageNo) {
        delete(COUNT, PAGE_KEY, args(co, branch, localNo, counterId, pageNo));
    }

    // **** OFFLINE STOCK FILE
    public void clearTakeStockFile() {
        // A null where clause deletes all rows.
        delete(STOCK, null, null);
    }

    public void createTakeStockFile(List<TakeStockFile> rows) {
        // Adds rows without checking for an existing CODE; a failing row rolls back the whole
        // list.
        insertAll(STOCK, rows, STOCK_FIELDS);
    }

    /** Inserts the row, or replaces the one with the same CODE. */
    public boolean updateTakeStockFile(TakeStockFile row) {
        try {
            // When several rows share the CODE, all of them are rewritten.
            return save(STOCK, values(row, STOCK_FIELDS), "CODE=?", args(row.CODE));
        } catch (Exception e) {
            return fail(e);
        }
    }

    /** Rows whose CODE (a code or barcode, by CODETYPE) or STOCKCODE is the word. */
    public List<TakeStockFile> getTakeStockFile(String word) {
        // Exact match on either column, in insertion order.
        return query("SELECT * FROM " + STOCK + " WHERE CODE=? OR STOCKCODE=? ORDER BY _recid", args(word, word),
                c -> read(c, new TakeStockFile(), STOCK_FIELDS));
    }

    /** Rows whose code, stock code, link code or description holds the query ("" = all). */
    public List<TakeStockFile> searchTakeStockFile(String query) {
        // Results are ordered by CODE rather than by insertion.
        String w = "%" + (query == null ? "" : query.trim()) + "%";
        return query("SELECT * FROM " + STOCK + " WHERE CODE LIKE ? OR STOCKCODE LIKE ? OR LINKCODE LIKE ?"
                + " OR DESCRIPTION LIKE ? ORDER BY CODE", args(w, w, w, w), c -> read(c, new TakeStockFile(), STOCK_FIELDS));
    }

    /** The offline stock file is the app's only stock table, so masters are its rows found as getTakeStockFile finds them. */
    public List<StkMaster> getSTKMasters(String word, String co, String branch) {
        // co and branch do not narrow the search.
        List<StkMaster> list = new ArrayList<>();
        for (TakeStockFile stk : getTakeStockFile(word)) {
            StkMaster item = new StkMaster();
            // Rows that carry only CODE use it as the stock code, as Utils.GetTrolleyItem does.
            item.StockCode = stk.STOCKCODE.isEmpty() ? stk.CODE : stk.STOCKCODE;
            item.LinkCode = stk.LINKCODE;
            item.PackSize = stk.PACKSIZE;
            item.Description1 = stk.DESCRIPTION;
            item.Units = stk.UNITS;
            list.add(item);
        }
        return list;
    }

    // **** TAKE SUMMARY
    public void clearSTKTakeSummary() {
        // Clears all summary rows; createSTKTakeSummary inserts a new set in one transaction.
        delete(SUMMARY, null, null);
    }

    public void createSTKTakeSummary(List<ComboItem> rows) {
        insertAll(SUMMARY, rows, SUMMARY_FIELDS);
    }

    // **** SYSTEM TABLES
    /** The next number of the sequence, or null when it cannot be had. */
    public SysNumbers GenerateLocalDocNo(String module, String docType, String co, String branch) {
        // Read, increment and write run in one transaction so they commit together: a sequence at
        // 7 returns 8, and a sequence with no row is inserted at 1.
        DBERROR = "";
        try {
            SQLiteDatabase db = db();
            String[] key = args(module, docType, co, branch);
            db.beginTransaction();
            try {
                SysNumbers number = new SysNumbers();
                try (Cursor c = db.query("sys_numbers", new String[]{"Number"}, NUMBER_KEY, key, null, null, null)) {
                    // No row yet counts as 0, so the first number is 1.
                    number.Number = (c.moveToFirst() ? Utils.getCursorINT(c, "Number") : 0) + 1;
                }
                ContentValues v = new ContentValues();
                v.put("Number", number.Number);
                // Zero rows updated means the sequence is new, so a full row is inserted.
                if (db.update("sys_numbers", v, NUMBER_KEY, key) == 0) {
                    v.put("Module", module);
                    v.put("DocType", docType);
                    v.put("CO", co);
                    v.put("Branch", branch);
                    // Returning here skips setTransactionSuccessful, so endTransaction rolls the
                    // attempt back.
                    if (db.insert("sys_numbers", null, v) < 0) return null;
                }
                db.setTransactionSuccessful();
                return number;
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            fail(e);
        }
        return null;
    }

    /** The branch's share record, null when none is held. */
    public SYSBRSHARE getSYSBRSHARE(String co, String branch) {
        // Only SHSTK is loaded; CO and Branch are not filled in.
        List<SYSBRSHARE> list = query("SELECT SHSTK FROM sys_brshare WHERE CO=? AND Branch=?", args(co, branch), c -> {
            SYSBRSHARE share = new SYSBRSHARE();
            share.SHSTK = Utils.getCursorString(c, "SHSTK");
            return share;
        });
        // The first row found is used if the branch has several.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Sizes of one stock code within the company and branch, sorted by SizeCode.
     */
    public List<STKMstSizes> getSTKSIZEs(String co, String branch, String stockCode) {
        return query("SELECT * FROM " + SIZES + " WHERE CO=? AND Branch=? AND StockCode=? ORDER BY SizeCode",
                args(co, branch, stockCode), c -> read(c, new STKMstSizes(), SIZE_FIELDS));
    }

    /**
     * Same lookup across all companies and branches.
     */
    public List<STKMstSizes> getSTKSIZEs(String stockCode) {
        return query("SELECT * FROM " + SIZES + " WHERE StockCode=? ORDER BY SizeCode", args(stockCode),
                c -> read(c, new STKMstSizes(), SIZE_FIELDS));
    }

    /** Starts a transaction on this thread; the calls that follow on it stand or fall together. */
    public void beginTransaction() {
        // SQLiteDatabase transactions nest, so insertAll and GenerateLocalDocNo called inside join
        // this one and their changes wait for endTransaction.
        db().beginTransaction();
    }

    /** Ends this thread's transaction, if one is open; its changes stay only when saved is true. */
    public void endTransaction(boolean saved) {
        SQLiteDatabase db = db();
        // Calling this without an open transaction does nothing.
        if (!db.inTransaction()) return;
        // Without setTransactionSuccessful the whole transaction, nested ones included, is rolled
        // back.
        if (saved) db.setTransactionSuccessful();
        db.endTransaction();
    }

    // **** HELPERS
    private interface Row<T> {
        /**
         * Maps the cursor's current row to one item; it may throw, and query turns that into
         * DBERROR.
         */
        T read(Cursor c) throws Exception;
    }

    private SQLiteDatabase db() {
        // The helper creates the file on first use and returns the same open database afterwards.
        return dbHelper.getWritableDatabase();
    }

    private boolean fail(Exception e) {
        e.fillInStackTrace();
        // Falls back to toString when the exception has no message, so DBERROR is never empty
        // after a failure.
        DBERROR = e.getMessage() == null ? e.toString() : e.getMessage();
        return false;
    }

    /** Changes the rows matching the key, or inserts one when none does. */
    private boolean save(String table, ContentValues v, String where, String[] args) {
        DBERROR = "";
        try {
            SQLiteDatabase db = db();
            // Update first, insert only when no row matched: saving a head that already exists
            // changes one row and skips the insert. An insert that returns -1 leads to the message
            // below.
            if (db.update(table, v, where, args) > 0 || db.insert(table, null, v) > 0) return true;
            DBERROR = "Failed To Save Into '" + table + "'!!";
        } catch (Exception e) {
            fail(e);
        }
        return false;
    }

    private void delete(String table, String where, String[] args) {
        DBERROR = "";
        try {
            db().delete(table, where, args);
        } catch (Exception e) {
            fail(e);
        }
    }

    /** All rows or none: a failing row rolls the list back. */
    private void insertAll(String table, List<?> rows, String[] fields) {
        DBERROR = "";
        try {
            SQLiteDatabase db = db();
            db.beginTransaction();
            try {
                // insertOrThrow throws on a failing row, which skips setTransactionSuccessful, so
                // endTransaction rolls back every row of the list.
                for (Object row : rows) db.insertOrThrow(table, null, values(row, fields));
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    /**
     * On a failure part-way, the rows read so far are still returned, with DBERROR set.
     */
    private <T> List<T> query(String sql, String[] args, Row<T> row) {
        DBERROR = "";
        List<T> list = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) list.add(row.read(c));
        } catch (Exception e) {
            fail(e);
        }
        return list;
    }

    private float total(String aggregate, String[] pageKey) {
        // Runs the aggregate over the page's count lines; pageKey must follow PAGE_KEY order, and
        // a NULL result or no row reads as 0.
        List<Float> t = query("SELECT " + aggregate + " AS TOT FROM " + COUNT + " WHERE " + PAGE_KEY, pageKey,
                c -> Utils.getCursorFloat(c, "TOT"));
        return t.isEmpty() ? 0 : t.get(0);
    }

    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        // null becomes "" and numbers become text, e.g. args(null, 5) gives {"", "5"}.
        for (int i = 0; i < values.length; i++) args[i] = values[i] == null ? "" : String.valueOf(values[i]);
        return args;
    }

    private static void create(SQLiteDatabase db, String table, Class<?> type, String[] fields) {
        StringBuilder sql = new StringBuilder("create table " + table + "(_recid INTEGER primary key AUTOINCREMENT");
        for (String f : fields) {
            Class<?> t = field(type, f).getType();
            // Java String maps to TEXT, float to REAL and every other type to INTEGER.
            sql.append(", ").append(f).append(t == String.class ? " TEXT" : t == float.class ? " REAL" : " INTEGER");
        }
        db.execSQL(sql.append(")").toString());
    }

    /**
     * Only public fields are found, inherited ones included.
     */
    private static Field field(Class<?> type, String name) {
        try {
            return type.getField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static ContentValues values(Object item, String[] fields) throws IllegalAccessException {
        ContentValues v = new ContentValues();
        for (String f : fields) {
            Object x = field(item.getClass(), f).get(item);
            // Fields must hold Integer, Float or String, as any other type fails the cast; a null
            // field is stored as NULL.
            if (x instanceof Integer) v.put(f, (Integer) x);
            else if (x instanceof Float) v.put(f, (Float) x);
            else v.put(f, (String) x);
        }
        return v;
    }

    private static <T> T read(Cursor c, T item, String[] fields) throws IllegalAccessException {
        for (String f : fields) {
            Field field = field(item.getClass(), f);
            // Missing or NULL columns come back as 0 or "" through the Utils cursor getters.
            if (field.getType() == int.class) field.setInt(item, Utils.getCursorINT(c, f));
            else if (field.getType() == float.class) field.setFloat(item, Utils.getCursorFloat(c, f));
            else field.set(item, Utils.getCursorString(c, f));
        }
        return item;
    }
}
