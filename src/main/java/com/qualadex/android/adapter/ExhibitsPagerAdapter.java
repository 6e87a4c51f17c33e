/*
 * Supplies pager pages and tab titles from the asset list that BasePagerAdapter builds from a
 * NavigationItemAsset. For each position it casts the asset to BaseAsset. It then pairs that asset
 * with the navigation item in a new ExhibitFragment, and takes the tab title from it when it is an
 * ExhibitAsset or TopicAsset.
 */
package com.qualadex.android.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fragment.ExhibitFragment;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

public class ExhibitsPagerAdapter extends BasePagerAdapter {

    @Override
    public CharSequence getPageTitle(int position, boolean selected) {
        BaseAsset asset = (BaseAsset) getAssets().get(position);
        // The title stays null for any other asset type, and the selected flag does not change the
        // result.
        String title = null;
        if (asset instanceof ExhibitAsset) {
            title = ((ExhibitAsset) asset).getTitle();
        } else if (asset instanceof TopicAsset) {
            title = ((TopicAsset) asset).getTitle();
        }
        Debug.v("title: %s", title);
        return title;
    }

    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view;
    }

    public ExhibitsPagerAdapter(@NonNull Context context, @NonNull FragmentManager fm, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, fm, navigationItemAsset);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment, and position must fall within getAssets().
        return ExhibitFragment.newInstance(mNavigationItemAsset, (BaseAsset) getAssets().get(position));
    }
}
