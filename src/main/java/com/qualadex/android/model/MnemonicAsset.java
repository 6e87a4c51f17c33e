/*
 * Mnemonic record that is filled from JSON through Gson's @Expose fields, from a database cursor,
 * or from a Parcel, and is turned back into content provider operations. The cursor constructor
 * copies only the columns the query returned. The Parcel path carries only the base fields plus
 * title and categoryId. createInsertDatabaseOperations writes the mnemonic row and then one link
 * row per category id and image id. createDeleteDatabaseOperations removes the row and its
 * category, image and flashcard links by id, with every URI marked as called from the sync
 * adapter.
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

@Api(path = "mnemonics")
@AssetType(type = "Mnemonic")
public class MnemonicAsset extends BaseAsset {
    /**
     * Column list for full-text queries; categories.id is aliased so the result column is named
     * CATEGORY_ID, which the cursor constructor reads.
     */
    public static final String[] PROJECTION_FTS = new String[]{
            "mnemonics.id",
            "mnemonics.number",
            "mnemonics.title",
            "mnemonics.raw_content",
            "categories.id AS category_id"
    };

    /**
     * Shared by the PROJECTION_FTS alias and the cursor constructor, so both must keep the same
     * spelling.
     */
    public static final String CATEGORY_ID = "category_id";

    /**
     * Normal constructor.
     */
    public MnemonicAsset() {
        super();
    }

    /**
     * Cursor constructor
     *
     * @param cursor Cursor
     */
    public MnemonicAsset(Cursor cursor) {
        super(cursor);
        // getColumnIndex returns -1 for a missing column, so a narrower projection leaves that
        // field at its default. With PROJECTION_FTS, for example, mnemonic_type_id stays 0 and
        // text stays null.
        int indexMnemonicsNumber = cursor.getColumnIndex("number");
        if (indexMnemonicsNumber != -1) {
            number = cursor.getInt(indexMnemonicsNumber);
        }
        int indexMnemonicsMnemonicTypeId = cursor.getColumnIndex("mnemonic_type_id");
        if (indexMnemonicsMnemonicTypeId != -1) {
            mnemonic_type_id = cursor.getInt(indexMnemonicsMnemonicTypeId);
        }
        int indexMnemonicsTitle = cursor.getColumnIndex("title");
        if (indexMnemonicsTitle != -1) {
            title = cursor.getString(indexMnemonicsTitle);
        }
        int indexMnemonicsText = cursor.getColumnIndex("text");
        if (indexMnemonicsText != -1) {
            text = cursor.getString(indexMnemonicsText);
        }
        int indexMnemonicsRawContent = cursor.getColumnIndex("raw_content");
        if (indexMnemonicsRawContent != -1) {
            raw_content = cursor.getString(indexMnemonicsRawContent);
        }
        int indexMnemonicsCategoryId = cursor.getColumnIndex(CATEGORY_ID);
        if (indexMnemonicsCategoryId != -1) {
            categoryId = cursor.getInt(indexMnemonicsCategoryId);
        }
    }

    /**
     * Parcel constructor.
     *
     * @param in Parcel
     */
    public MnemonicAsset(Parcel in) {
        // Read order must match writeToParcel: base fields, then title, then categoryId. Number,
        // text, raw_content, the id arrays and the lists are not carried, so they come back as
        // defaults or empty.
        super(in);
        title = in.readString();
        categoryId = in.readInt();
    }

    @Expose
    private int number;

    @Expose
    private int mnemonic_type_id;

    @Expose
    private String title;

    @Expose
    private String text;

    @Expose
    private String raw_content;

    /**
     * Starts as an empty array so that, when it is never set, the insert loop adds no category
     * links.
     */
    @Expose
    private int[] category_ids = new int[0];

    @Expose
    private int[] image_ids = new int[0];

    /**
     * Not exposed and not in getContentValues; images and subtopics are held in memory only,
     * through the getters and setters.
     */
    private ArrayList<ImageAsset> images = new ArrayList<>();

    private ArrayList<MnemonicSubtopicAsset> mnemonicSubtopics = new ArrayList<>();

    /**
     * The category id read from the category_id column of a cursor.
     */
    private int categoryId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, mirroring the order in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeInt(categoryId);
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Returns the field's own array, so changes made by a caller change the links that
     * createInsertDatabaseOperations writes.
     */
    public int[] getCategoryIds() {
        return category_ids;
    }

    @Override
    public ContentValues getContentValues() {
        // Adds the five scalar columns to the base values. categoryId and the id arrays are left
        // out, because the links live in join tables written by createInsertDatabaseOperations.
        ContentValues values = super.getContentValues();
        values.put("number", number);
        values.put("mnemonic_type_id", mnemonic_type_id);
        values.put("title", title);
        values.put("text", text);
        values.put("raw_content", raw_content);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Mnemonics.CONTENT_URI;
    }

    public int[] getImageIds() {
        return image_ids;
    }

    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    public ArrayList<MnemonicSubtopicAsset> getMnemonicSubtopics() {
        return mnemonicSubtopics;
    }

    public int getMnemonicTypeId() {
        return mnemonic_type_id;
    }

    public int getNumber() {
        return number;
    }

    public String getRawContent() {
        return raw_content;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // The mnemonic insert is added before its links. For example, category_ids {3, 7} and
        // image_ids {12} give four operations: the mnemonic row, links under categories 3 and 7,
        // and one image link.
        ArrayList<ContentProviderOperation> transaction = new ArrayList<>();

        /** insert Mnemonic */
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        ContentValues cv = getContentValues();
        transaction.add(ContentProviderOperation.newInsert(uri).withValues(cv).build());

        /** associate mnemonic with categories */
        for (int i = 0; i < category_ids.length; i++) {
            // The category id is part of the path, so this URI is rebuilt for each category. The
            // image URI further down depends only on the mnemonic id and is built once.
            uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Categories.buildMnemonicsDirUri(String.valueOf(category_ids[i])));
            cv = new ContentValues();
            cv.put("category_id", category_ids[i]);
            cv.put("mnemonic_id", id);
            transaction.add(ContentProviderOperation.newInsert(uri).withValues(cv).build());
        }

        /** associate mnemonic with images */
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Mnemonics.buildImagesDirUri(String.valueOf(id)));
        // Each image link repeats the mnemonic id with one entry of image_ids; an empty array adds
        // nothing.
        for (int i = 0; i < image_ids.length; i++) {
            cv = new ContentValues();
            cv.put("mnemonic_id", id);
            cv.put("image_id", image_ids[i]);
            transaction.add(ContentProviderOperation.newInsert(uri).withValues(cv).build());
        }

        return transaction;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Four deletes, each keyed on this mnemonic's id: the row itself, then its category, image
        // and flashcard links.
        ArrayList<ContentProviderOperation> transaction = new ArrayList<>();

        /** delete Mnemonic */
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // The id is passed as a selection argument bound to "id=?" rather than placed in the SQL
        // text.
        transaction.add(ContentProviderOperation
                .newDelete(uri)
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        /** delete category association from Mnemonic */
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CategoriesMnemonics.CONTENT_URI);
        // Links are matched on mnemonic_id alone, so every category link for this mnemonic is
        // removed, whatever category_ids currently holds.
        transaction.add(ContentProviderOperation
                .newDelete(uri)
                .withSelection("mnemonic_id=?", new String[]{String.valueOf(id)})
                .build());

        /** delete image associations from Mnemonic */
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.MnemonicsImages.CONTENT_URI);
        transaction.add(ContentProviderOperation
                .newDelete(uri)
                .withSelection("mnemonic_id=?", new String[]{String.valueOf(id)})
                .build());

        /** delete flashcard associations from Mnemonic */
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsMnemonics.CONTENT_URI);
        // Flashcard links are deleted here even though the insert path never creates them.
        transaction.add(ContentProviderOperation
                .newDelete(uri)
                .withSelection("mnemonic_id=?", new String[]{String.valueOf(id)})
                .build());

        return transaction;
    }

    /**
     * Sets the single category read from a cursor column; it is separate from category_ids, which
     * is what drives link inserts.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Stores the given array as is; the insert loop later reads its length, so it is expected to
     * be non-null.
     */
    public void setCategoryIds(int[] category_ids) {
        this.category_ids = category_ids;
    }

    public void setImageIds(int[] image_ids) {
        this.image_ids = image_ids;
    }

    public void setImages(ArrayList<ImageAsset> images) {
        this.images = images;
    }

    public void setMnemonicSubtopics(ArrayList<MnemonicSubtopicAsset> mnemonicSubtopics) {
        this.mnemonicSubtopics = mnemonicSubtopics;
    }

    public void setMnemonicTypeId(int mnemonic_type_id) {
        this.mnemonic_type_id = mnemonic_type_id;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setRawContent(String raw_content) {
        this.raw_content = raw_content;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Rebuilds instances through the Parcel constructor, so it depends on the field order in
     * writeToParcel.
     */
    public static final Parcelable.Creator<MnemonicAsset> CREATOR = new Parcelable.Creator<MnemonicAsset>() {
        @Override
        public MnemonicAsset createFromParcel(Parcel in) {
            return new MnemonicAsset(in);
        }

        @Override
        public MnemonicAsset[] newArray(int size) {
            // Returns an array of nulls of the requested size, for Parcel to fill.
            return new MnemonicAsset[size];
        }
    };
}
