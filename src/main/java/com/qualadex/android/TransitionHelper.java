package com.qualadex.android;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TransitionAsset;
import com.qualadex.android.model.UserProfileStateEntry;

/**
 * The journey's transitions (product var "transitions", a JSON list of {@link TransitionAsset}): each names, per
 * classification, the questionnaire whose answers move the user on and the profile date and status fields that
 * belong to it. Only those fields may be edited in the profile.
 */
public final class TransitionHelper {

    private static TransitionHelper sInstance;

    private TransitionHelper() {
    }

    public static synchronized TransitionHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TransitionHelper();
        }
        return sInstance;
    }

    /**
     * @param fieldType "date" or "status"
     * @return whether a transition of the classification names the entry as its date or status field
     */
    public boolean isFieldEnabled(@NonNull Context context, @NonNull UserProfileStateEntry userProfileStateEntry,
                                  @NonNull String fieldType, @Nullable String classification) {
        String json = AssetHelper.loadProductVar(context, context.getString(R.string.transitions), null);
        if (json == null || classification == null) {
            return false;
        }
        for (TransitionAsset transition : new Gson().fromJson(json, TransitionAsset[].class)) {
            for (TransitionAsset.Questionnaire questionnaire : transition.questionnaires) {
                String field = "date".equals(fieldType) ? questionnaire.date_field : questionnaire.status_field;
                if (questionnaire.classifications != null && questionnaire.classifications.contains(classification)
                        && userProfileStateEntry.getKey().equals(field)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the classification questionnaire, whose answers set the journey's status.
     */
    public void startQuestionnaire(@NonNull Context context) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(NavigationDestination.QUESTIONNAIRE);
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }
}
