/*
 * Defines a local SQLite store through Android's SQLiteOpenHelper. Public string constants name
 * the tables and columns, and three create statements are built from those constants. The trolley
 * table holds stock, pricing, discount, promotion, tax, serial, dispatch, tile, fabric and size
 * fields. A group table holds ten short text fields and a title, and a rolls table holds per-roll
 * quantities with receiving and sale references. The framework runs creation the first time the
 * file is opened; when the version number rises, the trolley table is dropped and creation runs
 * again.
 */
package com.solrinix.genstocktake.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The constructor opens nothing. The first getReadableDatabase or getWritableDatabase call on an
 * instance opens the file and invokes onCreate or onUpgrade as needed, so the create statements
 * run at that moment.
 */
public class db extends SQLiteOpenHelper {

      	/**
      	 * File name inside the app's database directory. Every instance of this helper opens this
      	 * one file, so all three tables live together in it.
      	 */
      	private static final String DATABASE_NAME = "temp.db";
        /**
         * The framework stores this number in the file as its user version. If an installed file
         * holds a lower number, for example 7 against 8, opening it calls onUpgrade(db, 7, 8). A
         * change to the trolley columns therefore needs this raised before existing installs see
         * it. A number lower than the file's makes the open fail under the default downgrade
         * handling.
         */
        private static final int DATABASE_VERSION = 8;

    	/**
    	 * Main table name. onUpgrade drops only this table, so its rows are lost on every version
    	 * rise.
    	 */
    	public static final String TABLE_Trolley = "my_trolley";


	    	/**
	    	 * Each constant's value, not its Java name, is the stored column name. Queries that
	    	 * use these constants stay in step with the create strings because both read the same
	    	 * text.
	    	 */
	    	public static final String COLUMN_SQMBOX = "_SQMBOX";
	    	public static final String COLUMN_PALETTES = "_PALETTES";
            public static final String COLUMN_CASES = "_CASES";


