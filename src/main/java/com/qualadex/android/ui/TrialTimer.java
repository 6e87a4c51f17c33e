/*
 * Shows the time left before an end time as three progress rings for hours, minutes and seconds,
 * each with a value and a unit label. Either constructor inflates the ring layout and caches the
 * child views. startCountDownTimer replaces any running countdown with one whose updateTimerView
 * callback writes each ring's fraction and labels, and whose onFinish calls the listener from
 * setOnFinishedListener. The listener is read only when the countdown finishes, so it can be set
 * before or after starting.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TrialCountDownTimer;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;

public class TrialTimer extends LinearLayout {

    public interface OnFinishedListener {
        void onFinished();
    }

    /**
     * The countdown started most recently, kept so a restart or stopCountDownTimer can cancel it.
     */
    private CountDownTimer mCountDownTimer;

    private View mHoursHolder;
    private TimerProgressRing mHoursProgressRing;
    private TextView mHoursValue;
    private View mMinutesHolder;
    private TimerProgressRing mMinutesProgressRing;
    private TextView mMinutesValue;
    private View mSecondsHolder;
    private TimerProgressRing mSecondsProgressRing;
    private TextView mSecondsValue;
    private TextView mHoursUnit;
    private TextView mMinutesUnit;
    private TextView mSecondsUnit;

    private TrialTimer.OnFinishedListener mOnFinishedListener;

    public TrialTimer(@NonNull Context context) {
        super(context);

        initialize();
    }

    /**
     * Initialize the view.
     */
    private void initialize() {
        Debug.v();

        inflate(getContext(), R.layout.timer_rings, this);

        mHoursProgressRing = findViewById(R.id.trial_hours);
        mHoursHolder = findViewById(R.id.timer_ring_hours);
        // Value and unit views are looked up inside each holder because all three holders use the
        // same child ids, and a search from the root would return only the first match.
        mHoursValue = mHoursHolder.findViewById(R.id.value);
        mHoursUnit = mHoursHolder.findViewById(R.id.units);

        mMinutesProgressRing = findViewById(R.id.trial_minutes);
        mMinutesHolder = findViewById(R.id.timer_ring_minutes);
        mMinutesValue = mMinutesHolder.findViewById(R.id.value);
        mMinutesUnit = mMinutesHolder.findViewById(R.id.units);

        mSecondsProgressRing = findViewById(R.id.trial_seconds);
        mSecondsHolder = findViewById(R.id.timer_ring_seconds);
        mSecondsValue = mSecondsHolder.findViewById(R.id.value);
        mSecondsUnit = mSecondsHolder.findViewById(R.id.units);
    }

    /**
     * Set the {@link TrialTimer.OnFinishedListener} to notify when the countdown finishes.
     *
     * @param listener The listener to set.
     */
    public void setOnFinishedListener(TrialTimer.OnFinishedListener listener) {
        Debug.v();
        mOnFinishedListener = listener;
    }

    /**
     * Start counting down on timer.
     *
     * @param endTimeInMilli The time to end the countdown.
     */
    public void startCountDownTimer(long endTimeInMilli) {
        Debug.v();

        Context context = getContext();
        final String hour = context.getString(R.string.hour);
        final String min = context.getString(R.string.min);
        final String sec = context.getString(R.string.sec);
        AppAsset app = App.getInstance(context);
        // Used as the number of hours the hours ring spans.
        final int trialDuration = app.getDefaultTrialDuration();

        // Stop our existing count down timer.
        stopCountDownTimer();

        // Start our count down timer.
        mCountDownTimer = new TrialCountDownTimer(endTimeInMilli - System.currentTimeMillis()) {
            @Override
            public void updateTimerView(@NonNull TimeHolder timeHolder) {

                // With a trialDuration of zero these float divisions give Infinity or NaN instead
                // of throwing.
                float hourPercent = (float) timeHolder.hours / trialDuration;
                float minPercent = (float) timeHolder.minutes / 60;
                float secPercent = (float) timeHolder.seconds / 60;

                // The hours ring includes the fractional hour, so it moves smoothly: with
                // trialDuration 24 and 12h 30m 0s left, 0.5 + 0.5 / 24 gives about 0.521.
                mHoursProgressRing.setProgress((hourPercent) + (minPercent) / trialDuration + (secPercent) / (trialDuration * 60));
                mHoursValue.setText(timeHolder.getHoursAsString());
                // Any count other than 1, including 0, gets a plural unit made by appending "s".
                mHoursUnit.setText(timeHolder.hours == 1 ? hour : hour + "s");

                // Adds the fraction of the current minute: 30m 15s gives 0.5 + 0.25 / 60, about
                // 0.504.
                mMinutesProgressRing.setProgress((minPercent) + (secPercent) / 60);
                mMinutesValue.setText(timeHolder.getMinutesAsString());
                mMinutesUnit.setText(timeHolder.minutes == 1 ? min : min + "s");

                mSecondsProgressRing.setProgress((secPercent));
                mSecondsValue.setText(timeHolder.getSecondsAsString());
                mSecondsUnit.setText(timeHolder.seconds == 1 ? sec : sec + "s");
            }

            @Override
            public void onFinish() {
                Debug.v("Time's up!");

                // Notify the listener that the countdown has finished.
                if (mOnFinishedListener != null) {
                    // Skipped when no listener has been set.
                    mOnFinishedListener.onFinished();
                }
            }
        }.start();
    }

    /**
     * Stop counting down on timer.
     */
    public void stopCountDownTimer() {
        Debug.v();

        // Stop our count down timer.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Needed when the view is inflated from an XML layout.
     */
    public TrialTimer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

}
