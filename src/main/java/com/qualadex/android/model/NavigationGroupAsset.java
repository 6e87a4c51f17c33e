/*
 * Models a navigation group record that converts between three forms: Gson JSON through the
 * @Expose fields, a database row through ContentValues and a Cursor, and an Android Parcel. Each
 * conversion calls the BaseAsset version first and then handles name, created_at and updated_at.
 * The insert and delete builders each return a one-entry operation list against
 * DatabaseContract.NavigationGroups.CONTENT_URI, passed through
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

@Api(path = "navigation_groups")
public class NavigationGroupAsset extends BaseAsset {

    /**
     * These string constants live alongside the model, but nothing in this class compares name
     * against them.
     */
    public static final String ABOUT = "about";
    public static final String DASHBOARD_NAV = "dashboard_nav";
    public static final String HOME = "home";
    public static final String MENU_MONOGRAPH = "menu_monograph";
    public static final String MENU_TOPIC_CASE_STUDY = "menu_topic_case_study";
    public static final String MENU_TOPIC_REFERENCE = "menu_topic_reference";
    public static final String MENU_TOPIC_STANDARD = "menu_topic_standard";
    public static final String SHORTCUTS = "shortcuts";
    public static final String TABBED_NAV = "tabbed_nav";

    /**
     * The snake_case field names double as Gson's JSON keys unless a naming policy overrides them.
     */
    @Expose
    private String name;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    /**
     * The no-argument constructor builds an empty instance whose fields stay null or 0 until set.
     */
    public NavigationGroupAsset() {
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes the row whose id column equals this asset's id, passed as a bound argument
        // rather than spliced into the SQL text.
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
        // The insert carries the full getContentValues result: the base columns plus name and both
        // timestamps.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base-class values so shared columns are kept. The keys here must match
        // the column names read in the Cursor constructor.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("name", name);
        contentValues.put("updated_at", updated_at);
        contentValues.put("created_at", created_at);
        return contentValues;
    }

    public NavigationGroupAsset(Cursor cursor) {
        super(cursor);

        // getColumnIndex returns -1 for an absent column. A projection without name leaves it
        // null, and missing timestamps stay 0.
        int nameIndex = cursor.getColumnIndex("name");
        if (nameIndex != -1) {
            name = cursor.getString(nameIndex);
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
     * Reads must mirror writeToParcel position for position: base fields, name, created_at,
     * updated_at. Swapping the two reads would silently swap the timestamps.
     */
    public NavigationGroupAsset(Parcel in) {
        super(in);
        name = in.readString();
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
        return DatabaseContract.NavigationGroups.CONTENT_URI;
    }

    public String getName() {
        return name;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setCreatedAt(long createdAt) {
        created_at = createdAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdatedAt(long updatedAt) {
        updated_at = updatedAt;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(name);
        out.writeLong(created_at);
        out.writeLong(updated_at);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel; newArray only
     * allocates.
     */
    public static final Parcelable.Creator<NavigationGroupAsset> CREATOR = new Parcelable.Creator<NavigationGroupAsset>() {

        @Override
        public NavigationGroupAsset createFromParcel(Parcel in) {
            return new NavigationGroupAsset(in);
        }

        @Override
        public NavigationGroupAsset[] newArray(int size) {
            return new NavigationGroupAsset[size];
        }

    };

}
