/*
 * Represents a theme with a name and a CSS text, and moves it between three forms: content values
 * for the themes table, rows read back from a cursor, and parcels for passing between Android
 * components. Delete and insert each yield one content provider operation aimed at the
 * sync-adapter form of the themes URI. The base class supplies the shared columns and parcel
 * fields, and these methods extend them.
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

@Api(path = "themes")
public class ThemeAsset extends BaseAsset {

    public static final Parcelable.Creator<ThemeAsset> CREATOR = new Parcelable.Creator<ThemeAsset>() {

        @Override
        public ThemeAsset createFromParcel(Parcel in) {
            return new ThemeAsset(in);
        }

        @Override
        public ThemeAsset[] newArray(int size) {
            return new ThemeAsset[size];
        }

    };

    @Expose private String name;
    @Expose private String content_css;

    public ThemeAsset() {

    }

    /**
     * Builds one delete operation that matches the row by its id column, using the id held by the
     * base class.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> list = new ArrayList<>();

        list.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{ String.valueOf(id) }).build());
        return list;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> list = new ArrayList<>();

        list.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());
        return list;
    }

    /**
     * Starts from the base class values and adds the two theme columns; a null name or CSS is
     * stored as a null column value.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = super.getContentValues();

        cv.put("name", name);
        cv.put("content_css", content_css);

        return cv;
    }

    /**
     * Each column is read only if the cursor has it, so a query with a narrower projection leaves
     * the missing fields null instead of failing.
     */
    public ThemeAsset(Cursor cursor) {
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex("content_css")) != -1) {
            content_css = cursor.getString(index);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the base class part;
     * changing one side without the other shifts every later value.
     */
    public ThemeAsset(Parcel in) {
        super(in);
        name = in.readString();
        content_css = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContentCss() {
        return content_css;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Themes.CONTENT_URI;
    }

    public String getName() {
        return name;
    }

    public void setContentCss(String content_css) {
        this.content_css = content_css;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(content_css);
    }

}
