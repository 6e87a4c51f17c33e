/*
 * Binds every row of a flashcard's back into one plain text row layout, choosing the content from
 * the view type that a subclass reports for each position. Question and collapsed rows flip
 * mQuestionCollapsed on tap and then rebind the whole list. Answer rows map their position back to
 * an answer index through getAnswersItemOffset. Subclasses supply getItemViewType and
 * getItemCount, and reshape the list through the count, offset and has...View hooks.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;

import java.util.HashMap;

/**
 * The back of a flashcard: a header (0), the question as a collapsed section row (2) or expanded (3), and its
 * answers (4). Subclasses add their own rows after them.
 */
public abstract class FlashcardBackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Compared against getItemViewType in onBindViewHolder; being package-private, subclasses here
     * report the same numbers.
     */
    static final int TYPE_QUESTION = 3;
    static final int TYPE_ANSWER = 4;

    protected HashMap<String, String> mAnalyticsProperties = new HashMap<>();
    protected FlashcardAsset mFlashcardAsset;
    /**
     * Starts false, so the question starts expanded; toggleQuestion is its only writer in this
     * class.
     */
    protected boolean mQuestionCollapsed;

    private final LayoutInflater mInflater;

    private static class TextHolder extends RecyclerView.ViewHolder {
        TextView text;

        TextHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }
    }

    public FlashcardBackAdapter(@NonNull Context context, @Nullable FlashcardAsset flashcardAsset) {
        mInflater = LayoutInflater.from(context);
        mFlashcardAsset = flashcardAsset;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored: every row uses the same layout, so the TextHolder cast in
        // onBindViewHolder holds for holders made here.
        return new TextHolder(mInflater.inflate(R.layout.flashcard_back_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView text = ((TextHolder) holder).text;
        switch (getItemViewType(position)) {
            case TYPE_QUESTION:
                // String.valueOf keeps null from reaching fromHtml. Compact mode separates block
                // elements with single line breaks.
                text.setText(Html.fromHtml(String.valueOf(mFlashcardAsset.getQuestion()), Html.FROM_HTML_MODE_COMPACT));
                // Tapping the expanded question toggles it to collapsed.
                holder.itemView.setOnClickListener(v -> toggleQuestion());
                break;
            case TYPE_ANSWER:
                // With the offset of 2, position 2 shows answer 0 and position 5 shows answer 3.
                AnswerAsset answer = mFlashcardAsset.getAnswers().get(position - getAnswersItemOffset());
                text.setText(Html.fromHtml(String.valueOf(answer.getText()), Html.FROM_HTML_MODE_COMPACT));
                // The listener is cleared because holders are recycled across view types.
                // Otherwise a row that once showed the question would keep its toggle.
                holder.itemView.setOnClickListener(null);
                break;
            default:
                // Any other view type, the collapsed row included, shows the fixed question label
                // and expands on tap.
                text.setText(R.string.question);
                holder.itemView.setOnClickListener(v -> toggleQuestion());
                break;
        }
    }

    private void toggleQuestion() {
        mQuestionCollapsed = !mQuestionCollapsed;
        // A full refresh, rather than per-row notifications, so every row is rebound against the
        // new flag.
        notifyDataSetChanged();
    }

    int getAnswersItemCount() {
        // A null card or a null answer list counts as zero answers, so the list can be sized
        // before data arrives.
        return mFlashcardAsset == null || mFlashcardAsset.getAnswers() == null ? 0 : mFlashcardAsset.getAnswers().size();
    }

    /** Rows that collapse with the question, besides the answers. */
    int getCollapsibleItemCount() {
        // Each hook adds one row: the defaults give 3, and a subclass returning false from
        // hasFooterView gives 2.
        return (hasExplanationView() ? 1 : 0) + (hasFooterView() ? 1 : 0) + (hasQuestionStatusView() ? 1 : 0);
    }

    /** Position of the first answer row. */
    int getAnswersItemOffset() {
        // Two rows come before the answers: the header and the question, collapsed or expanded.
        return 2;
    }

    boolean hasExplanationView() {
        return true;
    }

    boolean hasFooterView() {
        return true;
    }

    boolean hasQuestionStatusView() {
        return true;
    }
}
