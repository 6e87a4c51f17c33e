package com.sailthru.mobile.sdk.model;

import com.sailthru.mobile.sdk.enums.NotificationActionState;

/** A tapped notification action: its title, its category and whether it opens a screen. */
public class ActionTapped {
    private final String mTitle;
    private final String mCategory;
    private final NotificationActionState mActionState;

    public ActionTapped(String title, String category, NotificationActionState actionState) {
        mTitle = title;
        mCategory = category;
        mActionState = actionState;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCategory() {
        return mCategory;
    }

    public NotificationActionState getActionState() {
        return mActionState;
    }
}
