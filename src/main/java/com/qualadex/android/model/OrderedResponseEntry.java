/*
 * Records the order of a list of answers as their ids and renders that order as JSON through Gson.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class OrderedResponseEntry {

    @Expose
    private int[] ordered_answer_ids = new int[]{};

    public OrderedResponseEntry() {}

    public OrderedResponseEntry(@NonNull ArrayList<AnswerAsset> answers) {
        // Index i holds the id of answers.get(i), so the list order is kept; an empty list gives
        // an empty array.
        ordered_answer_ids = new int[answers.size()];
        for (int i = 0; i < answers.size(); i++) {
            ordered_answer_ids[i] = answers.get(i).getId();
        }
    }

    public int[] getOrderedAnswerIds() {
        // Returns the stored array itself, so a caller's writes change this entry.
        return ordered_answer_ids;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
