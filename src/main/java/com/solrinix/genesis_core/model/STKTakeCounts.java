/*
 * Plain record with four int fields, thirteen text fields defaulting to empty, and two float count
 * quantities.
 */
package com.solrinix.genesis_core.model;

public class STKTakeCounts {
    public int REC_ID, BATCHNO, CounterID, UNITS;
    public String CO = "", Branch = "", LocalNumber = "", PageNo = "", STOCKCODE = "", LINKCODE = "", SIZECODE = "",
            BARCODE = "", PACKSIZE = "", STOCKTYPE = "", DESCRIPTION = "", COUNT_NAME = "", SCANNER_DTO = "";
    public float COUNT_QTY, COUNT_LINK_QTY;
}
