/*
 * Keeps trolley lines, trolley groups and stock-roll records in the local SQLite tables
 * my_trolley, my_group and my_stk_rolls, behind one shared database handle. Every public method
 * checks that handle first and calls open() itself when it is missing, closed or locked by the
 * calling thread, so callers never have to open it. Trolley writes first run one of the check
 * methods, which count rows that match the item's keys, and the code they return picks an update,
 * an insert or a plain reply. Methods that return a SparseArray put a result code at key 0 and a
 * message or row count at key 1, while void and list methods report failures through DBERROR.
 * Reads turn each cursor row back into a TrolleyItem, ComboItem or STKMstRolls through the
 * matching cursorTo method and the column arrays declared at the top.
 */
package com.solrinix.genstocktake.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genesis_core.model.STKMstRolls;
import com.solrinix.genesis_core.model.TrolleyItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One instance owns a single database handle that all of its methods share and reopen on demand.
 * No method locks around that field, so concurrent calls from several threads get no coordination
 * from this class. Exceptions never leave a method: each one is caught and turned into a result
 * code, a blank or partly filled object, an empty list, or a message in DBERROR.
 */
public class SQLliteDB {

    /**
     * Holds the message of the last exception caught by a void, list or total method. Some of
     * those methods clear it to "" on entry, but deleteTrolley, deleteTrolleyItem_ByGroup and
     * VariantTrolleyItemUpdate only write it on failure, so a message left by an earlier call can
     * still be there after they succeed. The methods that return a SparseArray report through
     * their result and leave this field alone.
     */
    public String DBERROR = "";
    /**
     * Null until the first call opens it, and null again after an open() whose reopen failed; the
     * database != null test in every guard relies on that.
     */
    private SQLiteDatabase database;
    /**
     * Set once in the constructor and reused for every reopen: open() closes it and then asks it
     * again for a writable handle, and close() closes it together with the handle.
     */
    private final db dbHelper;
    /**
     * Columns fetched from my_group; cursorToTrolleyGroup reads each of them by name, so a column
     * added to that table must be added both here and in the converter.
     */
    private final String[] allTrolleyGroup = { "_recid",
            "_title", "_subtext1", "_subtext2",
            "_subtext3", "_subtext4", "_subtext5", "_subtext6",
            "_subtext7", "_subtext8", "_subtext9", "_subtext10"
    };
    /**
     * Column list for every query that fetches whole my_trolley rows. cursorToTrolleyItem looks
     * each value up by name, so a column it reads must also appear here, and a new column has to
     * be added here, in that converter and in the ContentValues of createTrolleyItem and the
     * update methods, or it will be neither stored nor read back.
     */
    private final String[] allTrolley = { "_recid",
            "_PromoToQTY", "_PromoFromQTY", "_CUSTOM_VATRATE",
            "_ScaleLine",
            "_EDITABLE", "_ScaleValue",
            "_scaleitem", "_ScaleType",
            "_KIT_FUNCTION", "_OrdItemUnits",
                "_OLD_PRICE", "_OLD_EXCL", "_OLD_INCL", "_VarPromCount", "_VarPromMulti", "_SplitRemQty", "_PriceChange",
                "_co", "_branch", "_stockcode",
                "_barcode", "_packunit", "_desc1", "_desc2",
                "_priceincl", "_priceexcl", "_qty",
                "_packsize", "_pricecode",
                "_linkcode", "_freeqty", "_wh",
                "_mup", "_gp", "_discp", "_discv",
                "_maxdiscp", "_maxdiscv", "_mingp",
                "_rounding", "_stocktype", "_costincl", "_costexcl",
                "_promoincl", "_promoexcl", "_discvalue",
                "_discType", "_promo", "_promoCode",
                "_promoType", "_RebAmnt", "_max",
                "_status", "_pin", "_pintype",
                "_reference", "_serial", "_textbody",
                "_textfooter", "_textheader", "_texthelp", "_SalesRep",
                "_LineVAT", "_LineTotalExcl",
                "_LineTotalIncl", "_LineTotalCostExcl",
                "_LineTotalCostIncl", "_Profit", "_AvgCostIncl", "_AvgCostExcl",
                "_LineTotal", "_QtyDecimal", "_CostDecimal",
                "_SellDecimal", "_QTYInvoice", "_PRICE",
                "_PROMONO", "_DEBDeal",
                "_SellBelow", "_TrueMiscItem",
                "_Dept", "_SubDept", "_MiscGP",
                "_Excl01", "_Incl01", "_Price01",
                "_vatcode", "_vatrate",
                "_SaleGroup", "_DIMENSIONS", "_DRCR",
                "_SQMBOX", "_TILESIZE",
                "_TILEGRADE", "_NOOFBOX", "_CASES",
                "_PALETTES", "_WEIGHT",
                "_LINEWEIGHT", "_SplitCode",
                "_LoyaltyPnts", "_SplitQty",
                "_SplitUnits", "_SplitPriceExcl",
                "_SplitPriceIncl", "_PickQty",
                "_PickBox", "_SerialTrack", "_Variant", "_SerialCount",
                "_OnHand", "_NegativeQty",
                "_FreeStockCode", "_FreeLinkCode",
                "_FreeDescription01", "_FreeStockQty",
                "_FreePerQty", "_BINLOCATION",
                "_RebAvgAmnt", "_DispatchBox",
                "_DispatchBranch", "_QTYBalance",
                "_QTYRETURNED", "_SUPERVISOR",
                "_Supervisor2", "_BaseType", "_BaseRef",
                "_BasePriceCode", "_BasePrice",
                "_CHANGEPRICE", "_DebDealExcl",
                "_DebDealIncl", "_AuthoriseCode",
                "_ONLAYBYE", "_ONDISPATCH", "_AVAILABLE", "_SINGLES", "_group",
                "COLUMN_TileItem", "COLUMN_SizeItem", "COLUMN_DispatchItem", "COLUMN_SizeCode", "COLUMN_DispatchID",
                "_freeNOOFBOX", "COLUMN_FABRICGRAMSSQM", "COLUMN_FABRICWIDTH", "COLUMN_FABRICGRAMSMETER",
        "COLUMN_FABRICCOREWEIGHT", "COLUMN_FABRICROLLS", "COLUMN_COLORCODE",
        "COLUMN_SIZECOLORGRP", "COLUMN_SIZEGRPCODE", "_FabricItem"
        };
    /**
     * Columns fetched from my_stk_rolls, matching the names that cursorToSTKRoll reads one by one.
     */
    private final String[] allSTKRolls = { "_recid",
            "_co", "_branch",
            "_stockcode", "_linkcode",
            "_rollno", "_rollqty",
            "_rollonhand", "_rollstatus",
            "_grvaccount",
            "_grvno",
            "_grvdate",
            "_saletxtp", "_saledocno", "_saledate"
    };

    /**
     * Only builds the helper; no database is opened here, because the first method that touches
     * the table opens it through its guard.
     */
    public SQLliteDB(Context context) {
        dbHelper = new db(context);
    }

