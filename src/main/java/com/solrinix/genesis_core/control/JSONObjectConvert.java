/*
 * Turns one JSON object into a TakeStockFile row, never leaving a field null.
 */
package com.solrinix.genesis_core.control;

import com.solrinix.genesis_core.model.TakeStockFile;

import org.json.JSONObject;

public class JSONObjectConvert {

    /**
     * isNull is also true for a missing key, so both a JSON null and an absent key give "" instead
     * of the text "null".
     */
    private static String s(JSONObject o, String key) { return o.isNull(key) ? "" : o.optString(key); }

    public static TakeStockFile JSON2STOCKTAKEFILE(JSONObject o) {
        TakeStockFile t = new TakeStockFile();
        t.CODE = s(o, "CODE");
        t.CODETYPE = s(o, "CODETYPE");
        t.STOCKCODE = s(o, "STOCKCODE");
        t.LINKCODE = s(o, "LINKCODE");
        t.DESCRIPTION = s(o, "DESCRIPTION");
        t.PACKSIZE = s(o, "PACKSIZE");
        t.FABRICITEM = s(o, "FABRICITEM");
        t.SIZEITEM = s(o, "SIZEITEM");
        t.TILEITEM = s(o, "TILEITEM");
        t.TILESIZE = s(o, "TILESIZE");
        // Missing or non-numeric values default to 0.
        t.UNITS = o.optInt("UNITS");
        t.SQMBOX = (float) o.optDouble("SQMBOX", 0);
        t.WEIGHT = (float) o.optDouble("WEIGHT", 0);
        t.FABRICCOREWEIGHT = (float) o.optDouble("FABRICCOREWEIGHT", 0);
        return t;
    }
}