    	public static final String COLUMN_ONLAYBYE = "_ONLAYBYE";
    	public static final String COLUMN_ONDISPATCH = "_ONDISPATCH";
    	public static final String COLUMN_AVAILABLE = "_AVAILABLE";
    	public static final String COLUMN_TrueMiscItem = "_TrueMiscItem";
    	/**
    	 * Price, cost and total columns in the trolley table are declared float or FLOAT, which
    	 * SQLite stores as 8-byte reals. Amounts read back are doubles, so sums such as 0.1 plus
    	 * 0.2 need rounding before display or equality checks.
    	 */
    	public static final String COLUMN_PRICE = "_PRICE";
    	public static final String COLUMN_PriceIncl = "_priceincl";
    	public static final String COLUMN_PriceExcl = "_priceexcl";
    	public static final String COLUMN_PackSize = "_packsize";
    	public static final String COLUMN_PackUnit = "_packunit";
    	public static final String COLUMN_Dept = "_Dept";
    	public static final String COLUMN_SubDept = "_SubDept";
    	public static final String COLUMN_SaleGroup = "_SaleGroup";
    	public static final String COLUMN_DIMENSIONS = "_DIMENSIONS";
    	public static final String COLUMN_TILESIZE = "_TILESIZE";
    	public static final String COLUMN_WEIGHT = "_WEIGHT";
    	public static final String COLUMN_LINEWEIGHT = "_LINEWEIGHT";
     	public static final String COLUMN_MiscGP = "_MiscGP";
    	public static final String COLUMN_BINLOCATION = "_BINLOCATION";
    	public static final String COLUMN_NegativeQty = "_NegativeQty";
		/**
		 * Declared VARCHAR(1), as are the status and fabric-item columns. SQLite gives these text
		 * affinity and does not enforce the length, so a longer value is stored whole.
		 */
		public static final String COLUMN_StockType = "_stocktype";
		public static final String COLUMN_DRCR = "_DRCR";
    	public static final String COLUMN_AVGCOSTINCL = "_AvgCostIncl";
    	public static final String COLUMN_AVGCOSTEXCL = "_AvgCostExcl";
		public static final String COLUMN_RebAmnt = "_RebAmnt";
    	/**
    	 * Declared INT like the box count below, so values get integer affinity.
    	 */
    	public static final String COLUMN_FreeNOOFBOX = "_freeNOOFBOX";
    	public static final String COLUMN_LINETOTAL = "_LineTotal";
    	public static final String COLUMN_PROFIT = "_Profit";
    	public static final String COLUMN_LINETOTALEXCL = "_LineTotalExcl";
    	public static final String COLUMN_LINETOTALINCL = "_LineTotalIncl";
    	public static final String COLUMN_LINETOTALCOSTEXCL = "_LineTotalCostExcl";
    	public static final String COLUMN_LINETOTALCOSTINCL = "_LineTotalCostIncl";
    	public static final String COLUMN_LINEVAT = "_LineVAT";
 		public static final String COLUMN_CostExcl = "_costexcl";
    	public static final String COLUMN_CostIncl = "_costincl";
    	public static final String COLUMN_DiscP= "_discp";
    	public static final String COLUMN_DiscV= "_discv";
    	public static final String COLUMN_FreeQuantity= "_freeqty";
    	public static final String COLUMN_MUP = "_mup";
    	public static final String COLUMN_GP = "_gp";
		public static final String COLUMN_SplitUnits = "_SplitUnits";
		public static final String COLUMN_SPLITCODE = "_SplitCode";
		public static final String COLUMN_PickBox = "_PickBox";
		public static final String COLUMN_SerialTrack = "_SerialTrack";
		public static final String COLUMN_QTYINVOICE = "_QTYInvoice";
		/**
		 * This is the last column in the trolley create string, and its definition closes the
		 * column list. A new trolley column must go before it, or the closing parenthesis has to
		 * move with it.
		 */
		public static final String COLUMN_Quantity = "_qty";
    	public static final String COLUMN_NOOFBOX = "_NOOFBOX";
    	public static final String COLUMN_WH = "_wh";
    	public static final String COLUMN_Variant = "_Variant";
		public static final String COLUMN_OrdItemUnits = "_OrdItemUnits";
		public static final String COLUMN_SerialCount = "_SerialCount";
		/**
		 * Used as VARCHAR(25) in both the trolley and rolls tables, as is the link code. Rows in
		 * the two tables can therefore be matched on the same stock and link values.
		 */
		public static final String COLUMN_StockCode = "_stockcode";
		/**
		 * Company and branch are both VARCHAR(10) in the trolley and rolls tables, so one pair of
		 * filter values works on either table.
		 */
		public static final String COLUMN_BRANCH= "_branch";
  		public static final String COLUMN_CO= "_co";
    	/**
    	 * Declared INTEGER primary key AUTOINCREMENT in all three tables, which makes it an alias
    	 * for SQLite's rowid. Each new id is larger than any id the table has used, even after
    	 * deletes. Inserts leave this column out and let SQLite assign it.
    	 */
    	public static final String COLUMN_RECID = "_recid";
    	public static final String COLUMN_STATUS = "_status";
    	public static final String COLUMN_Barcode = "_barcode";
    	public static final String COLUMN_OnHand = "_OnHand";
    	public static final String COLUMN_PriceCode = "_pricecode";
    	public static final String COLUMN_LinkCode = "_linkcode";
    	public static final String COLUMN_Description1 = "_desc1";
    	public static final String COLUMN_Description2 = "_desc2";
    	public static final String COLUMN_PIN = "_pin";
    	public static final String COLUMN_PINTYPE = "_pintype";
    	public static final String COLUMN_REFERENCE= "_reference";
    	public static final String COLUMN_SERIAL= "_serial";
    	public static final String COLUMN_PIN_Header= "_textheader";
    	public static final String COLUMN_PIN_Body= "_textbody";
    	public static final String COLUMN_PIN_Help= "_texthelp";
    	public static final String COLUMN_PIN_Footer= "_textfooter";
    	public static final String COLUMN_SALESREP = "_SalesRep";
    	public static final String COLUMN_OLD_PRICE = "_OLD_PRICE";
    	public static final String COLUMN_OLD_EXCL= "_OLD_EXCL";
    	public static final String COLUMN_OLD_INCL= "_OLD_INCL";
     	public static final String COLUMN_AuthoriseCode= "_AuthoriseCode";
        public static final String COLUMN_CHANGEPRICE= "_CHANGEPRICE";
		public static final String COLUMN_DispatchBranch = "_DispatchBranch";
		public static final String COLUMN_DispatchBox = "_DispatchBox";
		/**
		 * The stored column name is the literal text COLUMN_DispatchID, with no leading
		 * underscore. Hand-written SQL must use that exact text, while code that goes through the
		 * constant gets it automatically.
		 */
		public static final String COLUMN_DispatchID = "COLUMN_DispatchID";
        public static final String COLUMN_RebAvgAmnt= "_RebAvgAmnt";
    	/**
    	 * Declared INT, while the remaining split quantity is float. Under integer affinity SQLite
    	 * turns 3.0 into 3 but keeps 2.5 as a real, so a fractional value is not cut down on
    	 * insert.
    	 */
    	public static final String COLUMN_SplitQty= "_SplitQty";
    	public static final String COLUMN_SplitRemQty= "_SplitRemQty";
    	public static final String COLUMN_SellBelow= "_SellBelow";
    	public static final String COLUMN_DEBDeal= "_DEBDeal";
    	public static final String COLUMN_PromoType = "_promoType";
    	public static final String COLUMN_PromoCode = "_promoCode";
    	public static final String COLUMN_Rounding= "_rounding";
    	public static final String COLUMN_FreeStockCode= "_FreeStockCode";
		public static final String COLUMN_FreeLinkCode= "_FreeLinkCode";
		public static final String COLUMN_FreeDescription01= "_FreeDescription01";
		public static final String COLUMN_BasePrice= "_BasePrice";
		public static final String COLUMN_BasePriceCode= "_BasePriceCode";
		public static final String COLUMN_BaseRef= "_BaseRef";
		public static final String COLUMN_BaseType= "_BaseType";
		public static final String COLUMN_DEBDEALEXCL= "_DebDealExcl";
		public static final String COLUMN_DEBDEALINCL= "_DebDealIncl";
		public static final String COLUMN_DiscountValue="_discvalue";
		public static final String COLUMN_DiscountType="_discType";
		public static final String COLUMN_FreeStockQty="_FreeStockQty";
		public static final String COLUMN_FreePerQty="_FreePerQty";
		public static final String COLUMN_INCL01= "_Incl01";
		public static final String COLUMN_EXCL01= "_Excl01";
		public static final String COLUMN_PRICE01= "_Price01";
		public static final String COLUMN_VATRATE= "_vatrate";
		public static final String COLUMN_VATCODE= "_vatcode";
		public static final String COLUMN_MaxDiscP= "_maxdiscp";
		public static final String COLUMN_MaxDiscV= "_maxdiscv";
		public static final String COLUMN_MinGP = "_mingp";
		public static final String COLUMN_MAX = "_max";
		public static final String COLUMN_CUSTOM_VATRATE = "_CUSTOM_VATRATE";
		public static final String COLUMN_PromoIncl="_promoincl";
		public static final String COLUMN_PromoExcl="_promoexcl";
		public static final String COLUMN_Supervisor2 = "_Supervisor2";
		public static final String COLUMN_COSTDECIMAL = "_CostDecimal";
		public static final String COLUMN_SELLDECIMAL = "_SellDecimal";
		public static final String COLUMN_QTYDECIMAL = "_QtyDecimal";
		public static final String COLUMN_TILEGRADE = "_TILEGRADE";
		public static final String COLUMN_SplitPriceExcl = "_SplitPriceExcl";
		public static final String COLUMN_SplitPriceIncl = "_SplitPriceIncl";
		public static final String COLUMN_PickQty = "_PickQty";
		public static final String COLUMN_Promo= "_promo";
		public static final String COLUMN_PROMONO= "_PROMONO";
		public static final String COLUMN_PROMOFROMQTY= "_PromoFromQTY";
		public static final String COLUMN_PROMOTOQTY= "_PromoToQTY";
		public static final String COLUMN_GROUP= "_group";
		/**
		 * Roll number, quantity, status and on-hand columns appear only in the rolls table, not in
		 * the trolley.
		 */
		public static final String COLUMN_ROLLNO= "_rollno";
		public static final String COLUMN_ROLLQTY= "_rollqty";
		public static final String COLUMN_ROLLSTATUS= "_rollstatus";
		public static final String COLUMN_ROLLONHAND = "_rollonhand";
		public static final String COLUMN_ScaleType= "_ScaleType";
		public static final String COLUMN_ScaleValue= "_ScaleValue";
		public static final String COLUMN_ScaleLine= "_ScaleLine";
		public static final String COLUMN_ScaleItem= "_scaleitem";
		public static final String COLUMN_EDITABLE= "_EDITABLE";
		public static final String COLUMN_FabricItem= "_FabricItem";
		/**
		 * This run of fabric, colour and size columns, together with COLUMN_TileItem and
		 * COLUMN_DispatchItem, is stored under names that spell out the constant identifier
		 * itself. The names in the database therefore differ in style from the underscore-prefixed
		 * columns above.
		 */
		public static final String COLUMN_FABRICGRAMSSQM= "COLUMN_FABRICGRAMSSQM";
		public static final String COLUMN_FABRICWIDTH= "COLUMN_FABRICWIDTH";
		public static final String COLUMN_FABRICGRAMSMETER= "COLUMN_FABRICGRAMSMETER";
		public static final String COLUMN_FABRICCOREWEIGHT= "COLUMN_FABRICCOREWEIGHT";
		public static final String COLUMN_FABRICROLLS= "COLUMN_FABRICROLLS";
		public static final String COLUMN_COLORCODE= "COLUMN_COLORCODE";
		public static final String COLUMN_SIZECOLORGRP= "COLUMN_SIZECOLORGRP";
		public static final String COLUMN_SIZEGRPCODE= "COLUMN_SIZEGRPCODE";
		/**
		 * Declared VARCHAR(2) in the trolley, like the tile and dispatch item flags. Longer values
		 * are still stored whole, because SQLite does not apply the length.
		 */
		public static final String COLUMN_SizeItem ="COLUMN_SizeItem";
		public static final String COLUMN_SizeCode ="COLUMN_SizeCode";

