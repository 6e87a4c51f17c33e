/*
 * Hosts the two faces of a flashcard as child fragments in one container. On first creation it
 * adds a front and a back, built from the same arguments and flashcard, with the back hidden. flip
 * later finds them by their tags and swaps which one is hidden. After recreation the child
 * fragment manager brings both faces back, so they are added only when there is no saved state.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A terminology card page: holds the card's two faces (BaseTerminologyFragment) and flips between them.
 */
public class TerminologyContainerFragment extends BasePagerLoaderFragment {
    /**
     * Tags under which the faces are added and by which flip finds them again.
     */
    private static final String TAG_FRONT = "front";
    private static final String TAG_BACK = "back";

    public static TerminologyContainerFragment newInstance(int position, @NonNull NavigationItemAsset navigationItemAsset,
                                                           @NonNull FlashcardAsset flashcardAsset, boolean hasPrevious, boolean hasNext) {
        TerminologyContainerFragment fragment = new TerminologyContainerFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        fragment.setArguments(buildArguments(arguments, flashcardAsset, position, hasPrevious, hasNext));
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_terminology_container, container, false);
        setupPageNavigation();
        // On recreation the child fragment manager restores both faces with their hidden state;
        // adding them again would stack a second pair in the same container.
        if (savedInstanceState == null) {
            // A fresh bundle holding only the navigation item, shared by both faces; each
            // newInstance adds the flashcard.
            Bundle arguments = new Bundle();
            arguments.putParcelable(KEY_NAVIGATION_ITEM_ASSET, mNavigationItemAsset);
            Fragment back = TerminologyBackFragment.newInstance(arguments, (FlashcardAsset) mAsset);
            mChildFragmentManager.beginTransaction()
                    .add(R.id.terminology_card, TerminologyFrontFragment.newInstance(arguments, (FlashcardAsset) mAsset), TAG_FRONT)
                    .add(R.id.terminology_card, back, TAG_BACK)
                    .hide(back)
                    .commit();
        }
        return mView;
    }

    /**
     * Turns the card over: shows the face that is hidden and hides the other.
     */
    public void flip(boolean animate, int answeredStatus) {
        Debug.v("animate: %b, status: %d", animate, answeredStatus);
        Fragment front = mChildFragmentManager.findFragmentByTag(TAG_FRONT);
        Fragment back = mChildFragmentManager.findFragmentByTag(TAG_BACK);
        // Before both faces have been added there is nothing to flip, and the call does nothing.
        if (front == null || back == null) {
            return;
        }
        boolean toBack = back.isHidden();
        mChildFragmentManager.beginTransaction()
                .setTransition(animate ? FragmentTransaction.TRANSIT_FRAGMENT_FADE : FragmentTransaction.TRANSIT_NONE)
                .hide(toBack ? front : back)
                .show(toBack ? back : front)
                .commit();
    }

    @Override
    public void updateView(int state) {
    }
}
