/*
 * Builds the content URIs of the app's provider as static constants: each nested class holds the
 * URI of one table, made by adding one path segment to the base URI under the authority
 * com.qualadex.android.provider. A few nested classes add static builders for a single row, or for
 * a relation under a row, by appending the given id or name as further encoded segments. Nothing
 * here reads or writes data; it only builds Uri values. Path strings do not always follow the
 * class names, so go by the string, not the class name, to find a table.
 */
package com.qualadex.android.provider;

import android.net.Uri;

/**
 * The content provider's authority and the URIs of its tables.
 * {@code <table>} is a table, {@code <table>/<key>} one row of it, and {@code <table>/<id>/<relation>} the join table
 * {@code <table>_<relation>} (inserts only).
 */
public final class DatabaseContract {

    /**
     * A content URI reaches a provider only through its authority, so every URI built here depends
     * on this one string.
     */
    public static final String CONTENT_AUTHORITY = "com.qualadex.android.provider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * No instances: the class only holds constants and nested holders.
     */
    private DatabaseContract() {
    }

    private static Uri uri(String path) {
        return BASE_CONTENT_URI.buildUpon().appendPath(path).build();
    }

    public static final class Annotations {
        /**
         * Each holder below owns one table's URI, and some add builders for paths under it; a
         * holder is initialized only when it is first touched.
         */
        public static final Uri CONTENT_URI = uri("annotations");
    }

    public static final class Answers {
        public static final Uri CONTENT_URI = uri("answers");
    }

    public static final class AppDashboardsDashboardWidgets {
        /**
         * Join-table holders such as this one use the whole table name as a single segment, for
         * example app_dashboards_dashboard_widgets, not a nested path.
         */
        public static final Uri CONTENT_URI = uri("app_dashboards_dashboard_widgets");
    }

    public static final class Apps {
        public static final Uri CONTENT_URI = uri("apps");
    }

    public static final class AssetAssociationStates {
        public static final Uri CONTENT_URI = uri("asset_association_states");
    }

    public static final class AssetAssociations {
        public static final Uri CONTENT_URI = uri("asset_associations");
    }

    public static final class Attachments {
        public static final Uri CONTENT_URI = uri("attachments");
    }

    public static final class AttachmentsCategories {
        public static final Uri CONTENT_URI = uri("attachments_categories");
    }

    public static final class Bookmarks {
        public static final Uri CONTENT_URI = uri("bookmarks");
    }

    public static final class Cards {
        public static final Uri CONTENT_URI = uri("cards");
    }

    public static final class Cases {
        public static final Uri CONTENT_URI = uri("cases");

