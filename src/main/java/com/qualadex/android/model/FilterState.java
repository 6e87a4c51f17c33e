/*
 * Parcelable holder for a list filter choice: an enum State and the label text shown for it. A new
 * instance starts at ALL with its label loaded from string resources through the given Context,
 * and the pair is carried across Parcels in a fixed order.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.qualadex.android.R;

public class FilterState implements Parcelable {

    public enum State {
        ALL,
        INCORRECT,
        CORRECT,
        RED,
        YELLOW,
        GREEN,
        SAVED
    }

    public State state;

    public String selectedText;

    public FilterState(@NonNull final Context context) {
        // The Context is needed only here to resolve the default label; the Parcel path restores
        // the label without one.
        state = State.ALL;
        selectedText = context.getString(R.string.filter_unanswered);
    }

    // store all variables into the given {@parcel}
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum goes through Java serialization and must precede the string, matching the read
        // order in the Parcel constructor.
        dest.writeSerializable(state);
        dest.writeString(selectedText);
    }

    // constructor that takes a {@Parcel} in and gives you an object populated with it's values
    private FilterState(Parcel in) {
        state = (State) in.readSerializable();
        selectedText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterState> CREATOR = new Creator<FilterState>() {
        @Override
        public FilterState createFromParcel(Parcel in) {
            return new FilterState(in);
        }

        @Override
        public FilterState[] newArray(int size) {
            return new FilterState[size];
        }
    };
}
