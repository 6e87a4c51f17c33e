/*
 * Turns a list of assets into pager pages, choosing the fragment type for each asset by its
 * runtime class and, for flashcards, by whether the navigation item's destination is terminology.
 * Callers hand over the list through setAssets, and getCount and getItem then read that same list,
 * so positions index into whatever list was last set. Each page is built with its position and
 * with flags from hasPrevious and hasNext, checked against the current count. Page titles,
 * drawables and a custom tab view are not provided.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.fragment.ExamStrategiesFragment;
import com.qualadex.android.fragment.MnemonicsFragment;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.StudyStrategiesFragment;
import com.qualadex.android.fragment.TerminologyContainerFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.fragment.WebPageFragment;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.WebPageAsset;

import java.util.ArrayList;

public class AssetPagerAdapter extends FragmentPagerAdapter implements NavigationAdapter {
    public static final String KEY_INDEX = "key_index";
    public static final String KEY_NAV_NEXT = "key_nav_next";
    public static final String KEY_NAV_PREVIOUS = "key_nav_previous";

    protected FragmentManager mFragmentManager;
    protected Context mContext;
    protected NavigationItemAsset mNavigationItemAsset;
    /**
     * Starts empty, so getCount returns 0 and the pager asks for no pages before setAssets
     * supplies a list.
     */
    private ArrayList<? extends Asset> mAssets = new ArrayList<>();

    public AssetPagerAdapter(@NonNull Context context,
                             @NonNull FragmentManager fragmentManager,
                             @NonNull NavigationItemAsset navigationItemAsset) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state; neighbouring pages the pager keeps alive stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        Debug.v();
        mFragmentManager = fragmentManager;
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        Debug.v(position);
        // Fallback for an asset of none of the handled types: the pager gets an empty plain
        // Fragment rather than null, which getItem must not return.
        Fragment fragment = new Fragment();
        Asset asset = getAssets().get(position);
        if (asset instanceof FlashcardAsset) {
            // The same flashcard asset is shown two different ways depending on the navigation
            // item's destination, not on the asset itself.
            if (NavigationDestination.isTerminology(mNavigationItemAsset.getNavigationDestination())) {
                fragment = TerminologyContainerFragment.newInstance(
                        position,
                        mNavigationItemAsset,
                        (FlashcardAsset) asset,
                        hasPrevious(position),
                        hasNext(getCount(), position));
            } else {
                fragment = QuestionContainerFragment.newInstance(
                        position,
                        mNavigationItemAsset,
                        (FlashcardAsset) asset,
                        hasPrevious(position),
                        hasNext(getCount(), position));
            }
        } else if (asset instanceof MnemonicAsset) {
            // The factory methods differ in argument order: mnemonics and web pages take the
            // position before the flags, the two strategy fragments take no position, and the
            // topic fragment takes it last, so check each signature when adding a type.
            fragment = MnemonicsFragment.newInstance(
                    mNavigationItemAsset,
                    (MnemonicAsset) asset,
                    position,
                    hasPrevious(position),
                    hasNext(getCount(), position));
        } else if (asset instanceof WebPageAsset) {
            fragment = WebPageFragment.newInstance(
                    mNavigationItemAsset,
                    (WebPageAsset) asset,
                    position,
                    hasPrevious(position),
                    hasNext(getCount(), position));
        } else if (asset instanceof ExamStrategyAsset) {
            fragment = ExamStrategiesFragment.newInstance(
                    mNavigationItemAsset,
                    (ExamStrategyAsset) asset,
                    hasPrevious(position),
                    hasNext(getCount(), position));
        } else if (asset instanceof StudyStrategyAsset) {
            fragment = StudyStrategiesFragment.newInstance(
                    mNavigationItemAsset,
                    (StudyStrategyAsset) asset,
                    hasPrevious(position),
                    hasNext(getCount(), position));
        } else if (asset instanceof TopicAsset) {
            fragment = TopicFragment.newInstance(
                    mNavigationItemAsset,
                    (TopicAsset) asset,
                    hasPrevious(position),
                    hasNext(getCount(), position),
                    position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mAssets.size();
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
        // Positions are zero-based, so with a count of 5 the last page is 4 and 4 + 1 < 5 is
        // false; an empty list also gives false.
        return position + 1 < count;
    }

    @Override
    public boolean hasPrevious(int position) {
        Debug.v();
        // Only the first page, position 0, has no previous page.
        return position > 0;
    }

    @Override
    public void setAssets(@NonNull ArrayList<? extends Asset> assets) {
        // Keeps the caller's list itself, not a copy. A FragmentPagerAdapter keeps fragments it
        // has already created in the fragment manager and reuses them for their position instead
        // of calling getItem again.
        mAssets = assets;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ArrayList<? extends Asset> getAssets() {
        return mAssets;
    }
}
