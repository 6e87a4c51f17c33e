/*
 * Turns each user quiz into a navigation item whose target depends on whether the parent item is
 * purchased, and attaches a status line. For that line, two aggregate queries over flashcard
 * states run per quiz, keyed by the quiz's category id: the count of correct answers and the
 * summed time. Unpurchased items point to the upgrade screen and carry no resource id or flashcard
 * ids, but still get status text.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

public class CustomQuizLoader extends AsyncTaskLoader<ArrayList<NavigationItemAsset>> {
    /**
     * Only its purchase flag is read; it decides locking for every quiz in the list at once.
     */
    private NavigationItemAsset mNavigationItemAsset;

    public CustomQuizLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        Debug.v();

        this.mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    public ArrayList<NavigationItemAsset> loadInBackground() {
        Debug.v();

        // Get context
        final Context context = getContext();

        // Setup custom quizzes
        ArrayList<NavigationItemAsset> navigationItems = new ArrayList<>();

        // Setup data
        boolean navPurchased = mNavigationItemAsset.isPurchased();

        ArrayList<UserQuizAsset> userQuizzes = AssetHelper.loadUserQuizzesWithStates(context, true);

        for (UserQuizAsset userQuizAsset : userQuizzes) {
            final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setId(userQuizAsset.getId());
            navigationItemAsset.setName(userQuizAsset.getQuizName());

            if (navPurchased) {
                navigationItemAsset.setPurchased(true);

                // Quizzes reviewed after finishing open in quiz style; the others open in
                // questions style.
                if (userQuizAsset.isReviewAfterFinish()) {
                    navigationItemAsset.setNavigationDestination("internal_user_quiz_item_quiz_style");
                } else {
                    navigationItemAsset.setNavigationDestination("internal_user_quiz_item_questions_style");
                }

                navigationItemAsset.setResourceId(userQuizAsset.getCategoryId());
                // The quiz's flashcard ids travel with the item so the destination can load
                // exactly that set.
                navigationItemAsset.setExtraInts(userQuizAsset.getFlashcardIds());
            } else {
                navigationItemAsset.setPurchased(false);
                navigationItemAsset.setNavigationDestination("upgrade");
            }

            // Both queries run for every quiz, locked or not, so a list of N quizzes issues 2N
            // content-provider queries on the background thread.
            final int correctAnswers = getCorrectAnswerCount(userQuizAsset.getCategoryId());
            final int totalTime = getTotalTime(userQuizAsset.getCategoryId());

            navigationItemAsset.setExtraString(QuizUtils.getQuizStatusText(context,
                    userQuizAsset.getCategoryStateStatusId(),
                    userQuizAsset.getCategoryStateNumber(),
                    userQuizAsset.getFlashcardIds().length,
                    correctAnswers,
                    totalTime));

            navigationItems.add(navigationItemAsset);
        }

        return navigationItems;
    }

    /**
     * Counts flashcard-state rows for the category whose correct column equals 1, reading the
     * single count(*) column; a null cursor or one with no row yields 0.
     */
    private int getCorrectAnswerCount(final int categoryId) {
        final ContentResolver contentResolver = getContext().getContentResolver();

        final Cursor cursor = contentResolver.query(
                DatabaseContract.FlashcardStates.CONTENT_URI,
                new String[] { "count(*)" },
                "category_id=? AND correct=?",
                new String[] { String.valueOf(categoryId), "1" },
                null);

        int correctAnswers = 0;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                correctAnswers = cursor.getInt(0);
            }

            // Closed on every non-null path, including when no row was returned.
            cursor.close();
        }

        return correctAnswers;
    }

    /**
     * Sums time_in_seconds over all flashcard-state rows of the category, correct or not; a null
     * cursor or one with no row yields 0.
     */
    private int getTotalTime(final int categoryId) {
        final ContentResolver contentResolver = getContext().getContentResolver();

        final Cursor cursor = contentResolver.query(
                DatabaseContract.FlashcardStates.CONTENT_URI,
                new String[] { "sum(time_in_seconds)" },
                "category_id=?",
                new String[] { String.valueOf(categoryId) },
                null);

        int totalTime = 0;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                totalTime = cursor.getInt(0);
            }

            cursor.close();
        }

        return totalTime;
    }

    /**
     * Each start forces a new load, so results are never served from cache.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
