/*
 * Represents one row of the category statuses lookup table, holding only a name on top of
 * BaseAsset's fields. It moves that row between the content provider, Parcels and the
 * category_statuses API. Each CRUD method returns a one-operation batch: a delete matched on id,
 * or an insert built from getContentValues. Both target the table URI after it passes through
 * setUriAsCalledFromSyncAdapter. CategoryStatus reads these rows through the Cursor constructor
 * and matches getName against its known names.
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

@Api(path = "category_statuses")
public class CategoryStatusAsset extends BaseAsset {
    @Expose
    private String name;

    public CategoryStatusAsset() {
        super();
    }

    //region CRUD operations

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        // Binds id as a string argument, so the delete removes any row whose id column equals this
        // asset's id, and removes nothing if none matches.
        list.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())).withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return list;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        // Values come from getContentValues, so the inserted row holds BaseAsset's columns plus
        // name.
        list.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())).withValues(getContentValues()).build());
        return list;
    }

    //endregion

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("name", name);
        return contentValues;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // name is written after the superclass data, and the Parcel constructor reads it back at
        // that position.
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CategoryStatusAsset(Cursor cursor) {
        super(cursor);
        int columnIndex;
        // If the cursor has no name column, name stays null.
        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }
    }

    public CategoryStatusAsset(Parcel in) {
        super(in);
        name = in.readString();
    }

    public static final Parcelable.Creator<CategoryStatusAsset> CREATOR = new Parcelable.Creator<CategoryStatusAsset>() {
        @Override
        public CategoryStatusAsset createFromParcel(Parcel in) {
            return new CategoryStatusAsset(in);
        }

        @Override
        public CategoryStatusAsset[] newArray(int size) {
            return new CategoryStatusAsset[size];
        }
    };

    //region Getters

    public String getName() {
        return name;
    }

    //endregion

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryStatuses.CONTENT_URI;
    }

    //region Setters

    public void setName(String name) {
        this.name = name;
    }

    //endregion
}
