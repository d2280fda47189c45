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
import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genstocktake.R;

import java.util.List;

/**
 * Adapter for displaying take summaries in a RecyclerView.
 */
public class RecyclerTakeSummaryAdapter extends RecyclerView.Adapter<RecyclerTakeSummaryAdapter.CustomViewHolder> {

    private final Context    mContext;
    private final List<ComboItem> feedItemList;

    /**
     * Constructor that allows the user to pass in the context and list of items.
     *
     * @param context the context
     * @param feedItemList the list of items
     */
    public RecyclerTakeSummaryAdapter(Context context, List<ComboItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflate the layout and create a view holder.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.summary_item, null);
        // The row is inflated with no parent, so these params give it full width and content
        // height.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder customViewHolder, final int i) {
        try {
            // The try covers taking the item at position i and posting. The block runs later on
            // the main thread with the item taken here.
            final ComboItem feedItem = feedItemList.get(i);
            Handler mainHandler = new Handler(Looper.getMainLooper());

            // Bind the item on the main thread.
            mainHandler.post(() -> {

                // qty1 fills the txtCost view and qty2 is labelled as the adjusted quantity.
                float quantity = feedItem.qty1;

                String qtyStockcodeInfo = "Adjust. Qty: <b>" + Utils.formatWeight(feedItem.qty2) + "</b>";

                // Get the stock code
                String stockcode = feedItem.subtext1;
                String description = "";

                customViewHolder.edtQty.setText(Utils.fromHtml(qtyStockcodeInfo));
                StringBuilder strInfo = new StringBuilder();

                // subtext1 is the bold code and title the description. title must be non-null,
                // since it is trimmed.
                strInfo.append("<b>").append(stockcode).append("</b> - ").append(feedItem.title.trim());

                if(!description.isEmpty())
                    strInfo.append("<br>");

                customViewHolder.edtDesc.setText(Utils.fromHtml(strInfo.toString()));
                customViewHolder.edtCost.setText(Utils.fromHtml(Utils.formatWeight(quantity)));

                // Colours are reapplied on each bind because holders are recycled.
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
        // A null list gives zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * ViewHolder class that wraps the summary item layout.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView edtCost;
        TextView edtDesc;
        TextView edtQty;

        CustomViewHolder(View view) {
            super(view);
            this.edtCost = (TextView) view.findViewById(R.id.txtCost);
            this.edtDesc = (TextView) view.findViewById(R.id.txtDesc);
            this.edtQty = (TextView) view.findViewById(R.id.txtQty);
        }
    }
}
