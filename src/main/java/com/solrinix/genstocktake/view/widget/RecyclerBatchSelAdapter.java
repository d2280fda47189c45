/*
 * Shows stock-take batch headers as batch_card rows in a RecyclerView. Each row's title is the
 * batch number and details; its body lists the date, the company and branch when present, and the
 * extract selection. onBindViewHolder builds the body as HTML and wires two taps per row: the
 * whole row and its server button. Both taps go to the single ClickListener set through
 * setOnClickListner, together with the bound position.
 */
package com.solrinix.genstocktake.view.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.STKTakeHead;
import com.solrinix.genstocktake.R;

import java.util.List;

public class RecyclerBatchSelAdapter extends RecyclerView.Adapter<RecyclerBatchSelAdapter.CustomViewHolder> {
    private final List<STKTakeHead> feedItemList;
    /**
     * Every bound row's handlers read this field when tapped, not when bound. Replacing it
     * therefore redirects handlers already attached, and it must be set before the first tap.
     */
    private ClickListener clickListener;

    public RecyclerBatchSelAdapter(List<STKTakeHead> feedItemList) {
        this.feedItemList = feedItemList;
    }

    /**
     * onItemClick fires for a tap anywhere on the row, and onServerClick for the row's server
     * button. Both receive the position captured at bind time.
     */
    public interface ClickListener {
        void onItemClick(View v, int position);
        void onServerClick(View v, int position);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without a parent, so the params set next are what give the card full width
            // and wrap-content height.
            view = inflater.inflate(R.layout.batch_card, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder customViewHolder, int i) {
        STKTakeHead feedItem;

        try {
            feedItem = feedItemList.get(i);
            String sBatchNo = feedItem.BatchNo;

            StringBuilder sbMessage = new StringBuilder();
            // The date line is always present. CO and Branch lines follow only when non-empty, so
            // CO "01" with an empty Branch yields Date, CO and Extract Selection lines.
            sbMessage.append("Date. <b>")
                    .append(feedItem.BatchDate)
                    .append("</b><br>");

            if (!feedItem.CO.isEmpty()) {
                sbMessage.append("CO. <b>")
                        .append(feedItem.CO)
                        .append("</b><br>");
            }

            if (!feedItem.Branch.isEmpty()) {
                sbMessage.append("Branch. <b>")
                        .append(feedItem.Branch)
                        .append("</b><br>");
            }

            // Only "S", in either case, counts as criteria-based; any other value, empty included,
            // shows All.
            if (feedItem.ExtractSelection.equalsIgnoreCase("S")) {
                sbMessage.append("Extract Selection. <b>Criteria Used</b><br>");
            } else {
                sbMessage.append("Extract Selection. <b>All</b><br>");
            }

            customViewHolder.edtBody.setText(Utils.fromHtml(sbMessage.toString()));
            customViewHolder.edtTitle.setText(Utils.fromHtml(sBatchNo + " - <b>" + feedItem.Details + "<b>"));
            // Captured at bind time, so if rows move without a rebind the callbacks still report
            // this index.
            final int position = i;
            customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, position);
                }
            });
            customViewHolder.btnServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onServerClick(v, position);
                }
            });

        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Caches the title, body and server-button views, looked up once per inflated card.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView edtTitle;
        protected TextView edtBody;
        protected Button btnServer;

        public CustomViewHolder(View view) {
            super(view);
            this.edtTitle = (TextView) view.findViewById(R.id.txtTitle);
            this.edtBody = (TextView) view.findViewById(R.id.txtBody);
            this.btnServer = (Button) view.findViewById(R.id.btnServer);
        }

    }
}
