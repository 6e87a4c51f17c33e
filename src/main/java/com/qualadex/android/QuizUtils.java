package com.qualadex.android;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Quizzes: the status line of a quiz and its start.
 */
public final class QuizUtils {

    private QuizUtils() {
    }

    /**
     * @return the quiz's status: its questions when not started, how far it is when in progress, the score and time when
     * completed
     */
    @NonNull
    public static String getQuizStatusText(@NonNull Context context, int categoryStatusId, int number, int totalQuestions,
                                           int correctAnswers, int totalSeconds) {
        CategoryStatus categoryStatus = CategoryStatus.getInstance(context);
        if (categoryStatusId != CategoryStatus.INVALID_STATUS && categoryStatusId == categoryStatus.completed) {
            return context.getString(R.string.quiz_status_completed, correctAnswers, totalQuestions, totalSeconds / 60, totalSeconds % 60);
        } else if (categoryStatusId != CategoryStatus.INVALID_STATUS
                && (categoryStatusId == categoryStatus.inProgress || categoryStatusId == categoryStatus.restarted)) {
            return context.getString(R.string.quiz_status_in_progress, number, totalQuestions);
        }
        return context.getResources().getQuantityString(R.plurals.x_questions_plural, totalQuestions, totalQuestions);
    }

    /**
     * Starts the quiz of the category: its questions in the pager.
     */
    public static void checkForQuizStart(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, int categoryId) {
        Debug.v("categoryId: %d", categoryId);
        navigationItemAsset.setNavigationDestination(NavigationDestination.QUIZ);
        navigationItemAsset.setResourceId(categoryId);
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }
}
