/*
 * Builds an exam strategy page from its ExamStrategyAsset and fills the inherited content view
 * with the strategy's content text.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A exam strategy page.
 */
public class ExamStrategiesFragment extends BaseStrategiesFragment {

    public static ExamStrategiesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull ExamStrategyAsset strategyAsset,
                                                   boolean hasPrevious, boolean hasNext) {
        ExamStrategiesFragment fragment = new ExamStrategiesFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        // The index is 0 for every strategy page; only the neighbour flags differ.
        fragment.setArguments(buildArguments(arguments, strategyAsset, 0, hasPrevious, hasNext));
        return fragment;
    }

    @Override
    public void updateView(int state) {
        // Does nothing until mContent exists, or when the asset is not an ExamStrategyAsset.
        if (mContent != null && mAsset instanceof ExamStrategyAsset) {
            mContent.setContent(mAsset, ((ExamStrategyAsset) mAsset).getContent());
        }
    }
}
