package com.qualadex.android.ui;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Divider line between the rows of a vertical list (the theme's list divider).
 */
public class RecyclerViewListDivider extends DividerItemDecoration {

    public RecyclerViewListDivider(Context context) {
        super(context, VERTICAL);
    }
}
