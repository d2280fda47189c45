/*
 * Plain roll record: three int ids, ten text fields defaulting to empty, and two float quantities.
 */
package com.solrinix.genesis_core.model;

public class STKMstRolls {
    public int RecID, RollNo, GRVNo;
    public String CO = "", Branch = "", StockCode = "", LinkCode = "", RollStatus = "", GRVAccount = "", GRVDate = "",
            SaleTxTp = "", SaleDocNo = "", SaleDate = "";
    public float RollQty, RollOnhand;
}
