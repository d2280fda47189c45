/*
 * Mutable record of a trolley line that only stores values. Eight text fields, one int and four
 * floats are public and used directly. The remaining fields are private, and most have a get/set
 * pair that copies the value in or out with no check, rounding or calculation. No method reads or
 * writes any field but its own, so values such as LineTotal, LineVAT or Profit never change when
 * Quantity or Price is set. Text fields start as "" and numbers as 0.
 */
package com.solrinix.genesis_core.model;

public class TrolleyItem {
    /**
     * Callers read and write these directly, with no accessor in between; they start empty, so a
     * null appears only if a caller stores one.
     */
    public String SizeItem = "", DispatchItem = "", SizeCode = "", FabricItem = "", FABRICROLLS = "", COLORCODE = "", SIZECOLORGRP = "", SIZEGRPCODE = "";
    public int DispatchID;
    /**
     * Being float, these keep about seven significant digits: 1234.5678f is stored as 1234.5677.
     */
    public float FABRICGRAMSSQM, FABRICWIDTH, FABRICGRAMSMETER, FABRICCOREWEIGHT;
    /**
     * Private with its own accessors, unlike the public SizeItem and FabricItem, so code handling
     * all three reads them in two different ways.
     */
    private String TileItem = "";
    private int FreeNOOFBOX;
    private float LineDiscount, LinkQty;
    /**
     * Flag-like fields such as Editable, SellBelow, NegativeQty and ChangeSelling are free text;
     * this class gives no meaning to their contents.
     */
    private String Group = "", Editable = "", ScaleLine = "", ScaleItem = "", ScaleType = "", KitFunction = "",
            PriceChange = "", CO = "", Branch = "", StockCode = "", Barcode = "", Description1 = "", Description2 = "",
            PackSize = "", PriceCode = "", StockType = "", LinkCode = "", WH = "", Rounding = "", DiscountType = "",
            Promotion = "", PromotionCode = "", PromotionType = "", Status = "", Pin = "", PinType = "", Serial = "",
            Reference = "", PinHeader = "", PinBody = "", PinFooter = "", PinHelp = "", SalesRep = "", PromotionNo = "",
            DEBDeal = "", SellBelow = "", TrueMiscItem = "", Dept = "", SubDept = "", VATCode = "", SaleGroup = "",
            DRCR = "", TILESIZE = "", TILEGRADE = "", SerialTrack = "", Variant = "", NegativeQty = "",
            FreeStockCode = "", FreeLinkCode = "", FreeDescription01 = "", BinLocation = "", DispatchBranch = "",
            SUPERVISOR = "", Supervisor2 = "", BaseType = "", BaseRef = "", BasePriceCode = "", ChangeSelling = "",
            AuthoriseCode = "";
    /**
     * Money and quantities are float, so sums drift: adding 0.1f ten times gives 1.0000001f, not
     * 1.0f.
     */
    private float PromoFromQty, PromoToQty, ScaleValue, OnLaybye, OnDispatch, OnAvailable, OldPrice, OldExcl, OldIncl,
            VarPromCount, VarPromMulti, SplitRemQty, Quantity, Incl, Excl, FreeQuantity, MUP, GP, DiscP, DiscV, MaxDiscP,
            MaxDiscV, MinGP, CostExcl, CostIncl, PromoExcl, PromoIncl, DiscountValue, RebAmnt, MaxQuantity, LineVAT,
            LineTotalExcl, LineTotalIncl, LineTotalCostExcl, LineTotalCostIncl, Profit, AvgCostIncl, AvgCostExcl,
            LineTotal, QTYInvoice, Price, MiscGP, Excl01, Incl01, Price01, VATRate, DIMENSIONS, SQMBOX, CASES, PALETTES,
            WEIGHT, LineWEIGHT, SplitPriceExcl, SplitPriceIncl, PickQty, OnHand, FreeStockQty, FreePerQty, RebAvgAmnt,
            QTYBalance, QTYRETURNED, BasePrice, DebDealExcl, DebDealIncl, CustomVATRate;
    /**
     * Counts are int, so a float value has to be cast first, and (int) 2.9f gives 2, because the
     * cast truncates rather than rounds.
     */
    private int Singles, OrdItemUnits, RecID, Units, QtyDecimal, CostDecimal, SellDecimal, NOOFBOX, SplitCode,
            LoyaltyPnts, SplitQty, SplitUnits, PickBox, SerialCount, DispatchBox;

