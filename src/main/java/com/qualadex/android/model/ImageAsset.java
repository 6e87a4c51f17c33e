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
 * Image row stored at DatabaseContract.Images. loadFromStorage is runtime-only: it is parceled but
 * neither exposed, stored in ContentValues nor read from a cursor. Instances built from the
 * database therefore always start with it true.
 */
@Api(path = "images")
public class ImageAsset extends BaseAsset implements Imagery {
    @Expose
    private String name;

    @Expose
    private int number;

    @Expose
    private String url;

    private boolean loadFromStorage = true;

    // Used by the Parcelable framework
    public static final Parcelable.Creator<ImageAsset> CREATOR = new Parcelable.Creator<ImageAsset>() {
        // Called to instantiate a new instance using the given Parcel.
        @Override
        public ImageAsset createFromParcel(Parcel parcel) {
            return new ImageAsset(parcel);
        }

        // Called to create a new array of the Creator's type with the given size.
        @Override
        public ImageAsset[] newArray(int size) {
            return new ImageAsset[size];
        }
    };

    /**
     * Default constructor
     */
    public ImageAsset() {
        // Do nothing
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Deleting an image also removes every link row whose image_id equals this id from
        // FlashcardsImages, CasesImages and MnemonicsImages, so no join row points at a missing
        // image. All four deletes use the sync-adapter form of their URIs.
        ArrayList<ContentProviderOperation> deleteOperations = new ArrayList<ContentProviderOperation>();

        deleteOperations.add(
                ContentProviderOperation
                        .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                        .withSelection("id=?", new String[]{String.valueOf(id)})
                        .build());

        deleteOperations.add(
                ContentProviderOperation
                        .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsImages.CONTENT_URI))
                        .withSelection("image_id=?", new String[]{String.valueOf(id)})
                        .build());

        deleteOperations.add(
                ContentProviderOperation
                        .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CasesImages.CONTENT_URI))
                        .withSelection("image_id=?", new String[]{String.valueOf(id)})
                        .build());

        deleteOperations.add(
                ContentProviderOperation
                        .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.MnemonicsImages.CONTENT_URI))
                        .withSelection("image_id=?", new String[]{String.valueOf(id)})
                        .build());

        return deleteOperations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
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
    public ImageAsset(Cursor cursor) {
        // Columns missing from the cursor are skipped, leaving name and url null and number 0.
        // loadFromStorage keeps its default of true.
        super(cursor);
        int column;

        // Set properties in this image by column
        column = cursor.getColumnIndex("name");
        if (column != -1) {
            name = cursor.getString(column);
        }

        column = cursor.getColumnIndex("number");
        if (column != -1) {
            number = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("url");
        if (column != -1) {
            url = cursor.getString(column);
        }
    }

    /**
     * @hide Internal use only.
     */
    public ImageAsset(Parcel in) {
        // Must be called by the CREATOR interface
        super(in);

        // This order differs from the field declarations and must match writeToParcel exactly:
        // url, loadFromStorage, name, number.
        url = in.readString();
        // Written as 1 or 0; any other int reads back as false.
        loadFromStorage = in.readInt() == 1;
        name = in.readString();
        number = in.readInt();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("name", name);
        contentValues.put("number", number);
        contentValues.put("url", url);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Images.CONTENT_URI;
    }

    /**
     * @return the {@code name}
     */
    public String getName() {
        return name;
    }

    /**
     * @return the {@code number}
     */
    public int getNumber() {
        return number;
    }

    /**
     * @return the {@code url}
     */
    @Override
    public String getUrl() {
        return url;
    }

    /**
     * @return true to first attempt to load the {@link ImageAsset} from local storage
     */
    @Override
    public boolean isLoadFromStorage() {
        return loadFromStorage;
    }

    /**
     * @param flag if true, this instance will first attempt to load from local storage
     */
    public void setLoadFromStorage(boolean flag) {
        this.loadFromStorage = flag;
    }

    /**
     * @param name the {@code name}
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param number the {@code number}
     */
    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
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
        out.writeString(url);
        out.writeInt(loadFromStorage ? 1 : 0);
        out.writeString(name);
        out.writeInt(number);
    }
}
