/*
 * Lists stock items as plain text rows in a list view. Each row shows the bold stock code, with
 * its link code in brackets when there is one, then the description and the italic pack size.
 * Tapping a row hands the view and its position to one optional listener.
 */
package com.solrinix.genesis_core.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.StkMaster;

import java.util.List;

public class StockItemAdapter2 extends BaseAdapter {
    public interface OnBtnClickListener {
        void onClick(View v, int position);
    }

    private final Context context;
    private final List<StkMaster> items;
    private OnBtnClickListener listener;

    public StockItemAdapter2(Context context, List<StkMaster> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public StkMaster getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; anything else is replaced by a new
        // TextView.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setPadding(24, 24, 24, 24);
        StkMaster item = items.get(position);
        row.setText(Utils.fromHtml("<b>" + item.StockCode + (item.LinkCode.isEmpty() ? "" : " [" + item.LinkCode + "]")
                + "</b><br>" + item.Description1 + " <i>" + item.PackSize + "</i>"));
        // The listener is read at click time, so one set after the rows are bound still receives
        // clicks.
        row.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v, position);
        });
        return row;
    }
}
