/*
 * Represents a media attachment row and keeps its category links in a separate join table. A sync
 * insert produces the attachment upsert followed by one join row per id in category_ids. A sync
 * delete removes the row and every join row for the attachment id. category_ids is filled only
 * from JSON, since neither the cursor nor the parcel constructor sets it, so an instance from
 * those sources inserts no join rows. The content meta string is parsed as HumanKit data on demand
 * with Gson.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A media attachment (audio, video, image or HumanKit content) and the categories it belongs to.
 */
@Api(path = "attachments")
public class AttachmentAsset extends BaseAsset {

    /**
     * Delegates to the parcel constructor, whose read order must match writeToParcel.
     */
    public static final Parcelable.Creator<AttachmentAsset> CREATOR = new Parcelable.Creator<AttachmentAsset>() {
        @Override
        public AttachmentAsset createFromParcel(Parcel in) {
            return new AttachmentAsset(in);
        }

        @Override
        public AttachmentAsset[] newArray(int size) {
            return new AttachmentAsset[size];
        }
    };

    @Expose private String name;
    @Expose private String url;
    @Expose private String large_content_url;
    @Expose private String content_content_type;
    @Expose private long duration;
    @Expose private String content_meta;
    /**
     * Starts as an empty array so the insert loop runs zero times when JSON omits the field,
     * instead of failing on null.
     */
    @Expose private int[] category_ids = new int[0];

    /**
     * Run-time only: not exposed, stored or parcelled, and handed out as a mutable map by
     * getSourceProperties.
     */
    private final HashMap<String, String> sourceProperties = new HashMap<>();
    /**
     * Created once per instance and never replaced; it is not part of the JSON, the database row
     * or the parcel.
     */
    private final AttachmentState attachmentState = new AttachmentState();

    /**
     * Where the user left off in the attachment's media.
     */
    public static class AttachmentState {
        /**
         * Boxed so that null can mean no position is recorded; nothing in this class assigns it.
         */
        private Integer current_timestamp;

        public Integer getCurrentTimestamp() {
            return current_timestamp;
        }
    }

    public AttachmentAsset() {
    }

    /**
     * Columns absent from the cursor leave their fields at the defaults, and category_ids stays
     * empty.
     */
    public AttachmentAsset(Cursor cursor) {
        super(cursor);
        int index;
        if ((index = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("url")) != -1) {
            url = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("large_content_url")) != -1) {
            large_content_url = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("content_content_type")) != -1) {
            content_content_type = cursor.getString(index);
        }
        if ((index = cursor.getColumnIndex("duration")) != -1) {
            duration = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex("content_meta")) != -1) {
            content_meta = cursor.getString(index);
        }
    }

    /**
     * Mirrors writeToParcel field by field; category_ids and the source properties do not travel
     * in the parcel.
     */
    public AttachmentAsset(Parcel in) {
        super(in);
        name = in.readString();
        url = in.readString();
        large_content_url = in.readString();
        content_content_type = in.readString();
        duration = in.readLong();
        content_meta = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(large_content_url);
        dest.writeString(content_content_type);
        dest.writeLong(duration);
        dest.writeString(content_meta);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = super.getContentValues();
        cv.put("name", name);
        cv.put("url", url);
        cv.put("large_content_url", large_content_url);
        cv.put("content_content_type", content_content_type);
        cv.put("duration", duration);
        cv.put("content_meta", content_meta);
        return cv;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Attachments.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> list = super.createInsertDatabaseOperations();
        // Marked as a sync-adapter call, like the base row operation, so the join rows go through
        // the same path.
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AttachmentsCategories.CONTENT_URI);
        // Each category id becomes one join row pairing it with this attachment's id; with ids {4,
        // 9} the list holds the row upsert plus two inserts, three operations in all.
        for (int categoryId : category_ids) {
            list.add(ContentProviderOperation.newInsert(uri)
                    .withValue("attachment_id", id).withValue("category_id", categoryId).build());
        }
        return list;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> list = super.createDeleteDatabaseOperations();
        // After the row's own delete, this removes every join row for the attachment id, whether
        // or not category_ids currently lists it.
        list.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AttachmentsCategories.CONTENT_URI))
                .withSelection("attachment_id=?", new String[]{String.valueOf(id)}).build());
        return list;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getLargeContentUrl() {
        return large_content_url;
    }

    public String getContentContentType() {
        return content_content_type;
    }

    /**
     * @return the length of the media in milliseconds
     */
    public long getDuration() {
        return duration;
    }

    public AttachmentState getAttachmentState() {
        return attachmentState;
    }

    /**
     * @return the HumanKit data of the content meta, or null when it holds none
     */
    public HKData getContentMetaAsHumankit() {
        // Parses a fresh object on each call; a meta string that is not valid JSON makes Gson
        // throw.
        return content_meta == null ? null : new Gson().fromJson(content_meta, HKData.class);
    }

    public Map<String, String> getSourceProperties() {
        return sourceProperties;
    }
}
