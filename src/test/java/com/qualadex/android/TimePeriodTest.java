/*
 * Checks that period strings parse into day and month counts, and that an empty or null string
 * parses to a zero period instead of failing.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimePeriodTest {

    @Test
    public void billingPeriodsGiveDaysAndMonthsAndNoPeriodIsZero() {
        // A week counts as seven days, so P1W gives 7, while P3D gives its day count directly.
        assertEquals(7, TimePeriod.parse("P1W").getDays());
        assertEquals(3, TimePeriod.parse("P3D").getDays());
        assertEquals(12, TimePeriod.parse("P1Y").toTotalMonths());
        assertEquals(0, TimePeriod.parse("").getDays());
        assertEquals(0, TimePeriod.parse(null).toTotalMonths());
    }
}
