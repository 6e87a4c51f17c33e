package com.qualadex.android.adapter;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.Asset;

import java.util.ArrayList;

/**
 * A pager of assets as its host shows it: the tabs (title, drawable or a custom tab view) and the
 * previous/next navigation through the pages.
 */
public interface NavigationAdapter {

    @Nullable
    CharSequence getPageTitle(int position, boolean selected);

    @Nullable
    Drawable getPageDrawable(int position, boolean selected);

    /**
     * @return the layout of a tab's custom view, or 0 for the standard tab
     */
    int getTabCustomView();

    boolean hasNext(int count, int position);

    boolean hasPrevious(int position);

    void setAssets(@NonNull ArrayList<? extends Asset> assets);

    @NonNull
    ArrayList<? extends Asset> getAssets();
}
