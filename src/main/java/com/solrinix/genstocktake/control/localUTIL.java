package com.solrinix.genstocktake.control;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.TrolleyItem;

public class localUTIL {

    /** A CSV cell: a value holding a comma or quote is quoted, its quotes doubled, so it stays one column. */
    public static String CsvField(String value) {
        return value.contains(",") || value.contains("\"") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
    }

    public static void CalculateLineTotal(TrolleyItem iTemp)
    {

        // The line discount is subtracted once per line, not once per unit. It lowers the selling
        // total only, so it lowers the profit too.
        float fTotal = (iTemp.getPrice()*iTemp.getQuantity())-iTemp.getLineDiscount();

        float fCostExcl = iTemp.getCostExcl();
        float fCostIncl = iTemp.getCostIncl();

        float fAvgCostExcl = iTemp.getAvgCostExcl();
        float fAvgCostIncl = iTemp.getAvgCostIncl();

        // For stock type "M", cost comes from the item's Excl/Incl values, and average cost is set
        // equal to that cost.
        if(iTemp.getStockType().equalsIgnoreCase("M"))
        {
            //Stock Table Info
            fCostExcl = Utils.sg_RoundTo(iTemp.getExcl()   ,2);
            fCostIncl = Utils.sg_RoundTo(iTemp.getIncl()   ,2);

            fAvgCostExcl = Utils.sg_RoundTo(fCostExcl,2);
            fAvgCostIncl = Utils.sg_RoundTo(fCostIncl,2);
        }

        float fLineTotalCostExcl = Utils.sg_RoundTo((fCostExcl*iTemp.getQuantity()),iTemp.getCostDecimal());
        float fLineTotalCostIncl = Utils.sg_RoundTo((fCostIncl*iTemp.getQuantity()),iTemp.getCostDecimal());

        float fLinkQty     = iTemp.getQuantity();
        float  fLineTotalExcl = 0;
        float  fLineTotalIncl = 0;
        float  fVAT          = 0;

        //Work Out Link Qty
        if (iTemp.getLinkCode().isEmpty() == false)
        {
            // The link quantity scales by units only when a link code is present. Otherwise it
            // equals the quantity.
            fLinkQty = iTemp.getQuantity() * iTemp.getUnits();
        }

        //Work Out VAT
        if (iTemp.getVATRate() == 0)
        {
            fLineTotalExcl = fTotal;
            fLineTotalIncl = fTotal;
            fVAT           = 0;
        }

        if (iTemp.getVATRate() > 0)
        {
            // fTotal is treated as VAT-inclusive. For a rate of 15 and a total of 115, VAT is
            // 15/115 × 115 = 15, and Excl is 100.
            fVAT = Utils.sg_RoundTo((( iTemp.getVATRate() /(iTemp.getVATRate()+100)) * fTotal), -2);
            fLineTotalExcl = Utils.sg_RoundTo((fTotal - fVAT),-2);
            fLineTotalIncl = fTotal ;
        }


        // A VAT rate below zero matches neither branch, leaving the totals and VAT at 0 for this
        // profit.
        float fProfit = Utils.sg_RoundTo((fLineTotalExcl - fLineTotalCostExcl),iTemp.getSellDecimal());


        iTemp.setLineTotal   (fTotal             );
        iTemp.setLineTotalIncl  (fLineTotalIncl        );
        iTemp.setLineTotalExcl  (fLineTotalExcl        );
        iTemp.setLineTotalCostIncl (fLineTotalCostIncl       );
        iTemp.setLineTotalCostExcl (fLineTotalCostExcl       );
        iTemp.setLineVAT     (fVAT               );
        iTemp.setLinkQty     (fLinkQty             );
        iTemp.setProfit      (fProfit             );
        iTemp.setAvgCostExcl (fAvgCostExcl         );
        iTemp.setAvgCostIncl (fAvgCostIncl          );
    }
}
