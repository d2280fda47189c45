/*
 * Serializable stock record: four text fields defaulting to empty, plus int Units.
 */
package com.solrinix.genesis_core.model;

import java.io.Serializable;

public class StkMaster implements Serializable {
    public String StockCode = "", LinkCode = "", PackSize = "", Description1 = "";
    public int Units;
}
