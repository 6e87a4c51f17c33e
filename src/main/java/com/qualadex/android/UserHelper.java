package com.qualadex.android;

import android.content.Context;

/**
 * The signed-in user.
 */
public final class UserHelper {

    private static final String PREFERENCES = "user";
    private static final String ACTIVE_USER = "active_user";
    private static final String UPGRADE_SCREEN_POPUP_VIEWED = "upgrade_screen_popup_viewed";

    private UserHelper() {
    }

    /**
     * @return the uid of the signed-in user, or null when nobody is signed in
     */
    public static String getActiveUser(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(ACTIVE_USER, null);
    }

    /**
     * Signs the user with this uid in, or signs out with null.
     */
    public static void setActiveUser(Context context, String userUid) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(ACTIVE_USER, userUid).apply();
    }

    /**
     * @return whether the upgrade screen has been shown to the user as a popup
     */
    public static boolean hasViewedUpgradeScreenPopup(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(UPGRADE_SCREEN_POPUP_VIEWED, false);
    }
}
