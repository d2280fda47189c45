/*
 * Static helpers used across the app: text and number parsing, rounding and formatting, cursor
 * reads that tolerate missing columns, building count lines from stock records, file reading,
 * network checks, dialogs, and intents that open files and folders. None of them keeps state, and
 * most turn bad input into 0 or "" instead of throwing.
 */
package com.solrinix.genesis_core.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spanned;
import android.util.SparseArray;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;

import com.solrinix.genesis_core.model.STKTakeCounts;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.TakeStockFile;
import com.solrinix.genesis_core.model.TrolleyItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils {

    public static Spanned fromHtml(String html) {
        // null html is shown as empty text.
        return HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static String Number_Map_String(SparseArray<String> map, int key) {
        // A null map, a missing key or a null value all give "".
        String v = map == null ? null : map.get(key);
        return v == null ? "" : v;
    }

    public static int String2Int(String s) {
        // Trims first, so " 12 " gives 12, while null, "" and "1.5" give 0.
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    public static float String2Float(String s) {
        // Same rule as String2Int, so null or "abc" gives 0.
        try { return Float.parseFloat(s.trim()); } catch (Exception e) { return 0; }
    }

    /** Rounds half up to abs(digits) decimals: 2 and -2 both give two decimals. */
    public static float sg_RoundTo(float value, int digits) {
        return RoundTo(value, Math.abs(digits));
    }

    public static float RoundTo(float value, int places) {
        // Goes through Float.toString so the shortest decimal text is rounded rather than the
        // binary value: 2.675f becomes 2.68 with HALF_UP.
        return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP).floatValue();
    }

    public static String formatWeight(float value) {
        // Up to three decimals, no trailing zeros and a dot separator whatever the device locale:
        // 2.5 gives "2.5" and 2.0 gives "2".
        return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static String formatDecimal(float value) {
        // Always two decimals: 1.5 gives "1.50".
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /** Tiles per box from the m² per box and a tile size in mm such as "600x600"; 0 when unknown. */
    public static int NumberOfTiles(float sqmBox, String tileSize, String unused) {
        // Any run of characters other than digits and dots splits the size, so "600x600" and "600
        // X 600" both give two parts.
        String[] p = tileSize == null ? new String[0] : tileSize.trim().split("[^0-9.]+");
        if (sqmBox <= 0 || p.length < 2) return 0;
        // Example: 600 x 600 mm is 0.36 m², so 1.44 m² per box gives 4 tiles.
        float area = String2Float(p[0]) * String2Float(p[1]) / 1000000f;
        return area > 0 ? Math.round(sqmBox / area) : 0;
    }

    public static String getCursorString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // A column absent from the result, or one holding NULL, gives "", so callers can ask for
        // optional columns.
        return i < 0 || c.isNull(i) ? "" : c.getString(i);
    }

    public static float getCursorFloat(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // Missing or NULL gives 0, as in getCursorString.
        return i < 0 || c.isNull(i) ? 0 : c.getFloat(i);
    }

    public static int getCursorINT(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }

    /** A new count line from a stock-file row; the stock code falls back to CODE (rows imported from CSV carry only CODE). */
    public static TrolleyItem GetTrolleyItem(TakeStockFile stk, String co, String vatIndicator, String unused, float qty) {
        // The barcode is always CODE, while the stock code uses STOCKCODE when it is present.
        TrolleyItem t = new TrolleyItem();
        t.setCO(co);
        t.setStockCode(stk.STOCKCODE.isEmpty() ? stk.CODE : stk.STOCKCODE);
        t.setLinkCode(stk.LINKCODE);
        t.setBarcode(stk.CODE);
        t.setDescription1(stk.DESCRIPTION);
        t.setPackSize(stk.PACKSIZE);
        t.setUnits(stk.UNITS);
        t.SizeItem = stk.SIZEITEM;
        t.FabricItem = stk.FABRICITEM;
        t.FABRICCOREWEIGHT = stk.FABRICCOREWEIGHT;
        t.setWEIGHT(stk.WEIGHT);
        t.setTileItem(stk.TILEITEM);
        t.setTILESIZE(stk.TILESIZE);
        t.setSQMBOX(stk.SQMBOX);
        t.setQuantity(qty);
        return t;
    }

    /**
     * Builds a count line from a master record; the page, batch and counter fields are not set
     * here.
     */
    public static STKTakeCounts GetTrolleyItem(StkMaster stk, String co, float qty) {
        STKTakeCounts c = new STKTakeCounts();
        c.CO = co;
        c.STOCKCODE = stk.StockCode;
        c.LINKCODE = stk.LinkCode;
        c.PACKSIZE = stk.PackSize;
        c.DESCRIPTION = stk.Description1;
        c.UNITS = stk.Units;
        c.COUNT_QTY = qty;
        return c;
    }

    /**
     * Returns "" when the package info cannot be read.
     */
    public static String getMyVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getStringFromFile(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            // Reads the whole file as UTF-8 text; an IOException reaches the caller.
            return out.toString("UTF-8");
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Builds (does not show) a message dialog; type 1 is an error. */
    public static AlertDialog MessageDialog(Context context, String title, String message, int type) {
        // The OK button has no listener, so it only closes the dialog.
        AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(fromHtml(message))
                .setPositiveButton("OK", null);
        if (type == 1) b.setIcon(android.R.drawable.ic_dialog_alert);
        return b.create();
    }

    public static void OpenAbout(Context context, String extra) {
        String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // Shows the app label as the title and the version in bold, followed by extra, which is
        // read as HTML.
        MessageDialog(context, name, "Version: <b>" + getMyVersion(context) + "</b><br/>" + extra, 0).show();
    }

    /** Opens the file in a viewer; needs a FileProvider declared with authority "<package>.provider". */
    public static void OpenFile(Context context, String path, String extension, ActivityResultLauncher<Intent> launcher) {
        // The path must lie inside a folder the provider exposes, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.replace(".", ""));
        Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        launcher.launch(Intent.createChooser(i, "Open File"));
    }

    public static void OpenFolder(Context context, String path, ActivityResultLauncher<Intent> launcher) {
        // The path is parsed as a uri and given a folder mime type, and a chooser lets the user
        // pick the app.
        Intent i = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(path), "resource/folder");
        launcher.launch(Intent.createChooser(i, "Open Folder"));
    }

    public static void workPermissions(Activity activity, String[] permissions) {
        // Request code 1 is used for every request, so the result callback cannot tell requests
        // apart by code.
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }
}