		public static final String COLUMN_TileItem ="COLUMN_TileItem";
		public static final String COLUMN_DispatchItem ="COLUMN_DispatchItem";
		public static final String COLUMN_KIT_FUNCTION ="_KIT_FUNCTION";
        /**
         * These six receiving and sale columns are defined only in the rolls table. The dates are
         * VARCHAR(25), so they sort and compare as text rather than as date values.
         */
        public static final String COLUMN_GRVNO ="_grvno";
        public static final String COLUMN_GRVDATE ="_grvdate";
        public static final String COLUMN_GRVACCOUNT ="_grvaccount";
        public static final String COLUMN_SALETXTP ="_saletxtp";
        public static final String COLUMN_SALEDOCNO ="_saledocno";
        public static final String COLUMN_SALEDATE ="_saledate";
		public static final String COLUMN_SUPERVISOR ="_SUPERVISOR";
		public static final String COLUMN_LoyaltyPnts="_LoyaltyPnts";
		public static final String COLUMN_VarPromCount="_VarPromCount";
		public static final String COLUMN_VarPromMulti="_VarPromMulti";
		public static final String COLUMN_SINGLES="_SINGLES";
		public static final String COLUMN_QTYBalance = "_QTYBalance";
		public static final String COLUMN_QTYRETURNED = "_QTYRETURNED";
		public static final String COLUMN_PriceChange = "_PriceChange";
		/**
		 * Used only in the group table, where it is the last column and closes that table's column
		 * list.
		 */
		public static final String COLUMN_title="_title";

