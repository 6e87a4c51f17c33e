/*
 * Counts down in one-second ticks, splitting the remaining milliseconds into hours, minutes and
 * seconds and passing them to the subclass's updateTimerView. Subclasses must also supply
 * CountDownTimer's onFinish. Example: 3725000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 =
 * 5 seconds, shown by toString as "01:02:05".
 */
package com.qualadex.android;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public abstract class TrialCountDownTimer extends CountDownTimer {

    /**
     * Pads each value to at least two digits; hours are never wrapped, so 30 hours prints "30".
     */
    private static final DecimalFormat mDecimalFormat = new DecimalFormat("00");

    public static class TimeHolder {
        public long hours;
        public long minutes;
        public long seconds;

        @Override
        public @NonNull String toString() {
            return getDecimalFormat().format(hours) + ":" +
                    getDecimalFormat().format(minutes) + ":" +
                    getDecimalFormat().format(seconds);
        }

        public String getHoursAsString() {
            return Long.toString(hours);
        }

        public String getMinutesAsString() {
            return Long.toString(minutes);
        }

        public String getSecondsAsString() {
            return Long.toString(seconds);
        }
    }

    protected TrialCountDownTimer(long millisInFuture) {
        // The tick interval is fixed at 1000 ms.
        super(millisInFuture, 1000);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        TimeHolder timeHolder = new TimeHolder();
        // Hours are the full total, while minutes and seconds are taken modulo 60.
        timeHolder.hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
        timeHolder.minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
        timeHolder.seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;

        updateTimerView(timeHolder);
    }

    static DecimalFormat getDecimalFormat() {
        return mDecimalFormat;
    }

    public abstract void updateTimerView(@NonNull TimeHolder timeHolder);
}
