/*
 * Runs one QuestionTimer twice in a row, setting it up anew each time and recording every
 * onTimesUp call, to show that a timer that ran out counts again.
 */
package com.qualadex.android.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The question timer counts down each question it is set up for and tells when the time is up.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionTimerTest {
    @Test
    public void aTimerThatRanOutRunsAgainForTheNextQuestion() {
        QuestionTimer timer = new QuestionTimer(RuntimeEnvironment.getApplication());
        List<Boolean> timesUp = new ArrayList<>();
        QuestionTimer.QuestionTimerNotifications notifications = new QuestionTimer.QuestionTimerNotifications() {
            @Override
            public void startTimer() {
            }

            @Override
            public void stopTimer() {
            }

            @Override
            public void onTimesUp(boolean timeExpired) {
                timesUp.add(timeExpired);
            }
        };
        for (int question = 0; question < 2; question++) {
            // setupTimer is called again for every question, as a new question would do.
            timer.setupTimer(1000, 1000, notifications);
            timer.startTimer();
            // Idling the main looper for two seconds lets each countdown reach its end.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        // Exactly two calls, each with false, prove that the second run fired after the first had
        // already run out.
        assertEquals(List.of(false, false), timesUp);
    }
}
