/*
 * Shows one topic as a vertical list fed by TopicAdapter, inside a page with previous/next
 * navigation from BasePagerLoaderFragment and a floating menu on the CustomCoordinatorLayout root.
 * The topic from the arguments supplies only its id, sub-topic path and category id. A background
 * loader rebuilds the topic from the database with its sub-topics and each one's association tray;
 * the result goes to the adapter and to the menu, which uses it for bookmarks, notes and shares.
 * The bookmarks tour is offered on each resume and again once the menu reports its note button.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.adapter.TopicAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.BackgroundLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.HashMap;

/**
 * A topic page: the topic with its sub-topics, which expand in place, and its associations (TopicAdapter).
 */
public class TopicFragment extends BasePagerLoaderFragment implements TopicAdapter.UiUpdate, CustomCoordinatorLayout.ViewActions {
    /**
     * Results from loaders with any other id are passed on to the base class's loader callbacks.
     */
    private static final int LOADER_TOPIC = 101;

    private TopicAdapter mAdapter;
    private CustomCoordinatorLayout mCoordinatorLayout;
    private View mBookmarkView;
    private View mNoteView;

    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull TopicAsset topicAsset,
                                            boolean hasPrevious, boolean hasNext, int position) {
        TopicFragment fragment = new TopicFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        // buildArguments adds the topic, its position and the previous/next flags to the bundle
        // that already holds the navigation item.
        fragment.setArguments(buildArguments(arguments, topicAsset, position, hasPrevious, hasNext));
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, which sets mNavigationItemAsset from the arguments.
        mAdapter = new TopicAdapter(mContext, mNavigationItemAsset, this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_topic, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        setupPageNavigation();
        // the topic's menu: bookmark, note, share, ... (the items of its navigation group)
        mCoordinatorLayout = (CustomCoordinatorLayout) mView;
        // The cast requires fragment_topic's root view to be a CustomCoordinatorLayout; any other
        // root throws ClassCastException.
        mCoordinatorLayout.setupMenu(CustomCoordinatorLayout.MenuType.FAB_MENU, NavigationGroupAsset.MENU_TOPIC_STANDARD, this);
        // The loader is started after mCoordinatorLayout is set, because onLoadFinished passes the
        // loaded topic to it.
        mLoaderManager.initLoader(LOADER_TOPIC, null, this);
        return mView;
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        // The cast is done on the main thread and captured, so the loader thread does not read
        // mAsset, which onLoadFinished replaces.
        TopicAsset topic = (TopicAsset) mAsset;
        return id == LOADER_TOPIC ? new BackgroundLoader<>(mContext, context -> loadTopic(context, topic)) : super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // A null topic (no row for its id) is not stored; like the base class's own loaders, it
        // goes to super.onLoadFinished.
        if (loader.getId() == LOADER_TOPIC && data != null) {
            mAsset = (TopicAsset) data;
            mCoordinatorLayout.setSyncableAsset((TopicAsset) mAsset);
            updateView(LOADER_TOPIC);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void updateView(int state) {
        // The adapter is rebuilt from the whole topic whatever the state, since this fragment runs
        // only one loader of its own.
        mAdapter.updateData((TopicAsset) mAsset);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The note button may be reported before the fragment is resumed, and
        // BaseFragment.checkForTour shows steps only while resumed, so the tour is tried again
        // here.
        checkForTopicTour();
    }

    @Override
    public void onDestroyView() {
        // The adapter is released before super tears down the view it fills.
        mAdapter.destroy();
        super.onDestroyView();
    }

    @Override
    public void onSubtopicExpand(@NonNull TopicAsset subTopicAsset) {
        Debug.v("sub-topic: %d", subTopicAsset.getId());
    }

    @Override
    public void onViewReady(@NonNull String key, @Nullable View view) {
        Debug.v("view ready: %s", key);
        // Every button the menu reports is handed to the layout to sync with the topic, not just
        // the bookmark and the note.
        mCoordinatorLayout.syncUi(key, view);
        // The bookmark view is only kept; the tour waits for the note view, its last step.
        if (NavigationDestination.CREATE_BOOKMARK.equals(key)) {
            mBookmarkView = view;
        } else if (NavigationDestination.CREATE_NOTE.equals(key)) {
            mNoteView = view;
            checkForTopicTour();
        }
    }

    /**
     * The topic bookmarks tour, once the topic shows its buttons: the bookmark, then the note.
     */
    private void checkForTopicTour() {
        // The tour starts at step 0, which points at the bookmark button; step 1 points at the
        // note button, with the matching titles and texts.
        if (mNoteView != null) {
            checkForTour(TourHelper.Tours.TOPIC_BOOKMARKS, 0, new Object[]{mBookmarkView, mNoteView},
                    new int[]{R.string.tour_topic_bookmark_title, R.string.tour_topic_note_title},
                    new int[]{R.string.tour_topic_bookmark_text, R.string.tour_topic_note_text});
        }
    }

    // **** CustomCoordinatorLayout.ViewActions

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("menu item: %s", navigationItemAsset.getNavigationDestination());
    }

    @Override
    public void sendMenuAnalytics(@StringRes int eventId) {
        HashMap<String, String> properties = new HashMap<>();
        // The property keys are string resources, so the event records the asset id and the
        // topic's type under those names.
        properties.put(getString(R.string.property_asset_id), String.valueOf(mAsset.getId()));
        properties.put(getString(R.string.property_asset_type), ((TopicAsset) mAsset).getType());
        Analytics.getInstance().trackEvent(eventId, properties);
    }

    @Override
    public void onButtonPrimaryClick() {
        Debug.v();
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
        Debug.v();
    }

    @Override
    public void onButtonAssetTrayClick() {
        Debug.v();
    }

    /**
     * The topic with its content, its sub-topics and the associations of each.
     */
    private static TopicAsset loadTopic(Context context, TopicAsset given) {
        // A topic missing from the database returns null, which onLoadFinished passes to super
        // instead of showing it.
        TopicAsset topicAsset = AssetHelper.loadTopic(context, given.getId());
        if (topicAsset == null) {
            return null;
        }
        // The sub-topic path and category id are taken from the topic in the arguments and set on
        // the freshly loaded one.
        topicAsset.setSubTopicPath(given.getSubTopicPath());
        topicAsset.setCategoryId(given.getCategoryId());
        topicAsset.setAssetAssociables(AssetHelper.loadTopicAssetAssociationsAssetTray(context, topicAsset));
        topicAsset.setSubTopics(AssetHelper.loadTopicAssetSubtopics(context, topicAsset.getId()));
        // Each sub-topic's tray is a separate load, so a topic with n sub-topics makes n + 1 tray
        // queries.
        for (TopicAsset subTopicAsset : topicAsset.getSubTopics()) {
            subTopicAsset.setAssetAssociables(AssetHelper.loadTopicAssetAssociationsAssetTray(context, subTopicAsset));
        }
        return topicAsset;
    }
}
