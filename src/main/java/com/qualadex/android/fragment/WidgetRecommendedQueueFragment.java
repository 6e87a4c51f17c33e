/*
 * Builds the recommended-queue dashboard widget: a horizontally snapping list whose data comes
 * from WidgetRecommendedQueueLoader, keyed on the widget asset's question id. Before styling, the
 * widget title is personalised with the active user's first name. After each load the whole widget
 * is hidden when no navigation items come back. Instances are made through newInstance, so the
 * assets are stored as arguments for the base class.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.loader.WidgetRecommendedQueueLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.regex.Matcher;

public class WidgetRecommendedQueueFragment extends WidgetBaseFragment {
  public static WidgetRecommendedQueueFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
    Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());

    WidgetRecommendedQueueFragment fragment = new WidgetRecommendedQueueFragment();

    setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // create view
    mView = inflater.inflate(R.layout.fragment_widget_recommend_queue, container, false);

    // set dashboard widget asset name containing [You] label with a user first name
    UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
    // The title is only personalised when a user record with a non-empty first name exists;
    // otherwise it keeps its literal "You".
    if (userAsset != null && !TextUtils.isEmpty(userAsset.getFirstName())) {
      // Replaces only the first whole word "You", ignoring case, so "Recommended for you" with
      // first name Ana becomes "Recommended for Ana" while "Yours" is left alone; quoteReplacement
      // keeps any $ or \ in the name literal. The asset's own name is changed.
      mDashboardWidgetAsset.setName(mDashboardWidgetAsset.getName().replaceFirst("(?i)\\bYou\\b", Matcher.quoteReplacement(userAsset.getFirstName())));
    }

    // style
    setup("recommended_queue");

    // Snaps the scrolled list so that an item settles against the start edge.
    GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
    snapHelper.attachToRecyclerView(mRecyclerView);

    return mView;
  }

  @Override
  public void onLoadFinished(@NonNull Loader loader, Object data) {
    super.onLoadFinished(loader, data);

    // A null result leaves the current visibility as it is; only a non-null result with zero items
    // hides the widget.
    if (data != null) {
      WidgetLoader.Data dataObj = (WidgetLoader.Data) data;
      if (dataObj.navigationItemAssets.size() == 0) {
        mView.setVisibility(View.GONE);
      } else {
        mView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Ignores id and args: every loader request builds a WidgetRecommendedQueueLoader, also passing
   * includeNavItemCounts() from the base class.
   */
  @NonNull
  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    // retrieve widget data based on question id
    return new WidgetRecommendedQueueLoader(mContext, mDashboardWidgetAsset.getQuestionId(), includeNavItemCounts());
  }
}
