/*
 * Holds a date string and an int count, and moves them between JSON (only the @Expose fields), a
 * database row and a Parcel. getContentValues and the Cursor constructor add the date and count
 * columns to whatever BaseState handles. The Parcel constructor reads the superclass data first,
 * then these two fields, in the same order writeToParcel writes them. getFormattedDate builds date
 * strings in the DATE_FORMAT shape used for date.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Calendar;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * ResponseAssetDeserializer takes the first path segment of this value,
 * questions_answered_count_states, as an alternate JSON key that may hold the record array.
 */
@Api(path = "questions_answered_count_states")
public class QuestionsAnsweredCountState extends BaseState {

    // Constants

    /**
     * Format of the date value.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    // JSON payload values

    @Expose
    private String date;

    /**
     * Stays 0 when the JSON omits it or the cursor has no count column.
     */
    @Expose
    private int count;

    public static final Parcelable.Creator<QuestionsAnsweredCountState> CREATOR =
            new Parcelable.Creator<QuestionsAnsweredCountState>() {
                public QuestionsAnsweredCountState createFromParcel(Parcel parcel) {
                    return new QuestionsAnsweredCountState(parcel);
                }

                public QuestionsAnsweredCountState[] newArray(int size) {
                    return new QuestionsAnsweredCountState[size];
                }
            };

    public QuestionsAnsweredCountState() {
        super();
    }

    // Database

    @NonNull
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();

        values.put("date", this.date);
        values.put("count", this.count);

        return values;
    }

    // Asset.Creator

    public QuestionsAnsweredCountState(Cursor cursor) {
        super(cursor);
        int columnIndex;
        // date
        columnIndex = cursor.getColumnIndex("date");
        // getColumnIndex returns -1 when the projection lacks the column, so a partial query
        // leaves date null instead of failing.
        if (columnIndex != -1) {
            this.date = cursor.getString(columnIndex);
        }
        // count
        columnIndex = cursor.getColumnIndex("count");
        if (columnIndex != -1) {
            this.count = cursor.getInt(columnIndex);
        }
    }

    // Parcelable

    public QuestionsAnsweredCountState(Parcel parcel) {
        super(parcel);
        // These reads must follow the write order in writeToParcel (superclass, date, count);
        // reordering either side misreads every later value.
        date = parcel.readString();
        count = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(date);
        parcel.writeInt(count);
    }

    // Helpers

    /**
     * Returns the {@link #DATE_FORMAT} version of the provided {@link Calendar}.
     */
    @NonNull
    public static String getFormattedDate(@NonNull Calendar calendar) {
        // Month and day are zero-padded to two digits, so formatted dates sort as strings in
        // calendar order.
        return DateFormatUtils.format(calendar, QuestionsAnsweredCountState.DATE_FORMAT);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
    }

    // Getters

    public int getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }

    // Setters

    public void setCount(int count) {
        this.count = count;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
