/*
 * Serializable record: ten text fields defaulting to empty, int UNITS, and three float measures.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class TakeStockFile implements Serializable {
    public String CODE = "", CODETYPE = "", STOCKCODE = "", LINKCODE = "", DESCRIPTION = "", PACKSIZE = "",
            FABRICITEM = "", SIZEITEM = "", TILEITEM = "", TILESIZE = "";
    public int UNITS;
    public float SQMBOX, WEIGHT, FABRICCOREWEIGHT;
}
