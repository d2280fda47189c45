/*
 * Adapts a list of sizes for a spinner-style view. Both the closed row and the drop-down rows show
 * each entry's size code in place of the item's toString text.
 */
package com.solrinix.genesis_core.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solrinix.genesis_core.model.STKMstSizes;

import java.util.List;

public class SpSizesAdapter extends ArrayAdapter<STKMstSizes> {
    private final int textViewId;

    public SpSizesAdapter(Context context, int layout, int textViewId, List<STKMstSizes> sizes, boolean unused) {
        super(context, layout, textViewId, sizes);
        this.textViewId = textViewId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return Label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return Label(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Sets the size code on the view with the id given at construction. The layout must contain
     * that id, or the lookup yields null and the call fails.
     */
    private View Label(View row, int position) {
        ((TextView) row.findViewById(textViewId)).setText(getItem(position).SizeCode);
        return row;
    }
}
