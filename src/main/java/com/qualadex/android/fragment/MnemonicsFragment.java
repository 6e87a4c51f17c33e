/*
 * A mnemonic page in a pager. The page arguments carry a mnemonic that holds its title only, so
 * after setting up the page buttons it loads the full mnemonic by id in the background.
 * onLoadFinished replaces mAsset with the result and draws the title and content. If the load
 * returns null, the view is never filled.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.loader.BackgroundLoader;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentSmartView;

/**
 * A mnemonic page: its title and content.
 */
public class MnemonicsFragment extends BasePagerLoaderFragment {
    private static final int LOADER_MNEMONIC = 101;

    public static MnemonicsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull MnemonicAsset mnemonicAsset,
                                                int position, boolean hasPrevious, boolean hasNext) {
        MnemonicsFragment fragment = new MnemonicsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(buildArguments(arguments, mnemonicAsset, position, hasPrevious, hasNext));
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mnemonic, container, false);
        // The page buttons are set up before the loader starts, since a loader that already holds
        // data can report at once.
        setupPageNavigation();
        // initLoader reuses an existing loader with this id when the view is recreated and
        // delivers its result again.
        mLoaderManager.initLoader(LOADER_MNEMONIC, null, this);
        return mView;
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        // The id is read here, so the background lambda does not read mAsset.
        int mnemonicId = mAsset.getId();
        // the mnemonic with its content (a mnemonic handed on in a parcel holds its title only)
        return id == LOADER_MNEMONIC ? new BackgroundLoader<>(mContext, context -> AssetHelper.loadMnemonic(context.getContentResolver(), mnemonicId))
                : super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // A null result (no mnemonic found) falls through to the base method, which does nothing,
        // so the views stay empty.
        if (loader.getId() == LOADER_MNEMONIC && data != null) {
            mAsset = (MnemonicAsset) data;
            updateView(LOADER_MNEMONIC);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void updateView(int state) {
        MnemonicAsset mnemonic = (MnemonicAsset) mAsset;
        ((ContentSmartView) mView.findViewById(R.id.title)).setContent(mnemonic, mnemonic.getTitle(), "title");
        // The raw content wins; when it is empty the plain text is shown instead.
        String content = TextUtils.isEmpty(mnemonic.getRawContent()) ? mnemonic.getText() : mnemonic.getRawContent();
        ((ContentSmartView) mView.findViewById(R.id.content)).setContent(mnemonic, content, "content");
    }
}