    /**
     * Returns the stored text as is; since String is immutable, a caller cannot change this field
     * through the returned value.
     */
    public String getGroup() { return Group; }
    /**
     * Stores the argument without trimming or checks; passing null replaces the empty default, and
     * getGroup then returns null.
     */
    public void setGroup(String v) { Group = v; }
    /**
     * PromoFromQty and PromoToQty are independent; nothing here keeps the from value at or below
     * the to value.
     */
    public float getPromoFromQty() { return PromoFromQty; }
    public void setPromoFromQty(float v) { PromoFromQty = v; }
    public float getPromoToQty() { return PromoToQty; }
    public void setPromoToQty(float v) { PromoToQty = v; }
    public String getEditable() { return Editable; }
    public void setEditable(String v) { Editable = v; }
    public String getScaleLine() { return ScaleLine; }
    public void setScaleLine(String v) { ScaleLine = v; }
    /**
     * A float, while ScaleLine, ScaleItem and ScaleType are text; setting the value changes none
     * of them.
     */
    public float getScaleValue() { return ScaleValue; }
    public void setScaleValue(float v) { ScaleValue = v; }
    public String getScaleItem() { return ScaleItem; }
    public void setScaleItem(String v) { ScaleItem = v; }
    public String getScaleType() { return ScaleType; }
    public void setScaleType(String v) { ScaleType = v; }
    public float getOnLaybye() { return OnLaybye; }
    public void setOnLaybye(float v) { OnLaybye = v; }
    public float getOnDispatch() { return OnDispatch; }
    public void setOnDispatch(float v) { OnDispatch = v; }
    public float getOnAvailable() { return OnAvailable; }
    public void setOnAvailable(float v) { OnAvailable = v; }
    /**
     * Singles is an int and is kept apart from Units and Quantity; no setter updates it from
     * those.
     */
    public int getSingles() { return Singles; }
    public void setSingles(int v) { Singles = v; }
    public String getKitFunction() { return KitFunction; }
    public void setKitFunction(String v) { KitFunction = v; }
    public int getOrdItemUnits() { return OrdItemUnits; }
    public void setOrdItemUnits(int v) { OrdItemUnits = v; }
    public float getOldPrice() { return OldPrice; }
    public void setOldPrice(float v) { OldPrice = v; }
    public float getOldExcl() { return OldExcl; }
    public void setOldExcl(float v) { OldExcl = v; }
    public float getOldIncl() { return OldIncl; }
    public void setOldIncl(float v) { OldIncl = v; }
    /**
     * VarPromCount and VarPromMulti are floats and are not combined with Quantity anywhere in this
     * class.
     */
    public float getVarPromCount() { return VarPromCount; }
    public void setVarPromCount(float v) { VarPromCount = v; }
    public float getVarPromMulti() { return VarPromMulti; }
    public void setVarPromMulti(float v) { VarPromMulti = v; }
    public float getSplitRemQty() { return SplitRemQty; }
    public void setSplitRemQty(float v) { SplitRemQty = v; }
    public String getPriceChange() { return PriceChange; }
    public void setPriceChange(String v) { PriceChange = v; }
    public String getCO() { return CO; }
    public void setCO(String v) { CO = v; }
    public String getBranch() { return Branch; }
    public void setBranch(String v) { Branch = v; }
    /**
     * RecID is 0 until set, so an id of 0 cannot be told apart from one that was never assigned.
     */
    public int getRecID() { return RecID; }
    public void setRecID(int v) { RecID = v; }
    public String getStockCode() { return StockCode; }
    public void setStockCode(String v) { StockCode = v; }
    public String getBarcode() { return Barcode; }
    public void setBarcode(String v) { Barcode = v; }
    public String getDescription1() { return Description1; }
    public void setDescription1(String v) { Description1 = v; }
    public String getDescription2() { return Description2; }
    public void setDescription2(String v) { Description2 = v; }
    /**
     * Units is int while Quantity is float, and no accessor converts between them.
     */
    public int getUnits() { return Units; }
    public void setUnits(int v) { Units = v; }
    /**
     * Quantity feeds no other field; line totals hold only what their own setters stored.
     */
    public float getQuantity() { return Quantity; }
    /**
     * Accepts zero and negative values; nothing here checks the value against MaxQuantity or
     * OnHand.
     */
    public void setQuantity(float v) { Quantity = v; }
    /**
     * Incl and Excl are separate fields: setting one leaves the other as it was, so callers must
     * keep the pair in step.
     */
    public float getIncl() { return Incl; }
    public void setIncl(float v) { Incl = v; }
    public float getExcl() { return Excl; }
    public void setExcl(float v) { Excl = v; }
    public String getPackSize() { return PackSize; }
    public void setPackSize(String v) { PackSize = v; }
    public String getPriceCode() { return PriceCode; }
    public void setPriceCode(String v) { PriceCode = v; }
    public String getStockType() { return StockType; }
    public void setStockType(String v) { StockType = v; }
    public String getLinkCode() { return LinkCode; }
    public void setLinkCode(String v) { LinkCode = v; }
    public float getFreeQuantity() { return FreeQuantity; }
    public void setFreeQuantity(float v) { FreeQuantity = v; }
    public String getWH() { return WH; }
    public void setWH(String v) { WH = v; }
    /**
     * MUP and GP are stored independently; changing one does not recompute the other or the price.
     */
    public float getMUP() { return MUP; }
    public void setMUP(float v) { MUP = v; }
    public float getGP() { return GP; }
    public void setGP(float v) { GP = v; }
    /**
     * DiscP and DiscV are not checked against MaxDiscP and MaxDiscV here; limits hold only if
     * callers enforce them.
     */
    public float getDiscP() { return DiscP; }
    public void setDiscP(float v) { DiscP = v; }
    public float getDiscV() { return DiscV; }
    public void setDiscV(float v) { DiscV = v; }
    public float getMaxDiscP() { return MaxDiscP; }
    public void setMaxDiscP(float v) { MaxDiscP = v; }
    public float getMaxDiscV() { return MaxDiscV; }
    public void setMaxDiscV(float v) { MaxDiscV = v; }
    /**
     * MinGP is a plain stored value; a GP below it is still accepted by setGP.
     */
    public float getMinGP() { return MinGP; }
    public void setMinGP(float v) { MinGP = v; }
    public String getRounding() { return Rounding; }
    public void setRounding(String v) { Rounding = v; }
    public float getCostExcl() { return CostExcl; }
    public void setCostExcl(float v) { CostExcl = v; }
    public float getCostIncl() { return CostIncl; }
    public void setCostIncl(float v) { CostIncl = v; }
    public float getPromoExcl() { return PromoExcl; }
    public void setPromoExcl(float v) { PromoExcl = v; }
    public float getPromoIncl() { return PromoIncl; }
    public void setPromoIncl(float v) { PromoIncl = v; }
    /**
     * DiscountValue is a float and DiscountType is text; the two are set separately, and neither
     * updates Incl or Excl.
     */
    public float getDiscountValue() { return DiscountValue; }
    public void setDiscountValue(float v) { DiscountValue = v; }
    public String getDiscountType() { return DiscountType; }
    public void setDiscountType(String v) { DiscountType = v; }
    public String getPromotion() { return Promotion; }
    public void setPromotion(String v) { Promotion = v; }
    public String getPromotionCode() { return PromotionCode; }
    public void setPromotionCode(String v) { PromotionCode = v; }
    public String getPromotionType() { return PromotionType; }
    public void setPromotionType(String v) { PromotionType = v; }
    public float getRebAmnt() { return RebAmnt; }
    public void setRebAmnt(float v) { RebAmnt = v; }
    public String getStatus() { return Status; }
    public void setStatus(String v) { Status = v; }
    public float getMaxQuantity() { return MaxQuantity; }
    public void setMaxQuantity(float v) { MaxQuantity = v; }
    /**
     * Pin and its header, body, footer and help texts are kept exactly as given, with no
     * formatting or length limit.
     */
    public String getPin() { return Pin; }
    public void setPin(String v) { Pin = v; }
    public String getPinType() { return PinType; }
    public void setPinType(String v) { PinType = v; }
    public String getSerial() { return Serial; }
    public void setSerial(String v) { Serial = v; }
    public String getReference() { return Reference; }
    public void setReference(String v) { Reference = v; }
    public String getPinHeader() { return PinHeader; }
    public void setPinHeader(String v) { PinHeader = v; }
    public String getPinBody() { return PinBody; }
    public void setPinBody(String v) { PinBody = v; }
    public String getPinFooter() { return PinFooter; }
    public void setPinFooter(String v) { PinFooter = v; }
    public String getPinHelp() { return PinHelp; }
    public void setPinHelp(String v) { PinHelp = v; }
    public String getSalesRep() { return SalesRep; }
    public void setSalesRep(String v) { SalesRep = v; }
    /**
     * Stored, not derived from LineTotalExcl and VATRate, so it reads 0 until a caller sets it.
     */
    public float getLineVAT() { return LineVAT; }
    public void setLineVAT(float v) { LineVAT = v; }
    public float getLineTotalExcl() { return LineTotalExcl; }
    public void setLineTotalExcl(float v) { LineTotalExcl = v; }
    public float getLineTotalIncl() { return LineTotalIncl; }
    public void setLineTotalIncl(float v) { LineTotalIncl = v; }
    /**
     * Cost totals are stored on their own and are not rebuilt from CostExcl, CostIncl or Quantity.
     */
    public float getLineTotalCostExcl() { return LineTotalCostExcl; }
    public void setLineTotalCostExcl(float v) { LineTotalCostExcl = v; }
    public float getLineTotalCostIncl() { return LineTotalCostIncl; }
    public void setLineTotalCostIncl(float v) { LineTotalCostIncl = v; }
    /**
     * Profit reads back only what setProfit stored; changing prices or costs leaves it unchanged.
     */
    public float getProfit() { return Profit; }
    public void setProfit(float v) { Profit = v; }
    public float getAvgCostIncl() { return AvgCostIncl; }
    public void setAvgCostIncl(float v) { AvgCostIncl = v; }
    public float getAvgCostExcl() { return AvgCostExcl; }
    public void setAvgCostExcl(float v) { AvgCostExcl = v; }
    public float getLineTotal() { return LineTotal; }
    public void setLineTotal(float v) { LineTotal = v; }
    /**
     * These decimal settings are plain ints; this class rounds no value by them, so Quantity keeps
     * its full float precision.
     */
    public int getQtyDecimal() { return QtyDecimal; }
    public void setQtyDecimal(int v) { QtyDecimal = v; }
    public int getCostDecimal() { return CostDecimal; }
    public void setCostDecimal(int v) { CostDecimal = v; }
    public int getSellDecimal() { return SellDecimal; }
    public void setSellDecimal(int v) { SellDecimal = v; }
    /**
     * QTYInvoice is independent of Quantity; keeping them equal or different is left to callers.
     */
    public float getQTYInvoice() { return QTYInvoice; }
    public void setQTYInvoice(float v) { QTYInvoice = v; }
    public float getPrice() { return Price; }
    public void setPrice(float v) { Price = v; }
    public String getPromotionNo() { return PromotionNo; }
    public void setPromotionNo(String v) { PromotionNo = v; }
    public String getDEBDeal() { return DEBDeal; }
    public void setDEBDeal(String v) { DEBDeal = v; }
    public String getSellBelow() { return SellBelow; }
    public void setSellBelow(String v) { SellBelow = v; }
    public String getTrueMiscItem() { return TrueMiscItem; }
    public void setTrueMiscItem(String v) { TrueMiscItem = v; }
    public String getDept() { return Dept; }
    public void setDept(String v) { Dept = v; }
    public String getSubDept() { return SubDept; }
    public void setSubDept(String v) { SubDept = v; }
    public float getMiscGP() { return MiscGP; }
    public void setMiscGP(float v) { MiscGP = v; }
    public float getExcl01() { return Excl01; }
    public void setExcl01(float v) { Excl01 = v; }
    public float getIncl01() { return Incl01; }
    public void setIncl01(float v) { Incl01 = v; }
    public float getPrice01() { return Price01; }
    public void setPrice01(float v) { Price01 = v; }
    public String getVATCode() { return VATCode; }
    public void setVATCode(String v) { VATCode = v; }
    /**
     * VATRate and CustomVATRate are separate floats, and setting one never changes the other.
     */
    public float getVATRate() { return VATRate; }
    public void setVATRate(float v) { VATRate = v; }
    public String getSaleGroup() { return SaleGroup; }
    public void setSaleGroup(String v) { SaleGroup = v; }
    /**
     * DIMENSIONS is a single float, not text, so any formatting of it happens outside this class.
     */
    public float getDIMENSIONS() { return DIMENSIONS; }
    public void setDIMENSIONS(float v) { DIMENSIONS = v; }
    public String getDRCR() { return DRCR; }
    public void setDRCR(String v) { DRCR = v; }
    public float getSQMBOX() { return SQMBOX; }
    public void setSQMBOX(float v) { SQMBOX = v; }
    public String getTILESIZE() { return TILESIZE; }
    public void setTILESIZE(String v) { TILESIZE = v; }
    public String getTILEGRADE() { return TILEGRADE; }
    public void setTILEGRADE(String v) { TILEGRADE = v; }
    /**
     * NOOFBOX is an int count, while CASES and PALETTES are floats and can hold fractions.
     */
    public int getNOOFBOX() { return NOOFBOX; }
    public void setNOOFBOX(int v) { NOOFBOX = v; }
    public float getCASES() { return CASES; }
    public void setCASES(float v) { CASES = v; }
    public float getPALETTES() { return PALETTES; }
    public void setPALETTES(float v) { PALETTES = v; }
    /**
     * WEIGHT and LineWEIGHT are stored apart; LineWEIGHT is not recomputed from WEIGHT and
     * Quantity.
     */
    public float getWEIGHT() { return WEIGHT; }
    public void setWEIGHT(float v) { WEIGHT = v; }
    public float getLineWEIGHT() { return LineWEIGHT; }
    public void setLineWEIGHT(float v) { LineWEIGHT = v; }
    /**
     * SplitCode, SplitQty and SplitUnits are ints, while SplitRemQty and the split prices are
     * floats.
     */
    public int getSplitCode() { return SplitCode; }
    public void setSplitCode(int v) { SplitCode = v; }
    public int getLoyaltyPnts() { return LoyaltyPnts; }
    public void setLoyaltyPnts(int v) { LoyaltyPnts = v; }
    public int getSplitQty() { return SplitQty; }
    public void setSplitQty(int v) { SplitQty = v; }
    public int getSplitUnits() { return SplitUnits; }
    public void setSplitUnits(int v) { SplitUnits = v; }
    public float getSplitPriceExcl() { return SplitPriceExcl; }
    public void setSplitPriceExcl(float v) { SplitPriceExcl = v; }
    public float getSplitPriceIncl() { return SplitPriceIncl; }
    public void setSplitPriceIncl(float v) { SplitPriceIncl = v; }
    /**
     * PickQty is a float and PickBox an int; setting one leaves the other unchanged.
     */
    public float getPickQty() { return PickQty; }
    public void setPickQty(float v) { PickQty = v; }
    public int getPickBox() { return PickBox; }
    public void setPickBox(int v) { PickBox = v; }
    public String getSerialTrack() { return SerialTrack; }
    public void setSerialTrack(String v) { SerialTrack = v; }
    public String getVariant() { return Variant; }
    public void setVariant(String v) { Variant = v; }
    /**
     * SerialCount is a stored int, not a count of the Serial text, so the two can disagree.
     */
    public int getSerialCount() { return SerialCount; }
    public void setSerialCount(int v) { SerialCount = v; }
    /**
     * A float holds whole numbers exactly only up to 16777216, so setting 16777217 stores
     * 16777216.
     */
    public float getOnHand() { return OnHand; }
    public void setOnHand(float v) { OnHand = v; }
    public String getNegativeQty() { return NegativeQty; }
    public void setNegativeQty(String v) { NegativeQty = v; }
    public String getFreeStockCode() { return FreeStockCode; }
    public void setFreeStockCode(String v) { FreeStockCode = v; }
    public String getFreeLinkCode() { return FreeLinkCode; }
    public void setFreeLinkCode(String v) { FreeLinkCode = v; }
    public String getFreeDescription01() { return FreeDescription01; }
    public void setFreeDescription01(String v) { FreeDescription01 = v; }
    /**
     * FreeStockQty and FreePerQty are stored values; no free quantity is worked out from them
     * here.
     */
    public float getFreeStockQty() { return FreeStockQty; }
    public void setFreeStockQty(float v) { FreeStockQty = v; }
    public float getFreePerQty() { return FreePerQty; }
    public void setFreePerQty(float v) { FreePerQty = v; }
    public String getBinLocation() { return BinLocation; }
    public void setBinLocation(String v) { BinLocation = v; }
    public float getRebAvgAmnt() { return RebAvgAmnt; }
    public void setRebAvgAmnt(float v) { RebAvgAmnt = v; }
    /**
     * DispatchBox is private and reached through accessors, while DispatchID above is a public
     * field.
     */
    public int getDispatchBox() { return DispatchBox; }
    public void setDispatchBox(int v) { DispatchBox = v; }
    public String getDispatchBranch() { return DispatchBranch; }
    public void setDispatchBranch(String v) { DispatchBranch = v; }
    /**
     * Not derived from QTYInvoice minus QTYRETURNED; it holds only what setQTYBalance stored.
     */
    public float getQTYBalance() { return QTYBalance; }
    public void setQTYBalance(float v) { QTYBalance = v; }
    public float getQTYRETURNED() { return QTYRETURNED; }
    public void setQTYRETURNED(float v) { QTYRETURNED = v; }
    public String getSUPERVISOR() { return SUPERVISOR; }
    public void setSUPERVISOR(String v) { SUPERVISOR = v; }
    public String getSupervisor2() { return Supervisor2; }
    public void setSupervisor2(String v) { Supervisor2 = v; }
    public String getBaseType() { return BaseType; }
    public void setBaseType(String v) { BaseType = v; }
    public String getBaseRef() { return BaseRef; }
    public void setBaseRef(String v) { BaseRef = v; }
    public String getBasePriceCode() { return BasePriceCode; }
    public void setBasePriceCode(String v) { BasePriceCode = v; }
    /**
     * BasePrice is independent of Price, Incl and Excl, and BaseType, BaseRef and BasePriceCode
     * are free text.
     */
    public float getBasePrice() { return BasePrice; }
    public void setBasePrice(float v) { BasePrice = v; }
    public String getChangeSelling() { return ChangeSelling; }
    public void setChangeSelling(String v) { ChangeSelling = v; }
    /**
     * The DebDeal amounts are floats separate from the DEBDeal text; neither setter touches the
     * other.
     */
    public float getDebDealExcl() { return DebDealExcl; }
    public void setDebDealExcl(float v) { DebDealExcl = v; }
    public float getDebDealIncl() { return DebDealIncl; }
    public void setDebDealIncl(float v) { DebDealIncl = v; }
    public String getAuthoriseCode() { return AuthoriseCode; }
    public void setAuthoriseCode(String v) { AuthoriseCode = v; }
    public float getCustomVATRate() { return CustomVATRate; }
    public void setCustomVATRate(float v) { CustomVATRate = v; }
    /**
     * TileItem starts as an empty string, like the other text fields.
     */
    public String getTileItem() { return TileItem; }
    public void setTileItem(String v) { TileItem = v; }
    /**
     * An int count kept apart from NOOFBOX and FreeQuantity; no setter links them.
     */
    public int getFreeNOOFBOX() { return FreeNOOFBOX; }
    public void setFreeNOOFBOX(int v) { FreeNOOFBOX = v; }
    public float getLineDiscount() { return LineDiscount; }
    public void setLinkQty(float v) { LinkQty = v; }
}

