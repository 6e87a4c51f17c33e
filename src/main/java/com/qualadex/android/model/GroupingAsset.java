/*
 * Represents a grouping record and moves it between database cursor rows, parcels,
 * content-provider operations and Gson serialization. The cursor constructor reads only the
 * columns a query actually returned. getContentValues supplies the row used by the insert
 * operation. writeToParcel and the Parcel constructor must handle fields in the same order. The
 * association and category fields are filled only by the joined projections below, and they are
 * never parceled, stored or compared.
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
import java.util.Objects;

@SuppressWarnings({"unused", "WeakerAccess"})
@Api(path = "groupings")
@AssetType(type = "Grouping")
public class GroupingAsset extends BaseAsset implements AssetAssociable {
    /**
     * Column alias for the category id.
     */
    private static final String CATEGORY_ID = "category_id";

    // Only these four fields, plus whatever the superclass handles, go into the parcel, the
    // content values, equals and hashCode; the fields below them are query-side extras.
    @Expose private String name;
    @Expose private String grouping_type;
    @Expose private long created_at;
    @Expose private long updated_at;

    // Set only when the cursor carries the asset_association_button_text alias from
    // PROJECTION_ASSET_ASSOCIATION; because it is not parceled, it is null again after a parcel
    // round trip.
    private String asset_association_button_text;

    /** The order of this grouping among asset associations. */
    private int asset_association_order;

    // Filled from the CATEGORY_ID alias in PROJECTION_CATEGORIES and left at 0 when the query has
    // no such column.
    private int category_id;

    /**
     * Projection for querying groupings joined with asset associations.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = {
            DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"),
            "asset_associations.button_text AS asset_association_button_text"
    };

    /**
     * Projection for querying groupings joined with categories.
     */
    public static final String[] PROJECTION_CATEGORIES = {
            DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"),
            "groupings.name",
            "groupings.grouping_type",
            "categories.id AS " + CATEGORY_ID
    };

    // Rebuilds instances through the protected Parcel constructor, so any field added to
    // writeToParcel must also be read there in the same position.
    public static final Parcelable.Creator<GroupingAsset> CREATOR = new Parcelable.Creator<GroupingAsset>() {
        @Override
        public GroupingAsset createFromParcel(Parcel source) {
            return new GroupingAsset(source);
        }

        @Override
        public GroupingAsset[] newArray(int size) {
            return new GroupingAsset[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first because the Parcel constructor calls super(in) before
        // reading the fields below; the four writes here line up one for one with the reads in
        // that constructor.
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeString(grouping_type);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Groupings.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Deletes the single row whose id column equals this asset's id, using the URI flagged as
        // coming from the sync adapter.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[] { String.valueOf(id) })
                .build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // The inserted row is exactly what getContentValues returns, so it holds the superclass
        // columns plus the four grouping columns and nothing from the association or category
        // fields.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the superclass values so the base columns are kept, then adds this class's
        // columns under their database names.
        ContentValues values = super.getContentValues();

        values.put("name", name);
        values.put("grouping_type", grouping_type);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);

        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Association text, order and category id are not compared, so two groupings loaded
        // through different joins with the same stored data are equal.
        if (!super.equals(o)) return false;
        GroupingAsset that = (GroupingAsset) o;
        return created_at == that.created_at &&
                updated_at == that.updated_at &&
                Objects.equals(name, that.name) &&
                Objects.equals(grouping_type, that.grouping_type);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, which keeps the two consistent.
        return Objects.hash(super.hashCode(), name, grouping_type, created_at, updated_at);
    }

    public GroupingAsset() {
    }

    // getColumnIndex returns -1 for a column the query did not select, so missing fields keep
    // their defaults; for example, a row from PROJECTION_CATEGORIES has no created_at column, so
    // created_at stays 0.
    public GroupingAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        // primitive fields

        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("grouping_type");
        if (columnIndex != -1) {
            grouping_type = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("created_at");
        if (columnIndex != -1) {
            created_at = cursor.getLong(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("updated_at");
        if (columnIndex != -1) {
            updated_at = cursor.getLong(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("asset_association_button_text");
        if(columnIndex != -1) {
        	asset_association_button_text = cursor.getString(columnIndex);
		}

        // Looks up the alias constant rather than categories.id, because PROJECTION_CATEGORIES
        // renames that column to CATEGORY_ID.
        columnIndex = cursor.getColumnIndex(CATEGORY_ID);
        if (columnIndex != -1) {
            category_id = cursor.getInt(columnIndex);
        }
    }

    // Reads in the exact order writeToParcel wrote, after the superclass has consumed its own part
    // of the parcel.
    protected GroupingAsset(Parcel in) {
        super(in);

        name = in.readString();
        grouping_type = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupingType() {
        return grouping_type;
    }

    public void setGroupingType(String grouping_type) {
        this.grouping_type = grouping_type;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public void setAssetAssociationOrder(int asset_association_order) {
        this.asset_association_order = asset_association_order;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        // Groupings supply no asset-A context, so this always returns null.
        return null;
    }

    @Override
    public void setAssetAssociationButtonText(String buttonText) {
        asset_association_button_text = buttonText;
    }

    @Override
    public int getAssetId() {
        // The association id is the base asset id, so it matches the id used by the delete
        // operation.
        return getId();
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }
}
