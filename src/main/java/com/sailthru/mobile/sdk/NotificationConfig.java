/*
 * Holds the SDK's notification settings: categories keyed by id, a list of extenders and a lazily
 * created default channel. The silencer, raw content intent and content intent builder getters
 * return null here.
 */
package com.sailthru.mobile.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How the SDK builds push notifications: default channel, categories with their actions, and the
 * app's optional silencer, content intent and extenders.
 */
public class NotificationConfig {
    private final Map<String, NotificationCategory> mCategories = new HashMap<>();
    private final List<NotificationCompat.Extender> mExtenders = new ArrayList<>();
    private NotificationChannel mDefaultChannel;

    public NotificationSilencer getSilencer() {
        return null;
    }

    public NotificationChannel getDefaultNotificationChannel() {
        // Created on the first call and reused, with id channel_default and default importance.
        // NotificationChannel needs API 26.
        if (mDefaultChannel == null) {
            mDefaultChannel = new NotificationChannel("channel_default", "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
        }
        return mDefaultChannel;
    }

    public boolean hasNotificationExtenders() {
        return !mExtenders.isEmpty();
    }

    public Iterable<NotificationCompat.Extender> getExtenders() {
        return mExtenders;
    }

    public void addCategory(NotificationCategory category) {
        // A category whose id is already present replaces the earlier one.
        mCategories.put(category.getId(), category);
    }

    public Map<String, NotificationCategory> getCategories() {
        // A read-only view: callers see later additions but cannot change the map.
        return Collections.unmodifiableMap(mCategories);
    }

    public Intent getRawContentIntent() {
        return null;
    }

    public ContentIntentBuilder getContentIntentBuilder() {
        return null;
    }
}
