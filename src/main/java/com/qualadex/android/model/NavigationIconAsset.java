/*
 * Models a navigation icon record holding a filename and a url, converting between Gson JSON
 * through the @Expose fields, a database row through ContentValues and a Cursor, and an Android
 * Parcel. Every conversion calls the BaseAsset version first and then handles the four fields of
 * this class. The insert and delete builders each return a one-entry operation list against
 * DatabaseContract.NavigationIcons.CONTENT_URI, passed through
 * DatabaseContractHelper.setUriAsCalledFromSyncAdapter.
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

@Api(path = "navigation_icons")
public class NavigationIconAsset extends BaseAsset {

    public static final String NAV_ICON_ID_PREFIX = "nav_icon_";

    /**
     * The snake_case names double as Gson's JSON keys unless a naming policy overrides them.
     */
    @Expose
    private String filename;

    @Expose
    private String url;

    @Expose
    private long updated_at;

    @Expose
    private long created_at;

    /**
     * The no-argument constructor leaves the strings null and the timestamps 0 until set.
     */
    public NavigationIconAsset() {
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The id is bound to the "id=?" placeholder instead of being concatenated into the
        // selection.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{
                        String.valueOf(id)
                })
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The inserted row holds the base columns plus filename, url and both timestamps from
        // getContentValues.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // ContentValues is keyed by column name, so putting updated_at before created_at has no
        // effect. The parcel, by contrast, depends on position.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("filename", filename);
        contentValues.put("url", url);
        contentValues.put("updated_at", updated_at);
        contentValues.put("created_at", created_at);
        return contentValues;
    }

    public NavigationIconAsset(Cursor cursor) {
        super(cursor);

        // An absent column gives index -1, and the field keeps its default: null for the strings,
        // 0 for the timestamps.
        int filenameIndex = cursor.getColumnIndex("filename");
        if (filenameIndex != -1) {
            filename = cursor.getString(filenameIndex);
        }

        int urlIndex = cursor.getColumnIndex("url");
        if (urlIndex != -1) {
            url = cursor.getString(urlIndex);
        }

        int createdAtIndex = cursor.getColumnIndex("created_at");
        if (createdAtIndex != -1) {
            created_at = cursor.getLong(createdAtIndex);
        }

        int updatedAtIndex = cursor.getColumnIndex("updated_at");
        if (updatedAtIndex != -1) {
            updated_at = cursor.getLong(updatedAtIndex);
        }
    }

    /**
     * Reads follow writeToParcel exactly: base fields, filename, url, created_at, updated_at. Any
     * change to one order must be made to the other.
     */
    public NavigationIconAsset(Parcel in) {
        super(in);
        filename = in.readString();
        url = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationIcons.CONTENT_URI;
    }

    public String getFilename() {
        return filename;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public String getUrl() {
        return url;
    }

    public void setCreatedAt(long createdAt) {
        created_at = createdAt;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setUpdatedAt(long updatedAt) {
        updated_at = updatedAt;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(filename);
        out.writeString(url);
        out.writeLong(created_at);
        out.writeLong(updated_at);
    }

    /**
     * Android reads this static CREATOR to recreate instances from a Parcel; newArray only
     * allocates.
     */
    public static final Parcelable.Creator<NavigationIconAsset> CREATOR = new Parcelable.Creator<NavigationIconAsset>() {

        @Override
        public NavigationIconAsset createFromParcel(Parcel in) {
            return new NavigationIconAsset(in);
        }

        @Override
        public NavigationIconAsset[] newArray(int size) {
            return new NavigationIconAsset[size];
        }

    };

}
