/*
 * Builds the widget's list of navigation items recommended by a question's answers, keeping the
 * answers' sort order. Each answer row yields an item id. That item is loaded, swapped for its
 * copy from its group's ownership-aware list, optionally given counts, and appended. The new list
 * replaces the list held in mData only when the two differ, and refreshViews tells the caller
 * whether that happened.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * The navigation items that the answers of a (questionnaire) question recommend, in the answers' order.
 */
public class WidgetRecommendedQueueLoader extends WidgetLoader {
    private final int mQuestionId;
    private final boolean mIncludeNavItemCounts;

    public WidgetRecommendedQueueLoader(@NonNull Context context, int questionId, boolean includeNavItemCounts) {
        super(context, 0, includeNavItemCounts);
        mQuestionId = questionId;
        mIncludeNavItemCounts = includeNavItemCounts;
    }

    @Nullable
    @Override
    public Data loadInBackground() {
        Context context = getContext();

        ArrayList<NavigationItemAsset> recommended = new ArrayList<>();
        // Only this question's answers that point at a navigation item (id above zero) are read,
        // ordered by sort_order, and the single column returned is that item id.
        try (Cursor cursor = context.getContentResolver().query(DatabaseContract.Answers.CONTENT_URI, new String[]{"navigation_item_id"},
                "flashcard_id=? AND navigation_item_id>0", new String[]{String.valueOf(mQuestionId)}, "sort_order")) {
            // A null cursor ends the loop at once and try-with-resources skips closing a null
            // resource, so the result is then an empty list.
            while (cursor != null && cursor.moveToNext()) {
                NavigationItemAsset navigationItemAsset = AssetHelper.loadNavigationItem(context.getContentResolver(), cursor.getString(0));
                if (navigationItemAsset != null) {
                    // with its ownership, as its group's items have it
                    for (NavigationItemAsset groupItem : AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context,
                            navigationItemAsset.getNavigationGroupId(), null)) {
                        // The loop has no break, so if more than one group item matched the id,
                        // the last match would be the one kept.
                        if (groupItem.getId() == navigationItemAsset.getId()) {
                            navigationItemAsset = groupItem;
                        }
                    }
                    if (mIncludeNavItemCounts) {
                        AssetHelper.setNavItemCounts(context, navigationItemAsset);
                    }
                    recommended.add(navigationItemAsset);
                }
            }
        }

        // List equality compares element by element in order, so a mere reordering also counts as
        // a change; when nothing changed, the previously held list object is kept.
        mData.refreshViews = !recommended.equals(mData.navigationItemAssets);
        if (mData.refreshViews) {
            mData.navigationItemAssets = recommended;
        }
        return mData;
    }
}
