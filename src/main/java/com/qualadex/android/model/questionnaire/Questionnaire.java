/*
 * Describes a questionnaire by id and name together with the user's saved state, and can also
 * carry the current Question, a summary and the user's first name. Only id, name and
 * questionnaire_user_state carry @Expose. The other three fields have none, but they still travel
 * through parcels and take part in equals and hashCode. Nested parcelables are written with
 * writeParcelable and read back with their own class loaders, in the same order.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

import java.util.Objects;

public class Questionnaire extends Asset {
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private QuestionnaireUserState questionnaire_user_state;

    private Question question;
    private String summary;
    private String user_first_name;

    public Questionnaire() {
        Debug.v();
    }

    /**
     * Rebuilds a Questionnaire through the private Parcel constructor; newArray only allocates an
     * empty array of the given size.
     */
    public static final Parcelable.Creator<Questionnaire> CREATOR = new Parcelable.Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Questionnaire that = (Questionnaire) o;
        return id == that.id &&
                Objects.equals(name, that.name) &&
                Objects.equals(questionnaire_user_state, that.questionnaire_user_state) &&
                Objects.equals(question, that.question) &&
                Objects.equals(summary, that.summary) &&
                Objects.equals(user_first_name, that.user_first_name);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here is the contract with the Parcel constructor: id, name, user state,
        // question, summary, then first name.
        parcel.writeInt(id);
        parcel.writeString(name);
        // writeParcelable records the class name before the object, so a null state or question is
        // written as a null marker and comes back as null.
        parcel.writeParcelable(questionnaire_user_state, flags);
        parcel.writeParcelable(question, flags);
        parcel.writeString(summary);
        parcel.writeString(user_first_name);
    }

    private Questionnaire(Parcel parcel) {
        id = parcel.readInt();
        name = parcel.readString();
        // Each nested object is read with its own class's loader so that its CREATOR can be found.
        questionnaire_user_state = parcel.readParcelable(QuestionnaireUserState.class.getClassLoader());
        question = parcel.readParcelable(Question.class.getClassLoader());
        summary = parcel.readString();
        user_first_name = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Question getQuestion() {
        return question;
    }

    public QuestionnaireUserState getQuestionnaireUserState() {
        return questionnaire_user_state;
    }

    public String getSummary() {
        return summary;
    }

    public String getUserFirstName() {
        return user_first_name;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal questionnaires always produce
        // equal hashes.
        return Objects.hash(id, name, questionnaire_user_state, question, summary, user_first_name);
    }

    public void setId(int value) {
        id = value;
    }

    public void setName(String value) {
        name = value;
    }

    public void setQuestion(Question value) {
        question = value;
    }

    public void setQuestionnaireUserState(QuestionnaireUserState value) {
        questionnaire_user_state = value;
    }

    public void setSummary(String value) {
        summary = value;
    }

    public void setUserFirstName(String value) {
        user_first_name = value;
    }
}
