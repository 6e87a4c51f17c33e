/*
 * Supplies pages for a tabbed search view: each position indexes the asset list held by
 * BasePagerAdapter, and each entry there is treated as a NavigationItemAsset. getItem builds a new
 * SearchResultsFragment for that entry, getPageTitle uses the entry's name whatever the selected
 * state, and tabs are drawn from the tab_item_view layout.
 */
package com.qualadex.android.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fragment.SearchResultsFragment;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * An Adapter used to display and navigate search results.
 */
public class SearchPagerAdapter extends BasePagerAdapter {

    public SearchPagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager,
                              @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fragmentManager, navigationItemAsset);
    }

    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view;
    }

    @Override
    public Fragment getItem(int position) {
        Debug.v(position);

        // A new fragment is created on every call; an entry at this position that is not a
        // NavigationItemAsset would throw ClassCastException.
        Fragment fragment = SearchResultsFragment.newInstance((NavigationItemAsset) getAssets().get(position));

        Debug.v("fragment: %s", fragment);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position, boolean selected) {
        return ((NavigationItemAsset) getAssets().get(position)).getName();
    }
}
