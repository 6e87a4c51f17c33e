/*
 * Loads the app's models from the content provider and saves the user's state rows back into it.
 * Every read except loadProductVar and the receipt query of loadPurchaseOrdersOwned goes through
 * loadList, which runs one query and maps each cursor row with a RowReader, or through loadFirst,
 * which keeps the first mapped row. Composite models are then filled by further queries per row,
 * such as answers, attachments, states or certifications. Ownership comes from
 * loadPurchaseOrdersOwned, which loadOwnedPurchaseOrderIds and loadPurchased build on to mark
 * categories and navigation items as purchased. Per-user selections come from userSelection, so
 * they follow whichever user UserHelper reports as active at the moment of the call.
 */
package com.qualadex.android;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.CertificationFlashcardAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Reads and writes the models through the content provider.
 */
public final class AssetHelper {

    /**
     * Holds only static members, so no instance is made.
     */
    private AssetHelper() {
    }

    // ---------------------------------------------------------------------------------------------
    // Product vars
    // ---------------------------------------------------------------------------------------------

    /**
     * @return the value of the product var with this key, of the default value's type (a string when the default is
     * null), or the default value when there is no such product var
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadProductVar(@NonNull Context context, @NonNull String key, @Nullable T defaultValue) {
        String value = null;
        // Looks the var up by its type's key; the projection and the selection name both tables,
        // and only the first row's value is read.
        try (Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductVars.CONTENT_URI, new String[]{"product_vars.value"},
                "product_var_types.key=?", new String[]{key}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        }
        // No row, a null cursor or a NULL value all end here, before any conversion, so the
        // default is returned as given, null included.
        if (value == null) {
            return defaultValue;
        }
        try {
            // The default's runtime class picks the conversion. A Boolean default makes " true "
            // or "1" true and anything else, such as "yes", false; an Integer default parses the
            // trimmed text, so " 12" gives 12.
            if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
            } else if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(value.trim());
            }
            // Any other default, null included, gets the raw text, so the caller's T must then
            // accept a String.
            return (T) value;
        } catch (NumberFormatException e) {
            // Text that is not an integer, such as "1.5" for an Integer default, is logged, and
            // the default is returned.
            Debug.w("product var %s: %s", key, value);
            return defaultValue;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Content
    // ---------------------------------------------------------------------------------------------

    @Nullable
    public static AppAsset loadAppAsset(@NonNull ContentResolver contentResolver, int appId) {
        // loadFirst gives null when no row has this id; a null projection asks for every column.
        return loadFirst(contentResolver, DatabaseContract.Apps.CONTENT_URI, null, "id=?", args(appId), AppAsset::new);
    }

    @Nullable
    public static AttachmentAsset loadAttachment(@NonNull ContentResolver contentResolver, int id) {
        return loadFirst(contentResolver, DatabaseContract.Attachments.CONTENT_URI, null, "id=?", args(id), AttachmentAsset::new);
    }

    @NonNull
    public static ArrayList<AttachmentAsset> loadAttachmentsForCategoryTypeId(@NonNull Context context, int categoryTypeId) {
        // The subquery reaches the attachments of every category of the type. The id IN form lists
        // an attachment once even when it belongs to several such categories, and names sort
        // case-insensitively.
        return loadList(context.getContentResolver(), DatabaseContract.Attachments.CONTENT_URI, null,
                "id IN (SELECT attachment_id FROM attachments_categories JOIN categories ON categories.id = attachments_categories.category_id"
                        + " WHERE categories.category_type_id=?)", args(categoryTypeId), "name COLLATE NOCASE", AttachmentAsset::new);
    }

    /**
     * @return the attachments of these categories in the media types that categories support
     */
    @NonNull
    public static ArrayList<AttachmentAsset> loadSupportedAttachmentsForCategories(@NonNull Context context, @NonNull int[] categoryIds) {
        // The ids are written into the SQL as a comma list (see join) with no selection args, and
        // the clause from MediaHelper further limits the rows to supported media types.
        return loadList(context.getContentResolver(), DatabaseContract.Attachments.CONTENT_URI, null,
                "id IN (SELECT attachment_id FROM attachments_categories WHERE category_id IN (" + join(categoryIds) + "))"
                        + " AND " + MediaHelper.getCategoriesSupportedAttachmentsQuerySelection(), null,
                "name COLLATE NOCASE", AttachmentAsset::new);
    }

    @NonNull
    public static ArrayList<CardAsset> loadCardAssets(@NonNull Context context, int deckId) {
        return loadList(context.getContentResolver(), DatabaseContract.Cards.CONTENT_URI, null, "deck_id=?", args(deckId), "sort_order",
                CardAsset::new);
    }

    /**
     * @return the case with its images, or null
     */
    @Nullable
    public static CaseAsset loadCase(@NonNull ContentResolver contentResolver, @NonNull String id) {
        CaseAsset caseAsset = loadFirst(contentResolver, DatabaseContract.Cases.CONTENT_URI, null, "id=?", new String[]{id}, CaseAsset::new);
        // Images are loaded only for a case that exists; they are linked through cases_images and
        // ordered by number.
        if (caseAsset != null) {
            caseAsset.setImages(loadList(contentResolver, DatabaseContract.Images.CONTENT_URI, null,
                    "id IN (SELECT image_id FROM cases_images WHERE case_id=?)", new String[]{id}, "number", ImageAsset::new));
        }
        return caseAsset;
    }

    @Nullable
    public static CategoryTypeAsset loadCategoryType(@NonNull ContentResolver contentResolver, int id) {
        return loadFirst(contentResolver, DatabaseContract.CategoryTypes.CONTENT_URI, null, "id=?", args(id), CategoryTypeAsset::new);
    }

