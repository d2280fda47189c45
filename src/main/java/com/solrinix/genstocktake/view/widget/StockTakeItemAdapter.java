/*
 * Shows TakeStockFile records in a list for selection. Each row shows the code with a bold
 * description, the pack size beneath it, and a select button. The owner sets a BtnClickListener,
 * which receives the row position when the button is pressed. Rows are recycled through
 * convertView and refilled on every getView call.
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
 * Custom adapter used in selecting a stock take item from a list.
 */
public class StockTakeItemAdapter extends BaseAdapter {
    private final Context context;
    private BtnClickListener onBtnClickListener;

    /**
     * Kept as passed in; getCount and getItem read it directly.
     */
    private final List<TakeStockFile> MyList;

    /**
     * Constructor
     *
     * @param context The context
     * @param list    The items to display as 2 line items.
     */
    public StockTakeItemAdapter(Context context, List<TakeStockFile> list) {
        this.context = context;
        MyList = list;
    }

    public int getCount() {
        return MyList.size();
    }

    public TakeStockFile getItem(int position) {
        return MyList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        try {

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // A trolley_item_row is inflated only when ListView offers no recycled row to
                // reuse.
                row = inflater.inflate(R.layout.trolley_item_row, null, false);
            }

            View viewMain = row.findViewById(R.id.viewMain);
            TextView header = row.findViewById(R.id.txtDesc);
            TextView subtext = row.findViewById(R.id.txtSub);
            final Button select = row.findViewById(R.id.btnSelect);

            final TakeStockFile item = getItem(position);

            // The listener is set again on every call, so a recycled row's button reports its new
            // position; the listener field itself is read when the click happens.
            select.setOnClickListener((v) -> {
                onBtnClickListener.OnBtnClickListener(v, position);
            });

            String stockcode = item.CODE;
            String description =  item.DESCRIPTION;
            String packSize = item.PACKSIZE;

            // Pack size fills the sub line, and the code with its bold description fills the
            // header.
            subtext.setText(Utils.fromHtml(packSize));
            header.setText(Utils.fromHtml(stockcode + " - <b>" +  description +"</b>"));

            // setPadding takes pixels, so this is 10 px on each side whatever the screen density.
            viewMain.setPadding( 10,10,10,10);

        }catch (Exception e){
            // If a lookup or field read throws, the row is returned as far as it was filled.
            e.fillInStackTrace();
        }

        return row;
    }

    public void setOnBtnClickListener (BtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    public interface BtnClickListener {
        void OnBtnClickListener(View view, int position);
    }
}
