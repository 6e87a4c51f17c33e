package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * Fields are public and exposed, so Gson fills them directly from the response.
 */
public class StudyGoalOption implements Parcelable
{
    @Expose public int goal;
    @Expose public String time_estimate;

    /**
     * Reads the goal and the time estimate from the parcel.
     *
     * @param in parcel passed in by StudyGoalOption.CREATOR
     */
    public StudyGoalOption(Parcel in)
    {
        // The read order must match writeToParcel: goal first, then time_estimate.
        goal = in.readInt();
        time_estimate = in.readString();
    }

    public static final Parcelable.Creator<StudyGoalOption> CREATOR = new Parcelable.Creator<StudyGoalOption>()
    {
        @Override
        public StudyGoalOption createFromParcel(Parcel parcel)
        {
            return new StudyGoalOption(parcel);
        }

        @Override
        public StudyGoalOption[] newArray(int size)
        {
            return new StudyGoalOption[size];
        }
    };

    /**
     * Put into a parcel the goal and time estimate
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(goal);
        out.writeString(time_estimate);
    }

    @Override
    public int describeContents()
    {
        // Parcelable boiler plate
        return 0;
    }

    @Override
    public int hashCode()
    {
        // Objects.hash accepts a null time_estimate, and options with the same goal and estimate
        // give the same hash.
        return Objects.hash(goal, time_estimate);
    }
}
