/*
 * Models one purchase order type as a local record holding a single name on top of the shared
 * fields from BaseAsset. Rows are written and removed through ContentProviderOperation batches
 * aimed at the purchase order types content URI. Both the insert and the delete pass that URI
 * through DatabaseContractHelper.setUriAsCalledFromSyncAdapter before building the operation.
 * Instances are rebuilt from query cursors by the Cursor constructor and passed between components
 * as Parcelables, with the parcel work handed entirely to BaseAsset.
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

@Api(path = "purchase_order_types")
public class PurchaseOrderTypeAsset extends BaseAsset {

    public static final String SUBSCRIPTION = "Subscription";
    public static final String TEST_SIMULATION = "Test Simulation";
    public static final String TIERED_PRICING = "Tiered Pricing";
    public static final String UNDEFINED = "undefined";

    /**
     * Exposed to Gson and stored in the name column; it stays null when built from a cursor that
     * lacks that column.
     */
    @Expose
    private String name;

    public static final Parcelable.Creator<PurchaseOrderTypeAsset> CREATOR =
            new Parcelable.Creator<PurchaseOrderTypeAsset>() {
                public PurchaseOrderTypeAsset createFromParcel(Parcel parcel) {
                    return new PurchaseOrderTypeAsset(parcel);
                }

                public PurchaseOrderTypeAsset[] newArray(int size) {
                    return new PurchaseOrderTypeAsset[size];
                }
            };

    public PurchaseOrderTypeAsset() {
        super();
    }

    // Database

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The delete targets rows whose id column equals this asset's id, so a delete with no
        // matching row removes nothing.
        String selection = "id=?";
        String[] selectionArgs = new String[]{String.valueOf(this.id)};
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection(selection, selectionArgs)
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The insert writes every column from getContentValues, so the superclass fields and name
        // land in one row.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // Starting from the superclass values keeps the shared columns; name is then added, and a
        // null name is put as a null column value.
        ContentValues values = super.getContentValues();
        values.put("name", this.name);
        return values;
    }

    // Asset.Creator

    public PurchaseOrderTypeAsset(Cursor cursor) {
        super(cursor);
        String columnName;
        int columnIndex;
        // name
        columnName = "name";
        columnIndex = cursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 when the cursor's projection omits the column, and name then
        // keeps its default of null.
        if (columnIndex != -1) {
            this.name = cursor.getString(columnIndex);
        }
    }

    // Parcelable

    public PurchaseOrderTypeAsset(Parcel parcel) {
        super(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    // Helpers

    @Override
    public Uri getDatabaseUri() {
        // Both database operations build on this URI, so changing it moves where rows are inserted
        // and deleted.
        return DatabaseContract.PurchaseOrderTypes.CONTENT_URI;
    }

    // Getters

    public String getName() {
        return this.name;
    }

    // Setters

    public void setName(String name) {
        this.name = name;
    }
}
