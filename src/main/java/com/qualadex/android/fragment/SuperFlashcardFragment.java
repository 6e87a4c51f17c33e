/*
 * Common base of a flashcard face. The card arrives in the arguments, onCreate reads it, and once
 * the view exists two loaders fetch the full card and its category off the main thread. Each
 * finished load stores its result and calls updateView with that loader's id, so a subclass sees
 * 101 and 102 in whichever order the loads finish.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.loader.BackgroundLoader;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;

/**
 * A face of a flashcard: loads the card (with its answers and the user's state) and its category, and updates the
 * view with 101 when the card is loaded and with 102 when the category is.
 */
public abstract class SuperFlashcardFragment extends BaseFragment {
    public static final String KEY_FLASHCARD = "key_flashcard";
    static final int LOADER_FLASHCARD = 101;
    static final int LOADER_CATEGORY = 102;

    protected FlashcardAsset mFlashcardAsset;
    protected CategoryAsset mCategoryAsset;

    protected static <T extends SuperFlashcardFragment> T withArguments(@NonNull T fragment, @Nullable Bundle arguments,
                                                                        @NonNull FlashcardAsset flashcardAsset) {
        // The caller's bundle is copied, so its other keys (such as the navigation item) reach the
        // fragment while the caller's own Bundle stays unchanged.
        Bundle bundle = arguments == null ? new Bundle() : new Bundle(arguments);
        bundle.putParcelable(KEY_FLASHCARD, flashcardAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when the fragment has no arguments, so a
        // face must be built through withArguments.
        mFlashcardAsset = requireArguments().getParcelable(KEY_FLASHCARD);
    }

    @Override
    public void onViewCreated(@NonNull android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLoader reattaches to an existing loader with the same id when the view is recreated;
        // BackgroundLoader reloads each time it starts.
        mLoaderManager.initLoader(LOADER_FLASHCARD, null, this);
        mLoaderManager.initLoader(LOADER_CATEGORY, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        Debug.v(id);
        // The ids are read on the main thread and captured, so the loader thread never reads
        // mFlashcardAsset, which onLoadFinished replaces.
        int flashcardId = mFlashcardAsset.getId();
        int categoryId = mFlashcardAsset.getCategoryId();
        return new BackgroundLoader<>(mContext, context -> id == LOADER_FLASHCARD ? AssetHelper.loadFlashcard(context, flashcardId, categoryId)
                : AssetHelper.loadCategory(context.getContentResolver(), categoryId));
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // A null card keeps the card from the arguments, while a null category is stored as null;
        // updateView runs in both cases.
        if (loader.getId() == LOADER_FLASHCARD && data != null) {
            mFlashcardAsset = (FlashcardAsset) data;
        } else if (loader.getId() == LOADER_CATEGORY) {
            mCategoryAsset = (CategoryAsset) data;
        }
        updateView(loader.getId());
    }
}
