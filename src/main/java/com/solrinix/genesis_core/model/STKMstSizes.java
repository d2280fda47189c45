/*
 * Stock size record compared by its five text keys. equals and hashCode both use CO, Branch,
 * StockCode, LinkCode and SizeCode and ignore both costs. As a result, sets and maps treat two
 * rows with the same keys and different costs as one.
 */
package com.solrinix.genesis_core.model;

import java.util.Objects;

public class STKMstSizes {
    public String CO = "", Branch = "", StockCode = "", LinkCode = "", SizeCode = "";
    public float CostIncl, CostExcl;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof STKMstSizes)) return false;
        STKMstSizes s = (STKMstSizes) o;
        return Objects.equals(CO, s.CO) && Objects.equals(Branch, s.Branch) && Objects.equals(StockCode, s.StockCode)
                && Objects.equals(LinkCode, s.LinkCode) && Objects.equals(SizeCode, s.SizeCode);
    }

    @Override
    public int hashCode() { return Objects.hash(CO, Branch, StockCode, LinkCode, SizeCode); }
}
