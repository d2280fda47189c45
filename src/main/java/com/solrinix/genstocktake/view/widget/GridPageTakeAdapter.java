/*
 * Supplies grid cells for a list of ComboItem pages. Each cell is a page_card showing the item's
 * title in bold and a badge with a whole-number total read from the shared session database.
 * getView inflates a card only when no recycled view is passed. It then posts a task to the main
 * looper that runs the total query with five of the item's fields and fills both text views. If
 * that query or its formatting throws, the badge is hidden but the title is still set.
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

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genstocktake.R;

import java.util.List;

public class GridPageTakeAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so getCount and getItem always read the caller's current
     * list.
     */
    private final List<ComboItem> feedItemList;
    private final Context mContext;

    public GridPageTakeAdapter(Context context, List<ComboItem> feedItemList) {
        this.feedItemList = feedItemList;
        this.mContext = context;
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
        // Every row reports id 0, so nothing here tells rows apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid = convertView;
        try {
            // A recycled cell is reused as it is. Only a missing one is inflated, and with no
            // parent, so the layout's root params are not applied.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                grid = inflater.inflate(R.layout.page_card, null);
            }

            final TextView txtGridNo = (TextView) grid.findViewById(R.id.title);
            final TextView txtTotals = (TextView) grid.findViewById(R.id.badge);

            final ComboItem itemAttachedComboItem = getItem(position);
            // Posting defers the query and the text updates to a later main-thread message, so the
            // card is returned before its title and badge are filled.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The arguments are passed in this order: subtext2, subtext3, subtext6,
                        // subtext5 converted to an int, then subtext1.
                        float fTotal = GLOBAL_SESSION.myDB.getSTKTakePages_ItemsLocal(itemAttachedComboItem.subtext2,
                                itemAttachedComboItem.subtext3,
                                itemAttachedComboItem.subtext6,
                                Utils.String2Int(itemAttachedComboItem.subtext5),
                                itemAttachedComboItem.subtext1);
                        // Floor then round keeps the whole part as a long: 12.7 becomes 12.0 and
                        // then 12, while -0.5 becomes -1.
                        txtTotals.setText(Utils.fromHtml(String.valueOf(Math.round(Math.floor(fTotal)))));
                        txtTotals.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        // Hiding the badge on any failure stops a recycled cell from showing the
                        // previous row's count.
                        txtTotals.setVisibility(View.GONE);
                        ex.fillInStackTrace();
                    }
                    // This sits outside the inner try, so the title appears even when the total
                    // fails. It is wrapped in bold with a trailing line break.
                    txtGridNo.setText(Utils.fromHtml("<b>" + itemAttachedComboItem.title + "</b><br/>"));
                }
            });
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        return grid;
    }
}
