/*
 * Models a category record that moves between JSON (the @Expose fields), database rows,
 * ContentValues and Parcels, and also holds extra display data that only certain queries supply.
 * The Cursor constructor fills whatever columns a query returns, including progress counters and a
 * navigation destination. getContentValues and createInsertDatabaseOperations write back only the
 * category's own columns. createDeleteDatabaseOperations removes the row together with rows in
 * related tables keyed by category_id. The Parcel pair and the copy constructor give two ways to
 * duplicate an instance, and the Parcel pair carries only a few fields.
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

@Api(limit = 200, params = "all=true", path = "categories")
@AssetType(type = "Category")
public class CategoryAsset extends BaseAsset {
    /**
     * Column list for a query that joins categories with navigation_items; navigation_destination
     * is the only column taken from the joined table.
     */
    public static final String[] PROJECTION_RESUME = {
        "categories.id",
        "categories.name",
        "categories.parent_category_id",
        "categories.category_type_id",
        "navigation_items.navigation_destination"
    };
    /**
     * Column list for a query that joins categories to child rows through the categories_child
     * alias; the child's id is renamed child_id so it does not clash with the parent's id column.
     */
    public static final String[] PROJECTION_SUBCATEGORIES = {
        "categories.id",
        "categories.name",
        "categories.category_type_id",
        "categories.number",
        "categories.small_image_url",
        "categories_child.id AS child_id"
    };
    /**
     * Parcelable entry point that hands the parcel to CategoryAsset(Parcel), so it restores the
     * base fields plus name and scratchpad_enabled.
     */
    public static final Parcelable.Creator<CategoryAsset> CREATOR = new Parcelable.Creator<CategoryAsset>() {
        @Override
        public CategoryAsset createFromParcel(Parcel in) {
            return new CategoryAsset(in);
        }
        @Override
        public CategoryAsset[] newArray(int size) {
            return new CategoryAsset[size];
        }
    };

    @Expose
    private int parent_category_id;
    @Expose
    private int category_type_id;
    @Expose
    private int number;
    @Expose
    private String name;
    @Expose
    private boolean randomize_answers;
    @Expose
    private boolean scratchpad_enabled;
    @Expose
    private boolean published;

    @Expose
    private String large_image_url;
    @Expose
    private String small_image_url;

    /**
     * Related objects are set by callers through the setters; no method here loads them from the
     * database or writes them to it.
     */
    private CategoryTypeAsset categoryType = null;

    private CategoryState categoryState = null;

    /**
     * Per-category progress values that the Cursor constructor fills when a query supplies the
     * category_state_* columns. getContentValues does not write them, so they live only in memory.
     */
    public int category_state_status_id;
    public int category_state_number;
    public int category_state_longest_streak;

    /**
     * Filled only by a query that returns a navigation_destination column, such as one using
     * PROJECTION_RESUME; it is not persisted with the category.
     */
    private String navigation_destination;

    public CategoryAsset() {
    }

    /**
     * Returns six deletes: the category row by id first, then the FlashcardStates, CategoryStates,
     * CategoriesMnemonics, CategoriesWebPages and PurchaseOrdersCategories rows whose category_id
     * matches. Applying the batch clears the category together with everything keyed to it in
     * those tables.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        //Build delete operation for self
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
            .withSelection("id=?", new String[]{
                String.valueOf(id)
            }).build());

        //Build delete operations for relation

        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardStates.CONTENT_URI))
            .withSelection("category_id=?", new String[]{
                String.valueOf(id)
            }).build());

        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CategoryStates.CONTENT_URI))
            .withSelection("category_id=?", new String[]{
                String.valueOf(id)
            }).build());

        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CategoriesMnemonics.CONTENT_URI))
            .withSelection("category_id=?", new String[]{
                String.valueOf(id)
            }).build());

        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CategoriesWebPages.CONTENT_URI))
            .withSelection("category_id=?", new String[]{
                String.valueOf(id)
            }).build());

        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersCategories.CONTENT_URI))
            .withSelection("category_id=?", new String[]{
                String.valueOf(id)
            }).build());

        return operations;
    }

    /**
     * Unlike the delete, only the category's own row is inserted; no rows in the related tables
     * are created here.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        //Build insert operation for self
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
            .withValues(getContentValues()).build());

        return operations;
    }

    /**
     * Booleans go into ContentValues as Boolean values, which SQLite stores as 1 or 0; the Cursor
     * constructor turns them back with == 1.
     */
    @Override
    public ContentValues getContentValues() {
        final ContentValues contentValues = super.getContentValues();
        contentValues.put("name", name);
        contentValues.put("number", number);
        contentValues.put("parent_category_id", parent_category_id);
        contentValues.put("category_type_id", category_type_id);
        contentValues.put("randomize_answers", randomize_answers);
        contentValues.put("scratchpad_enabled", scratchpad_enabled);
        contentValues.put("large_image_url", large_image_url);
        contentValues.put("small_image_url", small_image_url);
        contentValues.put("published", published);
        return contentValues;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CategoryState getCategoryState() {
        return categoryState;
    }

    public CategoryTypeAsset getCategoryType() {
        return categoryType;
    }

    public int getCategoryTypeId() {
        return category_type_id;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Categories.CONTENT_URI;
    }

    /**
     * @return the large_image_url
     */
    public String getLargeImageUrl() {
        return large_image_url;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    public String getNavigationDestination() {
        return navigation_destination;
    }

    /**
     * @return the number
     */
    public int getNumber() {
        return number;
    }

    /**
     * @return the parent_category_id
     */
    public int getParentCategoryId() {
        return parent_category_id;
    }

    public boolean getRandomizeAnswers() {
        return randomize_answers;
    }

    /**
     * @return the small_image_url
     */
    public String getSmallImageUrl() {
        return small_image_url;
    }

    public boolean isPublished() {
        return published;
    }

    public boolean isScratchpadEnabled() {
        return scratchpad_enabled;
    }

    public void setCategoryState(CategoryState value) {
        categoryState = value;
    }

    public void setCategoryType(CategoryTypeAsset value) {
        categoryType = value;
    }

    public void setCategoryTypeId(int value) {
        category_type_id = value;
    }

    /**
     * @param large_image_url the large_image_url to set
     */
    public void setLargeImageUrl(String large_image_url) {
        this.large_image_url = large_image_url;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setNavigationDestination(String navigation_destination) {
        this.navigation_destination = navigation_destination;
    }

    /**
     * @param number the number to set
     */
    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * @param parent_category_id the parent_category_id to set
     */
    public void setParentCategoryId(int parent_category_id) {
        this.parent_category_id = parent_category_id;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setRandomizeAnswers(boolean randomize_answers) {
        this.randomize_answers = randomize_answers;
    }

    public void setScratchpadEnabled(boolean scratchpad_enabled) {
        this.scratchpad_enabled = scratchpad_enabled;
    }

    /**
     * @param small_image_url the small_image_url to set
     */
    public void setSmallImageUrl(String small_image_url) {
        this.small_image_url = small_image_url;
    }

    /**
     * Writes the base fields, then name, then scratchpad_enabled as 1 or 0. CategoryAsset(Parcel)
     * must read in exactly this order, and any field added here needs a matching read there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(scratchpad_enabled ? 1 : 0);
    }

    /**
     * Each column is optional: when the query did not select it, getColumnIndex returns -1 and the
     * field keeps its default of null, 0 or false.
     */
    public CategoryAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("number");
        if (columnIndex != -1) {
            number = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("parent_category_id");
        if (columnIndex != -1) {
            parent_category_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("category_type_id");
        if (columnIndex != -1) {
            category_type_id = cursor.getInt(columnIndex);
        }
        // The flag columns read as true only when the stored integer is exactly 1, so 0 or any
        // other number, such as 2, gives false.
        columnIndex = cursor.getColumnIndex("randomize_answers");
        if (columnIndex != -1) {
            randomize_answers = cursor.getInt(columnIndex) == 1;
        }
        columnIndex = cursor.getColumnIndex("scratchpad_enabled");
        if (columnIndex != -1) {
            scratchpad_enabled = cursor.getInt(columnIndex) == 1;
        }
        columnIndex = cursor.getColumnIndex("large_image_url");
        if (columnIndex != -1) {
            large_image_url = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("small_image_url");
        if (columnIndex != -1) {
            small_image_url = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("published");
        if (columnIndex != -1) {
            published = cursor.getInt(columnIndex) == 1;
        }

        // getContentValues does not write the progress columns, so they appear only when a query
        // supplies them; otherwise these fields stay 0.
        columnIndex = cursor.getColumnIndex("category_state_status_id");
        if (columnIndex != -1) {
            category_state_status_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("category_state_number");
        if (columnIndex != -1) {
            category_state_number = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("category_state_longest_streak");
        if (columnIndex != -1) {
            category_state_longest_streak = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("navigation_destination");
        if (columnIndex != -1) {
            navigation_destination = cursor.getString(columnIndex);
        }
    }

    /**
     * Reads the base fields, then name, then the flag as an int, mirroring writeToParcel; every
     * other field comes back at its default.
     */
    public CategoryAsset(Parcel in) {
        super(in);
        name = in.readString();
        scratchpad_enabled = in.readInt() == 1;
    }

    /**
     * Copies field by field, including the inherited id and deleted. categoryType and
     * categoryState are copied as references, so the copy and the source share those objects,
     * while ints, booleans and immutable strings need no deeper copy.
     */
    public CategoryAsset(final CategoryAsset copy) {
        super();

        this.id = copy.id;
        this.name = copy.name;
        this.number = copy.number;
        this.parent_category_id = copy.parent_category_id;
        this.category_type_id = copy.category_type_id;
        this.randomize_answers = copy.randomize_answers;
        this.scratchpad_enabled = copy.scratchpad_enabled;
        this.published = copy.published;
        this.large_image_url = copy.large_image_url;
        this.small_image_url = copy.small_image_url;
        this.deleted = copy.deleted;
        this.category_state_status_id = copy.category_state_status_id;
        this.category_state_number = copy.category_state_number;
        this.category_state_longest_streak = copy.category_state_longest_streak;
        this.categoryType = copy.categoryType;
        this.categoryState = copy.categoryState;
        this.navigation_destination = copy.navigation_destination;
    }
}
