/*
 * Holds one questionnaire question that is exchanged as JSON through Gson and passed between
 * Android components as a Parcelable. The fields marked @Expose carry the wire data, and three of
 * them go through EmptyOrZeroValueAsJsonNullSerializer. flashcardAsset has no @Expose but still
 * travels in parcels. writeToParcel and the private Parcel constructor must write and read the
 * fields in the same order, with the JSON response carried as text. equals and hashCode cover the
 * same eight fields, so the two stay consistent.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.EmptyOrZeroValueAsJsonNullSerializer;
import com.qualadex.android.model.FlashcardAsset;

import java.util.ArrayList;
import java.util.Objects;

public class Question extends Asset {
    @Expose
    private String id;
    @Expose
    private String user_id;
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int hlt_user_id;
    @Expose
    private JsonElement response;
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int next_question;
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String classification;
    @Expose
    private ArrayList<State> current_state;

    private FlashcardAsset flashcardAsset;

    public Question() {
        Debug.v();
    }

    /**
     * Android uses this to rebuild a Question from a parcel. It hands off to the private Parcel
     * constructor, which reads the fields in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a Question.
        if (o == null || getClass() != o.getClass()) return false;
        Question question = (Question) o;
        return hlt_user_id == question.hlt_user_id &&
                next_question == question.next_question &&
                Objects.equals(id, question.id) &&
                Objects.equals(user_id, question.user_id) &&
                Objects.equals(response, question.response) &&
                Objects.equals(classification, question.classification) &&
                Objects.equals(current_state, question.current_state) &&
                Objects.equals(flashcardAsset, question.flashcardAsset);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(user_id);
        parcel.writeInt(hlt_user_id);
        // JsonElement is not Parcelable, so the response goes into the parcel as JSON text, and
        // the constructor parses it back with Gson.
        parcel.writeString(new Gson().toJson(response));
        parcel.writeInt(next_question);
        parcel.writeString(classification);
        // writeTypedList writes the size and then each State; a null list is written as size -1
        // and createTypedArrayList reads it back as null.
        parcel.writeTypedList(current_state);
        parcel.writeParcelable(flashcardAsset, flags);
    }

    /**
     * Reads in exactly the order of writeToParcel: id, user_id, hlt_user_id, the response text,
     * next_question, classification, the state list, then flashcardAsset. Changing one side alone
     * shifts every value read after it.
     */
    private Question(Parcel parcel) {
        id = parcel.readString();
        user_id = parcel.readString();
        hlt_user_id = parcel.readInt();
        response = new Gson().fromJson(parcel.readString(), JsonElement.class);
        next_question = parcel.readInt();
        classification = parcel.readString();
        current_state = parcel.createTypedArrayList(State.CREATOR);
        flashcardAsset = parcel.readParcelable(FlashcardAsset.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getClassification() {
        return classification;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this question.
     */
    public ArrayList<State> getCurrentState() {
        return current_state;
    }

    public FlashcardAsset getFlashcardAsset() {
        return flashcardAsset;
    }

    public int getHltUserId() {
        return hlt_user_id;
    }

    public String getId() {
        return id;
    }

    public int getNextQuestion() {
        return next_question;
    }

    public JsonElement getResponse() {
        return response;
    }

    public String getUserId() {
        return user_id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, user_id, hlt_user_id, response, next_question, classification, current_state, flashcardAsset);
    }

    public void setClassification(String value) {
        classification = value;
    }

    public void setCurrentState(ArrayList<State> value) {
        current_state = value;
    }

    public void setFlashcardAsset(FlashcardAsset value) {
        flashcardAsset = value;
    }

    public void setHltUserId(int value) {
        hlt_user_id = value;
    }

    public void setId(String value) {
        id = value;
    }

    public void setNextQuestion(int value) {
        next_question = value;
    }

    public void setResponse(JsonElement value) {
        response = value;
    }

    public void setUserId(String value) {
        user_id = value;
    }
}
