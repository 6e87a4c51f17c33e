/*
 * Shows the content of an exhibit or topic asset in a ContentSmartView. The asset travels in the
 * page arguments with no neighbours, and the content is drawn once during onCreateView, since
 * nothing has to be loaded.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.ContentSmartView;

/**
 * An exhibit tab: the content of an exhibit item or of a topic.
 */
public class ExhibitFragment extends BasePagerLoaderFragment {

    public static ExhibitFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull BaseAsset asset) {
        ExhibitFragment fragment = new ExhibitFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        // Index 0 and no previous or next: an exhibit tab uses the page arguments only to carry
        // its asset.
        fragment.setArguments(buildArguments(arguments, asset, 0, false, false));
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_exhibit, container, false);
        // Drawn right after inflation because the asset is already in the arguments; the state
        // value is not used.
        updateView(0);
        return mView;
    }

    @Override
    public void updateView(int state) {
        // For any other asset type the content stays null, and the view still gets the asset with
        // null content.
        String content = null;
        if (mAsset instanceof ExhibitAsset) {
            content = ((ExhibitAsset) mAsset).getContent();
        } else if (mAsset instanceof TopicAsset) {
            content = ((TopicAsset) mAsset).getContent();
        }
        ((ContentSmartView) mView.findViewById(R.id.content)).setContent(mAsset, content, "content");
    }
}
