package com.sailthru.mobile.sdk;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification category (the payload's "category") and the action buttons its notifications get.
 */
public class NotificationCategory {
    private final String mId;
    private final List<Action> mActions = new ArrayList<>();

    public NotificationCategory(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /** Adds a button; {@code intent} is the action's own intent (null: the notification's content intent). */
    public NotificationCategory addAction(String title, Intent intent) {
        // Each action made here has no remote input and copies this category's id; buttons keep
        // the order of these calls.
        mActions.add(new Action(intent, title, mId, null));
        return this;
    }

    /**
     * Hands out the backing list itself, not a copy, in insertion order.
     */
    public Iterable<Action> getActions() {
        return mActions;
    }

    /** An action: its own intent, title, category id and remote input (null: tapping closes the notification). */
    public static class Action {
        public final Intent intent;
        public final String title;
        public final String category;
        public final Object remoteInput;

        Action(Intent intent, String title, String category, Object remoteInput) {
            this.intent = intent;
            this.title = title;
            this.category = category;
            this.remoteInput = remoteInput;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
