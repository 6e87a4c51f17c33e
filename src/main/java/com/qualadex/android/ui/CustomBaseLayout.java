package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The root layout of every BaseActivity: the toolbar and the fragment container; tours show their tips over it.
 */
public class CustomBaseLayout extends CoordinatorLayout {
    private View mTip;

    public CustomBaseLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows one tip of a tour over the screen, under its target (a view, or the tag of a view; in the middle without
     * one), unless a tip is shown already. Closing it records that the user has seen this step and hands on to the
     * tour. With {@code disableTarget} the screen under the tip does not take taps while it is shown.
     */
    public void showUserOnboardingTip(@NonNull Context context, @Nullable TourHelper.TourInterface tourInterface, @NonNull TourHelper.TourConfig tourConfig,
                                      @Nullable String title, @Nullable String text, @Nullable Object tag, boolean disableTarget,
                                      @Nullable NavigationItemAsset navigationItemAsset, @NonNull String tour, int userId, int sequenceNumber,
                                      @Nullable Object... params) {
        Debug.v("tour: %s, sequenceNumber: %d, shown: %b", tour, sequenceNumber, mTip != null);
        if (mTip != null) {
            return;
        }
        TourHelper.trackEvent(context, tour, tourConfig, userId, sequenceNumber, title, text, params);

        View tip = LayoutInflater.from(context).inflate(R.layout.view_onboarding_tip, this, false);
        ((TextView) tip.findViewById(R.id.tip_title)).setText(title);
        ((TextView) tip.findViewById(R.id.tip_text)).setText(text);
        tip.setClickable(disableTarget);

        View target = tag instanceof View ? (View) tag : tag == null ? null : findViewWithTag(tag);
        View card = tip.findViewById(R.id.tip_card);
        ((FrameLayout.LayoutParams) card.getLayoutParams()).gravity = Gravity.CENTER;
        if (target != null) {
            // below a target in the upper half of the screen, above one in the lower half
            int[] targetLocation = new int[2];
            int[] location = new int[2];
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(location);
            int top = targetLocation[1] - location[1];
            boolean below = top + target.getHeight() / 2 < getHeight() / 2;
            ((FrameLayout.LayoutParams) card.getLayoutParams()).gravity = below ? Gravity.TOP : Gravity.BOTTOM;
            card.setTranslationY(below ? top + target.getHeight() : top - getHeight());
        }

        tip.findViewById(R.id.tip_button).setOnClickListener(view -> {
            removeView(tip);
            mTip = null;
            TourHelper.updateUniqueKey(context, tour, userId, sequenceNumber);
            if (tourInterface != null) {
                tourInterface.onDismiss();
            }
        });
        mTip = tip;
        addView(tip);
    }
}
