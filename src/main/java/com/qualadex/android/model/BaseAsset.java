/*
 * Gives server-side assets a shared integer id, deleted and purchased flags, and default database
 * and parcel behaviour that subclasses extend by calling super first. Sync operations target
 * getDatabaseUri marked as a sync-adapter call, and content values start with the id. Identity
 * rests on the id and the exact class. The type string comes from an AssetType annotation on the
 * concrete class.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A row of server content (primary key {@code id}).
 */
public abstract class BaseAsset extends Asset implements Comparable<Object>, Syncable {

    @Expose protected int id;
    @Expose protected boolean deleted;

    /**
     * Run-time only: carried in parcels but neither exposed to JSON nor written to content values.
     */
    private boolean purchased;

    public BaseAsset() {
    }

    /**
     * Reads only the id, so the deleted and purchased flags stay false for rows built from a
     * cursor.
     */
    public BaseAsset(Cursor cursor) {
        int index = cursor.getColumnIndex("id");
        if (index != -1) {
            id = cursor.getInt(index);
        }
    }

    /**
     * Subclasses call this first, so their own fields are read after these three values, matching
     * writeToParcel.
     */
    public BaseAsset(Parcel in) {
        id = in.readInt();
        deleted = in.readInt() == 1;
        purchased = in.readInt() == 1;
    }

    public abstract Uri getDatabaseUri();

    /** The upsert of this row alone; assets with relation rows add theirs. */
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> list = new ArrayList<>();
        list.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        return list;
    }

    /** The delete of this row alone, by id; assets with relation rows add theirs. */
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> list = new ArrayList<>();
        list.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return list;
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        return cv;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(purchased ? 1 : 0);
    }

    @Override
    public int compareTo(@NonNull Object other) {
        // Orders assets by id; any object that is not a BaseAsset compares as equal (0).
        return other instanceof BaseAsset ? Integer.compare(id, ((BaseAsset) other).id) : 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only for the same class and the same id, so a card and an app that both have id 5
        // differ, although hashCode gives 5 for both.
        return this == o || (o != null && getClass() == o.getClass() && id == ((BaseAsset) o).id);
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getType() {
        // Returns null for a class without the annotation.
        AssetType assetType = getClass().getAnnotation(AssetType.class);
        return assetType == null ? null : assetType.type();
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isHighlightable() {
        return false;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
