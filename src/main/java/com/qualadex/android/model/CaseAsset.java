/*
 * Models a case record that moves between JSON (the @Expose fields), a database row and a Parcel.
 * Rows are read back through the Cursor constructor and written through getContentValues. The sync
 * layer receives batches of ContentProviderOperation from the two create...Operations methods,
 * which cover both the cases table and the case-to-image join rows. The image_ids array drives
 * those join rows, while the images list is held in memory only and is written by no method here.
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

@Api(path = "cases")
public class CaseAsset extends BaseAsset {

    /**
     * Parcelable entry point; createFromParcel hands the parcel to the Parcel constructor, which
     * restores only what BaseAsset reads.
     */
    public static final Parcelable.Creator<CaseAsset> CREATOR = new Parcelable.Creator<CaseAsset>() {
        @Override
        public CaseAsset createFromParcel(Parcel in) {
            return new CaseAsset(in);
        }

        @Override
        public CaseAsset[] newArray(int size) {
            return new CaseAsset[size];
        }
    };
    @Expose
    private String content;
    @Expose
    private String raw_content;
    @Expose
    private String button_text;
    /**
     * Starts as an empty array, so the insert loop runs zero times for a case with no images; it
     * must stay non-null, because a for-each loop over a null array throws.
     */
    @Expose
    private int[] image_ids = new int[]{};
    private ArrayList<ImageAsset> images = new ArrayList<>();

    /**
     * Returns two deletes: first the case row matched by id, then every CasesImages row whose
     * case_id equals this id, so the join rows go out in the same batch as the case.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        //Build delete operation for self
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
            .withSelection("id=?", new String[]{
                String.valueOf(id)
            }).build());

        //Build delete operation for relations
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CasesImages.CONTENT_URI))
            .withSelection("case_id=?", new String[]{
                String.valueOf(id)
            }).build());

        return operations;
    }

    /**
     * Returns the case insert first, then one join insert per entry in image_ids, all against URIs
     * passed through setUriAsCalledFromSyncAdapter. For example, id 7 with image_ids {3, 5} yields
     * three operations, the last two carrying case_id 7 with image_id 3 and 5. Duplicate ids
     * produce duplicate join inserts.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        //Build insert operation for self
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
            .withValues(getContentValues()).build());

        //Build insert operations for relations
        Uri relationUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Cases.buildImagesDirUri(String.valueOf(id)));
        for (int imageId : image_ids) {
            ContentValues values = new ContentValues();
            values.put("case_id", id);
            values.put("image_id", imageId);
            final ContentProviderOperation operation = ContentProviderOperation.newInsert(relationUri).withValues(values).build();
            operations.add(operation);
        }

        return operations;
    }

    /**
     * Adds the three text columns on top of the base columns; this is the row the insert operation
     * writes.
     */
    @Override
    public ContentValues getContentValues() {
        final ContentValues contentValues = super.getContentValues();
        contentValues.put("content", content);
        contentValues.put("raw_content", raw_content);
        contentValues.put("button_text", button_text);
        return contentValues;
    }

    public CaseAsset() {
    }

    /**
     * Each column is read only when the query's projection contains it, since getColumnIndex gives
     * -1 otherwise. A narrow query therefore leaves the missing fields null instead of failing.
     */
    public CaseAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("content");
        if (columnIndex != -1) {
            content = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("raw_content");
        if (columnIndex != -1) {
            raw_content = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("button_text");
        if (columnIndex != -1) {
            button_text = cursor.getString(columnIndex);
        }
    }

    public CaseAsset(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getButtonText() {
        return button_text;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Cases.CONTENT_URI;
    }

    public int[] getImageIds() {
        return image_ids;
    }

    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    public String getRawContent() {
        return raw_content;
    }

    public void setButtonText(String value) {
        button_text = value;
    }

    /**
     * @param value the content to set
     */
    public void setContent(String value) {
        content = value;
    }

    public void setImageIds(int[] value) {
        image_ids = value;
    }

    public void setImages(ArrayList<ImageAsset> value) {
        images = value;
    }

    public void setRawContent(String value) {
        raw_content = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
