package com.qualadex.android;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * What the splash loader found out at start-up; SplashActivity routes on it.
 */
public class SplashLoaderResults {
    /** The questionnaire the user still has to answer (Mastery apps), or null. */
    public NavigationItemAsset questionnaireNavigationItem;
    /** The user's certifications need a sync that is overdue: the app must go online first. */
    public boolean requiresOnlineConnection;
    /** Show the upgrade screen once (second or later open, popup not seen yet, highest plan free). */
    public boolean showUpgrade;
    /** A message handed in with the start ("user_action"), or null. */
    public String message;
}