    /**
     * Throws nothing: it tears down whatever handle exists and then tries to get a fresh writable
     * one. When it fails, the failure is only recorded on the exception object, database stays
     * null, and the caller's next database call throws a NullPointerException that the caller's
     * own catch turns into its error code or DBERROR.
     */
    public void open() {
        try {
            // A handle locked by this thread usually means a transaction is still pending on it;
            // that transaction is ended before the helper is closed, and without
            // setTransactionSuccessful having been called its changes are rolled back.
            if (database != null && database.isOpen() && database.isDbLockedByCurrentThread())
                database.endTransaction();
            // Closing the helper first releases the old handle, so getWritableDatabase below hands
            // out a new one and does not reuse the handle that was locked.
            dbHelper.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // Cleared before reopening so that a failed reopen leaves null rather than a stale, closed
        // handle that the guards would accept as non-null.
        database = null;

        try {
            // dbHelper is final and set in the constructor, so the null check never fires here;
            // failures in this step come from getWritableDatabase itself.
            database = Objects.requireNonNull(dbHelper).getWritableDatabase();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * After this call the field still refers to a closed handle; the next method sees isOpen()
     * return false and calls open(), so the object stays usable after close().
     */
    public void close() {
        try {
            dbHelper.close();
            if (database != null)
                database.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    // **** ALL OF TROLLEY ITEM METHODS START
    public void clearTrolley() {
        // Empties my_trolley completely. DBERROR is cleared first, so right after the call it is
        // "" on success or holds the exception message on failure.
        try {
            DBERROR = "";

            // The same three-part guard recurs throughout: reopen when the handle is null, closed,
            // or locked by the current thread. In the last case open() ends that thread's pending
            // transaction, so calling any guarded method while this thread holds a transaction on
            // the handle rolls that transaction back.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // A null where clause with null arguments makes delete remove every row in the table.
            database.delete("my_trolley", null, null);

        } catch (Exception es) {
            es.fillInStackTrace();
            DBERROR = es.getMessage();
        }
    }

    public void deleteTrolley(int recID) {
        // Does not clear DBERROR first, so after a successful delete the field can still hold an
        // older message.
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
                open();
            }

            // Zero and negative ids do nothing at all, with no error reported. The id is an int
            // and is written straight into the clause, so recID 7 gives "_recid=7 ".
            if (recID > 0) {
                database.delete("my_trolley",
                        "_recid=" + recID + " ", null);
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            DBERROR = e.getMessage();
        }
    }

    public void deleteTrolleyItem_ByGroup(String group) {
        // Removes every trolley line whose _group equals the argument; the matching my_group row,
        // if any, is left in place. A null group is bound as the text "null", because
        // String.valueOf receives a String-typed null.
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            database.delete("my_trolley",
                    "_group=? ", new String[] { String.valueOf(group) });
        } catch (Exception e) {
            e.fillInStackTrace();
            DBERROR = e.getMessage();
        }
    }

    /**
     * Method to check if duplicate record already exists in my_trolley table.
     *
     * @param item is being added, 0 = found, 1 = not found, 2 = table or some other error
     */
    private SparseArray<String> checkTrolleyItem(TrolleyItem item) {

        // Key 0 carries the code and key 1 the message. Besides the codes in the comment above,
        // "E-0004" means a null item and "E-0006" means an exception, whose message goes to key 1.
        // Callers treat any code other than "0" and "1" as a result to pass back unchanged.
        SparseArray<String> Result_List = new SparseArray<>();

        String WithAnd;
        String[] WhereArgs;

        try {

            if (item != null) {
                // Example: stock "A1", link "L", split code 0, barcode "B", size "M", group "G1"
                // gives "_stockcode= ? AND _linkcode=? AND _SplitCode=0 AND _barcode=? AND
                // COLUMN_SizeCode=? AND _group=? AND _EDITABLE IN ('Y','') " with the arguments
                // A1, L, B, M, G1.
                WithAnd = "_stockcode= ? AND ";
                WithAnd += "_linkcode=? AND ";
                // The split code is written into the text instead of being bound, so there are
                // five ? marks and WhereArgs below has to list exactly five values in the order
                // they appear: stock, link, barcode, size, group.
                WithAnd += "_SplitCode=" + item.getSplitCode() + " AND ";
                WithAnd += "_barcode=? AND ";
                WithAnd += "COLUMN_SizeCode=? AND ";
                WithAnd += "_group=? AND ";
                // Only rows flagged 'Y' or '' count as a match. A row with any other flag, or with
                // a NULL flag (NULL IN (...) is never true in SQL), is treated as absent, so a
                // caller may insert a second line beside it.
                WithAnd += "_EDITABLE IN ('Y','') ";
                WhereArgs = new String[] { String.valueOf(item.getStockCode()),
                        String.valueOf(item.getLinkCode()), String.valueOf(item.getBarcode()),
                        String.valueOf(item.SizeCode), String.valueOf(item.getGroup()) };
            } else {
                Result_List.put(0, "E-0004");
                Result_List.put(1, "Invalid Trolley Item...");
                return Result_List;
            }

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // The whole row set is fetched only to be counted; getCount() > 0 is the one thing
            // read from the cursor.
            Cursor cursor = database.query("my_trolley", allTrolley, WithAnd,
                    WhereArgs, null, null, null);

            if (cursor != null) {

                // Two or more matching rows still give "0", so callers cannot tell one match from
                // several.
                if (cursor.getCount() > 0) {

                    Result_List.put(0, "0");
                    Result_List.put(1, "Item Found!!");

                } else {
                    Result_List.put(0, "1");
                    Result_List.put(1, "Item Not Found!!");
                }
                // Closed in both branches so the cursor is released before the result returns; an
                // exception thrown before this point skips the close.
                cursor.close();

            } else {
                Result_List.put(0, "2");
                Result_List.put(1, "Item/Table Not Found!!");
            }

            return Result_List;

        } catch (Exception e) {
            e.fillInStackTrace();
            Result_List.put(0, "E-0006");
            Result_List.put(1, e.getMessage());
        }

        return Result_List;
    }

    /**
     * Method to check if a record with the item's record id exists in my_trolley table.
     *
     * @param item is being added, 0 = found, 1 = not found, 2 = table or some other error
     */
    private SparseArray<String> checkTrolleyItemID(TrolleyItem item) {

        // Codes are the same as in checkTrolleyItem, but the match uses only the record id, so
        // group, size, price and editable flag have no effect on the result.
        SparseArray<String> Result_List = new SparseArray<>();

        String WithAnd;

        try {

            if (item != null) {
                // The id is quoted as text, so recID 12 gives "_recid= '12' ". The query has no
                // bound arguments, because the whole clause is literal text.
                WithAnd = "_recid= '" + item.getRecID() + "' ";
            } else {
                Result_List.put(0, "E-0004");
                Result_List.put(1, "Invalid Trolley Item...");
                return Result_List;
            }

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // Only the row count is used, as in the other checks.
            Cursor cursor = database.query("my_trolley", allTrolley, WithAnd,
                    null, null, null, null);

            if (cursor != null) {

                if (cursor.getCount() > 0) {

                    Result_List.put(0, "0");
                    Result_List.put(1, "Item Found!!");

                } else {
                    Result_List.put(0, "1");
                    Result_List.put(1, "Item Not Found!!");
                }
                cursor.close();

            } else {
                Result_List.put(0, "2");
                Result_List.put(1, "Item/Table Not Found!!");
            }

            return Result_List;

        } catch (Exception e) {
            e.fillInStackTrace();
            Result_List.put(0, "E-0006");
            Result_List.put(1, e.getMessage());
        }

        return Result_List;
    }

    /**
     * Method to check if duplicate record already exists in my_trolley table, editable or not.
     *
     * @param item is being added, 0 = found, 1 = not found, 2 = table or some other error
     */
    private SparseArray<String> checkTrolleyItemNoEdit(TrolleyItem item) {

        // Same codes as checkTrolleyItem; the difference is that rows are matched whatever their
        // _EDITABLE flag holds.
        SparseArray<String> Result_List = new SparseArray<>();

        String WithAnd;
        String[] WhereArgs;

        try {

            if (item != null) {
                // Keys are stock, link, split code, size, group and barcode, without the editable
                // test. The bound order is stock, link, size, group, barcode, which differs from
                // checkTrolleyItem, so WhereArgs below must follow this sequence.
                WithAnd = "_stockcode= ? AND ";
                WithAnd += "_linkcode=? AND ";
                WithAnd += "_SplitCode=" + item.getSplitCode() + " AND ";
                WithAnd += "COLUMN_SizeCode=? AND ";
                WithAnd += "_group=? AND ";
                WithAnd += "_barcode=?  ";
                WhereArgs = new String[] { String.valueOf(item.getStockCode()),
                        String.valueOf(item.getLinkCode()), String.valueOf(item.SizeCode),
                        String.valueOf(item.getGroup()), String.valueOf(item.getBarcode()) };
            } else {
                Result_List.put(0, "E-0004");
                Result_List.put(1, "Invalid Trolley Item...");
                return Result_List;
            }

            // Unlike the other guards this one leaves out the lock test, so a transaction held by
            // this thread is not ended by this lookup.
            if (database == null || !database.isOpen())
                open();

            Cursor cursor = database.query("my_trolley", allTrolley, WithAnd,
                    WhereArgs, null, null, null);

            if (cursor != null) {

                if (cursor.getCount() > 0) {

                    Result_List.put(0, "0");
                    Result_List.put(1, "Item Found!!");

                } else {
                    Result_List.put(0, "1");
                    Result_List.put(1, "Item Not Found!!");
                }
                cursor.close();

            } else {
                Result_List.put(0, "2");
                Result_List.put(1, "Item/Table Not Found!!");
            }

            return Result_List;

        } catch (Exception e) {
            e.fillInStackTrace();
            Result_List.put(0, "E-0006");
            Result_List.put(1, e.getMessage());
        }

        return Result_List;
    }

    /**
     * Writes the item by record id and then puts every editable line of the same variant and group
     * back to its stored _OLD_PRICE with promotion fields cleared. PriceRecalc picks how the price
     * columns are rebuilt: "I" treats _OLD_PRICE as VAT-inclusive, "E" as VAT-exclusive, and "N"
     * copies it into both price columns; the letters are compared case-insensitively. A null
     * PriceRecalc throws inside the try, which sets DBERROR. Nothing is returned; failures appear
     * only in DBERROR.
     */
    private void VariantTrolleyItemUpdate(TrolleyItem item, String PriceRecalc) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // Only when the item is already on the trolley
            SparseArray<String> Result_List;

            // The duplicate check uses stock, link, split code, barcode, size, group and the
            // editable flag; when the code is "1", "2" or an error, nothing is written at all.
            Result_List = checkTrolleyItem(item);
            String Result = Utils.Number_Map_String(Result_List, 0);
            if (Result.equalsIgnoreCase("0")) {
                // Update the item, then reset the prices of all editable lines of the same variant
                updateTrolleyItem_ID(item);
                // Filled by exactly one of the branches below when PriceRecalc is I, E or N; it
                // supplies the price part of the SET list that follows the promotion fields.
                String FixPricesSQL = "";
                // Inclusive case, with _OLD_PRICE 115, _vatrate 15 and _qty 3: exclusive price
                // ROUND(115 / 1.15, 2) = 100.00, inclusive price 115, inclusive line total 345,
                // exclusive line total 300.00.
                if (PriceRecalc.equalsIgnoreCase("I")) {
                    FixPricesSQL = "_priceexcl=ROUND((_OLD_PRICE / (1 + (_vatrate/100))),2) , _priceincl=_OLD_PRICE, _LineTotalIncl=_OLD_PRICE * _qty,  _LineTotalExcl=ROUND((_OLD_PRICE / (1 + (_vatrate/100))),2) * _qty ";
                } else if (PriceRecalc.equalsIgnoreCase("E")) {
                    // Exclusive case, with _OLD_PRICE 100, _vatrate 15 and _qty 3: inclusive price
                    // ROUND(100 * 1.15, 2) = 115.00, exclusive price 100, inclusive line total
                    // 345.00, exclusive line total 300.
                    FixPricesSQL = "_priceexcl=_OLD_PRICE , _priceincl=ROUND((_OLD_PRICE * (1 + (_vatrate/100))),2), _LineTotalIncl=ROUND((_OLD_PRICE * (1 + (_vatrate/100))),2) * _qty,  _LineTotalExcl=_OLD_PRICE * _qty ";
                }

                // With "N" both price columns and both line totals take _OLD_PRICE unchanged, so
                // _OLD_PRICE 50 and _qty 2 give 50 and 100 on each side.
                if (PriceRecalc.equalsIgnoreCase("N")) {
                    FixPricesSQL = "_priceincl=_OLD_PRICE, _priceexcl=_OLD_PRICE, _LineTotalExcl=_OLD_PRICE * _qty, _LineTotalIncl=_OLD_PRICE * _qty  ";
                }

                // The reset matches on variant, group and the editable flag, not on record id.
                // Because updateTrolleyItem_ID has just written the item's own variant and group
                // into its row, that row is reset as well when its flag is 'Y' or '', and the
                // prices just written for it are replaced by those derived from _OLD_PRICE.
                String UpdateSQL = "UPDATE my_trolley SET _PRICE=_OLD_PRICE, _promo='N', _promoType='', _promoCode='', _promoCode='', " +
                        ""+FixPricesSQL+
                        " WHERE _Variant=? AND _group=? AND _EDITABLE IN ('Y','') ";

                // The bound values follow the two ? marks in order: variant first, then group.
                database.execSQL(UpdateSQL, new Object[] { String.valueOf(item.getVariant()),
                        String.valueOf(item.getGroup()) });
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            DBERROR = e.getMessage();
        }

    }

    /**
     * Overwrites the row whose _recid equals the item's record id with the item's values. It never
     * looks up first and never inserts; key 0 is "0" with the number of changed rows in key 1,
     * "E-0001" when no row has that id, "E-0002" for a null item and "E-0006" when an exception is
     * thrown.
     */
    public SparseArray<String> updateTrolleyItem_ID(TrolleyItem item) {

        SparseArray<String> Result_List = new SparseArray<>();

        String Where = "";

        try {

            if (item != null) {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                    open();

                // Every column the item supplies is written, including the key columns such as
                // stock code, group, size code and _EDITABLE. _recid is not among them, so the row
                // keeps its id, and _FabricItem is not written either, so that column keeps its
                // stored value.
                ContentValues args = new ContentValues();

                args.put("COLUMN_FABRICGRAMSSQM", item.FABRICGRAMSSQM);
                args.put("COLUMN_FABRICWIDTH", item.FABRICWIDTH);
                args.put("COLUMN_FABRICGRAMSMETER", item.FABRICGRAMSMETER);
                args.put("COLUMN_FABRICCOREWEIGHT", item.FABRICCOREWEIGHT);
                args.put("COLUMN_FABRICROLLS", item.FABRICROLLS);
                args.put("COLUMN_COLORCODE", item.COLORCODE);
                args.put("COLUMN_SIZECOLORGRP", item.SIZECOLORGRP);
                args.put("COLUMN_SIZEGRPCODE", item.SIZEGRPCODE);
                args.put("_group", item.getGroup());
                args.put("_PromoFromQTY", item.getPromoFromQty());
                args.put("_PromoToQTY", item.getPromoToQty());
                args.put("_ScaleLine", item.getScaleLine());
                args.put("_ScaleValue", item.getScaleValue());
                args.put("_ONLAYBYE", item.getOnLaybye());
                args.put("_ONDISPATCH", item.getOnDispatch());
                args.put("_AVAILABLE", item.getOnAvailable());
                args.put("_SINGLES", item.getSingles());
                args.put("_scaleitem", item.getScaleItem());
                args.put("_ScaleType", item.getScaleType());
                args.put("_KIT_FUNCTION", item.getKitFunction());
                args.put("_OrdItemUnits", item.getOrdItemUnits());
                args.put("_OLD_PRICE", item.getOldPrice());
                args.put("_OLD_EXCL", item.getOldExcl());
                args.put("_OLD_INCL", item.getOldIncl());
                args.put("_VarPromCount", item.getVarPromCount());
                args.put("_VarPromMulti", item.getVarPromMulti());
                args.put("_PriceChange", item.getPriceChange());
                args.put("_SplitRemQty", item.getSplitRemQty());
                args.put("_co", item.getCO());
                args.put("_branch", item.getBranch());
                args.put("_CHANGEPRICE", item.getChangeSelling());
                args.put("_stocktype", item.getStockType());
                args.put("_stockcode", item.getStockCode());
                args.put("_packunit", item.getUnits());
                args.put("_barcode", item.getBarcode());
                args.put("_priceexcl", item.getExcl());
                args.put("_priceincl", item.getIncl());
                args.put("_qty", item.getQuantity());
                args.put("_desc1", item.getDescription1());
                args.put("_desc2", item.getDescription2());
                args.put("_packsize", item.getPackSize());
                args.put("_pricecode", item.getPriceCode());
                args.put("_linkcode", item.getLinkCode());
                args.put("_freeqty", item.getFreeQuantity());
                args.put("_wh", item.getWH());
                args.put("_mup", item.getMUP());
                args.put("_gp", item.getGP());
                args.put("_discp", item.getDiscP());
                args.put("_discv", item.getDiscV());
                args.put("_maxdiscp", item.getMaxDiscP());
                args.put("_maxdiscv", item.getMaxDiscV());
                args.put("_mingp", item.getMinGP());
                args.put("_rounding", item.getRounding());
                args.put("_costexcl", item.getCostExcl());
                args.put("_costincl", item.getCostIncl());
                args.put("_promoexcl", item.getPromoExcl());
                args.put("_promoincl", item.getPromoIncl());
                args.put("_discvalue", item.getDiscountValue());
                args.put("_discType", item.getDiscountType());
                args.put("_promo", item.getPromotion());
                args.put("_promoCode", item.getPromotionCode());
                args.put("_promoType", item.getPromotionType());
                args.put("_RebAmnt", item.getRebAmnt());
                args.put("_max", item.getMaxQuantity());
                args.put("_status", item.getStatus());

                args.put("_pin", item.getPin());
                args.put("_pintype", item.getPinType());
                args.put("_reference", item.getReference());
                args.put("_serial", item.getSerial());
                args.put("_textbody", item.getPinBody());
                args.put("_textheader", item.getPinHeader());
                args.put("_texthelp", item.getPinHelp());
                args.put("_textfooter", item.getPinFooter());
                args.put("_SalesRep", item.getSalesRep());
                args.put("_LineVAT", item.getLineVAT());
                args.put("_LineTotalExcl", item.getLineTotalExcl());
                args.put("_LineTotalIncl", item.getLineTotalIncl());
                args.put("_LineTotalCostExcl", item.getLineTotalCostExcl());
                args.put("_LineTotalCostIncl", item.getLineTotalCostIncl());
                args.put("_Profit", item.getProfit());
                args.put("_AvgCostIncl", item.getAvgCostIncl());
                args.put("_AvgCostExcl", item.getAvgCostExcl());
                args.put("_LineTotal", item.getLineTotal());
                args.put("_QtyDecimal", item.getQtyDecimal());
                args.put("_CostDecimal", item.getCostDecimal());
                args.put("_SellDecimal", item.getSellDecimal());
                args.put("_QTYInvoice", item.getQTYInvoice());
                args.put("_PRICE", item.getPrice());
                args.put("_PROMONO", item.getPromotionNo());
                args.put("_DEBDeal", item.getDEBDeal());
                args.put("_SellBelow", item.getSellBelow());
                args.put("_TrueMiscItem", item.getTrueMiscItem());
                args.put("_Dept", item.getDept());
                args.put("_SubDept", item.getSubDept());
                args.put("_MiscGP", item.getMiscGP());
                args.put("_Excl01", item.getExcl01());
                args.put("_Incl01", item.getIncl01());
                args.put("_Price01", item.getPrice01());
                args.put("_vatrate", item.getVATRate());
                args.put("_vatcode", item.getVATCode());
                args.put("_SaleGroup", item.getSaleGroup());
                args.put("_DIMENSIONS", item.getDIMENSIONS());
                args.put("_DRCR", item.getDRCR());
                args.put("_SQMBOX", item.getSQMBOX());
                args.put("_TILESIZE", item.getTILESIZE());
                args.put("_TILEGRADE", item.getTILEGRADE());
                args.put("_NOOFBOX", item.getNOOFBOX());
                args.put("_CASES", item.getCASES());
                args.put("_PALETTES", item.getPALETTES());
                args.put("_WEIGHT", item.getWEIGHT());
                args.put("_LINEWEIGHT", item.getLineWEIGHT());

                args.put("_LoyaltyPnts", item.getLoyaltyPnts());

                args.put("_SplitQty", item.getSplitQty());
                args.put("_SplitUnits", item.getSplitUnits());
                args.put("_SplitPriceExcl", item.getSplitPriceExcl());
                args.put("_SplitPriceIncl", item.getSplitPriceIncl());

                args.put("_PickQty", item.getPickQty());
                args.put("_PickBox", item.getPickBox());

                args.put("_SerialTrack", item.getSerialTrack());
                args.put("_Variant", item.getVariant());
                args.put("_SerialCount", item.getSerialCount());

                args.put("_SplitCode", item.getSplitCode());

                args.put("_OnHand", item.getOnHand());
                args.put("_NegativeQty", item.getNegativeQty());

                args.put("_FreeStockCode", item.getFreeStockCode());
                args.put("_FreeLinkCode", item.getFreeLinkCode());
                args.put("_FreeDescription01",
                        item.getFreeDescription01());
                args.put("_FreeStockQty", item.getFreeStockQty());
                args.put("_FreePerQty", item.getFreePerQty());

                args.put("_BINLOCATION", item.getBinLocation());

                args.put("_RebAvgAmnt", item.getRebAvgAmnt());

                args.put("_DispatchBox", item.getDispatchBox());
                args.put("_DispatchBranch", item.getDispatchBranch());

                args.put("_QTYBalance", item.getQTYBalance());
                args.put("_QTYRETURNED", item.getQTYRETURNED());

                args.put("_SUPERVISOR", item.getSUPERVISOR());
                args.put("_Supervisor2", item.getSupervisor2());

                args.put("_BaseType", item.getBaseType());
                args.put("_BaseRef", item.getBaseRef());
                args.put("_BasePriceCode", item.getBasePriceCode());
                args.put("_BasePrice", item.getBasePrice());

                args.put("_DebDealExcl", item.getDebDealExcl());
                args.put("_DebDealIncl", item.getDebDealIncl());

                args.put("_AuthoriseCode", item.getAuthoriseCode());

                args.put("_EDITABLE", item.getEditable());

                args.put("_CUSTOM_VATRATE", item.getCustomVATRate());

                args.put("_freeNOOFBOX", item.getFreeNOOFBOX());

                args.put("COLUMN_SizeItem", item.SizeItem);
                args.put("COLUMN_DispatchItem", item.DispatchItem);
                args.put("COLUMN_SizeCode", item.SizeCode);
                args.put("COLUMN_DispatchID", item.DispatchID);

                args.put("COLUMN_TileItem", item.getTileItem());
                // Built from the record id as quoted text, so record id 12 gives "_recid= '12' ";
                // there are no bound arguments for update.
                Where = "_recid= '" + item.getRecID() + "' ";

                // SQLiteDatabase.update returns the number of rows changed, and only a positive
                // count counts as success.
                long check = database.update("my_trolley", args, Where,
                        null);

                // Key 1 carries that count as text, for example "1".
                if (check > 0) {
                    Result_List.put(0, "0");
                    Result_List.put(1, String.valueOf(check));

                } else {
                    Result_List.put(0, "E-0001");
                    Result_List
                            .put(1,
                                    "Failed To Update 'my_trolley',And I Don't Know Why.");
                }

                return Result_List;

            } else {
                // A null item is rejected before the handle is touched.
                Result_List.put(0, "E-0002");
                Result_List.put(1, "Invalid Trolley Item...");
                return Result_List;
            }

        }

        catch (Exception es) {
            es.fillInStackTrace();
            Result_List.put(0, "E-0006");
            Result_List.put(1, es.getMessage());
        }

        return Result_List;
    }

    /**
     * Overwrites every editable row that matches stock code, link code, split code, barcode, size
     * code and group. It does no lookup first and never inserts. It needs a non-empty stock code; a
     * null stock code throws and comes back as "E-0006". No matching row gives "E-0001".
     */
    public SparseArray<String> updateTrolleyItem_Editable(TrolleyItem item) {

        SparseArray<String> Result_List = new SparseArray<>();

        String Where = "";
        String WithAnd = "";

        try {

            if (item != null && !item.getStockCode().isEmpty()) {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                    open();

                // Unlike updateTrolleyItem_ID this set also writes _FabricItem, so after a match
                // every listed column of the row, key columns included, holds the item's values.
                ContentValues args = new ContentValues();

                args.put("COLUMN_FABRICGRAMSSQM", item.FABRICGRAMSSQM);
                args.put("COLUMN_FABRICWIDTH", item.FABRICWIDTH);
                args.put("COLUMN_FABRICGRAMSMETER", item.FABRICGRAMSMETER);
                args.put("COLUMN_FABRICCOREWEIGHT", item.FABRICCOREWEIGHT);
                args.put("COLUMN_FABRICROLLS", item.FABRICROLLS);
                args.put("_FabricItem", item.FabricItem);
                args.put("COLUMN_COLORCODE", item.COLORCODE);
                args.put("COLUMN_SIZECOLORGRP", item.SIZECOLORGRP);
                args.put("COLUMN_SIZEGRPCODE", item.SIZEGRPCODE);
                args.put("_group", item.getGroup());
                args.put("_PromoFromQTY", item.getPromoFromQty());
                args.put("_PromoToQTY", item.getPromoToQty());
                args.put("_ScaleLine", item.getScaleLine());
                args.put("_ScaleValue", item.getScaleValue());
                args.put("_ONLAYBYE", item.getOnLaybye());
                args.put("_ONDISPATCH", item.getOnDispatch());
                args.put("_AVAILABLE", item.getOnAvailable());
                args.put("_SINGLES", item.getSingles());
                args.put("_scaleitem", item.getScaleItem());
                args.put("_ScaleType", item.getScaleType());
                args.put("_KIT_FUNCTION", item.getKitFunction());
                args.put("_OrdItemUnits", item.getOrdItemUnits());
                args.put("_OLD_PRICE", item.getOldPrice());
                args.put("_OLD_EXCL", item.getOldExcl());
                args.put("_OLD_INCL", item.getOldIncl());
                args.put("_VarPromCount", item.getVarPromCount());
                args.put("_VarPromMulti", item.getVarPromMulti());
                args.put("_PriceChange", item.getPriceChange());
                args.put("_SplitRemQty", item.getSplitRemQty());
                args.put("_co", item.getCO());
                args.put("_branch", item.getBranch());
                args.put("_CHANGEPRICE", item.getChangeSelling());
                args.put("_stocktype", item.getStockType());
                args.put("_stockcode", item.getStockCode());
                args.put("_packunit", item.getUnits());
                args.put("_barcode", item.getBarcode());
                args.put("_priceexcl", item.getExcl());
                args.put("_priceincl", item.getIncl());
                args.put("_qty", item.getQuantity());
                args.put("_desc1", item.getDescription1());
                args.put("_desc2", item.getDescription2());
                args.put("_packsize", item.getPackSize());
                args.put("_pricecode", item.getPriceCode());
                args.put("_linkcode", item.getLinkCode());
                args.put("_freeqty", item.getFreeQuantity());
                args.put("_wh", item.getWH());
                args.put("_mup", item.getMUP());
                args.put("_gp", item.getGP());
                args.put("_discp", item.getDiscP());
                args.put("_discv", item.getDiscV());
                args.put("_maxdiscp", item.getMaxDiscP());
                args.put("_maxdiscv", item.getMaxDiscV());
                args.put("_mingp", item.getMinGP());
                args.put("_rounding", item.getRounding());
                args.put("_costexcl", item.getCostExcl());
                args.put("_costincl", item.getCostIncl());
                args.put("_promoexcl", item.getPromoExcl());
                args.put("_promoincl", item.getPromoIncl());
                args.put("_discvalue", item.getDiscountValue());
                args.put("_discType", item.getDiscountType());
                args.put("_promo", item.getPromotion());
                args.put("_promoCode", item.getPromotionCode());
                args.put("_promoType", item.getPromotionType());
                args.put("_RebAmnt", item.getRebAmnt());
                args.put("_max", item.getMaxQuantity());
                args.put("_status", item.getStatus());

                args.put("_pin", item.getPin());
                args.put("_pintype", item.getPinType());
                args.put("_reference", item.getReference());
                args.put("_serial", item.getSerial());
                args.put("_textbody", item.getPinBody());
                args.put("_textheader", item.getPinHeader());
                args.put("_texthelp", item.getPinHelp());
                args.put("_textfooter", item.getPinFooter());
                args.put("_SalesRep", item.getSalesRep());
                args.put("_LineVAT", item.getLineVAT());
                args.put("_LineTotalExcl", item.getLineTotalExcl());
                args.put("_LineTotalIncl", item.getLineTotalIncl());
                args.put("_LineTotalCostExcl", item.getLineTotalCostExcl());
                args.put("_LineTotalCostIncl", item.getLineTotalCostIncl());
                args.put("_Profit", item.getProfit());
                args.put("_AvgCostIncl", item.getAvgCostIncl());
                args.put("_AvgCostExcl", item.getAvgCostExcl());
                args.put("_LineTotal", item.getLineTotal());
                args.put("_QtyDecimal", item.getQtyDecimal());
                args.put("_CostDecimal", item.getCostDecimal());
                args.put("_SellDecimal", item.getSellDecimal());
                args.put("_QTYInvoice", item.getQTYInvoice());
                args.put("_PRICE", item.getPrice());
                args.put("_PROMONO", item.getPromotionNo());
                args.put("_DEBDeal", item.getDEBDeal());
                args.put("_SellBelow", item.getSellBelow());
                args.put("_TrueMiscItem", item.getTrueMiscItem());
                args.put("_Dept", item.getDept());
                args.put("_SubDept", item.getSubDept());
                args.put("_MiscGP", item.getMiscGP());
                args.put("_Excl01", item.getExcl01());
                args.put("_Incl01", item.getIncl01());
                args.put("_Price01", item.getPrice01());
                args.put("_vatrate", item.getVATRate());
                args.put("_vatcode", item.getVATCode());
                args.put("_SaleGroup", item.getSaleGroup());
                args.put("_DIMENSIONS", item.getDIMENSIONS());
                args.put("_DRCR", item.getDRCR());
                args.put("_SQMBOX", item.getSQMBOX());
                args.put("_TILESIZE", item.getTILESIZE());
                args.put("_TILEGRADE", item.getTILEGRADE());
                args.put("_NOOFBOX", item.getNOOFBOX());
                args.put("_CASES", item.getCASES());
                args.put("_PALETTES", item.getPALETTES());
                args.put("_WEIGHT", item.getWEIGHT());
                args.put("_LINEWEIGHT", item.getLineWEIGHT());

                args.put("_LoyaltyPnts", item.getLoyaltyPnts());

                args.put("_SplitQty", item.getSplitQty());
                args.put("_SplitUnits", item.getSplitUnits());
                args.put("_SplitPriceExcl", item.getSplitPriceExcl());
                args.put("_SplitPriceIncl", item.getSplitPriceIncl());

                args.put("_PickQty", item.getPickQty());
                args.put("_PickBox", item.getPickBox());

                args.put("_SerialTrack", item.getSerialTrack());
                args.put("_Variant", item.getVariant());
                args.put("_SerialCount", item.getSerialCount());

                args.put("_SplitCode", item.getSplitCode());

                args.put("_OnHand", item.getOnHand());
                args.put("_NegativeQty", item.getNegativeQty());

                args.put("_FreeStockCode", item.getFreeStockCode());
                args.put("_FreeLinkCode", item.getFreeLinkCode());
                args.put("_FreeDescription01",
                        item.getFreeDescription01());
                args.put("_FreeStockQty", item.getFreeStockQty());
                args.put("_FreePerQty", item.getFreePerQty());

                args.put("_BINLOCATION", item.getBinLocation());

                args.put("_RebAvgAmnt", item.getRebAvgAmnt());

                args.put("_DispatchBox", item.getDispatchBox());
                args.put("_DispatchBranch", item.getDispatchBranch());

                args.put("_QTYBalance", item.getQTYBalance());
                args.put("_QTYRETURNED", item.getQTYRETURNED());

                args.put("_SUPERVISOR", item.getSUPERVISOR());
                args.put("_Supervisor2", item.getSupervisor2());

                args.put("_BaseType", item.getBaseType());
                args.put("_BaseRef", item.getBaseRef());
                args.put("_BasePriceCode", item.getBasePriceCode());
                args.put("_BasePrice", item.getBasePrice());

                args.put("_DebDealExcl", item.getDebDealExcl());
                args.put("_DebDealIncl", item.getDebDealIncl());

                args.put("_AuthoriseCode", item.getAuthoriseCode());

                args.put("_EDITABLE", item.getEditable());

                args.put("_CUSTOM_VATRATE", item.getCustomVATRate());

                args.put("_freeNOOFBOX", item.getFreeNOOFBOX());

                args.put("COLUMN_SizeItem", item.SizeItem);
                args.put("COLUMN_DispatchItem", item.DispatchItem);
                args.put("COLUMN_SizeCode", item.SizeCode);
                args.put("COLUMN_DispatchID", item.DispatchID);

                args.put("COLUMN_TileItem", item.getTileItem());
                WithAnd = "_stockcode= ? AND ";
                WithAnd += "_linkcode=? AND ";
                WithAnd += "_SplitCode=" + item.getSplitCode() + " AND ";
                WithAnd += "_barcode=? AND ";
                WithAnd += "COLUMN_SizeCode=? AND ";
                WithAnd += "_group=? AND ";
                WithAnd += "_EDITABLE IN ('Y','') ";
                Where = WithAnd;

                // The bound values follow the ? order: stock, link, barcode, size, group.
                long check = database.update("my_trolley", args, Where,
                        new String[] { String.valueOf(item.getStockCode()), String.valueOf(item.getLinkCode()),
                                String.valueOf(item.getBarcode()), String.valueOf(item.SizeCode), String.valueOf(item.getGroup()) });

                // Several editable rows can share these keys, so key 1 may hold a count above 1,
                // and each of those rows receives the same values.
                if (check > 0) {
                    Result_List.put(0, "0");
                    Result_List.put(1, String.valueOf(check));

                } else {
                    Result_List.put(0, "E-0001");
                    Result_List
                            .put(1,
                                    "Failed To Update 'my_trolley',And I Don't Know Why.");
                }

                return Result_List;

            } else {
                Result_List.put(0, "E-0002");
                Result_List.put(1, "Invalid Trolley Item...");
                return Result_List;
            }

        }

        catch (Exception es) {
            es.fillInStackTrace();
            Result_List.put(0, "E-0006");
            Result_List.put(1, es.getMessage());
        }

        return Result_List;
    }

    /**
     * Upserts by stock, link, split code, size, group and barcode, counting rows whatever their
     * editable flag. An existing match is overwritten; with no match the item is inserted when ADD
     * is true, and without ADD the reply is "1" with "Already Exists!!". Items whose scale flag is
     * "Y" skip the lookup. Codes follow the rest of the class: "0" on success, "E-0001" when no
     * row changed, "E-0002" for a null item or empty stock code, "E-0006" on an exception.
     */
    public SparseArray<String> updateTrolleyItem_CODE(TrolleyItem item, boolean ADD) {

        SparseArray<String> Result_List = new SparseArray<>();

        String Where = "";
        String WithAnd = "";

        try {

            // An empty stock code gives "E-0002", while a null item short-circuits to the same
            // code before getStockCode() is called; a null stock code throws here and ends as
            // "E-0006".
            if (item != null && !item.getStockCode().isEmpty()) {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                    open();

                // Scale lines are never matched against existing rows, so each one goes straight
                // to the ADD decision at the bottom, and a repeated scale entry becomes a separate
                // trolley line.
                if(!item.getScaleItem().equalsIgnoreCase("Y")) {

                    // The result of this check becomes the method's result whenever it is neither
                    // "0" nor "1", which passes "2", "E-0004" and "E-0006" straight to the caller.
                    Result_List = checkTrolleyItemNoEdit(item);
                    String Result = Utils.Number_Map_String(Result_List, 0);
                    if (Result.equalsIgnoreCase("0")) {

                        // Builds the full column set from the item, _FabricItem included, the same
                        // set that updateTrolleyItem_Editable writes.
                        ContentValues args = new ContentValues();

                        args.put("_FabricItem", item.FabricItem);
                        args.put("COLUMN_FABRICGRAMSSQM", item.FABRICGRAMSSQM);
                        args.put("COLUMN_FABRICWIDTH", item.FABRICWIDTH);
                        args.put("COLUMN_FABRICGRAMSMETER", item.FABRICGRAMSMETER);
                        args.put("COLUMN_FABRICCOREWEIGHT", item.FABRICCOREWEIGHT);
                        args.put("COLUMN_FABRICROLLS", item.FABRICROLLS);
                        args.put("COLUMN_COLORCODE", item.COLORCODE);
                        args.put("COLUMN_SIZECOLORGRP", item.SIZECOLORGRP);
                        args.put("COLUMN_SIZEGRPCODE", item.SIZEGRPCODE);
                        args.put("_group", item.getGroup());
                        args.put("_PromoFromQTY", item.getPromoFromQty());
                        args.put("_PromoToQTY", item.getPromoToQty());
                        args.put("_ScaleLine", item.getScaleLine());
                        args.put("_ScaleValue", item.getScaleValue());
                        args.put("_ONLAYBYE", item.getOnLaybye());
                        args.put("_ONDISPATCH", item.getOnDispatch());
                        args.put("_AVAILABLE", item.getOnAvailable());
                        args.put("_SINGLES", item.getSingles());
                        args.put("_scaleitem", item.getScaleItem());
                        args.put("_ScaleType", item.getScaleType());
                        args.put("_KIT_FUNCTION", item.getKitFunction());
                        args.put("_OrdItemUnits", item.getOrdItemUnits());
                        args.put("_OLD_PRICE", item.getOldPrice());
                        args.put("_OLD_EXCL", item.getOldExcl());
                        args.put("_OLD_INCL", item.getOldIncl());
                        args.put("_VarPromCount", item.getVarPromCount());
                        args.put("_VarPromMulti", item.getVarPromMulti());
                        args.put("_PriceChange", item.getPriceChange());
                        args.put("_SplitRemQty", item.getSplitRemQty());
                        args.put("_co", item.getCO());
                        args.put("_branch", item.getBranch());
                        args.put("_CHANGEPRICE", item.getChangeSelling());
                        args.put("_stocktype", item.getStockType());
                        args.put("_stockcode", item.getStockCode());
                        args.put("_packunit", item.getUnits());
                        args.put("_barcode", item.getBarcode());
                        args.put("_priceexcl", item.getExcl());
                        args.put("_priceincl", item.getIncl());
                        args.put("_qty", item.getQuantity());
                        args.put("_desc1", item.getDescription1());
                        args.put("_desc2", item.getDescription2());
                        args.put("_packsize", item.getPackSize());
                        args.put("_pricecode", item.getPriceCode());
                        args.put("_linkcode", item.getLinkCode());
                        args.put("_freeqty", item.getFreeQuantity());
                        args.put("_wh", item.getWH());
                        args.put("_mup", item.getMUP());
                        args.put("_gp", item.getGP());
                        args.put("_discp", item.getDiscP());
                        args.put("_discv", item.getDiscV());
                        args.put("_maxdiscp", item.getMaxDiscP());
                        args.put("_maxdiscv", item.getMaxDiscV());
                        args.put("_mingp", item.getMinGP());
                        args.put("_rounding", item.getRounding());
                        args.put("_costexcl", item.getCostExcl());
                        args.put("_costincl", item.getCostIncl());
                        args.put("_promoexcl", item.getPromoExcl());
                        args.put("_promoincl", item.getPromoIncl());
                        args.put("_discvalue", item.getDiscountValue());
                        args.put("_discType", item.getDiscountType());
                        args.put("_promo", item.getPromotion());
                        args.put("_promoCode", item.getPromotionCode());
                        args.put("_promoType", item.getPromotionType());
                        args.put("_RebAmnt", item.getRebAmnt());
                        args.put("_max", item.getMaxQuantity());
                        args.put("_status", item.getStatus());

                        args.put("_pin", item.getPin());
                        args.put("_pintype", item.getPinType());
                        args.put("_reference", item.getReference());
                        args.put("_serial", item.getSerial());
                        args.put("_textbody", item.getPinBody());
                        args.put("_textheader", item.getPinHeader());
                        args.put("_texthelp", item.getPinHelp());
                        args.put("_textfooter", item.getPinFooter());
                        args.put("_SalesRep", item.getSalesRep());
                        args.put("_LineVAT", item.getLineVAT());
                        args.put("_LineTotalExcl", item.getLineTotalExcl());
                        args.put("_LineTotalIncl", item.getLineTotalIncl());
                        args.put("_LineTotalCostExcl", item.getLineTotalCostExcl());
                        args.put("_LineTotalCostIncl", item.getLineTotalCostIncl());
                        args.put("_Profit", item.getProfit());
                        args.put("_AvgCostIncl", item.getAvgCostIncl());
                        args.put("_AvgCostExcl", item.getAvgCostExcl());
                        args.put("_LineTotal", item.getLineTotal());
                        args.put("_QtyDecimal", item.getQtyDecimal());
                        args.put("_CostDecimal", item.getCostDecimal());
                        args.put("_SellDecimal", item.getSellDecimal());
                        args.put("_QTYInvoice", item.getQTYInvoice());
                        args.put("_PRICE", item.getPrice());
                        args.put("_PROMONO", item.getPromotionNo());
                        args.put("_DEBDeal", item.getDEBDeal());
                        args.put("_SellBelow", item.getSellBelow());
                        args.put("_TrueMiscItem", item.getTrueMiscItem());
                        args.put("_Dept", item.getDept());
                        args.put("_SubDept", item.getSubDept());
                        args.put("_MiscGP", item.getMiscGP());
                        args.put("_Excl01", item.getExcl01());
                        args.put("_Incl01", item.getIncl01());
                        args.put("_Price01", item.getPrice01());
                        args.put("_vatrate", item.getVATRate());
                        args.put("_vatcode", item.getVATCode());
                        args.put("_SaleGroup", item.getSaleGroup());
                        args.put("_DIMENSIONS", item.getDIMENSIONS());
                        args.put("_DRCR", item.getDRCR());
                        args.put("_SQMBOX", item.getSQMBOX());
                        args.put("_TILESIZE", item.getTILESIZE());
                        args.put("_TILEGRADE", item.getTILEGRADE());
                        args.put("_NOOFBOX", item.getNOOFBOX());
                        args.put("_CASES", item.getCASES());
                        args.put("_PALETTES", item.getPALETTES());
                        args.put("_WEIGHT", item.getWEIGHT());
                        args.put("_LINEWEIGHT", item.getLineWEIGHT());

                        args.put("_LoyaltyPnts", item.getLoyaltyPnts());

                        args.put("_SplitQty", item.getSplitQty());
                        args.put("_SplitUnits", item.getSplitUnits());
                        args.put("_SplitPriceExcl", item.getSplitPriceExcl());
                        args.put("_SplitPriceIncl", item.getSplitPriceIncl());

                        args.put("_PickQty", item.getPickQty());
                        args.put("_PickBox", item.getPickBox());

                        args.put("_SerialTrack", item.getSerialTrack());
                        args.put("_Variant", item.getVariant());
                        args.put("_SerialCount", item.getSerialCount());

                        args.put("_SplitCode", item.getSplitCode());

                        args.put("_OnHand", item.getOnHand());
                        args.put("_NegativeQty", item.getNegativeQty());

                        args.put("_FreeStockCode", item.getFreeStockCode());
                        args.put("_FreeLinkCode", item.getFreeLinkCode());
                        args.put("_FreeDescription01",
                                item.getFreeDescription01());
                        args.put("_FreeStockQty", item.getFreeStockQty());
                        args.put("_FreePerQty", item.getFreePerQty());

                        args.put("_BINLOCATION", item.getBinLocation());

                        args.put("_RebAvgAmnt", item.getRebAvgAmnt());

                        args.put("_DispatchBox", item.getDispatchBox());
                        args.put("_DispatchBranch", item.getDispatchBranch());

                        args.put("_QTYBalance", item.getQTYBalance());
                        args.put("_QTYRETURNED", item.getQTYRETURNED());

                        args.put("_SUPERVISOR", item.getSUPERVISOR());
                        args.put("_Supervisor2", item.getSupervisor2());

                        args.put("_BaseType", item.getBaseType());
                        args.put("_BaseRef", item.getBaseRef());
                        args.put("_BasePriceCode", item.getBasePriceCode());
                        args.put("_BasePrice", item.getBasePrice());

                        args.put("_DebDealExcl", item.getDebDealExcl());
                        args.put("_DebDealIncl", item.getDebDealIncl());

                        args.put("_AuthoriseCode", item.getAuthoriseCode());

                        args.put("_EDITABLE", item.getEditable());

                        args.put("_CUSTOM_VATRATE", item.getCustomVATRate());

                        args.put("_freeNOOFBOX", item.getFreeNOOFBOX());

                        args.put("COLUMN_SizeItem", item.SizeItem);
                        args.put("COLUMN_DispatchItem", item.DispatchItem);
                        args.put("COLUMN_SizeCode", item.SizeCode);
                        args.put("COLUMN_DispatchID", item.DispatchID);

                        args.put("COLUMN_TileItem", item.getTileItem());
                        // Like the lookup, this clause matches COLUMN_SizeCode, so only the row of
                        // this size receives item's values. The bound values follow the ? order:
                        // stock, link, size, group, barcode.
                        WithAnd = "_stockcode= ? AND ";
                        WithAnd += "_linkcode=? AND ";
                        WithAnd += "_SplitCode=" + item.getSplitCode() + " AND ";
                        WithAnd += "COLUMN_SizeCode=? AND ";
                        WithAnd += "_group=? AND ";
                        WithAnd += "_barcode=? ";
                        Where = WithAnd;

                        // This clause has no _EDITABLE test, like the lookup, so rows of any flag
                        // that share these keys are overwritten, and _EDITABLE itself is set from
                        // the item. A row flagged as locked can therefore change its flag through
                        // this call.
                        long check = database.update("my_trolley", args, Where,
                                new String[] { String.valueOf(item.getStockCode()),
                                        String.valueOf(item.getLinkCode()), String.valueOf(item.SizeCode),
                                        String.valueOf(item.getGroup()), String.valueOf(item.getBarcode()) });

                        // Key 1 carries the number of rows changed, which can exceed 1 when
                        // several rows share all six keys.
                        if (check > 0) {
                            Result_List.put(0, "0");
                            Result_List.put(1, String.valueOf(check));

                        } else {
                            Result_List.put(0, "E-0001");
                            Result_List
                                    .put(1,
                                            "Failed To Update 'my_trolley',And I Don't Know Why.");
                        }

                        return Result_List;
                    } else if (Result.equalsIgnoreCase("1")) {
                        // ADD decides whether a missing line is created; without ADD a missing
                        // line gets code "1", the same code the lookup uses for "not found".
                        if (ADD) {
                            Result_List = createTrolleyItem(item);
                            return Result_List;
                        } else {
                            Result_List.put(0, "1");
                            Result_List.put(1, "Already Exists!!");
                            return Result_List;
                        }

                    } else {
                        // Here Result is "2" or an error code, and the lookup's own pair is
                        // returned untouched.
                        return Result_List;
                    }
                }else {

                    // Reached only for scale items: with ADD a new row is inserted
                    // unconditionally, and without ADD the "1" reply is given without any row
                    // having been looked at.
                    if(ADD) {
                        Result_List = createTrolleyItem(item);
                        return Result_List;
                    }else{
                        Result_List.put(0, "1");
                        Result_List.put(1, "Already Exists!!");
                        return Result_List;
                    }

                }

            } else {
                Result_List.put(0, "E-0002");
                Result_List.put(1, "Invalid Trolley Item...");
                return Result_List;
            }

        }

        catch (Exception es) {
            es.fillInStackTrace();
            Result_List.put(0, "E-0006");
            Result_List.put(1, es.getMessage());
        }

        return Result_List;
    }

    /**
     * Upserts against editable rows with the same stock, link, split code, barcode, size and
     * group. UPDATEQTY false keeps the stored quantity while every other column is replaced; ADD
     * controls whether a missing line is inserted. Scale items skip the lookup just as in
     * updateTrolleyItem_CODE, and the result codes are the same as there, except that an empty
     * stock code is not rejected here.
     */
    public SparseArray<String> updateTrolleyItem(TrolleyItem item, boolean UPDATEQTY, boolean ADD) {

        SparseArray<String> Result_List = new SparseArray<>();

        String Where = "";
        String WithAnd = "";

        try {

            if (item != null) {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                    open();

                // Scale lines with flag "Y" in any case go to the ADD branch at the bottom without
                // a lookup, so each call with ADD true adds a new line.
                if(!item.getScaleItem().equalsIgnoreCase("Y")) {

                    // The lookup only sees rows flagged 'Y' or ''; a non-editable line with the
                    // same keys is treated as absent, and with ADD a second line is inserted
                    // beside it.
                    Result_List = checkTrolleyItem(item);
                    String Result = Utils.Number_Map_String(Result_List, 0);
                    if (Result.equalsIgnoreCase("0")) {

                        ContentValues args = new ContentValues();

                        args.put("_FabricItem", item.FabricItem);
                        args.put("COLUMN_FABRICGRAMSSQM", item.FABRICGRAMSSQM);
                        args.put("COLUMN_FABRICWIDTH", item.FABRICWIDTH);
                        args.put("COLUMN_FABRICGRAMSMETER", item.FABRICGRAMSMETER);
                        args.put("COLUMN_FABRICCOREWEIGHT", item.FABRICCOREWEIGHT);
                        args.put("COLUMN_FABRICROLLS", item.FABRICROLLS);
                        args.put("COLUMN_COLORCODE", item.COLORCODE);
                        args.put("COLUMN_SIZECOLORGRP", item.SIZECOLORGRP);
                        args.put("COLUMN_SIZEGRPCODE", item.SIZEGRPCODE);
                        args.put("_group", item.getGroup());
                        args.put("_PromoFromQTY", item.getPromoFromQty());
                        args.put("_PromoToQTY", item.getPromoToQty());
                        args.put("_ScaleLine", item.getScaleLine());
                        args.put("_ScaleValue", item.getScaleValue());
                        args.put("_ONLAYBYE", item.getOnLaybye());
                        args.put("_ONDISPATCH", item.getOnDispatch());
                        args.put("_AVAILABLE", item.getOnAvailable());
                        args.put("_SINGLES", item.getSingles());
                        args.put("_scaleitem", item.getScaleItem());
                        args.put("_ScaleType", item.getScaleType());
                        args.put("_KIT_FUNCTION", item.getKitFunction());
                        args.put("_OrdItemUnits", item.getOrdItemUnits());
                        args.put("_OLD_PRICE", item.getOldPrice());
                        args.put("_OLD_EXCL", item.getOldExcl());
                        args.put("_OLD_INCL", item.getOldIncl());
                        args.put("_VarPromCount", item.getVarPromCount());
                        args.put("_VarPromMulti", item.getVarPromMulti());
                        args.put("_PriceChange", item.getPriceChange());
                        args.put("_SplitRemQty", item.getSplitRemQty());
                        args.put("_co", item.getCO());
                        args.put("_branch", item.getBranch());
                        args.put("_CHANGEPRICE", item.getChangeSelling());
                        args.put("_stocktype", item.getStockType());
                        args.put("_stockcode", item.getStockCode());
                        args.put("_packunit", item.getUnits());
                        args.put("_barcode", item.getBarcode());
                        args.put("_priceexcl", item.getExcl());
                        args.put("_priceincl", item.getIncl());
                        // When UPDATEQTY is false _qty is simply left out of the values, so the
                        // stored quantity survives: a row holding 4 stays at 4 even though the
                        // item carries 1. Line totals and other amounts are still taken from the
                        // item.
                        if (UPDATEQTY) {
                            args.put("_qty", item.getQuantity());
                        }
                        args.put("_desc1", item.getDescription1());
                        args.put("_desc2", item.getDescription2());
                        args.put("_packsize", item.getPackSize());
                        args.put("_pricecode", item.getPriceCode());
                        args.put("_linkcode", item.getLinkCode());
                        args.put("_freeqty", item.getFreeQuantity());
                        args.put("_wh", item.getWH());
                        args.put("_mup", item.getMUP());
                        args.put("_gp", item.getGP());
                        args.put("_discp", item.getDiscP());
                        args.put("_discv", item.getDiscV());
                        args.put("_maxdiscp", item.getMaxDiscP());
                        args.put("_maxdiscv", item.getMaxDiscV());
                        args.put("_mingp", item.getMinGP());
                        args.put("_rounding", item.getRounding());
                        args.put("_costexcl", item.getCostExcl());
                        args.put("_costincl", item.getCostIncl());
                        args.put("_promoexcl", item.getPromoExcl());
                        args.put("_promoincl", item.getPromoIncl());
                        args.put("_discvalue", item.getDiscountValue());
                        args.put("_discType", item.getDiscountType());
                        args.put("_promo", item.getPromotion());
                        args.put("_promoCode", item.getPromotionCode());
                        args.put("_promoType", item.getPromotionType());
                        args.put("_RebAmnt", item.getRebAmnt());
                        args.put("_max", item.getMaxQuantity());
                        args.put("_status", item.getStatus());

                        args.put("_pin", item.getPin());
                        args.put("_pintype", item.getPinType());
                        args.put("_reference", item.getReference());
                        args.put("_serial", item.getSerial());
                        args.put("_textbody", item.getPinBody());
                        args.put("_textheader", item.getPinHeader());
                        args.put("_texthelp", item.getPinHelp());
                        args.put("_textfooter", item.getPinFooter());
                        args.put("_SalesRep", item.getSalesRep());
                        args.put("_LineVAT", item.getLineVAT());
                        args.put("_LineTotalExcl", item.getLineTotalExcl());
                        args.put("_LineTotalIncl", item.getLineTotalIncl());
                        args.put("_LineTotalCostExcl", item.getLineTotalCostExcl());
                        args.put("_LineTotalCostIncl", item.getLineTotalCostIncl());
                        args.put("_Profit", item.getProfit());
                        args.put("_AvgCostIncl", item.getAvgCostIncl());
                        args.put("_AvgCostExcl", item.getAvgCostExcl());
                        args.put("_LineTotal", item.getLineTotal());
                        args.put("_QtyDecimal", item.getQtyDecimal());
                        args.put("_CostDecimal", item.getCostDecimal());
                        args.put("_SellDecimal", item.getSellDecimal());
                        args.put("_QTYInvoice", item.getQTYInvoice());
                        args.put("_PRICE", item.getPrice());
                        args.put("_PROMONO", item.getPromotionNo());
                        args.put("_DEBDeal", item.getDEBDeal());
                        args.put("_SellBelow", item.getSellBelow());
                        args.put("_TrueMiscItem", item.getTrueMiscItem());
                        args.put("_Dept", item.getDept());
                        args.put("_SubDept", item.getSubDept());
                        args.put("_MiscGP", item.getMiscGP());
                        args.put("_Excl01", item.getExcl01());
                        args.put("_Incl01", item.getIncl01());
                        args.put("_Price01", item.getPrice01());
                        args.put("_vatrate", item.getVATRate());
                        args.put("_vatcode", item.getVATCode());
                        args.put("_SaleGroup", item.getSaleGroup());
                        args.put("_DIMENSIONS", item.getDIMENSIONS());
                        args.put("_DRCR", item.getDRCR());
                        args.put("_SQMBOX", item.getSQMBOX());
                        args.put("_TILESIZE", item.getTILESIZE());
                        args.put("_TILEGRADE", item.getTILEGRADE());
                        args.put("_NOOFBOX", item.getNOOFBOX());
                        args.put("_CASES", item.getCASES());
                        args.put("_PALETTES", item.getPALETTES());
                        args.put("_WEIGHT", item.getWEIGHT());
                        args.put("_LINEWEIGHT", item.getLineWEIGHT());

                        args.put("_LoyaltyPnts", item.getLoyaltyPnts());

                        args.put("_SplitQty", item.getSplitQty());
                        args.put("_SplitUnits", item.getSplitUnits());
                        args.put("_SplitPriceExcl", item.getSplitPriceExcl());
                        args.put("_SplitPriceIncl", item.getSplitPriceIncl());

                        args.put("_PickQty", item.getPickQty());
                        args.put("_PickBox", item.getPickBox());

                        args.put("_SerialTrack", item.getSerialTrack());
                        args.put("_Variant", item.getVariant());
                        args.put("_SerialCount", item.getSerialCount());

                        args.put("_SplitCode", item.getSplitCode());

                        args.put("_OnHand", item.getOnHand());
                        args.put("_NegativeQty", item.getNegativeQty());

                        args.put("_FreeStockCode", item.getFreeStockCode());
                        args.put("_FreeLinkCode", item.getFreeLinkCode());
                        args.put("_FreeDescription01",
                                item.getFreeDescription01());
                        args.put("_FreeStockQty", item.getFreeStockQty());
                        args.put("_FreePerQty", item.getFreePerQty());

                        args.put("_BINLOCATION", item.getBinLocation());

                        args.put("_RebAvgAmnt", item.getRebAvgAmnt());

                        args.put("_DispatchBox", item.getDispatchBox());
                        args.put("_DispatchBranch", item.getDispatchBranch());

                        args.put("_QTYBalance", item.getQTYBalance());
                        args.put("_QTYRETURNED", item.getQTYRETURNED());

                        args.put("_SUPERVISOR", item.getSUPERVISOR());
                        args.put("_Supervisor2", item.getSupervisor2());

                        args.put("_BaseType", item.getBaseType());
                        args.put("_BaseRef", item.getBaseRef());
                        args.put("_BasePriceCode", item.getBasePriceCode());
                        args.put("_BasePrice", item.getBasePrice());

                        args.put("_DebDealExcl", item.getDebDealExcl());
                        args.put("_DebDealIncl", item.getDebDealIncl());

                        args.put("_AuthoriseCode", item.getAuthoriseCode());

                        args.put("_EDITABLE", item.getEditable());

                        args.put("_CUSTOM_VATRATE", item.getCustomVATRate());

                        args.put("_freeNOOFBOX", item.getFreeNOOFBOX());

                        args.put("COLUMN_SizeItem", item.SizeItem);
                        args.put("COLUMN_DispatchItem", item.DispatchItem);
                        args.put("COLUMN_SizeCode", item.SizeCode);
                        args.put("COLUMN_DispatchID", item.DispatchID);

                        args.put("COLUMN_TileItem", item.getTileItem());
                        // The update matches the editable row of the lookup above, size included,
                        // so other sizes with these keys keep their values. The bound values
                        // follow the ? order: stock, link, barcode, size, group.
                        WithAnd = "_stockcode= ? AND ";
                        WithAnd += "_linkcode=? AND ";
                        WithAnd += "_SplitCode=" + item.getSplitCode() + " AND ";
                        WithAnd += "_barcode=? AND ";
                        WithAnd += "COLUMN_SizeCode=? AND ";
                        WithAnd += "_group=? AND ";
                        WithAnd += "_EDITABLE IN ('Y','') ";
                        Where = WithAnd;

                        // A second check just before the write, without the lock test, so a
                        // transaction held by this thread is not ended at this point.
                        if (database == null || !database.isOpen())
                            open();

                        // The editable test in this clause matches the lookup, so only rows the
                        // lookup counted are written; key 1 then carries how many rows changed.
                        long check = database.update("my_trolley", args, Where,
                                new String[] { String.valueOf(item.getStockCode()),
                                        String.valueOf(item.getLinkCode()), String.valueOf(item.getBarcode()),
                                        String.valueOf(item.SizeCode), String.valueOf(item.getGroup()) });

                        if (check > 0) {
                            Result_List.put(0, "0");
                            Result_List.put(1, String.valueOf(check));

                        } else {
                            Result_List.put(0, "E-0001");
                            Result_List
                                    .put(1,
                                            "Failed To Update 'my_trolley',And I Don't Know Why.");
                        }

                        return Result_List;
                    } else if (Result.equalsIgnoreCase("1")) {
                        // With ADD the missing line is inserted and createTrolleyItem's result,
                        // holding the new row id, is returned instead of the lookup's "1".
                        if (ADD) {
                            Result_List = createTrolleyItem(item);
                            return Result_List;
                        } else {
                            Result_List.put(0, "1");
                            Result_List.put(1, "Already Exists!!");
                            return Result_List;
                        }
                    } else {
                        // Result "2" or an error code from the lookup is passed back unchanged.
                        return Result_List;
                    }
                }else {
                    // Scale items: the same ADD rule as above, applied without any lookup.
                    if(ADD) {
                        Result_List = createTrolleyItem(item);
                        return Result_List;
                    }else{
                        Result_List.put(0, "1");
                        Result_List.put(1, "Already Exists!!");
                        return Result_List;
                    }
                }

            } else {
                Result_List.put(0, "E-0002");
                Result_List.put(1, "Invalid Trolley Item...");
                return Result_List;
            }

        }

        catch (Exception es) {
            es.fillInStackTrace();
            Result_List.put(0, "E-0006");
            Result_List.put(1, es.getMessage());
        }

        return Result_List;
    }

    /**
     * Upserts by record id: a row with the item's record id is overwritten with all of the item's
     * columns; otherwise, and for every scale item, a new row is inserted with no ADD switch.
     * Because the insert never writes _recid, the new row gets its own id rather than the one the
     * item carried, and key 1 then returns that new id.
     */
    public SparseArray<String> updateTrolleyItem(TrolleyItem item) {

        SparseArray<String> Result_List = new SparseArray<>();

        String Where = "";

        try {

            if (item != null) {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                    open();

                // Scale items with flag "Y" are always inserted, even when a row with their record
                // id already exists.
                if(!item.getScaleItem().equalsIgnoreCase("Y")) {

                    // Matching is by _recid alone, so group, size and editable flag play no part
                    // in finding the row to overwrite.
                    Result_List = checkTrolleyItemID(item);
                    String Result = Utils.Number_Map_String(Result_List, 0);
                    if (Result.equalsIgnoreCase("0")) {

                        ContentValues args = new ContentValues();

                        args.put("_FabricItem", item.FabricItem);
                        args.put("COLUMN_FABRICGRAMSSQM", item.FABRICGRAMSSQM);
                        args.put("COLUMN_FABRICWIDTH", item.FABRICWIDTH);
                        args.put("COLUMN_FABRICGRAMSMETER", item.FABRICGRAMSMETER);
                        args.put("COLUMN_FABRICCOREWEIGHT", item.FABRICCOREWEIGHT);
                        args.put("COLUMN_FABRICROLLS", item.FABRICROLLS);
                        args.put("COLUMN_COLORCODE", item.COLORCODE);
                        args.put("COLUMN_SIZECOLORGRP", item.SIZECOLORGRP);
                        args.put("COLUMN_SIZEGRPCODE", item.SIZEGRPCODE);
                        args.put("_group", item.getGroup());
                        args.put("_PromoFromQTY", item.getPromoFromQty());
                        args.put("_PromoToQTY", item.getPromoToQty());
                        args.put("_ScaleLine", item.getScaleLine());
                        args.put("_ScaleValue", item.getScaleValue());
                        args.put("_ONLAYBYE", item.getOnLaybye());
                        args.put("_ONDISPATCH", item.getOnDispatch());
                        args.put("_AVAILABLE", item.getOnAvailable());
                        args.put("_SINGLES", item.getSingles());
                        args.put("_scaleitem", item.getScaleItem());
                        args.put("_ScaleType", item.getScaleType());
                        args.put("_KIT_FUNCTION", item.getKitFunction());
                        args.put("_OrdItemUnits", item.getOrdItemUnits());
                        args.put("_OLD_PRICE", item.getOldPrice());
                        args.put("_OLD_EXCL", item.getOldExcl());
                        args.put("_OLD_INCL", item.getOldIncl());
                        args.put("_VarPromCount", item.getVarPromCount());
                        args.put("_VarPromMulti", item.getVarPromMulti());
                        args.put("_PriceChange", item.getPriceChange());
                        args.put("_SplitRemQty", item.getSplitRemQty());
                        args.put("_co", item.getCO());
                        args.put("_branch", item.getBranch());
                        args.put("_CHANGEPRICE", item.getChangeSelling());
                        args.put("_stocktype", item.getStockType());
                        args.put("_stockcode", item.getStockCode());
                        args.put("_packunit", item.getUnits());
                        args.put("_barcode", item.getBarcode());
                        args.put("_priceexcl", item.getExcl());
                        args.put("_priceincl", item.getIncl());
                        args.put("_qty", item.getQuantity());
                        args.put("_desc1", item.getDescription1());
                        args.put("_desc2", item.getDescription2());
                        args.put("_packsize", item.getPackSize());
                        args.put("_pricecode", item.getPriceCode());
                        args.put("_linkcode", item.getLinkCode());
                        args.put("_freeqty", item.getFreeQuantity());
                        args.put("_wh", item.getWH());
                        args.put("_mup", item.getMUP());
                        args.put("_gp", item.getGP());
                        args.put("_discp", item.getDiscP());
                        args.put("_discv", item.getDiscV());
                        args.put("_maxdiscp", item.getMaxDiscP());
                        args.put("_maxdiscv", item.getMaxDiscV());
                        args.put("_mingp", item.getMinGP());
                        args.put("_rounding", item.getRounding());
                        args.put("_costexcl", item.getCostExcl());
                        args.put("_costincl", item.getCostIncl());
                        args.put("_promoexcl", item.getPromoExcl());
                        args.put("_promoincl", item.getPromoIncl());
                        args.put("_discvalue", item.getDiscountValue());
                        args.put("_discType", item.getDiscountType());
                        args.put("_promo", item.getPromotion());
                        args.put("_promoCode", item.getPromotionCode());
                        args.put("_promoType", item.getPromotionType());
                        args.put("_RebAmnt", item.getRebAmnt());
                        args.put("_max", item.getMaxQuantity());
                        args.put("_status", item.getStatus());

                        args.put("_pin", item.getPin());
                        args.put("_pintype", item.getPinType());
                        args.put("_reference", item.getReference());
                        args.put("_serial", item.getSerial());
                        args.put("_textbody", item.getPinBody());
                        args.put("_textheader", item.getPinHeader());
                        args.put("_texthelp", item.getPinHelp());
                        args.put("_textfooter", item.getPinFooter());
                        args.put("_SalesRep", item.getSalesRep());
                        args.put("_LineVAT", item.getLineVAT());
                        args.put("_LineTotalExcl", item.getLineTotalExcl());
                        args.put("_LineTotalIncl", item.getLineTotalIncl());
                        args.put("_LineTotalCostExcl", item.getLineTotalCostExcl());
                        args.put("_LineTotalCostIncl", item.getLineTotalCostIncl());
                        args.put("_Profit", item.getProfit());
                        args.put("_AvgCostIncl", item.getAvgCostIncl());
                        args.put("_AvgCostExcl", item.getAvgCostExcl());
                        args.put("_LineTotal", item.getLineTotal());
                        args.put("_QtyDecimal", item.getQtyDecimal());
                        args.put("_CostDecimal", item.getCostDecimal());
                        args.put("_SellDecimal", item.getSellDecimal());
                        args.put("_QTYInvoice", item.getQTYInvoice());
                        args.put("_PRICE", item.getPrice());
                        args.put("_PROMONO", item.getPromotionNo());
                        args.put("_DEBDeal", item.getDEBDeal());
                        args.put("_SellBelow", item.getSellBelow());
                        args.put("_TrueMiscItem", item.getTrueMiscItem());
                        args.put("_Dept", item.getDept());
                        args.put("_SubDept", item.getSubDept());
                        args.put("_MiscGP", item.getMiscGP());
                        args.put("_Excl01", item.getExcl01());
                        args.put("_Incl01", item.getIncl01());
                        args.put("_Price01", item.getPrice01());
                        args.put("_vatrate", item.getVATRate());
                        args.put("_vatcode", item.getVATCode());
                        args.put("_SaleGroup", item.getSaleGroup());
                        args.put("_DIMENSIONS", item.getDIMENSIONS());
                        args.put("_DRCR", item.getDRCR());
                        args.put("_SQMBOX", item.getSQMBOX());
                        args.put("_TILESIZE", item.getTILESIZE());
                        args.put("_TILEGRADE", item.getTILEGRADE());
                        args.put("_NOOFBOX", item.getNOOFBOX());
                        args.put("_CASES", item.getCASES());
                        args.put("_PALETTES", item.getPALETTES());
                        args.put("_WEIGHT", item.getWEIGHT());
                        args.put("_LINEWEIGHT", item.getLineWEIGHT());

                        args.put("_LoyaltyPnts", item.getLoyaltyPnts());

                        args.put("_SplitQty", item.getSplitQty());
                        args.put("_SplitUnits", item.getSplitUnits());
                        args.put("_SplitPriceExcl", item.getSplitPriceExcl());
                        args.put("_SplitPriceIncl", item.getSplitPriceIncl());

                        args.put("_PickQty", item.getPickQty());
                        args.put("_PickBox", item.getPickBox());

                        args.put("_SerialTrack", item.getSerialTrack());
                        args.put("_Variant", item.getVariant());
                        args.put("_SerialCount", item.getSerialCount());

                        args.put("_SplitCode", item.getSplitCode());

                        args.put("_OnHand", item.getOnHand());
                        args.put("_NegativeQty", item.getNegativeQty());

                        args.put("_FreeStockCode", item.getFreeStockCode());
                        args.put("_FreeLinkCode", item.getFreeLinkCode());
                        args.put("_FreeDescription01",
                                item.getFreeDescription01());
                        args.put("_FreeStockQty", item.getFreeStockQty());
                        args.put("_FreePerQty", item.getFreePerQty());

                        args.put("_BINLOCATION", item.getBinLocation());

                        args.put("_RebAvgAmnt", item.getRebAvgAmnt());

                        args.put("_DispatchBox", item.getDispatchBox());
                        args.put("_DispatchBranch", item.getDispatchBranch());

                        args.put("_QTYBalance", item.getQTYBalance());
                        args.put("_QTYRETURNED", item.getQTYRETURNED());

                        args.put("_SUPERVISOR", item.getSUPERVISOR());
                        args.put("_Supervisor2", item.getSupervisor2());

                        args.put("_BaseType", item.getBaseType());
                        args.put("_BaseRef", item.getBaseRef());
                        args.put("_BasePriceCode", item.getBasePriceCode());
                        args.put("_BasePrice", item.getBasePrice());

                        args.put("_DebDealExcl", item.getDebDealExcl());
                        args.put("_DebDealIncl", item.getDebDealIncl());

                        args.put("_AuthoriseCode", item.getAuthoriseCode());

                        args.put("_EDITABLE", item.getEditable());

                        args.put("_CUSTOM_VATRATE", item.getCustomVATRate());

                        args.put("_freeNOOFBOX", item.getFreeNOOFBOX());

                        args.put("COLUMN_SizeItem", item.SizeItem);
                        args.put("COLUMN_DispatchItem", item.DispatchItem);
                        args.put("COLUMN_SizeCode", item.SizeCode);
                        args.put("COLUMN_DispatchID", item.DispatchID);

                        args.put("COLUMN_TileItem", item.getTileItem());
                        // Record id 12 gives "_recid= '12' ", the same clause the lookup just
                        // used, so the write reaches the row that was counted.
                        Where = "_recid= '"+item.getRecID()+"' ";

                        if (database == null || !database.isOpen())
                            open();

                        // The quantity is always written here; this overload has no UPDATEQTY
                        // switch.
                        long check = database.update("my_trolley", args, Where,
                                null);

                        if (check > 0) {
                            Result_List.put(0, "0");
                            Result_List.put(1, String.valueOf(check));

                        } else {
                            Result_List.put(0, "E-0001");
                            Result_List
                                    .put(1,
                                            "Failed To Update 'my_trolley',And I Don't Know Why.");
                        }

                        return Result_List;
                    } else if (Result.equalsIgnoreCase("1")) {
                        // A record id with no matching row, for example 0 on an item never saved,
                        // leads to an insert, and key 1 then holds the newly assigned row id.
                        Result_List = createTrolleyItem(item);
                        return Result_List;

                    } else {
                        return Result_List;
                    }
                }else {
                    // Scale items take this branch whatever their record id is.
                    Result_List = createTrolleyItem(item);
                    return Result_List;
                }

            } else {
                Result_List.put(0, "E-0002");
                Result_List.put(1, "Invalid Trolley Item...");
                return Result_List;
            }

        }

        catch (Exception es) {
            es.fillInStackTrace();
            Result_List.put(0, "E-0006");
            Result_List.put(1, es.getMessage());
        }

        return Result_List;
    }

    /**
     * Same flow and parameters as the three-argument updateTrolleyItem, but once an editable match
     * is found the write below uses a clause without the editable test. Result codes and the
     * scale-item rule are the same as there.
     */
    public SparseArray<String> updateTrolleyItem_NOedit(TrolleyItem item, boolean UPDATEQTY, boolean ADD) {

        SparseArray<String> Result_List = new SparseArray<>();

        String Where = "";
        String WithAnd = "";

        try {

            if (item != null) {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                    open();

                if(!item.getScaleItem().equalsIgnoreCase("Y")) {

                    // Presence is still decided against editable rows only; when only non-editable
                    // rows share these keys, the reply is "1" or, with ADD, an insert.
                    Result_List = checkTrolleyItem(item);
                    String Result = Utils.Number_Map_String(Result_List, 0);
                    if (Result.equalsIgnoreCase("0")) {

                        ContentValues args = new ContentValues();

                        args.put("_FabricItem", item.FabricItem);
                        args.put("COLUMN_FABRICGRAMSSQM", item.FABRICGRAMSSQM);
                        args.put("COLUMN_FABRICWIDTH", item.FABRICWIDTH);
                        args.put("COLUMN_FABRICGRAMSMETER", item.FABRICGRAMSMETER);
                        args.put("COLUMN_FABRICCOREWEIGHT", item.FABRICCOREWEIGHT);
                        args.put("COLUMN_FABRICROLLS", item.FABRICROLLS);
                        args.put("COLUMN_COLORCODE", item.COLORCODE);
                        args.put("COLUMN_SIZECOLORGRP", item.SIZECOLORGRP);
                        args.put("COLUMN_SIZEGRPCODE", item.SIZEGRPCODE);
                        args.put("_group", item.getGroup());
                        args.put("_PromoFromQTY", item.getPromoFromQty());
                        args.put("_PromoToQTY", item.getPromoToQty());
                        args.put("_ScaleLine", item.getScaleLine());
                        args.put("_ScaleValue", item.getScaleValue());
                        args.put("_ONLAYBYE", item.getOnLaybye());
                        args.put("_ONDISPATCH", item.getOnDispatch());
                        args.put("_AVAILABLE", item.getOnAvailable());
                        args.put("_SINGLES", item.getSingles());
                        args.put("_scaleitem", item.getScaleItem());
                        args.put("_ScaleType", item.getScaleType());
                        args.put("_KIT_FUNCTION", item.getKitFunction());
                        args.put("_OrdItemUnits", item.getOrdItemUnits());
                        args.put("_OLD_PRICE", item.getOldPrice());
                        args.put("_OLD_EXCL", item.getOldExcl());
                        args.put("_OLD_INCL", item.getOldIncl());
                        args.put("_VarPromCount", item.getVarPromCount());
                        args.put("_VarPromMulti", item.getVarPromMulti());
                        args.put("_PriceChange", item.getPriceChange());
                        args.put("_SplitRemQty", item.getSplitRemQty());
                        args.put("_co", item.getCO());
                        args.put("_branch", item.getBranch());
                        args.put("_CHANGEPRICE", item.getChangeSelling());
                        args.put("_stocktype", item.getStockType());
                        args.put("_stockcode", item.getStockCode());
                        args.put("_packunit", item.getUnits());
                        args.put("_barcode", item.getBarcode());
                        args.put("_priceexcl", item.getExcl());
                        args.put("_priceincl", item.getIncl());
                        // UPDATEQTY false again keeps the stored _qty while every other column is
                        // replaced.
                        if (UPDATEQTY) {
                            args.put("_qty", item.getQuantity());
                        }
                        args.put("_desc1", item.getDescription1());
                        args.put("_desc2", item.getDescription2());
                        args.put("_packsize", item.getPackSize());
                        args.put("_pricecode", item.getPriceCode());
                        args.put("_linkcode", item.getLinkCode());
                        args.put("_freeqty", item.getFreeQuantity());
                        args.put("_wh", item.getWH());
                        args.put("_mup", item.getMUP());
                        args.put("_gp", item.getGP());
                        args.put("_discp", item.getDiscP());
                        args.put("_discv", item.getDiscV());
                        args.put("_maxdiscp", item.getMaxDiscP());
                        args.put("_maxdiscv", item.getMaxDiscV());
                        args.put("_mingp", item.getMinGP());
                        args.put("_rounding", item.getRounding());
                        args.put("_costexcl", item.getCostExcl());
                        args.put("_costincl", item.getCostIncl());
                        args.put("_promoexcl", item.getPromoExcl());
                        args.put("_promoincl", item.getPromoIncl());
                        args.put("_discvalue", item.getDiscountValue());
                        args.put("_discType", item.getDiscountType());
                        args.put("_promo", item.getPromotion());
                        args.put("_promoCode", item.getPromotionCode());
                        args.put("_promoType", item.getPromotionType());
                        args.put("_RebAmnt", item.getRebAmnt());
                        args.put("_max", item.getMaxQuantity());
                        args.put("_status", item.getStatus());

                        args.put("_pin", item.getPin());
                        args.put("_pintype", item.getPinType());
                        args.put("_reference", item.getReference());
                        args.put("_serial", item.getSerial());
                        args.put("_textbody", item.getPinBody());
                        args.put("_textheader", item.getPinHeader());
                        args.put("_texthelp", item.getPinHelp());
                        args.put("_textfooter", item.getPinFooter());
                        args.put("_SalesRep", item.getSalesRep());
                        args.put("_LineVAT", item.getLineVAT());
                        args.put("_LineTotalExcl", item.getLineTotalExcl());
                        args.put("_LineTotalIncl", item.getLineTotalIncl());
                        args.put("_LineTotalCostExcl", item.getLineTotalCostExcl());
                        args.put("_LineTotalCostIncl", item.getLineTotalCostIncl());
                        args.put("_Profit", item.getProfit());
                        args.put("_AvgCostIncl", item.getAvgCostIncl());
                        args.put("_AvgCostExcl", item.getAvgCostExcl());
                        args.put("_LineTotal", item.getLineTotal());
                        args.put("_QtyDecimal", item.getQtyDecimal());
                        args.put("_CostDecimal", item.getCostDecimal());
                        args.put("_SellDecimal", item.getSellDecimal());
                        args.put("_QTYInvoice", item.getQTYInvoice());
                        args.put("_PRICE", item.getPrice());
                        args.put("_PROMONO", item.getPromotionNo());
                        args.put("_DEBDeal", item.getDEBDeal());
                        args.put("_SellBelow", item.getSellBelow());
                        args.put("_TrueMiscItem", item.getTrueMiscItem());
                        args.put("_Dept", item.getDept());
                        args.put("_SubDept", item.getSubDept());
                        args.put("_MiscGP", item.getMiscGP());
                        args.put("_Excl01", item.getExcl01());
                        args.put("_Incl01", item.getIncl01());
                        args.put("_Price01", item.getPrice01());
                        args.put("_vatrate", item.getVATRate());
                        args.put("_vatcode", item.getVATCode());
                        args.put("_SaleGroup", item.getSaleGroup());
                        args.put("_DIMENSIONS", item.getDIMENSIONS());
                        args.put("_DRCR", item.getDRCR());
                        args.put("_SQMBOX", item.getSQMBOX());
                        args.put("_TILESIZE", item.getTILESIZE());
                        args.put("_TILEGRADE", item.getTILEGRADE());
                        args.put("_NOOFBOX", item.getNOOFBOX());
                        args.put("_CASES", item.getCASES());
                        args.put("_PALETTES", item.getPALETTES());
                        args.put("_WEIGHT", item.getWEIGHT());
                        args.put("_LINEWEIGHT", item.getLineWEIGHT());

                        args.put("_LoyaltyPnts", item.getLoyaltyPnts());

                        args.put("_SplitQty", item.getSplitQty());
                        args.put("_SplitUnits", item.getSplitUnits());
                        args.put("_SplitPriceExcl", item.getSplitPriceExcl());
                        args.put("_SplitPriceIncl", item.getSplitPriceIncl());

                        args.put("_PickQty", item.getPickQty());
                        args.put("_PickBox", item.getPickBox());

                        args.put("_SerialTrack", item.getSerialTrack());
                        args.put("_Variant", item.getVariant());
                        args.put("_SerialCount", item.getSerialCount());

                        args.put("_SplitCode", item.getSplitCode());

                        args.put("_OnHand", item.getOnHand());
                        args.put("_NegativeQty", item.getNegativeQty());

                        args.put("_FreeStockCode", item.getFreeStockCode());
                        args.put("_FreeLinkCode", item.getFreeLinkCode());
                        args.put("_FreeDescription01",
                                item.getFreeDescription01());
                        args.put("_FreeStockQty", item.getFreeStockQty());
                        args.put("_FreePerQty", item.getFreePerQty());

                        args.put("_BINLOCATION", item.getBinLocation());

                        args.put("_RebAvgAmnt", item.getRebAvgAmnt());

                        args.put("_DispatchBox", item.getDispatchBox());
                        args.put("_DispatchBranch", item.getDispatchBranch());

                        args.put("_QTYBalance", item.getQTYBalance());
                        args.put("_QTYRETURNED", item.getQTYRETURNED());

                        args.put("_SUPERVISOR", item.getSUPERVISOR());
                        args.put("_Supervisor2", item.getSupervisor2());

                        args.put("_BaseType", item.getBaseType());
                        args.put("_BaseRef", item.getBaseRef());
                        args.put("_BasePriceCode", item.getBasePriceCode());
                        args.put("_BasePrice", item.getBasePrice());

                        args.put("_DebDealExcl", item.getDebDealExcl());
                        args.put("_DebDealIncl", item.getDebDealIncl());

                        args.put("_AuthoriseCode", item.getAuthoriseCode());

                        args.put("_EDITABLE", item.getEditable());

                        args.put("_CUSTOM_VATRATE", item.getCustomVATRate());

                        args.put("_freeNOOFBOX", item.getFreeNOOFBOX());

                        args.put("COLUMN_SizeItem", item.SizeItem);
                        args.put("COLUMN_DispatchItem", item.DispatchItem);
                        args.put("COLUMN_SizeCode", item.SizeCode);
                        args.put("COLUMN_DispatchID", item.DispatchID);

                        args.put("COLUMN_TileItem", item.getTileItem());
                        // This clause drops the _EDITABLE test, so after an editable match the
                        // write also reaches non-editable rows that share stock, link, split code,
                        // size, group and barcode, and it sets their _EDITABLE to the item's
                        // value.
                        WithAnd = "_stockcode= ? AND ";
                        WithAnd += "_linkcode=? AND ";
                        WithAnd += "_SplitCode=" + item.getSplitCode() + " AND ";
                        WithAnd += "COLUMN_SizeCode=? AND ";
                        WithAnd += "_group=? AND ";
                        WithAnd += "_barcode=?  ";
                        Where = WithAnd;

                        if (database == null || !database.isOpen())
                            open();

                        // The bound order is stock, link, size, group, barcode, matching the ?
                        // marks of this clause rather than those of the lookup.
                        long check = database.update("my_trolley", args, Where,
                                new String[] { String.valueOf(item.getStockCode()),
                                        String.valueOf(item.getLinkCode()), String.valueOf(item.SizeCode),
                                        String.valueOf(item.getGroup()), String.valueOf(item.getBarcode()) });

                        if (check > 0) {
                            Result_List.put(0, "0");
                            Result_List.put(1, String.valueOf(check));

                        } else {
                            Result_List.put(0, "E-0001");
                            Result_List
                                    .put(1,
                                            "Failed To Update 'my_trolley',And I Don't Know Why.");
                        }

                        return Result_List;
                    } else if (Result.equalsIgnoreCase("1")) {
                        // With no editable match the ADD switch decides between an insert and the
                        // "1" reply.
                        if (ADD) {
                            Result_List = createTrolleyItem(item);
                            return Result_List;
                        } else {
                            Result_List.put(0, "1");
                            Result_List.put(1, "Already Exists!!");
                            return Result_List;
                        }
                    } else {
                        return Result_List;
                    }
                }else {
                    // Scale items skip the lookup and follow the ADD switch directly.
                    if(ADD) {
                        Result_List = createTrolleyItem(item);
                        return Result_List;
                    }else{
                        Result_List.put(0, "1");
                        Result_List.put(1, "Already Exists!!");
                        return Result_List;
                    }
                }

            } else {
                Result_List.put(0, "E-0002");
                Result_List.put(1, "Invalid Trolley Item...");
                return Result_List;
            }

        }

        catch (Exception es) {
            es.fillInStackTrace();
            Result_List.put(0, "E-0006");
            Result_List.put(1, es.getMessage());
        }

        return Result_List;
    }

    /**
     * Renames a group on the trolley lines: every my_trolley row whose _group equals oldGroup gets
     * newGroup. The my_group table is not touched, so a group record kept there keeps its old
     * _subtext1. When no line carries oldGroup the reply is "E-0001", not success.
     */
    public SparseArray<String> updateTrolleyItemGroup(String oldGroup, String newGroup) {
        SparseArray<String> Result_List = new SparseArray<>();
        try {

            ContentValues args = new ContentValues();

            // Renaming to a group that already has lines merges the two sets, since nothing checks
            // whether newGroup is in use.
            args.put("_group", newGroup);
            String Where = "_group=?  ";

            if (database == null || !database.isOpen())
                open();

            // A null oldGroup is bound as the text "null", because String.valueOf receives a
            // String-typed null.
            long check = database.update("my_trolley", args, Where,
                    new String[] { String.valueOf(oldGroup) });

            // Key 1 holds how many lines were moved, for example "3" when the group had three
            // lines.
            if (check > 0) {
                Result_List.put(0, "0");
                Result_List.put(1, String.valueOf(check));

            } else {
                Result_List.put(0, "E-0001");
                Result_List
                        .put(1,
                                "Failed To Update 'my_trolley',And I Don't Know Why.");
            }

            return Result_List;

        }

        catch (Exception es) {
            es.fillInStackTrace();
            Result_List.put(0, "E-0006");
            Result_List.put(1, es.getMessage());
        }

        return Result_List;
    }

    public SparseArray<String> createTrolleyItem(TrolleyItem item) {
        // Result Code And Result Message
        SparseArray<String> Result_List = new SparseArray<>();
        // Inserts a new my_trolley row from the item with no duplicate check, so calling it twice
        // with the same item adds two lines; the callers above use the check methods to avoid
        // that.
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            if (item != null) {

                // _recid is not put, so the table assigns the id and the id carried by the item is
                // ignored.
                ContentValues args = new ContentValues();
                args.put("_group", item.getGroup());
                args.put("_PromoFromQTY", item.getPromoFromQty());
                args.put("_PromoToQTY", item.getPromoToQty());
                args.put("_ScaleLine", item.getScaleLine());
                args.put("_ScaleValue", item.getScaleValue());
                args.put("_scaleitem", item.getScaleItem());
                args.put("_ScaleType", item.getScaleType());
                args.put("_ONLAYBYE", item.getOnLaybye());
                args.put("_ONDISPATCH", item.getOnDispatch());
                args.put("_AVAILABLE", item.getOnAvailable());
                args.put("_SINGLES", item.getSingles());
                args.put("_KIT_FUNCTION", item.getKitFunction());
                args.put("_OrdItemUnits", item.getOrdItemUnits());
                args.put("_OLD_EXCL", item.getOldExcl());
                args.put("_OLD_INCL", item.getOldIncl());
                args.put("_OLD_PRICE", item.getOldPrice());
                args.put("_VarPromCount", item.getVarPromCount());
                args.put("_VarPromMulti", item.getVarPromMulti());
                args.put("_PriceChange", item.getPriceChange());
                args.put("_SplitRemQty", item.getSplitRemQty());
                args.put("_co", item.getCO());
                args.put("_branch", item.getBranch());
                args.put("_CHANGEPRICE", item.getChangeSelling());
                args.put("_stocktype", item.getStockType());
                args.put("_stockcode", item.getStockCode());
                args.put("_packunit", item.getUnits());
                args.put("_barcode", item.getBarcode());
                args.put("_priceexcl", item.getExcl());
                args.put("_priceincl", item.getIncl());
                args.put("_qty", item.getQuantity());
                args.put("_desc1", item.getDescription1());
                args.put("_desc2", item.getDescription2());
                args.put("_packsize", item.getPackSize());
                args.put("_pricecode", item.getPriceCode());
                args.put("_linkcode", item.getLinkCode());
                args.put("_freeqty", item.getFreeQuantity());
                args.put("_wh", item.getWH());
                args.put("_mup", item.getMUP());
                args.put("_gp", item.getGP());
                args.put("_discp", item.getDiscP());
                args.put("_discv", item.getDiscV());
                args.put("_maxdiscp", item.getMaxDiscP());
                args.put("_maxdiscv", item.getMaxDiscV());
                args.put("_mingp", item.getMinGP());
                args.put("_rounding", item.getRounding());
                args.put("_costexcl", item.getCostExcl());
                args.put("_costincl", item.getCostIncl());
                args.put("_promoexcl", item.getPromoExcl());
                args.put("_promoincl", item.getPromoIncl());
                args.put("_discvalue", item.getDiscountValue());
                args.put("_discType", item.getDiscountType());
                args.put("_promo", item.getPromotion());
                args.put("_promoCode", item.getPromotionCode());
                args.put("_promoType", item.getPromotionType());
                args.put("_RebAmnt", item.getRebAmnt());
                args.put("_max", item.getMaxQuantity());
                args.put("_status", item.getStatus());

                args.put("_pin", item.getPin());
                args.put("_pintype", item.getPinType());
                args.put("_reference", item.getReference());
                args.put("_serial", item.getSerial());
                args.put("_textbody", item.getPinBody());
                args.put("_textheader", item.getPinHeader());
                args.put("_texthelp", item.getPinHelp());
                args.put("_textfooter", item.getPinFooter());
                args.put("_SalesRep", item.getSalesRep());
                args.put("_LineVAT", item.getLineVAT());
                args.put("_LineTotalExcl", item.getLineTotalExcl());
                args.put("_LineTotalIncl", item.getLineTotalIncl());
                args.put("_LineTotalCostExcl", item.getLineTotalCostExcl());
                args.put("_LineTotalCostIncl", item.getLineTotalCostIncl());
                args.put("_Profit", item.getProfit());
                args.put("_AvgCostIncl", item.getAvgCostIncl());
                args.put("_AvgCostExcl", item.getAvgCostExcl());
                args.put("_LineTotal", item.getLineTotal());
                args.put("_QtyDecimal", item.getQtyDecimal());
                args.put("_CostDecimal", item.getCostDecimal());
                args.put("_SellDecimal", item.getSellDecimal());
                args.put("_QTYInvoice", item.getQTYInvoice());
                args.put("_PRICE", item.getPrice());
                args.put("_PROMONO", item.getPromotionNo());
                args.put("_DEBDeal", item.getDEBDeal());
                args.put("_SellBelow", item.getSellBelow());
                args.put("_TrueMiscItem", item.getTrueMiscItem());
                args.put("_Dept", item.getDept());
                args.put("_SubDept", item.getSubDept());
                args.put("_MiscGP", item.getMiscGP());
                args.put("_Excl01", item.getExcl01());
                args.put("_Incl01", item.getIncl01());
                args.put("_Price01", item.getPrice01());
                args.put("_vatrate", item.getVATRate());
                args.put("_vatcode", item.getVATCode());
                args.put("_SaleGroup", item.getSaleGroup());
                args.put("_DIMENSIONS", item.getDIMENSIONS());
                args.put("_DRCR", item.getDRCR());
                args.put("_SQMBOX", item.getSQMBOX());
                args.put("_TILESIZE", item.getTILESIZE());
                args.put("_TILEGRADE", item.getTILEGRADE());
                args.put("_NOOFBOX", item.getNOOFBOX());
                args.put("_CASES", item.getCASES());
                args.put("_PALETTES", item.getPALETTES());
                args.put("_WEIGHT", item.getWEIGHT());
                args.put("_LINEWEIGHT", item.getLineWEIGHT());

                args.put("_LoyaltyPnts", item.getLoyaltyPnts());

                args.put("_SplitQty", item.getSplitQty());
                args.put("_SplitUnits", item.getSplitUnits());
                args.put("_SplitPriceExcl", item.getSplitPriceExcl());
                args.put("_SplitPriceIncl", item.getSplitPriceIncl());

                args.put("_PickQty", item.getPickQty());
                args.put("_PickBox", item.getPickBox());

                args.put("_SerialTrack", item.getSerialTrack());
                args.put("_Variant", item.getVariant());
                args.put("_SerialCount", item.getSerialCount());

                args.put("_SplitCode", item.getSplitCode());

                args.put("_FreeStockCode", item.getFreeStockCode());
                args.put("_FreeLinkCode", item.getFreeLinkCode());
                args.put("_FreeDescription01",
                        item.getFreeDescription01());
                args.put("_FreeStockQty", item.getFreeStockQty());
                args.put("_FreePerQty", item.getFreePerQty());

                args.put("_OnHand", item.getOnHand());
                args.put("_NegativeQty", item.getNegativeQty());

                args.put("_BINLOCATION", item.getBinLocation());

                args.put("_RebAvgAmnt", item.getRebAvgAmnt());
                args.put("_DispatchBox", item.getDispatchBox());
                args.put("_DispatchBranch", item.getDispatchBranch());

                args.put("_QTYBalance", item.getQTYBalance());
                args.put("_QTYRETURNED", item.getQTYRETURNED());

                args.put("_SUPERVISOR", item.getSUPERVISOR());
                args.put("_Supervisor2", item.getSupervisor2());

                args.put("_BaseType", item.getBaseType());
                args.put("_BaseRef", item.getBaseRef());
                args.put("_BasePriceCode", item.getBasePriceCode());
                args.put("_BasePrice", item.getBasePrice());

                args.put("_DebDealExcl", item.getDebDealExcl());
                args.put("_DebDealIncl", item.getDebDealIncl());

                args.put("_AuthoriseCode", item.getAuthoriseCode());

                args.put("_EDITABLE", item.getEditable());

                args.put("_CUSTOM_VATRATE", item.getCustomVATRate());

                args.put("_freeNOOFBOX", item.getFreeNOOFBOX());

                args.put("COLUMN_SizeItem", item.SizeItem);
                args.put("COLUMN_DispatchItem", item.DispatchItem);
                args.put("COLUMN_SizeCode", item.SizeCode);
                args.put("COLUMN_DispatchID", item.DispatchID);
                args.put("COLUMN_FABRICGRAMSSQM", item.FABRICGRAMSSQM);
                args.put("COLUMN_FABRICWIDTH", item.FABRICWIDTH);
                args.put("COLUMN_FABRICGRAMSMETER", item.FABRICGRAMSMETER);
                args.put("COLUMN_FABRICCOREWEIGHT", item.FABRICCOREWEIGHT);
                args.put("COLUMN_FABRICROLLS", item.FABRICROLLS);
                args.put("COLUMN_COLORCODE", item.COLORCODE);
                args.put("COLUMN_SIZECOLORGRP", item.SIZECOLORGRP);
                args.put("COLUMN_SIZEGRPCODE", item.SIZEGRPCODE);

                args.put("_FabricItem", item.FabricItem);

                args.put("COLUMN_TileItem", item.getTileItem());

                // Re-checks only that the handle exists and is open; the guard at the top has
                // already dealt with the lock case.
                if (database == null || !database.isOpen())
                    open();

                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails
                // without throwing; -1 falls into the "E-0001" branch.
                long check = database.insert("my_trolley", null, args);

                // On success key 1 holds the new row id as text, which callers can store as the
                // item's record id for later updates by id.
                if (check > 0) {
                    Result_List.put(0, "0");
                    Result_List.put(1, String.valueOf(check));

                } else {
                    Result_List.put(0, "E-0001");
                    Result_List
                            .put(1,
                                    "Failed To Insert Into 'my_trolley',And I Don't Know Why.");
                }

                return Result_List;

            } else {
                // A null item is rejected with "E-0002", but only after the handle has already
                // been opened.
                Result_List.put(0, "E-0002");
                Result_List.put(1, "Invalid Trolley Item...");
                return Result_List;
            }

        }

        catch (Exception es) {
            es.fillInStackTrace();
            Result_List.put(0, "E-0006");
            Result_List.put(1, es.getMessage());
        }

        return Result_List;

    }

    /**
     * Converts a my_trolley cursor row to a Trolley Item
     */
    private TrolleyItem cursorToTrolleyItem(Cursor cursor) {
        // Fills a new item from the cursor's current row; the cursor has to be positioned on a row
        // and carry every column named below, which the allTrolley projection supplies.
        TrolleyItem item = new TrolleyItem();

        // Values are looked up by column name through the Utils cursor helpers. If one lookup
        // throws, the remaining setters are skipped and the partly filled item is still returned,
        // with no error reported to the caller.
        try {

            item.setGroup(Utils.getCursorString(cursor, "_group"));
            item.setPromoFromQty(Utils.getCursorFloat(cursor, "_PromoFromQTY"));
            item.setPromoToQty(Utils.getCursorFloat(cursor, "_PromoToQTY"));
            item.setEditable(Utils.getCursorString(cursor, "_EDITABLE"));

            item.setScaleLine(Utils.getCursorString(cursor, "_ScaleLine"));
            item.setScaleValue(Utils.getCursorFloat(cursor, "_ScaleValue"));
            item.setScaleItem(Utils.getCursorString(cursor, "_scaleitem"));
            item.setScaleType(Utils.getCursorString(cursor, "_ScaleType"));

            item.setOnLaybye(Utils.getCursorFloat(cursor, "_ONLAYBYE"));
            item.setOnDispatch(Utils.getCursorFloat(cursor, "_ONDISPATCH"));
            item.setOnAvailable(Utils.getCursorFloat(cursor, "_AVAILABLE"));
            item.setSingles(Utils.getCursorINT(cursor, "_SINGLES"));

            item.setKitFunction(Utils.getCursorString(cursor, "_KIT_FUNCTION"));
            item.setOrdItemUnits(Utils.getCursorINT(cursor, "_OrdItemUnits"));
            item.setOldPrice(Utils.getCursorFloat(cursor, "_OLD_PRICE"));
            item.setOldExcl(Utils.getCursorFloat(cursor, "_OLD_EXCL"));
            item.setOldIncl(Utils.getCursorFloat(cursor, "_OLD_INCL"));

            item.setVarPromCount(Utils.getCursorFloat(cursor, "_VarPromCount"));
            item.setVarPromMulti(Utils.getCursorFloat(cursor, "_VarPromMulti"));

            item.setSplitRemQty(Utils.getCursorFloat(cursor, "_SplitRemQty"));

            item.setPriceChange(Utils.getCursorString(cursor, "_PriceChange"));

            item.setCO(Utils.getCursorString(cursor, "_co"));
            item.setBranch(Utils.getCursorString(cursor, "_branch"));
            // The record id read here is what checkTrolleyItemID, updateTrolleyItem and
            // updateTrolleyItem_ID later match on.
            item.setRecID(Utils.getCursorINT(cursor, "_recid"));
            item.setStockCode(Utils.getCursorString(cursor, "_stockcode"));
            item.setBarcode(Utils.getCursorString(cursor, "_barcode"));
            item.setDescription1(Utils.getCursorString(cursor, "_desc1"));
            item.setDescription2(Utils.getCursorString(cursor, "_desc2"));
            item.setUnits(Utils.getCursorINT(cursor, "_packunit"));
            item.setQuantity(Utils.getCursorFloat(cursor, "_qty"));

            item.setIncl(Utils.getCursorFloat(cursor, "_priceincl"));
            item.setExcl(Utils.getCursorFloat(cursor, "_priceexcl"));
            item.setPackSize(Utils.getCursorString(cursor, "_packsize"));
            item.setPriceCode(Utils.getCursorString(cursor, "_pricecode"));
            item.setStockType(Utils.getCursorString(cursor, "_stocktype"));
            item.setLinkCode(Utils.getCursorString(cursor, "_linkcode"));
            item.setFreeQuantity(Utils.getCursorFloat(cursor, "_freeqty"));

            item.setWH(Utils.getCursorString(cursor, "_wh"));
            item.setMUP(Utils.getCursorFloat(cursor, "_mup"));
            item.setGP(Utils.getCursorFloat(cursor, "_gp"));
            item.setDiscP(Utils.getCursorFloat(cursor, "_discp"));
            item.setDiscV(Utils.getCursorFloat(cursor, "_discv"));
            item.setMaxDiscP(Utils.getCursorFloat(cursor, "_maxdiscp"));
            item.setMaxDiscV(Utils.getCursorFloat(cursor, "_maxdiscv"));
            item.setMinGP(Utils.getCursorFloat(cursor, "_mingp"));
            item.setRounding(Utils.getCursorString(cursor, "_rounding"));
            item.setCostExcl(Utils.getCursorFloat(cursor, "_costexcl"));

            item.setCostIncl(Utils.getCursorFloat(cursor, "_costincl"));
            item.setPromoExcl(Utils.getCursorFloat(cursor, "_promoexcl"));
            item.setPromoIncl(Utils.getCursorFloat(cursor, "_promoincl"));
            item.setDiscountValue(Utils.getCursorFloat(cursor, "_discvalue"));

            item.setDiscountType(Utils.getCursorString(cursor, "_discType"));
            item.setPromotion(Utils.getCursorString(cursor, "_promo"));
            item.setPromotionCode(Utils.getCursorString(cursor, "_promoCode"));
            item.setPromotionType(Utils.getCursorString(cursor, "_promoType"));

            item.setRebAmnt(Utils.getCursorFloat(cursor, "_RebAmnt"));
            item.setStatus(Utils.getCursorString(cursor, "_status"));
            item.setMaxQuantity(Utils.getCursorFloat(cursor, "_max"));

            item.setPin(Utils.getCursorString(cursor, "_pin"));
            item.setPinType(Utils.getCursorString(cursor, "_pintype"));
            item.setSerial(Utils.getCursorString(cursor, "_serial"));
            item.setReference(Utils.getCursorString(cursor, "_reference"));

            item.setPinHeader(Utils.getCursorString(cursor, "_textheader"));
            item.setPinBody(Utils.getCursorString(cursor, "_textbody"));
            item.setPinFooter(Utils.getCursorString(cursor, "_textfooter"));
            item.setPinHelp(Utils.getCursorString(cursor, "_texthelp"));
            item.setSalesRep(Utils.getCursorString(cursor, "_SalesRep"));
            item.setLineVAT(Utils.getCursorFloat(cursor, "_LineVAT"));
            item.setLineTotalExcl(Utils.getCursorFloat(cursor, "_LineTotalExcl"));

            item.setLineTotalIncl(Utils.getCursorFloat(cursor, "_LineTotalIncl"));
            item.setLineTotalCostExcl(Utils.getCursorFloat(cursor, "_LineTotalCostExcl"));
            item.setLineTotalCostIncl(Utils.getCursorFloat(cursor, "_LineTotalCostIncl"));
            item.setProfit(Utils.getCursorFloat(cursor, "_Profit"));
            item.setAvgCostIncl(Utils.getCursorFloat(cursor, "_AvgCostIncl"));
            item.setAvgCostExcl(Utils.getCursorFloat(cursor, "_AvgCostExcl"));
            item.setLineTotal(Utils.getCursorFloat(cursor, "_LineTotal"));
            item.setQtyDecimal(Utils.getCursorINT(cursor, "_QtyDecimal"));
            item.setCostDecimal(Utils.getCursorINT(cursor, "_CostDecimal"));
            item.setSellDecimal(Utils.getCursorINT(cursor, "_SellDecimal"));
            item.setQTYInvoice(Utils.getCursorFloat(cursor, "_QTYInvoice"));
            item.setPrice(Utils.getCursorFloat(cursor, "_PRICE"));
            item.setPromotionNo(Utils.getCursorString(cursor, "_PROMONO"));

            item.setDEBDeal(Utils.getCursorString(cursor, "_DEBDeal"));
            item.setSellBelow(Utils.getCursorString(cursor, "_SellBelow"));
            item.setTrueMiscItem(Utils.getCursorString(cursor, "_TrueMiscItem"));
            item.setDept(Utils.getCursorString(cursor, "_Dept"));
            item.setSubDept(Utils.getCursorString(cursor, "_SubDept"));
            item.setMiscGP(Utils.getCursorFloat(cursor, "_MiscGP"));
            item.setExcl01(Utils.getCursorFloat(cursor, "_Excl01"));
            item.setIncl01(Utils.getCursorFloat(cursor, "_Incl01"));
            item.setPrice01(Utils.getCursorFloat(cursor, "_Price01"));
            item.setVATCode(Utils.getCursorString(cursor, "_vatcode"));
            item.setVATRate(Utils.getCursorFloat(cursor, "_vatrate"));

            item.setSaleGroup(Utils.getCursorString(cursor, "_SaleGroup"));
            item.setDIMENSIONS(Utils.getCursorFloat(cursor, "_DIMENSIONS"));
            item.setDRCR(Utils.getCursorString(cursor, "_DRCR"));
            item.setSQMBOX(Utils.getCursorFloat(cursor, "_SQMBOX"));

            item.setTILESIZE(Utils.getCursorString(cursor, "_TILESIZE"));
            item.setTILEGRADE(Utils.getCursorString(cursor, "_TILEGRADE"));
            item.setNOOFBOX(Utils.getCursorINT(cursor, "_NOOFBOX"));
            item.setCASES(Utils.getCursorFloat(cursor, "_CASES"));

            item.setPALETTES(Utils.getCursorFloat(cursor, "_PALETTES"));
            item.setWEIGHT(Utils.getCursorFloat(cursor, "_WEIGHT"));
            item.setLineWEIGHT(Utils.getCursorFloat(cursor, "_LINEWEIGHT"));
            item.setSplitCode(Utils.getCursorINT(cursor, "_SplitCode"));

            item.setLoyaltyPnts(Utils.getCursorINT(cursor, "_LoyaltyPnts"));

            item.setSplitQty(Utils.getCursorINT(cursor, "_SplitQty"));
            item.setSplitUnits(Utils.getCursorINT(cursor, "_SplitUnits"));
            item.setSplitPriceExcl(Utils.getCursorFloat(cursor, "_SplitPriceExcl"));
            item.setSplitPriceIncl(Utils.getCursorFloat(cursor, "_SplitPriceIncl"));

            item.setPickQty(Utils.getCursorFloat(cursor, "_PickQty"));
            item.setPickBox(Utils.getCursorINT(cursor, "_PickBox"));

            item.setSerialTrack(Utils.getCursorString(cursor, "_SerialTrack"));
            item.setVariant(Utils.getCursorString(cursor, "_Variant"));
            item.setSerialCount(Utils.getCursorINT(cursor, "_SerialCount"));

            item.setOnHand(Utils.getCursorFloat(cursor, "_OnHand"));
            item.setNegativeQty(Utils.getCursorString(cursor,
                    "_NegativeQty"));

            item.setFreeStockCode(Utils.getCursorString(cursor,
                    "_FreeStockCode"));
            item.setFreeLinkCode(Utils.getCursorString(cursor,
                    "_FreeLinkCode"));
            item.setFreeDescription01(Utils.getCursorString(cursor,
                    "_FreeDescription01"));
            item.setFreeStockQty(Utils.getCursorFloat(cursor,
                    "_FreeStockQty"));
            item.setFreePerQty(Utils.getCursorFloat(cursor, "_FreePerQty"));

            item.setBinLocation(Utils.getCursorString(cursor,
                    "_BINLOCATION"));

            item.setRebAvgAmnt(Utils.getCursorFloat(cursor,
                    "_RebAvgAmnt"));

            item.setDispatchBox(Utils.getCursorINT(cursor,
                    "_DispatchBox"));
            item.setDispatchBranch(Utils.getCursorString(cursor,
                    "_DispatchBranch"));

            item.setQTYBalance(Utils.getCursorFloat(cursor,
                    "_QTYBalance"));
            item.setQTYRETURNED(Utils.getCursorFloat(cursor,
                    "_QTYRETURNED"));

            item.setSUPERVISOR(Utils.getCursorString(cursor,
                    "_SUPERVISOR"));
            item.setSupervisor2(Utils.getCursorString(cursor,
                    "_Supervisor2"));

            item.setBaseType(Utils.getCursorString(cursor, "_BaseType"));
            item.setBaseRef(Utils.getCursorString(cursor, "_BaseRef"));
            item.setBasePriceCode(Utils.getCursorString(cursor, "_BasePriceCode"));
            item.setBasePrice(Utils.getCursorFloat(cursor, "_BasePrice"));

            item.setChangeSelling(Utils.getCursorString(cursor,
                    "_CHANGEPRICE"));

            item.setDebDealExcl(Utils.getCursorFloat(cursor,
                    "_DebDealExcl"));
            item.setDebDealIncl(Utils.getCursorFloat(cursor,
                    "_DebDealIncl"));

            item.setAuthoriseCode(Utils.getCursorString(cursor,
                    "_AuthoriseCode"));

            item.setCustomVATRate(Utils.getCursorFloat(cursor, "_CUSTOM_VATRATE"));

            // Size, dispatch and fabric values are public fields on TrolleyItem and are assigned
            // directly rather than through setters.
            item.SizeItem = Utils.getCursorString(cursor, "COLUMN_SizeItem");
            item.DispatchItem = Utils.getCursorString(cursor, "COLUMN_DispatchItem");
            item.SizeCode = Utils.getCursorString(cursor, "COLUMN_SizeCode");
            item.DispatchID = Utils.getCursorINT(cursor, "COLUMN_DispatchID");
            item.setTileItem(Utils.getCursorString(cursor, "COLUMN_TileItem"));
            item.setFreeNOOFBOX(Utils.getCursorINT(cursor, "_freeNOOFBOX"));

            item.FabricItem = Utils.getCursorString(cursor, "_FabricItem");
            item.FABRICGRAMSSQM = Utils.getCursorFloat(cursor, "COLUMN_FABRICGRAMSSQM");
            item.FABRICWIDTH = Utils.getCursorFloat(cursor, "COLUMN_FABRICWIDTH");
            item.FABRICGRAMSMETER = Utils.getCursorFloat(cursor, "COLUMN_FABRICGRAMSMETER");
            item.FABRICCOREWEIGHT = Utils.getCursorFloat(cursor, "COLUMN_FABRICCOREWEIGHT");
            item.FABRICROLLS = Utils.getCursorString(cursor, "COLUMN_FABRICROLLS");
            item.COLORCODE = Utils.getCursorString(cursor, "COLUMN_COLORCODE");
            item.SIZECOLORGRP = Utils.getCursorString(cursor, "COLUMN_SIZECOLORGRP");
            item.SIZEGRPCODE = Utils.getCursorString(cursor, "COLUMN_SIZEGRPCODE");

        } catch (Exception ex) {
            ex.fillInStackTrace();

        }
        // Returned even after a failure, so callers cannot tell a blank column from a failed read.
        return item;
    }

    /**
     * Fetches the first editable trolley line matching the given codes. With a non-empty promo it
     * matches stock, link and size plus a promotion code that is either promo or empty, ignoring
     * barcode and split code. Without a promo it matches stock, link, barcode, size and split
     * code. The group is not used in either mode, so a line from any group can be returned.
     */
    public TrolleyItem getTrolleyItemEditable(String stockCode, String linkCode, String barcode, String sizeCode, int splitCode, String promo) {

        Cursor cursor = null;
        String Where = "";
        // When nothing matches, or an exception is thrown, this blank item is returned instead of
        // null, so callers must check its fields to see whether a row was found.
        TrolleyItem Upload_OB = new TrolleyItem();
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // A null promo throws here and the blank item is returned.
            if (!promo.isEmpty()) {
                // Example with promo "P1": rows with _promoCode "P1" or "" both qualify, so a line
                // without a promotion can be returned for a promotion lookup.
                Where = "_stockcode=? AND _linkcode=? AND COLUMN_SizeCode=? AND _EDITABLE IN ('Y','') AND "+
                        "_promoCode IN (?,'') ";
                cursor = database.query("my_trolley",
                        allTrolley, Where, new String[] { String.valueOf(stockCode), String.valueOf(linkCode),
                                String.valueOf(sizeCode), promo }, null, null, null);
            } else {
                // The split code is placed in the text as a number, so four values are bound:
                // stock, link, barcode, size.
                Where = "_stockcode=? AND _linkcode=? AND _barcode=? AND "+
                        "COLUMN_SizeCode=? AND _SplitCode="+splitCode+" AND _EDITABLE IN ('Y','') ";
                cursor = database.query("my_trolley",
                        allTrolley, Where, new String[] { String.valueOf(stockCode), String.valueOf(linkCode),
                                String.valueOf(barcode), String.valueOf(sizeCode) }, null, null, null);
            }

            if (cursor != null) {
                // On an empty cursor moveToFirst() leaves it past the end, so the isAfterLast test
                // below skips the conversion. The query has no ORDER BY, so when several rows
                // match, which one comes first is up to SQLite.
                cursor.moveToFirst();
                // Only the first matching row is used
                if (!cursor.isAfterLast()) {
                    Upload_OB = cursorToTrolleyItem(cursor);

                    cursor.moveToNext();
                }
                cursor.close();

            }

        } catch (Exception e) {
            e.fillInStackTrace();
        }

        return Upload_OB;
    }

