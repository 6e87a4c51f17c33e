/*
 * Holds one exhibit item as a row model that moves between four forms: fields filled by Gson
 * through @Expose, a Parcel, a database Cursor, and ContentValues for writing back. The Parcel
 * constructor and writeToParcel must keep the same field order after the BaseAsset part, while the
 * Cursor constructor and getContentValues share the same column names. Equality, hashing and
 * deletion rest only on exhibit_item_id, and both batch builders target getDatabaseUri marked as a
 * sync-adapter call.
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

@AssetType(type = "Exhibit")
@Api(path = "exhibits")
public class ExhibitAsset extends BaseAsset {

    /**
     * Sole key used by equals, hashCode and the delete selection; two instances with different
     * titles but the same value here are equal.
     */
    @Expose
    private int exhibit_item_id;

    @Expose
    private String name;

    @Expose
    private boolean exhibit_deleted;

    @Expose
    private int exhibit_id;

    @Expose
    private String title;

    @Expose
    private String content;

    @Expose
    private String raw_content;

    @Expose
    private int number;

    @Expose
    private boolean exhibit_item_deleted;

    //--------------
    // Constructors
    //--------------

    public ExhibitAsset() {
        super();
    }

    /**
     * Reads in the exact order writeToParcel writes, after the superclass reads its own fields;
     * reordering either side shifts every later value. Booleans travel as one byte, nonzero
     * meaning true.
     */
    protected ExhibitAsset(Parcel in) {
        super(in);
        exhibit_item_id = in.readInt();
        name = in.readString();
        exhibit_deleted = in.readByte() != 0;
        exhibit_id = in.readInt();
        title = in.readString();
        content = in.readString();
        raw_content = in.readString();
        number = in.readInt();
        exhibit_item_deleted = in.readByte() != 0;
    }

    /**
     * Each column is looked up by name and skipped when absent (index -1), so a projection without
     * a column leaves that field at its default of 0, null or false.
     */
    public ExhibitAsset(Cursor cursor) {
        super(cursor);
        final int exhibitItemIdIndex = cursor.getColumnIndex("exhibit_item_id");
        if (exhibitItemIdIndex != -1) {
            exhibit_item_id = cursor.getInt(exhibitItemIdIndex);
        }
        final int nameColumnIndex = cursor.getColumnIndex("name");
        if (nameColumnIndex != -1) {
            name = cursor.getString(nameColumnIndex);
        }
        final int exhibitDeletedColumnIndex = cursor.getColumnIndex("exhibit_deleted");
        if (exhibitDeletedColumnIndex != -1) {
            // Only a stored 1 yields true; any other integer, such as 2, reads as false.
            exhibit_deleted = (cursor.getInt(exhibitDeletedColumnIndex) == 1);
        }
        final int exhibitIdColumnIndex = cursor.getColumnIndex("exhibit_id");
        if (exhibitIdColumnIndex != -1) {
            exhibit_id = cursor.getInt(exhibitIdColumnIndex);
        }
        final int titleColumnIndex = cursor.getColumnIndex("title");
        if (titleColumnIndex != -1) {
            title = cursor.getString(titleColumnIndex);
        }
        final int contentColumnIndex = cursor.getColumnIndex("content");
        if (contentColumnIndex != -1) {
            content = cursor.getString(contentColumnIndex);
        }
        final int rawContentColumnIndex = cursor.getColumnIndex("raw_content");
        if (rawContentColumnIndex != -1) {
            raw_content = cursor.getString(rawContentColumnIndex);
        }
        final int numberColumnIndex = cursor.getColumnIndex("number");
        if (numberColumnIndex != -1) {
            number = cursor.getInt(numberColumnIndex);
        }
        final int exhibitItemDeletedColumnIndex = cursor.getColumnIndex("exhibit_item_deleted");
        if (exhibitItemDeletedColumnIndex != -1) {
            exhibit_item_deleted = (cursor.getInt(exhibitItemDeletedColumnIndex) == 1);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first so that super(in) in the Parcel constructor consumes them
        // before the fields below.
        super.writeToParcel(dest, flags);
        dest.writeInt(exhibit_item_id);
        dest.writeString(name);
        dest.writeByte((byte) (exhibit_deleted ? 1 : 0));
        dest.writeInt(exhibit_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(raw_content);
        dest.writeInt(number);
        dest.writeByte((byte) (exhibit_item_deleted ? 1 : 0));
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // instanceof accepts subclasses too, and only exhibit_item_id is compared, so changes to
        // title or content never affect equality or set membership.
        if (!(object instanceof ExhibitAsset)) return false;

        final ExhibitAsset that = (ExhibitAsset) object;
        return this.exhibit_item_id == that.exhibit_item_id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(exhibit_item_id);
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("exhibit_item_id=?", new String[]{String.valueOf(exhibit_item_id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("exhibit_item_id", exhibit_item_id);
        values.put("name", name);
        values.put("exhibit_deleted", exhibit_deleted);
        values.put("exhibit_id", exhibit_id);
        values.put("title", title);
        values.put("content", content);
        values.put("raw_content", raw_content);
        values.put("number", number);
        values.put("exhibit_item_deleted", exhibit_item_deleted);
        return values;
    }

    // CREATOR
    public static final Parcelable.Creator<ExhibitAsset> CREATOR = new Parcelable.Creator<ExhibitAsset>() {
        @Override
        public ExhibitAsset createFromParcel(Parcel in) {
            return new ExhibitAsset(in);
        }

        @Override
        public ExhibitAsset[] newArray(int size) {
            return new ExhibitAsset[size];
        }
    };

    // Getter/Setter Methods
    public int getExhibitItemId() {
        return exhibit_item_id;
    }

    public String getName() {
        return name;
    }

    public boolean isExhibitDeleted() {
        return exhibit_deleted;
    }

    public int getExhibitId() {
        return exhibit_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getRawContent() {
        return raw_content;
    }

    public int getNumber() {
        return number;
    }

    public boolean isExhibitItemDeleted() {
        return exhibit_item_deleted;
    }

    public void setExhibitItemId(int exhibit_item_id) {
        this.exhibit_item_id = exhibit_item_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExhibitDeleted(boolean exhibit_deleted) {
        this.exhibit_deleted = exhibit_deleted;
    }

    public void setExhibitId(int exhibit_id) {
        this.exhibit_id = exhibit_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRawContent(String raw_content) {
        this.raw_content = raw_content;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setExhibitItemDeleted(boolean exhibit_item_deleted) {
        this.exhibit_item_deleted = exhibit_item_deleted;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Exhibits.CONTENT_URI;
    }
}
