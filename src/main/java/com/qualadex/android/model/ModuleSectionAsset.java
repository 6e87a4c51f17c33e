/*
 * Holds one section of a learning module: title, description, completion-page HTML, owning module
 * id, a sort position and created and updated timestamps, plus an in-memory list of
 * AssetAssociation entries. The scalar fields travel four ways: in from Gson through @Expose
 * fields, out to the provider through getContentValues, back from a Cursor row, and across a
 * Parcel, with BaseAsset handled first at each step. Insert and delete operations target the table
 * URI from getDatabaseUri after it passes through
 * DatabaseContractHelper.setUriAsCalledFromSyncAdapter. The association list is left out of
 * ContentValues, the Parcel, equals and hashCode.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "module_sections")
public class ModuleSectionAsset extends BaseAsset {

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    private String completion_page_html;

    @Expose
    private int learning_module_id;

    /**
     * The JSON key is "order", while the field and its database column are sort_order;
     * getContentValues and the Cursor constructor both use "sort_order".
     */
    @Expose
    @SerializedName("order")
    private int sort_order;

    /**
     * Both timestamps are stored and parcelled as long values and compared with == in equals.
     */
    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    private ArrayList<AssetAssociation> sectionAssets = new ArrayList<>();

    public static final Parcelable.Creator<ModuleSectionAsset> CREATOR = new Parcelable.Creator<ModuleSectionAsset>() {
        @Override
        public ModuleSectionAsset createFromParcel(Parcel source) {
            return new ModuleSectionAsset(source);
        }

        @Override
        public ModuleSectionAsset[] newArray(int size) {
            return new ModuleSectionAsset[size];
        }
    };

    /**
     * Default constructor with no arguments for GSON.
     */
    public ModuleSectionAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes the single row whose id column equals the inherited id, e.g. id 7 gives id=?
        // with the argument "7".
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
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper
                        .setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public boolean equals(Object o) {
        // An identity shortcut comes first, then an exact-class check, so an instance of a
        // subclass never equals a ModuleSectionAsset. BaseAsset equality must also hold before the
        // own fields are compared.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        ModuleSectionAsset that = (ModuleSectionAsset) o;
        // Strings are compared null-safely with Objects.equals. sectionAssets is not compared, so
        // two sections that differ only in their associations are equal.
        return Objects.equals(title, that.title)
                && Objects.equals(description, that.description)
                && Objects.equals(completion_page_html, that.completion_page_html)
                && learning_module_id == that.learning_module_id
                && sort_order == that.sort_order
                && created_at == that.created_at
                && updated_at == that.updated_at;
    }

    @Override
    public ContentValues getContentValues() {
        // The keys here must match the names the Cursor constructor looks up, and sort_order is
        // stored under its column name, not the JSON key "order".
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("completion_page_html", completion_page_html);
        values.put("learning_module_id", learning_module_id);
        values.put("sort_order", sort_order);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then the seven own fields in the order the Parcel constructor
        // reads them; any added field must be written and read at the same position.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(completion_page_html);
        dest.writeInt(learning_module_id);
        dest.writeInt(sort_order);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    public ModuleSectionAsset(Cursor cursor) {
        super(cursor);
        // A column missing from the cursor's projection yields index -1, and the field then keeps
        // its default of null or 0.
        int index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }
        index = cursor.getColumnIndex("description");
        if (index != -1) {
            description = cursor.getString(index);
        }
        index = cursor.getColumnIndex("completion_page_html");
        if (index != -1) {
            completion_page_html = cursor.getString(index);
        }
        index = cursor.getColumnIndex("learning_module_id");
        if (index != -1) {
            learning_module_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            sort_order = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            created_at = cursor.getLong(index);
        }
        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }
    }

    protected ModuleSectionAsset(Parcel in) {
        // Mirrors writeToParcel field for field; sectionAssets is not parcelled, so an unparcelled
        // copy starts with an empty list.
        super(in);
        this.title = in.readString();
        this.description = in.readString();
        this.completion_page_html = in.readString();
        this.learning_module_id = in.readInt();
        this.sort_order = in.readInt();
        this.created_at = in.readLong();
        this.updated_at = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCompletionPageHtml() {
        return completion_page_html;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ModuleSections.CONTENT_URI;
    }

    public String getDescription() {
        return description;
    }

    public int getLearningModuleId() {
        return learning_module_id;
    }

    public ArrayList<AssetAssociation> getSectionAssets() {
        return sectionAssets;
    }

    public int getSortOrder() {
        return sort_order;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public int hashCode() {
        // Hashes the base hash plus the same seven fields that equals compares, so equal objects
        // hash alike; a change to one method needs the same change to the other.
        return Objects.hash(super.hashCode(), title, description, completion_page_html,
                learning_module_id, sort_order, created_at, updated_at);
    }

    public void setCompletionPageHtml(String completion_page_html) {
        this.completion_page_html = completion_page_html;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLearningModuleId(int learning_module_id) {
        this.learning_module_id = learning_module_id;
    }

    public void setSectionAssets(ArrayList<AssetAssociation> sectionAssets) {
        // Stores the caller's list itself, so later changes to that list show through
        // getSectionAssets.
        this.sectionAssets = sectionAssets;
    }

    public void setSortOrder(int sort_order) {
        this.sort_order = sort_order;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }
}
