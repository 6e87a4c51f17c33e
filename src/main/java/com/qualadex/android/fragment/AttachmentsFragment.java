/*
 * Shows a navigation item's attachments in a RecyclerView whose AttachmentsAdapter is created
 * empty in onCreateView. AttachmentsListLoader then loads the holders for that item, and
 * onLoadFinished hands its result to the adapter. The loader is started only after the adapter
 * exists, because onLoadFinished writes into it.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.AttachmentsAdapter;
import com.qualadex.android.loader.AttachmentsListLoader;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The media library of a navigation item (destinations attachments and attachment_categories): its attachments,
 * owned ones first, then the locked ones under the purchase orders that sell them.
 */
@SuppressWarnings("rawtypes")
public class AttachmentsFragment extends BaseFragment {
    /**
     * The ID of this fragment's single loader in its loader manager.
     */
    private static final int LOADER_ATTACHMENTS = 101;

    private AttachmentsAdapter mAdapter;

    public static AttachmentsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        AttachmentsFragment fragment = new AttachmentsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_attachments, container, false);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Created before the loader starts, so onLoadFinished always finds an adapter to update.
        mAdapter = new AttachmentsAdapter(mContext, mNavigationItemAsset);
        recyclerView.setAdapter(mAdapter);
        // initLoader reuses an existing loader with this ID, so returning to this fragment can
        // deliver the earlier result without loading again.
        mLoaderManager.initLoader(LOADER_ATTACHMENTS, null, this);
        return mView;
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        // The ID and arguments are ignored, because this fragment runs only one loader.
        return new AttachmentsListLoader(mContext, mNavigationItemAsset);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v();
        // The result is cast to holder rows and passed to the adapter as is, with no check for
        // null.
        mAdapter.updateData((ArrayList<AttachmentsAdapter.AttachmentHolder>) data);
    }

    @Override
    public void updateView(int state) {
    }
}
