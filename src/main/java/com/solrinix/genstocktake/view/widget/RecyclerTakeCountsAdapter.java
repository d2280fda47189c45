package com.solrinix.genstocktake.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.STKTakeCounts;
import com.solrinix.genstocktake.R;

import java.util.List;

/**
 * Adapter for displaying stock take counts in a RecyclerView.
 */
public class RecyclerTakeCountsAdapter extends RecyclerView.Adapter<RecyclerTakeCountsAdapter.CustomViewHolder> {

    private final Context    mContext;
    private final List<STKTakeCounts> feedItemList;

    /**
     * Constructor that allows the user to pass in the context and list of items.
     *
     * @param context the context
     * @param feedItemList the list of items
     */
    public RecyclerTakeCountsAdapter(Context context, List<STKTakeCounts> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflate the layout and create a view holder.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.summary_item, null);
        // The row is inflated with no parent, so it gets no layout params from a container; these
        // make it span the list's width and fit its height to the text.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder customViewHolder, final int i) {
        try {
            // The try covers taking the item at position i and posting. The posted block runs
            // later on the main thread, outside this try, with the item taken here.
            final STKTakeCounts feedItem = feedItemList.get(i);
            Handler mainHandler = new Handler(Looper.getMainLooper());

            // Bind the item on the main thread.
            mainHandler.post(() -> {

                // The counted quantity, not a cost, is what fills the txtCost view.
                final float quantity = feedItem.COUNT_QTY;

                String qtyStockcodeInfo = "Units <b>" + Utils.formatWeight(feedItem.UNITS) + "</b>";

                StringBuilder costProdInfo = new StringBuilder();

                // Set the data with some html formatting to allow for bold text
                String stockcode = feedItem.STOCKCODE ;

                // Display link code instead.
                if(!feedItem.LINKCODE.isEmpty()) {
                    // A non-empty LINKCODE always replaces STOCKCODE in the heading. LINKCODE,
                    // BARCODE, SIZECODE, COUNT_NAME and SCANNER_DTO must be non-null, as isEmpty
                    // is called on each.
                    stockcode = feedItem.LINKCODE;
                }

                customViewHolder.edtQty.setText(Utils.fromHtml(qtyStockcodeInfo));
                StringBuilder strInfo = new StringBuilder();

                // The first line is always "code - description" with the code in bold. Each
                // optional line below starts with its own break, so an empty field adds no blank
                // line.
                strInfo.append("<b>").append(stockcode).append("</b> - ").append(feedItem.DESCRIPTION.trim());

                if(!feedItem.BARCODE.isEmpty()) {
                    strInfo.append("<br>");
                    strInfo.append("BARCODE:<b>").append(feedItem.BARCODE).append("</b>");
                }

                // Show the "SizeCode"
                if(!feedItem.SIZECODE.isEmpty()) {
                    strInfo.append("<br/>");
                    strInfo.append("SIZE CODE: <b>").append(feedItem.SIZECODE).append("</b>");
                }

                strInfo.append("<br>");
                // Page is shown on every row, even when it is zero.
                strInfo.append("Page:<b>").append(feedItem.PageNo).append("</b>");

                if(!feedItem.COUNT_NAME.isEmpty()){
                    strInfo.append("<br>");
                    strInfo.append("Counter Name:<b>").append(feedItem.COUNT_NAME).append("</b>");
                }

                // Only a positive counter ID is shown; zero or a negative value leaves the line
                // out.
                if(feedItem.CounterID > 0){
                    strInfo.append("<br>");
                    strInfo.append("Counter ID:<b>").append(feedItem.CounterID).append("</b>");
                }

                if(!feedItem.SCANNER_DTO.isEmpty()){
                    strInfo.append("<br>");
                    strInfo.append("SCANNER DTO:<b>").append(feedItem.SCANNER_DTO).append("</b>");
                }

                if(!costProdInfo.toString().isEmpty()) {
                    strInfo.append("<br>");
                    strInfo.append(costProdInfo);
                }

                customViewHolder.edtDesc.setText(Utils.fromHtml(strInfo.toString()));
                customViewHolder.edtCost.setText(Utils.fromHtml(Utils.formatWeight(quantity)));


                // Colours are set on every bind because a recycled holder keeps whatever was last
                // applied to its views.
                customViewHolder.edtDesc.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                customViewHolder.edtCost.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                customViewHolder.edtQty.setTextColor(mContext.getResources().getColor(R.color.colorBlack));

            });


        } catch (Exception e) {
            e.fillInStackTrace();

            Toast.makeText(mContext, "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * ViewHolder class that wraps the summary item layout.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView edtCost;
        TextView edtDesc;
        TextView edtQty;

        /**
         * Views are looked up once per inflated row and cached for reuse.
         */
        CustomViewHolder(View view) {
            super(view);
            this.edtCost = (TextView) view.findViewById(R.id.txtCost);
            this.edtDesc = (TextView) view.findViewById(R.id.txtDesc);
            this.edtQty = (TextView) view.findViewById(R.id.txtQty);
        }
    }
}