    /**
     * @return the top categories of the category type by their number, each as the item that opens it at the destination
     * (its id as resource and as the extra int, by which learning modules and mnemonics take their categories), purchased
     * or not as the category is
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadCategoryItems(@NonNull Context context, int categoryTypeId, @NonNull String destination) {
        // The purchased category ids are read once, before the query, and each row is checked
        // against them.
        Collection<Integer> purchased = PurchaseOrderHelper.getPurchaseCategoryData(context).purchasedCategoryIds;
        // parent_category_id=0 picks the top categories of the type.
        return loadList(context.getContentResolver(), DatabaseContract.Categories.CONTENT_URI, null, "parent_category_id=0 AND category_type_id=?",
                args(categoryTypeId), "number", cursor -> {
                    // Each top category becomes a new navigation item built here, not a stored
                    // one.
                    CategoryAsset category = new CategoryAsset(cursor);
                    NavigationItemAsset item = new NavigationItemAsset();
                    item.setName(category.getName());
                    item.setNavigationDestination(destination);
                    item.setResourceId(category.getId());
                    item.setExtraInts(new int[]{category.getId()});
                    item.setPurchased(purchased.contains(category.getId()));
                    return item;
                });
    }

    /**
     * @return the classification named by the user's classification, or null
     */
    @Nullable
    public static ClassificationAsset loadClassification(@NonNull Context context, @NonNull UserAsset user) {
        // The classification is matched by name, with the user's classification turned into text
        // for the argument.
        return loadFirst(context.getContentResolver(), DatabaseContract.Classifications.CONTENT_URI, null, "name=?",
                new String[]{String.valueOf(user.getClassification())}, ClassificationAsset::new);
    }

    @NonNull
    public static ArrayList<CrossSellAsset> loadCrossSellAssets(@NonNull ContentResolver contentResolver) {
        // With no selection and no sort order, this returns every cross sell in the provider's
        // order.
        return loadList(contentResolver, DatabaseContract.CrossSells.CONTENT_URI, null, null, null, null, CrossSellAsset::new);
    }

    /**
     * @return the decks of the dashboard widget, in the widget's order, with their icons' urls
     */
    @NonNull
    public static ArrayList<DeckAsset> loadDashboardWidgetsDecks(@NonNull Context context, int dashboardWidgetId) {
        // The selection and the order use dashboard_widgets_decks columns, so only decks linked to
        // this widget come back, in the widget's sort order.
        return loadList(context.getContentResolver(), DatabaseContract.Decks.CONTENT_URI, DeckAsset.PROJECTION_ATTACHMENTS,
                "dashboard_widgets_decks.dashboard_widget_id=?", args(dashboardWidgetId), "dashboard_widgets_decks.sort_order", DeckAsset::new);
    }

    /**
     * @return the learning modules of these categories (or, when there are none, of the categories of this type), with the
     * counts of their items and viewed items
     */
    @NonNull
    public static ArrayList<LearningModuleAsset> loadLearningModuleAssets(@NonNull ContentResolver contentResolver, int categoryTypeId,
                                                                          @Nullable int[] categoryIds) {
        // The GROUP_BY query parameter asks the provider to group by module id, so a module that
        // matches several joined rows comes back once.
        Uri uri = DatabaseContract.LearningModules.CONTENT_URI.buildUpon()
                .appendQueryParameter(DatabaseContractHelper.GROUP_BY, "learning_modules.id").build();
        // A module qualifies when product_associations links it to one of the categories that
        // categorySelection picks.
        return loadList(contentResolver, uri, LearningModuleAsset.PROJECTION_SIMPLE,
                "learning_modules.id IN (SELECT asset_id FROM product_associations WHERE asset_type='LearningModule' AND "
                        + categorySelection(categoryTypeId, categoryIds) + ")",
                null, "learning_modules.title COLLATE NOCASE", LearningModuleAsset::new);
    }

    @Nullable
    public static NavigationGroupAsset loadNavigationGroupByName(@NonNull ContentResolver contentResolver, @NonNull String name) {
        return loadFirst(contentResolver, DatabaseContract.NavigationGroups.CONTENT_URI, null, "name=?", new String[]{name},
                NavigationGroupAsset::new);
    }

    @Nullable
    public static NavigationItemAsset loadNavigationItem(@NonNull ContentResolver contentResolver, @NonNull String id) {
        return loadFirst(contentResolver, DatabaseContract.NavigationItems.CONTENT_URI, null, "id=?", new String[]{id}, NavigationItemAsset::new);
    }

