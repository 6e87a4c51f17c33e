package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.TourHelper;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Base of the app's screens: the host activity as context, the navigation item from the arguments, the fragment and
 * loader managers, the toolbar title and the hook for a finished content sync.
 */
@SuppressWarnings("rawtypes")
public abstract class BaseFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {
    public static final String KEY_NAVIGATION_ITEM_ASSET = "key_navigation_item_asset";

    protected Context mContext;
    protected View mView;
    protected NavigationItemAsset mNavigationItemAsset;
    protected FragmentManager mFragmentManager;
    protected FragmentManager mChildFragmentManager;
    protected LoaderManager mLoaderManager;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected String mTitle;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mNavigationItemAsset = getArguments().getParcelable(KEY_NAVIGATION_ITEM_ASSET);
        }
        if (mNavigationItemAsset != null) {
            mTitle = mNavigationItemAsset.getName();
        }
        mFragmentManager = getParentFragmentManager();
        mChildFragmentManager = getChildFragmentManager();
        mLoaderManager = LoaderManager.getInstance(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getToolbarTitle() != null) {
            setToolbarTitle(getToolbarTitle());
        }
    }

    public abstract void updateView(int state);

    @Override
    public void onClick(View view) {
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }

    public void setFragment(@NonNull NavigationItemAsset navigationItemAsset) {
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    public void setToolbarTitle(@Nullable String title) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).setToolbarTitle(title);
        }
    }

    @Nullable
    public String getToolbarTitle() {
        return mTitle;
    }

    /**
     * Called by the host activity when a content sync has finished.
     */
    public void syncContentCompleted() {
    }

    /**
     * Removes the child fragments (a dashboard's widgets, a widget's sections), before those of a new load are added.
     */
    void removeChildFragments() {
        FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
        for (Fragment child : mChildFragmentManager.getFragments()) {
            transaction.remove(child);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the steps of a tour of this screen one after another, from {@code sequenceNumber}: TourHelper shows the
     * step that follows the last one the user has seen. Step n points at {@code targets[n]} (a view, or the tag of one)
     * with its default title and text, which the tour's config may replace.
     */
    protected void checkForTour(@NonNull @TourHelper.Tours String tour, int sequenceNumber, @NonNull Object[] targets,
                                @NonNull int[] titles, @NonNull int[] texts, @Nullable Object... params) {
        for (int step = sequenceNumber; step < targets.length && isResumed(); step++) {
            int next = step + 1;
            TourHelper.checkForTour(mContext, () -> checkForTour(tour, next, targets, titles, texts, params), tour, getString(titles[step]),
                    getString(texts[step]), mNavigationItemAsset, targets[step], false, step, params);
        }
    }
}
