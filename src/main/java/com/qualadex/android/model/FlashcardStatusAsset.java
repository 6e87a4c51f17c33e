/*
 * Models one flashcard status row, a base asset plus a name, and converts it between cursor,
 * parcel and content provider forms. The insert and delete builders each return a one-item batch.
 * Both target the flashcard statuses URI marked as called from the sync adapter. The insert
 * carries getContentValues, and the delete selects on the inherited id.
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

@SuppressWarnings({"WeakerAccess", "unused"})
@Api(path = "flashcard_statuses")
public class FlashcardStatusAsset extends BaseAsset {

    // FlashcardStatus reads this name and accepts only unanswered, red, yellow or green, throwing
    // for any other value.
    @Expose private String name;

    public static final Parcelable.Creator<FlashcardStatusAsset> CREATOR = new Parcelable.Creator<FlashcardStatusAsset>() {
        @Override
        public FlashcardStatusAsset createFromParcel(Parcel source) {
            return new FlashcardStatusAsset(source);
        }

        @Override
        public FlashcardStatusAsset[] newArray(int size) {
            return new FlashcardStatusAsset[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    // Writes the name after the base fields, matching the order the Parcel constructor reads.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStatuses.CONTENT_URI;
    }

    // Selects rows by the id column against the inherited id field, so only rows with that id are
    // removed.
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[] { String.valueOf(id) })
                .build());

        return operations;
    }

    // Inserts the base values plus name as one operation through the sync adapter URI.
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();

        values.put("name", name);

        return values;
    }

    public FlashcardStatusAsset() {
    }

    // Leaves name null when the cursor has no name column.
    public FlashcardStatusAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        // primitive fields
        
        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }
    }

    public FlashcardStatusAsset(Parcel in) {
        super(in);
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