        /**
         * Appends the id and the images relation as two more segments: buildImagesDirUri("12")
         * gives .../cases/12/images. The id is encoded as one segment, so a slash inside it is
         * escaped rather than adding a level.
         */
        public static Uri buildImagesDirUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).appendPath("images").build();
        }
    }

    public static final class CasesImages {
        public static final Uri CONTENT_URI = uri("cases_images");
    }

    public static final class Categories {
        public static final Uri CONTENT_URI = uri("categories");

        /**
         * Works like Cases.buildImagesDirUri with the relation mnemonics: "7" gives
         * .../categories/7/mnemonics, and buildWebPagesDirUri below gives
         * .../categories/7/web_pages.
         */
        public static Uri buildMnemonicsDirUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).appendPath("mnemonics").build();
        }

        public static Uri buildWebPagesDirUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).appendPath("web_pages").build();
        }
    }

    public static final class CategoriesMnemonics {
        public static final Uri CONTENT_URI = uri("categories_mnemonics");
    }

    public static final class CategoriesWebPages {
        public static final Uri CONTENT_URI = uri("categories_web_pages");
    }

    public static final class CategoryStates {
        public static final Uri CONTENT_URI = uri("category_states");
    }

    public static final class CategoryStatuses {
        public static final Uri CONTENT_URI = uri("category_statuses");
    }

    public static final class CategoryTypes {
        public static final Uri CONTENT_URI = uri("category_types");
    }

    public static final class CertificationFlashcards {
        /**
         * The segment is ase_flashcards, not a string formed from the class name, so every URI
         * from this holder uses that string.
         */
        public static final Uri CONTENT_URI = uri("ase_flashcards");

        /**
         * Two segments in a fixed order, the user certification first and the flashcard second:
         * ("3", "41") gives .../ase_flashcards/3/41. Both parameters are Strings, so swapped
         * arguments still compile and build a different URI.
         */
        public static Uri buildCertificationFlashcardUri(String userCertificationId, String id) {
            return CONTENT_URI.buildUpon().appendPath(userCertificationId).appendPath(id).build();
        }
    }

    public static final class Certifications {
        public static final Uri CONTENT_URI = uri("certifications");

        /**
         * One row of certifications by id: "5" gives .../certifications/5.
         */
        public static Uri buildCertificationUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }

    public static final class Classifications {
        public static final Uri CONTENT_URI = uri("classifications");
    }

    public static final class CrossSells {
        public static final Uri CONTENT_URI = uri("cross_sells");
    }

    public static final class DashboardWidgets {
        public static final Uri CONTENT_URI = uri("dashboard_widgets");
    }

    public static final class DashboardWidgetsDecks {
        public static final Uri CONTENT_URI = uri("dashboard_widgets_decks");
    }

    public static final class Decks {
        public static final Uri CONTENT_URI = uri("decks");
    }

    public static final class ExamStrategies {
        public static final Uri CONTENT_URI = uri("exam_strategies");
    }

    public static final class Exhibits {
        public static final Uri CONTENT_URI = uri("exhibits");
    }

    public static final class FlashcardStates {
        public static final Uri CONTENT_URI = uri("flashcard_states");
    }

    public static final class FlashcardStatuses {
        public static final Uri CONTENT_URI = uri("flashcard_statuses");
    }

    public static final class Flashcards {
        public static final Uri CONTENT_URI = uri("flashcards");

        /**
         * Flashcards has three relation builders, for images, mnemonics and attachments, each of
         * the form flashcards/<id>/<relation>; "9" gives .../flashcards/9/attachments for the last
         * one.
         */
        public static Uri buildImagesDirUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).appendPath("images").build();
        }

        public static Uri buildMnemonicsDirUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).appendPath("mnemonics").build();
        }

        public static Uri buildAttachmentsDirUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).appendPath("attachments").build();
        }
    }

    public static final class FlashcardsImages {
        public static final Uri CONTENT_URI = uri("flashcards_images");
    }

    public static final class FlashcardsMnemonics {
        public static final Uri CONTENT_URI = uri("flashcards_mnemonics");
    }

    public static final class Groupings {
        public static final Uri CONTENT_URI = uri("groupings");
    }

    public static final class Highlights {
        public static final Uri CONTENT_URI = uri("highlights");
    }

    public static final class Hotspots {
        public static final Uri CONTENT_URI = uri("hotspots");
    }

    public static final class Images {
        public static final Uri CONTENT_URI = uri("images");
    }

    public static final class LearningModules {
        public static final Uri CONTENT_URI = uri("learning_modules");
    }

    public static final class MnemonicSubtopics {
        public static final Uri CONTENT_URI = uri("mnemonic_subtopics");
    }

    public static final class Mnemonics {
        public static final Uri CONTENT_URI = uri("mnemonics");

        public static Uri buildImagesDirUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).appendPath("images").build();
        }
    }

    public static final class MnemonicsImages {
        public static final Uri CONTENT_URI = uri("mnemonics_images");
    }

    public static final class ModuleSections {
        public static final Uri CONTENT_URI = uri("module_sections");
    }

    public static final class MonographDrugNames {
        public static final Uri CONTENT_URI = uri("monograph_drug_names");

        /**
         * Keys the row by a name rather than an id. appendPath encodes it, so a name such as "a b"
         * becomes the segment a%20b, and getPathSegments on the resulting URI returns the decoded
         * name.
         */
        public static Uri buildMonographDrugNameUri(String name) {
            return CONTENT_URI.buildUpon().appendPath(name).build();
        }
    }

    public static final class Monographs {
        public static final Uri CONTENT_URI = uri("monographs");

        public static Uri buildMonographUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }

    public static final class MonographsCategories {
        public static final Uri CONTENT_URI = uri("monographs_categories");
    }

    public static final class NavigationGroups {
        public static final Uri CONTENT_URI = uri("navigation_groups");
    }

    public static final class NavigationIcons {
        public static final Uri CONTENT_URI = uri("navigation_icons");
    }

    public static final class NavigationItems {
        public static final Uri CONTENT_URI = uri("navigation_items");
    }

    public static final class Notes {
        public static final Uri CONTENT_URI = uri("notes");
    }

    public static final class ProductAssociations {
        public static final Uri CONTENT_URI = uri("product_associations");
    }

    public static final class ProductVarTypes {
        public static final Uri CONTENT_URI = uri("product_var_types");
    }

    public static final class ProductVars {
        public static final Uri CONTENT_URI = uri("product_vars");
    }

    public static final class PurchaseOrderTypes {
        public static final Uri CONTENT_URI = uri("purchase_order_types");
    }

    public static final class PurchaseOrders {
        public static final Uri CONTENT_URI = uri("purchase_orders");

        /**
         * PurchaseOrders has five relation builders, for categories, navigation_items,
         * attachments, features and learning_modules; each appends the id and then the relation,
         * so "2" with learning_modules gives .../purchase_orders/2/learning_modules.
         */
        public static Uri buildCategoriesDirUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).appendPath("categories").build();
        }

        public static Uri buildNavigationItemsDirUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).appendPath("navigation_items").build();
        }

        public static Uri buildAttachmentsDirUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).appendPath("attachments").build();
        }

        public static Uri buildFeaturesDirUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).appendPath("features").build();
        }

        public static Uri buildLearningModulesDirUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).appendPath("learning_modules").build();
        }
    }

    public static final class PurchaseOrdersCategories {
        public static final Uri CONTENT_URI = uri("purchase_orders_categories");
    }

    public static final class PurchaseOrdersNavigationItems {
        public static final Uri CONTENT_URI = uri("purchase_orders_navigation_items");
    }

    public static final class PurchaseReceipts {
        public static final Uri CONTENT_URI = uri("purchase_receipts");
    }

    public static final class QuestionsAnsweredCountStates {
        public static final Uri CONTENT_URI = uri("questions_answered_count_states");
    }

    public static final class StudyStrategies {
        public static final Uri CONTENT_URI = uri("study_strategies");
    }

    /**
     * When each model was last synced: asset_type (the model's {@code @Api} path), updated_at (seconds).
     */
    public static final class SyncHistory {
        public static final Uri CONTENT_URI = uri("sync_history");
    }

    public static final class Themes {
        public static final Uri CONTENT_URI = uri("themes");
    }

    public static final class TopicStates {
        public static final Uri CONTENT_URI = uri("topic_states");
    }

    public static final class Topics {
        public static final Uri CONTENT_URI = uri("topics");
    }

    public static final class User {
        /**
         * The holder is User but the segment is users; UserProfileConfigurations (a singular
         * segment), UserProfileStateEntries and UserQuiz below also differ from their segments, so
         * to point a holder at another table, change the string, not the class name.
         */
        public static final Uri CONTENT_URI = uri("users");
    }

    public static final class UserCertifications {
        public static final Uri CONTENT_URI = uri("user_certifications");
    }

    public static final class UserProfileConfigurations {
        public static final Uri CONTENT_URI = uri("user_profile_configuration");
    }

    public static final class UserProfileStateEntries {
        public static final Uri CONTENT_URI = uri("user_profile_states");
    }

    public static final class UserQuiz {
        public static final Uri CONTENT_URI = uri("user_quizzes");
    }

    public static final class UserStates {
        public static final Uri CONTENT_URI = uri("user_states");
    }

    public static final class WebPages {
        public static final Uri CONTENT_URI = uri("web_pages");
    }
}
