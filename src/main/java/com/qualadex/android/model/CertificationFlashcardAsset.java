/*
 * Represents one flashcard scheduled under a user certification, read from the API (question type
 * and delivery date), from a cursor, or from a Parcel. The database rows additionally carry the
 * owning user certification id. The correct flag comes only from a joined flashcard_states column,
 * selected through PROJECTION_JOIN_FLASHCARD_STATE, and getContentValues never writes it. Insert
 * and delete are returned as ContentProviderOperation lists, and the delete URI needs both the
 * user certification id and the flashcard id.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

public class CertificationFlashcardAsset extends BaseAsset {
    /**
     * Month/day/four-digit-year pattern. In this class delivery_date is kept as a raw string and
     * is never parsed with it.
     */
    public static String DELIVERY_DATE_API_FORMAT = "MM/dd/yyyy";
    /**
     * Column list for a query joining flashcards with their state. Each column is qualified by its
     * table name, so the join names which table supplies it.
     */
    public static final String[] PROJECTION_JOIN_FLASHCARD_STATE = new String[]{
            "ase_flashcards.id",
            "ase_flashcards.user_certification_id",
            "ase_flashcards.question_type",
            "ase_flashcards.delivery_date",
            "flashcard_states.correct"
    };
    public static final Parcelable.Creator<CertificationFlashcardAsset> CREATOR = new Parcelable.Creator<CertificationFlashcardAsset>() {
        @Override
        public CertificationFlashcardAsset createFromParcel(Parcel in) {
            return new CertificationFlashcardAsset(in);
        }

        @Override
        public CertificationFlashcardAsset[] newArray(int size) {
            return new CertificationFlashcardAsset[size];
        }
    };

    @Expose
    private String question_type;
    @Expose
    private String delivery_date;

    // NOTE - for database only
    private int user_certification_id;
    /**
     * Tri-state value: null when the joined state column is SQL NULL or absent, otherwise true or
     * false.
     */
    private Boolean correct;

    /**
     * Default constructor.
     */
    public CertificationFlashcardAsset() {

    }

    /**
     * Constructs CertificationFlashcardAsset.
     *
     * @param cursor Cursor to load.
     */
    public CertificationFlashcardAsset(@NonNull Cursor cursor) {
        super(cursor);

        int columnIndex;

        // As in the other assets, each column is optional; a column missing from the projection
        // leaves its field at its default.
        columnIndex = cursor.getColumnIndex("user_certification_id");
        if (columnIndex != -1) {
            user_certification_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("question_type");
        if (columnIndex != -1) {
            question_type = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("delivery_date");
        if (columnIndex != -1) {
            delivery_date = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("correct");
        if (columnIndex != -1) {
            // An SQL NULL is kept as null rather than being turned into false, so callers can tell
            // "no state" apart from "incorrect".
            this.correct = cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex) == 1;
        }
    }

    /**
     * Constructs CertificationFlashcardAsset from Parcel.
     *
     * @param in Parcel.
     */
    public CertificationFlashcardAsset(Parcel in) {
        super(in);
        // Must mirror the order of writeToParcel after the base fields: user certification id,
        // question type, delivery date, then correct.
        user_certification_id = in.readInt();
        question_type = in.readString();
        delivery_date = in.readString();
        // readValue together with writeValue keeps a null Boolean intact, which a plain readInt
        // could not do.
        correct = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // NOTE: Begin writing object variables
        dest.writeInt(user_certification_id);
        dest.writeString(question_type);
        dest.writeString(delivery_date);
        dest.writeValue(correct);
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CertificationFlashcards.CONTENT_URI;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // The flashcard URI is built from the owning user certification id and this flashcard's
        // id. If user_certification_id was never set, it is 0 and the URI carries "0".
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.CertificationFlashcards.buildCertificationFlashcardUri(String.valueOf(user_certification_id), String.valueOf(id))))
                .build());

        return operations;
    }

    @NonNull
    @Override
    public ContentValues getContentValues() {
        // Only flashcard-table columns are written; correct belongs to the joined state table and
        // is left out.
        ContentValues values = super.getContentValues();

        values.put("user_certification_id", user_certification_id);
        values.put("question_type", question_type);
        values.put("delivery_date", delivery_date);

        return values;
    }

    public Boolean getCorrect() {
        return correct;
    }

    public String getDeliveryDate() {
        return delivery_date;
    }

    public String getQuestionType() {
        return question_type;
    }

    public int getUserCertificationId() {
        return user_certification_id;
    }

    public void setCorrect(@Nullable Boolean correct) {
        this.correct = correct;
    }

    public void setDeliveryDate(String delivery_date) {
        this.delivery_date = delivery_date;
    }

    public void setQuestionType(String question_type) {
        this.question_type = question_type;
    }

    public void setUserCertificationId(int user_certification_id) {
        this.user_certification_id = user_certification_id;
    }
}
