package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

/**
 * The progress destination: the user's performance over the questions answered (of the item's category, or of all
 * for none), from the user's saved states.
 */
public class ProgressFragment extends BaseProgressFragment {
    private static final int LOADER_PROGRESS = 160;

    public static ProgressFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_progress, container, false);
        setUpPerformanceSection();
        mLoaderManager.initLoader(LOADER_PROGRESS, null, this);
        return mView;
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        return new PerformanceLoader(mContext, mNavigationItemAsset.getResourceId());
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        mCategoryInfoHolder = (CategoryInfoHolder) data;
        updateView(LOADER_PROGRESS);
    }

    @Override
    public void updateView(int state) {
        updatePerformanceSection();
    }

    /**
     * The totals of the user's answered questions: correct, incorrect and the time spent on them.
     */
    private static class PerformanceLoader extends AsyncTaskLoader<CategoryInfoHolder> {
        private final int mCategoryId;

        PerformanceLoader(@NonNull Context context, int categoryId) {
            super(context);
            mCategoryId = categoryId;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public CategoryInfoHolder loadInBackground() {
            UserAsset user = AssetHelper.loadUser(getContext(), UserHelper.getActiveUser(getContext()));
            if (user == null) {
                return null;
            }
            CategoryInfoHolder holder = new CategoryInfoHolder();
            for (FlashcardState state : AssetHelper.loadFlashcardStates(getContext().getContentResolver(), user, false, false)) {
                if (state.getCorrect() == null || (mCategoryId != 0 && state.getCategoryId() != mCategoryId)) {
                    continue;
                }
                if (state.getCorrect()) {
                    holder.allCorrectTotal++;
                } else {
                    holder.allIncorrectTotal++;
                }
                holder.allTime += state.getTimeInSeconds();
            }
            return holder;
        }
    }
}
