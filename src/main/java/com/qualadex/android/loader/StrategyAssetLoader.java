/*
 * Loads one strategy by id on each start. The navigation item's destination decides whether the
 * exam strategies or the study strategies table is read and which asset class wraps the row. When
 * there is no cursor or no matching row the result is null.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Loads an exam strategy or a study strategy, as the navigation item's destination says, by its id.
 */
public class StrategyAssetLoader extends AsyncTaskLoader<BaseAsset> {
    private final NavigationItemAsset mNavigationItemAsset;
    /**
     * The id is matched as text against the id column of the chosen table.
     */
    private final String mId;

    public StrategyAssetLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull String id) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
        mId = id;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Nullable
    @Override
    public BaseAsset loadInBackground() {
        // One flag picks both the table and the asset class, so the row and its wrapper always
        // match.
        boolean exam = NavigationDestination.isExamStrategy(mNavigationItemAsset.getNavigationDestination());
        // A null projection asks for all columns of the row.
        try (Cursor cursor = getContext().getContentResolver().query(exam ? DatabaseContract.ExamStrategies.CONTENT_URI
                : DatabaseContract.StudyStrategies.CONTENT_URI, null, "id=?", new String[]{mId}, null)) {
            // A null cursor or no row gives a null result, so whoever receives it must handle
            // null.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return exam ? new ExamStrategyAsset(cursor) : new StudyStrategyAsset(cursor);
        }
    }
}
