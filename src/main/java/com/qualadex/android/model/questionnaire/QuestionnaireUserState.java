/*
 * Records a user's progress through a questionnaire: the two user ids, the list of State entries
 * and the id of the last delivered question, all marked @Expose. It parcels these four fields in a
 * fixed order. It defines no equals or hashCode of its own.
 */
package com.qualadex.android.model.questionnaire;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

import java.util.ArrayList;

public class QuestionnaireUserState extends Asset {
    @Expose
    private String user_id;
    @Expose
    private int hlt_user_id;
    @Expose
    private ArrayList<State> state;
    @Expose
    private int last_delivered_question_id;

    public QuestionnaireUserState() {
        Debug.v();
    }

    public static final Parcelable.Creator<QuestionnaireUserState> CREATOR = new Parcelable.Creator<QuestionnaireUserState>() {
        @Override
        public QuestionnaireUserState createFromParcel(Parcel in) {
            return new QuestionnaireUserState(in);
        }

        @Override
        public QuestionnaireUserState[] newArray(int size) {
            return new QuestionnaireUserState[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(user_id);
        parcel.writeInt(hlt_user_id);
        // writeTypedList writes the size and then each State's own writeToParcel output; a null
        // list becomes size -1 and reads back as null.
        parcel.writeTypedList(state);
        parcel.writeInt(last_delivered_question_id);
    }

    /**
     * Because it is protected, this constructor is reachable from subclasses and the package. It
     * reads user_id, hlt_user_id, state and last_delivered_question_id in the order writeToParcel
     * wrote them.
     */
    protected QuestionnaireUserState(Parcel parcel) {
        user_id = parcel.readString();
        hlt_user_id = parcel.readInt();
        state = parcel.createTypedArrayList(State.CREATOR);
        last_delivered_question_id = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getHltUserId() {
        return hlt_user_id;
    }

    public int getLastDeliveredQuestionId() {
        return last_delivered_question_id;
    }

    /**
     * Returns the stored list itself rather than a copy.
     */
    public ArrayList<State> getState() {
        return state;
    }

    public String getUserId() {
        return user_id;
    }

    public void setHltUserId(int value) {
        hlt_user_id = value;
    }

    public void setLastDeliveredQuestionId(int value) {
        last_delivered_question_id = value;
    }

    public void setState(ArrayList<State> value) {
        state = value;
    }

    public void setUserId(String value) {
        user_id = value;
    }
}
