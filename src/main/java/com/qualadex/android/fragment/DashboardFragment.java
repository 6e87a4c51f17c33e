/*
 * Builds the home screen: a pager of banners (the trial header and in-app messages) above a
 * container of child widget fragments, one for each dashboard widget row the content provider
 * returns, in row order. onCreateView adds the widgets only while the child fragment manager holds
 * none, and syncContentCompleted removes them all and adds them again from a fresh query. onResume
 * clears the banners and then refills them from the messages that CarnivalHelper hands to its
 * callback. newWidget maps each widget type string to a fragment; a type it does not know yields
 * no widget.
 */
package com.qualadex.android.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.CarnivalHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.adapter.HomeMessagesAdapter;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.sailthru.mobile.sdk.model.Message;

import java.util.ArrayList;

/**
 * The home dashboard: one widget for each dashboard widget that the app's dashboard lists, in its order.
 */
public class DashboardFragment extends BaseFragment {

    /**
     * The navigation item travels in the arguments; BaseFragment.onCreate reads it back into
     * mNavigationItemAsset and takes the toolbar title from its name.
     */
    public static DashboardFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);

        DashboardFragment fragment = new DashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ViewPager mHomeMessagesPager;
    private HomeMessagesAdapter mHomeMessagesAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        mHomeMessagesAdapter = new HomeMessagesAdapter(mContext, mNavigationItemAsset);
        mHomeMessagesPager = mView.findViewById(R.id.home_messages);
        mHomeMessagesPager.setAdapter(mHomeMessagesAdapter);
        // After the activity is recreated, the fragment manager restores the child widgets by
        // itself; adding them again here would show every widget twice.
        if (mChildFragmentManager.getFragments().isEmpty()) {
            addWidgets(loadDashboardWidgets());
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banners are first set from an empty message list, so the trial header can show at
        // once; the callback then replaces them with the loaded messages.
        updateHomeMessages(new ArrayList<>());
        CarnivalHelper.loadSupportedMessages(mContext, true, (messages, usedCache) -> updateHomeMessages(messages));
    }

    /**
     * The home banners: the trial's header while a trial runs or has ended, then the in-app messages.
     */
    private void updateHomeMessages(@NonNull ArrayList<Message> messages) {
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        // Only TRIAL_ACTIVE and TRIAL_EXPIRED show the trial header; any other upgrade status
        // shows the messages alone.
        boolean hasTrialHeaderMessage = upgradeStatus.status == UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE
                || upgradeStatus.status == UserHelper.UpgradeStatus.Status.TRIAL_EXPIRED;
        mHomeMessagesAdapter.updateMessages(messages, upgradeStatus, hasTrialHeaderMessage);
        // With no trial header and no messages the adapter has zero pages, and the pager is
        // removed from the layout rather than left as an empty gap.
        mHomeMessagesPager.setVisibility(mHomeMessagesAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The content sync may have changed the dashboard and what its widgets show: the widgets are laid anew.
     */
    @Override
    public void syncContentCompleted() {
        // Both steps are separate transactions committed in this order, so the old widgets are
        // removed before the new ones are added.
        removeChildFragments();
        addWidgets(loadDashboardWidgets());
    }

    private void addWidgets(@NonNull ArrayList<DashboardWidgetAsset> widgets) {
        // All widgets go into one transaction, and each add appends to widgets_container in list
        // order, so the screen follows the provider's row order.
        FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
        for (DashboardWidgetAsset dashboardWidgetAsset : widgets) {
            Fragment widget = newWidget(dashboardWidgetAsset);
            Debug.v("widget %s: %s", dashboardWidgetAsset.getWidgetType(), widget);
            // A null widget comes from an unknown type; it is logged above and skipped, so the
            // rest of the dashboard still shows.
            if (widget != null) {
                transaction.add(R.id.widgets_container, widget);
            }
        }
        // Allowing state loss lets this run after the state has been saved, for example when a
        // sync finishes while the screen is in the background.
        transaction.commitAllowingStateLoss();
    }

    /** @return the widgets that the app's dashboard lists, in its order */
    @NonNull
    private ArrayList<DashboardWidgetAsset> loadDashboardWidgets() {
        ArrayList<DashboardWidgetAsset> dashboardWidgetAssets = new ArrayList<>();
        // The sort names app_dashboards_dashboard_widgets, so if this URI is that of
        // dashboard_widgets, DatabaseProvider joins that table, which keeps only listed widgets
        // and orders them by insertion. A null cursor yields an empty list, and try-with-resources
        // closes the cursor.
        try (Cursor cursor = mContext.getContentResolver().query(DatabaseContract.DashboardWidgets.CONTENT_URI, DashboardWidgetAsset.PROJECTION,
                null, null, "app_dashboards_dashboard_widgets.rowid")) {
            while (cursor != null && cursor.moveToNext()) {
                dashboardWidgetAssets.add(new DashboardWidgetAsset(cursor));
            }
        }
        return dashboardWidgetAssets;
    }

    @Nullable
    private Fragment newWidget(@NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        // String.valueOf turns a null type into "null", which matches no case and returns null,
        // whereas a switch on a null String would throw a NullPointerException.
        switch (String.valueOf(dashboardWidgetAsset.getWidgetType())) {
            case "today":
                return WidgetTodayFragment.newInstance(dashboardWidgetAsset);
            case "resume":
                return WidgetResumeFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "showcase":
            // The "showcase" and "block" types both become a deck widget.
            case "block":
                return WidgetDeckFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "recommended_queue":
                return WidgetRecommendedQueueFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "carousel":
                return WidgetCarouselFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "custom_quiz":
                return WidgetCustomQuizFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "messages_marquee":
                return WidgetMessagesMarqueeFragment.newInstance();
            default:
                return null;
        }
    }

    /**
     * The dashboard has nothing to redraw for a state; its widgets are separate child fragments.
     */
    @Override
    public void updateView(int state) {
    }
}
