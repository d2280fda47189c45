/*
 * Shows stock master records as select_card rows for picking a stock item. Each title gives the
 * code and description, and the body gives the pack size. A non-empty LinkCode is shown in place
 * of StockCode. A tap on a row passes the view and the position captured at bind time to the
 * ClickListener set via setOnClickListner.
 */
package com.solrinix.genstocktake.view.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genstocktake.R;

import java.util.List;

public class RecyclerStockSelAdapter extends RecyclerView.Adapter<RecyclerStockSelAdapter.CustomViewHolder> {
    private final List<StkMaster> feedItemList;
    /**
     * Read when a row is tapped rather than when it is bound, so it may be set after binding but
     * must be set before the first tap.
     */
    private ClickListener clickListener;

    public RecyclerStockSelAdapter(List<StkMaster> feedItemList) {
        this.feedItemList = feedItemList;
    }

    public interface ClickListener {
        void onItemClick(View v, int position);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.select_card, null);
            // Inflated with no parent, so these params are what make the row span the width and
            // size to its content.
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder customViewHolder, int i) {
        StkMaster feedItem;

        try {
            feedItem = feedItemList.get(i);
            String sStockCode = feedItem.StockCode;
            // LinkCode wins when non-empty: StockCode "A100" with LinkCode "L7" shows "L7".
            if (!feedItem.LinkCode.isEmpty()) {
                sStockCode = feedItem.LinkCode;
            }
            // The pack size is written as given, in bold, followed by a line break.
            customViewHolder.edtBody.setText(Utils.fromHtml("Size. <b>" + feedItem.PackSize + "</b><br>"));
            customViewHolder.edtTitle.setText(Utils.fromHtml(sStockCode + " - <b>" + feedItem.Description1 + "<b>"));
            // The index used for this bind is handed to the listener unchanged.
            final int position = i;
            customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, position);
                }
            });

        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListner(RecyclerStockSelAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds the title and body text views, looked up once per inflated card.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView edtTitle;
        protected TextView edtBody;

        public CustomViewHolder(View view) {
            super(view);
            this.edtTitle = (TextView) view.findViewById(R.id.txtTitle);
            this.edtBody = (TextView) view.findViewById(R.id.txtBody);
        }
    }
}
