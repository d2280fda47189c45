/*
 * Shows RFID scan results in a list, one row per stock record found. Each row shows the stock code
 * and description, the comma-joined roll numbers read from tags, the roll count, and an Add
 * button. The owner passes the list and sets a BtnClickListener, which receives the row position
 * when Add is pressed. RfidScanResult pairs the tag values with their matched stock record.
 */
package com.solrinix.genstocktake.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.TakeStockFile;
import com.solrinix.genstocktake.R;

import java.util.List;

/**
 * Custom adapter used in selecting items from a list.
 */
public class RfidResultsAdapter extends BaseAdapter {
    private final Context context;
    private BtnClickListener onBtnClickListener;

    /**
     * Kept as passed in, and getCount reads its size directly with no null check.
     */
    private final List<RfidScanResult> MyList;

    /**
     * Constructor
     *
     * @param context The context
     * @param list    The items to display as 2 line items.
     */
    public RfidResultsAdapter(Context context, List<RfidScanResult> list) {
        this.context = context;
        MyList = list;
    }

    public int getCount() {
        return MyList.size();
    }

    public RfidScanResult getItem(int position) {
        return MyList.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so ids change whenever the list is reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            // A recycled convertView is reused, and a new row is inflated only when none is given.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.select_item_button, null, false);
            }

            TextView title = row.findViewById(R.id.txtTitle);
            TextView body = row.findViewById(R.id.txtBody);
            final Button btnSelect = row.findViewById(R.id.btnSelect);

            RfidScanResult rfidScanResult = getItem(position);

            title.setText(Utils.fromHtml(rfidScanResult.stock.CODE + " - <b>" + rfidScanResult.stock.DESCRIPTION + "</b>"));

            // Show the rolls found.
            String rollNos = String.join(", ", rfidScanResult.tagValues);

            // For example, tag values R1 and R2 give Roll No(s): R1, R2 and Rolls Found: 2.
            body.setText(Utils.fromHtml("Roll No(s): <b>" + rollNos + "</b><br>Rolls Found: <b>" + rfidScanResult.rollCount() + "</b>"));

            btnSelect.setText("Add");
            // The listener field is read at click time, and the position is the one from this
            // getView call.
            btnSelect.setOnClickListener(v -> onBtnClickListener.OnBtnClickListener(v,position));

            return row;
        }catch (Exception ex){
            // On an exception, the row is returned as far as it was filled.
            ex.fillInStackTrace();
        }

        return row;
    }

    public void setOnBtnClickListener (BtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public interface BtnClickListener {
        void OnBtnClickListener(View view, int position);
    }

    /**
     * rollCount is the size of tagValues, so a tag value listed twice counts as two rolls.
     */
    public static class RfidScanResult {
        public final List<String> tagValues;
        public final TakeStockFile stock;


        public RfidScanResult(List<String> tagValues, TakeStockFile stock) {
            this.tagValues = tagValues;
            this.stock = stock;
        }

        public int rollCount(){
            return tagValues.size();
        }
    }
}
