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

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The home dashboard: one widget for each dashboard widget that the app's dashboard lists, in its order.
 */
public class DashboardFragment extends BaseFragment {

    public static DashboardFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);

        DashboardFragment fragment = new DashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        if (savedInstanceState == null) {
            addWidgets();
        }
        return mView;
    }

    private void addWidgets() {
        FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
        try (Cursor cursor = mContext.getContentResolver().query(DatabaseContract.DashboardWidgets.CONTENT_URI, DashboardWidgetAsset.PROJECTION,
                null, null, "app_dashboards_dashboard_widgets.rowid")) {
            while (cursor != null && cursor.moveToNext()) {
                DashboardWidgetAsset dashboardWidgetAsset = new DashboardWidgetAsset(cursor);
                Fragment widget = newWidget(dashboardWidgetAsset);
                Debug.v("widget %s: %s", dashboardWidgetAsset.getWidgetType(), widget);
                if (widget != null) {
                    transaction.add(R.id.widgets_container, widget);
                }
            }
        }
        transaction.commit();
    }

    @Nullable
    private Fragment newWidget(@NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        switch (String.valueOf(dashboardWidgetAsset.getWidgetType())) {
            case "today":
                return WidgetTodayFragment.newInstance(dashboardWidgetAsset);
            case "resume":
                return WidgetResumeFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "showcase":
            case "block":
                return WidgetDeckFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "recommended_queue":
                return WidgetRecommendedQueueFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "carousel":
                return WidgetCarouselFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "custom_quiz":
                return WidgetCustomQuizFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
            case "messages_marquee": // WidgetMessagesMarqueeFragment.newInstance() comes with the marketing SDK's messages
            default:
                return null;
        }
    }

    @Override
    public void updateView(int state) {
    }
}
