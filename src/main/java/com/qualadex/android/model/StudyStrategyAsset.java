/*
 * A content asset carrying content and raw_content strings, moved between JSON, database rows and
 * Parcels like the other models. Its delete and insert operation lists target the provider URI
 * after DatabaseContractHelper marks it as called from a sync adapter. Delete selects the row by
 * id, and insert writes getContentValues, which adds both strings to the base columns. Parcels
 * carry the superclass data, then content, then raw_content, and the Parcel constructor reads them
 * in that same order.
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
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * The first path segment, study_strategies, is also the alternate JSON key for record arrays in
 * ResponseAssetDeserializer.
 */
@Api(path = "study_strategies")
@AssetType(type = "StudyStrategy")
public class StudyStrategyAsset extends BaseAsset {

    @Expose
    private String content;

    @Expose
    private String raw_content;

    public static final Parcelable.Creator<StudyStrategyAsset> CREATOR =
            new Parcelable.Creator<StudyStrategyAsset>() {
                public StudyStrategyAsset createFromParcel(Parcel parcel) {
                    return new StudyStrategyAsset(parcel);
                }

                public StudyStrategyAsset[] newArray(int size) {
                    return new StudyStrategyAsset[size];
                }
            };

    public StudyStrategyAsset() {
        super();
    }

    // Database

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        String selection = "id=?";
        // The id is passed as a bound argument to "id=?" rather than spliced into the selection
        // string.
        String[] selectionArgs = new String[]{String.valueOf(this.id)};
        // The list holds this one operation, so a caller can merge it with other assets' lists
        // into a single batch.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection(selection, selectionArgs)
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The row holds the base columns plus raw_content and content, all taken from
        // getContentValues.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("raw_content", this.raw_content);
        values.put("content", this.content);
        return values;
    }

    // Asset.Creator

    public StudyStrategyAsset(Cursor cursor) {
        super(cursor);
        int columnIndex;
        // raw_content
        columnIndex = cursor.getColumnIndex("raw_content");
        // Columns missing from the cursor's projection leave the field null.
        if (columnIndex != -1) {
            this.raw_content = cursor.getString(columnIndex);
        }
        // content
        columnIndex = cursor.getColumnIndex("content");
        if (columnIndex != -1) {
            this.content = cursor.getString(columnIndex);
        }
    }

    // Parcelable

    public StudyStrategyAsset(Parcel parcel) {
        super(parcel);
        // content is read before raw_content to match writeToParcel; the cursor order differs,
        // which is harmless because cursor columns are looked up by name.
        content = parcel.readString();
        raw_content = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(content);
        parcel.writeString(raw_content);
    }

    // Getters

    public String getContent() {
        return this.content;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.StudyStrategies.CONTENT_URI;
    }

    public String getRawContent() {
        return this.raw_content;
    }

    // Setters

    public void setContent(String content) {
        this.content = content;
    }

    public void setRawContent(String raw_content) {
        this.raw_content = raw_content;
    }
}
