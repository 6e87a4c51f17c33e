/*
 * Model for one classification record that moves between a content-provider Cursor, an Android
 * Parcel and ContentProviderOperations. Each conversion first calls the BaseAsset version and then
 * adds name, display_name and preferred_purchase_order_id. Because of this, the base fields come
 * first in every Parcel and in every ContentValues map. The Parcel constructor must read fields in
 * the same order that writeToParcel writes them. The insert and delete operations target the
 * classifications URI, marked as a sync-adapter call.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Class for classification assets.
 */
@Api(path = "classifications", deltas = false)
public class ClassificationAsset extends BaseAsset {

    /**
     * The field names match the column keys used by the Cursor constructor and by
     * getContentValues.
     */
    @Expose
    private String name;
    @Expose
    private String display_name;
    @Expose
    private int preferred_purchase_order_id;


    /**
     * Android uses this to rebuild instances through the Parcel constructor when the object
     * crosses a process or Bundle boundary.
     */
    public static final Parcelable.Creator<ClassificationAsset> CREATOR = new Parcelable.Creator<ClassificationAsset>() {
        @Override
        public ClassificationAsset createFromParcel(Parcel in) {
            return new ClassificationAsset(in);
        }

        @Override
        public ClassificationAsset[] newArray(int size) {
            return new ClassificationAsset[size];
        }
    };

    /**
     * Default constructor.
     */
    public ClassificationAsset() {

    }

    /**
     * Constructs ClassificationAsset.
     *
     * @param cursor Cursor to load.
     */
    public ClassificationAsset(@NonNull Cursor cursor) {
        // The base columns load first. Each column below is optional: getColumnIndex returns -1
        // when the column is missing from the projection. In that case the field keeps its default
        // value, null for strings and 0 for the id.
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("display_name");
        if (columnIndex != -1) {
            display_name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("preferred_purchase_order_id");
        if (columnIndex != -1) {
            preferred_purchase_order_id = cursor.getInt(columnIndex);
        }
    }

    /**
     * Constructs ClassificationAsset from Parcel.
     *
     * @param in Parcel.
     */
    public ClassificationAsset(Parcel in) {
        // The order must match writeToParcel exactly: base fields, then name, display_name and the
        // int. A mismatch would shift every following read.
        super(in);
        name = in.readString();
        display_name = in.readString();
        preferred_purchase_order_id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields are written first so that super(in) in the Parcel constructor reads them
        // before these three values.
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeString(display_name);
        dest.writeInt(preferred_purchase_order_id);
    }

    @NonNull
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Classifications.CONTENT_URI;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // A single insert carries the full ContentValues map, including the base columns.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @NonNull
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // This deletes rows whose id column equals this asset's id. For example, id 42 gives the
        // selection "id=?" with the argument "42".
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base fields must also match. hashCode mixes in super.hashCode for the same reason,
        // so equal objects hash alike.
        if (!super.equals(o)) return false;
        ClassificationAsset that = (ClassificationAsset) o;
        return Objects.equals(name, that.name)
                && Objects.equals(display_name, that.display_name)
                && preferred_purchase_order_id == that.preferred_purchase_order_id;
    }

    @NonNull
    @Override
    public ContentValues getContentValues() {
        // Starting from the base values gives one map that holds every column for the insert in
        // createInsertDatabaseOperations.
        ContentValues values = super.getContentValues();

        values.put("name", name);
        values.put("display_name", display_name);
        values.put("preferred_purchase_order_id", preferred_purchase_order_id);

        return values;
    }

    public String getDisplayName() {
        return display_name;
    }

    public String getName() {
        return name;
    }

    public int getPreferredPurchaseOrderId() {
        return preferred_purchase_order_id;
    }

    @Override
    public int hashCode() {
        // This hashes the same fields that equals compares.
        return Objects.hash(super.hashCode(), name, display_name, preferred_purchase_order_id);
    }

    public void setDisplayName(String displayName) {
        this.display_name = displayName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreferredPurchaseOrderId(int preferredPurchaseOrderId) {
        this.preferred_purchase_order_id = preferredPurchaseOrderId;
    }
}