    	//sub tables
	public static final String TABLE_Trolley_Group = "my_group";

	/**
	 * The ten subtext columns are VARCHAR(50) in the group table. SQLite does not stop values
	 * longer than 50 characters, so the declared width is not a limit the database keeps.
	 */
	public static final String COLUMN_subtext1= "_subtext1";
	public static final String COLUMN_subtext2= "_subtext2";
	public static final String COLUMN_subtext3= "_subtext3";
	public static final String COLUMN_subtext4= "_subtext4";
	public static final String COLUMN_subtext5= "_subtext5";
	public static final String COLUMN_subtext6= "_subtext6";
	public static final String COLUMN_subtext7= "_subtext7";
	public static final String COLUMN_subtext8= "_subtext8";
	public static final String COLUMN_subtext9= "_subtext9";
	public static final String COLUMN_subtext10= "_subtext10";

	//stock tables
	public static final String TABLE_STKRolls = "my_stk_rolls";

	//trolley

    	// Database creation sql statement
	public static final String DATABASE_Trolley = "create table if not exists "
            	+ TABLE_Trolley + "(" +
    				COLUMN_RECID + " INTEGER  primary key AUTOINCREMENT, "+
    				COLUMN_ScaleValue + " FLOAT ,"+
			        COLUMN_SizeItem + " VARCHAR(2)  ,"+
			        COLUMN_TileItem + " VARCHAR(2)  ,"+
			        COLUMN_DispatchItem + " VARCHAR(2)  ,"+
			        COLUMN_SizeCode + " VARCHAR(20) ,"+
			        COLUMN_DispatchID	 + " INT ,"+
			        COLUMN_FreeNOOFBOX + " INT ,"+
					COLUMN_GROUP + " VARCHAR(10) ,"+
    				COLUMN_EDITABLE + " VARCHAR(10) ,"+
    				COLUMN_ScaleLine + " VARCHAR(10) ,"+
    				COLUMN_ScaleItem + " VARCHAR(10) ,"+
    				COLUMN_ScaleType + " VARCHAR(10) ,"+
			        COLUMN_KIT_FUNCTION + " VARCHAR(10) ,"+
			        COLUMN_OrdItemUnits + " INTEGER ,"+
			        COLUMN_VarPromCount + " INTEGER ,"+
			        COLUMN_VarPromMulti + " INTEGER ,"+
			        COLUMN_SINGLES + " INTEGER ,"+
    				COLUMN_ONLAYBYE + " float ,"+
    				COLUMN_ONDISPATCH + " float ,"+
    				COLUMN_AVAILABLE + " float ,"+
    				COLUMN_OLD_PRICE + " float ,"+
    				COLUMN_OLD_EXCL + " float ,"+
    				COLUMN_OLD_INCL + " float ,"+
    				COLUMN_SplitRemQty + " float ,"+
				    COLUMN_PriceChange + " VARCHAR(10) ,"+
		            COLUMN_CO + " VARCHAR(10) ,"+
			        COLUMN_BRANCH + " VARCHAR(10) ,"+
    				COLUMN_AuthoriseCode+ " VARCHAR(50) ,"+
			        COLUMN_CHANGEPRICE + " VARCHAR(10) ,"+
    				COLUMN_BaseType + " VARCHAR(50) ,"+
    				COLUMN_BaseRef+ " VARCHAR(50) ,"+
    				COLUMN_BasePriceCode + " VARCHAR(50) ,"+
    				COLUMN_DEBDEALEXCL+ " float ,"+
    				COLUMN_DEBDEALINCL + " float ,"+
    				COLUMN_BasePrice+ " float ,"+
			        COLUMN_DispatchBox+ " INTEGER ,"+
			        COLUMN_DispatchBranch+ " VARCHAR(50) ,"+
    				COLUMN_QTYBalance + " float ,"+
    				COLUMN_QTYRETURNED + " float ,"+
    				COLUMN_SUPERVISOR+ " VARCHAR(50) ,"+
    				COLUMN_Supervisor2+ " VARCHAR(50) ,"+
    				COLUMN_FreeStockQty+ " float ,"+
    				COLUMN_FreePerQty+ " float ,"+
			        COLUMN_RebAvgAmnt+ " float ,"+
			        COLUMN_BINLOCATION+ " VARCHAR(50) ,"+
			        COLUMN_FreeStockCode+ " VARCHAR(20) ,"+
			        COLUMN_FreeLinkCode+ " VARCHAR(20) ,"+
			        COLUMN_FreeDescription01+ " VARCHAR(50) ,"+
			        COLUMN_PriceIncl+ " float ,"+
			        COLUMN_PriceExcl + " float ,"+
			        COLUMN_PRICE + " float ,"+
                    COLUMN_EXCL01 + " float ,"+
			        COLUMN_INCL01+ " float ,"+
			        COLUMN_PRICE01+ " float ,"+
			        COLUMN_VATRATE + " float ,"+
			        COLUMN_VATCODE + " VARCHAR(50) ,"+
			        COLUMN_MAX + " float ,"+
			        COLUMN_RebAmnt + " float ,"+
			        COLUMN_CostExcl + " float ,"+
			        COLUMN_CostIncl + " float ,"+
			        COLUMN_PromoIncl + " float ,"+
			        COLUMN_PromoExcl + " float ,"+
			        COLUMN_CUSTOM_VATRATE + " float ,"+
			        COLUMN_PROMOFROMQTY + " float ,"+
			        COLUMN_PROMOTOQTY + " float ,"+
			        COLUMN_DiscountValue + " float ,"+
                    COLUMN_Description1 + " VARCHAR(50) ,"+
                    COLUMN_Description2 + " VARCHAR(50)  ,"+
                    COLUMN_StockType + " VARCHAR(1),"+
                    COLUMN_StockCode + " VARCHAR(25),"+
                    COLUMN_Barcode + " VARCHAR(50)  ,"+
                    COLUMN_PriceCode + " VARCHAR(25)  ,"+
                    COLUMN_LinkCode + " VARCHAR(25) ,"+
                    COLUMN_WH + " VARCHAR(25)  ,"+
                    COLUMN_MUP + " float ,"+
                    COLUMN_GP + " float  ,"+
                    COLUMN_DiscP + " float  ,"+
                    COLUMN_DiscV + " float ,"+
			        COLUMN_MaxDiscP + " float ,"+
			        COLUMN_MaxDiscV + " float  ,"+
			        COLUMN_MinGP + " float  ,"+
			        COLUMN_Rounding + " VARCHAR(10)  ,"+
			        COLUMN_DiscountType+ " VARCHAR(25) ,"+
			        COLUMN_PromoType + " VARCHAR(25)  ,"+
                    COLUMN_Promo + " VARCHAR(25) ,"+
                    COLUMN_PromoCode + " VARCHAR(25)   ,"+
			        COLUMN_PROMONO + " VARCHAR(25)   ,"+
			        COLUMN_STATUS + " VARCHAR(1)  ,"+
			        COLUMN_PackSize + " VARCHAR(25) ,"+
			        COLUMN_PackUnit + " float  ,"+
			        COLUMN_PIN + " VARCHAR(100)  ,"+
			        COLUMN_PINTYPE + " VARCHAR(100)  ,"+
			        COLUMN_REFERENCE + " VARCHAR(100)  ,"+
			        COLUMN_SERIAL + " VARCHAR(100)  ,"+
			        COLUMN_PIN_Header + " VARCHAR(100)  ,"+
			        COLUMN_PIN_Body + " VARCHAR(100)  ,"+
			        COLUMN_PIN_Help + " VARCHAR(100)  ,"+
			        COLUMN_PIN_Footer + " VARCHAR(100)  ,"+
			        COLUMN_SALESREP + " VARCHAR(100)  ,"+
			        COLUMN_LINEVAT + " FLOAT  ,"+
			        COLUMN_LINETOTALEXCL + " FLOAT  ,"+
			        COLUMN_LINETOTALINCL + " FLOAT  ,"+
			        COLUMN_LINETOTALCOSTEXCL + " FLOAT  ,"+
			        COLUMN_LINETOTALCOSTINCL + " FLOAT  ,"+
			        COLUMN_PROFIT + " FLOAT  ,"+
			        COLUMN_AVGCOSTINCL + " FLOAT  ,"+
			        COLUMN_AVGCOSTEXCL + " FLOAT  ,"+
			        COLUMN_LINETOTAL + " FLOAT  ,"+
			        COLUMN_QTYDECIMAL + " INT  ,"+
			        COLUMN_COSTDECIMAL + " INT  ,"+
			        COLUMN_SELLDECIMAL + " INT  ,"+
			        COLUMN_QTYINVOICE + " FLOAT  ,"+
			        COLUMN_DEBDeal + " VARCHAR(100)  ,"+
			        COLUMN_SellBelow + " VARCHAR(100)  ,"+
			        COLUMN_TrueMiscItem + " VARCHAR(100)  ,"+
			        COLUMN_Dept + " VARCHAR(100)  ,"+
			        COLUMN_SubDept + " VARCHAR(100)  ,"+
			        COLUMN_SaleGroup + " VARCHAR(100)  ,"+
			        COLUMN_DIMENSIONS + " FLOAT  ,"+
			        COLUMN_DRCR + " VARCHAR(100)  ,"+
			        COLUMN_SQMBOX + " FLOAT  ,"+
			        COLUMN_TILESIZE + " VARCHAR(100)  ,"+
			        COLUMN_TILEGRADE + " VARCHAR(100)  ,"+
				    COLUMN_NOOFBOX + " INT  ,"+
					COLUMN_CASES + " FLOAT  ,"+
					COLUMN_PALETTES + " FLOAT  ,"+
			        COLUMN_WEIGHT + " FLOAT  ,"+
			        COLUMN_LINEWEIGHT + " FLOAT  ,"+
			        COLUMN_MiscGP + " FLOAT  ,"+
			        COLUMN_FreeQuantity + " float   ,"+
			        COLUMN_SPLITCODE +" INT   ,"+
			        COLUMN_LoyaltyPnts +" INT   ,"+
			        COLUMN_SplitQty +" INT   ,"+
			        COLUMN_SplitUnits +" INT   ,"+
			        COLUMN_SplitPriceExcl +" float   ,"+
			        COLUMN_SplitPriceIncl +" float   ,"+
			        COLUMN_PickQty +" float   ,"+
			        COLUMN_PickBox +" INT   ,"+
			        COLUMN_SerialTrack +"  VARCHAR(100)   ,"+
			        COLUMN_Variant +"  VARCHAR(100)   ,"+
			        COLUMN_SerialCount +" INT   ,"+
			        COLUMN_OnHand +" float   ,"+
                    COLUMN_NegativeQty +"  VARCHAR(100)   ,"+
    				COLUMN_FABRICGRAMSSQM +" FLOAT  ,"+
			        COLUMN_FABRICWIDTH +" FLOAT  ,"+
					COLUMN_FABRICGRAMSMETER +" FLOAT  ,"+
			        COLUMN_FABRICCOREWEIGHT +" FLOAT  ,"+
			        COLUMN_FABRICROLLS +" VARCHAR(100)  ,"+
			        COLUMN_COLORCODE +" VARCHAR(100)  ,"+
			        COLUMN_SIZECOLORGRP +" VARCHAR(100)  ,"+
			        COLUMN_SIZEGRPCODE +" VARCHAR(100)  ,"+
					COLUMN_FabricItem +" VARCHAR(1)  ,"+
    				COLUMN_Quantity +" float  ); "+


