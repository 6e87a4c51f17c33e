package com.qualadex.android.adapter;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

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

    /** Gives each tab of the pager the adapter's custom view and its title, the current page's as selected. */
    static void setTabViews(@NonNull TabLayout tabLayout, @NonNull ViewPager viewPager, @NonNull NavigationAdapter adapter) {
        if (adapter.getTabCustomView() != 0) {
            for (int position = 0; position < tabLayout.getTabCount(); position++) {
                tabLayout.getTabAt(position).setCustomView(adapter.getTabCustomView())
                        .setText(adapter.getPageTitle(position, position == viewPager.getCurrentItem()));
            }
        }
    }
}
