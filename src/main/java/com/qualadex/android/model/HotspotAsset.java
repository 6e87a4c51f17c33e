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

/**
 * Hotspot row stored at DatabaseContract.Hotspots under the hotspots API path. All fields are
 * plain ints and stay 0 when a cursor lacks their column. Nothing here checks that x1 <= x2 or y1
 * <= y2.
 */
@Api(path = "hotspots")
public class HotspotAsset extends BaseAsset {
    @Expose
    private int v3_flashcard_id;

    @Expose
    private int image_id;

    @Expose
    private int x1;

    @Expose
    private int y1;

    @Expose
    private int x2;

    @Expose
    private int y2;

    @Expose
    private int width;

    // Used by the Parcelable framework
    public static final Parcelable.Creator<HotspotAsset> CREATOR = new Parcelable.Creator<HotspotAsset>() {
        // Called to instantiate a new instance using the given Parcel.
        @Override
        public HotspotAsset createFromParcel(Parcel parcel) {
            return new HotspotAsset(parcel);
        }

        // Called to create a new array of the Creator's type with the given size.
        @Override
        public HotspotAsset[] newArray(int size) {
            return new HotspotAsset[size];
        }
    };

    /**
     * Default constructor
     */
    public HotspotAsset() {
        // Do nothing
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Deletes only this hotspot's own row, matched by id through the sync-adapter form of the
        // URI. Unlike ImageAsset, no link tables are touched.
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
        contentProviderOperations.add(
                ContentProviderOperation
                        .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                        .withSelection("id=?", new String[]{String.valueOf(id)})
                        .build());
        return contentProviderOperations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // A single insert carrying every column from getContentValues, including those the base
        // class adds.
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
        contentProviderOperations.add(
                ContentProviderOperation
                        .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                        .withValues(getContentValues())
                        .build());
        return contentProviderOperations;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Internal use only.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @hide Internal use only.
     */
    public HotspotAsset(Cursor cursor) {
        // Columns missing from the cursor are skipped, leaving the field at 0.
        super(cursor);
        int column;

        // Set properties in this hotspot by column
        column = cursor.getColumnIndex("v3_flashcard_id");
        if (column != -1) {
            v3_flashcard_id = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("image_id");
        if (column != -1) {
            image_id = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("x1");
        if (column != -1) {
            x1 = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("y1");
        if (column != -1) {
            y1 = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("x2");
        if (column != -1) {
            x2 = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("y2");
        if (column != -1) {
            y2 = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("width");
        if (column != -1) {
            width = cursor.getInt(column);
        }
    }

    /**
     * @hide Internal use only.
     */
    public HotspotAsset(Parcel in) {
        // Must be called by the CREATOR interface
        super(in);
        // Read order must match writeToParcel after super: v3_flashcard_id, image_id, x1, y1, x2,
        // y2, width.
        v3_flashcard_id = in.readInt();
        image_id = in.readInt();
        x1 = in.readInt();
        y1 = in.readInt();
        x2 = in.readInt();
        y2 = in.readInt();
        width = in.readInt();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        // The column key stays v3_flashcard_id although the accessors are named getFlashcardId and
        // setFlashcardId.
        contentValues.put("v3_flashcard_id", v3_flashcard_id);
        contentValues.put("image_id", image_id);
        contentValues.put("x1", x1);
        contentValues.put("y1", y1);
        contentValues.put("x2", x2);
        contentValues.put("y2", y2);
        contentValues.put("width", width);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Hotspots.CONTENT_URI;
    }

    /**
     * @return the {@code v3_flashcard_id}
     */
    public int getFlashcardId() {
        return v3_flashcard_id;
    }

    /**
     * @return the {@code image_id}
     */
    public int getImageId() {
        return image_id;
    }

    /**
     * @return the {@code width}
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the {@code x1}
     */
    public int getX1() {
        return x1;
    }

    /**
     * @return the {@code x2}
     */
    public int getX2() {
        return x2;
    }

    /**
     * @return the {@code y1}
     */
    public int getY1() {
        return y1;
    }

    /**
     * @return the {@code y2}
     */
    public int getY2() {
        return y2;
    }

    /**
     * @param flashcard_id the {@code v3_flashcard_id}
     */
    public void setFlashcardId(int flashcard_id) {
        this.v3_flashcard_id = flashcard_id;
    }

    /**
     * @param imageId the {@code image_id}
     */
    public void setImageId(int imageId) {
        this.image_id = imageId;
    }

    /**
     * @param width the {@code width}
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @param x1 the {@code x1}
     */
    public void setX1(int x1) {
        this.x1 = x1;
    }

    /**
     * @param x2 the {@code x2}
     */
    public void setX2(int x2) {
        this.x2 = x2;
    }

    /**
     * @param y1 the {@code y1}
     */
    public void setY1(int y1) {
        this.y1 = y1;
    }

    /**
     * @param y2 the {@code y2}
     */
    public void setY2(int y2) {
        this.y2 = y2;
    }

    /**
     * {@inheritDoc}
     *
     * @param out   parcel to which the entity data is to be written
     * @param flags additional flags about how the object should be written
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(v3_flashcard_id);
        out.writeInt(image_id);
        out.writeInt(x1);
        out.writeInt(y1);
        out.writeInt(x2);
        out.writeInt(y2);
        out.writeInt(width);
    }
}
