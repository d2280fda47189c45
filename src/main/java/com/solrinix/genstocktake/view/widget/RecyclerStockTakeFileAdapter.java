/*
 * Shows stock-take file records as select_card rows. Each is titled with the record's CODE and
 * description and has an HTML body listing only the attributes the record has. Size is always
 * listed. Type, stock code, link code, the fabric, size and tile flags, tile size with an
 * estimated tile count, units, weight and SQMBOX each appear only when present or positive. A tap
 * passes the bound position to the ClickListener set via setOnClickListner.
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
import com.solrinix.genesis_core.model.TakeStockFile;
import com.solrinix.genstocktake.R;

import java.util.List;

public class RecyclerStockTakeFileAdapter extends RecyclerView.Adapter<RecyclerStockTakeFileAdapter.CustomViewHolder> {
    private final List<TakeStockFile> feedItemList;
    /**
     * Single target for every row's tap, read at tap time, so setting a new one redirects handlers
     * already attached.
     */
    private ClickListener clickListener;

    public RecyclerStockTakeFileAdapter(List<TakeStockFile> feedItemList) {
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
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder customViewHolder, int i) {
        TakeStockFile feedItem;

        try {
            feedItem = feedItemList.get(i);
            // The title uses CODE whatever its type; STOCKCODE appears only in the body.
            String sStockCode = feedItem.CODE;

            StringBuilder sb = new StringBuilder();
            sb.append("Size. <b>")
                    .append(feedItem.PACKSIZE)
                    .append("</b><br>");

            // A null or empty CODETYPE hides both the type line and the stock code line.
            if (feedItem.CODETYPE != null && !feedItem.CODETYPE.isEmpty()) {
                sb.append("Type. <b>")
                        .append(feedItem.CODETYPE)
                        .append("</b><br>");

                // The stock code line needs a type other than STOCKCODE (in any case) and a
                // non-empty stock code. CODETYPE "BARCODE" with STOCKCODE "A1" shows both lines,
                // while CODETYPE "stockcode" shows only the type line.
                if (!feedItem.CODETYPE.equalsIgnoreCase("STOCKCODE")) {
                    if (feedItem.STOCKCODE != null && !feedItem.STOCKCODE.isEmpty()) {
                        sb.append("Stock Code. <b>")
                                .append(feedItem.STOCKCODE)
                                .append("</b><br>");
                    }
                }
            }

            if (!feedItem.LINKCODE.isEmpty()) {
                sb.append("Link Code. <b>")
                        .append(feedItem.LINKCODE)
                        .append("</b><br>");
            }

            // fabrics

            if (feedItem.FABRICITEM != null) {
                // A flag line appears whenever the flag is non-null. Only "Y", in any case, reads
                // YES; anything else, empty included, reads NO.
                sb.append("Fabric Item <b>")
                        .append(feedItem.FABRICITEM.equalsIgnoreCase("Y") ? "YES" : "NO")
                        .append("</b><br>");
            }

            if (feedItem.SIZEITEM != null) {
                sb.append("Size Item <b>")
                        .append(feedItem.SIZEITEM.equalsIgnoreCase("Y") ? "YES" : "NO")
                        .append("</b><br>");
            }

            if (feedItem.TILEITEM != null) {
                sb.append("Tile Item <b>")
                        .append(feedItem.TILEITEM.equalsIgnoreCase("Y") ? "YES" : "NO")
                        .append("</b><br>");
            }

            // The tile size is shown as given. The estimate is added only when NumberOfTiles,
            // given SQMBOX, the tile size and an empty third argument, returns more than zero.
            if (!feedItem.TILESIZE.isEmpty()) {
                sb.append("Tile Size <b>")
                        .append(feedItem.TILESIZE)
                        .append("</b><br>");

                int estTiles = Utils.NumberOfTiles(feedItem.SQMBOX, feedItem.TILESIZE, "");
                if (estTiles > 0) {
                    sb.append("Est. Tiles Per Box <b>")
                            .append(estTiles)
                            .append("</b><br>");
                }
            }

            // The units, weight and SQMBOX lines each need a value above zero, so zero or negative
            // values are left out.
            if (feedItem.UNITS> 0) {
                sb.append("Units <b>")
                        .append(feedItem.UNITS)
                        .append("</b><br>");
            }

            if (feedItem.WEIGHT> 0) {
                sb.append("Weight. <b>")
                        .append(Utils.formatWeight(feedItem.WEIGHT))
                        .append("</b><br>");
            }

            if (feedItem.SQMBOX> 0) {
                sb.append("SQMBOX. <b>")
                        .append(Utils.formatWeight(feedItem.SQMBOX))
                        .append("</b><br>");
            }

            customViewHolder.edtBody.setText(Utils.fromHtml(sb.toString()));
            customViewHolder.edtTitle.setText(Utils.fromHtml(sStockCode + " - <b>" + feedItem.DESCRIPTION + "<b>"));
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
        // A null list counts as zero rows.
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    public void setOnClickListner(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds the title and body views, looked up once per inflated card.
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