    /**
     * Returns every line of one group, newest first, because the ordering is by _recid descending.
     * An error leaves the list empty or holding the rows already read and sets DBERROR.
     */
    public List<TrolleyItem> getGroupTrolleyItems(String group) {

        DBERROR = "";
        List<TrolleyItem> Upload_OBs = new ArrayList<>();
        Cursor cursor;
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            String groups = "_group=?  ";

            // A null group is bound as the text "null" and matches only rows whose _group holds
            // that text.
            cursor = database.query("my_trolley",
                    allTrolley, groups, new String[] { String.valueOf(group) }, null, null, "_recid DESC");

            if (cursor != null) {
                cursor.moveToFirst();
                // moveToFirst on an empty result leaves the cursor past the end, so the loop body
                // never runs and the list stays empty.
                while (!cursor.isAfterLast()) {

                    TrolleyItem Upload_OB = cursorToTrolleyItem(cursor);
                    Upload_OBs.add(Upload_OB);

                    cursor.moveToNext();
                }
                cursor.close();

            }

        } catch (Exception e) {
            e.fillInStackTrace();
            DBERROR = e.getMessage();
        }

        return Upload_OBs;
    }

    /**
     * Returns all trolley lines, ordered by group name and then by record id ascending, so each
     * group's lines come together in insertion order.
     */
    public List<TrolleyItem> getGroupTrolleyItems() {

        DBERROR = "";
        List<TrolleyItem> Upload_OBs = new ArrayList<>();
        Cursor cursor;
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            cursor = database.query("my_trolley",
                    allTrolley, null, null, null, null, "_group ASC,_recid ASC");

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    TrolleyItem Upload_OB = cursorToTrolleyItem(cursor);
                    Upload_OBs.add(Upload_OB);

                    cursor.moveToNext();
                }
                cursor.close();

            }

        } catch (Exception e) {
            e.fillInStackTrace();
            DBERROR = e.getMessage();
        }

        return Upload_OBs;
    }

    /**
     * Adds up _qty over the lines of one group. Example: lines with quantities 2 and 1.5 give 3.5.
     * A group with no lines gives 0, and so does an error, which also sets DBERROR.
     */
    public float getTrolleyGroup_Quantity(String group) {

        DBERROR = "";
        float quantity = 0;
        Cursor cursor;
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            String groups = "_group=? ";
            // Because the filter already limits the query to one group, grouping by _group yields
            // at most one row holding the sum under the alias TOT.
            cursor = database.query("my_trolley",
                    new String[] {"SUM(_qty) AS 'TOT'"}, groups, new String[] { String.valueOf(group) }, "_group", null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    // The loop runs once at most, but adding into quantity keeps the result at 0
                    // when no row comes back.
                    float quants = Utils.getCursorFloat(cursor,"TOT");
                    quantity = quantity + quants;

                    cursor.moveToNext();
                }
                cursor.close();

            }

        } catch (Exception e) {
            e.fillInStackTrace();
            DBERROR = e.getMessage();
        }

        return quantity;
    }

    /**
     * Counts the lines of one group rather than adding their quantities, returned as a float.
     * Example: three lines with quantities 2, 1 and 5 give 3.0. COUNT(_qty) skips rows whose _qty
     * is NULL.
     */
    public float getTrolleyGroup_Items(String group) {

        DBERROR = "";
        float quantity = 0;
        Cursor cursor;
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            String groups = "_group=? ";
            // Same single-row grouping as the sum above, with the count under the alias TOT.
            cursor = database.query("my_trolley",
                    new String[] {"COUNT(_qty) AS 'TOT'"}, groups, new String[] { String.valueOf(group) }, "_group", null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    float quants = Utils.getCursorFloat(cursor,"TOT");
                    quantity = quantity + quants;

                    cursor.moveToNext();
                }
                cursor.close();

            }

        } catch (Exception e) {
            e.fillInStackTrace();
            DBERROR = e.getMessage();
        }

        return quantity;
    }

    // **** ALL OF TROLLEY ITEM METHODS END.

    // **** ALL OF TROLLEY GROUP METHODS START.
    public void clearTrolleyGroup() {
        // Removes every row of my_group; trolley lines keep their _group values.
        try {
            DBERROR = "";

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            database.delete("my_group", null, null);

        } catch (Exception es) {
            es.fillInStackTrace();
            DBERROR = es.getMessage();
        }
    }

    public int deleteTrolleyGroup(int recID) {

        // Returns the number of my_group rows deleted: 1 when the id existed, 0 when it did not,
        // when recID is zero or negative, or when an exception sets DBERROR.
        DBERROR = "";
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            if (recID > 0) {
                // The int id is written into the clause, so recID 4 gives "_recid=4 ".
                return database.delete("my_group",
                        "_recid=" + recID + " ", null);
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            DBERROR = e.getMessage();
        }
        return 0;
    }

    public void deleteTrolleyGroup(String group) {

        // Deletes the my_group rows whose _subtext1 equals the argument, which is the same column
        // getTrolleyGroups sorts by. Trolley lines in that group stay in my_trolley.
        DBERROR = "";
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            database.delete("my_group",
                    "_subtext1=? ", new String[] { String.valueOf(group) });

        } catch (Exception e) {
            e.fillInStackTrace();
            DBERROR = e.getMessage();
        }
    }

    /**
     * Method to check if the group record already exists in my_group table.
     *
     * @param item is being added, 0 = found, 1 = not found, 2 = table or some other error
     */
    private SparseArray<String> checkTrolleyGroup(ComboItem item) {

        // Codes as in checkTrolleyItem: "0" found, "1" not found, "2" null cursor, "E-0004" null
        // item, "E-0006" on an exception.
        SparseArray<String> Result_List = new SparseArray<>();

        String WithAnd;

        try {

            if (item != null) {
                // The recid is quoted, so recid 3 gives "_recid= '3'".
                WithAnd = "_recid= '" + item.recid + "'";
            } else {
                Result_List.put(0, "E-0004");
                Result_List.put(1, "Invalid Trolley Item...");
                return Result_List;
            }

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            Cursor cursor = database.query("my_group", allTrolleyGroup,
                    WithAnd, null, null, null, null);

            if (cursor != null) {

                if (cursor.getCount() > 0) {

                    Result_List.put(0, "0");
                    Result_List.put(1, "Item Found!!");
                } else {
                    Result_List.put(0, "1");
                    Result_List.put(1, "Item Not Found!!");
                }
                cursor.close();

            } else {
                Result_List.put(0, "2");
                Result_List.put(1, "Item/Table Not Found!!");
            }

            return Result_List;

        } catch (Exception e) {
            e.fillInStackTrace();
            Result_List.put(0, "E-0006");
            Result_List.put(1, e.getMessage());
        }

        return Result_List;
    }

    /**
     * Upserts a my_group row by the item's recid: an existing row gets the title and all ten
     * subtexts, and a missing one is created through createTrolleyGroup. Lookup codes other than
     * "0" and "1" are passed back unchanged.
     */
    public SparseArray<String> updateTrolleyGroup(ComboItem item) {

        SparseArray<String> Result_List = new SparseArray<>();

        String Where = "";

        try {

            if (item != null) {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                    open();

                // Only the recid takes part in the lookup; two items with the same subtexts but
                // different recids become separate rows.
                Result_List = checkTrolleyGroup(item);
                String Result = Utils.Number_Map_String(Result_List, 0);
                if (Result.equalsIgnoreCase("0")) {

                    ContentValues args = new ContentValues();

                    args.put("_title", item.title);
                    args.put("_subtext1", item.subtext1);
                    args.put("_subtext2", item.subtext2);
                    args.put("_subtext3", item.subtext3);
                    args.put("_subtext4", item.subtext4);
                    args.put("_subtext5", item.subtext5);
                    args.put("_subtext6", item.subtext6);
                    args.put("_subtext7", item.subtext7);
                    args.put("_subtext8", item.subtext8);
                    args.put("_subtext9", item.subtext9);
                    args.put("_subtext10", item.subtext10);

                    // The recid is not among the values written, so the matched row keeps its id.
                    Where = "_recid= '" + item.recid + "'  ";

                    if (database == null || !database.isOpen())
                        open();

                    long check = database.update("my_group", args, Where,
                            null);

                    if (check > 0) {
                        Result_List.put(0, "0");
                        Result_List.put(1, String.valueOf(check));

                    } else {
                        Result_List.put(0, "E-0001");
                        Result_List
                                .put(1,
                                        "Failed To Update 'my_group',And I Don't Know Why.");
                    }

                    return Result_List;
                } else if (Result.equalsIgnoreCase("1")) {
                    // The insert does not write _recid, so the new row gets an id of its own
                    // rather than item.recid; key 1 of the returned result holds that new id.
                    return createTrolleyGroup(item);

                } else {
                    return Result_List;
                }

            } else {
                Result_List.put(0, "E-0002");
                Result_List.put(1, "Invalid Trolley Item...");
                return Result_List;
            }

        }

        catch (Exception es) {
            es.fillInStackTrace();
            Result_List.put(0, "E-0006");
            Result_List.put(1, es.getMessage());
        }

        return Result_List;
    }

    /**
     * Inserts a my_group row from the title and ten subtexts, with no duplicate check. Key 0 is
     * "0" with the new row id in key 1, "E-0001" when insert returns -1, "E-0002" for a null item
     * and "E-0006" on an exception.
     */
    public SparseArray<String> createTrolleyGroup(ComboItem item) {
        // Result Code And Result Message
        SparseArray<String> Result_List = new SparseArray<>();
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            if (item != null) {

                ContentValues args = new ContentValues();

                args.put("_title", item.title);
                args.put("_subtext1", item.subtext1);
                args.put("_subtext2", item.subtext2);
                args.put("_subtext3", item.subtext3);
                args.put("_subtext4", item.subtext4);
                args.put("_subtext5", item.subtext5);
                args.put("_subtext6", item.subtext6);
                args.put("_subtext7", item.subtext7);
                args.put("_subtext8", item.subtext8);
                args.put("_subtext9", item.subtext9);
                args.put("_subtext10", item.subtext10);

                // The id is assigned by the table, since _recid is not in the values.
                long check = database.insert("my_group", null, args);

                if (check > 0) {
                    Result_List.put(0, "0");
                    Result_List.put(1, String.valueOf(check));

                } else {
                    Result_List.put(0, "E-0001");
                    Result_List
                            .put(1,
                                    "Failed To Insert Into 'my_group',And I Don't Know Why.");
                }

                return Result_List;

            } else {
                Result_List.put(0, "E-0002");
                Result_List.put(1, "Invalid Trolley Group...");
                return Result_List;
            }

        }

        catch (Exception es) {
            es.fillInStackTrace();
            Result_List.put(0, "E-0006");
            Result_List.put(1, es.getMessage());
        }

        return Result_List;

    }

    /**
     * Converts a my_group cursor row to a ComboItem
     */
    private ComboItem cursorToTrolleyGroup(Cursor cursor) {
        // Builds a ComboItem from the current my_group row by column name; if a lookup throws, the
        // item is returned with the fields set so far.
        ComboItem item = new ComboItem();

        try {

            item.recid = Utils.getCursorINT(cursor, "_recid");
            item.title = Utils.getCursorString(cursor, "_title");
            item.subtext1 = Utils.getCursorString(cursor, "_subtext1");
            item.subtext2 = Utils.getCursorString(cursor, "_subtext2");
            item.subtext3 = Utils.getCursorString(cursor, "_subtext3");
            item.subtext4 = Utils.getCursorString(cursor, "_subtext4");
            item.subtext5 = Utils.getCursorString(cursor, "_subtext5");
            item.subtext6 = Utils.getCursorString(cursor, "_subtext6");
            item.subtext7 = Utils.getCursorString(cursor, "_subtext7");
            item.subtext8 = Utils.getCursorString(cursor, "_subtext8");
            item.subtext9 = Utils.getCursorString(cursor, "_subtext9");
            item.subtext10 = Utils.getCursorString(cursor, "_subtext10");

        } catch (Exception ex) {
            ex.fillInStackTrace();
        }

        return item;
    }

    /**
     * Returns all my_group rows ordered by _subtext1. ASC_DESC is appended to that column name in
     * the ORDER BY text, so "ASC" or "DESC" picks the direction and an empty string gives SQLite's
     * default ascending order. An error leaves the list empty or partly filled and sets DBERROR.
     */
    public List<ComboItem> getTrolleyGroups(String ASC_DESC) {
        List<ComboItem> list = new ArrayList<>();
        DBERROR = "";
        Cursor cursor;
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // No filter is applied, so every group row is read.
            cursor = database.query("my_group", allTrolleyGroup, null,
                    null, null, null, "_subtext1 " + ASC_DESC);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    ComboItem myGroup = cursorToTrolleyGroup(cursor);

                    list.add(myGroup);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        } catch (Exception es) {
            es.fillInStackTrace();
            DBERROR = es.getMessage();
        }

        return list;
    }

    public void clearSTKRolls() {
        // Removes every row of my_stk_rolls, usually before createSTKRolls loads a new set;
        // DBERROR is cleared first.
        try {
            DBERROR = "";

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            database.delete("my_stk_rolls", null, null);

        } catch (Exception es) {
            es.fillInStackTrace();
            DBERROR = es.getMessage();
        }
    }

    /**
     * Inserts every roll in the list inside one transaction. An exception thrown part way through
     * skips setTransactionSuccessful, so endTransaction rolls back every insert of this call and
     * DBERROR gets the message. A null list throws as the loop starts and ends the same way. An
     * empty list commits nothing.
     */
    public void createSTKRolls(List<STKMstRolls> item) {

        try {
            DBERROR = "";
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // The handle is opened before the transaction begins, because the guard would
            // otherwise end this transaction through open() while the current thread holds it.
            database.beginTransaction();
            try {
                for (final STKMstRolls rolls : item) {
                    ContentValues args = new ContentValues();

                    args.put("_co", rolls.CO);
                    args.put("_branch", rolls.Branch);
                    args.put("_stockcode", rolls.StockCode);
                    args.put("_linkcode", rolls.LinkCode);
                    args.put("_rollno", rolls.RollNo);
                    args.put("_rollqty", rolls.RollQty);

                    args.put("_rollonhand", rolls.RollOnhand);
                    args.put("_rollstatus", rolls.RollStatus);
                    args.put("_grvaccount", rolls.GRVAccount);
                    args.put("_grvno", rolls.GRVNo);


                    args.put("_grvdate", rolls.GRVDate);
                    args.put("_saletxtp", rolls.SaleTxTp);
                    args.put("_saledocno", rolls.SaleDocNo);
                    args.put("_saledate", rolls.SaleDate);

                    // SQLiteDatabase.insert reports a failed row by returning -1 rather than
                    // throwing, and that value is not checked, so such a row is skipped while the
                    // others still commit.
                    database.insert("my_stk_rolls", null, args);
                }
                // Marking success here, after the loop, is what makes endTransaction commit
                // instead of rolling back.
                database.setTransactionSuccessful();
            } finally {
                // In finally so the transaction is closed on both paths, committing after success
                // or rolling back after an exception.
                database.endTransaction();
            }
        } catch (Exception es) {
            es.fillInStackTrace();
            DBERROR = es.getMessage();
        }

    }

    /**
     * Converts a my_stk_rolls cursor row to a roll
     */
    private STKMstRolls cursorToSTKRoll(Cursor cursor) {
        // Reads the current my_stk_rolls row by column name. Unlike the trolley converters it has
        // no try block, so a failing lookup propagates to getSTKRollByRollNo, whose catch sets
        // DBERROR.
        STKMstRolls items = new STKMstRolls();
        items.RecID = Utils.getCursorINT(cursor, "_recid");
        items.CO = Utils.getCursorString(cursor, "_co");
        items.Branch = Utils.getCursorString(cursor, "_branch");
        items.StockCode = Utils.getCursorString(cursor, "_stockcode");
        items.LinkCode = Utils.getCursorString(cursor, "_linkcode");
        items.RollNo = Utils.getCursorINT(cursor, "_rollno");
        items.RollQty = Utils.getCursorFloat(cursor, "_rollqty");

        items.RollOnhand = Utils.getCursorFloat(cursor, "_rollonhand");
        items.RollStatus = Utils.getCursorString(cursor, "_rollstatus");
        items.GRVAccount = Utils.getCursorString(cursor, "_grvaccount");
        items.GRVNo = Utils.getCursorINT(cursor, "_grvno");

        items.GRVDate = Utils.getCursorString(cursor, "_grvdate");
        items.SaleTxTp = Utils.getCursorString(cursor, "_saletxtp");
        items.SaleDocNo = Utils.getCursorString(cursor, "_saledocno");
        items.SaleDate = Utils.getCursorString(cursor, "_saledate");

        return items;
    }

    /**
     * Returns every stored roll whose _rollno equals the trimmed argument, so " 15 " is looked up
     * as "15". A null rollNo throws and the list comes back empty with DBERROR set. When a row
     * fails to convert, the rolls read before it are still returned.
     */
    public List<STKMstRolls> getSTKRollByRollNo(String rollNo) {
        List<STKMstRolls> list = new ArrayList<>();
        DBERROR = "";
        Cursor cursor;
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            String where = "_rollno=?";
            // The roll number is bound as text after trim(); no ordering is requested, so when
            // several rolls share the number their order is up to SQLite.
            cursor = database.query("my_stk_rolls", allSTKRolls, where,
                    new String[] { rollNo.trim() }, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                // An empty result leaves the cursor past the end after moveToFirst, so the loop
                // never runs and the empty list is returned.
                while (!cursor.isAfterLast()) {

                    STKMstRolls stock = cursorToSTKRoll(cursor);
                    list.add(stock);
                    cursor.moveToNext();
                }
                cursor.close();
            }

        } catch (Exception es) {
            es.fillInStackTrace();
            DBERROR = es.getMessage();
        }

        return list;
    }

}
