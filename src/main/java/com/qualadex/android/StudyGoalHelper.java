package com.qualadex.android;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;

import java.util.HashMap;

/**
 * The user's daily study goal (questions a day): an entry of the user's profile, offered where the profile
 * configuration has it.
 */
public final class StudyGoalHelper {
    private static final String STUDY_GOAL_COLUMN_NAME = "daily_study_goal";

    private StudyGoalHelper() {
    }

    /** @return the key of the study goal in the user's profile */
    @NonNull
    public static String getStudyGoalColumnName() {
        return STUDY_GOAL_COLUMN_NAME;
    }

    /** @return the profile configuration of the study goal, or null if the app offers none */
    @Nullable
    public static UserProfileConfigurationAsset getStudyGoalConfig(@NonNull Context context) {
        try (Cursor cursor = context.getContentResolver().query(DatabaseContract.UserProfileConfigurations.CONTENT_URI,
                UserProfileConfigurationAsset.PROJECTION, "user_profile_column_name=?", new String[]{STUDY_GOAL_COLUMN_NAME}, null)) {
            return cursor != null && cursor.moveToFirst() ? new UserProfileConfigurationAsset(cursor) : null;
        }
    }

    /** @return the signed-in user's daily study goal; 0 if he has set none */
    public static int getUserStudyGoal(@NonNull Context context) {
        try (Cursor cursor = context.getContentResolver().query(DatabaseContract.UserProfileStateEntries.CONTENT_URI,
                new String[]{"user_profile_states.value"}, "user_profile_states.user_id=? AND user_profile_states.key=?",
                new String[]{String.valueOf(UserHelper.getActiveUser(context)), STUDY_GOAL_COLUMN_NAME}, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return Integer.parseInt(cursor.getString(0));
            }
        } catch (NumberFormatException e) {
            Debug.w(e);
        }
        return 0;
    }

    /**
     * Saves the signed-in user's daily study goal in his profile and uploads it.
     *
     * @param source where the user set it (analytics value)
     */
    public static void setUserStudyGoal(@NonNull Context context, int studyGoal, @Nullable String source) {
        Debug.v("studyGoal: %d", studyGoal);
        UserProfileStateEntry entry = new UserProfileStateEntry();
        entry.setKey(STUDY_GOAL_COLUMN_NAME);
        entry.setValue(String.valueOf(studyGoal));
        AssetHelper.saveState(context, entry);
        SyncUtils.uploadUserProfileStates(context);

        HashMap<String, String> analyticsProperties = new HashMap<>();
        analyticsProperties.put(context.getString(R.string.property_study_goal), String.valueOf(studyGoal));
        analyticsProperties.put(context.getString(R.string.property_source_type), source);
        Analytics.getInstance().trackEvent(R.string.event_set_study_goal, analyticsProperties);
    }
}
