/*
 * Fills a dashboard widget with one HomeSectionCustomQuizFragment per navigation item from the
 * widget loader's result. newInstance builds the fragment and hands both assets to
 * WidgetBaseFragment.setArguments. onCreateView inflates the container layout. onLoadFinished then
 * adds the child sections into R.id.widget_container, but only when the result is non-null and
 * flagged refreshViews. includeNavItemCounts reports false.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class WidgetCustomQuizFragment extends WidgetBaseFragment {

    public static WidgetCustomQuizFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                 @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());

        WidgetCustomQuizFragment fragment = new WidgetCustomQuizFragment();

        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // A null result, or one with refreshViews false, leaves the current children untouched.
        if (data != null) {
            WidgetLoader.Data widgetLoaderData = (WidgetLoader.Data)data;
            Debug.v("navigation items: %s", widgetLoaderData.navigationItemAssets);
            if (widgetLoaderData.refreshViews) {
                // Existing sections are removed first, so a refresh replaces the list instead of
                // appending a second copy of every item.
                removeChildFragments();
                for(NavigationItemAsset navigationItemAsset : widgetLoaderData.navigationItemAssets) {
                    Bundle extraBundle = navigationItemAsset.getExtraBundle();
                    // The widget's icon URL goes into each item's extra bundle under KEY_ICON_PATH
                    // before the child is built from that item.
                    extraBundle.putString(WidgetBaseFragment.KEY_ICON_PATH, mDashboardWidgetAsset.getIconAttachmentUrl());

                    HomeSectionCustomQuizFragment homeSectionFragment = HomeSectionCustomQuizFragment.newInstance(navigationItemAsset);
                    // commitAllowingStateLoss lets the add go through even after the host saved
                    // its state, with the risk that the child is not restored.
                    mChildFragmentManager.beginTransaction()
                            .add(R.id.widget_container, homeSectionFragment, null)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    boolean includeNavItemCounts() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, and kept in mView for the
        // rest of the fragment.
        mView = inflater.inflate(R.layout.fragment_widget_container, container, false);
        return mView;
    }
}
