/*
 * Builds the search screen as tabs: it looks up the navigation group named SEARCH, loads that
 * group's items as the tab list, and hands them to a SearchPagerAdapter that makes each page. The
 * ViewPager takes the adapter, and the TabLayout is bound to it before NavigationAdapter sets the
 * tab views. The tabs are built once per view creation, and updateView has nothing to refresh.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.adapter.NavigationAdapter;
import com.qualadex.android.adapter.SearchPagerAdapter;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The search screen: a tab per item of the "search" navigation group, each a SearchResultsFragment.
 */
public class SearchFragment extends BaseFragment {

    public static SearchFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        SearchFragment fragment = new SearchFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_search, container, false);

        // Starts as an empty list, so a missing search group gives a pager with no tabs rather
        // than a null list.
        ArrayList<NavigationItemAsset> tabs = new ArrayList<>();
        NavigationGroupAsset group = AssetHelper.loadNavigationGroupByName(mContext.getContentResolver(), NavigationDestination.SEARCH);
        if (group != null) {
            tabs = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(mContext, group.getId(), null);
        }

        // The child fragment manager makes the result pages nested fragments of this screen, and
        // this screen's navigation item is handed to the adapter.
        SearchPagerAdapter adapter = new SearchPagerAdapter(mContext, mChildFragmentManager, mNavigationItemAsset);
        adapter.setAssets(tabs);
        ViewPager viewPager = mView.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = mView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager has created one tab per adapter page.
        NavigationAdapter.setTabViews(tabLayout, viewPager, adapter);

        return mView;
    }

    /**
     * Nothing to redraw here; the content lives in the child pages.
     */
    @Override
    public void updateView(int state) {
    }
}
