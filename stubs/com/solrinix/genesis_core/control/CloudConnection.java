// Stand-in for the company server and its sign-in, which cannot be had here. It serves the starting
// data in cloud_data.json (one company and branch, its users, stock-take batches, stock file, sizes
// and rolls) and keeps what the app sends (counters and counts) in memory while the app runs.
package com.solrinix.genesis_core.control;

import android.util.SparseArray;

import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genesis_core.model.STKMstRolls;
import com.solrinix.genesis_core.model.STKMstSizes;
import com.solrinix.genesis_core.model.STKTakeCounts;
import com.solrinix.genesis_core.model.STKTakeHead;
import com.solrinix.genesis_core.model.TakeStockFile;
import com.solrinix.genesis_core.model.TrolleyItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class CloudConnection {

    public interface Progress {
        void publish(String msg);
    }

    public final StringBuilder ErrorMessage = new StringBuilder();
    public int TOTAL_PAGES, PAGE_NUM;

    private String co, branch;
    private JSONArray users;
    private JSONObject sizes;
    private final List<STKTakeHead> heads = new ArrayList<>();
    private final Map<STKTakeHead, Set<String>> selections = new HashMap<>();
    private final List<TakeStockFile> stock = new ArrayList<>();
    private final Map<TakeStockFile, String> stockTypes = new HashMap<>();
    private final Map<String, Float> onHand = new HashMap<>();
    private final List<STKMstRolls> rolls = new ArrayList<>();
    private final Map<STKTakeHead, List<String>> counters = new HashMap<>();
    private final Map<STKTakeHead, List<STKTakeCounts>> counts = new HashMap<>();
    private int lastRecId;

    public CloudConnection() {
        try (InputStream in = CloudConnection.class.getResourceAsStream("cloud_data.json")) {
            JSONObject d = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            co = d.getString("CO");
            branch = d.getString("BRANCH");
            users = d.getJSONArray("USERS");
            sizes = d.getJSONObject("SIZES");
            JSONArray a = d.getJSONArray("HEADS");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                STKTakeHead h = new STKTakeHead();
                h.CO = co;
                h.Branch = branch;
                h.BatchNo = o.getString("BatchNo");
                h.BatchDate = o.getString("BatchDate");
                h.Details = o.getString("Details");
                h.ExtractSelection = o.getString("ExtractSelection");
                h.Status = o.getString("Status");
                JSONArray codes = o.optJSONArray("CODES");
                if (codes != null) {
                    Set<String> s = new HashSet<>();
                    for (int j = 0; j < codes.length(); j++) s.add(codes.getString(j));
                    selections.put(h, s);
                }
                heads.add(h);
            }
            a = d.getJSONArray("STOCK");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                TakeStockFile f = JSONObjectConvert.JSON2STOCKTAKEFILE(o);
                stock.add(f);
                stockTypes.put(f, o.getString("TYPE"));
                if (o.has("ONHAND")) onHand.put(f.STOCKCODE, (float) o.getDouble("ONHAND"));
            }
            a = d.getJSONArray("ROLLS");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                STKMstRolls r = new STKMstRolls();
                r.CO = co;
                r.Branch = branch;
                r.StockCode = o.getString("StockCode");
                r.RollNo = o.getInt("RollNo");
                r.RollQty = r.RollOnhand = (float) o.getDouble("RollQty");
                rolls.add(r);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cloud_data.json: " + e.getMessage(), e);
        }
    }

    public synchronized void ResetGlobals() {
        ErrorMessage.setLength(0);
        TOTAL_PAGES = 0;
        PAGE_NUM = 0;
    }

    public boolean IsReachable() {
        return true;
    }

    public synchronized SparseArray<String> SignIn(String userCode, String password) {
        ResetGlobals();
        SparseArray<String> out = new SparseArray<>();
        if (blank(userCode) || blank(password)) return fail(out, "1", "Enter The User Code And Password!!");
        JSONObject u = user(userCode);
        if (u == null) return fail(out, "2", "Unknown User <b>" + userCode + "</b>!!");
        if (!u.optString("PASSWORD").equals(password)) return fail(out, "3", "Wrong Password!!");
        out.put(0, "0");
        out.put(1, "Welcome <b>" + u.optString("NAME") + "</b>");
        out.put(2, co);
        out.put(3, branch);
        out.put(4, u.optString("NAME"));
        out.put(5, u.optString("VATINDICATOR"));
        return out;
    }

    public synchronized SparseArray<String> SignOut(String userCode) {
        ResetGlobals();
        SparseArray<String> out = new SparseArray<>();
        if (blank(userCode) || user(userCode) == null) return fail(out, "2", "Unknown User <b>" + userCode + "</b>!!");
        out.put(0, "0");
        out.put(1, "Signed Out");
        return out;
    }

    /** Registers a counter on an open batch; its ID is one above the batch's last (1, 2, 3 ...). */
    public synchronized SparseArray<String> GenerateCounterID(String co, String branch, String counterName, String batchNo) {
        ResetGlobals();
        SparseArray<String> out = new SparseArray<>();
        STKTakeHead h = head(co, branch, batchNo, true);
        if (h == null) return fail(out, "4", ErrorMessage.toString());
        if (blank(counterName)) return fail(out, "5", "Enter The Counter Name!!");
        List<String> names = counters.computeIfAbsent(h, k -> new ArrayList<>());
        names.add(counterName.trim());
        out.put(0, "0");
        out.put(1, "Counter <b>" + names.size() + "</b> Registered On Batch <b>" + h.BatchNo + "</b>");
        out.put(2, String.valueOf(names.size()));
        return out;
    }

    /**
     * Counts of the pages listed (ComboItem.subtext1) and of each item's page (getGroup()).
     * replace = NEW: the counter's old counts of those pages go first; false = APPEND. A sliced
     * upload ("Y") replaces, if asked, only with slice 0; later slices add to it.
     */
    public synchronized SparseArray<String> SaveTakeCount(String co, String branch, String counterName, String batchNo,
                                                          boolean replace, int counterId, List<ComboItem> pages,
                                                          List<TrolleyItem> items, String sliced, int slice, boolean b) {
        Set<String> pageNos = new HashSet<>();
        for (ComboItem p : pages) pageNos.add(p.subtext1);
        for (TrolleyItem t : items) pageNos.add(t.getGroup());
        return save(co, branch, counterName, batchNo, replaces(replace, sliced, slice),
                counterId, pageNos, items, null);
    }

    /** The counts of one page, pageNo; replace as above. */
    public synchronized SparseArray<String> SaveTakeCount(String co, String branch, String counterName, String batchNo,
                                                          boolean replace, int pageNo, int counterId,
                                                          List<TrolleyItem> items, String sliced, int slice, boolean b) {
        String page = String.valueOf(pageNo);
        return save(co, branch, counterName, batchNo, replaces(replace, sliced, slice),
                counterId, Collections.singleton(page), items, page);
    }

    /** The batch's stock file rows of the types asked (none = all), page by page. */
    public synchronized List<TakeStockFile> GetAllStockTake(String co, String branch, String[] types, String batchNo,
                                                            String[] extraColumns, int page, int pageSize, boolean paged,
                                                            Progress progress) {
        ResetGlobals();
        List<TakeStockFile> all = new ArrayList<>();
        STKTakeHead h = head(co, branch, batchNo, false);
        if (h == null) return all;
        List<String> t = Arrays.asList(types);
        for (TakeStockFile f : stock)
            if ((t.isEmpty() || t.contains(stockTypes.get(f))) && inBatch(h, f.STOCKCODE)) all.add(f);
        publish(progress, "<b>" + all.size() + "</b> Stock Rows Of Type " + t);
        return page(all, page, pageSize, paged);
    }

    /** Rolls of the branch, of one stock code and link code when given. */
    public synchronized List<STKMstRolls> GetStockRolls(boolean firstPage, String co, String branch, String stockCode,
                                                        String linkCode, int page, int pageSize, boolean paged) {
        ResetGlobals();
        List<STKMstRolls> all = new ArrayList<>();
        if (!known(co, branch)) return all;
        for (STKMstRolls r : rolls)
            if ((blank(stockCode) || r.StockCode.equalsIgnoreCase(stockCode)) && (blank(linkCode) || r.LinkCode.equalsIgnoreCase(linkCode)))
                all.add(r);
        return page(all, page, pageSize, paged);
    }

    public synchronized List<STKMstSizes> GetStockSizes(String co, String branch, String stockCode) {
        ResetGlobals();
        List<STKMstSizes> all = new ArrayList<>();
        JSONArray a = known(co, branch) ? sizes.optJSONArray(stockCode) : null;
        for (int i = 0; a != null && i < a.length(); i++) {
            STKMstSizes s = new STKMstSizes();
            s.CO = co;
            s.Branch = branch;
            s.StockCode = stockCode;
            s.SizeCode = a.optString(i);
            all.add(s);
        }
        return all;
    }

    /**
     * One row per stock code of the batch: subtext1 the code, subtext2-4 CO, branch and batch,
     * title the description, qty1 the quantity counted (link counts times their units) and qty2
     * the adjustment, counted less on hand.
     */
    public synchronized List<ComboItem> GetAllTakeSummary(String co, String branch, String batchNo, int page,
                                                          int pageSize, boolean paged, Progress progress) {
        ResetGlobals();
        List<ComboItem> all = new ArrayList<>();
        STKTakeHead h = head(co, branch, batchNo, false);
        if (h == null) return all;
        List<STKTakeCounts> lines = counts.getOrDefault(h, Collections.emptyList());
        for (TakeStockFile f : stock) {
            if (!f.CODETYPE.equals("STOCKCODE") || !inBatch(h, f.STOCKCODE)) continue;
            ComboItem s = new ComboItem();
            s.subtext1 = f.STOCKCODE;
            s.subtext2 = h.CO;
            s.subtext3 = h.Branch;
            s.subtext4 = h.BatchNo;
            s.title = f.DESCRIPTION;
            for (STKTakeCounts c : lines) if (c.STOCKCODE.equalsIgnoreCase(f.STOCKCODE)) s.qty1 += c.COUNT_LINK_QTY;
            s.qty2 = s.qty1 - onHand.getOrDefault(f.STOCKCODE, 0f);
            all.add(s);
        }
        publish(progress, "<b>" + all.size() + "</b> Summary Rows");
        return page(all, page, pageSize, paged);
    }

    /** The batch's saved counts whose codes, description or counter name hold the query, or of a roll number's stock. */
    public synchronized List<STKTakeCounts> GetTakeCounts(String co, String branch, String batchNo, String query, int page,
                                                          int pageSize, boolean paged, Progress progress) {
        ResetGlobals();
        List<STKTakeCounts> all = new ArrayList<>();
        STKTakeHead h = head(co, branch, batchNo, false);
        if (h == null) return all;
        String q = query == null ? "" : query.trim().toUpperCase();
        Set<String> rollStock = new HashSet<>();
        for (STKMstRolls r : rolls) if (String.valueOf(r.RollNo).equals(q)) rollStock.add(r.StockCode.toUpperCase());
        for (STKTakeCounts c : counts.getOrDefault(h, Collections.emptyList()))
            if (q.isEmpty() || rollStock.contains(c.STOCKCODE.toUpperCase()) || String.join("\n", c.STOCKCODE, c.LINKCODE,
                    c.BARCODE, c.SIZECODE, c.DESCRIPTION, c.COUNT_NAME).toUpperCase().contains(q)) all.add(c);
        publish(progress, "<b>" + all.size() + "</b> Counts Found");
        return page(all, page, pageSize, paged);
    }

    /** Batches of the company and branch with the status asked whose number, details or date hold the query. */
    public synchronized List<STKTakeHead> GetAllStockHead(String co, String branch, String query, String status, int page,
                                                          int pageSize, boolean paged) {
        ResetGlobals();
        List<STKTakeHead> all = new ArrayList<>();
        if (!known(co, branch)) return all;
        String q = query == null ? "" : query.trim().toUpperCase();
        for (STKTakeHead h : heads) {
            if ((blank(status) || h.Status.equalsIgnoreCase(status))
                    && String.join("\n", h.BatchNo, h.Details, h.BatchDate).toUpperCase().contains(q)) {
                STKTakeHead c = new STKTakeHead();
                c.CO = h.CO;
                c.Branch = h.Branch;
                c.BatchNo = h.BatchNo;
                c.BatchDate = h.BatchDate;
                c.Details = h.Details;
                c.ExtractSelection = h.ExtractSelection;
                c.Status = h.Status;
                all.add(c);
            }
        }
        return page(all, page, pageSize, paged);
    }

    private SparseArray<String> save(String co, String branch, String counterName, String batchNo, boolean replace,
                                     int counterId, Set<String> pageNos, List<TrolleyItem> items, String page) {
        ResetGlobals();
        SparseArray<String> out = new SparseArray<>();
        STKTakeHead h = head(co, branch, batchNo, true);
        if (h == null) return fail(out, "4", ErrorMessage.toString());
        if (blank(counterName)) return fail(out, "5", "Enter The Counter Name!!");
        List<String> names = counters.get(h);
        if (names == null || counterId < 1 || counterId > names.size())
            return fail(out, "6", "Counter <b>" + counterId + "</b> Is Not Registered On Batch <b>" + h.BatchNo + "</b>!!");
        List<STKTakeCounts> lines = counts.computeIfAbsent(h, k -> new ArrayList<>());
        if (replace) lines.removeIf(c -> c.CounterID == counterId && pageNos.contains(c.PageNo));
        for (TrolleyItem t : items) {
            STKTakeCounts c = new STKTakeCounts();
            c.REC_ID = ++lastRecId;
            c.CO = h.CO;
            c.Branch = h.Branch;
            c.BATCHNO = Utils.String2Int(h.BatchNo);
            c.CounterID = counterId;
            c.COUNT_NAME = counterName.trim();
            c.PageNo = page == null ? t.getGroup() : page;
            c.STOCKCODE = t.getStockCode();
            c.LINKCODE = t.getLinkCode();
            c.BARCODE = t.getBarcode();
            c.PACKSIZE = t.getPackSize();
            c.SIZECODE = t.SizeCode;
            c.STOCKTYPE = t.getStockType();
            c.DESCRIPTION = t.getDescription1();
            c.UNITS = t.getUnits();
            c.COUNT_QTY = t.getQuantity();
            c.COUNT_LINK_QTY = c.LINKCODE.isEmpty() ? c.COUNT_QTY : c.COUNT_QTY * c.UNITS;
            lines.add(c);
        }
        out.put(0, "0");
        out.put(1, "<b>" + items.size() + "</b> Counts Saved On Batch <b>" + h.BatchNo + "</b>");
        return out;
    }

    /** A later slice of a sliced upload ("Y", slice > 0) adds to the first, whatever was asked. */
    private static boolean replaces(boolean replace, String sliced, int slice) {
        return replace && !("Y".equalsIgnoreCase(sliced) && slice > 0);
    }

    private STKTakeHead head(String co, String branch, String batchNo, boolean open) {
        if (!known(co, branch)) return null;
        for (STKTakeHead h : heads) {
            if (!h.BatchNo.equals(batchNo == null ? "" : batchNo.trim())) continue;
            if (open && !h.Status.equals("O")) break;
            return h;
        }
        error("Unknown " + (open ? "Or Closed " : "") + "Batch <b>" + batchNo + "</b>!!");
        return null;
    }

    private boolean known(String co, String branch) {
        if (this.co.equals(co) && this.branch.equals(branch)) return true;
        error("Unknown Company <b>" + co + "</b> Or Branch <b>" + branch + "</b>!!");
        return false;
    }

    private boolean inBatch(STKTakeHead h, String stockCode) {
        Set<String> s = selections.get(h);
        return s == null || s.contains(stockCode);
    }

    private JSONObject user(String userCode) {
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (u.optString("CODE").equalsIgnoreCase(userCode.trim())) return u;
        }
        return null;
    }

    private <T> List<T> page(List<T> all, int page, int pageSize, boolean paged) {
        if (!paged || pageSize < 1) {
            TOTAL_PAGES = PAGE_NUM = all.isEmpty() ? 0 : 1;
            return all;
        }
        TOTAL_PAGES = (all.size() + pageSize - 1) / pageSize;
        PAGE_NUM = page;
        int from = Math.min(Math.max(page - 1, 0) * pageSize, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
    }

    private SparseArray<String> fail(SparseArray<String> out, String code, String msg) {
        error(msg);
        out.put(0, code);
        out.put(1, msg);
        return out;
    }

    private void error(String msg) {
        ErrorMessage.setLength(0);
        ErrorMessage.append(msg);
    }

    private static void publish(Progress progress, String msg) {
        if (progress != null) progress.publish(msg);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
