/*
 * Shows the items of a trolley as RecyclerView rows built from the trolley_item_till layout. Each
 * row has an HTML detail block, a quantity column that can add an estimated tile count, and edit
 * and delete buttons. The owner passes in the list and registers the two click listeners through
 * the setters. A click hands the row's bound position to the matching listener. Binding runs
 * synchronously in onBindViewHolder, and any exception there is logged, leaving the row with
 * whatever was set before the failure.
 */
package com.solrinix.genstocktake.view.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genstocktake.R;

import java.util.List;

public class RecyclerTrolleyAdapter extends RecyclerView.Adapter<RecyclerTrolleyAdapter.CustomViewHolder> {

    /**
     * These fields are read by the button lambdas when a click happens, not when the row is bound,
     * so a listener set after binding still receives clicks from rows already on screen.
     */
    private EditClickListener editClickListener;
    private DeleteClickListener deleteClickListener;

    /**
     * Receives the clicked edit button and the adapter position the row was last bound for.
     */
    public interface EditClickListener {
        void onItemClick(View v, int position);
    }

    public interface DeleteClickListener {
        void onItemClick(View v, int position);
    }

    private final Context mContext;
    /**
     * Kept as passed in; getItemCount and binding read it directly, and a null list counts as zero
     * items.
     */
    private final List<TrolleyItem> feedItemList;

