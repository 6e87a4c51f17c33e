/*
 * Builds one horizontal profile row. The text takes all spare width, and the description, progress
 * spinner, info icon and chevron follow it in that order, each added hidden. setDescription
 * reveals the description and setProgressbar toggles the spinner. setNotification shows or hides
 * the two icons and wires taps to the given ItemNotification.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.fragment.UserProfileFragment;

/**
 * A profile row: its text, an optional description, a spinner while it works, an info icon and a chevron.
 * Tapping the row (when enabled) or the info icon goes to its {@link UserProfileFragment.ItemNotification}.
 */
public class ProfileSectionItem extends LinearLayout {

    private final TextView mText;
    private final TextView mDescription;
    private final ProgressBar mProgressBar;
    private final ImageView mInfo;
    private final ImageView mChevron;

    public ProfileSectionItem(@NonNull Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);

        mText = new TextView(context);
        // Zero width with weight 1 makes the text fill whatever the other views leave, which
        // pushes them to the right end.
        addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mDescription = add(new TextView(context));
        mProgressBar = add(new ProgressBar(context));
        mInfo = add(new ImageView(context));
        mInfo.setImageResource(android.R.drawable.ic_dialog_info);
        mChevron = add(new ImageView(context));
        mChevron.setImageResource(android.R.drawable.ic_media_play);
    }

    /**
     * Adds the view hidden and returns it with its own type, so each field can be created, stored
     * and hidden in one line.
     */
    private <T extends View> T add(T view) {
        view.setVisibility(GONE);
        addView(view);
        return view;
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setDescription(String description) {
        mDescription.setText(description);
        mDescription.setVisibility(VISIBLE);
    }

    public void setCustomColor(@ColorRes int color) {
        mText.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    public void setProgressbar(boolean show) {
        mProgressBar.setVisibility(show ? VISIBLE : GONE);
    }

    public void setNotification(@Nullable UserProfileFragment.ItemNotification notification, boolean enabled, boolean showChevron, boolean showInfo) {
        mChevron.setVisibility(showChevron ? VISIBLE : GONE);
        mInfo.setVisibility(showInfo ? VISIBLE : GONE);
        // With a null notification the icons still show or hide, but no listener is set, so any
        // listener set earlier stays in place.
        if (notification != null) {
            // When not enabled the whole row gets no tap handler, yet the info icon below still
            // does.
            if (enabled) {
                setOnClickListener(v -> notification.onItemSelected(this));
            }
            mInfo.setOnClickListener(v -> notification.onInfoSelected());
        }
    }
}