    /**
     * @return the navigation items of the group in their order, less the excluded ones; an item is purchased when no purchase
     * order holds it or an owned one does
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupIdWithOwnership(@NonNull Context context, int navigationGroupId,
                                                                                         @Nullable List<Integer> excludeIds) {
        ContentResolver contentResolver = context.getContentResolver();
        // Items of the group in sort_order, before any exclusion.
        ArrayList<NavigationItemAsset> navigationItems = loadList(contentResolver, DatabaseContract.NavigationItems.CONTENT_URI, null,
                "navigation_group_id=?", args(navigationGroupId), "sort_order", NavigationItemAsset::new);
        // The purchase test is built once for the whole list, from the navigation-item join table
        // of purchase orders.
        Predicate<Integer> purchased = loadPurchased(context, DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI,
                PurchaseOrderAsset.PROJECTION_NAVIGATION_ITEM_ID_DISTINCT);
        ArrayList<NavigationItemAsset> list = new ArrayList<>();
        for (NavigationItemAsset navigationItem : navigationItems) {
            // A null exclusion list keeps every item.
            if (excludeIds == null || !excludeIds.contains(navigationItem.getId())) {
                // For example, an item sold by no purchase order is purchased, while one sold only
                // by an order the user does not own is not.
                navigationItem.setPurchased(purchased.test(navigationItem.getId()));
                list.add(navigationItem);
            }
        }
        return list;
    }

    /**
     * Sets the counts of the purchased and all top categories of the item's resource (a category type).
     */
    public static void setNavItemCounts(@NonNull Context context, @NonNull NavigationItemAsset navigationItem) {
        ContentResolver contentResolver = context.getContentResolver();
        // The item's resource id is read as a category type. Its top categories' ids are collected
        // into a set, so a duplicate id counts once.
        Set<Integer> categories = loadIds(contentResolver, DatabaseContract.Categories.CONTENT_URI, new String[]{"id"},
                "parent_category_id=0 AND category_type_id=" + navigationItem.getResourceId());
        Predicate<Integer> purchased = loadPurchased(context, DatabaseContract.PurchaseOrdersCategories.CONTENT_URI,
                PurchaseOrderAsset.PROJECTION_CATEGORY_ID_DISTINCT);
        int purchasedCount = 0;
        for (int categoryId : categories) {
            if (purchased.test(categoryId)) {
                purchasedCount++;
            }
        }
        // For example, top categories 1, 2 and 3, where only 3 is sold by an order the user lacks,
        // give the counts 2 and 3.
        navigationItem.setAssetCounts(purchasedCount, categories.size());
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver contentResolver, @NonNull String purchaseOrderTypeName) {
        return loadList(contentResolver, DatabaseContract.PurchaseOrders.CONTENT_URI, PurchaseOrderAsset.PROJECTION, "purchase_order_types.name=?",
                new String[]{purchaseOrderTypeName}, "purchase_orders.sort_order", PurchaseOrderAsset::new);
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, int id) {
        return loadFirst(contentResolver, DatabaseContract.PurchaseOrders.CONTENT_URI, PurchaseOrderAsset.PROJECTION, "purchase_orders.id=?",
                args(id), PurchaseOrderAsset::new);
    }

    /**
     * @param purchaseOrderTypeName the type of the purchase orders, or null for all
     * @param includeFree           whether free purchase orders count as owned (they have no receipt)
     * @param includeTrial          whether receipts in trial mode count
     * @param includeExpired        whether receipts that have expired count
     * @param includeDeleted        whether deleted receipts count
     * @param includeNotStarted     whether receipts that start later count
     * @return the purchase orders that the active user owns, each with its latest-expiring receipt
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull Context context, @Nullable String purchaseOrderTypeName,
                                                                        boolean includeFree, boolean includeTrial, boolean includeExpired,
                                                                        boolean includeDeleted, boolean includeNotStarted) {
        ContentResolver contentResolver = context.getContentResolver();
        // One timestamp in milliseconds serves every time filter, and receipt times are compared
        // with it directly.
        long now = System.currentTimeMillis();
        // The type name is quoted by sqlEscapeString and written into the SQL. A null name adds no
        // clause, so every type passes.
        String type = purchaseOrderTypeName == null ? "" : " AND purchase_order_types.name=" + DatabaseUtils.sqlEscapeString(purchaseOrderTypeName);
        // Each false flag adds one clause. With now = 1000 and includeExpired false, receipts
        // expiring at 0 (never) or 1500 stay and one at 900 is dropped; with includeNotStarted
        // false, a receipt starting at 1200 is dropped.
        String selection = userSelection(context) + type
                + (includeTrial ? "" : " AND purchase_receipts.trial_mode=0")
                + (includeExpired ? "" : " AND (purchase_receipts.expires_at=0 OR purchase_receipts.expires_at>" + now + ")")
                + (includeDeleted ? "" : " AND purchase_receipts.deleted=0")
                + (includeNotStarted ? "" : " AND purchase_receipts.starts_at<=" + now);
        // Keyed by order id in first-seen order, which follows the sort order; replacing a value
        // keeps its place.
        LinkedHashMap<Integer, PurchaseOrderAsset> owned = new LinkedHashMap<>();
        try (Cursor cursor = contentResolver.query(DatabaseContract.PurchaseReceipts.CONTENT_URI, PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT,
                selection, null, "purchase_orders.sort_order")) {
            while (cursor != null && cursor.moveToNext()) {
                // Each row carries both the order's and the receipt's columns, so both models read
                // the same cursor row.
                PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                purchaseOrder.setPurchaseReceipt(new PurchaseReceiptAsset(cursor));
                PurchaseOrderAsset other = owned.get(purchaseOrder.getId());
                // An order with several receipts keeps the one that expires last (see
                // expiresAfter).
                if (other == null || expiresAfter(purchaseOrder.getPurchaseReceipt(), other.getPurchaseReceipt())) {
                    owned.put(purchaseOrder.getId(), purchaseOrder);
                }
            }
        }
        if (includeFree) {
            for (PurchaseOrderAsset purchaseOrder : loadList(contentResolver, DatabaseContract.PurchaseOrders.CONTENT_URI, PurchaseOrderAsset.PROJECTION,
                    "purchase_orders.is_free=1" + type, null, "purchase_orders.sort_order", PurchaseOrderAsset::new)) {
                // putIfAbsent keeps the receipt-bearing entry of a free order; free orders without
                // receipts are appended after the ones already collected.
                owned.putIfAbsent(purchaseOrder.getId(), purchaseOrder);
            }
        }
        return new ArrayList<>(owned.values());
    }

    /**
     * @return the topic's children, in their order
     */
    @NonNull
    public static ArrayList<TopicAsset> loadTopicAssetSubtopics(@NonNull Context context, int topicId) {
        return loadList(context.getContentResolver(), DatabaseContract.Topics.CONTENT_URI, TopicAsset.PROJECTION, "topics.parent_id=?",
                args(topicId), "topics.sort_order", TopicAsset::new);
    }