	"CREATE INDEX idx_"+TABLE_Trolley+" ON "+TABLE_Trolley+" ("+COLUMN_CO+","+COLUMN_BRANCH+","+COLUMN_GROUP+","+COLUMN_StockCode+","+COLUMN_LinkCode+","+COLUMN_Barcode+") "+
	"CREATE INDEX idx_"+TABLE_Trolley+"1 ON "+TABLE_Trolley+" ("+COLUMN_CO+","+COLUMN_BRANCH+","+COLUMN_GROUP+") "+
	"CREATE INDEX idx_"+TABLE_Trolley+"2 ON "+TABLE_Trolley+" ("+COLUMN_StockCode+","+COLUMN_LinkCode+","+COLUMN_Barcode+")";

	/**
	 * Group table: an AUTOINCREMENT id plus ten subtext fields and a title. onUpgrade leaves this
	 * table in place and its statement uses if not exists. A column added here therefore reaches
	 * only files created from scratch, not files that already hold the table.
	 */
	public static final String DATABASE_TrolleyGroup = "create table if not exists "
            	+ TABLE_Trolley_Group + "(" +
    				COLUMN_RECID + " INTEGER  primary key AUTOINCREMENT, "+
    				COLUMN_subtext1 + " VARCHAR(50) ," +
    				COLUMN_subtext2 + " VARCHAR(50) ," +
    				COLUMN_subtext3 + " VARCHAR(50) ," +
    				COLUMN_subtext4 + " VARCHAR(50) ," +
    				COLUMN_subtext5 + " VARCHAR(50) ," +
    				COLUMN_subtext6 + " VARCHAR(50) ," +
    				COLUMN_subtext7 + " VARCHAR(50) ," +
    				COLUMN_subtext8 + " VARCHAR(50) ," +
    				COLUMN_subtext9 + " VARCHAR(50) ," +
    				COLUMN_subtext10 + " VARCHAR(50) ," +
    				COLUMN_title + " VARCHAR(50) ); " +

