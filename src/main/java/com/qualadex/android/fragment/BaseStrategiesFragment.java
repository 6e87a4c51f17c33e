/*
 * Shows one strategy asset in a paged flow. It loads the asset through a loader keyed by
 * STRATEGY_LOADER and renders it into a ContentSmartView. The view is drawn once with
 * updateView(0) and again with updateView(STRATEGY_LOADER) after the loader replaces mAsset.
 * Loader ids other than STRATEGY_LOADER go to the base class.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.R;
import com.qualadex.android.loader.StrategyAssetLoader;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.ui.ContentSmartView;

/**
 * Displays Strategy content and logic to move between a series of Strategy Assets
 */
public abstract class BaseStrategiesFragment extends BasePagerLoaderFragment {

    /**
     * Loader id shared by initLoader, onCreateLoader and onLoadFinished to pick out the strategy
     * load.
     */
    private static final int STRATEGY_LOADER = 150;

    protected ContentSmartView mContent;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starting the loader here runs after onCreateView, so the views it updates already exist.
        mLoaderManager.initLoader(STRATEGY_LOADER, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch(id) {
            case STRATEGY_LOADER:
                // Loads by the current asset's id as a string, within the context of the
                // navigation item.
                loader = new StrategyAssetLoader(mContext, mNavigationItemAsset, String.valueOf(mAsset.getId()));
                break;
            default:
                loader = super.onCreateLoader(id, args);
                break;
        }

        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_strategy, container, false);

        /*  Setup Back and Next icons
            Not previous, nor next, indicates that there is only 1 Strategy Step
            No previous, indicates that this is the 1st Step.
            No Next, indicates that this is the last Step.  ( next button = done )
        */
            mContent = mView.findViewById(R.id.content);

            Button button = mView.findViewById(R.id.lbl_flip);
            button.setOnClickListener(this);
            ImageButton image = mView.findViewById(R.id.btn_previous);
            image.setOnClickListener(this);

            // The next arrow is always hidden. Moving forward goes through the flip button,
            // labelled next or done.
            mView.findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);
            if (!bHasPrevious) {
                image = mView.findViewById(R.id.btn_previous);
                image.setVisibility(View.INVISIBLE);
            }
        button.setText(bHasNext ? R.string.next : R.string.done);

        updateView(0);
        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch(loader.getId()) {
            case STRATEGY_LOADER:
                // Assign the new Asset.
                if (NavigationDestination.isExamStrategy(mNavigationItemAsset.getNavigationDestination())) {
                    // The cast matches the navigation destination. If the destination is neither
                    // kind, mAsset stays as it was, but the view is still refreshed.
                    mAsset = (ExamStrategyAsset)data;
                } else if (NavigationDestination.isStudyStrategy(mNavigationItemAsset.getNavigationDestination())) {
                    mAsset = (StudyStrategyAsset)data;
                }
                updateView(STRATEGY_LOADER);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }
}
