/*
 * AssetAssociation links two assets, A and B, each given by an id, a type and a context, and adds
 * button text, two timestamps, a sort order and a state. Instances are filled in one of three
 * ways: by Gson through the @Expose fields, from a Parcel, or from a Cursor row. They go back out
 * as ContentValues inside insert or delete operations on the asset associations URI, or into a
 * Parcel. The Parcel constructor and writeToParcel must keep the same field order, with the base
 * class's part first. The state field is read from a joined query and carried through Parcels, but
 * it is never written to ContentValues and is left out of equality.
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
import java.util.Objects;

@Api(path = "asset_associations")
public class AssetAssociation extends BaseAsset {

    @Expose
    private int asset_a_id;

    @Expose
    private String asset_a_type;

    @Expose
    private String asset_a_context;

    @Expose
    private int asset_b_id;

    @Expose
    private String asset_b_type;

    @Expose
    private String asset_b_context;

    @Expose
    private String button_text;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    @Expose
    private int order;

    private String state;

    public AssetAssociation() {
        super();
    }

    /**
     * super(input) reads the base class's fields first. The reads that follow must match
     * writeToParcel's write order exactly, or every later field gets the wrong value. For example,
     * moving a readString ahead of a readInt shifts all the values after it.
     */
    public AssetAssociation(Parcel input) {
        super(input);
        asset_a_id = input.readInt();
        asset_a_type = input.readString();
        asset_a_context = input.readString();
        asset_b_id = input.readInt();
        asset_b_type = input.readString();
        asset_b_context = input.readString();
        button_text = input.readString();
        created_at = input.readLong();
        updated_at = input.readLong();
        order = input.readInt();
        state = input.readString();
    }

    /**
     * Every column is optional. When getColumnIndex returns -1, the field keeps its default: 0 for
     * ids, timestamps and order, or null for strings. A narrow projection therefore yields a
     * partly filled object instead of an exception.
     */
    public AssetAssociation(Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("asset_a_id");
        if (columnIndex != -1) {
            asset_a_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("asset_a_type");
        if (columnIndex != -1) {
            asset_a_type = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("asset_a_context");
        if (columnIndex != -1) {
            asset_a_context = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("asset_b_id");
        if (columnIndex != -1) {
            asset_b_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("asset_b_type");
        if (columnIndex != -1) {
            asset_b_type = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("asset_b_context");
        if (columnIndex != -1) {
            asset_b_context = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("button_text");
        if (columnIndex != -1) {
            button_text = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("created_at");
        if (columnIndex != -1) {
            created_at = cursor.getLong(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("updated_at");
        if (columnIndex != -1) {
            updated_at = cursor.getLong(columnIndex);
        }

        // The database column is "sort_order", not "order". getContentValues writes the same name,
        // so the two stay in step.
        columnIndex = cursor.getColumnIndex("sort_order");
        if (columnIndex != -1) {
            order = cursor.getInt(columnIndex);
        }

        // The state is looked up by the table-qualified name. It is found only when the query
        // joins asset_association_states and the cursor reports the column under that exact name.
        columnIndex = cursor.getColumnIndex("asset_association_states.state");
        if (columnIndex != -1) {
            state = cursor.getString(columnIndex);
        }
    }

    /**
     * Selects only the id, the B side, the button text and the joined state. A Cursor built from
     * this projection leaves asset_a_id, the A type and context, both timestamps and order at
     * their defaults.
     */
    public static final String[] PROJECTION_ASSETS_WITH_STATES = {
        "asset_associations.id",
        "asset_associations.asset_b_id",
        "asset_associations.asset_b_type",
        "asset_associations.button_text",
        "asset_association_states.state",
    };

    /**
     * This is the single URI used by both operation builders below.
     */
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociations.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
            .withValues(getContentValues())
            .build()
        );
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
            .withSelection("id=?", new String[]{String.valueOf(id)})
            .build()
        );
        return operations;
    }

    /*================================================================
                                 CONTENT VALUES
      ================================================================*/

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("asset_a_id", asset_a_id);
        contentValues.put("asset_a_type", asset_a_type);
        contentValues.put("asset_a_context", asset_a_context);
        contentValues.put("asset_b_id", asset_b_id);
        contentValues.put("asset_b_type", asset_b_type);
        contentValues.put("asset_b_context", asset_b_context);
        contentValues.put("button_text", button_text);
        contentValues.put("created_at", created_at);
        contentValues.put("updated_at", updated_at);
        contentValues.put("sort_order", order);
        return contentValues;
    }

    /*================================================================
                                   PARCELABLE
      ================================================================*/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel output, int flags) {
        super.writeToParcel(output, flags);
        output.writeInt(asset_a_id);
        output.writeString(asset_a_type);
        output.writeString(asset_a_context);
        output.writeInt(asset_b_id);
        output.writeString(asset_b_type);
        output.writeString(asset_b_context);
        output.writeString(button_text);
        output.writeLong(created_at);
        output.writeLong(updated_at);
        output.writeInt(order);
        output.writeString(state);
    }

    /**
     * Android uses this to rebuild instances from a Parcel. createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<AssetAssociation> CREATOR = new Parcelable.Creator<AssetAssociation>() {
        public AssetAssociation createFromParcel(Parcel in) {
            return new AssetAssociation(in);
        }

        public AssetAssociation[] newArray(int size) {
            return new AssetAssociation[size];
        }
    };

    /*================================================================
                                    OBJECT
      ================================================================*/

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        AssetAssociation other = (AssetAssociation) obj;
        return asset_a_id == other.asset_a_id &&
                asset_b_id == other.asset_b_id &&
                created_at == other.created_at &&
                updated_at == other.updated_at &&
                order == other.order &&
                Objects.equals(asset_a_type, other.asset_a_type) &&
                Objects.equals(asset_a_context, other.asset_a_context) &&
                Objects.equals(asset_b_type, other.asset_b_type) &&
                Objects.equals(asset_b_context, other.asset_b_context) &&
                Objects.equals(button_text, other.button_text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), asset_a_id, asset_a_type, asset_a_context, asset_b_id, asset_b_type, asset_b_context, button_text, created_at, updated_at, order);
    }

    /*================================================================
                                ACCESSORS
      ================================================================*/

    public String getAssetAContext() {
        return asset_a_context;
    }

    public int getAssetAId() {
        return asset_a_id;
    }

    public String getAssetAType() {
        return asset_a_type;
    }

    public String getAssetBContext() {
        return asset_b_context;
    }

    public int getAssetBId() {
        return asset_b_id;
    }

    public String getAssetBType() {
        return asset_b_type;
    }

    public String getButtonText() {
        return button_text;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public int getOrder() {
        return order;
    }

    public String getState() {
        return state;
    }

    public void setAssetAContext(String asset_a_context) {
        this.asset_a_context = asset_a_context;
    }

    public void setAssetAId(int asset_a_id) {
        this.asset_a_id = asset_a_id;
    }

    public void setAssetAType(String asset_a_type) {
        this.asset_a_type = asset_a_type;
    }

    public void setAssetBContext(String asset_b_context) {
        this.asset_b_context = asset_b_context;
    }

    public void setAssetBId(int asset_b_id) {
        this.asset_b_id = asset_b_id;
    }

    public void setAssetBType(String asset_b_type) {
        this.asset_b_type = asset_b_type;
    }

    public void setButtonText(String button_text) {
        this.button_text = button_text;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * The value is persisted as "sort_order" and read back from that column by the Cursor
     * constructor.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * The value lives only in memory and in Parcels. getContentValues does not write it, so it is
     * not saved by the insert operation.
     */
    public void setState(String state) {
        this.state = state;
    }
}
