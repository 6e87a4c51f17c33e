/*
 * Gathers what a resume screen needs for the active user. It takes the category of the user's
 * latest non-deleted flashcard state, loads that category, and marks it locked unless it is among
 * the purchased categories. It then counts the category's questions by the user's status and loads
 * the questions not yet answered. Each step reads the category id from the first, so when no
 * category is found the result stays at its defaults.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The category the user studied last (that of his latest answer), its progress, and its questions still unanswered.
 */
public class ResumeLoader extends AsyncTaskLoader<ResumeLoader.ResumeData> {

    /**
     * The args bundle is not used.
     */
    public ResumeLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @NonNull
    @Override
    public ResumeData loadInBackground() {
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        ResumeData data = new ResumeData();

        // Stays 0 when the user has no states, and the category query below then looks up id 0.
        int categoryId = 0;
        // Newest first, with ties broken by _id, so the first row is the latest answer.
        try (Cursor cursor = contentResolver.query(DatabaseContract.FlashcardStates.CONTENT_URI, new String[]{"category_id"},
                "user_id=? AND deleted=0", new String[]{String.valueOf(UserHelper.getActiveUser(context))}, "mobile_created_at DESC, _id DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                categoryId = cursor.getInt(0);
            }
        }
        try (Cursor cursor = contentResolver.query(DatabaseContract.Categories.CONTENT_URI, CategoryAsset.PROJECTION_RESUME,
                "categories.id=?", new String[]{String.valueOf(categoryId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                data.categoryAsset = new CategoryAsset(cursor);
            }
        }
        // Without a category the title stays null, the counts stay 0, locked stays false and the
        // list stays empty.
        if (data.categoryAsset == null) {
            return data;
        }
        data.title = data.categoryAsset.getName();
        data.locked = !PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds.contains(categoryId);

        // the user's status of each question of the category
        HashMap<Integer, Integer> statuses = new HashMap<>();
        try (Cursor cursor = contentResolver.query(DatabaseContract.FlashcardStates.CONTENT_URI, new String[]{"flashcard_id", "flashcard_status_id"},
                "user_id=? AND category_id=? AND deleted=0", new String[]{String.valueOf(UserHelper.getActiveUser(context)), String.valueOf(categoryId)}, null)) {
            // A later row for the same flashcard overwrites an earlier one in the map.
            while (cursor != null && cursor.moveToNext()) {
                statuses.put(cursor.getInt(0), cursor.getInt(1));
            }
        }

        FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);
        ArrayList<String> unanswered = new ArrayList<>();
        // Every question of the category counts toward total. For example, five questions with
        // states green, red and unanswered and two with no state give total 5, totalAnswered 2,
        // red 1, green 1 and three unanswered ids. A status that is neither unanswered, red,
        // yellow nor green counts as answered without a colour.
        for (int id : AssetHelper.loadFlashcardIds(contentResolver, categoryId)) {
            data.total++;
            Integer status = statuses.get(id);
            if (status == null || status == flashcardStatus.unanswered) {
                unanswered.add(String.valueOf(id));
                continue;
            }
            data.totalAnswered++;
            if (status == flashcardStatus.red) {
                data.red++;
            } else if (status == flashcardStatus.yellow) {
                data.yellow++;
            } else if (status == flashcardStatus.green) {
                data.green++;
            }
        }

        // The unanswered ids are joined into the IN list, e.g. 7, 9 and 12 give "flashcards.id IN
        // (7,9,12)"; the ids come from int values.
        try (Cursor cursor = contentResolver.query(DatabaseContract.Flashcards.CONTENT_URI, FlashcardAsset.PROJECTION,
                "flashcards.id IN (" + TextUtils.join(",", unanswered) + ")", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // the projection has no category: the questions are the category's, and so are their answers
                FlashcardAsset flashcard = new FlashcardAsset(cursor);
                flashcard.setCategoryId(categoryId);
                data.flashcardAssets.add(flashcard);
            }
        }
        Debug.v("category: %s, %d of %d answered", data.title, data.totalAnswered, data.total);
        return data;
    }

    /**
     * The loader's result; the counts start at 0, locked at false and the list empty, and they
     * stay so when no category is found.
     */
    public static class ResumeData {
        public CategoryAsset categoryAsset;
        public String title;
        public int total;
        public int totalAnswered;
        public int red;
        public int yellow;
        public int green;
        public boolean locked;
        public ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
    }
}
