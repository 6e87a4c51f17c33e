/*
 * Binds a list of flashcards to RecyclerView rows and routes a tapped row to the next screen. The
 * list starts empty, so no rows show until updateFlashcards supplies one. Each row shows the
 * card's question in a ContentSmartView and a correct or incorrect icon taken from the card's
 * FlashcardState. Tapping a row builds a ProgressMeterData holding the list size and the tapped
 * position, then passes it with the whole list to FragmentFactory. The context is cast to Activity
 * on click, so the adapter must be built with an Activity.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

/**
 * An Adapter to bind a ArrayList of flashcards to a Recycler View
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.FlashcardHolder> {

    private Context mContext;
    private NavigationItemAsset mNavigationItemAsset;
    private LayoutInflater mLayoutInflater;
    /**
     * Holds the caller's list itself rather than a copy, so items are read from it on every bind
     * and click.
     */
    private ArrayList<FlashcardAsset> mFlashcards = new ArrayList<>();

    public ReviewAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Any change replaces every row through notifyDataSetChanged, with no per-item diff.
     */
    public void updateFlashcards(@NonNull ArrayList<FlashcardAsset> flashcards) {
        mFlashcards = flashcards;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FlashcardHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public FlashcardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FlashcardHolder(mLayoutInflater.inflate(R.layout.simple_flashcard_row, parent, false));
    }

    @Override
    public int getItemCount() {
        return mFlashcards.size();
    }

    class FlashcardHolder extends RecyclerView.ViewHolder {
        ContentSmartView question;
        ImageView correctIncorrect;
        View flashcardRow;

        FlashcardHolder(View itemView) {
            super(itemView);

            flashcardRow = itemView.findViewById(R.id.flashcard_row);
            question = itemView.findViewById(R.id.question);
            question.setClickable(false);
            correctIncorrect = itemView.findViewById(R.id.ic_correct_incorrect);
            // Stays hidden until bind has set the icon that matches the card's result.
            correctIncorrect.setVisibility(View.INVISIBLE);
        }

        private void bind(final int position) {
            Debug.v("Holder position %s", position);
            final FlashcardAsset flashcard = mFlashcards.get(position);
            question.setContent(flashcard, flashcard.getQuestion());

            // The row's content description is its zero-based position, so the third row reads
            // "2".
            flashcardRow.setContentDescription(String.valueOf(position));
            FlashcardState flashcardState = flashcard.getFlashcardState();
            String resultDescription;
            int resultResId;
            // Boolean.TRUE.equals treats a null state, a null result and false all as incorrect.
            if (flashcardState != null && Boolean.TRUE.equals(flashcardState.getCorrect())) {
                resultResId = R.drawable.icon_radio_correct;
                resultDescription = "correct";
            } else {
                resultResId = R.drawable.icon_radio_incorrect;
                resultDescription = "incorrect";
            }
            correctIncorrect.setImageDrawable(ContextCompat.getDrawable(mContext, resultResId));
            correctIncorrect.setContentDescription(resultDescription);
            correctIncorrect.setVisibility(View.VISIBLE);

            // A new listener replaces the old one on every bind, so a recycled holder uses its
            // current position.
            flashcardRow.setOnClickListener(view -> {
                Debug.v();
                // The total is the list size, the five counts are zero and the status is
                // unanswered; setIndex then records which card was tapped.
                ProgressMeterData progressMeterData = new ProgressMeterData(mContext, mFlashcards.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(mContext).unanswered, null);
                progressMeterData.setIndex(position);
                FragmentFactory.setFragment((Activity) mContext, new NavigationItemAsset(mNavigationItemAsset), mFlashcards, progressMeterData);
            });
        }
    }
}
