package com.qualadex.android.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * ProgressBar displaying the amount of progress something has made.
 */
public class ProgressMeter extends FrameLayout {
    private TextView mProgressNumber;
    private LinearLayout mProgressBar;

    public ProgressMeter(Context context) {
        super(context);
        initialize(context, null);
    }

    public ProgressMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ProgressMeter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The layout is not attached here, so the root can be restyled before it is added as a
        // child at the end.
        View rootView = LayoutInflater.from(context).inflate(R.layout.progress_meter, this, false);
        mProgressNumber = rootView.findViewById(R.id.progress_number);
        mProgressBar = rootView.findViewById(R.id.progress_bar);

        // These are the default three segments. A later setColors call replaces them.
        setColors(context, R.color.accent_two, R.color.accent_three, R.color.accent_four);

        // Get custom attributes.
        boolean isVisible = false;
        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ProgressMeter);

            isVisible = styledAttrs.getBoolean(R.styleable.ProgressMeter_visible, false);

            styledAttrs.recycle();
        }

        // When hidden, the number, background, elevation and padding are stripped, so only the
        // bare bar remains.
        if (!isVisible) {
            mProgressNumber.setVisibility(GONE);
            rootView.setBackgroundResource(0);
            rootView.setElevation(0);
            rootView.setPadding(0, 0, 0, 0);
        }

        // Add view.
        addView(rootView);
    }

    public void clearProgressBar() {
        int colorCount = mProgressBar.getChildCount();

        for (int colorIndex = 0; colorIndex < colorCount; colorIndex++) {
            View colorView = mProgressBar.getChildAt(colorIndex);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) colorView.getLayoutParams();
            // Weight 0 collapses each segment but keeps it, so setColors is not needed again.
            layoutParams.weight = 0;
            colorView.requestLayout();
        }
    }

    /**
     * Each value is a drawable or color resource id, not a color int. There is one segment per
     * value, and the order of the values matches the index of the progress array in
     * updateProgressBar.
     */
    public void setColors(@NonNull Context context, @NonNull int... colorValues) {
        Debug.v("colorValues: %s", Arrays.toString(colorValues));

        mProgressBar.removeAllViews();

        // Add color views.
        for (int colorValue : colorValues) {
            View colorView = new View(context);
            // Width 0 with weight 0 keeps the segment invisible until a weight is assigned,
            // because its width comes only from its weight.
            colorView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0));
            colorView.setBackgroundResource(colorValue);
            mProgressBar.addView(colorView);
        }

        Debug.v(getChildCount());
    }

    /**
     * Rebuild the weights of each progress bar with the given values.
     *
     * @param animate  true if animating
     * @param total    The total progress to show up to and not exceed
     * @param progress The progress to show
     */
    public void updateProgressBar(boolean animate, int total, int... progress) {
        String progressString = Arrays.toString(progress);
        Debug.v("total: %d, counts: %s", total, progressString);
        mProgressBar.setContentDescription(progressString);

        AnimatorSet colorAnimator = new AnimatorSet();
        ArrayList<Animator> animations = new ArrayList<>();

        // Progress must have no more entries than there are segments. An extra index has no child,
        // and getChildAt returns null for it.
        for (int colorIndex = 0; colorIndex < progress.length; colorIndex++) {
            View colorView = mProgressBar.getChildAt(colorIndex);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) colorView.getLayoutParams();

            float startWeight = layoutParams.weight;
            // The weight is a percentage of total. With total 20 and counts 5 and 10, the weights
            // are 25 and 50.
            float endWeight = getProgressPercentage(progress[colorIndex], total);

            Debug.v("startWeight: %s", startWeight);

            if (startWeight != endWeight) {
                if (animate) {
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(startWeight, endWeight);
                    valueAnimator.addUpdateListener(animation -> {
                        // The fraction is applied to the captured start and end weights, so the
                        // animator's own value is not used.
                        float animatorValue = animation.getAnimatedFraction();

                        Debug.v("updatedWeight: %s", animatorValue);

                        layoutParams.weight = startWeight + (endWeight - startWeight) * animatorValue;
                        // Layout params are set again on every frame so that the parent lays out
                        // the new weight.
                        colorView.setLayoutParams(layoutParams);
                    });
                    animations.add(valueAnimator);
                } else {
                    layoutParams.weight = endWeight;
                    colorView.requestLayout();
                }
            }
        }

        colorAnimator.playTogether(animations);
        colorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The interpolator and duration set on the AnimatorSet apply to every segment, so all
        // segments move together.
        colorAnimator.setDuration(getResources().getInteger(R.integer.animation_duration));

        colorAnimator.start();
    }

    /**
     * Update progress number.
     *
     * @param progress The progress to show
     * @param total    The total progress to show up to and not exceed
     */
    public void updateProgressNumber(int progress, int total) {
        Debug.v("Setting progress number: %d of %d", progress, total);
        mProgressNumber.setText(getContext().getString(R.string.x_of_y, progress, total));
    }

    /**
     * Get the progress percentage value of a specified {@code count} out of the specified {@code total}.
     *
     * @param count If this value exceeds the {@code total} value, then the resulting {@code percentage}
     *              value will exceed 100.
     * @param total If this value is reached, then the resulting {@code percentage} value will be 100.
     * @return The resulting percentage of {@code count} out of {@code total}.
     */
    private float getProgressPercentage(int count, int total) {
        // A total of 0 yields 0 instead of dividing by zero. For example, 3 of 12 gives 25.
        return total == 0 ? 0 : ((float) count / total) * 100;
    }
}
