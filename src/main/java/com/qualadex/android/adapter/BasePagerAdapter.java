/*
 * Common base for pagers that page through a list of assets: it holds the list, its count and the
 * previous and next checks, while subclasses supply the fragment for each position. It extends
 * FragmentStatePagerAdapter, which destroys pages that move out of range and keeps only their
 * saved state.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public abstract class BasePagerAdapter extends FragmentStatePagerAdapter implements NavigationAdapter {
    protected FragmentManager mFragmentManager;
    protected Context mContext;
    protected NavigationItemAsset mNavigationItemAsset;
    private ArrayList<? extends Asset> mAssets = new ArrayList<>();

    public BasePagerAdapter(@NonNull Context context,
                            @NonNull FragmentManager fragmentManager,
                            @NonNull NavigationItemAsset navigationItemAsset) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragmentManager = fragmentManager;
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    public int getCount() {
        return mAssets.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells the pager that no existing page keeps its place, so each
        // notifyDataSetChanged, from setAssets or refreshAdapter, removes the current pages and
        // builds them again from the list.
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position, boolean selected) {
        return null;
    }

    @Nullable
    @Override
    public Drawable getPageDrawable(int position, boolean selected) {
        return null;
    }

    @Override
    public int getTabCustomView() {
        return 0;
    }

    @Override
    public boolean hasNext(int count, int position) {
        Debug.v();
        // Zero-based: with a count of 5, position 4 has no next page.
        return position + 1 < count;
    }

    @Override
    public boolean hasPrevious(int position) {
        Debug.v();
        return position > 0;
    }

    @Override
    public void setAssets(@NonNull ArrayList<? extends Asset> assets) {
        // Keeps the caller's list itself, not a copy.
        mAssets = assets;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ArrayList<? extends Asset> getAssets() {
        return mAssets;
    }

    public void refreshAdapter() {
        // Refresh the Adapter to force a reload of the Fragments.
        notifyDataSetChanged();
    }
}
