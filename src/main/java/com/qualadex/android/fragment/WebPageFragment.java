/*
 * Shows one web page asset in a ContentWebView, either standalone or as a page of a
 * ViewPagerActivity with previous/next controls. The factory stores the navigation item, the page
 * asset, its index and the neighbour flags in the arguments bundle. onActivityCreated starts a
 * loader built from the current asset's id. When it finishes, the loaded asset replaces mAsset,
 * its id, title and category become analytics properties, and the page is rendered. The view event
 * is attempted both after loading and on every resume, and is sent only once the fragment is
 * resumed and the page id property exists.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.WebPageAssetLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.ui.ContentWebView;

public class WebPageFragment extends BasePagerLoaderFragment {

    /**
     * Identifies this fragment's own loader; any other id is passed to the superclass in
     * onCreateLoader and onLoadFinished.
     */
    private static final int LOADER_WEB_PAGE = 100;

    private ContentWebView mWebView;
    
    // **** Life cycle

    public static WebPageFragment newInstance(NavigationItemAsset navigationItemAsset) {
        // A placeholder asset that carries only the navigation item's resource id, shown as a
        // standalone page: index 0, with neither a previous nor a next page.
        WebPageAsset webPageAsset = new WebPageAsset();
        webPageAsset.setId(navigationItemAsset.getResourceId());

        return newInstance(navigationItemAsset, webPageAsset, 0, false, false);
    }

    public static WebPageFragment newInstance(NavigationItemAsset navigationItemAsset,
            WebPageAsset webPageAsset,
            int index,
            boolean hasPrevious,
            boolean hasNext) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        // The page asset is stored under KEY_ID, not under a key of its own.
        args.putParcelable(KEY_ID, webPageAsset);
        args.putInt(AssetPagerAdapter.KEY_INDEX, index);
        args.putBoolean(AssetPagerAdapter.KEY_NAV_PREVIOUS, hasPrevious);
        args.putBoolean(AssetPagerAdapter.KEY_NAV_NEXT, hasNext);
        fragment.setArguments(args);

        return fragment;
    }

    // **** Implementation methods

    private void sendAnalytics() {
        // Both call sites pass through this gate, so a load that finishes while paused sends
        // nothing until the next onResume, and a resume before loading sends nothing until
        // onLoadFinished adds the id property.
        if (mContext != null && isResumed() && mAnalyticsProperties.containsKey(mContext.getString(R.string.property_web_page_id))) {
            Analytics.getInstance().trackEvent(R.string.event_viewed_web_page, mAnalyticsProperties);
        }
    }

    /**
     * The navigation row appears only when hosted by a ViewPagerActivity; a layout without the row
     * is left untouched.
     */
    private void setupNavigation() {
        // Display navigation if necessary
        Debug.v();
        View navigation = mView.findViewById(R.id.navigation_buttons);
        if (navigation != null) {
            if (mContext instanceof ViewPagerActivity) {
                Debug.v("Setting up navigation");
                navigation.setVisibility(View.VISIBLE);

                ImageButton previous = mView.findViewById(R.id.btn_previous);
                previous.setOnClickListener(this);

                Button flipText = mView.findViewById(R.id.lbl_flip);
                flipText.setOnClickListener(this);
                flipText.setText(getString(R.string.next));

                ImageButton next = mView.findViewById(R.id.btn_next);
                // The arrow button for the next page is always hidden, so the flip text button
                // moves forward instead; on the last page its label becomes "done".
                next.setVisibility(View.INVISIBLE);
                next.setEnabled(false);

                if (!bHasPrevious) {
                    previous.setVisibility(View.INVISIBLE);
                    previous.setEnabled(false);
                }

                if (!bHasNext) {
                    flipText.setText(getString(R.string.done));
                }
            } else {
                Debug.v("Navigation not supported");
                navigation.setVisibility(View.GONE);
            }
        }
    }

    // **** LoaderCallbacks<Object> implementation methods

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.v();
        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, and delivers its last result instead of reloading.
        mLoaderManager.initLoader(LOADER_WEB_PAGE, null, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        Debug.v();
        switch (loaderId) {
            case LOADER_WEB_PAGE: {
                // The loader is keyed by the string form of the current asset's id, so the
                // placeholder from the one-argument factory loads by the navigation item's
                // resource id.
                return new WebPageAssetLoader(mContext, String.valueOf(mAsset.getId()));
            }
            default:
                return super.onCreateLoader(loaderId, bundle);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_web, container, false);
        mWebView = mView.findViewById(R.id.webview);
        setupNavigation();
        return mView;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Debug.v();
        switch (loader.getId()) {
            case LOADER_WEB_PAGE: {
                if (data instanceof WebPageAsset) {
                    // The properties must be added before sendAnalytics, which checks for the page
                    // id property; data that is not a WebPageAsset, null included, is ignored.
                    mAsset = (WebPageAsset) data;
                    addAnalyticsProperty(R.string.property_web_page_id, String.valueOf(mAsset.getId()));
                    addAnalyticsProperty(R.string.property_web_page_title, ((WebPageAsset) mAsset).getTitle());
                    addAnalyticsProperty(R.string.property_web_page_category_id, String.valueOf(((WebPageAsset) mAsset).getCategoryId()));
                    updateView(loader.getId());
                    sendAnalytics();
                }
                break;
            }
            default: {
                super.onLoadFinished(loader, data);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
        // mWebView is null until onCreateView runs, so the pause and resume calls are forwarded
        // only once the view exists.
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        if (mWebView != null) {
            mWebView.onResume();
        }

        // The toolbar title comes from the navigation item's extra string and is set again on
        // every resume.
        setToolbarTitle(mNavigationItemAsset.getExtraString());
        sendAnalytics();
    }

    // **** Abstract implementation methods

    @Override
    public void updateView(int loaderId) {
        Debug.v(mAsset);
        if (mWebView != null && mAsset != null) {
            WebPageAsset webPageAsset = (WebPageAsset) mAsset;
            // A positive id renders the asset's stored content; an id of zero or below falls back
            // to loading the asset's URL in the web view.
            if (webPageAsset.getId() > 0) {
                mWebView.setContent(webPageAsset, webPageAsset.getContent());
            }
            else {
                mWebView.loadUrl(webPageAsset.getUrl());
            }
        }
    }
}
