package com.qualadex.android.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;

/**
 * The front of a flashcard; its header row (two tags) is shared with the back and the discussion.
 */
public class FlashcardAdapter {

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView tagLeft;
        public TextView tagRight;

        public HeaderHolder(View itemView) {
            super(itemView);
            tagLeft = itemView.findViewById(R.id.tag_left);
            tagRight = itemView.findViewById(R.id.tag_right);
        }
    }
}
