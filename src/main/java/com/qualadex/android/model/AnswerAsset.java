/*
 * Models one answer with its flashcard, ordering, correctness, raw content and rationale, and
 * copies it between a database Cursor, ContentValues and Parcels. The database read and write
 * cover the same nine columns on top of the superclass ones. Of these paths, only Parcels carry
 * hidden and selected. Insert and delete operations target the answers content URI, and text can
 * also be parsed as JSON to give a date format or a numeric-entry answer.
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

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(limit = 10000, path = "answers")
@AssetType(type = "Answer")
public class AnswerAsset extends BaseAsset {

    public static final Parcelable.Creator<AnswerAsset> CREATOR = new Parcelable.Creator<AnswerAsset>() {
        public AnswerAsset createFromParcel(Parcel source) {
            return new AnswerAsset(source);
        }

        public AnswerAsset[] newArray(int size) {
            return new AnswerAsset[size];
        }
    };

    @Expose
    private boolean correct;

    @Expose
    private int correct_order;

    @Expose
    private int flashcard_id;

    /**
     * Not exposed, not put into ContentValues and not read from the cursor, so this flag survives
     * only in memory and through a Parcel.
     */
    private boolean hidden;

    /**
     * Named navigation_item in JSON through SerializedName, but stored in the navigation_item_id
     * column.
     */
    @Expose
    @SerializedName("navigation_item")
    private int navigation_item_id;

    @Expose
    private String raw_content;

    @Expose
    private String raw_rationale;

    /**
     * Like hidden, kept only in memory and in Parcels.
     */
    private boolean selected;

    @Expose
    private int sort_order;

    @Expose
    private String text;

    @Expose
    private int v2_answer_id;

    public AnswerAsset() {
        super();
    }

    /**
     * Each column is optional: a missing one leaves its field at the Java default of 0, false or
     * null, and hidden and selected are never read here.
     */
    public AnswerAsset(final Cursor cursor) {
        super(cursor);

        int flashcardIdIndex = cursor.getColumnIndex("flashcard_id");
        if (flashcardIdIndex != -1) {
            flashcard_id = cursor.getInt(flashcardIdIndex);
        }

        int v2AnswerIdIndex = cursor.getColumnIndex("v2_answer_id");
        if (v2AnswerIdIndex != -1) {
            v2_answer_id = cursor.getInt(v2AnswerIdIndex);
        }

        int textIndex = cursor.getColumnIndex("text");
        if (textIndex != -1) {
            text = cursor.getString(textIndex);
        }

        int rawContentIndex = cursor.getColumnIndex("raw_content");
        if (rawContentIndex != -1) {
            raw_content = cursor.getString(rawContentIndex);
        }

        int correctIndex = cursor.getColumnIndex("correct");
        if (correctIndex != -1) {
            // The flag is read as an int, and only the value 1 counts as true; getContentValues
            // puts it as a boolean, which SQLite keeps as 1 or 0.
            correct = cursor.getInt(correctIndex) == 1;
        }

        int sortOrderIndex = cursor.getColumnIndex("sort_order");
        if (sortOrderIndex != -1) {
            sort_order = cursor.getInt(sortOrderIndex);
        }

        int rawRationaleIndex = cursor.getColumnIndex("raw_rationale");
        if (rawRationaleIndex != -1) {
            raw_rationale = cursor.getString(rawRationaleIndex);
        }

        int correctOrderIndex = cursor.getColumnIndex("correct_order");
        if (correctOrderIndex != -1) {
            correct_order = cursor.getInt(correctOrderIndex);
        }

        int navigationItemIdIndex = cursor.getColumnIndex("navigation_item_id");
        if (navigationItemIdIndex != -1) {
            navigation_item_id = cursor.getInt(navigationItemIdIndex);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public AnswerAsset(Parcel source) {
        super(source);
        // The reads follow writeToParcel's order exactly after the superclass fields; adding,
        // removing or reordering a field on one side only would shift every later value.
        correct = source.readInt() == 1;
        correct_order = source.readInt();
        flashcard_id = source.readInt();
        hidden = source.readInt() == 1;
        navigation_item_id = source.readInt();
        raw_content = source.readString();
        raw_rationale = source.readString();
        selected = source.readInt() == 1;
        sort_order = source.readInt();
        text = source.readString();
        v2_answer_id = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes the row whose id column matches this asset's id.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Inserts one row built from getContentValues, which leaves out hidden and selected.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    /**
     * Parses text as a JSON object and returns its date_format member, so text {"date_format":"x"}
     * gives "x". Null text, text that is not a JSON object, a missing member, or an object, array
     * or null member each make the chain throw. The exception is caught, so null is returned.
     */
    @Nullable
    public String getAnswerAsDateFormat() {
        String dateFormat = null;
        try {
            dateFormat = JsonParser.parseString(text).getAsJsonObject().get("date_format").getAsString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return dateFormat;
    }

    /**
     * Never returns null: Gson yields null for null or empty text and throws on malformed JSON,
     * and both cases fall back to a fresh AnswerNumericEntry.
     */
    @NonNull
    public AnswerNumericEntry getAnswerAsNumericEntry() {
        AnswerNumericEntry answer = null;
        try {
            answer = new Gson().fromJson(text, AnswerNumericEntry.class);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (answer == null) {
            answer = new AnswerNumericEntry();
        }
        return answer;
    }

    @Override
    public ContentValues getContentValues() {
        // Writes nine columns on top of the base ones; hidden and selected are left out, so they
        // come back as false when the asset is rebuilt from the database.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("flashcard_id", flashcard_id);
        contentValues.put("v2_answer_id", v2_answer_id);
        contentValues.put("text", text);
        contentValues.put("raw_content", raw_content);
        contentValues.put("correct", correct);
        contentValues.put("sort_order", sort_order);
        contentValues.put("raw_rationale", raw_rationale);
        contentValues.put("correct_order", correct_order);
        contentValues.put("navigation_item_id", navigation_item_id);
        return contentValues;
    }

    public boolean getCorrect() {
        return correct;
    }

    public int getCorrectOrder() {
        return correct_order;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Answers.CONTENT_URI;
    }

    public int getFlashcardId() {
        return flashcard_id;
    }

    public int getNavigationItemId() {
        return navigation_item_id;
    }

    public String getRawContent() {
        return raw_content;
    }

    public String getRawRationale() {
        return raw_rationale;
    }

    public int getSortOrder() {
        return sort_order;
    }

    public String getText() {
        return text;
    }

    public int getV2AnswerId() {
        return v2_answer_id;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public void setCorrectOrder(int correct_order) {
        this.correct_order = correct_order;
    }

    public void setFlashcardId(int flashcard_id) {
        this.flashcard_id = flashcard_id;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setNavigationItemId(int navigationItemId) {
        this.navigation_item_id = navigationItemId;
    }

    public void setRawContent(String value) {
        this.raw_content = value;
    }

    public void setRawRationale(String value) {
        this.raw_rationale = value;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSortOrder(int sort_order) {
        this.sort_order = sort_order;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setV2AnswerId(int v2_answer_id) {
        this.v2_answer_id = v2_answer_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the superclass fields first, then the fields alphabetically by name with booleans
        // as 1 or 0, the same order the Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeInt(correct ? 1 : 0);
        dest.writeInt(correct_order);
        dest.writeInt(flashcard_id);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(navigation_item_id);
        dest.writeString(raw_content);
        dest.writeString(raw_rationale);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(sort_order);
        dest.writeString(text);
        dest.writeInt(v2_answer_id);
    }
}
