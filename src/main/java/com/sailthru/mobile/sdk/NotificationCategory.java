package com.sailthru.mobile.sdk;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification category (the payload's "category") and the action buttons its notifications get.
 */
public class NotificationCategory {
    private final String mId;
    private final List<a_2> mActions = new ArrayList<>();

    public NotificationCategory(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /** Adds a button; {@code intent} is the action's own intent (null: the notification's content intent). */
    public NotificationCategory addAction(String title, Intent intent) {
        mActions.add(new a_2(intent, title, mId, null));
        return this;
    }

    public Iterable<a_2> getActions() {
        return mActions;
    }

    /** An action: its own intent (a), title (b), category id (c) and remote input (d; null: tapping closes the notification). */
    public static class Action {
        public final Intent a;
        public final String b;
        public final String c;
        public final Object d;

        Action(Intent intent, String title, String category, Object remoteInput) {
            a = intent;
            b = title;
            c = category;
            d = remoteInput;
        }

        public Intent getIntent() {
            return a;
        }
    }

    public static class a_2 extends Action {
        a_2(Intent intent, String title, String category, Object remoteInput) {
            super(intent, title, category, remoteInput);
        }
    }
}
