/*
 * Decides whether and what onboarding tooltips to show the active user, using a JSON tour
 * configuration held in a product variable and a per-tour, per-user counter in default
 * SharedPreferences. checkForTour loads the user, selects the matching TourConfig with
 * getTourConfig, checks shouldDisplayTooltip, and hands the title and text to the activity's
 * CustomBaseLayout. The counter stores the last step number shown. A step displays only when it is
 * exactly one past that stored value, so steps must be recorded in order through updateUniqueKey;
 * clearUniqueKeys resets a tour. trackEvent reports a step only while it is still displayable, so
 * it must run before that step is recorded.
 */
package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.VisibleForTesting;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.CustomBaseLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourHelper {

    /**
     * Preference key filled with the tour name and the user id, e.g. question_bank and 42 give
     * "user_onboarding_tour_question_bank_user_42".
     */
    private static final String KEY_TOUR_X_USER_X = "user_onboarding_tour_%s_user_%s";
    /**
     * Classification key used in the JSON map when the user has no classification.
     */
    private static final String USER_CLASSIFICATION_DEFAULT = "default";

    /**
     * Filled by Gson, so field names must match the JSON keys. type is compared against the tour
     * name ignoring case, and category is consulted only for category_onboarding tours.
     */
    @VisibleForTesting
    public static class TourConfig {
        String type;
        int category;

        String title_1;
        String text_1;
        String title_2;
        String text_2;
        String title_3;
        String text_3;
        String title_4;
        String text_4;
        String title_5;
        String text_5;

        @Nullable
        public String getTitle(int sequenceNumber, @Nullable String defaultString) {
            Debug.v("sequenceNumber: %d, defaultString: %s", sequenceNumber, defaultString);
            String title = null;
            switch (sequenceNumber) {
                case 0: {
                    title = title_1;
                    break;
                }
                case 1: {
                    title = title_2;
                    break;
                }
                case 2: {
                    title = title_3;
                    break;
                }
                case 3: {
                    title = title_4;
                    break;
                }
                case 4: {
                    title = title_5;
                    break;
                }

            }
            if (!TextUtils.isEmpty(title)) {
                defaultString = title;
            }
            Debug.v("title: %s", defaultString);
            return defaultString;
        }

        @Nullable
        public String getText(int sequenceNumber, @Nullable String defaultString) {
            Debug.v("sequenceNumber: %d, defaultString: %s", sequenceNumber, defaultString);
            String text = null;
            switch (sequenceNumber) {
                case 0: {
                    text = text_1;
                    break;
                }
                case 1: {
                    text = text_2;
                    break;
                }
                case 2: {
                    text = text_3;
                    break;
                }
                case 3: {
                    text = text_4;
                    break;
                }
                case 4: {
                    text = text_5;
                    break;
                }

            }
            if (!TextUtils.isEmpty(text)) {
                defaultString = text;
            }
            Debug.v("text: %s", defaultString);
            return defaultString;
        }

        @NonNull
        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }

    /**
     * Source-only string constraint so lint flags tour arguments that are not one of these names.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({Tours.CATEGORY_ONBOARDING, Tours.QUESTION_BANK, Tours.TOPIC_BOOKMARKS})
    public @interface Tours {
        String CATEGORY_ONBOARDING = "category_onboarding";
        String QUESTION_BANK = "question_bank";
        String TOPIC_BOOKMARKS = "topic_bookmarks";
    }

    public static class Tags {
        public static final String TAG_QUESTION_PROGRESS_HOLDER = "tag_question_progress_holder";
        public static final String TAG_QUESTION_STATUS = "tag_question_status";
        public static final String TAG_CATEGORY_FILTER_DONT_KNOW = "tag_category_filters_dont_know";
        public static final String TAG_KNOW_TAGS = "tag_know_tags";
    }

    /**
     * Passed through to showUserOnboardingTip; this class never calls onDismiss itself.
     */
    public interface TourInterface {
        void onDismiss();
    }

    /**
     * Same as the full overload with no dismiss callback.
     */
    public static void checkForTour(@NonNull Context context, @NonNull String tour, @Nullable String title, @Nullable String text, @Nullable NavigationItemAsset navigationItemAsset, @Nullable Object tag, boolean disableTarget, int sequenceNumber, @Nullable Object... params) {
        Debug.v("tour: %s, title: %s, text: %s, sequenceNumber: %d, params: %s", tour, title, text, sequenceNumber, params == null ? null : Arrays.asList(params));
        checkForTour(context, null, tour, title, text, navigationItemAsset, tag, disableTarget, sequenceNumber, params);
    }

    /**
     * Does nothing unless the context is a BaseActivity with a custom base layout and the active
     * user can be loaded. Configured title and text override the passed-in defaults for this step.
     */
    public static void checkForTour(@NonNull Context context, @Nullable TourInterface tourInterface, @NonNull String tour, @Nullable String title, @Nullable String text, @Nullable NavigationItemAsset navigationItemAsset, @Nullable Object tag, boolean disableTarget, int sequenceNumber, @Nullable Object... params) {
        Debug.v("tour: %s, title: %s, text: %s, disableTarget: %b, sequenceNumber: %d, params: %s", tour, title, text, disableTarget, sequenceNumber, params == null ? null : Arrays.asList(params));
        if (context instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) context;
            CustomBaseLayout customBaseLayout = baseActivity.getCustomBaseLayout();
            if (customBaseLayout != null) {
                String userUid = UserHelper.getActiveUser(context);
                UserAsset user = AssetHelper.loadUser(context, userUid);
                if (user != null) {
                    TourConfig tourConfig = getTourConfig(user.getClassification(), tour, getTourConfigString(context));
                    if (tourConfig != null && shouldDisplayTooltip(context, tour, tourConfig, user.getId(), sequenceNumber, params)) {
                        String modifiedTitle = tourConfig.getTitle(sequenceNumber, title);
                        String modifiedText = tourConfig.getText(sequenceNumber, text);
                        customBaseLayout.showUserOnboardingTip(context, tourInterface, tourConfig, modifiedTitle, modifiedText, tag, disableTarget, navigationItemAsset, tour, user.getId(), sequenceNumber, params);
                    }
                }
            }
        }
    }

    /**
     * A null config never matches, and tours other than category_onboarding always match. For
     * category_onboarding the config's category must be positive, and either no params are given
     * or params[0] is an Integer equal to it. Example: category 5 matches params {5} but not {"5"}
     * or {6}.
     */
    private static boolean checkPropertyMatch(@NonNull String tour, @Nullable TourConfig tourConfig, @Nullable Object... params) {
        Debug.v();
        boolean propertyMatches = false;
        if (tourConfig != null) {
            propertyMatches = true;
            switch (tour) {
                case Tours.CATEGORY_ONBOARDING: {
                    propertyMatches = false;
                    int category = tourConfig.category;
                    if (category > 0) {
                        if (params == null || params.length == 0) {
                            propertyMatches = true;
                        } else {
                            if (params[0] instanceof Integer) {
                                if (category == ((Integer) params[0])) {
                                    propertyMatches = true;
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
        Debug.v("propertyMatches: %b", propertyMatches);
        return propertyMatches;
    }

    @SuppressLint("ApplySharedPref")
    public static void clearUniqueKeys(@NonNull Context context, @NonNull String tour, int userId) {
        Debug.v("tour: %s, userId: %d", tour, userId);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String key = String.format(KEY_TOUR_X_USER_X, tour, userId);
        editor.remove(key);
        editor.commit();
    }

    @Nullable
    public static TourConfig getTourConfig(@Nullable String userClassification, @NonNull String tour, @Nullable String json) {
        Debug.v("tour: %s userClassification: %s", tour, userClassification);
        if (TextUtils.isEmpty(userClassification)) {
            userClassification = USER_CLASSIFICATION_DEFAULT;
        }

        TourConfig desiredTourConfig = null;

        // NOTE: Any exception (including parsing errors) is ignored and no config is returned.
        try {
            // Gson returns null for null JSON, which leaves the result null.
            Map<String, List<TourConfig>> tourConfigMap = new Gson().fromJson(json, new TypeToken<Map<String, List<TourConfig>>>() {}.getType());
            if (tourConfigMap != null) {
                List<TourConfig> tourConfigList = tourConfigMap.get(userClassification);
                if (tourConfigList != null) {
                    for (TourConfig tourConfig : tourConfigList) {
                        if (tour.equalsIgnoreCase(tourConfig.type)) {
                            desiredTourConfig = tourConfig;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {}

        Debug.v("tourConfig: %s", desiredTourConfig);
        return desiredTourConfig;
    }

    /**
     * Checks only that a matching config exists and its properties match; the stored step counter
     * is not consulted.
     */
    public static boolean isTourEnabled(@NonNull Context context, @NonNull String tour, @Nullable Object... params) {
        Debug.v("tour: %s, params: %s", tour, params == null ? null : Arrays.asList(params));
        boolean isTourEnabled = false;
        String userUid = UserHelper.getActiveUser(context);
        UserAsset user = AssetHelper.loadUser(context, userUid);
        if (user != null) {
            TourConfig tourConfig = getTourConfig(user.getClassification(), tour, getTourConfigString(context));
            if (checkPropertyMatch(tour, tourConfig, params)) {
                isTourEnabled = true;
            }
        }
        Debug.v("isTourEnabled: %b", isTourEnabled);
        return isTourEnabled;
    }

    /**
     * Displays only the step right after the stored one.
     */
    public static boolean shouldDisplayTooltip(@NonNull Context context, @NonNull String tour, @Nullable TourConfig tourConfig, int userId, int sequenceNumber, @Nullable Object... params) {
        Debug.v("tour: %s, userId: %d, sequenceNumber: %d, params: %s", tour, userId, sequenceNumber, params == null ? null : Arrays.asList(params));
        boolean displayTooltip = false;
        if (checkPropertyMatch(tour, tourConfig, params)) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key reads as -1.
            int number = sharedPreferences.getInt(String.format(KEY_TOUR_X_USER_X, tour, userId), -1);
            Debug.v("number: %d", number);
            // Example: nothing stored gives -1 + 1 = 0, so only step 0 shows; after
            // updateUniqueKey stores 0, only step 1 shows.
            if (++number == sequenceNumber) {
                displayTooltip = true;
            }
        }
        Debug.v("displayTooltip: %b", displayTooltip);
        return displayTooltip;
    }

    /**
     * Sends the viewed-tour event only while the step is still due, so calling it after
     * updateUniqueKey for that step sends nothing. The reported step number is 1-based.
     */
    public static void trackEvent(@NonNull Context context, @NonNull final String tour, @NonNull TourConfig tourConfig, int userId, int sequenceNumber, @Nullable String title, @Nullable String text, @Nullable Object... params) {
        Debug.v("tour: %s, sequanceNumber: %d", tour, sequenceNumber);
        if (shouldDisplayTooltip(context, tour, tourConfig, userId, sequenceNumber, params)) {
            Map<String, String> map = new HashMap<>();
            map.put(context.getString(R.string.property_type), tour);
            map.put(context.getString(R.string.property_description), context.getString(R.string.value_ftux));
            map.put(context.getString(R.string.property_step_number), String.valueOf(sequenceNumber + 1));
            // Title and text are joined with a newline into one property value.
            map.put(context.getString(R.string.property_step_text), title + "\n" + text);

            Analytics.getInstance().trackEvent(R.string.event_viewed_tour, map);
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void updateUniqueKey(@NonNull Context context, @NonNull String tour, int userId, int sequenceNumber) {
        Debug.v("tour: %s, userId: %d, sequenceNumber: %d", tour, userId, sequenceNumber);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String key = String.format(KEY_TOUR_X_USER_X, tour, userId);
        editor.putInt(key, sequenceNumber);
        editor.commit();
    }

    @Nullable
    private static String getTourConfigString(@NonNull Context context) {
        // Returns null when the product variable is absent; getTourConfig then returns no config.
        return AssetHelper.loadProductVar(context, context.getString(R.string.mastery_tour_config_mobile), null);
    }
}
