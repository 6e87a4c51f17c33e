/*
 * Represents one category type row, with an internal name plus singular and plural display names.
 * It moves that row between the content provider, Parcels and the category_types API. Creation and
 * removal are expressed as one-element ContentProviderOperation batches for a caller to apply,
 * built from getContentValues or matched on id. The three strings keep the same order everywhere
 * after the BaseAsset data: name, display_name_singular, display_name_plural. That order holds in
 * the values, the parcel and the cursor reads.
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

@Api(path = "category_types")
public class CategoryTypeAsset extends BaseAsset {

    /**
     * Projection whose first column is category_types.id passed through
     * formatQueryDistinctParameter, followed by the three name columns that the Cursor constructor
     * reads.
     */
    public static final String[] PROJECTION_CATEGORY_TYPE_ID_DISTINCT = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("category_types.id"),
            "category_types.name",
            "category_types.display_name_singular",
            "category_types.display_name_plural"};

    @Expose
    private String name;
    @Expose
    private String display_name_singular;
    @Expose
    private String display_name_plural;

    public CategoryTypeAsset() {
        super();
    }

    //region CRUD operations

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> list = new ArrayList<>();
        // The inherited id is read when this method runs, so it must already be set before the
        // batch is built.
        list.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())).withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return list;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> list = new ArrayList<>();
        // The values are taken from getContentValues when the operation is built, covering the
        // BaseAsset columns plus the three name columns.
        list.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())).withValues(getContentValues()).build());
        return list;
    }

    //endregion

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("name", name);
        contentValues.put("display_name_singular", display_name_singular);
        contentValues.put("display_name_plural", display_name_plural);
        return contentValues;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data comes first, then the three strings. The Parcel constructor reads them
        // in this order, so a new field must be added at the same point in both.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(display_name_singular);
        dest.writeString(display_name_plural);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CategoryTypeAsset(Cursor cursor) {
        super(cursor);
        int columnIndex;
        // A missing column leaves the matching field null. For example, a cursor that has only a
        // name column yields null display names.
        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("display_name_singular");
        if (columnIndex != -1) {
            display_name_singular = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("display_name_plural");
        if (columnIndex != -1) {
            display_name_plural = cursor.getString(columnIndex);
        }
    }

    public CategoryTypeAsset(Parcel in) {
        super(in);
        name = in.readString();
        display_name_singular = in.readString();
        display_name_plural = in.readString();
    }

    public static final Parcelable.Creator<CategoryTypeAsset> CREATOR = new Parcelable.Creator<CategoryTypeAsset>() {
        @Override
        public CategoryTypeAsset createFromParcel(Parcel in) {
            return new CategoryTypeAsset(in);
        }

        @Override
        public CategoryTypeAsset[] newArray(int size) {
            return new CategoryTypeAsset[size];
        }
    };

    //region Getters

    public String getName() {
        return name;
    }

    public String getDisplayNameSingular() {
        return display_name_singular;
    }

    public String getDisplayNamePlural() {
        return display_name_plural;
    }

    //endregion

    @Override
    public Uri getDatabaseUri() {
        // Both CRUD batches in this class target this URI after passing it through
        // setUriAsCalledFromSyncAdapter.
        return DatabaseContract.CategoryTypes.CONTENT_URI;
    }

    //region Setters

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayNameSingular(String display_name_singular) {
        this.display_name_singular = display_name_singular;
    }

    public void setDisplayNamePlural(String display_name_plural) {
        this.display_name_plural = display_name_plural;
    }

    //endregion
}
