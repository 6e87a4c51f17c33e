/*
 * Builds a list dialog from the study goal options passed in as arguments, one label per option
 * showing its goal and time estimate. Choosing a row stores that goal through StudyGoalHelper and
 * dismisses with the goal, as a decimal string, as the result that SuperDialogFragment passes to
 * its dismiss listener. Cancel only closes the dialog, so the listener receives a null result.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.model.StudyGoalOption;

import java.util.ArrayList;

/**
 * Lets the user pick a daily study goal among the suggested ones; saves it and dismisses with the goal as result
 * (none when cancelled).
 */
public class StudyGoalDialogFragment extends SuperDialogFragment {
    private static final String ARGS_STUDY_GOAL_OPTIONS = "args_study_goal_options";

    public static StudyGoalDialogFragment newInstance(@Nullable ArrayList<StudyGoalOption> studyGoalOptions) {
        Bundle args = new Bundle();
        // A null list is replaced by an empty one, so onCreateDialog always finds a list and shows
        // a dialog with no rows instead of failing.
        args.putParcelableArrayList(ARGS_STUDY_GOAL_OPTIONS, studyGoalOptions == null ? new ArrayList<>() : studyGoalOptions);

        StudyGoalDialogFragment fragment = new StudyGoalDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ArrayList<StudyGoalOption> options = requireArguments().getParcelableArrayList(ARGS_STUDY_GOAL_OPTIONS);
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            StudyGoalOption option = options.get(i);
            // A missing time estimate becomes an empty string so the format still has both
            // arguments.
            labels[i] = getString(R.string.study_goal_option_x_x, option.goal, option.time_estimate == null ? "" : option.time_estimate);
        }

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.set_your_daily_goal)
                .setItems(labels, (dialog, which) -> {
                    // The row index matches the options index, because the labels were built in
                    // the same order.
                    int goal = options.get(which).goal;
                    StudyGoalHelper.setUserStudyGoal(mContext, goal, getString(R.string.value_today_widget));
                    // The result is the goal number as text, for example "20" for a goal of 20.
                    dismissWithResult(String.valueOf(goal));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