    /**
     * @return the B sides of the asset associations whose A side is the syncable (topics, flashcards and groupings), in the
     * associations' order
     */
    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsAssetTray(@NonNull Context context, @NonNull Syncable syncable) {
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<AssetAssociable> list = new ArrayList<>();
        // Associations whose A side is this syncable, matched by its id as text and by its type,
        // in sort_order.
        for (AssetAssociation association : loadList(contentResolver, DatabaseContract.AssetAssociations.CONTENT_URI, null,
                "asset_a_id=? AND asset_a_type=?", new String[]{String.valueOf(syncable.getId()), syncable.getType()}, "sort_order",
                AssetAssociation::new)) {
            // The selection names asset_associations.id, so each B asset is found through its
            // association row.
            String[] selectionArgs = args(association.getId());
            String selection = "asset_associations.id=?";
            AssetAssociable assetAssociable = null;
            // Only Topic, Flashcard and Grouping B sides are loaded. Any other type, or a missing
            // B row, leaves null, and that association is skipped.
            if ("Topic".equals(association.getAssetBType())) {
                assetAssociable = loadFirst(contentResolver, DatabaseContract.Topics.CONTENT_URI, TopicAsset.PROJECTION_ASSET_ASSOCIATION,
                        selection, selectionArgs, TopicAsset::new);
            } else if ("Flashcard".equals(association.getAssetBType())) {
                assetAssociable = loadFirst(contentResolver, DatabaseContract.Flashcards.CONTENT_URI, FlashcardAsset.PROJECTION_ASSET_ASSOCIATION,
                        selection, selectionArgs, FlashcardAsset::new);
            } else if ("Grouping".equals(association.getAssetBType())) {
                assetAssociable = loadFirst(contentResolver, DatabaseContract.Groupings.CONTENT_URI, GroupingAsset.PROJECTION_ASSET_ASSOCIATION,
                        selection, selectionArgs, GroupingAsset::new);
            }
            if (assetAssociable != null) {
                // The association's order is copied onto the asset so the tray keeps it.
                assetAssociable.setAssetAssociationOrder(association.getOrder());
                list.add(assetAssociable);
            }
        }
        return list;
    }

    /**
     * @param includeQuestions whether the available questions are loaded
     * @param onlyUnanswered   whether only the questions not answered yet are available
     * @return the user certification with its certification, or null
     */
    @Nullable
    public static UserCertificationAsset loadUserCertification(@NonNull Context context, int id, boolean includeQuestions, boolean onlyUnanswered) {
        // The id is written into the selection; an id with no row gives an empty list and so null.
        ArrayList<UserCertificationAsset> list = loadUserCertifications(context, "id=" + id, includeQuestions, onlyUnanswered);
        return list.isEmpty() ? null : list.get(0);
    }

    @NonNull
    public static ArrayList<UserCertificationAsset> loadUserCertifications(@NonNull Context context, boolean includeQuestions, boolean onlyUnanswered) {
        // A null selection loads every user certification.
        return loadUserCertifications(context, null, includeQuestions, onlyUnanswered);
    }

    private static ArrayList<UserCertificationAsset> loadUserCertifications(Context context, String selection, boolean includeQuestions,
                                                                           boolean onlyUnanswered) {
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<UserCertificationAsset> list = loadList(contentResolver, DatabaseContract.UserCertifications.CONTENT_URI, null, selection, null,
                null, UserCertificationAsset::new);
        for (UserCertificationAsset userCertification : list) {
            // One certification query runs per user certification; the field is null when the
            // certification row is missing.
            userCertification.setCertificationAsset(loadFirst(contentResolver, DatabaseContract.Certifications.CONTENT_URI, null, "id=?",
                    args(userCertification.getCertificationId()), CertificationAsset::new));
            if (includeQuestions) {
                // With onlyUnanswered, flashcards that appear in any flashcard_states row with a
                // non-null correct are left out.
                userCertification.setAvailableQuestions(loadList(contentResolver, DatabaseContract.CertificationFlashcards.CONTENT_URI, null,
                        "user_certification_id=" + userCertification.getId() + (onlyUnanswered
                                ? " AND id NOT IN (SELECT flashcard_id FROM flashcard_states WHERE correct IS NOT NULL)" : ""),
                        null, null, CertificationFlashcardAsset::new));
            }
        }
        return list;
    }

    @Nullable
    public static WebPageAsset loadWebPage(@NonNull ContentResolver contentResolver, @NonNull String id) {
        return loadFirst(contentResolver, DatabaseContract.WebPages.CONTENT_URI, null, "id=?", new String[]{id}, WebPageAsset::new);
    }

