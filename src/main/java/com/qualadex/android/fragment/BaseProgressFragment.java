/*
 * Drives a performance summary from one CategoryInfoHolder: a progress ring plus four animated
 * text values. setUpPerformanceSection must run after mView is inflated and before
 * updatePerformanceSection, which derives percent correct, average time and longest streak, then
 * plays all four counters together from zero. Without a holder, the texts are set to zero values
 * instead.
 */
package com.qualadex.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.ui.ProgressRing;

public abstract class BaseProgressFragment extends BaseFragment {
    ProgressRing mProgressRing;
    TextView mPercentCorrect;
    TextView mAnsweredCorrectly;
    TextView mTime;
    TextView mLongestStreak;
    RecyclerView mRecyclerView;

    /**
     * When set, it supplies the longest streak. When null, the streak comes from AssetHelper with
     * a null argument.
     */
    CategoryInfo mParentCategoryInfo;
    CategoryInfoHolder mCategoryInfoHolder;

    void setUpPerformanceSection() {
        mProgressRing = mView.findViewById(R.id.progress_ring);
        mPercentCorrect = mView.findViewById(R.id.percent_correct);
        mAnsweredCorrectly = mView.findViewById(R.id.answered_correctly);
        mTime = mView.findViewById(R.id.time);
        mLongestStreak = mView.findViewById(R.id.longest_streak);
    }

    void updatePerformanceSection() {
        if (mCategoryInfoHolder != null) {
            int percentCorrect, avgTime, longestStreak;
            // Both counts are zero when nothing was answered. The zero checks below keep the
            // divisions from running in that case.
            int answersTotal = mCategoryInfoHolder.allCorrectTotal + mCategoryInfoHolder.allIncorrectTotal;

            if (answersTotal != 0) {
                // For example, 7 correct of 9 gives 100/9 × 7 ≈ 77.8, which rounds to 78.
                percentCorrect = Math.round(((float) 100 / answersTotal) * mCategoryInfoHolder.allCorrectTotal);
            } else {
                percentCorrect = 0;
            }

            if (answersTotal != 0) {
                // Integer average per answer. avgTimeAnimation reads it as seconds, so 450 over 9
                // answers gives 50, shown as 0 minutes 50 seconds.
                avgTime = (int) (mCategoryInfoHolder.allTime / answersTotal);
            } else {
                avgTime = 0;
            }

            if (mParentCategoryInfo != null) {
                longestStreak = mParentCategoryInfo.longestStreak;
            } else {
                longestStreak = AssetHelper.getLongestStreak(mContext, null);
            }

            mProgressRing.setProgress(percentCorrect);

            AnimatorSet animation = new AnimatorSet();
            animation.playTogether(
                    valueAnimator(mPercentCorrect, R.string.value_percent, percentCorrect),
                    answeredCorrectAnimator(mCategoryInfoHolder.allCorrectTotal, answersTotal),
                    avgTimeAnimation(avgTime),
                    valueAnimator(mLongestStreak, longestStreak == 1 ? R.string.single_question : R.string.number_questions, longestStreak));

            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(getResources().getInteger(R.integer.progress_animation_duration));
            animation.start();
        } else {
            mPercentCorrect.setText(getString(R.string.value_percent, 0));
            mAnsweredCorrectly.setText(getString(R.string.x_y_correct, 0, 0));
            mTime.setText(getString(R.string.time_format, 0, 0));
            mLongestStreak.setText(getString(R.string.x_questions, 0));
        }
    }

    Animator valueAnimator(@NonNull final TextView view, @StringRes int formatResId, int value) {
        String format = getString(formatResId);

        // Counts from 0 up to the target. A value of 0 simply shows 0 throughout.
        ValueAnimator animator = ValueAnimator.ofInt(0, value);

        animator.addUpdateListener(animation -> view.setText(String.format(format, animation.getAnimatedValue())));

        return animator;
    }

    private Animator avgTimeAnimation(int avgTime) {
        String format = getString(R.string.time_format);

        ValueAnimator animator = ValueAnimator.ofInt(0, avgTime);

        animator.addUpdateListener(animation -> {
            // 125 splits into 2 minutes and 5 seconds.
            int minutes = ((int) animation.getAnimatedValue()) / 60;
            int seconds = ((int) animation.getAnimatedValue()) % 60;

            mTime.setText(String.format(format, minutes, seconds));
        });

        return animator;
    }

    private Animator answeredCorrectAnimator(int correct, int total) {
        String format = getString(R.string.x_y_correct);
        ValueAnimator animator = ValueAnimator.ofInt(0, total);
        animator.addUpdateListener(animation -> {
            // The correct count follows the same fraction as the total. For 7 of 9 at fraction
            // 0.5, this shows 3 of 4, and ends at 7 of 9.
            int part = (int) (correct * animation.getAnimatedFraction());
            int whole = (int) animation.getAnimatedValue();
            mAnsweredCorrectly.setText(String.format(format, part, whole));
        });

        return animator;
    }

    @Override
    public void onClick(View v) {
        // Nothing to do yet.
    }
}
