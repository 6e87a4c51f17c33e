/*
 * Stacks a bold title over profile rows in a vertical column padded 8dp top and bottom. The title
 * stays hidden until setTitle is called, and hasItems tells callers whether any row was added.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * A titled group of profile rows ({@link ProfileSectionItem}).
 */
public class ProfileSection extends LinearLayout {

    private final TextView mTitle;
    /**
     * Rows are counted apart from the children because the title is itself a child view, so
     * getChildCount never drops below one.
     */
    private int mItemCount;

    public ProfileSection(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);

        mTitle = new TextView(context);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setVisibility(GONE);
        addView(mTitle);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(VISIBLE);
    }

    public void addItem(@NonNull ProfileSectionItem item) {
        addView(item);
        mItemCount++;
    }

    public boolean hasItems() {
        return mItemCount > 0;
    }
}
