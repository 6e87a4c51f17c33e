/*
 * A countdown widget laid out in one horizontal row: a progress bar, a circle showing the whole
 * seconds left, then a second progress bar. Two fields drive the display: mMillisUntilFinished
 * (time left) and mTotalTimeMillis (full duration). They are set from the layout attributes or
 * from setupTimer, and every change goes through updateProgress. startTimer runs a CountDownTimer
 * that updates the remaining time every 100 ms and reports expiry through
 * QuestionTimerNotifications. stopTimer cancels the countdown but keeps the remaining time, so a
 * later startTimer carries on from there.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.concurrent.TimeUnit;

public class QuestionTimer extends LinearLayout {

    private TextView mTimerText;

    private ProgressBar mTimerBarLeft;
    private ProgressBar mTimerBarRight;

    private CountDownTimer mCountDownTimer;
    private QuestionTimerNotifications mNotifications;

    private long mTotalTimeMillis = 0;
    private long mMillisUntilFinished = 0;

    /**
     * Of these callbacks, only onTimesUp is called by this class.
     */
    public interface QuestionTimerNotifications {
        void startTimer();

        void stopTimer();

        void onTimesUp(boolean timeExpired);
    }

    public QuestionTimer(Context context) {
        this(context, null);
    }

    private void setTimerText(@NonNull TextView timerText, long milliseconds) {
        // toSeconds truncates, so 2900 ms shows as "2" and the text reads 0 only in the last
        // second.
        timerText.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(milliseconds)));
    }

    private void updateProgress() {
        setTimerText(mTimerText, mMillisUntilFinished);

        if (mTotalTimeMillis > 0) {
            // Remaining time as a whole percentage of the total; multiplying before dividing keeps
            // precision, e.g. 2900 * 100 / 30000 = 9. The guard avoids dividing by zero, and while
            // the total is 0 the bars keep whatever progress they had.
            int progress = (int) (mMillisUntilFinished * 100 / mTotalTimeMillis);
            mTimerBarLeft.setProgress(progress);
            mTimerBarRight.setProgress(progress);
        }
    }

    /**
     * Only stores the values and refreshes the display. A countdown already running keeps its own
     * schedule, and its next tick overwrites mMillisUntilFinished.
     */
    public void setupTimer(long remainingTimeMillis, long timeMillis, @Nullable QuestionTimerNotifications notifications) {
        Debug.v("remainingTimeMillis: %s, timeMillis: %s", remainingTimeMillis, timeMillis);
        mNotifications = notifications;
        mMillisUntilFinished = remainingTimeMillis;
        mTotalTimeMillis = timeMillis;

        updateProgress();
    }

    public void startTimer() {
        Debug.v("startTimer");
        Debug.v("mMillisUntilFinished: %s", mMillisUntilFinished);

        if (mMillisUntilFinished > 0) {
            // While a countdown exists, repeated calls do nothing; a new one starts from the
            // current remaining time, which resumes after stopTimer.
            if (mCountDownTimer == null) {
                mCountDownTimer = new CountDownTimer(mMillisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        mMillisUntilFinished = millisUntilFinished;
                        updateProgress();
                    }

                    @Override
                    public void onFinish() {
                        Debug.v();
                        // Cleared so a later startTimer can create a new countdown; with zero time
                        // left that call instead reports onTimesUp(true).
                        mCountDownTimer = null;
                        mMillisUntilFinished = 0;
                        updateProgress();

                        if (mNotifications != null) {
                            mNotifications.onTimesUp(false);
                        }
                    }
                }.start();
            }
        } else {
            // Time is already up. Notify that time has already expired.
            if (mNotifications != null) {
                // true marks time that had already run out when starting, as opposed to false from
                // onFinish when the countdown expires.
                mNotifications.onTimesUp(true);
            }
        }
    }

    public void stopTimer() {
        Debug.v("stopTimer");
        Debug.v("mMillisUntilFinished: %s", mMillisUntilFinished);

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        // mMillisUntilFinished keeps the last tick's value, so stopping works as a pause.
        mCountDownTimer = null;
    }

    public QuestionTimer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionTimer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public QuestionTimer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        Debug.v();

        if (attrs != null) {
            final TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.QuestionTimer);

            // Both attributes are given in seconds and converted to milliseconds, e.g. 30 becomes
            // 30000; each defaults to 0.
            mTotalTimeMillis = TimeUnit.SECONDS.toMillis(attrArray.getInt(R.styleable.QuestionTimer_timeCounter, 0));
            mMillisUntilFinished = TimeUnit.SECONDS.toMillis(attrArray.getInt(R.styleable.QuestionTimer_timeLeft, 0));

            attrArray.recycle();
        }

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        final int circleSize = getResources().getDimensionPixelSize(R.dimen.question_timer_circle_size);
        final int padding = getResources().getDimensionPixelSize(R.dimen.global_padding_xxsmall);
        final int height = getResources().getDimensionPixelSize(R.dimen.question_timer_progress_bar_height);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                1.0f);
        // Both bars share this params object with weight 1, so they split the width left beside
        // the circle equally. The fixed height replaces WRAP_CONTENT.
        layoutParams.height = height;

        // Left Progress Bar
        mTimerBarLeft = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mTimerBarLeft.setLayoutParams(layoutParams);
        // Rotating the left bar mirrors it, so its fill starts next to the circle. As progress
        // drops, both bars shrink from their outer edges toward the center.
        mTimerBarLeft.setRotation(180.0f);
        mTimerBarLeft.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.question_timer_gradient));
        mTimerBarLeft.setPadding(padding, 0, 0, 0);
        addView(mTimerBarLeft);

        // Circle icon
        FrameLayout.LayoutParams circleLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The circle holder is a fixed square of circleSize; the circle background and the
        // centered text are stacked inside it.
        circleLayoutParams.width = circleSize;
        circleLayoutParams.height = circleSize;
        circleLayoutParams.gravity = Gravity.CENTER;

        FrameLayout circleHolder = new FrameLayout(context);
        circleHolder.setLayoutParams(circleLayoutParams);

        View circleView = new View(context);
        circleView.setBackground(ContextCompat.getDrawable(context, R.drawable.question_timer_circle));
        circleHolder.addView(circleView);

        mTimerText = new TextView(context);
        mTimerText.setGravity(Gravity.CENTER);
        mTimerText.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        mTimerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_14));
        circleHolder.addView(mTimerText);

        addView(circleHolder);

        // Right Progress Bar
        mTimerBarRight = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mTimerBarRight.setLayoutParams(layoutParams);
        mTimerBarRight.setRotation(0.0f);
        mTimerBarRight.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.question_timer_gradient));
        mTimerBarRight.setPadding(padding, 0, 0, 0);
        addView(mTimerBarRight);

       // Shows the values read from the attributes; if no total was given, only the text is set.
       updateProgress();
    }

}
