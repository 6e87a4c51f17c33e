/*
 * Reads push fields from the wrapped Bundle by fixed keys and derives integer ids for the Android
 * notification and its actions. The Bundle is held by reference, so setRemoteInputBundle writes
 * into the caller's Bundle.
 */
package com.sailthru.mobile.sdk;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push payload as a Bundle of strings: "title", "alert", "channel_id", "notification_id", "category",
 * "message_id", "deep_link" and "actions" (JSON: category id to {action title: URL}).
 */
public class NotificationBundle {
    private final Bundle mBundle;

    public NotificationBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public String getAlert() {
        return mBundle.getString("alert");
    }

    public String getTitle() {
        return mBundle.getString("title");
    }

    public String getChannelId() {
        return mBundle.getString("channel_id");
    }

    public String getNotificationId() {
        return mBundle.getString("notification_id");
    }

    public String getCategory() {
        return mBundle.getString("category");
    }

    public String getMessageIdFromPayload() {
        return mBundle.getString("message_id");
    }

    /**
     * Checks only that the key exists, so a deep_link entry with a null value still counts.
     */
    public boolean isDeepLinkNotification() {
        return mBundle.containsKey("deep_link");
    }

    public String getDeepLink() {
        return mBundle.getString("deep_link");
    }

    public JSONObject getActions() {
        String actions = mBundle.getString("actions");
        try {
            // Missing or malformed JSON both give null.
            return actions == null ? null : new JSONObject(actions);
        } catch (JSONException e) {
            return null;
        }
    }

    public int generateAndroidNotificationID() {
        String id = getNotificationId();
        // Without a notification_id, the title and alert are joined, e.g. "Hi|Sale", with null
        // parts written as "null", so identical payloads get the same id.
        return (id != null ? id : getTitle() + "|" + getAlert()).hashCode();
    }

    public int generateAndroidNotificationActionID(String actionTitle) {
        // Combines the notification id and the action title as String.hashCode combines parts,
        // giving each action title its own id. Int overflow simply wraps.
        return 31 * generateAndroidNotificationID() + actionTitle.hashCode();
    }

    public void setRemoteInputBundle(Bundle remoteInput) {
        mBundle.putBundle("remote_input", remoteInput);
    }
}
