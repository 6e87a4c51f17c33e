/*
 * Shows the user's performance totals. onCreateView sets up the inherited performance section and
 * starts a loader. In the background, the loader tallies the active user's flashcard states into a
 * CategoryInfoHolder. onLoadFinished stores that holder in the inherited mCategoryInfoHolder and
 * redraws the section.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.loader.BackgroundLoader;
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
        // The category id is read here, not inside the background lambda; 0 means every category.
        int categoryId = mNavigationItemAsset.getResourceId();
        return new BackgroundLoader<>(mContext, context -> loadPerformance(context, categoryId));
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Null when no active user could be loaded.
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
    private static CategoryInfoHolder loadPerformance(Context context, int categoryId) {
        // Without a loaded user the loader returns null.
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (user == null) {
            return null;
        }
        CategoryInfoHolder holder = new CategoryInfoHolder();
        for (FlashcardState state : AssetHelper.loadFlashcardStates(context.getContentResolver(), user, false, false)) {
            // Unanswered states (correct is null) are skipped, and so are other categories when a
            // category is set. For category 5 and states (5, correct, 30 s), (5, wrong, 20 s), (7,
            // correct, 10 s) and (5, unanswered), the totals are 1 correct, 1 incorrect and 50
            // seconds.
            if (state.getCorrect() == null || (categoryId != 0 && state.getCategoryId() != categoryId)) {
                continue;
            }
            if (state.getCorrect()) {
                holder.allCorrectTotal++;
            } else {
                holder.allIncorrectTotal++;
            }
            // Time adds up over correct and incorrect answers alike.
            holder.allTime += state.getTimeInSeconds();
        }
        return holder;
    }
}
