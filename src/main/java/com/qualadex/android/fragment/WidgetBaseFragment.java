/*
 * Base for dashboard widget fragments, which list a widget's navigation items. Subclass factories
 * put the navigation item and the DashboardWidgetAsset into the arguments, and onCreate reads the
 * widget back. onActivityCreated starts the only loader, a WidgetLoader for the widget's
 * navigation group. Its results go to a WidgetAdapter, which setup attaches to the recycler view
 * after a subclass has inflated mView. Subclasses adjust this through includeNavItemCounts and
 * their own onLoadFinished.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetAdapter;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

public abstract class WidgetBaseFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    public static final String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";
    /**
     * The carousel subclass copies the widget's icon URL and name into each navigation item's
     * extra bundle under these two keys.
     */
    public static final String KEY_ICON_PATH = "key_icon_path";
    public static final String KEY_WIDGET_NAME = "key_widget_name";

    DashboardWidgetAsset mDashboardWidgetAsset;
    RecyclerView mRecyclerView;
    private WidgetAdapter mWidgetAdapter;

    static void setArguments(@NonNull WidgetBaseFragment fragment,
                                @NonNull NavigationItemAsset navigationItemAsset,
                                    @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        args.putParcelable(WidgetBaseFragment.ARGS_DASHBOARD_WIDGET, dashboardWidgetAsset);
        fragment.setArguments(args);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader here; onCreateLoader ignores the id it is given.
        mLoaderManager.initLoader(0, null, this);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mDashboardWidgetAsset = args.getParcelable(ARGS_DASHBOARD_WIDGET);
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // Needs the widget read in onCreate; with no arguments mDashboardWidgetAsset stays null
        // and this throws a NullPointerException.
        return new WidgetLoader(mContext, mDashboardWidgetAsset.getNavigationGroupId(), includeNavItemCounts());
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v("navigation items: %s", data);
        // Results that arrive before setup has created the adapter are dropped; if refreshViews is
        // false the items are unchanged and the adapter keeps what it shows.
        if (mWidgetAdapter != null && data != null) {
            WidgetLoader.Data widgetLoaderData = (WidgetLoader.Data)data;
            if (widgetLoaderData.refreshViews) {
                mWidgetAdapter.setNavigationItemAssets(widgetLoaderData.navigationItemAssets );
            }
        }
    }

    @Override
    public void updateView(int loaderId) {
    }

    void setup(String widgetType) {
        Debug.v("widgetType: %s", widgetType);

        // The description is the id followed by the name in parentheses: id 42 named "News" gives
        // "42(News)", and an empty name gives "42()".
        String description = String.valueOf(mDashboardWidgetAsset.getId());
        description += "(" + (TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? "" : mDashboardWidgetAsset.getName()) + ")";
        mView.setContentDescription(description);

        ImageView icon = mView.findViewById(R.id.icon);
        if (icon != null) {
            String iconImage = mDashboardWidgetAsset.getIconAttachmentUrl();
            // The icon is only ever made visible here; with no URL it keeps the visibility from
            // the layout.
            if (!TextUtils.isEmpty(iconImage)) {
                icon.setVisibility(View.VISIBLE);
                Picasso.get().load(iconImage).into(icon);
            }
        }

        TextView title = mView.findViewById(R.id.title);
        if (title != null) {
            title.setText(mDashboardWidgetAsset.getName());
            // The title stays visible for a widget that has only an icon, even with empty text.
            boolean visible = !TextUtils.isEmpty(mDashboardWidgetAsset.getName()) || !TextUtils.isEmpty(mDashboardWidgetAsset.getIconAttachmentUrl());
            title.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        mRecyclerView = mView.findViewById(R.id.recycler_view);

        if (mRecyclerView != null) {
            // the adapter keeps its items for the next view (the loader refreshes it only when they change)
            if (mWidgetAdapter == null) {
                mWidgetAdapter = new WidgetAdapter(mContext, widgetType);
            }
            mRecyclerView.setAdapter(mWidgetAdapter);
        }
    }

    /**
     * Counts are requested by default; the carousel turns them off.
     */
    boolean includeNavItemCounts() {
        return true;
    }
}
