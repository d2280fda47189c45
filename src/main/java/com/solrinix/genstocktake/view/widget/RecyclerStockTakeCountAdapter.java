/*
 * Lists stock-take count entries as trolley_item_till rows. Each row shows the units, a
 * description block with code, size code and barcode, and the counted quantity, along with delete
 * and edit buttons. onBindViewHolder hides both buttons, takes the entry, and posts the rest of
 * the fill to the main looper. The posted task sets the texts, attaches both handlers and only
 * then shows the buttons. Delete and edit taps go to separate listeners, each set through its own
 * setter and given the bound position.
 */
package com.solrinix.genstocktake.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.STKTakeCounts;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genstocktake.R;

import java.util.List;

public class RecyclerStockTakeCountAdapter extends RecyclerView.Adapter<RecyclerStockTakeCountAdapter.CustomViewHolder> {
    private final List<STKTakeCounts> feedItemList;
    private final Context mContext;
    /**
     * Both listener fields are read when a button is tapped, so each must be set before its button
     * can be pressed.
     */
    private DeleteClickListener deleteClickListener;
    private EditClickListener editClickListener;

    public RecyclerStockTakeCountAdapter(Context context, List<STKTakeCounts> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.trolley_item_till, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder customViewHolder, int i) {
        try {
            // Hidden first so a recycled row shows no buttons until the posted task has wired them
            // for this entry.
            customViewHolder.btnDelete.setVisibility(View.GONE);
            customViewHolder.btnEdit.setVisibility(View.GONE);

            final CustomViewHolder holder = customViewHolder;
            // The item is taken at bind time, so a list that shrinks before the row is filled
            // cannot move index i past its end.
            final STKTakeCounts takeCount = feedItemList.get(i);

            // The posted task runs as a later main-thread message, after this bind has already
            // returned.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Units are formatted with the weight formatter and prefixed with "Unit".
                    String sQty = "Unit "+ Utils.formatWeight(takeCount.UNITS);

                    StringBuilder sbMessage = new StringBuilder();
                    // A non-empty LINKCODE replaces STOCKCODE in the description block.
                    String sStockCode = takeCount.STOCKCODE;
                    if (!takeCount.LINKCODE.isEmpty()) {
                        sStockCode = takeCount.LINKCODE;
                    }

                    holder.edtQty.setText(Utils.fromHtml(sQty));

                    StringBuilder sb = new StringBuilder();

                    // The code is bold and the description is trimmed. With code "B2", description
                    // " Tap ", an empty size code and barcode "6001", the block reads "B2 - Tap"
                    // followed by a BARCODE line.
                    sb.append("<b>")
                            .append(sStockCode)
                            .append("</b> - ")
                            .append(takeCount.DESCRIPTION.trim());

                    if (!takeCount.SIZECODE.isEmpty()) {
                        sb.append("<br/>SIZE CODE: <b>")
                                .append(takeCount.SIZECODE)
                                .append("</b>");
                    }

                    if (!takeCount.BARCODE.isEmpty()) {
                        sb.append("<br>BARCODE:<b>")
                                .append(takeCount.BARCODE)
                                .append("</b>");
                    }

                    if (!sbMessage.toString().isEmpty()) {
                        sb.append("<br>")
                                .append(sbMessage);
                    }

                    holder.edtDesc.setText(Utils.fromHtml(sb.toString()));

                    // The counted quantity goes into the cost view, formatted as a decimal.
                    holder.edtCost.setText(Utils.fromHtml(Utils.formatDecimal(takeCount.COUNT_QTY)));

                    // Delete and edit both report this same index, each to its own listener.
                    final int position = i;

                    holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteClickListener.onItemClick(v, position);
                        }
                    });

                    // Both buttons become visible in the same message that wires them, so no tap
                    // can arrive between showing a button and attaching its handler.
                    holder.btnDelete.setVisibility(View.VISIBLE);
                    holder.btnEdit.setVisibility(View.VISIBLE);
                    holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editClickListener.onItemClick(v, position);
                        }
                    });

                    // Colours are reset on every bind so a reused row always ends with black text.
                    holder.edtDesc.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                    holder.edtCost.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                    holder.edtQty.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                }
            });
        } catch (Exception e) {
            e.fillInStackTrace();
            // The toast covers only failures before the post; errors inside the posted task are
            // not caught by this block.
            Toast.makeText(mContext,"Error:" +e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public int getItemCount() {
        return (null != feedItemList ? feedItemList.size() : 0);
    }

    /**
     * Returns true only for stock type M or X, matched in any case; any other type, or a thrown
     * exception, gives false.
     */
    boolean IsItemEditable(TrolleyItem trolleyItem) {
        boolean result = false;

        try {
            if (trolleyItem.getStockType().equalsIgnoreCase("M")
            || trolleyItem.getStockType().equalsIgnoreCase("X")) {
                result = true;
            } else {
                if (!trolleyItem.getChangeSelling().isEmpty()) {
                    trolleyItem.getChangeSelling().equalsIgnoreCase("N");
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return result;
    }

    public void setOnEditClickListner(EditClickListener onEditClickListner) {
        this.editClickListener = onEditClickListner;
    }

    public void setOnDeleteClickListner(DeleteClickListener deleteClickListner) {
        this.deleteClickListener = deleteClickListner;
    }

    /**
     * Holds the row's three text views and two image buttons, looked up once per inflated row.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView edtCost, edtDesc, edtQty;
        ImageButton btnDelete, btnEdit;

        CustomViewHolder(View view) {
            super(view);
            edtCost = (TextView) view.findViewById(R.id.txtCost);
            edtDesc = (TextView) view.findViewById(R.id.txtDesc);
            edtQty = (TextView) view.findViewById(R.id.txtQty);

            btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);
            btnEdit = (ImageButton) view.findViewById(R.id.btnEdit);
        }
    }

    /**
     * Delete and edit use separate one-method interfaces so each button can be routed to a
     * different handler.
     */
    public interface DeleteClickListener {
        void onItemClick(View v, int position);
    }

    public interface EditClickListener {
        void onItemClick(View v, int position);
    }
}
