/*
 * Maps one navigation item between a database row, ContentValues, a Parcel and Gson's exposed
 * fields, and builds the provider operations that insert or delete it. A Cursor fills only the
 * columns it actually contains, and getContentValues writes the stored columns back, with the
 * order field going to the sort_order column. The Parcel carries the stored fields plus the extras
 * and asset counts, which the database never sees. The assets list is carried by neither the
 * Parcel nor the database. The delete and insert methods only build ContentProviderOperation
 * lists, and applying them is left to the caller.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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
 * Model class for navigation_items table.
 */
@Api(path = "navigation_items")
public class NavigationItemAsset extends BaseAsset {

    @Expose private String name;
    @Expose private String active_name;
    @Expose private int navigation_icon_id;
    @Expose private int active_navigation_icon_id;
    @Expose private int resource_id;
    /**
     * Defaults to NavigationDestination.UNDEFINED rather than null, so an item built with the
     * no-arg constructor already has a destination. A cursor or parcel read can still replace it
     * with null.
     */
    @Expose private String navigation_destination = NavigationDestination.UNDEFINED;
    @Expose private int navigation_group_id;
    @Expose private int order;
    @Expose private long updated_at;
    @Expose private long created_at;
    @Expose private String theme_color_key;

    /**
     * Starts as an empty array, so an item that never sets it writes a zero-length array to the
     * parcel instead of a null one.
     */
    @Deprecated private int[] extraInts = new int[] {};
    @Deprecated private Parcelable extraParcelable;

    private Bundle extraBundle = new Bundle();

    private String extraSource;

    /**
     * Assets not persisted in the database.
     */
    private ArrayList<? extends BaseAsset> assets = new ArrayList<>();
    @Deprecated private int extraInt;
    @Deprecated private String extraString;
    @Deprecated private boolean extraBoolean;
    /**
     * Both asset counts live only in memory and in the parcel. getContentValues does not write
     * them, yet equals compares them, so two items that share a row can still be unequal.
     */
    private int purchasedAssetsCount;
    private int totalAssetsCount;

    /**
     * Rebuilds items through the Parcel constructor, which must read fields in exactly the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<NavigationItemAsset> CREATOR = new Parcelable.Creator<NavigationItemAsset>() {
        @Override
        public NavigationItemAsset createFromParcel(Parcel parcel) {
            return new NavigationItemAsset(parcel);
        }

        @Override
        public NavigationItemAsset[] newArray(int i) {
            return new NavigationItemAsset[i];
        }
    };

    public NavigationItemAsset() {
        super();
    }

    /**
     * Copies every field of other. The assets list, the extraInts array, extraBundle and
     * extraParcelable are shared references, not duplicates, so changing their contents through
     * one item also shows in the other.
     */
    public NavigationItemAsset(final @NonNull NavigationItemAsset other) {
        this.setPurchased(other.isPurchased());
        this.id = other.id;
        this.deleted = other.deleted;
        this.name = other.name;
        this.active_name = other.active_name;
        this.navigation_icon_id = other.navigation_icon_id;
        this.active_navigation_icon_id = other.active_navigation_icon_id;
        this.resource_id = other.resource_id;
        this.navigation_destination = other.navigation_destination;
        this.navigation_group_id = other.navigation_group_id;
        this.order = other.order;
        this.updated_at = other.updated_at;
        this.created_at = other.created_at;
        this.theme_color_key = other.theme_color_key;
        this.assets = other.assets;
        this.extraInt = other.extraInt;
        this.extraInts = other.extraInts;
        this.extraString = other.extraString;
        this.extraBoolean = other.extraBoolean;
        this.extraParcelable = other.extraParcelable;
        this.extraSource = other.extraSource;
        this.purchasedAssetsCount = other.purchasedAssetsCount;
        this.totalAssetsCount = other.totalAssetsCount;
        this.extraBundle = other.extraBundle;
    }

