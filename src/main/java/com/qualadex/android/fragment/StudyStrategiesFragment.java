/*
 * Shows a study strategy's content in the content view provided by BaseStrategiesFragment, from
 * the strategy passed to newInstance.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A study strategy page.
 */
public class StudyStrategiesFragment extends BaseStrategiesFragment {

    public static StudyStrategiesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull StudyStrategyAsset strategyAsset,
                                                   boolean hasPrevious, boolean hasNext) {
        StudyStrategiesFragment fragment = new StudyStrategiesFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        // The pager position is always stored as 0 for a strategy page.
        fragment.setArguments(buildArguments(arguments, strategyAsset, 0, hasPrevious, hasNext));
        return fragment;
    }

    @Override
    public void updateView(int state) {
        // Nothing is drawn until the content view exists and mAsset is a StudyStrategyAsset;
        // otherwise the call does nothing.
        if (mContent != null && mAsset instanceof StudyStrategyAsset) {
            mContent.setContent(mAsset, ((StudyStrategyAsset) mAsset).getContent());
        }
    }
}