	"CREATE INDEX idx_"+TABLE_Trolley_Group+" ON "+TABLE_Trolley_Group+" ("+COLUMN_subtext1+") "+
	"CREATE INDEX idx_"+TABLE_Trolley_Group+"1 ON "+TABLE_Trolley_Group+" ("+COLUMN_subtext1+","+COLUMN_subtext2+") "+
	"CREATE INDEX idx_"+TABLE_Trolley_Group+"2 ON "+TABLE_Trolley_Group+" ("+COLUMN_subtext1+","+COLUMN_subtext2+","+COLUMN_subtext3+");";
	
	/**
	 * Rolls table: an AUTOINCREMENT id, with company, branch, stock and link codes identifying the
	 * item and a roll number per row. Like the group table it survives onUpgrade. Schema changes
	 * here also reach fresh files only, and existing rows stay across version rises.
	 */
	public static final String DATABASE_STKRolls = "create table if not exists "
		    + TABLE_STKRolls + "("+
			COLUMN_RECID + " INTEGER primary key AUTOINCREMENT, "+
			COLUMN_CO + " VARCHAR(10) ,"+
		    COLUMN_BRANCH + " VARCHAR(10) ,"+
		    COLUMN_StockCode + " VARCHAR(25) ,"+
		    COLUMN_LinkCode + " VARCHAR(25) ,"+
		    COLUMN_ROLLNO + " INTEGER ,"+
		    COLUMN_ROLLQTY + " FLOAT ,"+
		    COLUMN_ROLLONHAND + " FLOAT ,"+
		    COLUMN_ROLLSTATUS + " VARCHAR(10) ,"+
		    COLUMN_GRVACCOUNT + " VARCHAR(50) ,"+
		    COLUMN_GRVNO + " INTEGER ,"+
		    COLUMN_GRVDATE + " VARCHAR(25) ,"+
		    COLUMN_SALETXTP + " VARCHAR(10) ,"+
		    COLUMN_SALEDOCNO + " VARCHAR(25) ,"+
		    COLUMN_SALEDATE + " VARCHAR(25) "+
		    "); " +
		    "CREATE INDEX idx_"+TABLE_STKRolls+" ON "+TABLE_STKRolls+" ("+COLUMN_CO+","+COLUMN_BRANCH+","+COLUMN_ROLLNO+") "+
		    "CREATE INDEX idx_"+TABLE_STKRolls+"1 ON "+TABLE_STKRolls+" ("+COLUMN_StockCode+","+COLUMN_LinkCode+")";

