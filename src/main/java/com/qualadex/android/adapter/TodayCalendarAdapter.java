/*
 * Shows a horizontal strip of day cells, newest first, each marking whether that day's
 * answered-question count met the daily study goal, with at most one day selected. The constructor
 * fills fourteen days ending on the current week's Sunday and selects today; loadPreviousWeek
 * appends older days to the end of the same list. Nothing is displayed until updateCalendar
 * supplies counts keyed by yyyy-MM-dd date and the goal. Selection changes go through
 * setSelectedDatePosition, which updates the flags, refreshes the affected cells and reports the
 * chosen timestamp to SelectionUpdatedCallback when one is set.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.time.DateFormatUtils;

public class TodayCalendarAdapter extends RecyclerView.Adapter<TodayCalendarAdapter.DateHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Number of days that share the strip's width, and the number added by each loadPreviousWeek
     * call.
     */
    private int mCalendarDateGroupSize;
    /**
     * Null until updateCalendar runs; getItemCount reports no items while it is null, so bind does
     * not read a missing map.
     */
    private HashMap<String, Integer> mQuestionAnsweredCounts;
    private int mDailyStudyGoal;
    /**
     * Index 0 is the latest day; each higher index is one day earlier.
     */
    private ArrayList<DateViewModel> mDateViewModels = new ArrayList<>();

    @ColorInt
    private int mDailyStudyGoalCompleteTextColor;
    @ColorInt
    private int mDailyStudyGoalIncompleteTextColor;

    private SelectionUpdatedCallback mSelectionUpdatedCallback;

    public TodayCalendarAdapter(@NonNull Context context, int calendarDateGroupSize) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mCalendarDateGroupSize = calendarDateGroupSize;

        // Calculate the date timestamps
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday as first day, setting Sunday moves to this week's Sunday; adding a day gives
        // the next Monday, and the walk below steps back from there. On a Wednesday, for example,
        // the 14 entries run from this Sunday back to last week's Monday, all keeping the current
        // time of day.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); // Jump to the end of the week
        calendar.add(Calendar.DATE, 1); // Add 1 extra day to make sure we include the end of the week
        addPreviousXDaysTimestamps(calendar.getTimeInMillis(), 14);

        // Auto-select today
        int todayPosition = getTodayPosition();
        // No callback can be set yet, so this first selection is not reported; a -1 position, when
        // today is absent, selects nothing.
        setSelectedDatePosition(todayPosition);

        mDailyStudyGoalCompleteTextColor = ContextCompat.getColor(mContext, R.color.accent_four);
        mDailyStudyGoalIncompleteTextColor = ContextCompat.getColor(mContext, R.color.black);
    }

    /**
     * Linear scan for the entry that falls on today; -1 when none does.
     */
    private int getTodayPosition() {
        int dateViewModelsSize = mDateViewModels.size();
        for (int i = 0; i < dateViewModelsSize; i++) {
            DateViewModel dateViewModel = mDateViewModels.get(i);
            if (DateUtils.isToday(dateViewModel.dateTimestamp)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Marks only selectedPosition as selected and clears any other selected entry, refreshing the
     * selected entry plus those whose flag changed.
     */
    private void setSelectedDatePosition(int selectedPosition) {
        int dateViewModelsSize = mDateViewModels.size();
        for (int i = 0; i < dateViewModelsSize; i++) {
            DateViewModel dateViewModel = mDateViewModels.get(i);

            if (i == selectedPosition) {
                dateViewModel.isSelected = true;
                notifyItemChanged(i);

                // Make sure the selection is updated
                if (mSelectionUpdatedCallback != null) {
                    mSelectionUpdatedCallback.updatedSelectionTimestamp(dateViewModel.dateTimestamp);
                }

            } else if (dateViewModel.isSelected) {
                dateViewModel.isSelected = false;
                notifyItemChanged(i);
            }

        }
    }

    public void loadPreviousWeek() {
        int datesViewModelsSize = mDateViewModels.size();

        // The last date timestamp is the earliest day loaded so far
        DateViewModel dateViewModel = mDateViewModels.get(datesViewModelsSize - 1);

        // The list is non-empty here because the constructor adds fourteen days. With a group size
        // of 7 and 14 entries, positions 14 to 20 are inserted, continuing one day before the
        // earliest loaded day.
        addPreviousXDaysTimestamps(dateViewModel.dateTimestamp, mCalendarDateGroupSize);
        notifyItemRangeInserted(datesViewModelsSize, mCalendarDateGroupSize);
    }

    /**
     * Keeps the map as given and rebinds all cells; the first call also makes getItemCount go from
     * 0 to the full list size.
     */
    public void updateCalendar(@NonNull HashMap<String, Integer> questionAnsweredCounts, int dailyStudyGoal) {
        mQuestionAnsweredCounts = questionAnsweredCounts;
        mDailyStudyGoal = dailyStudyGoal;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull DateHolder holder, int position) {
        holder.bind();
    }

    @NonNull
    @Override
    public DateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DateHolder(mLayoutInflater.inflate(R.layout.today_calendar_date, parent, false), parent);
    }

    /**
     * Each step subtracts a fixed 24 hours before adding, so the starting point itself is excluded
     * and the last entry lies totalDays times 24 hours before it.
     */
    private void addPreviousXDaysTimestamps(long startingPoint, int totalDays) {
        long dayStart = startingPoint;
        for (int i = 0; i < totalDays; i++) {

            // Walk back in time by 1 day
            dayStart -= DateUtils.DAY_IN_MILLIS;
            mDateViewModels.add(new DateViewModel(dayStart));
        }
    }

    @Override
    public int getItemCount() {
        if (mQuestionAnsweredCounts != null) {
            return mDateViewModels.size();
        } else {
            return 0;
        }
    }

    /**
     * Reselects today and, if a callback is set, reports today's timestamp, which covers the
     * constructor's unreported selection.
     */
    public void resetCalendar() {
        int todayPosition = getTodayPosition();
        setSelectedDatePosition(todayPosition);
    }

    public interface SelectionUpdatedCallback {

        void updatedSelectionTimestamp(long selectionUpdatedTimestamp);
    }

    private static class DateViewModel {

        long dateTimestamp;
        boolean isSelected;

        DateViewModel(long dateTimestamp) {
            this.dateTimestamp = dateTimestamp;
        }
    }

    class DateHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private TextView dayOfWeek;
        private TextView date;
        private View selectedIndicator;

        DateHolder(@NonNull View itemView, @NonNull ViewGroup parent) {
            super(itemView);

            // Manually size each item to fill the RecyclerView.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // A 700-pixel-wide parent with a group size of 7 gives 100-pixel cells; the parent's
            // width is read when the holder is created.
            layoutParams.width = parent.getWidth() / mCalendarDateGroupSize;

            dayOfWeek = itemView.findViewById(R.id.day_of_week);
            date = itemView.findViewById(R.id.date);
            selectedIndicator = itemView.findViewById(R.id.selected_indicator);
        }

        @Override
        public void bind() {
            final int position = getAdapterPosition();

            DateViewModel dateViewModel = mDateViewModels.get(position);

            String formattedDate = DateFormatUtils.format(dateViewModel.dateTimestamp, "yyyy-MM-dd");
            // The key format must match the keys the caller puts in the counts map; a missing key
            // is treated like an unmet goal.
            Integer questionAnsweredCount = mQuestionAnsweredCounts.get(formattedDate);
            String dayOfWeekString = DateFormatUtils.format(dateViewModel.dateTimestamp, "E");
            dayOfWeek.setText(dayOfWeekString.subSequence(0, 1));
            date.setText(DateFormatUtils.format(dateViewModel.dateTimestamp, "d"));

            if (dateViewModel.isSelected) {
                date.setTypeface(Typeface.DEFAULT_BOLD);
                selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                date.setTypeface(Typeface.DEFAULT);
                selectedIndicator.setVisibility(View.INVISIBLE);
            }

            // Goal-complete dates are bold even when unselected. With a goal of 10, 12 answers
            // colors the date with accent_four; a goal of 0 never counts as complete.
            if (questionAnsweredCount != null && mDailyStudyGoal > 0 && questionAnsweredCount >= mDailyStudyGoal) {
                // The user hit their daily goal
                date.setTypeface(Typeface.DEFAULT_BOLD);
                date.setTextColor(mDailyStudyGoalCompleteTextColor);
            } else {
                // The user didn't hit their daily goal, or they did not answer any questions
                date.setTextColor(mDailyStudyGoalIncompleteTextColor);
            }

            // The listener keeps the position from bind time. The analytics offset is position
            // minus today's position, so a day two before today yields 2.
            itemView.setOnClickListener(v -> {
                setSelectedDatePosition(position);

                // Make sure the selection is updated
                if (mSelectionUpdatedCallback != null) {
                    mSelectionUpdatedCallback.updatedSelectionTimestamp(dateViewModel.dateTimestamp);
                }

                // Analytics
                HashMap<String, String> params = new HashMap<>();
                params.put(mContext.getString(R.string.property_days_from_current_date), String.valueOf(position - getTodayPosition()));
                params.put(mContext.getString(R.string.property_date_viewed), formattedDate);
                Analytics.getInstance().trackEvent(R.string.event_viewed_progress_in_today_widget, params);
            });

            // Disable the date if it is in the future
            if (position < getTodayPosition()) {
                itemView.setEnabled(false);
                date.setAlpha(0.4f);
            } else {
                itemView.setEnabled(true);
                date.setAlpha(1f);
            }
        }
    }

    /**
     * Set after construction, so the callback hears only about later selections, such as taps or
     * resetCalendar.
     */
    public void setSelectionUpdatedCallback(@NonNull SelectionUpdatedCallback selectionUpdatedCallback) {
        mSelectionUpdatedCallback = selectionUpdatedCallback;
    }
}
