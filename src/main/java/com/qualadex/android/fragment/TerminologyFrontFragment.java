/*
 * Shows the front of a terminology card. onCreateView inflates the card layout, hands the question
 * container and question view to BaseTerminologyFragment, sends taps on the container to this
 * fragment as click listener, hides the answer view and sets the minimum card height.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.model.FlashcardAsset;

/**
 * The front of a terminology card: the term only. A tap flips the card.
 */
public class TerminologyFrontFragment extends BaseTerminologyFragment {

    /**
     * The arguments may be null; withArguments joins them to the flashcard on the new face.
     */
    public static TerminologyFrontFragment newInstance(@Nullable Bundle arguments, @NonNull FlashcardAsset flashcardAsset) {
        return withArguments(new TerminologyFrontFragment(), arguments, flashcardAsset);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_terminology_card, container, false);
        mQuestionContainer = mView.findViewById(R.id.question_container);
        // This fragment is the click listener, so a tap on the question area goes to the base
        // class's onClick.
        mQuestionContainer.setOnClickListener(this);
        mQuestionView = mView.findViewById(R.id.question);
        // The card layout has an answer view; the front hides it so only the term shows.
        mView.findViewById(R.id.answer).setVisibility(View.GONE);
        setMinimumCardHeight();
        return mView;
    }
}
