/*
 * Represents one purchasable product and maps it between JSON, database rows and parcels. Gson
 * fills the exposed fields from the purchase_orders/all payload, and
 * createInsertDatabaseOperations turns them into one purchase_orders row plus one join row per
 * related category, navigation item, attachment, feature and learning module id. The cursor
 * constructor rebuilds an asset from a query that uses PROJECTION or PROJECTION_JOIN_RECEIPT,
 * reading only the columns present. The receipt, SKU details, navigation items and intro-pricing
 * flag are attached through setters after loading and are never written to the database.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "purchase_orders/all")
@AssetType(type = "PurchaseOrder")
public class PurchaseOrderAsset extends BaseAsset {
    /**
     * Feature string that can appear in the features array and so becomes a value in the feature
     * column of the features join table.
     */
    public static final String FEATURE_PAID_RATIONALES = "Paid Rationales";

    /**
     * Alias given to the joined type name in the projections; the cursor constructor looks the
     * column up by this same constant, so the two stay in step if it is renamed.
     */
    public static final String PURCHASE_ORDER_TYPE_NAME = "purchase_order_type_name";

    /**
     * Purchase-order columns plus the joined type name; every non-alias column here has a matching
     * getColumnIndex lookup in the cursor constructor, which drops the table prefix when matching.
     */
    public static final String[] PROJECTION = {
            "purchase_orders.id",
            "purchase_orders.app_id",
            "purchase_orders.name",
            "purchase_orders.description",
            "purchase_orders.google_product_id",
            "purchase_orders.sort_order",
            "purchase_orders.tagline",
            "purchase_orders.background_color_red",
            "purchase_orders.background_color_green",
            "purchase_orders.background_color_blue",
            "purchase_orders.background_color_alpha",
            "purchase_orders.number_of_questions",
            "purchase_orders.number_of_quizzes",
            "purchase_orders.purchase_order_type_id",
            "purchase_orders.parent_id",
            "purchase_orders.is_free",
            "purchase_orders.tagline_html",
            "purchase_orders.description_html",
            "purchase_orders.upgrade_image_url",
            "purchase_orders.show_on_mobile",
            "purchase_orders.user_classification",
            "purchase_order_types.name AS " + PURCHASE_ORDER_TYPE_NAME
    };

    /**
     * Same columns as PROJECTION followed by the purchase_receipts columns; the cursor constructor
     * reads none of the receipt columns, so a receipt built from them has to be attached through
     * setPurchaseReceipt.
     */
    public static final String[] PROJECTION_JOIN_RECEIPT = {
            "purchase_orders.id",
            "purchase_orders.app_id",
            "purchase_orders.name",
            "purchase_orders.description",
            "purchase_orders.google_product_id",
            "purchase_orders.sort_order",
            "purchase_orders.tagline",
            "purchase_orders.background_color_red",
            "purchase_orders.background_color_green",
            "purchase_orders.background_color_blue",
            "purchase_orders.background_color_alpha",
            "purchase_orders.number_of_questions",
            "purchase_orders.number_of_quizzes",
            "purchase_orders.purchase_order_type_id",
            "purchase_orders.parent_id",
            "purchase_orders.is_free",
            "purchase_orders.tagline_html",
            "purchase_orders.description_html",
            "purchase_orders.upgrade_image_url",
            "purchase_orders.show_on_mobile",
            "purchase_orders.user_classification",
            "purchase_order_types.name AS " + PURCHASE_ORDER_TYPE_NAME,
            "purchase_receipts._id",
            "purchase_receipts.purchase_order_id",
            "purchase_receipts.platform",
            "purchase_receipts.platform_receipt",
            "purchase_receipts.payment_method",
            "purchase_receipts.purchased_price",
            "purchase_receipts.purchased_currency",
            "purchase_receipts.purchased_at",
            "purchase_receipts.mobile_created_at",
            "purchase_receipts.user_id",
            "purchase_receipts.synced",
            "purchase_receipts.trial_mode",
            "purchase_receipts.starts_at",
            "purchase_receipts.expires_at",
            "purchase_receipts.subscription_data",
            "purchase_receipts.auto_renew"
    };

    /**
     * Each of these single-column projections passes one join-table id column through
     * formatQueryDistinctParameter so a query returns that column's values without repeats.
     */
    public static final String[] PROJECTION_CATEGORY_ID_DISTINCT = {
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_categories.category_id")
    };

    public static final String[] PROJECTION_NAVIGATION_ITEM_ID_DISTINCT = {
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_navigation_items.navigation_item_id")
    };

    public static final String[] PROJECTION_ATTACHMENT_ID_DISTINCT = {
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_attachments.attachment_id")
    };

    public static final String[] PROJECTION_MONOGRAPH_ID_DISTINCT = {
            DatabaseContractHelper.formatQueryDistinctParameter("monographs_categories.monograph_id")
    };

    /**
     * Selects the same product_associations.asset_id column as PROJECTION_FLASHCARD_ID_DISTINCT
     * below.
     */
    public static final String[] PROJECTION_TOPIC_ID_DISTINCT = {
            DatabaseContractHelper.formatQueryDistinctParameter("product_associations.asset_id")
    };

    public static final String[] PROJECTION_FEATURE_DISTINCT = {
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_features.feature")
    };

    public static final String[] PROJECTION_FLASHCARD_ID_DISTINCT = {
            DatabaseContractHelper.formatQueryDistinctParameter("product_associations.asset_id")
    };

    public static final String[] PROJECTION_MNEMONIC_ID_DISTINCT = {
            DatabaseContractHelper.formatQueryDistinctParameter("categories_mnemonics.mnemonic_id")
    };

    public static final String[] PROJECTION_LEARNING_MODULE_ID_DISTINCT = {
            DatabaseContractHelper.formatQueryDistinctParameter("purchase_orders_learning_modules.learning_module_id")
    };

    @Expose
    private int app_id;

    @Expose
    private String name;

    @Expose
    private String description;

    @Expose
    private String google_product_id;

    /**
     * Held as order in memory but stored in and read from the sort_order column, and it is the key
     * compareTo sorts by.
     */
    @Expose
    private int order;

    /**
     * The id arrays start empty so that createInsertDatabaseOperations loops zero times for an
     * asset whose relations were never set, rather than failing on a null array.
     */
    @Expose
    private int[] category_ids = new int[0];

    @Expose
    private int[] navigation_item_ids = new int[0];

    @Expose
    private int[] attachment_ids = new int[0];

    @Expose
    private String[] features = new String[0];

    @Expose
    private String tagline;

    @Expose
    private int background_color_red;

    @Expose
    private int background_color_green;

    @Expose
    private int background_color_blue;

    /**
     * Alpha is the only colour channel kept as a float; the red, green and blue channels are ints.
     */
    @Expose
    private float background_color_alpha;

    @Expose
    private int number_of_questions;

    @Expose
    private int number_of_quizzes;

    @Expose
    private int[] learning_module_ids = new int[0];

    @Expose
    private int purchase_order_type_id;

    @Expose
    private int parent_id;

    /**
     * Stored through ContentValues as a boolean and read back in the cursor constructor as true
     * only when the column holds exactly 1.
     */
    @Expose
    private boolean is_free;

    @Expose
    private String tagline_html;

    @Expose
    private String description_html;

    @Expose
    private String upgrade_image_url;

    @Expose
    private boolean show_on_mobile;

    @Expose
    private String user_classification;

    private String purchase_order_type_name;
    private PurchaseReceiptAsset purchase_receipt;

    /**
     * Null until setSkuDetails is called, which is why the getter is marked Nullable.
     */
    private SkuDetails skuDetails;

    /**
     * Kept only in memory; navigation_item_ids, not this list, is what
     * createInsertDatabaseOperations writes.
     */
    private ArrayList<NavigationItemAsset> navigationItems = new ArrayList<>();

    /**
     * Not written to ContentValues or the parcel, so it resets to false whenever the asset is
     * rebuilt.
     */
    private boolean hideIntroPricing;

    /**
     * Orders purchase orders by descending order value: the other asset's order is the first
     * argument to Integer.compare. For this asset with order 1 and another with order 5,
     * compare(5, 1) returns 1, so this one sorts after. Any other kind of object falls back to the
     * base class comparison.
     */
    @Override
    public int compareTo(@NonNull Object other) {
        if (other instanceof PurchaseOrderAsset) {
            return Integer.compare(((PurchaseOrderAsset) other).getOrder(), getOrder());
        } else {
            return super.compareTo(other);
        }
    }

    /**
     * Creates the database operations to delete the asset and its category and navigation item relations.
     * @return The database operations.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Builds three deletes keyed on this asset's id: the purchase_orders row matched on id,
        // then the category and navigation item join rows matched on purchase_order_id.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersCategories.CONTENT_URI))
                .withSelection("purchase_order_id=?", new String[]{String.valueOf(id)})
                .build());
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI))
                .withSelection("purchase_order_id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // The purchase_orders row is inserted first, then one join row per related id, all keyed
        // by this asset's id. With id 7 and category_ids {3, 4}, the categories loop adds rows (7,
        // 3) and (7, 4). Duplicate ids in an array give duplicate insert operations, and an empty
        // array adds none.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        // Each join table's URI is built from the asset id once, outside its loop, and every URI
        // is passed through setUriAsCalledFromSyncAdapter like the main row's URI.
        final Uri purchaseOrderCategoriesUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrders.buildCategoriesDirUri(String.valueOf(id)));

        for (int categoryId : category_ids) {
            ContentValues purchaseOrderCategoryCv = new ContentValues();
            purchaseOrderCategoryCv.put("purchase_order_id", id);
            purchaseOrderCategoryCv.put("category_id", categoryId);
            operations.add(ContentProviderOperation.newInsert(purchaseOrderCategoriesUri)
                    .withValues(purchaseOrderCategoryCv)
                    .build());
        }

        final Uri navigationItemUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(String.valueOf(id)));

        for (int navigationItemId : navigation_item_ids) {
            ContentValues pvNicv = new ContentValues();
            pvNicv.put("purchase_order_id", id);
            pvNicv.put("navigation_item_id", navigationItemId);
            operations.add(ContentProviderOperation.newInsert(navigationItemUri)
                    .withValues(pvNicv)
                    .build());
        }

        final Uri attachmentUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(String.valueOf(id)));

        for (int attachmentId : attachment_ids) {
            ContentValues pvAicv = new ContentValues();
            pvAicv.put("purchase_order_id", id);
            pvAicv.put("attachment_id", attachmentId);
            operations.add(ContentProviderOperation.newInsert(attachmentUri)
                    .withValues(pvAicv)
                    .build());
        }

        final Uri featureUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrders.buildFeaturesDirUri(String.valueOf(id)));

        // Unlike the other relations, features are strings written into a feature column rather
        // than ids.
        for (String feature : features) {
            ContentValues pofCv = new ContentValues();
            pofCv.put("purchase_order_id", id);
            pofCv.put("feature", feature);
            operations.add(ContentProviderOperation.newInsert(featureUri)
                    .withValues(pofCv)
                    .build());
        }

        final Uri learningModuleUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrders.buildLearningModulesDirUri(String.valueOf(id)));

        for (int learningModuleId : learning_module_ids) {
            ContentValues poLmCv = new ContentValues();
            poLmCv.put("purchase_order_id", id);
            poLmCv.put("learning_module_id", learningModuleId);
            operations.add(ContentProviderOperation.newInsert(learningModuleUri)
                    .withValues(poLmCv)
                    .build());
        }

        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class values and adds this class's scalar columns; the id arrays,
        // type name, receipt, SKU details and navigation items are not part of the row.
        final ContentValues cv = super.getContentValues();
        cv.put("app_id", app_id);
        cv.put("name", name);
        cv.put("description", description);
        cv.put("google_product_id", google_product_id);
        // The in-memory order field maps to the sort_order column here and in the cursor
        // constructor.
        cv.put("sort_order", order);
        cv.put("tagline", tagline);
        cv.put("background_color_red", background_color_red);
        cv.put("background_color_green", background_color_green);
        cv.put("background_color_blue", background_color_blue);
        // Alpha is stored as a float, matching the getFloat read in the cursor constructor.
        cv.put("background_color_alpha", background_color_alpha);
        cv.put("number_of_questions", number_of_questions);
        cv.put("number_of_quizzes", number_of_quizzes);
        cv.put("purchase_order_type_id", purchase_order_type_id);
        cv.put("parent_id", parent_id);
        cv.put("is_free", is_free);
        cv.put("tagline_html", tagline_html);
        cv.put("description_html", description_html);
        cv.put("upgrade_image_url", upgrade_image_url);
        cv.put("show_on_mobile", show_on_mobile);
        cv.put("user_classification", user_classification);
        return cv;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first and the Parcel constructor reads in the same order, base
        // first then name; of this class's own fields only name crosses the parcel, so the rest
        // come back at their defaults.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }

    /**
     * Reads each column by name and skips any the cursor lacks (getColumnIndex returns -1), so the
     * same constructor works for PROJECTION, PROJECTION_JOIN_RECEIPT or a narrower projection;
     * skipped fields keep their defaults of 0, false, null or empty arrays.
     */
    public PurchaseOrderAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("app_id");
        if (index != -1) {
            app_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("description");
        if (index != -1) {
            description = cursor.getString(index);
        }

        index = cursor.getColumnIndex("google_product_id");
        if (index != -1) {
            google_product_id = cursor.getString(index);
        }

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("tagline");
        if (index != -1) {
            tagline = cursor.getString(index);
        }

        index = cursor.getColumnIndex("background_color_red");
        if (index != -1) {
            background_color_red = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("background_color_green");
        if (index != -1) {
            background_color_green = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("background_color_blue");
        if (index != -1) {
            background_color_blue = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("background_color_alpha");
        if (index != -1) {
            background_color_alpha = cursor.getFloat(index);
        }

        index = cursor.getColumnIndex("number_of_questions");
        if (index != -1) {
            number_of_questions = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("number_of_quizzes");
        if (index != -1) {
            number_of_quizzes = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("purchase_order_type_id");
        if (index != -1) {
            purchase_order_type_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("parent_id");
        if (index != -1) {
            parent_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("is_free");
        if (index != -1) {
            // Any stored value other than 1, including 0 or a null read as 0, leaves is_free
            // false; show_on_mobile below follows the same rule.
            is_free = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("tagline_html");
        if (index != -1) {
            tagline_html = cursor.getString(index);
        }

        index = cursor.getColumnIndex("description_html");
        if (index != -1) {
            description_html = cursor.getString(index);
        }

        index = cursor.getColumnIndex("upgrade_image_url");
        if (index != -1) {
            upgrade_image_url = cursor.getString(index);
        }

        index = cursor.getColumnIndex("show_on_mobile");
        if (index != -1) {
            show_on_mobile = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("user_classification");
        if (index != -1) {
            user_classification = cursor.getString(index);
        }

        // Looked up by the alias from the projections, so this is set only when the query joined
        // purchase_order_types.
        index = cursor.getColumnIndex(PurchaseOrderAsset.PURCHASE_ORDER_TYPE_NAME);
        if (index != -1) {
            purchase_order_type_name = cursor.getString(index);
        }
    }

    /**
     * Must read in the exact order writeToParcel wrote: the base class fields, then name.
     */
    public PurchaseOrderAsset(Parcel in) {
        super(in);
        name = in.readString();
    }

    /**
     * Parcelable creator that rebuilds an asset through the Parcel constructor, so it carries the
     * same limits: base fields and name only.
     */
    public static final Parcelable.Creator<PurchaseOrderAsset> CREATOR = new Parcelable.Creator<PurchaseOrderAsset>() {
        @Override
        public PurchaseOrderAsset createFromParcel(Parcel in) {
            return new PurchaseOrderAsset(in);
        }

        @Override
        public PurchaseOrderAsset[] newArray(int size) {
            return new PurchaseOrderAsset[size];
        }
    };

    /**
     * Empty constructor used for objects filled field by field, such as through the setters; the
     * array fields still start as empty arrays.
     */
    public PurchaseOrderAsset() {}

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAppId() {
        return app_id;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to it show up in
     * later insert operations; the other array getters behave the same way.
     */
    public int[] getAttachmentIds() {
        return attachment_ids;
    }

    public float getBackgroundColorAlpha() {
        return background_color_alpha;
    }

    public int getBackgroundColorBlue() {
        return background_color_blue;
    }

    public int getBackgroundColorGreen() {
        return background_color_green;
    }

    public int getBackgroundColorRed() {
        return background_color_red;
    }

    public int[] getCategoryIds() {
        return category_ids;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrders.CONTENT_URI;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionHtml() {
        return description_html;
    }

    public String[] getFeatures() {
        return features;
    }

    public String getGoogleProductId() {
        return google_product_id;
    }

    public int[] getLearningModuleIds() {
        return learning_module_ids;
    }

    public String getName() {
        return name;
    }

    public int[] getNavigationItemIds() {
        return navigation_item_ids;
    }

    /**
     * Returns the live list, so callers adding to it change this asset.
     */
    public ArrayList<NavigationItemAsset> getNavigationItems() {
        return navigationItems;
    }

    public int getNumberOfQuestions() {
        return number_of_questions;
    }

    public int getNumberOfQuizzes() {
        return number_of_quizzes;
    }

    public int getOrder() {
        return order;
    }

    public int getParentId() {
        return parent_id;
    }

    public int getPurchaseOrderTypeId() {
        return purchase_order_type_id;
    }

    /**
     * Null unless the asset came from a cursor whose projection included the type name alias, or
     * the setter was called.
     */
    public String getPurchaseOrderTypeName() {
        return purchase_order_type_name;
    }

    /**
     * Null unless setPurchaseReceipt was called, since neither constructor fills it.
     */
    public PurchaseReceiptAsset getPurchaseReceipt() {
        return purchase_receipt;
    }

    @Nullable
    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getTagline() {
        return tagline;
    }

    public String getTaglineHtml() {
        return tagline_html;
    }

    public String getUpgradeImageUrl() {
        return upgrade_image_url;
    }

    public String getUserClassification() {
        return user_classification;
    }

    public boolean isFree() {
        return is_free;
    }

    public boolean isShowOnMobile() {
        return show_on_mobile;
    }

    public void setAppId(int app_id) {
        this.app_id = app_id;
    }

    public void setAttachmentIds(int[] attachment_ids) {
        this.attachment_ids = attachment_ids;
    }

    public void setBackgroundColorAlpha(float background_color_alpha) {
        this.background_color_alpha = background_color_alpha;
    }

    public void setBackgroundColorBlue(int background_color_blue) {
        this.background_color_blue = background_color_blue;
    }

    public void setBackgroundColorGreen(int background_color_green) {
        this.background_color_green = background_color_green;
    }

    public void setBackgroundColorRed(int background_color_red) {
        this.background_color_red = background_color_red;
    }

    /**
     * Replaces the array that createInsertDatabaseOperations iterates; passing null makes that
     * loop throw, while an empty array adds no join rows. The other array setters work the same
     * way.
     */
    public void setCategoryIds(int[] category_ids) {
        this.category_ids = category_ids;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionHtml(String description_html) {
        this.description_html = description_html;
    }

    public void setFeatures(String[] features) {
        this.features = features;
    }

    public void setGoogleProductId(String google_product_id) {
        this.google_product_id = google_product_id;
    }

    public void setIsFree(boolean is_free) {
        this.is_free = is_free;
    }

    public void setLearningModuleIds(int[] learning_module_ids) {
        this.learning_module_ids = learning_module_ids;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavigationItemIds(int[] navigation_item_ids) {
        this.navigation_item_ids = navigation_item_ids;
    }

    /**
     * Stores the list passed in; later changes the caller makes to it show through
     * getNavigationItems.
     */
    public void setNavigationItems(ArrayList<NavigationItemAsset> navigationItems) {
        this.navigationItems = navigationItems;
    }

    public void setNumberOfQuestions(int number_of_questions) {
        this.number_of_questions = number_of_questions;
    }

    public void setNumberOfQuizzes(int number_of_quizzes) {
        this.number_of_quizzes = number_of_quizzes;
    }

    /**
     * Changing the order moves this asset in compareTo ordering and changes the sort_order value
     * written to the database.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    public void setParentId(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setPurchaseOrderTypeId(int purchase_order_type_id) {
        this.purchase_order_type_id = purchase_order_type_id;
    }

    public void setPurchaseOrderTypeName(String purchase_order_type_name) {
        this.purchase_order_type_name = purchase_order_type_name;
    }

    /**
     * Links the receipt in memory only; it is not saved with this asset's row or parcel.
     */
    public void setPurchaseReceipt(PurchaseReceiptAsset purchase_receipt) {
        this.purchase_receipt = purchase_receipt;
    }

    public void setShowOnMobile(boolean show_on_mobile) {
        this.show_on_mobile = show_on_mobile;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setTaglineHtml(String tagline_html) {
        this.tagline_html = tagline_html;
    }

    public void setUpgradeImageUrl(String upgrade_image_url) {
        this.upgrade_image_url = upgrade_image_url;
    }

    public void setUserClassification(String user_classification) {
        this.user_classification = user_classification;
    }

    /**
     * Flag read back through hideIntroPricing(); it lives only in memory and defaults to false.
     */
    public void setHideIntroPricing(boolean hideIntroPricing) {
        this.hideIntroPricing = hideIntroPricing;
    }

    /**
     * Named without the usual is or get prefix; returns the flag set by setHideIntroPricing, false
     * if never set.
     */
    public boolean hideIntroPricing() {
        return hideIntroPricing;
    }
}
