/*
 * Shows the mastery version of the preferred-subscription screen: a carousel of benefit slides
 * above the pricing text and a become-a-member button. A single Timer drives the auto scrolling.
 * Each start schedules one task that, after five seconds, moves the carousel one slide forward on
 * the main thread, and when that scroll settles the scroll listener starts the next task. The loop
 * pauses while the user drags and stops on pause or destroy. Each time the carousel comes to rest,
 * and on resume, the centred slide is reported to analytics and saved on the navigation item
 * asset.
 */
package com.qualadex.android.fragment;

import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.adapter.PreferredPoModalSlidesAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PreferredPoModalSlide;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.Timer;
import java.util.TimerTask;

public class PreferredSubscriptionMasteryFragment extends BasePreferredSubscriptionFragment {

    /**
     * Milliseconds between a slide settling and the next automatic scroll.
     */
    private static final long AUTO_SCROLL_DELAY = 5000;

    /**
     * Set in setupAdditionalViews; onResume posts to it directly, so that setup must have run
     * before the fragment resumes.
     */
    private RecyclerView mRecyclerView;
    /**
     * Used by both the timer and analytics to know which slide is centred.
     */
    private GravitySnapHelper mGravitySnapHelper;

    /**
     * The one pending scroll task, replaced on every start; a cancelled TimerTask cannot be
     * scheduled again, so a new one is created each time.
     */
    private TimerTask mTimerTask;
    /**
     * One background thread shared by every task for the fragment's lifetime; once onDestroy
     * cancels it, nothing more can be scheduled on it.
     */
    private Timer mTimer = new Timer();

    private void benefitsModalAnalytics() {
        if (mRecyclerView != null) {
            // NO_POSITION means no slide is snapped yet, and in that case nothing is recorded.
            int currentSnappedPosition = mGravitySnapHelper.getCurrentSnappedPosition();
            if (currentSnappedPosition != RecyclerView.NO_POSITION) {
                PreferredPoModalSlidesAdapter adapter = (PreferredPoModalSlidesAdapter) mRecyclerView.getAdapter();
                // The same description goes into the navigation item's extra bundle and into the
                // shared analytics properties before the event is sent, and it stays in that map
                // for later events.
                if (adapter != null) {
                    // Get data for position
                    PreferredPoModalSlide data = adapter.getModalAtPosition(currentSnappedPosition);

                    // Description
                    String description = null;
                    if (data != null) {
                        // Only the slide's first line is reported; if no slide exists at that
                        // position, null is stored and sent.
                        description = data.line1;
                    }

                    // Save to the navigation item asset
                    mNavigationItemAsset.getExtraBundle().putString(mRecyclerView.getContext().getString(R.string.property_benefit_viewed), description);

                    // Description
                    mAnalyticsProperties.put(mRecyclerView.getContext().getString(R.string.property_description), description);

                    // Analytics
                    Analytics.getInstance().trackEvent(R.string.event_viewed_benefit, mAnalyticsProperties);
                }
            }
        }
    }

    public static PreferredSubscriptionMasteryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull PurchaseOrderAsset purchaseOrderAsset) {
        // Notify
        Debug.v();

        // Create fragment
        PreferredSubscriptionMasteryFragment fragment = new PreferredSubscriptionMasteryFragment();

        // Setup the bundle
        BasePreferredSubscriptionFragment.setArguments(fragment, navigationItemAsset, purchaseOrderAsset);

        // Return instance
        return fragment;
    }

    private void startAutoScrollTimer() {
        // Cancels any pending task first so that a restart does not leave two scrolls queued.
        stopAutoScrollTimer();
        Debug.v("Starting auto scroll timer");

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // run is called on the Timer thread, so the view is only touched inside post,
                // which runs on the main thread.
                if (mRecyclerView != null) {
                    // the list is scrolled on the main thread
                    mRecyclerView.post(() -> {
                        PreferredPoModalSlidesAdapter adapter = (PreferredPoModalSlidesAdapter) mRecyclerView.getAdapter();
                        if (adapter != null) {
                            int currentSnappedPosition = mGravitySnapHelper.getCurrentSnappedPosition();
                            // Moves to the next slide and wraps at the end: with 4 slides,
                            // position 3 becomes 4, equals the count and goes back to 0. With no
                            // snapped slide, NO_POSITION (-1) becomes 0.
                            currentSnappedPosition++;
                            if (currentSnappedPosition == adapter.getItemCount()) {
                                currentSnappedPosition = 0;
                            }
                            // When this scroll comes to rest, the listener sees SCROLL_STATE_IDLE
                            // and schedules the next step.
                            mRecyclerView.smoothScrollToPosition(currentSnappedPosition);
                        }
                    });
                }
            }
        };

        // One-shot schedule; the repetition comes from the scroll listener, not from the timer.
        mTimer.schedule(mTimerTask, AUTO_SCROLL_DELAY);
    }

    private void stopAutoScrollTimer() {
        if (mTimerTask != null) {
            Debug.v("Stopping auto scroll timer");
            // Only the task is cancelled; the Timer stays usable for the next start.
            mTimerTask.cancel();
        }
    }

    @Override
    public void onPause() {
        // No slide advances while the fragment is paused; onResume schedules a fresh task.
        super.onPause();

        // Stop the auto scroll timer
        stopAutoScrollTimer();
    }

    @Override
    public void onDestroy() {
        // Runs after onPause has already cancelled the task, and ends the shared thread for good.
        super.onDestroy();

        // End the timer's thread
        mTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start the auto scroll timer
        startAutoScrollTimer();

        // Analytics
        mRecyclerView.post(() -> {
            // Deferred with post so the snapped position is read on a later main-thread pass
            // rather than inside onResume itself.
            benefitsModalAnalytics();
        });
    }

    /**
     * The title is loaded as a product variable with the become-a-member string passed as its
     * default, and mRecyclerView is assigned here for all the carousel code that follows.
     */
    @Override
    void setupAdditionalViews() {
        // Customize the title if exists
        String title = AssetHelper.loadProductVar(mContext, getString(R.string.mastery_preferred_po_title), getString(R.string.become_a_member));
        ((TextView) mView.findViewById(R.id.title)).setText(title);

        // Setup the slides
        mRecyclerView = mView.findViewById(R.id.slides);
        // The benefit analytics reads the slides back from this adapter by their snapped position.
        mRecyclerView.setAdapter(new PreferredPoModalSlidesAdapter(mContext));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Idle restarts the countdown and reports the slide now centred. Dragging or
                // settling cancels the pending step, so an automatic scroll does not fire in the
                // middle of a swipe.
                switch (newState) {

                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Start the auto scroll timer
                        startAutoScrollTimer();

                        // Analytics
                        benefitsModalAnalytics();

                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // Stop the auto scroll timer
                        stopAutoScrollTimer();
                        break;

                }
            }
        });

        // Setup gravity snap helper
        mGravitySnapHelper = new GravitySnapHelper(Gravity.CENTER, true);
        // Snapping keeps one slide centred, and that slide is the position
        // getCurrentSnappedPosition reports to the timer and to analytics.
        mGravitySnapHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Unlike the standard screen, the button text is always become a member, and the details line
     * is never hidden; in the plain case it shows the membership price instead.
     */
    @Override
    void setupUIWithSubscriptionDetails(@NonNull SubscriptionHelper.Details details) {
        // Get intro pricing state
        boolean introPricing = !mPurchaseOrder.hideIntroPricing() && details.introPricePeriod != null;

        // Check if the user has a trial
        if (details.trialPeriod != 0) {
            // Free trial details
            String subscriptionDetails = getString(R.string.x_days_free, details.trialPeriod) + " ";
            // Same test as introPricing; it chooses the longer trial text when intro pricing
            // follows the trial.
            if (!mPurchaseOrder.hideIntroPricing() && details.introPricePeriod != null) {
                subscriptionDetails += getString(R.string.then_x_per_y_for_first_x_period_and_a_per_b_after_first_x_period,
                        details.skuDetails.getIntroductoryPrice(), details.introPriceCycles > 1 ? "/" + details.introPricePeriod : "", details.introDuration,
                        details.skuDetails.getPrice(), details.subscriptionPricePeriod, details.introDuration);
            } else {
                subscriptionDetails += getString(R.string.then_x_per_y,
                        details.skuDetails.getPrice(), details.subscriptionPricePeriod);
            }

            mSubscriptionDetails.setText(Html.fromHtml(subscriptionDetails));

            // Analytics
            mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_trial));
        } else {
            // Is introductory pricing available?
            if (introPricing) {
                // Intro pricing details
                mSubscriptionDetails.setText(getString(R.string.pay_x_today_then_y_per_z_after_first_a_period,
                        details.skuDetails.getIntroductoryPrice(), details.skuDetails.getPrice(), details.subscriptionPricePeriod, details.introDuration));

                // Analytics
                mAnalyticsProperties.put(getString(R.string.property_screen_type), getString(R.string.value_intro_pricing));
            } else {
                // No screen type is recorded for plain pricing; the text is shown as HTML like the
                // trial text.
                String description = getString(R.string.start_your_membership_just_x_per_y,
                        details.skuDetails.getPrice(), details.subscriptionPricePeriod);
                mSubscriptionDetails.setText(Html.fromHtml(description));
            }
        }

        // Start button
        mStartButton.setText(getString(R.string.become_a_member));
        mStartButton.setSelected(true);

        // Enable UI
        mStartButton.setEnabled(true);
    }

    @Override
    int getLayoutResourceId() {
        return R.layout.fragment_preferred_subscription_mastery;
    }

}
