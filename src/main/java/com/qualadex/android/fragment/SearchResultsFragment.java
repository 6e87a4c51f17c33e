/*
 * Shows search results as a vertical list with an alphabet index bar, and logs analytics each time
 * the screen resumes. The adapter is built once in onCreate from the inherited navigation asset.
 * onCreateView then wires the adapter into an IndexFastScrollRecyclerView, showing the index bar
 * only when the adapter reports it should be visible. onResume logs a tab-selection event plus a
 * screen-view event chosen by the asset's destination type, and refreshes the list for topics and
 * bookmarks.
 */
package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.SearchResultsFragmentAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.HashMap;

/**
 * Fragment showing search results in an indexed list.
 */
public class SearchResultsFragment extends BaseFragment {

	private SearchResultsFragmentAdapter mAdapter;

	private IndexFastScrollRecyclerView mIndexRecyclerView;

	/**
	 * Packs the asset into the fragment arguments under KEY_NAVIGATION_ITEM_ASSET, so it comes
	 * back when the system recreates the fragment with its no-argument constructor.
	 */
	public static SearchResultsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
		SearchResultsFragment fragment = new SearchResultsFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The integer resource can differ per configuration, so the index text size is read again
		// after a rotation or similar change. This relies on onCreateView having already assigned
		// mIndexRecyclerView.
		int textSize = getResources().getInteger(R.integer.index_scroller_text_size);
		mIndexRecyclerView.setIndexTextSize(textSize);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built here rather than in onCreateView, so one adapter is reused whenever
		// the view is rebuilt, and onCreateView can ask it whether the index bar is visible.
		mAdapter = new SearchResultsFragmentAdapter(mContext, mNavigationItemAsset);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_search_results, container, false);

		mIndexRecyclerView = mView.findViewById(R.id.recycler_view);

		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		mIndexRecyclerView.setLayoutManager(layoutManager);
		RecyclerViewListDivider divider = new RecyclerViewListDivider(mContext);
		mIndexRecyclerView.addItemDecoration(divider);

		mIndexRecyclerView.setIndexBarVisibility(mAdapter.isIndexBarVisible());
		// The highlight bubble follows the same flag, so it never appears while the bar is hidden.
		mIndexRecyclerView.setIndexBarHighLightTextVisibility(mAdapter.isIndexBarVisible());

		mIndexRecyclerView.setAdapter(mAdapter);
		mIndexRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent_one_10_transparent));

		return mView;
	}

	@Override
	public void onLoadFinished(Loader loader, Object assets) {
		Debug.v("Loader id: %d", loader.getId());
	}

	@Override
	public void onResume() {
		super.onResume();
		HashMap<String, String> properties = new HashMap<String, String>();
		// The tab event carries the asset name under the localized title property key.
		properties.put(getString(R.string.property_title), mNavigationItemAsset.getName());
		Analytics.getInstance().trackEvent(R.string.event_selected_search_tab, properties);
		String navigationDestinationType = mNavigationItemAsset.getNavigationDestination();
		// A switch on a String needs a non-null destination. Destinations not listed here log only
		// the tab event.
		switch(navigationDestinationType) {
			case NavigationDestination.MONOGRAPH_CATEGORY:
			case NavigationDestination.MONOGRAPHS:
				Analytics.getInstance().trackEvent(R.string.event_viewed_medications_screen);
				break;
			case NavigationDestination.MONOGRAPH_CATEGORIES:
				Analytics.getInstance().trackEvent(R.string.event_viewed_monograph_category_screen);
				break;
			case NavigationDestination.TOPICS:
				// Topics and bookmarks redraw their rows every time the screen returns, unlike the
				// other destinations.
				mAdapter.notifyDataSetChanged();
				Analytics.getInstance().trackEvent(R.string.event_viewed_topics_screen);
				break;
			case NavigationDestination.TOPIC_CATEGORIES:
				Analytics.getInstance().trackEvent(R.string.event_viewed_topic_category_screen);
				break;
			case NavigationDestination.BOOKMARKS:
				mAdapter.notifyDataSetChanged();
				Analytics.getInstance().trackEvent(R.string.event_viewed_bookmarks_screen);
				break;
		}
	}

	@Override
	public void updateView(int state) {
		// No-op
	}
}
