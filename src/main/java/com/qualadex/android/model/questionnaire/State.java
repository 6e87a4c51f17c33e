/*
 * Holds one answered question: its question id, a timestamp and the response text, all marked
 * @Expose. A State can be built from values, from a database Cursor row, or from a parcel. It is
 * parcelled as an element of the state lists in Question and QuestionnaireUserState. equals and
 * hashCode use all three fields.
 */
package com.qualadex.android.model.questionnaire;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

import java.util.Objects;

public class State extends Asset {
    @Expose
    private int question_id;
    @Expose
    private long timestamp;
    @Expose
    private String response;

    public State() {
        Debug.v();
    }

    public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
        @Override
        public State createFromParcel(Parcel in) {
            return new State(in);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        State state = (State) o;
        return timestamp == state.timestamp &&
                question_id == state.question_id &&
                Objects.equals(response, state.response);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The timestamp is written first, before question_id, even though question_id is declared
        // first; the Parcel constructor reads in this same order.
        parcel.writeLong(timestamp);
        parcel.writeInt(question_id);
        parcel.writeString(response);
    }

    public State(int question_id, long timestamp, String response) {
        Debug.v();

        this.question_id = question_id;
        this.timestamp = timestamp;
        this.response = response;
    }

    /**
     * Reads only the columns the cursor actually has, because getColumnIndex returns -1 for a
     * missing name. Fields with no column keep their defaults of 0, 0 or null. For example, a
     * cursor with only question_id and response leaves timestamp at 0. The cursor must already be
     * positioned on a row.
     */
    public State(Cursor cursor) {
        int column;

        column = cursor.getColumnIndex("timestamp");
        if (column != -1) {
            timestamp = cursor.getLong(column);
        }

        column = cursor.getColumnIndex("question_id");
        if (column != -1) {
            question_id = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("response");
        if (column != -1) {
            response = cursor.getString(column);
        }
    }

    /**
     * Mirrors writeToParcel: the long timestamp, then the int question_id, then the response
     * string.
     */
    protected State(Parcel parcel) {
        timestamp = parcel.readLong();
        question_id = parcel.readInt();
        response = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getQuestionId() {
        return question_id;
    }

    public String getResponse() {
        return response;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int hashCode() {
        return Objects.hash(timestamp, question_id, response);
    }

    public void setQuestionId(int value) {
        question_id = value;
    }

    public void setResponse(String value) {
        response = value;
    }

    public void setTimestamp(long value) {
        timestamp = value;
    }
}
