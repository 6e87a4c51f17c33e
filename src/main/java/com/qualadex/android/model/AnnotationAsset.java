/*
 * Adds a single text body to the shared asset model and carries it through each storage path. It
 * is read from a database Cursor or a Parcel, written to ContentValues and to a Parcel, and turned
 * into insert or delete operations against the annotations content URI. In each of these paths the
 * superclass handles the common fields first and body comes after them.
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
import java.util.Objects;

@Api(path = "annotations")
@AssetType(type = "Annotation")
public class AnnotationAsset extends BaseAsset {

    public static final Parcelable.Creator<AnnotationAsset> CREATOR = new Parcelable.Creator<AnnotationAsset>() {
        public AnnotationAsset createFromParcel(Parcel source) {
            return new AnnotationAsset(source);
        }

        public AnnotationAsset[] newArray(int size) {
            return new AnnotationAsset[size];
        }
    };

    @Expose
    private String body;

    public AnnotationAsset() {
        super();
    }

    public AnnotationAsset(final Cursor cursor) {
        super(cursor);

        // A cursor without a body column leaves body null rather than failing.
        int bodyIndex = cursor.getColumnIndex("body");
        if (bodyIndex != -1) {
            body = cursor.getString(bodyIndex);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public AnnotationAsset(Parcel source) {
        super(source);
        // Must be read right after the superclass fields, the same place writeToParcel writes it,
        // or the parcel values shift.
        body = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes the row whose id column matches this asset's id, with the id bound as a string
        // argument.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Inserts the full row from getContentValues, so the base columns and body go in one
        // operation.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Requires the exact same class, so an instance of a subclass never equals an
        // AnnotationAsset.
        if (object == null || getClass() != object.getClass()) return false;
        if (!super.equals(object)) return false;
        AnnotationAsset that = (AnnotationAsset) object;
        return Objects.equals(body, that.body);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("body", body);
        return contentValues;
    }

    public String getBody() {
        return body;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Annotations.CONTENT_URI;
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with body, matching the fields that equals compares.
        return Objects.hash(super.hashCode(), body);
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(body);
    }
}
