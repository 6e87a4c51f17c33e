package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Stack;

@Api(path = "learning_modules")
@AssetType(type = "LearningModule")
public class LearningModuleAsset extends BaseAsset {
    /**
     * These names serve both as the SQL aliases in PROJECTION_SIMPLE and as the column names the
     * Cursor constructor looks up, so they must stay identical or the counts silently stay 0. In
     * SQLite the comparison state='viewed' is 1 or 0, so SUM counts viewed rows: 5 associations
     * with 3 viewed give total_items 5 and viewed_items 3.
     */
    private static final String TOTAL_ITEMS = "total_items";
    private static final String VIEWED_ITEMS = "viewed_items";

    /**
     * Columns about which the query should return data.
     */
    public static final String[] PROJECTION_SIMPLE = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("learning_modules.id"),
            "learning_modules.title",
            "COUNT(asset_associations.id) " + TOTAL_ITEMS,
            "SUM(asset_association_states.state='viewed') " + VIEWED_ITEMS,
    };

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    private String additional_information_html;

    @Expose
    private String completion_page_html;

    @Expose
    private String learning_module_type;

    @Expose
    private int featured_attachment_id;

    /**
     * The timestamp when the object was created.
     */
    @Expose
    private long created_at;

    /**
     * The timestamp when the object was updated.
     */
    @Expose
    private long updated_at;

    /**
     * The total number of asset associations.
     */
    private int total_items;

    /**
     * The number of viewed asset associations.
     */
    private int viewed_items;

    /**
     * The featured image attachment, if one has been set.
     */
    @Nullable
    private AttachmentAsset featuredImage;

    @NonNull
    private ArrayList<ModuleSectionAsset> moduleSectionAssets = new ArrayList<>();

    /**
     * Tracks the position of the current asset within the module's contents.
     */
    private CurrentAsset currentAsset = new CurrentAsset();

    /**
     * @see #isCompleted()
     * @see #setCompleted(boolean)
     */
    private boolean completed;

    /**
     * @see #isOwned()
     * @see #setOwned(boolean)
     */
    private boolean owned;

    /**
     * Normal constructor.
     */
    public LearningModuleAsset() {
        super();
    }

    /**
     * Cursor constructor
     *
     * @param cursor Cursor
     */
    public LearningModuleAsset(Cursor cursor) {
        super(cursor);
        // Every column is optional. A projection that lacks one leaves the field at its default
        // (null or 0), so this constructor works for both full-row queries and PROJECTION_SIMPLE.
        int indexLearningModulesTitle = cursor.getColumnIndex("title");
        if (indexLearningModulesTitle != -1) {
            title = cursor.getString(indexLearningModulesTitle);
        }
        int indexLearningModulesDescription = cursor.getColumnIndex("description");
        if (indexLearningModulesDescription != -1) {
            description = cursor.getString(indexLearningModulesDescription);
        }
        int indexLearningModulesAdditionalInformationHtml = cursor.getColumnIndex("additional_information_html");
        if (indexLearningModulesAdditionalInformationHtml != -1) {
            additional_information_html = cursor.getString(indexLearningModulesAdditionalInformationHtml);
        }
        int indexLearningModulesCompletionPageHtml = cursor.getColumnIndex("completion_page_html");
        if (indexLearningModulesCompletionPageHtml != -1) {
            completion_page_html = cursor.getString(indexLearningModulesCompletionPageHtml);
        }
        int indexLearningModulesLearningModuleType = cursor.getColumnIndex("learning_module_type");
        if (indexLearningModulesLearningModuleType != -1) {
            learning_module_type = cursor.getString(indexLearningModulesLearningModuleType);
        }
        int indexLearningModulesFeaturedAttachmentId = cursor.getColumnIndex("featured_attachment_id");
        if (indexLearningModulesFeaturedAttachmentId != -1) {
            featured_attachment_id = cursor.getInt(indexLearningModulesFeaturedAttachmentId);
        }
        int indexLearningModulesCreatedAt = cursor.getColumnIndex("created_at");
        if (indexLearningModulesCreatedAt != -1) {
            created_at = cursor.getLong(indexLearningModulesCreatedAt);
        }
        int indexLearningModulesUpdatedAt = cursor.getColumnIndex("updated_at");
        if (indexLearningModulesUpdatedAt != -1) {
            updated_at = cursor.getLong(indexLearningModulesUpdatedAt);
        }
        int indexLearningModulesTotalItems = cursor.getColumnIndex(TOTAL_ITEMS);
        if (indexLearningModulesTotalItems != -1) {
            total_items = cursor.getInt(indexLearningModulesTotalItems);
        }
        int indexLearningModulesViewedItems = cursor.getColumnIndex(VIEWED_ITEMS);
        if (indexLearningModulesViewedItems != -1) {
            viewed_items = cursor.getInt(indexLearningModulesViewedItems);
        }
    }

    /**
     * Parcel constructor.
     *
     * @param in Parcel
     */
    protected LearningModuleAsset(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them, counts before
        // timestamps. featuredImage, moduleSectionAssets, currentAsset, completed and owned are
        // not parceled, so they come back at their defaults.
        super(in);
        title = in.readString();
        description = in.readString();
        additional_information_html = in.readString();
        completion_page_html = in.readString();
        learning_module_type = in.readString();
        featured_attachment_id = in.readInt();
        total_items = in.readInt();
        viewed_items = in.readInt();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        LearningModuleAsset that = (LearningModuleAsset) o;
        // owned is compared but completed, featuredImage and the section list are not. hashCode
        // uses the same fields, and the two sets must stay matched.
        return Objects.equals(title, that.title) && Objects.equals(description, that.description) && Objects.equals(additional_information_html, that.additional_information_html) && Objects.equals(completion_page_html, that.completion_page_html) && Objects.equals(learning_module_type, that.learning_module_type) && (featured_attachment_id == that.featured_attachment_id) && (total_items == that.total_items) && (viewed_items == that.viewed_items) && (created_at == that.created_at) && (updated_at == that.updated_at) && (owned == that.owned);
    }

    @Override
    public ContentValues getContentValues() {
        // total_items and viewed_items are not written. In queries they come from the COUNT and
        // SUM aliases of PROJECTION_SIMPLE.
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("additional_information_html", additional_information_html);
        values.put("completion_page_html", completion_page_html);
        values.put("learning_module_type", learning_module_type);
        values.put("featured_attachment_id", featured_attachment_id);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.LearningModules.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> transaction = new ArrayList<>();

        /** insert module */
        Uri uriLearningModule = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        ContentValues cvLearningModule = getContentValues();
        // Only the module row is inserted; sections and associations are not part of this
        // transaction.
        transaction.add(ContentProviderOperation.newInsert(uriLearningModule).withValues(cvLearningModule).build());

        return transaction;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> transaction = new ArrayList<>();

        /** delete module */
        Uri uriLearningModule = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // The id is passed as a bound selection argument rather than concatenated into the SQL.
        transaction.add(ContentProviderOperation
                .newDelete(uriLearningModule)
                .withSelection("id=?", new String[] { String.valueOf(id) })
                .build()
        );

        return transaction;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order and field set matched with the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(additional_information_html);
        dest.writeString(completion_page_html);
        dest.writeString(learning_module_type);
        dest.writeInt(featured_attachment_id);
        dest.writeInt(total_items);
        dest.writeInt(viewed_items);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    public String getAdditionalInformationHtml() {
        return additional_information_html;
    }

    public String getCompletionPageHtml() {
        return completion_page_html;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @NonNull
    public CurrentAsset getCurrentAsset() {
        return currentAsset;
    }

    public String getDescription() {
        return description;
    }

    public int getFeaturedAttachmentId() {
        return featured_attachment_id;
    }

    @Nullable
    public AttachmentAsset getFeaturedImage() {
        return featuredImage;
    }

    public String getLearningModuleType() {
        return learning_module_type;
    }

    /**
     * Returns the live list, so changes made by callers also affect navigation.
     */
    @NonNull
    public ArrayList<ModuleSectionAsset> getModuleSectionAssets() {
        return moduleSectionAssets;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalItems() {
        return total_items;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public int getViewedItems() {
        return viewed_items;
    }

    @Override
    public int hashCode() {
        // Same field set as equals.
        return Objects.hash(super.hashCode(), title, description, additional_information_html, completion_page_html, learning_module_type, featured_attachment_id, total_items, viewed_items, created_at, updated_at, owned);
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isOwned() {
        return owned;
    }

    public void setAdditionalInformationHtml(String additional_information_html) {
        this.additional_information_html = additional_information_html;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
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

    public void setFeaturedAttachmentId(int featured_attachment_id) {
        this.featured_attachment_id = featured_attachment_id;
    }

    public void setFeaturedImage(@Nullable AttachmentAsset attachmentAsset) {
        this.featuredImage = attachmentAsset;
    }

    public void setLearningModuleType(String learning_module_type) {
        this.learning_module_type = learning_module_type;
    }

    /**
     * The list is stored by reference. CurrentAsset is an inner class that reads this field on
     * every step, so replacing the list changes what the path walks without resetting the path.
     */
    public void setModuleSectionAssets(@NonNull ArrayList<ModuleSectionAsset> moduleSectionAssets) {
        this.moduleSectionAssets = moduleSectionAssets;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalItems(int total_items) {
        this.total_items = total_items;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    public void setViewedItems(int viewed_items) {
        this.viewed_items = viewed_items;
    }

    public static final Parcelable.Creator<LearningModuleAsset> CREATOR = new Parcelable.Creator<LearningModuleAsset>() {
        @Override
        public LearningModuleAsset createFromParcel(Parcel in) {
            return new LearningModuleAsset(in);
        }

        @Override
        public LearningModuleAsset[] newArray(int size) {
            return new LearningModuleAsset[size];
        }
    };

    // SECTION: Module Contents Helpers

    /**
     * Tracks the current position within the module's contents as an index path of
     * module section index, section asset index and grouping asset index.
     */
    public class CurrentAsset {
        /**
         * Entries from bottom to top are module section index, section asset index and grouping
         * item index. An empty path is the position before the first section. An index equal to
         * its list's size is the one-past-the-end position of that list. The stack is also read by
         * position with get(), not only through push and pop.
         */
        private Stack<Integer> indexPath = new Stack<>();

        /**
         * Moves the index path back to the previous asset.
         */
        public void decrementAssetIndex() {
            Debug.v("Current indices: %s", indexPath);

            ModuleSectionAsset moduleSectionAsset;
            ArrayList<AssetAssociation> sectionAssets;
            AssetAssociation sectionAsset;
            ArrayList<AssetAssociation> groupingAssetAssociations;

            int sectionAssetIndex;
            int moduleSectionIndex;

            switch (indexPath.size()) {
                // Case 3 has no break and falls through on purpose. Stepping back from the first
                // item of a grouping pops the grouping index and then runs the section-level step
                // below. So [0,2,0] becomes [0,1], or [0,1,n-1] when section asset 1 is itself a
                // grouping of n items.
                case 3:
                    // we are within a grouping association asset
                    if (getGroupingAssetIndex() == 0) {
                        // the user stepped back to the beginning of a grouping,
                        // so we remove this grouping offset and fall through
                        // to the section level
                        indexPath.pop();
                    } else {
                        // the user stepped back an expected amount
                        indexPath.push(indexPath.pop() - 1);
                        Debug.v("Updated indices: %s", indexPath);
                        return;
                    }
                case 2:
                    sectionAssetIndex = getSectionAssetIndex();

                    if (sectionAssetIndex == 0) {
                        // the user stepped back to the beginning of a section of assets,
                        // so we remove this section offset
                        indexPath.pop();
                    } else {
                        sectionAssets = moduleSectionAssets.get(getModuleSectionIndex()).getSectionAssets();
                        sectionAsset = sectionAssets.get(sectionAssetIndex - 1);

                        // asset index in the section
                        indexPath.push(indexPath.pop() - 1);

                        // Stepping back onto a grouping enters it at its last item, mirroring how
                        // incrementing enters a grouping at item 0.
                        if (sectionAsset instanceof GroupingAssetAssociation) {
                            groupingAssetAssociations = ((GroupingAssetAssociation) sectionAsset).getGroupingAssetAssociations();

                            // grouping asset index in the grouping index
                            indexPath.push(groupingAssetAssociations.size() - 1);
                        }
                    }
                    break;
                case 1:
                    moduleSectionIndex = getModuleSectionIndex();

                    // From the start of section i, with i > 0, this steps back to [i-1, size], the
                    // past-the-end position of the previous section, where incrementing would also
                    // have left it. From [0] the path empties, back to the state before the first
                    // increment.
                    if (moduleSectionIndex > 0) {
                        moduleSectionAsset = moduleSectionAssets.get(moduleSectionIndex - 1);

                        // module section index in the section array
                        indexPath.push(indexPath.pop() - 1);

                        // asset index in the section
                        indexPath.push(moduleSectionAsset.getSectionAssets().size());
                    } else {
                        // we stepped back to the beginning
                        indexPath.pop();
                    }
                    break;
                default:
                    break;
            }

            Debug.v("Updated indices: %s", indexPath);
        }

        /**
         * Gets the index corresponding to a grouping asset association.
         *
         * @return The grouping index, or -1 if the index path has none
         */
        public int getGroupingAssetIndex() {
            // Returns -1 when the path is too short. Both increment and decrement call these
            // getters only at depths where the index exists.
            if (indexPath.size() > 2) {
                return indexPath.get(2);
            } else {
                Debug.v("Missing index for grouping asset");
                return -1;
            }
        }

        /**
         * Gets the index corresponding to a module section asset.
         *
         * @return The module section index, or -1 if the index path has none
         */
        public int getModuleSectionIndex() {
            if (indexPath.size() > 0) {
                return indexPath.get(0);
            } else {
                Debug.v("Missing index for module section");
                return -1;
            }
        }

        /**
         * Gets the index corresponding to a section asset.
         *
         * @return The section index, or -1 if the index path has none
         */
        public int getSectionAssetIndex() {
            if (indexPath.size() > 1) {
                return indexPath.get(1);
            } else {
                Debug.v("Missing index for module asset");
                return -1;
            }
        }

        /**
         * Moves the index path forward to the next asset.
         */
        public void incrementAssetIndex() {
            Debug.v("Current indices: %s", indexPath);

            ModuleSectionAsset moduleSectionAsset;

            ArrayList<AssetAssociation> sectionAssets;
            AssetAssociation sectionAsset;
            ArrayList<AssetAssociation> groupingAssetAssociations;

            int moduleSectionIndex;

            switch (indexPath.size()) {
                case 3:
                    // we are within a grouping association asset
                    moduleSectionAsset = moduleSectionAssets.get(getModuleSectionIndex());
                    sectionAssets = moduleSectionAsset.getSectionAssets();
                    sectionAsset = sectionAssets.get(getSectionAssetIndex());
                    // The cast relies on a third index being pushed only when the section asset at
                    // the second index is a GroupingAssetAssociation. setIndices does not check
                    // this, so callers must pass a grouping index only for a grouping asset.
                    groupingAssetAssociations = ((GroupingAssetAssociation)sectionAsset).getGroupingAssetAssociations();

                    // At the last grouping item the grouping index is dropped, so the
                    // pop-and-increment below advances the section asset index instead. A grouping
                    // of 3 at section asset 1 goes from [0,1,2] to [0,2].
                    if (getGroupingAssetIndex() == (groupingAssetAssociations.size() - 1)) {
                        indexPath.pop();
                    }

                    // transition to the next asset within the grouping, or to the next section asset
                    indexPath.push(indexPath.pop() + 1);

                    // Compared with the size because leaving the grouping of a section's last
                    // asset lands on the one-past-the-end position, where there is no asset to
                    // test.
                    if (indexPath.size() == 2 && getSectionAssetIndex() < sectionAssets.size()
                            && sectionAssets.get(getSectionAssetIndex()) instanceof GroupingAssetAssociation) {
                        // the next section asset is a grouping: mark the position of its first item
                        indexPath.push(0);
                    }

                    break;
                // A section asset index equal to the list size means the last asset was passed;
                // the next step leaves for the following section. A section of 2 assets runs
                // [0,0], [0,1], [0,2], then [1].
                case 2:
                    // we are at a top level asset association
                    moduleSectionAsset = moduleSectionAssets.get(getModuleSectionIndex());
                    sectionAssets = moduleSectionAsset.getSectionAssets();

                    // see if we reached the last sub-asset
                    if (getSectionAssetIndex() == sectionAssets.size()) {
                        // we are done with the assets of the current section
                        indexPath.pop();

                        // transition to the next section
                        indexPath.push(indexPath.pop() + 1);
                    } else {
                        // transition to the next asset within the section
                        indexPath.push(indexPath.pop() + 1);

                        if (getSectionAssetIndex() < sectionAssets.size()) {
                            sectionAsset = sectionAssets.get(getSectionAssetIndex());

                            if (sectionAsset instanceof GroupingAssetAssociation) {
                                // mark the position of the first grouping item, and let the above case handle it
                                indexPath.push(0);
                            }
                        }
                    }
                    break;
                case 1:
                    // we are at a module section index
                    moduleSectionIndex = getModuleSectionIndex();

                    // An index equal to the section count means every section was shown. Past
                    // that, each further call keeps counting up: with 3 sections, [3] becomes [4].
                    if (moduleSectionIndex < moduleSectionAssets.size()) {
                        // index the section
                        indexPath.push(0);

                        sectionAssets = moduleSectionAssets.get(getModuleSectionIndex()).getSectionAssets();
                        // The emptiness check keeps get(0) off an empty section. A null fails
                        // instanceof, so the path stays [i,0], which is already that section's
                        // past-the-end position.
                        sectionAsset = sectionAssets.isEmpty() ? null : sectionAssets.get(getSectionAssetIndex());
                        if (sectionAsset instanceof GroupingAssetAssociation) {
                            // transition to the next asset level
                            indexPath.push(0);
                        }
                    } else {
                        // we showed all of the module sections
                        indexPath.push(indexPath.pop() + 1);
                    }
                    break;
                case 0:
                    // index the first module group
                    indexPath.push(0);
                    break;
                default:
                    break;
            }

            Debug.v("Updated indices: %s", indexPath);
        }

        /**
         * Replaces the index path with the given indices; an index is only used when all before it are non-null.
         *
         * @param moduleSectionIndex The index corresponding to the module section, or null
         * @param sectionIndex       The index corresponding to the section, or null
         * @param groupingIndex      The index corresponding to the grouping, or null
         */
        public void setIndices(@Nullable Integer moduleSectionIndex, @Nullable Integer sectionIndex, @Nullable Integer groupingIndex) {
            indexPath.clear();

            if (moduleSectionIndex != null) {
                indexPath.push(moduleSectionIndex);

                if (sectionIndex != null) {
                    indexPath.push(sectionIndex);

                    if (groupingIndex != null) {
                        indexPath.push(groupingIndex);
                    }
                }
            }

            Debug.v("Set indices: %s", indexPath);
        }

        @Override
        @NonNull
        public String toString() {
            return indexPath.toString();
        }
    }
}