    /**
     * Constructor that allows the user to pass in the context and list of items.
     *
     * @param context the context
     * @param feedItemList the list of items
     */
    public RecyclerTrolleyAdapter(Context context, List<TrolleyItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout and create a view holder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trolley_item_till, null);
        // The layout is inflated with no parent, so its root layout params are dropped; these
        // params make the row fill the list width and wrap its content height.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder holder, final int position) {
        try {
            // An out-of-range position throws here, and the catch below logs it without touching
            // the row.
            final TrolleyItem feedItem = feedItemList.get(position);

            float quantity = feedItem.getQuantity();
            // Stays 0 unless the item has a tile size and NumberOfTiles returns a positive value,
            // which is what turns on the est. tiles suffix.
            float estTiles = 0.0f;

            String qtyStockcodeInfo = "";

            StringBuilder costProdInfo = new StringBuilder();
            String stockcode = feedItem.getStockCode();

            // Set the data with some html formatting to allow for bold text
            holder.edtQty.setText(Utils.fromHtml(qtyStockcodeInfo));
            StringBuilder strInfo = new StringBuilder();

            // A null description makes trim throw, and the row then ends with only the earlier
            // setText applied.
            strInfo.append("<b>").append(stockcode).append("</b> - ").append(feedItem.getDescription1().trim());
            strInfo.append("<br>SIZE:<b>").append(feedItem.getPackSize()).append("</b>");

            if(!feedItem.getBarcode().isEmpty()) {
                strInfo.append("<br>BARCODE:<b>").append(feedItem.getBarcode()).append("</b>");
            }

            // Show the "SizeCode"
            if(!feedItem.SizeCode.isEmpty()) {
                strInfo.append("<br/>SIZE CODE: <b>").append(feedItem.SizeCode).append("</b>");
            }

            if(!feedItem.FabricItem.isEmpty()) {
                // A flag of "Y" in any case shows YES, and any other non-empty value shows NO; for
                // example "n" shows NO, while an empty flag hides the line entirely.
                strInfo.append("<br/>FABRIC ITEM: <b>").append(feedItem.FabricItem.equalsIgnoreCase("Y") ? "YES" : "NO").append("</b>");

                // The core weight is shown only inside the FabricItem branch, so it needs a
                // non-empty flag (even "N") as well as a positive weight.
                if(feedItem.FABRICCOREWEIGHT > 0) {
                    strInfo.append("<br/>FABRIC CORE WEIGHT: <b>").append(Utils.formatWeight(feedItem.FABRICCOREWEIGHT)).append("</b>");
                }
            }

            if(!feedItem.SizeItem.isEmpty()) {
                strInfo.append("<br/>SIZE ITEM: <b>").append(feedItem.SizeItem.equalsIgnoreCase("Y") ? "YES" : "NO").append("</b>");
            }

            if(!feedItem.getTileItem().isEmpty()) {
                strInfo.append("<br/>TILE ITEM: <b>").append(feedItem.getTileItem().equalsIgnoreCase("Y") ? "YES" : "NO").append("</b>");
            }

            if(!feedItem.getTILESIZE().isEmpty()) {
                strInfo.append("<br/>TILE SIZE: <b>").append(feedItem.getTILESIZE()).append("</b>");

                // A positive result is multiplied by the item quantity; for example x = 12 with
                // quantity 3 gives estTiles 36, while x of 0 or less leaves estTiles at 0.
                int x = Utils.NumberOfTiles(feedItem.getSQMBOX(),feedItem.getTILESIZE(),"");
                if(x > 0){
                    estTiles = x * feedItem.getQuantity();
                }
            }

            // Shown whenever it is positive, whether or not a tile size is present.
            if(feedItem.getSQMBOX() > 0) {
                strInfo.append("<br/>SQMBOX: <b>").append(Utils.formatWeight(feedItem.getSQMBOX())).append("</b>");
            }

            if(feedItem.getWEIGHT() > 0) {
                strInfo.append("<br/>UNIT WEIGHT: <b>").append(Utils.formatWeight(feedItem.getWEIGHT())).append("</b>");
            }

            if(!costProdInfo.toString().isEmpty()) {
                strInfo.append("<br>");
                strInfo.append(costProdInfo);
            }

            holder.edtDesc.setText(Utils.fromHtml(strInfo.toString()));

            StringBuilder sCost = new StringBuilder();
            // The quantity uses formatDecimal, while the tile estimate below uses formatWeight.
            sCost.append(Utils.formatDecimal(quantity));

            // The estimate goes two line breaks below the quantity, for example a quantity of 3
            // followed by (est. tiles 36).
            if(estTiles > 0) {
                sCost.append("<br/><br/>").append("(est. tiles <strong>").append(Utils.formatWeight(estTiles)).append("</strong>)");
            }

            holder.edtCost.setText(Utils.fromHtml(sCost.toString()));

            // The lambda captures the position of this bind, so if items move without a rebind,
            // the listener gets the old position.
            holder.btnDelete.setOnClickListener(v -> deleteClickListener.onItemClick(v,position));
            holder.btnDelete.setVisibility(View.VISIBLE);
            holder.btnEdit.setOnClickListener(v -> editClickListener.onItemClick(v,position));
            holder.btnEdit.setVisibility(View.VISIBLE);

            holder.edtDesc.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.edtCost.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            holder.edtQty.setTextColor(mContext.getResources().getColor(R.color.colorBlack));


        } catch (Exception e) {
            // Because holders are recycled, a row that fails partway can show fields from this
            // item next to fields from the previous item.
            Log.e("RecyclerTrolleyAdapter", "onBindViewHolder", e);
        }
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Returns true only for stock type "M" or "X" in any case; any other type gives false, and so
     * does an exception such as a null stock type.
     */
    boolean IsItemEditable(TrolleyItem item){

        try {
            if (item.getStockType().equalsIgnoreCase("M") || item.getStockType().equalsIgnoreCase("X")) {
                return true;
            }

            if (!item.getChangeSelling().isEmpty()) {
                item.getChangeSelling();
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }

        return false;
    }


    public void setOnEditClickListner (EditClickListener editClickListener){
        this.editClickListener = editClickListener;
    }

    public void setOnDeleteClickListner (DeleteClickListener deleteClickListener){
        this.deleteClickListener = deleteClickListener;
    }

    /**
     * ViewHolder class that wraps the trolley item layout.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView edtCost;
        TextView edtDesc;
        TextView edtQty;
        ImageButton btnEdit,btnDelete;

        /**
         * The five views are looked up once per holder, so each rebind reuses them without
         * searching the view tree again.
         */
        CustomViewHolder(View view) {
            super(view);
            this.edtCost = (TextView) view.findViewById(R.id.txtCost);
            this.edtDesc = (TextView) view.findViewById(R.id.txtDesc);
            this.edtQty = (TextView) view.findViewById(R.id.txtQty);
            this.btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);
            this.btnEdit = (ImageButton) view.findViewById(R.id.btnEdit);
        }
    }
}
