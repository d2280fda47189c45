/*
 * Checks localUTIL.CalculateLineTotal on TrolleyItem lines. Each test sets price, quantity, VAT
 * rate and costs, runs the calculation, then compares the derived incl/excl totals, VAT, line cost
 * and profit. The price is treated as VAT-inclusive. Stock type "M" takes its average costs from
 * the item's excl and incl prices rather than from CostExcl.
 */
package com.solrinix.genstocktake.control;

import static org.junit.Assert.assertEquals;

import com.solrinix.genesis_core.model.TrolleyItem;

import org.junit.Test;

public class LocalUTILTest {

    /**
     * Both decimals are fixed at 2, so every expected figure below is rounded to cents.
     */
    private static TrolleyItem line(float price, float qty, float vat, float costExcl) {
        TrolleyItem t = new TrolleyItem();
        t.setPrice(price);
        t.setQuantity(qty);
        t.setVATRate(vat);
        t.setCostExcl(costExcl);
        t.setCostDecimal(2);
        t.setSellDecimal(2);
        localUTIL.CalculateLineTotal(t);
        return t;
    }

    @Test
    public void vatInclusiveLineSplitsOutVatToTwoDecimals() {
        // Worked example: 9.99 × 3 = 29.97 incl; VAT = 29.97 × 15 / 115 ≈ 3.909, which rounds to
        // 3.91; excl = 26.06; cost = 5 × 3 = 15; profit = 26.06 − 15 = 11.06.
        TrolleyItem t = line(9.99f, 3, 15, 5);
        assertEquals(29.97f, t.getLineTotal(), 0.001);
        assertEquals(29.97f, t.getLineTotalIncl(), 0.001);
        assertEquals(3.91f, t.getLineVAT(), 0.001);
        assertEquals(26.06f, t.getLineTotalExcl(), 0.001);
        assertEquals(15f, t.getLineTotalCostExcl(), 0.001);
        assertEquals(11.06f, t.getProfit(), 0.001);
    }

    @Test
    public void zeroVatLineHasNoVat() {
        // At 0% VAT, incl and excl both equal 10 × 3 = 30, and profit is 30 − 4 × 3 = 18.
        TrolleyItem t = line(10, 3, 0, 4);
        assertEquals(30f, t.getLineTotalExcl(), 0.001);
        assertEquals(30f, t.getLineTotalIncl(), 0.001);
        assertEquals(0f, t.getLineVAT(), 0);
        assertEquals(18f, t.getProfit(), 0.001);
    }

    @Test
    public void stockTypeMTakesCostFromItsExclAndInclPrices() {
        TrolleyItem t = new TrolleyItem();
        t.setStockType("M");
        t.setExcl(4.444f);
        t.setIncl(5.111f);
        // CostExcl 99 is set but must not be used. The average costs 4.444 and 5.111 round to 4.44
        // and 5.11, so line cost is 8.88 excl and 10.22 incl. With no VAT rate set, profit is 20 −
        // 8.88 = 11.12.
        t.setCostExcl(99);
        t.setPrice(10);
        t.setQuantity(2);
        t.setCostDecimal(2);
        t.setSellDecimal(2);
        localUTIL.CalculateLineTotal(t);
        assertEquals(4.44f, t.getAvgCostExcl(), 0.001);
        assertEquals(5.11f, t.getAvgCostIncl(), 0.001);
        assertEquals(8.88f, t.getLineTotalCostExcl(), 0.001);
        assertEquals(10.22f, t.getLineTotalCostIncl(), 0.001);
        assertEquals(11.12f, t.getProfit(), 0.001);
    }
}
