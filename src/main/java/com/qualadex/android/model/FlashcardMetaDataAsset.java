/*
 * Holds answer statistics for flashcards: how many answers were given, how many were correct, and
 * a per-answer percentage list that Gson reads from the JSON key "records". The parcel constructor
 * and writeToParcel move the two counts and then the list in the same order. hashCode combines all
 * three.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

@Api(path = "flashcard_meta_data")
public class FlashcardMetaDataAsset extends Asset {

    @Expose
    public int num_answered;

    @Expose
    public int num_answered_correctly;

    /**
     * Starts non-null because the parcel constructor's readList fills an existing list instead of
     * making one.
     */
    @Expose
    @SerializedName("records")
    public ArrayList<AnswerStat> answer_stats = new ArrayList<AnswerStat>();

    public FlashcardMetaDataAsset() {
        super();
    }

    /**
     * Reads in writeToParcel's order: num_answered, num_answered_correctly, then the list.
     */
    public FlashcardMetaDataAsset(Parcel source) {
        num_answered = source.readInt(); // num_answered
        num_answered_correctly = source.readInt(); // num_answered_correctly
        source.readList(answer_stats, AnswerStat.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(num_answered);
        dest.writeInt(num_answered_correctly);
        // AnswerStat implements Serializable, so writeList can write each element by Java
        // serialization.
        dest.writeList(answer_stats);
    }

    public static final Parcelable.Creator<FlashcardMetaDataAsset> CREATOR = new Parcelable.Creator<FlashcardMetaDataAsset>() {
        @Override
        public FlashcardMetaDataAsset createFromParcel(Parcel source) {
            return new FlashcardMetaDataAsset(source);
        }

        @Override
        public FlashcardMetaDataAsset[] newArray(int size) {
            return new FlashcardMetaDataAsset[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        // Two objects with the same counts and equal lists give the same hash. List equality rests
        // on AnswerStat's own hashCode.
        return Objects.hash(num_answered, num_answered_correctly, answer_stats);
    }

    /**
     * One answer's share as a whole-number percentage, keyed by answer_id.
     */
    public static class AnswerStat implements Serializable {

        @Expose
        public int answer_id;

        @Expose
        public int percentage;

        public AnswerStat() {

        }
    }
}
