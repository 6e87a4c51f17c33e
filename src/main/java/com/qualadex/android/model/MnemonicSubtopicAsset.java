/*
 * Maps one mnemonic subtopic record (number, title, raw content and owning mnemonic id) between
 * four forms: Gson-exposed fields, ContentValues for the content provider, a Cursor row and a
 * Parcel. The sync path turns an instance into a one-item list of insert or delete
 * ContentProviderOperations against the table URI from getDatabaseUri, passed through
 * DatabaseContractHelper.setUriAsCalledFromSyncAdapter. The Cursor and Parcel constructors rebuild
 * an instance, and each calls the BaseAsset constructor first so inherited fields are read before
 * these four.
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

@Api(path = "mnemonic_subtopics")
@AssetType(type = "MnemonicSubtopic")
public class MnemonicSubtopicAsset extends BaseAsset {

    @Expose
    private int number;

    @Expose
    private String title;

    @Expose
    private String raw_content;

    @Expose
    private int mnemonic_id;

    /**
     * Lets Android rebuild instances from a Parcel; createFromParcel delegates to the Parcel
     * constructor, so that constructor's read order must match writeToParcel.
     */
    public static final Parcelable.Creator<MnemonicSubtopicAsset> CREATOR = new Parcelable.Creator<MnemonicSubtopicAsset>() {
        @Override
        public MnemonicSubtopicAsset createFromParcel(Parcel source) {
            return new MnemonicSubtopicAsset(source);
        }

        @Override
        public MnemonicSubtopicAsset[] newArray(int size) {
            return new MnemonicSubtopicAsset[size];
        }
    };

    /**
     * Default constructor with no arguments for GSON.
     */
    public MnemonicSubtopicAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Matches rows whose id column equals the inherited id; for example, id 42 gives selection
        // id=? with the argument "42".
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper
                        .setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?",
                        new String[] { String.valueOf(id) })
                .build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Inserts the full column set from getContentValues, so a new field reaches the database
        // only once it is added there.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper
                        .setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the BaseAsset columns and adds this class's four; the keys must match the
        // column names the Cursor constructor looks up.
        final ContentValues values = super.getContentValues();
        values.put("number", number);
        values.put("title", title);
        values.put("raw_content", raw_content);
        values.put("mnemonic_id", mnemonic_id);
        return values;
    }

    public MnemonicSubtopicAsset(Cursor cursor) {
        super(cursor);

        // getColumnIndex returns -1 when the cursor's projection lacks a column, so each field is
        // read only if its column is present and otherwise keeps its default of 0 or null.
        int index = cursor.getColumnIndex("number");
        if (index != -1) {
            number = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }
        index = cursor.getColumnIndex("raw_content");
        if (index != -1) {
            raw_content = cursor.getString(index);
        }
        index = cursor.getColumnIndex("mnemonic_id");
        if (index != -1) {
            mnemonic_id = cursor.getInt(index);
        }
    }

    public MnemonicSubtopicAsset(Parcel in) {
        // Reads in exactly the order writeToParcel writes: base fields, then number, title,
        // raw_content, mnemonic_id. Reordering either side shifts every value after the change
        // into the wrong field.
        super(in);
        number = in.readInt();
        title = in.readString();
        raw_content = in.readString();
        mnemonic_id = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(number);
        dest.writeString(title);
        dest.writeString(raw_content);
        dest.writeInt(mnemonic_id);
    }

    @Override
    public Uri getDatabaseUri() {
        // The same table URI serves both the insert and the delete operations above.
        return DatabaseContract.MnemonicSubtopics.CONTENT_URI;
    }

    public int getMnemonicId() {
        return mnemonic_id;
    }

    public int getNumber() {
        return number;
    }

    public String getRawContent() {
        return raw_content;
    }

    public String getTitle() {
        return title;
    }

    public void setMnemonicId(int mnemonic_id) {
        this.mnemonic_id = mnemonic_id;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setRawContent(String raw_content) {
        this.raw_content = raw_content;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
