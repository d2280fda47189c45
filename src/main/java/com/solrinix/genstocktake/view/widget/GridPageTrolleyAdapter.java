/*
 * Builds page_card grid cells for trolley groups. Each cell shows a ComboItem's title and a badge
 * with the whole-number total that the injected SQLliteDB returns for the item's subtext1. A card
 * is inflated only when no recycled view is passed. Its text is filled by a task posted to the
 * main looper, which runs after getView has returned the view. A failing total hides the badge,
 * but the title is still set from the item's title as HTML.
 */
package com.solrinix.genstocktake.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genstocktake.R;
import com.solrinix.genstocktake.control.SQLliteDB;

import java.util.List;

public class GridPageTrolleyAdapter extends BaseAdapter {
    private final List<ComboItem> feedItemList;
    private final Context mContext;
    /**
     * Database supplied by the caller; every badge query runs against this instance.
     */
    private final SQLliteDB myDB;

    public GridPageTrolleyAdapter(Context context, List<ComboItem> feedItemList, SQLliteDB db) {
        this.feedItemList = feedItemList;
        this.mContext = context;
        this.myDB = db;
    }

    @Override
    public int getCount() {
        return feedItemList.size();
    }

    @Override
    public ComboItem getItem(int i) {
        return feedItemList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid = convertView;

        try {
            // Only a missing view is inflated, without a parent; a recycled cell keeps its
            // existing children.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                grid = inflater.inflate(R.layout.page_card, null);
            }

            final TextView txtGridNo = (TextView) grid.findViewById(R.id.title);
            final TextView txtTotals = (TextView) grid.findViewById(R.id.badge);

            final ComboItem itemAttachedComboItem = getItem(position);
            Handler uiHandler = new Handler(Looper.getMainLooper());
            // The post runs as a later main-thread message, so the view returned below does not
            // yet carry this row's text when first handed back.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only subtext1 is used to pick the group here.
                        float fTotal = myDB.getTrolleyGroup_Items(itemAttachedComboItem.subtext1);
                        // Math.floor then Math.round keeps the whole part: 3.9 becomes 3.0 and
                        // then 3.
                        txtTotals.setText(Utils.fromHtml(String.valueOf(Math.round(Math.floor(fTotal)))));
                        txtTotals.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        // Hiding the badge keeps a recycled cell from showing another group's
                        // count.
                        txtTotals.setVisibility(View.GONE);
                        ex.fillInStackTrace();
                    }
                    // The title is parsed as HTML exactly as stored, with no added bold or line
                    // break.
                    txtGridNo.setText(Utils.fromHtml(itemAttachedComboItem.title));
                }
            });
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return grid;
    }
}
