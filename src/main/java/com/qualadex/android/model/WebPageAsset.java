/*
 * Moves a web page record between Gson-exposed fields, a database Cursor, a Parcel and content
 * provider operations. Insert yields one operation for the page row followed by one join-table row
 * per category id, and delete removes the page row by id and then every join row with that
 * web_page_id, both through sync-adapter URIs. getContentValues adds only title and content to the
 * superclass values, so categoryId and url travel only through the Parcel. writeToParcel and the
 * Parcel constructor must keep the same field order after the superclass part.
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

@Api(path = "web_pages")
@AssetType(type = "WebPage")
public class WebPageAsset extends BaseAsset {

    /**
     * Parcelable requires this creator; it hands each Parcel to the Parcel constructor below.
     */
    public static final Parcelable.Creator<WebPageAsset> CREATOR = new Parcelable.Creator<WebPageAsset>() {
        @Override
        public WebPageAsset createFromParcel(Parcel in) {
            return new WebPageAsset(in);
        }

        @Override
        public WebPageAsset[] newArray(int size) {
            return new WebPageAsset[size];
        }
    };

    @Expose
    private int[] category_ids = new int[0];

    @Expose private String title;
    @Expose private String content;

    /**
     * Not exposed and not stored by getContentValues; only the Parcel carries these two fields.
     */
    private int categoryId;
    private String url;

    public WebPageAsset() {}

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        Uri uri = getDatabaseUri();
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri);

        // Add operation to delete asset.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri).withSelection("id=?", new String[] {String.valueOf(id)});
        ContentProviderOperation op = builder.build();
        operations.add(op);

        // Access the join table as the sync adapter.
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CategoriesWebPages.CONTENT_URI);

        // Add operation to delete association rows.
        builder = ContentProviderOperation.newDelete(uri).withSelection("web_page_id=?", new String[] {String.valueOf(id)});
        op = builder.build();
        operations.add(op);

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri).withValues(getContentValues());
        ContentProviderOperation op = builder.build();
        operations.add(op);

        // Create rows in the join table for the relationship between this web page and its categories.
        for (int i = 0; i < category_ids.length; i++) {

            // Build the URI to access join table, called as the sync adapter.
            String categoryId = String.valueOf(category_ids[i]);
            // Each join row goes under its own category's web pages URI rather than one shared
            // join URI.
            uri = DatabaseContract.Categories.buildWebPagesDirUri(categoryId);
            uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri);

            ContentValues values = new ContentValues();
            values.put("category_id", category_ids[i]);
            // The join row uses the superclass id, which must already be set before this method is
            // called.
            values.put("web_page_id", id);

            builder = ContentProviderOperation.newInsert(uri).withValues(values);
            op = builder.build();

            operations.add(op);
        }

        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // The insert operation uses these values, so a field left out here is not written to the
        // page row.
        ContentValues values = super.getContentValues();

        values.put("title", title);
        values.put("content", content);

        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int[] getCategoryIds() {
        // Returns the stored array itself, so changes made by the caller change what insert
        // writes.
        return category_ids;
    }

    public String getContent() {
        return content;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.WebPages.CONTENT_URI;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
    
    public void setCategoryId(int value) {
        categoryId = value;
    }

    public void setCategoryIds(int[] value) {
        category_ids = value;
    }

    public void setContent(String value) {
        content = value;
    }

    public void setTitle(String value) {
        title = value;
    }

    public void setUrl(String value) {
        url = value;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write superclass.
        super.writeToParcel(dest, flags);
        // Must stay in the same order as the reads in the Parcel constructor.
        dest.writeIntArray(category_ids);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(categoryId);
        dest.writeString(url);
    }

    /**
     * A column the cursor lacks, where getColumnIndex returns -1, leaves that field unchanged;
     * category ids, categoryId and url are never read here.
     */
    public WebPageAsset(Cursor cursor) {
        super(cursor);

        int column;

        column = cursor.getColumnIndex("title");
        if (column != -1) {
            title = cursor.getString(column);
        }

        column = cursor.getColumnIndex("content");
        if (column != -1) {
            content = cursor.getString(column);
        }
    }

    public WebPageAsset(Parcel in) {
        super(in);
        // createIntArray reads back what writeIntArray wrote, and the reads follow the order of
        // writeToParcel.
        category_ids = in.createIntArray();
        title = in.readString();
        content = in.readString();
        categoryId = in.readInt();
        url = in.readString();
    }
}
