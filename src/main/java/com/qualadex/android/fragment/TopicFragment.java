package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.adapter.TopicAdapter;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

/**
 * A topic page: the topic with its sub-topics, which expand in place, and its associations (TopicAdapter).
 */
public class TopicFragment extends BasePagerLoaderFragment implements TopicAdapter.UiUpdate {
    private static final int LOADER_TOPIC = 101;

    private TopicAdapter mAdapter;
    private View mBookmarkView;
    private View mNoteView;

    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull TopicAsset topicAsset,
                                            boolean hasPrevious, boolean hasNext, int position) {
        TopicFragment fragment = new TopicFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(buildArguments(arguments, topicAsset, position, hasPrevious, hasNext));
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new TopicAdapter(mContext, mNavigationItemAsset, this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_topic, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        setupPageNavigation();
        mLoaderManager.initLoader(LOADER_TOPIC, null, this);
        return mView;
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        return id == LOADER_TOPIC ? new TopicLoader(mContext, (TopicAsset) mAsset) : super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        if (loader.getId() == LOADER_TOPIC && data != null) {
            mAsset = (TopicAsset) data;
            updateView(LOADER_TOPIC);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void updateView(int state) {
        mAdapter.updateData((TopicAsset) mAsset);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkForTopicTour();
    }

    @Override
    public void onDestroyView() {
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
        if ("create_bookmark".equals(key)) {
            mBookmarkView = view;
        } else if ("create_note".equals(key)) {
            mNoteView = view;
            checkForTopicTour();
        }
    }

    /**
     * The topic bookmarks tour, once the topic shows its buttons: the bookmark, then the note.
     */
    private void checkForTopicTour() {
        if (mNoteView != null) {
            checkForTour(TourHelper.Tours.TOPIC_BOOKMARKS, 0, new Object[]{mBookmarkView, mNoteView},
                    new int[]{R.string.tour_topic_bookmark_title, R.string.tour_topic_note_title},
                    new int[]{R.string.tour_topic_bookmark_text, R.string.tour_topic_note_text});
        }
    }

    /**
     * The topic with its content, its sub-topics and the associations of each.
     */
    private static class TopicLoader extends AsyncTaskLoader<TopicAsset> {
        private final TopicAsset mTopicAsset;

        TopicLoader(@NonNull Context context, @NonNull TopicAsset topicAsset) {
            super(context);
            mTopicAsset = topicAsset;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        public TopicAsset loadInBackground() {
            Context context = getContext();
            TopicAsset topicAsset = AssetHelper.loadTopic(context, mTopicAsset.getId());
            if (topicAsset == null) {
                return null;
            }
            topicAsset.setSubTopicPath(mTopicAsset.getSubTopicPath());
            topicAsset.setCategoryId(mTopicAsset.getCategoryId());
            topicAsset.setAssetAssociables(AssetHelper.loadTopicAssetAssociationsAssetTray(context, topicAsset));
            topicAsset.setSubTopics(AssetHelper.loadTopicAssetSubtopics(context, topicAsset.getId()));
            for (TopicAsset subTopicAsset : topicAsset.getSubTopics()) {
                subTopicAsset.setAssetAssociables(AssetHelper.loadTopicAssetAssociationsAssetTray(context, subTopicAsset));
            }
            return topicAsset;
        }
    }
}
