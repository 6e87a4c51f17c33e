/*
 * Represents a topic in a tree, where parent_id links a child to its parent and a dot-separated
 * path lists ancestor ids, plus display data joined from categories, topic states and asset
 * associations. The projection arrays hold the column lists for different queries, and the cursor
 * constructor reads whichever of those columns a query returns, under the same aliases, so one
 * constructor serves them all. Only core topic columns go into stored content values, while the
 * parcel form also carries category, status, root and sub-topic path.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

@Api(path = "topics")
@AssetType(type = "Topic")
public class TopicAsset extends BaseAsset implements AssetAssociable {

    /**
     * Column aliases shared by the projections below and the cursor constructor; renaming one side
     * alone leaves the matching field unset.
     */
    public static final String CATEGORY_ID = "category_id";
    public static final String ROOT_ID = "root_id";
    public static final String ROOT_TITLE = "root_title";
    public static final String STATUS = "status";

    /**
     * Base column list for plain topic queries; the first entry is built by DatabaseContractHelper
     * from the topic id, and the cursor constructor looks up the unprefixed names such as title
     * and sort_order.
     */
    public static final String[] PROJECTION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.id",
            "topics.parent_id",
            "topics.title",
            "topics.content",
            "topics.sort_order",
            "topics.path",
            "topics.topic_type",
            "topics.created_at",
            "topics.updated_at"
    };

    /**
     * ArrayUtils.add returns a new array, so PROJECTION stays as it is and this list ends with the
     * topic state status column, which fills status.
     */
    public static final String[] PROJECTION_STATE = ArrayUtils.add(PROJECTION, "topic_states.status");

    /**
     * Column list for search results: for a child topic, root_id is cut from the path up to its
     * first dot, so path 5.8.6 gives 5 in SQLite, while a top-level topic uses its own id;
     * root_title comes from the topics table joined again as topics_root.
     */
    public static final String[] PROJECTION_FTS = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.parent_id",
            "topics.title",
            "topics.topic_type",
            "topics.path",
            "CASE WHEN topics.parent_id != 0 THEN SUBSTR(topics.path, 0, INSTR(topics.path, '.')) ELSE topics.id END AS root_id",
            "topics_root.title AS root_title",
            "product_associations.category_id",
            "product_associations.sort_order",
            "product_associations.visibility",
            "categories.category_type_id",
            "topic_states.status"
    };

    /**
     * Column list for category listings; the aliases category_id and status make the joined
     * columns land in categoryId and status.
     */
    public static final String[] PROJECTION_CATEGORY_LIST = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id AS id"),
            "topics.title",
            "topics.topic_type",
            "categories.id AS category_id",
            "topic_states.status AS status"
    };

    /**
     * Column list for topics reached through asset associations; the asset_association_ aliases
     * fill the three association fields read near the end of the cursor constructor.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.title",
            "topics.content",
            "topics.topic_type",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context"
    };

    public static final Parcelable.Creator<TopicAsset> CREATOR = new Parcelable.Creator<TopicAsset>() {

        @Override
        public TopicAsset createFromParcel(Parcel in) {
            return new TopicAsset(in);
        }

        @Override
        public TopicAsset[] newArray(int size) {
            return new TopicAsset[size];
        }

    };

    /**
     * These eight fields are the ones getContentValues writes to the database; order is stored in
     * the sort_order column.
     */
    @Expose private int parent_id;
    @Expose private String title;
    @Expose private String content;
    @Expose private int order;
    @Expose private String path;
    @Expose private String topic_type;
    @Expose private long created_at;
    @Expose private long updated_at;

    /**
     * Fields filled from joined query columns or by setters; getContentValues writes none of them
     * to the database.
     */
    private String categoryName;
    private int categoryId;
    private String status;
    private int rootId;
    private String rootTitle;
    private boolean expanded = false;

    private String asset_association_button_text;
    private int asset_association_order;
    private String asset_association_asset_a_context;

    /**
     * Starts as an empty list, so getAssetAssociables returns a list until a caller sets a
     * different value.
     */
    private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();
    private AssetAssociable assetAssociablePrimary;

    /**
     * Filled from a mobile_created_at column when a query includes it; subTopics is set only
     * through its setter.
     */
    private long topicStateMobileCreatedAt;
    private ArrayList<TopicAsset> subTopics;
    private String subTopicPath;

    /**
     * Splits a dot-separated topic path into its numeric IDs; parts that are not numbers are skipped.
     * @param topicPath the topic path (e.g. "5.8.6")
     * @return the IDs in path order (e.g. [5, 8, 6]), empty if the path is null
     */
    public static ArrayList<Integer> getPathAsList(String topicPath) {
        ArrayList<Integer> list = new ArrayList<>();
        if (topicPath != null) {
            // split drops trailing empty strings but keeps inner ones, so "5..6" yields "5", ""
            // and "6", the empty part fails parsing, and the result is [5, 6]; an empty path gives
            // one empty part and so an empty list.
            String[] ids = topicPath.split("\\.");
            for (String id : ids) {
                try {
                    list.add(Integer.parseInt(id));
                } catch (Exception ex) {
                      ex.printStackTrace();
                }
            }
        }

        return list;
    }

    public TopicAsset() {

    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> list = new ArrayList<>();

        // One delete matched on the id column with the base class id.
        list.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{ String.valueOf(id) }).build());

        return list;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> list = new ArrayList<>();

        list.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues()).build());

        return list;
    }

    @Override
    public ContentValues getContentValues() {
        // Only the stored topic columns are added on top of the base values; category, status,
        // root, association and expanded state stay out of the row.
        ContentValues cv = super.getContentValues();

        cv.put("parent_id", parent_id);
        cv.put("title", title);
        cv.put("content", content);
        cv.put("sort_order", order);
        cv.put("path", path);
        cv.put("topic_type", topic_type);
        cv.put("created_at", created_at);
        cv.put("updated_at", updated_at);

        return cv;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base part first, then thirteen values in the order the Parcel constructor
        // reads them; categoryName, expanded, the association fields, subTopics and
        // topicStateMobileCreatedAt are not written, so a parcelled copy has them at their
        // defaults.
        super.writeToParcel(dest, flags);
        dest.writeInt(parent_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(order);
        dest.writeString(path);
        dest.writeString(topic_type);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeInt(categoryId);
        dest.writeString(status);
        dest.writeInt(rootId);
        dest.writeString(rootTitle);
        dest.writeString(subTopicPath);
    }

    /**
     * Creates a topic with only its type set; every other field keeps its default, such as
     * parent_id 0.
     */
    public TopicAsset(@NonNull String topicType) {
        this.topic_type = topicType;
    }

    /**
     * Copies id, expanded, categoryId, status and the stored topic fields except the two
     * timestamps; timestamps, root data, association fields, sub-topics and sub-topic path keep
     * their defaults in the copy.
     */
    public TopicAsset(@NonNull TopicAsset topicAsset) {
        this.id = topicAsset.id;
        this.parent_id = topicAsset.parent_id;
        this.title = topicAsset.title;
        this.content = topicAsset.content;
        this.order = topicAsset.order;
        this.path = topicAsset.path;
        this.topic_type = topicAsset.topic_type;
        this.expanded = topicAsset.expanded;
        this.categoryId = topicAsset.categoryId;
        this.status = topicAsset.status;
    }

    public TopicAsset(Cursor cursor) {
        // The base class reads its own columns first; each lookup below is skipped when the column
        // is absent, so any projection above can be passed in and unread fields keep their
        // defaults.
        super(cursor);

        int index;
        if ((index = cursor.getColumnIndex("parent_id")) != -1) {
            parent_id = cursor.getInt(index);
        }

        if ((index = cursor.getColumnIndex("title")) != -1) {
            title = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex("content")) != -1) {
            content = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex("sort_order")) != -1) {
            order = cursor.getInt(index);
        }

        if ((index = cursor.getColumnIndex("path")) != -1) {
            path = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex("topic_type")) != -1) {
            topic_type = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(index);
        }

        if ((index = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(index);
        }

        // These four come only from aliased or joined columns, for example root_id and root_title
        // from PROJECTION_FTS and status from PROJECTION_STATE.
        if ((index = cursor.getColumnIndex(CATEGORY_ID)) != -1) {
            categoryId = cursor.getInt(index);
        }

        if ((index = cursor.getColumnIndex(STATUS)) != -1) {
            status = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex(ROOT_ID)) != -1) {
            rootId = cursor.getInt(index);
        }

        if ((index = cursor.getColumnIndex(ROOT_TITLE)) != -1) {
            rootTitle = cursor.getString(index);
        }

        // Filled only by queries that return these aliases, as PROJECTION_ASSET_ASSOCIATION does.
        if ((index = cursor.getColumnIndex("asset_association_button_text")) != -1) {
            asset_association_button_text = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex("asset_association_order")) != -1) {
            asset_association_order = cursor.getInt(index);
        }

        if ((index = cursor.getColumnIndex("asset_association_asset_a_context")) != -1) {
            asset_association_asset_a_context = cursor.getString(index);
        }

        if ((index = cursor.getColumnIndex("mobile_created_at")) != -1) {
            topicStateMobileCreatedAt = cursor.getLong(index);
        }
    }

    public TopicAsset(Parcel in) {
        // Reads in the same order writeToParcel writes; a field added to one method must go in the
        // same position in the other.
        super(in);

        parent_id = in.readInt();
        title = in.readString();
        content = in.readString();
        order = in.readInt();
        path = in.readString();
        topic_type = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
        categoryId = in.readInt();
        status = in.readString();
        rootId = in.readInt();
        rootTitle = in.readString();
        subTopicPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AssetAssociable getAssetAssociablePrimary() {
        return assetAssociablePrimary;
    }

    public ArrayList<AssetAssociable> getAssetAssociables() {
        return assetAssociables;
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    /**
     * Returns the base class id as the id this topic has as an AssetAssociable.
     */
    @Override
    public int getAssetId() {
        return this.getId();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Topics.CONTENT_URI;
    }

    public int getOrder() {
        return order;
    }

    public int getParentId() {
        return parent_id;
    }

    public String getPath() {
        return path;
    }

    public int getRootId() {
        return rootId;
    }

    public String getRootTitle() {
        return rootTitle;
    }

    public String getStatus() {
        return status;
    }

    public String getSubTopicPath() {
        return subTopicPath;
    }

    public ArrayList<TopicAsset> getSubTopics() {
        return subTopics;
    }

    public String getTitle() {
        return title;
    }

    public long getTopicStateMobileCreatedAt() {
        return topicStateMobileCreatedAt;
    }

    public String getTopicType() {
        return topic_type;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public int hashCode() {
        // Hashes only the base class hash, and Objects.hash of one value is 31 plus that value's
        // hash, so the title, path and other topic fields never change the result.
        return Objects.hash(super.hashCode());
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public boolean isHighlightable() {
        return true;
    }

    public void setAssetAssociablePrimary(AssetAssociable assetAssociablePrimary) {
        this.assetAssociablePrimary = assetAssociablePrimary;
    }

    public void setAssetAssociables(ArrayList<AssetAssociable> assetAssociables) {
        this.assetAssociables = assetAssociables;
    }

    @Override
    public void setAssetAssociationButtonText(String assetAssociationButtonText) {
        this.asset_association_button_text = assetAssociationButtonText;
    }

    @Override
    public void setAssetAssociationOrder(int order) {
        this.asset_association_order = order;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParentId(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public void setRootTitle(String rootTitle) {
        this.rootTitle = rootTitle;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubTopicPath(String subTopicPath) {
        this.subTopicPath = subTopicPath;
    }

    public void setSubTopics(ArrayList<TopicAsset> subTopics) {
        this.subTopics = subTopics;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicStateMobileCreatedAt(long topicStateMobileCreatedAt) {
        this.topicStateMobileCreatedAt = topicStateMobileCreatedAt;
    }

    public void setTopicType(String type) {
        this.topic_type = type;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Indicates whether the topic card supports ViewPager integration
     * @return true if this topic is "standard" and not nested, else returns false
     */
    public boolean supportsViewPager() {
        // The literal comes first, so a null topic_type gives false instead of throwing;
        // "standard" or "STANDARD" with parent_id 0 gives true, and any non-zero parent gives
        // false.
        return "Standard".equalsIgnoreCase(topic_type) && parent_id == 0;
    }

}
