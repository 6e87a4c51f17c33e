/*
 * Gives a push notification the SDK's look as a NotificationCompat.Extender: the constructor keeps
 * the context, payload and config, and extend reads them when the builder applies it. extend sets
 * the app icon, title, alert text and auto-cancel, makes the tap broadcast the content intent,
 * then adds one button per action of the payload's category.
 */
package com.sailthru.mobile.sdk;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import app.session.PendingIntentFactory;

/**
 * The SDK's own look of a push notification: title, text, the tap broadcast as content intent and a
 * button for each action of the payload's category.
 */
public class NotificationExtender implements NotificationCompat.Extender {
    private final Context mContext;
    private final NotificationBundle mNotification;
    private final NotificationConfig mConfig;

    public NotificationExtender(Context context, NotificationBundle notification, NotificationConfig config) {
        mContext = context;
        mNotification = notification;
        mConfig = config;
    }

    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        // One factory builds the tap intent and each action intent from the same context and
        // config.
        PendingIntentFactory factory = new PendingIntentFactory(mContext, mConfig);
        builder.setSmallIcon(mContext.getApplicationInfo().icon)
                .setContentTitle(mNotification.getTitle())
                .setContentText(mNotification.getAlert())
                .setAutoCancel(true)
                .setContentIntent(factory.createTapBroadcast(mNotification.getBundle(), null));
        String category = mNotification.getCategory();
        // No category, or one the config lacks, leaves the notification without buttons.
        NotificationCategory notificationCategory = category == null ? null : mConfig.getCategories().get(category);
        if (notificationCategory != null) {
            for (NotificationCategory.Action action : notificationCategory.getActions()) {
                builder.addAction(0, action.title, factory.createActionBroadcast(action, mNotification.getBundle(), null));
            }
        }
        return builder;
    }
}