    /**
     * @return the record of the last content sync of the class (its {@code updated_at}, in seconds); never null
     */
    @NonNull
    public static <T> T loadSyncHistoryItem(@NonNull ContentResolver contentResolver, @NonNull Class<T> assetClass) {
        // The class's @Api path is the asset_type key of its sync history row.
        try {
            // A found row is built by the class's public Cursor constructor (see newInstance).
            T item = loadFirst(contentResolver, DatabaseContract.SyncHistory.CONTENT_URI, null, "asset_type=?",
                    new String[]{assetClass.getAnnotation(Api.class).path()}, cursor -> newInstance(assetClass, cursor));
            // With no row, a fresh instance from the public no-arg constructor takes its place, so
            // the result is never null.
            return item != null ? item : assetClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A missing constructor or a failed construction surfaces as an
            // IllegalArgumentException naming the class.
            throw new IllegalArgumentException(assetClass.getName(), e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Pager content: topics, mnemonics, exhibits and answered questions
    // ---------------------------------------------------------------------------------------------

    @Nullable
    public static TopicAsset loadTopic(@NonNull Context context, int id) {
        return loadFirst(context.getContentResolver(), DatabaseContract.Topics.CONTENT_URI, TopicAsset.PROJECTION, "topics.id=?", args(id),
                TopicAsset::new);
    }

    /**
     * @return the root topics of the category (of all categories for 0), by their order
     */
    @NonNull
    public static ArrayList<TopicAsset> loadRootTopics(@NonNull Context context, int categoryId) {
        // A topic is a root when its parent_id is NULL or 0. A non-zero category adds a
        // product_associations subquery, with the id written into the SQL.
        return loadList(context.getContentResolver(), DatabaseContract.Topics.CONTENT_URI, TopicAsset.PROJECTION, "IFNULL(topics.parent_id, 0)=0"
                        + (categoryId == 0 ? "" : " AND topics.id IN (SELECT asset_id FROM product_associations WHERE asset_type='Topic' AND category_id="
                        + categoryId + ")"), null, "topics.sort_order", TopicAsset::new);
    }

    @Nullable
    public static MnemonicAsset loadMnemonic(@NonNull ContentResolver contentResolver, int id) {
        return loadFirst(contentResolver, DatabaseContract.Mnemonics.CONTENT_URI, null, "id=?", args(id), MnemonicAsset::new);
    }

    /**
     * @return the mnemonics of these categories (or, when there are none, of the categories of this type), by their number
     */
    @NonNull
    public static ArrayList<MnemonicAsset> loadMnemonics(@NonNull ContentResolver contentResolver, int categoryTypeId, @Nullable int[] categoryIds) {
        // Mnemonics link to categories through categories_mnemonics; categorySelection picks which
        // categories.
        return loadList(contentResolver, DatabaseContract.Mnemonics.CONTENT_URI, null, "id IN (SELECT mnemonic_id FROM categories_mnemonics WHERE "
                + categorySelection(categoryTypeId, categoryIds) + ")", null, "number", MnemonicAsset::new);
    }

    /**
     * @return the items of the exhibit, by their number
     */
    @NonNull
    public static ArrayList<ExhibitAsset> loadExhibitItems(@NonNull ContentResolver contentResolver, int exhibitId) {
        // An exhibit item whose deleted flag is NULL counts as not deleted.
        return loadList(contentResolver, DatabaseContract.Exhibits.CONTENT_URI, null, "exhibit_id=? AND IFNULL(exhibit_item_deleted, 0)=0",
                args(exhibitId), "number", ExhibitAsset::new);
    }

    /**
     * @return the web pages of the category, by their id
     */
    @NonNull
    public static ArrayList<WebPageAsset> loadWebPages(@NonNull ContentResolver contentResolver, int categoryId) {
        return loadList(contentResolver, DatabaseContract.WebPages.CONTENT_URI, null,
                "id IN (SELECT web_page_id FROM categories_web_pages WHERE category_id=?)", args(categoryId), "id", WebPageAsset::new);
    }

    /**
     * @return the exam strategies, or the study strategies, by their id
     */
    @NonNull
    public static ArrayList<BaseAsset> loadStrategies(@NonNull ContentResolver contentResolver, boolean exam) {
        // The exam flag picks both the table and the model constructor, so the list holds one kind
        // of strategy only.
        return loadList(contentResolver, exam ? DatabaseContract.ExamStrategies.CONTENT_URI : DatabaseContract.StudyStrategies.CONTENT_URI,
                null, null, null, "id", exam ? ExamStrategyAsset::new : StudyStrategyAsset::new);
    }

    /**
     * @return the questions of the category in their order, each with its answers and the user's state
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcards(@NonNull Context context, int categoryId) {
        ArrayList<FlashcardAsset> list = new ArrayList<>();
        // Each id costs four more queries in loadFlashcard (flashcard, answers, attachments,
        // state), so 10 ids make 41 queries in all.
        for (Integer id : loadFlashcardIds(context.getContentResolver(), categoryId)) {
            FlashcardAsset flashcard = loadFlashcard(context, id, categoryId);
            // An id whose flashcard row is missing is skipped.
            if (flashcard != null) {
                list.add(flashcard);
            }
        }
        return list;
    }

    /**
     * @return the ids of the category's questions, in their order
     */
    @NonNull
    public static ArrayList<Integer> loadFlashcardIds(@NonNull ContentResolver contentResolver, int categoryId) {
        // Ids come from product_associations in their sort_order and are read from the single
        // projected column.
        return loadList(contentResolver, DatabaseContract.ProductAssociations.CONTENT_URI, new String[]{"asset_id"},
                "asset_type='Flashcard' AND category_id=?", args(categoryId), "sort_order", cursor -> cursor.getInt(0));
    }

    @Nullable
    public static CategoryAsset loadCategory(@NonNull ContentResolver contentResolver, int id) {
        return loadFirst(contentResolver, DatabaseContract.Categories.CONTENT_URI, null, "id=?", args(id), CategoryAsset::new);
    }

    /**
     * @return the question with its answers, its attachments and the signed-in user's state of it in the category, or null
     */
    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, int id, int categoryId) {
        ContentResolver contentResolver = context.getContentResolver();
        // The answers and the category id come with loadFlashcardWithAnswers.
        FlashcardAsset flashcard = loadFlashcardWithAnswers(contentResolver, id, categoryId);
        if (flashcard != null) {
            flashcard.setAttachments(loadList(contentResolver, DatabaseContract.Attachments.CONTENT_URI, null,
                    "id IN (SELECT attachment_id FROM flashcards_attachments WHERE flashcard_id=?)", args(id), "id", AttachmentAsset::new));
            // The state must match the active user, this flashcard and this category, and must not
            // be deleted; loadFirst keeps the first if several match.
            flashcard.setFlashcardState(loadFirst(contentResolver, DatabaseContract.FlashcardStates.CONTENT_URI, FlashcardState.PROJECTION,
                    userSelection(context) + " AND flashcard_states.deleted=0 AND flashcard_states.flashcard_id=" + id
                            + " AND flashcard_states.category_id=" + categoryId, null, FlashcardState::new));
        }
        return flashcard;
    }

    @Nullable
    private static FlashcardAsset loadFlashcardWithAnswers(ContentResolver contentResolver, int id, int categoryId) {
        FlashcardAsset flashcard = loadFirst(contentResolver, DatabaseContract.Flashcards.CONTENT_URI, FlashcardAsset.PROJECTION, "flashcards.id=?",
                args(id), FlashcardAsset::new);
        if (flashcard != null) {
            // The flashcard row has no category, so the caller's category is stamped on;
            // resetFlashcardState later copies it into the new state.
            flashcard.setCategoryId(categoryId);
            flashcard.setAnswers(loadAnswers(contentResolver, id));
        }
        return flashcard;
    }

    /**
     * @return the answers of the question, in their order
     */
    @NonNull
    public static ArrayList<AnswerAsset> loadAnswers(@NonNull ContentResolver contentResolver, int flashcardId) {
        return loadList(contentResolver, DatabaseContract.Answers.CONTENT_URI, null, "flashcard_id=?", args(flashcardId), "sort_order", AnswerAsset::new);
    }

    /**
     * @return the questions of the category (of all categories for 0) that the signed-in user has answered, with their
     * answers and states
     */
    @NonNull
    public static ArrayList<FlashcardAsset> loadAnsweredFlashcards(@NonNull Context context, int categoryId) {
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<FlashcardAsset> list = new ArrayList<>();
        // Selects the active user's states that are not deleted and have a non-null correct, in
        // _id order; a categoryId of 0 adds no category clause.
        for (FlashcardState state : loadList(contentResolver, DatabaseContract.FlashcardStates.CONTENT_URI, FlashcardState.PROJECTION,
                userSelection(context) + " AND flashcard_states.deleted=0 AND flashcard_states.correct IS NOT NULL"
                        + (categoryId == 0 ? "" : " AND flashcard_states.category_id=" + categoryId), null, "flashcard_states._id", FlashcardState::new)) {
            // Each flashcard is loaded in its state's own category, so one answered in two
            // categories appears twice, and a state whose flashcard is gone is dropped.
            FlashcardAsset flashcard = loadFlashcardWithAnswers(contentResolver, state.getFlashcardId(), state.getCategoryId());
            if (flashcard != null) {
                flashcard.setFlashcardState(state);
                list.add(flashcard);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // User and states
    // ---------------------------------------------------------------------------------------------

    /**
     * @return the user with this uid, or null when there is none (signed out)
     */
    @Nullable
    public static UserAsset loadUser(@NonNull Context context, @Nullable String userUid) {
        // A null uid returns null without a query.
        return userUid == null ? null
                : loadFirst(context.getContentResolver(), DatabaseContract.User.CONTENT_URI, null, "id=?", new String[]{userUid}, UserAsset::new);
    }

    public static void saveUser(@NonNull Context context, @NonNull UserAsset user) {
        context.getContentResolver().insert(DatabaseContract.User.CONTENT_URI, user.getContentValues());
    }

    /**
     * Saves the state of the signed-in user, as a new row or over its own row; it is to be uploaded.
     */
    public static void saveState(@NonNull Context context, @NonNull BaseState state) {
        if (state.getUserId() == null) {
            // A state with no user takes the user active at save time.
            state.setUserId(UserHelper.getActiveUser(context));
        }
        // Marked unsynced, so the row counts as waiting for upload.
        state.setSynced(false);
        ContentValues values = state.getContentValues();
        // user_id is put after getContentValues, so the row carries the state's user whatever
        // those values hold.
        values.put("user_id", state.getUserId());
        Uri uri = context.getContentResolver().insert(state.getDatabaseUri(), values);
        // The new row id is the last segment of the returned URI; it is narrowed to int and stored
        // back on the state.
        state.setId((int) ContentUris.parseId(uri));
    }

    @NonNull
    public static NoteState createNoteState(@NonNull Syncable notable, @Nullable Syncable contextAsset, String content) {
        // Created and updated times are the same instant. No context gives context id 0 and a null
        // type, which notableSelection matches as 0 and ''.
        long now = System.currentTimeMillis();
        return new NoteState(notable.getId(), notable.getType(), contextAsset == null ? 0 : contextAsset.getId(), contextAsset == null ? null : contextAsset.getType(),
                content, now, now, false);
    }

    /**
     * @return the user's note on the notable (in the context), or null when there is none
     */
    @Nullable
    public static NoteState loadNoteState(@NonNull Context context, @NonNull Syncable notable, @Nullable Syncable contextAsset) {
        // Deleted notes are left out here, unlike deleted bookmarks below.
        return loadFirst(context.getContentResolver(), DatabaseContract.Notes.CONTENT_URI, NoteState.PROJECTION,
                notableSelection(context, notable, contextAsset) + " AND deleted=0", null, NoteState::new);
    }

    /**
     * @return the user's bookmark on the syncable (in the context); a deleted, unsaved one when there is none
     */
    @NonNull
    public static BookmarkState loadBookmarkState(@NonNull Context context, @NonNull Syncable syncable, @Nullable Syncable contextAsset) {
        // Deleted bookmark rows are returned too, so the caller gets the user's existing row.
        BookmarkState bookmarkState = loadFirst(context.getContentResolver(), DatabaseContract.Bookmarks.CONTENT_URI, null,
                notableSelection(context, syncable, contextAsset), null, BookmarkState::new);
        if (bookmarkState == null) {
            // With no row, a new bookmark marked deleted is returned, so callers read it as not
            // bookmarked; it is not saved here.
            bookmarkState = new BookmarkState(syncable, contextAsset);
            bookmarkState.setDeleted(true);
        }
        return bookmarkState;
    }

    /**
     * @param deleted whether the bookmark is removed (the menu passes the opposite of the current state to toggle it)
     */
    @NonNull
    public static BookmarkState updateBookmarkState(@NonNull Context context, @NonNull Syncable syncable, @Nullable Syncable contextAsset,
                                                    boolean deleted) {
        BookmarkState bookmarkState = loadBookmarkState(context, syncable, contextAsset);
        bookmarkState.setDeleted(deleted);
        // Saved through saveState, which marks it unsynced and sets its id from the insert.
        saveState(context, bookmarkState);
        return bookmarkState;
    }

    /**
     * @param categoryId the category whose longest streak is asked for, or null for the user's
     */
    public static int getLongestStreak(@NonNull Context context, @Nullable Integer categoryId) {
        // A null category reads the user's states table; a category reads its category_states
        // rows.
        Uri uri = categoryId == null ? DatabaseContract.UserStates.CONTENT_URI : DatabaseContract.CategoryStates.CONTENT_URI;
        String selection = userSelection(context) + (categoryId == null ? "" : " AND category_id=" + categoryId);
        Integer streak = loadFirst(context.getContentResolver(), uri, new String[]{"MAX(longest_streak)"}, selection, null, cursor -> cursor.getInt(0));
        // When the query returns no row, the result is 0.
        return streak == null ? 0 : streak;
    }

    /**
     * @param includeDeleted  whether deleted states are loaded
     * @param withImagesOnly  whether only the states with a scratch pad image are loaded
     */
    @NonNull
    public static ArrayList<FlashcardState> loadFlashcardStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user,
                                                                boolean includeDeleted, boolean withImagesOnly) {
        // The user's id goes in as a selection arg. withImagesOnly keeps states with a stored
        // image or with one waiting to upload.
        return loadList(contentResolver, DatabaseContract.FlashcardStates.CONTENT_URI, FlashcardState.PROJECTION,
                "flashcard_states.user_id=?" + (includeDeleted ? "" : " AND flashcard_states.deleted=0")
                        + (withImagesOnly ? " AND (flashcard_states.image_id!=0 OR flashcard_states.image_to_upload=1)" : ""),
                args(user.getId()), null, FlashcardState::new);
    }

    /**
     * Replaces the flashcard's state by a new, unanswered one, saved for the user.
     * @param keepStatus whether the status and correctness stay
     * @param keepTime   whether the time spent stays
     */
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcard, boolean keepStatus, boolean keepTime) {
        // The old state is only read; a new FlashcardState with no id is built instead of editing
        // it.
        FlashcardState old = flashcard.getFlashcardState();
        FlashcardState state = new FlashcardState();
        state.setFlashcardId(flashcard.getId());
        state.setCategoryId(flashcard.getCategoryId());
        // With keepStatus and an old state, the status and correctness carry over; otherwise the
        // status is the unanswered one and correct is null. keepTime carries the seconds the same
        // way, or else sets 0.
        state.setFlashcardStatusId(keepStatus && old != null ? old.getFlashcardStatusId() : FlashcardStatus.getInstance(context).unanswered);
        state.setCorrect(keepStatus && old != null ? old.getCorrect() : null);
        state.setTimeInSeconds(keepTime && old != null ? old.getTimeInSeconds() : 0);
        state.setLastResetAt(System.currentTimeMillis());
        // Saved as an unsynced row before the flashcard points to it.
        saveState(context, state);
        flashcard.setFlashcardState(state);
    }

    /**
     * @param sinceDate the first date ("yyyy-MM-dd") counted, or null for all
     * @return the user's number of questions answered per date
     */
    @NonNull
    public static HashMap<String, Integer> loadQuestionsAnsweredCounts(@NonNull Context context, @Nullable String sinceDate) {
        HashMap<String, Integer> counts = new HashMap<>();
        // Dates are compared as text, which for zero-padded yyyy-MM-dd matches calendar order.
        for (QuestionsAnsweredCountState state : loadList(context.getContentResolver(), DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI, null,
                userSelection(context) + (sinceDate == null ? "" : " AND date>=?"), sinceDate == null ? null : new String[]{sinceDate}, null,
                QuestionsAnsweredCountState::new)) {
            // Two rows with one date keep the later row's count.
            counts.put(state.getDate(), state.getCount());
        }
        return counts;
    }

    /**
     * Counts a question answered in the signed-in user's count of the day; the count is to be uploaded.
     */
    public static void countQuestionAnswered(@NonNull Context context) {
        // Today's date on the device's calendar, in the format the rows use.
        String today = QuestionsAnsweredCountState.getFormattedDate(Calendar.getInstance());
        QuestionsAnsweredCountState state = loadFirst(context.getContentResolver(), DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI,
                null, userSelection(context) + " AND date=?", new String[]{today}, QuestionsAnsweredCountState::new);
        // Without a row for today, a new state is made for the date. Either way the count goes up
        // by one and is saved, so 4 becomes 5.
        if (state == null) {
            state = new QuestionsAnsweredCountState();
            state.setDate(today);
        }
        state.setCount(state.getCount() + 1);
        saveState(context, state);
    }

    /**
     * @return the user's profile entries with their configuration for the user's classification
     */
    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context) {
        // Without a user, the classification arg is "", so only entries whose classification is
        // NULL or named "" match.
        UserAsset user = loadUser(context, UserHelper.getActiveUser(context));
        return loadList(context.getContentResolver(), DatabaseContract.UserProfileStateEntries.CONTENT_URI, UserProfileStateEntry.PROJECTION,
                "user_profile_states.user_id=? AND (classifications.name IS NULL OR classifications.name=?)",
                new String[]{String.valueOf(UserHelper.getActiveUser(context)), user == null ? "" : String.valueOf(user.getClassification())},
                "user_profile_configuration.sort_order", UserProfileStateEntry::new);
    }

    /**
     * @return the user's quizzes with the state of their categories and their flashcards
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadUserQuizzesWithStates(@NonNull Context context, boolean excludeDeleted) {
        ContentResolver contentResolver = context.getContentResolver();
        // The active user's quizzes in _id order; excludeDeleted adds deleted=0.
        ArrayList<UserQuizAsset> list = loadList(contentResolver, DatabaseContract.UserQuiz.CONTENT_URI, UserQuizAsset.PROJECTION_JOIN_CATEGORY_STATE,
                "user_quizzes.user_id=?" + (excludeDeleted ? " AND user_quizzes.deleted=0" : ""),
                new String[]{String.valueOf(UserHelper.getActiveUser(context))}, "user_quizzes._id", UserQuizAsset::new);
        for (UserQuizAsset userQuiz : list) {
            // Each quiz's flashcard ids are those of its category, at one query per quiz, unboxed
            // into an int array.
            ArrayList<Integer> ids = loadFlashcardIds(contentResolver, userQuiz.getCategoryId());
            userQuiz.setFlashcardIds(ids.stream().mapToInt(Integer::intValue).toArray());
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------

    private interface RowReader<T> {
        /**
         * Maps the cursor's current row; loadList does the moving.
         */
        T read(Cursor cursor);
    }

    private static <T> ArrayList<T> loadList(ContentResolver contentResolver, Uri uri, String[] projection, String selection,
                                             String[] selectionArgs, String sortOrder, RowReader<T> reader) {
        ArrayList<T> list = new ArrayList<>();
        // Try-with-resources closes the cursor, and a null cursor from the provider gives an empty
        // list.
        try (Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                list.add(reader.read(cursor));
            }
        }
        return list;
    }

