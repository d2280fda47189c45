/*
 * Serializable header of ten text fields, all empty by default; BatchNo and CounterID are text
 * here, unlike STKTakeCounts.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class STKTakeHead implements Serializable {
    public String CO = "", Branch = "", BatchNo = "", BatchDate = "", ExtractSelection = "", Details = "",
            LocalNumber = "", CounterID = "", CounterName = "", Status = "";
}