    /**
     * Passes a null cursor factory, so queries on this helper return the framework's default
     * cursors.
     */
    public db(Context context) {
   		// The name and version go to the framework, which compares the version with the one stored
   		// in the file each time the database is opened.
   		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


   	/**
   	 * Runs only when the file has no version yet; later opens skip it unless onUpgrade calls it
   	 * directly.
   	 */
   	@Override
    public void onCreate(SQLiteDatabase database) {
		database.execSQL("PRAGMA TEMP_STORE  = MEMORY");
		database.execSQL("PRAGMA CACHE_SIZE  = 100000");

		// No table references another, so the order of these three statements has no effect on the
		// result. Each create table uses if not exists, so when onUpgrade calls back into this
		// method the tables that still exist are left as they are.
		database.execSQL(DATABASE_Trolley);
		database.execSQL(DATABASE_TrolleyGroup);
		database.execSQL(DATABASE_STKRolls);
	}


    /**
     * Inside this method db is the parameter, not the class of the same name. oldVersion and
     * newVersion are not read. Any version rise, whether 7 to 8 or 3 to 8, takes the same path and
     * drops the trolley table with all its rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps the drop from failing on a file where the trolley table was never made.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Trolley);
        // Recreates the trolley table from the current definition. The group and rolls tables
        // already exist, so their create statements do nothing and their rows and earlier columns
        // remain.
        onCreate(db);
    }
}
