/*
 * Plain data holder with public fields for a topic id, a message text and a list of questionnaire
 * records, each of which renders itself as JSON through Gson.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TransitionAsset extends Asset {

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<TransitionAsset> CREATOR = new Parcelable.Creator<TransitionAsset>() {

        @Override
        public TransitionAsset createFromParcel(Parcel in) {
            return new TransitionAsset(in);
        }

        @Override
        public TransitionAsset[] newArray(int size) {
            return new TransitionAsset[size];
        }

    };

    /**
     * Starts empty rather than null, so callers can add items right after the no-argument
     * constructor.
     */
    public List<Questionnaire> questionnaires = new ArrayList<>();

    public int topic_id;

    public String transition_message_text;

    public TransitionAsset() {
    }

    protected TransitionAsset(Parcel in) {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static class Questionnaire {

        /**
         * Nothing here initialises this, so it may be null; Gson's default then leaves it out of
         * the JSON.
         */
        public ArrayList<String> classifications;

        public String date_field;

        public int questionnaire_id;

        public String status_field;

        @NonNull
        @Override
        public String toString() {
            // Gson uses the field names as JSON keys, so questionnaire_id 3 becomes
            // "questionnaire_id":3.
            return new Gson().toJson(this);
        }

    }

}
