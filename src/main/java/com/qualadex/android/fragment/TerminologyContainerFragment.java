package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * A terminology card page, which holds the card's faces and flips between them. For now only the page's frame: its
 * faces (BaseTerminologyFragment) come with the terminology cards.
 */
public class TerminologyContainerFragment extends BasePagerLoaderFragment {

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
        mView = new FrameLayout(mContext);
        return mView;
    }

    public void flip(boolean animate, int answeredStatus) {
        Debug.v("animate: %b, status: %d", animate, answeredStatus);
    }

    @Override
    public void updateView(int state) {
    }
}
