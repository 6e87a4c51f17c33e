/*
 * A home section whose cards are the user's custom quizzes from CustomQuizLoader, shown through
 * the parent's showItems with no subtitle.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.loader.CustomQuizLoader;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The home section of the user's custom quizzes, each with its status; a quiz opens it.
 */
public class HomeSectionCustomQuizFragment extends HomeSectionExtendedCardsFragment {

    public static HomeSectionCustomQuizFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        // Reuses the parent's argument packing, which returns this subclass's type.
        return withArguments(new HomeSectionCustomQuizFragment(), navigationItemAsset);
    }

    @Override
    boolean loadsItems() {
        // Always true, so the parent starts the section loader.
        return true;
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        return new CustomQuizLoader(mContext, mNavigationItemAsset);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // A null subtext hides the subtitle.
        showItems((ArrayList<NavigationItemAsset>) data, null);
    }
}