    @Nullable
    private static <T> T loadFirst(ContentResolver contentResolver, Uri uri, String[] projection, String selection, String[] selectionArgs,
                                   RowReader<T> reader) {
        // Reads every matching row, then keeps the first. No sort order is given, so the first is
        // whatever the provider returns first.
        ArrayList<T> list = loadList(contentResolver, uri, projection, selection, selectionArgs, null, reader);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The rows of these categories (or, when there are none, of the categories of this type). */
    private static String categorySelection(int categoryTypeId, @Nullable int[] categoryIds) {
        // For example, ids {4, 7} give category_id IN (4,7), while null or empty ids with type 2
        // give the subquery over categories of type 2.
        return categoryIds != null && categoryIds.length > 0 ? "category_id IN (" + join(categoryIds) + ")"
                : "category_id IN (SELECT id FROM categories WHERE category_type_id=" + categoryTypeId + ")";
    }

    private static String[] args(int value) {
        return new String[]{String.valueOf(value)};
    }

    private static String join(int[] values) {
        StringBuilder builder = new StringBuilder();
        for (int value : values) {
            // A comma goes before every value but the first, so {3, 8, 9} gives 3,8,9 and an empty
            // array gives an empty string.
            builder.append(builder.length() == 0 ? "" : ",").append(value);
        }
        return builder.toString();
    }

    private static String join(Collection<Integer> values) {
        // Builds the same comma list for a collection, in its iteration order.
        return TextUtils.join(",", values);
    }

    private static Set<Integer> loadIds(ContentResolver contentResolver, Uri uri, String[] projection, String selection) {
        // The first column is read as an int, and the set drops duplicate ids.
        return new HashSet<>(loadList(contentResolver, uri, projection, selection, null, null, cursor -> cursor.getInt(0)));
    }

    /** Whether an id of the join table's column is purchased: no purchase order sells it, or an owned one does. */
    private static Predicate<Integer> loadPurchased(Context context, Uri joinUri, String[] projection) {
        ContentResolver contentResolver = context.getContentResolver();
        // Every id the join table lists at all counts as sold; the owned ones are those linked to
        // an order from loadOwnedPurchaseOrderIds.
        Set<Integer> sold = loadIds(contentResolver, joinUri, projection, null);
        Set<Integer> owned = loadIds(contentResolver, joinUri, projection, "purchase_order_id IN (" + join(loadOwnedPurchaseOrderIds(context)) + ")");
        // For example, item 5 sold by orders 2 and 3 with 3 owned passes, item 6 in no order
        // passes, and item 7 sold only by order 2 fails.
        return id -> !sold.contains(id) || owned.contains(id);
    }

    /** Ids of the purchase orders the active user owns: free ones and those with a current receipt, trials included. */
    static Set<Integer> loadOwnedPurchaseOrderIds(Context context) {
        Set<Integer> ids = new HashSet<>();
        // The flags let free orders and trials count, while expired, deleted and not-yet-started
        // receipts do not.
        for (PurchaseOrderAsset purchaseOrder : loadPurchaseOrdersOwned(context, null, true, true, false, false, false)) {
            ids.add(purchaseOrder.getId());
        }
        return ids;
    }

    private static boolean expiresAfter(PurchaseReceiptAsset receipt, PurchaseReceiptAsset other) {
        // An expiry of 0 means none. An other receipt that never expires is kept, a receipt that
        // never expires replaces any other, and otherwise the later expiry wins, so 500 beats 300.
        return other.getExpiresAt() != 0 && (receipt.getExpiresAt() == 0 || receipt.getExpiresAt() > other.getExpiresAt());
    }

    /** The signed-in user's rows about the notable, in the context or in none. */
    private static String notableSelection(Context context, Syncable notable, Syncable contextAsset) {
        // For example, topic 12 with no context gives the user clause AND notable_id=12 AND
        // notable_type='Topic' AND context_id=0 AND IFNULL(context_type, '')=''.
        return userSelection(context) + " AND notable_id=" + notable.getId() + " AND notable_type=" + DatabaseUtils.sqlEscapeString(
                String.valueOf(notable.getType())) + " AND context_id=" + (contextAsset == null ? 0 : contextAsset.getId())
                + " AND IFNULL(context_type, '')=" + DatabaseUtils.sqlEscapeString(contextAsset == null ? "" : String.valueOf(contextAsset.getType()));
    }

    private static String userSelection(Context context) {
        String user = UserHelper.getActiveUser(context);
        // The id is quoted by sqlEscapeString; with no active user, the rows with a NULL user_id
        // are chosen.
        return user == null ? "user_id IS NULL" : "user_id=" + DatabaseUtils.sqlEscapeString(user);
    }

    private static <T> T newInstance(Class<T> assetClass, Cursor cursor) {
        try {
            // getConstructor finds only a public constructor that takes a Cursor.
            return assetClass.getConstructor(Cursor.class).newInstance(cursor);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(assetClass.getName(), e);
        }
    }
}
