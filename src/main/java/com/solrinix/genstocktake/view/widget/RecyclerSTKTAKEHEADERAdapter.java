/*
 * Lists stock-take header records as select_card rows. Each row is titled with its batch number
 * and a status icon, and its body gives the counter ID plus the counter name when present. Rows
 * are registered for the Activity's context menu when created. Each bound row keeps its index both
 * in a click handler and as the view's tag. A tap goes to the ClickListener set via
 * setOnClickListner with the bound position, and getItem maps that position back to the record.
 */
package com.solrinix.genstocktake.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.STKTakeHead;
import com.solrinix.genstocktake.R;

import java.util.List;

public class RecyclerSTKTAKEHEADERAdapter extends RecyclerView.Adapter<RecyclerSTKTAKEHEADERAdapter.CustomViewHolder> {
    private final List<STKTakeHead> feedItemList;
    /**
     * Used both to register rows for the context menu and to load the status drawables.
     */
    private final Context mContext;
    private ClickListener clickListener;

    public RecyclerSTKTAKEHEADERAdapter(Context context, List<STKTakeHead> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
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
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Registration needs an Activity, so with any other context rows are created without a
            // context menu.
            if (mContext instanceof Activity)
                ((Activity)mContext).registerForContextMenu(view);
        }

        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder customViewHolder, int i) {
        STKTakeHead feedItem;

        try {
            feedItem = feedItemList.get(i);

            StringBuilder sbMessage = new StringBuilder();
            sbMessage.append("Counter ID. <b>")
                    .append(feedItem.CounterID)
                    .append("</b><br>");

            // The counter ID line is always shown; the name line appears only when the name is
            // non-empty.
            if (!feedItem.CounterName.isEmpty()) {
                sbMessage.append("Counter Name. <b>")
                        .append(feedItem.CounterName)
                        .append("</b><br>");
            }

            customViewHolder.edtBody.setText(Utils.fromHtml(sbMessage.toString()));
            customViewHolder.edtTitle.setText(Utils.fromHtml("Batch No." + " <b>" + feedItem.BatchNo + "</b>"));

            // Defaults to the delete-bin icon. A Status of "9" switches it to the ok icon, while a
            // Status of "1" keeps the bin.
            Drawable imgUploaded = mContext.getResources().getDrawable(R.drawable.icons8_delete_bin_32px);

            if (feedItem.Status.equalsIgnoreCase("9")) {
                imgUploaded = mContext.getResources().getDrawable(R.drawable.ok_32px);
            }
            // Placed at the title's left edge at the drawable's own size, replacing whatever icon
            // a recycled row had.
            customViewHolder.edtTitle.setCompoundDrawablesWithIntrinsicBounds(imgUploaded, null, null, null);
            final int position = i;

            customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, position);
                }
            });
            // Stores the bound index as the row's tag, so code holding only the view can read back
            // its position.
            customViewHolder.itemView.setTag(i);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Returns the record at a position, such as one passed to onItemClick or read from a row's
     * tag; out-of-range positions fail in the list itself.
     */
    public STKTakeHead getItem(int position) {
        return feedItemList.get(position);
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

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
