/*
 * Model for an exam-strategy asset that adds two strings, content and raw_content, to the shared
 * state inherited from BaseAsset. It moves that data between three forms: a Parcel (through the
 * Parcel constructor, writeToParcel and CREATOR), a Cursor row read in the Cursor constructor, and
 * ContentValues. The ContentValues feed single-operation insert and delete batches aimed at the
 * exam-strategies content URI. The superclass always handles its own fields first in each
 * direction.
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

@AssetType(type = "ExamStrategy")
@Api(path = "exam_strategies")
public class ExamStrategyAsset extends BaseAsset {

    @Expose
    private String content;

    @Expose
    private String raw_content;

    //--------------
    // Constructors
    //--------------

    public ExamStrategyAsset() {
        super();
    }

    public ExamStrategyAsset(Parcel in) {
        super(in);
        // Reads must follow the order used in writeToParcel: base fields, then content, then
        // raw_content; swapping them would silently swap the two strings.
        content = in.readString();
        raw_content = in.readString();
    }

    public ExamStrategyAsset(Cursor cursor) {
        super(cursor);
        // getColumnIndex returns -1 when the projection lacks the column, so a partial query
        // leaves the field null instead of failing.
        final int contentColumnIndex = cursor.getColumnIndex("content");
        if (contentColumnIndex != -1) {
            content = cursor.getString(contentColumnIndex);
        }
        final int rawContentColumnIndex = cursor.getColumnIndex("raw_content");
        if (rawContentColumnIndex != -1) {
            raw_content = cursor.getString(rawContentColumnIndex);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeString(raw_content);
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Builds a batch of exactly one delete, matching rows whose id column equals this asset's
        // id passed as a string argument.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The inserted row carries every column from getContentValues, both base and subclass.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // These keys match the column names read in the Cursor constructor, so a stored row loads
        // back with both strings.
        values.put("content", content);
        values.put("raw_content", raw_content);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ExamStrategies.CONTENT_URI;
    }

    // Getter/Setter Methods
    public String getContent() {
        return content;
    }

    public String getRawContent() {
        return raw_content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRawContent(String raw_content) {
        this.raw_content = raw_content;
    }

    /**
     * Android needs this static creator to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ExamStrategyAsset> CREATOR = new Parcelable.Creator<ExamStrategyAsset>() {
        @Override
        public ExamStrategyAsset createFromParcel(Parcel in) {
            return new ExamStrategyAsset(in);
        }

        @Override
        public ExamStrategyAsset[] newArray(int size) {
            return new ExamStrategyAsset[size];
        }
    };
}