    /**
     * Each column is looked up by name and read only when present, since getColumnIndex returns -1
     * otherwise. A query with a partial projection therefore leaves the missing fields at their
     * defaults; for example, navigation_destination stays UNDEFINED.
     */
    public NavigationItemAsset(final Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            this.name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("active_name");
        if (columnIndex != -1) {
            this.active_name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("navigation_icon_id");
        if (columnIndex != -1) {
            this.navigation_icon_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("active_navigation_icon_id");
        if (columnIndex != -1) {
            this.active_navigation_icon_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("resource_id");
        if (columnIndex != -1) {
            this.resource_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("navigation_destination");
        if (columnIndex != -1) {
            this.navigation_destination = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("navigation_group_id");
        if (columnIndex != -1) {
            this.navigation_group_id = cursor.getInt(columnIndex);
        }

        // The order field is stored in the sort_order column, and getContentValues writes to the
        // same column name, so the two must change together.
        columnIndex = cursor.getColumnIndex("sort_order");
        if (columnIndex != -1) {
            this.order = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("created_at");
        if (columnIndex != -1) {
            this.created_at = cursor.getLong(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("updated_at");
        if (columnIndex != -1) {
            this.updated_at = cursor.getLong(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("theme_color_key");
        if (columnIndex != -1) {
            this.theme_color_key = cursor.getString(columnIndex);
        }
    }

    /**
     * Reads this class's fields after the base class's part, in exactly the sequence writeToParcel
     * writes them. Inserting or moving a field in one method but not the other shifts every later
     * read onto the wrong value.
     */
    public NavigationItemAsset(Parcel parcel) {
        super(parcel);

        name = parcel.readString();
        resource_id = parcel.readInt();
        navigation_destination = parcel.readString();
        extraInt = parcel.readInt();
        extraString = parcel.readString();
        // The boolean travels as an int: 1 means true and 0 means false.
        extraBoolean = (parcel.readInt() == 1);
        extraInts = parcel.createIntArray();
        theme_color_key = parcel.readString();
        // Passes this class's loader so that the class of the stored Parcelable can be found when
        // it is read back.
        extraParcelable = parcel.readParcelable(getClass().getClassLoader());
        extraSource = parcel.readString();
        purchasedAssetsCount = parcel.readInt();
        totalAssetsCount = parcel.readInt();
        extraBundle = parcel.readBundle(getClass().getClassLoader());
        active_name = parcel.readString();
        navigation_icon_id = parcel.readInt();
        active_navigation_icon_id = parcel.readInt();
        navigation_group_id = parcel.readInt();
        order = parcel.readInt();
        updated_at = parcel.readLong();
        created_at = parcel.readLong();
    }

    /**
     * Create delete operations.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Builds two deletes keyed on this item's id. The first removes the item's own row at
        // getDatabaseUri. The second removes every PurchaseOrdersNavigationItems row whose
        // navigation_item_id matches. Both URIs pass through setUriAsCalledFromSyncAdapter, and
        // nothing is deleted until the caller applies the list.
        ArrayList<ContentProviderOperation> dbOperations = new ArrayList<ContentProviderOperation>();

        dbOperations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[] { String.valueOf(this.id) }).build());

        dbOperations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI))
                .withSelection("navigation_item_id=?", new String[] { String.valueOf(this.id) }).build());

        return dbOperations;
    }

    /**
     * Create insert operations.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // A single insert carrying getContentValues, so the new row gets the base class's values
        // plus this class's stored columns.
        ArrayList<ContentProviderOperation> dbOperations = new ArrayList<ContentProviderOperation>();

        dbOperations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());

        return dbOperations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NavigationItemAsset that = (NavigationItemAsset) o;

        // Two items are equal when resource_id, navigation_destination (compared null-safely),
        // both asset counts and the base class's equality all match. Name, icons, order and
        // timestamps play no part.
        return resource_id == that.resource_id &&
                Objects.equals(navigation_destination, that.navigation_destination) &&
                purchasedAssetsCount == that.purchasedAssetsCount &&
                totalAssetsCount == that.totalAssetsCount && super.equals(o);
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class's values and adds the stored columns. The extras, asset
        // counts and assets list are not written.
        final ContentValues values = super.getContentValues();

        values.put("name", name);
        values.put("active_name", active_name);
        values.put("navigation_icon_id", navigation_icon_id);
        values.put("active_navigation_icon_id", active_navigation_icon_id);
        values.put("resource_id", resource_id);
        values.put("navigation_destination", navigation_destination);
        values.put("navigation_group_id", navigation_group_id);
        values.put("sort_order", order);
        values.put("updated_at", updated_at);
        values.put("created_at", created_at);
        values.put("theme_color_key", theme_color_key);

        return values;
    }

    @Override
    public int hashCode() {
        // Hashes only resource_id and navigation_destination, and equals compares both, so equal
        // items get equal hashes. Example: resource_id 2 with a null destination gives 2, then 62,
        // then 31*62+0 = 1922.
        int result = resource_id;

        result = 31 * result;
        result = 31 * result + (navigation_destination != null ? navigation_destination.hashCode() : 0);

        return result;
    }

    /**
     * Sets both counts in one call. The counts are parcelled and compared by equals but never
     * stored in the database.
     */
    public void setAssetCounts(int purchasedCount, int totalCount) {
        this.purchasedAssetsCount = purchasedCount;
        this.totalAssetsCount = totalCount;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Base class data goes first, then this class's fields. The Parcel constructor reads them
        // back in the same sequence, so a new field must be added at the same position in both
        // methods.
        super.writeToParcel(parcel, flags);

        parcel.writeString(name);
        parcel.writeInt(resource_id);
        parcel.writeString(navigation_destination);
        parcel.writeInt(extraInt);
        parcel.writeString(extraString);
        parcel.writeInt(extraBoolean ? 1 : 0);
        parcel.writeIntArray(extraInts);
        parcel.writeString(theme_color_key);
        parcel.writeParcelable(extraParcelable, flags);
        parcel.writeString(extraSource);
        parcel.writeInt(purchasedAssetsCount);
        parcel.writeInt(totalAssetsCount);
        parcel.writeBundle(extraBundle);
        parcel.writeString(active_name);
        parcel.writeInt(navigation_icon_id);
        parcel.writeInt(active_navigation_icon_id);
        parcel.writeInt(navigation_group_id);
        parcel.writeInt(order);
        parcel.writeLong(updated_at);
        parcel.writeLong(created_at);
    }

    /**
     * Get Name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Set Name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get active name.
     *
     * @return the active name
     */
    public String getActiveName() { return active_name; }

    /**
     * Set active name.
     *
     * @param activeName the active name
     */
    public void setActiveName(String activeName) { this.active_name = activeName; }

    /**
     * Get ResourceId.
     *
     * @return the resourceId
     */
    public int getResourceId() {
        return resource_id;
    }

    /**
     * Set ResourceId.
     *
     * @param resourceId the resourceId
     */
    public void setResourceId(int resourceId) {
        this.resource_id = resourceId;
    }

    /**
     * Get NavigationDestination.
     *
     * @return the navigationDestination
     */
    public String getNavigationDestination() {
        return navigation_destination;
    }

    /**
     * Set NavigationDestination.
     *
     * @param navigationDestination the navigationDestination
     */
    public void setNavigationDestination(String navigationDestination) {
        this.navigation_destination = navigationDestination;
    }

    public int getNavigationGroupId() { return navigation_group_id; }

    public void setNavigationGroupId(int navigation_group_id) { this.navigation_group_id = navigation_group_id; }

    public int getOrder() { return order; }

    public void setOrder(int order) { this.order = order; }

    public long getCreatedAt() { return created_at; }

    public void setCreatedAt(long created_at) { this.created_at = created_at; }

    public long getUpdatedAt() { return updated_at; }

    public void setUpdatedAt(long updated_at) { this.updated_at = updated_at; }

    @Deprecated
    public int getExtraInt() { return extraInt; }

    @Deprecated
    public void setExtraInt(int extraInt) { this.extraInt = extraInt; }

    @Deprecated
    public int[] getExtraInts() { return extraInts; }

    @Deprecated
    public void setExtraInts(int[] extraInts) { this.extraInts = extraInts; }

    @Deprecated
    public String getExtraString() { return extraString; }

    @Deprecated
    public void setExtraString(String extraString) { this.extraString = extraString; }

    @Deprecated
    public boolean getExtraBoolean() { return extraBoolean; }

    @Deprecated
    public void setExtraBoolean(boolean extraBoolean) { this.extraBoolean = extraBoolean; }

    public Parcelable getExtraParcelable() { return extraParcelable; }

    public void setExtraParcelable(Parcelable extraParcelable) { this.extraParcelable = extraParcelable; }

    public String getExtraSource() { return extraSource; }

    public void setExtraSource(String extraSource) { this.extraSource = extraSource; }

    /**
     * Returns the live list, not a copy. The list is never stored or parcelled, so it is empty
     * again when the item is rebuilt from a cursor or a parcel.
     */
    public ArrayList<? extends BaseAsset> getAssets() {
        return assets;
    }

    public void setAssets(ArrayList<? extends BaseAsset> assets) {
        this.assets = assets;
    }

    public String getThemeColorKey() {
        return theme_color_key;
    }

    public void setThemeColorKey(String theme_color_key) {
        this.theme_color_key = theme_color_key;
    }

    public int getPurchasedAssetsCount() {
        return purchasedAssetsCount;
    }

    public void setPurchasedAssetsCount(int purchasedAssetsCount) {
        this.purchasedAssetsCount = purchasedAssetsCount;
    }

    public int getTotalAssetsCount() {
        return totalAssetsCount;
    }

    public void setTotalAssetsCount(int totalAssetsCount) {
        this.totalAssetsCount = totalAssetsCount;
    }

    /**
     * Returns the live Bundle. There is no setter, so callers add extras by putting them into this
     * object directly.
     */
    public Bundle getExtraBundle() {
        return extraBundle;
    }

    public int getNavigationIconId() {
        return navigation_icon_id;
    }

    public void setNavigationIconId(int navigationIconId) {
        this.navigation_icon_id = navigationIconId;
    }

    public int getActiveNavigationIconId() {
        return active_navigation_icon_id;
    }

    public void setActiveNavigationIconId(int activeNavigationIconId) {
        this.active_navigation_icon_id = activeNavigationIconId;
    }

    /**
     * Target of the insert and of the first delete in createDeleteDatabaseOperations.
     */
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationItems.CONTENT_URI;
    }

    /**
     * 0 marks no special objects, such as file descriptors, in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
