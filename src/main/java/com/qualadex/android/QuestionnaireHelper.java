/*
 * Builds the navigation item that sends a user without a classification to the questionnaire;
 * users who already have one get null, meaning no questionnaire step.
 */
package com.qualadex.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

/**
 * The classification questionnaire: a user with no classification yet still has to answer it.
 */
public final class QuestionnaireHelper {

    private QuestionnaireHelper() {
    }

    @Nullable
    public static NavigationItemAsset getQuestionnaireNavigationItem(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v("classification: %s", user.getClassification());
        // TextUtils.isEmpty treats both a null and an empty classification as missing, so either
        // case yields the questionnaire item.
        if (!TextUtils.isEmpty(user.getClassification())) {
            return null;
        }
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(NavigationDestination.QUESTIONNAIRE);
        return navigationItemAsset;
    }
}
