/*
 * Represents the user's enrolment in a certification: the certification id, earned credits and
 * enrolment state, plus the questions delivered for it. A sync insert writes the enrolment row,
 * deletes every stored question of this enrolment, then inserts the delivered list tagged with the
 * enrolment id, so the table ends up holding exactly the latest list. The linked certification and
 * the available questions are set at run time and are not stored or parcelled.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's enrolment in a certification.
 */
@Api(path = "user_certifications")
public class UserCertificationAsset extends BaseAsset {

    /**
     * Delegates to the parcel constructor, whose read order must match writeToParcel.
     */
    public static final Parcelable.Creator<UserCertificationAsset> CREATOR = new Parcelable.Creator<UserCertificationAsset>() {
        @Override
        public UserCertificationAsset createFromParcel(Parcel in) {
            return new UserCertificationAsset(in);
        }

        @Override
        public UserCertificationAsset[] newArray(int size) {
            return new UserCertificationAsset[size];
        }
    };

    @Expose private int certification_id;
    @Expose private int number_of_earned_credits;
    @Expose private int user_certification_state;
    /** The questions delivered to the user for the certification. */
    @Expose private List<CertificationFlashcardAsset> ase_flashcards = new ArrayList<>();

    /**
     * Run-time link to the certification: not exposed, stored or parcelled.
     */
    private CertificationAsset certificationAsset;
    /**
     * Run-time list, empty until setAvailableQuestions replaces it; not stored or parcelled.
     */
    private List<CertificationFlashcardAsset> availableQuestions = new ArrayList<>();

    public UserCertificationAsset() {
    }

    /**
     * Reads only the three scalar columns, so a cursor-built instance has an empty
     * delivered-question list.
     */
    public UserCertificationAsset(Cursor cursor) {
        super(cursor);
        int index;
        if ((index = cursor.getColumnIndex("certification_id")) != -1) {
            certification_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("number_of_earned_credits")) != -1) {
            number_of_earned_credits = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex("user_certification_state")) != -1) {
            user_certification_state = cursor.getInt(index);
        }
    }

    /**
     * The delivered questions are not parcelled, so an unparcelled instance holds an empty list
     * and inserts none.
     */
    public UserCertificationAsset(Parcel in) {
        super(in);
        certification_id = in.readInt();
        number_of_earned_credits = in.readInt();
        user_certification_state = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(certification_id);
        dest.writeInt(number_of_earned_credits);
        dest.writeInt(user_certification_state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = super.getContentValues();
        cv.put("certification_id", certification_id);
        cv.put("number_of_earned_credits", number_of_earned_credits);
        cv.put("user_certification_state", user_certification_state);
        return cv;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserCertifications.CONTENT_URI;
    }

    /** The row, and its delivered questions in place of those it had. */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = super.createInsertDatabaseOperations();
        // Clears this enrolment's old questions before the inserts below, so questions the server
        // dropped disappear; with two delivered questions the batch runs row upsert, delete, then
        // their inserts.
        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CertificationFlashcards.CONTENT_URI))
                .withSelection("user_certification_id=?", new String[]{String.valueOf(id)}).build());
        for (CertificationFlashcardAsset question : ase_flashcards) {
            // Each question is tagged with this enrolment's id before its operations are built,
            // which changes the question objects held in the list.
            question.setUserCertificationId(id);
            // addAll is used because each question's insert returns a list of operations.
            operations.addAll(question.createInsertDatabaseOperations());
        }
        return operations;
    }

    public int getCertificationId() {
        return certification_id;
    }

    public CertificationAsset getCertificationAsset() {
        return certificationAsset;
    }

    public void setCertificationAsset(CertificationAsset certificationAsset) {
        this.certificationAsset = certificationAsset;
    }

    public int getNumberOfEarnedCredits() {
        return number_of_earned_credits;
    }

    /**
     * @return the state of the enrolment; 3 when the certification is continued or earned
     */
    public int getUserCertificationState() {
        return user_certification_state;
    }

    public List<CertificationFlashcardAsset> getAvailableQuestions() {
        return availableQuestions;
    }

    public void setAvailableQuestions(List<CertificationFlashcardAsset> availableQuestions) {
        // Keeps the given list itself, so a null argument is returned as null by the getter.
        this.availableQuestions = availableQuestions;
    }
}
