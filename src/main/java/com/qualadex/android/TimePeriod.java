package com.qualadex.android;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ISO-8601 period as Google Play billing gives it ("P1W", "P7D", "P1M", "P1Y"); weeks count as 7 days.
 * An empty or missing period (billing gives "" when there is no free trial) is the zero period.
 */
public final class TimePeriod {
    private static final Pattern PATTERN = Pattern.compile("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?");

    private final int mYears;
    private final int mMonths;
    private final int mDays;

    private TimePeriod(int years, int months, int days) {
        mYears = years;
        mMonths = months;
        mDays = days;
    }

    @NonNull
    public static TimePeriod create(int years, int months, int days) {
        return new TimePeriod(years, months, days);
    }

    @NonNull
    public static TimePeriod parse(@Nullable String period) {
        Matcher matcher = TextUtils.isEmpty(period) ? null : PATTERN.matcher(period);
        if (matcher == null || !matcher.matches()) {
            Debug.v("not a period: %s", period);
            return new TimePeriod(0, 0, 0);
        }
        return new TimePeriod(group(matcher, 1), group(matcher, 2), group(matcher, 3) * 7 + group(matcher, 4));
    }

    private static int group(@NonNull Matcher matcher, int group) {
        String value = matcher.group(group);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public int getDays() {
        return mDays;
    }

    public int toTotalMonths() {
        return mYears * 12 + mMonths;
    }
}
