package com.galdelix.s3photo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Drawer rows: each item's text with its icon on the left. iconIds must match items in order and
 * length.
 */
public class DrawerArrayAdapter extends ArrayAdapter<String> {
    private static final int ICON_PADDING_DP = 16;

    private int[] iconIds;

    public DrawerArrayAdapter(Context context, String[] items, int[] iconIds) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.iconIds = iconIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setCompoundDrawablesWithIntrinsicBounds(iconIds[position], 0, 0, 0);
        row.setCompoundDrawablePadding((int) (ICON_PADDING_DP * getContext().getResources().getDisplayMetrics().density));
        return row;
    }
}
