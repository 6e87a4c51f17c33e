/*
 * Implements a ContentProvider over one SQLite database whose tables are all created from TABLES.
 * Each call turns its URI into a Target: the table, an optional row filter taken from the path,
 * whether the table holds user states, and whether the sync made the call. A query widens its FROM
 * clause with the joins from JOINS whose tables its text names. Inserts and updates stamp state
 * rows with their synced flag, and every write notifies observers of the URI without its query.
 * applyBatch runs a whole batch in one transaction, and a version change drops and recreates every
 * table.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The app's local database: server content (primary key {@code id}) and the user's states (local primary key
 * {@code _id}, with {@code user_id}, {@code synced}, {@code mobile_created_at}, {@code deleted}).
 * Inserts replace the row with the same key. A query joins the tables that its projection, selection or order
 * names (see {@link #JOINS}); {@link DatabaseContractHelper#GROUP_BY} groups it.
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * The file name SQLiteOpenHelper opens in the app's database directory.
     */
    private static final String DATABASE_NAME = "qualadex.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which drops every table
     * and creates them again.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The shared leading columns of a state table. Target tells a state table by its definition
     * starting with this exact text, so a state table must begin with STATE; the trailing ", "
     * joins it to the table's own columns. New rows start with synced and deleted at 0.
     */
    private static final String STATE = "_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, synced INTEGER DEFAULT 0, "
            + "mobile_created_at INTEGER, deleted INTEGER DEFAULT 0, ";

    /** Table name, then its columns. */
    private static final String[][] TABLES = {
            {"annotations", "id INTEGER PRIMARY KEY, body TEXT"},
            {"answers", "id INTEGER PRIMARY KEY, flashcard_id INTEGER, v2_answer_id INTEGER, text TEXT, raw_content TEXT, correct INTEGER, "
                    + "sort_order INTEGER, raw_rationale TEXT, correct_order INTEGER, navigation_item_id INTEGER"},
            {"app_dashboards_dashboard_widgets", "dashboard_widget_id INTEGER UNIQUE"},
            {"apps", "id INTEGER PRIMARY KEY, product_name TEXT, purchase_order_type_name TEXT, default_trial_duration INTEGER, updated_at INTEGER"},
            {"asset_association_states", STATE + "asset_association_id INTEGER, state TEXT, timestamp INTEGER, UNIQUE (user_id, asset_association_id)"},
            {"asset_associations", "id INTEGER PRIMARY KEY, asset_a_id INTEGER, asset_a_type TEXT, asset_a_context TEXT, asset_b_id INTEGER, "
                    + "asset_b_type TEXT, asset_b_context TEXT, button_text TEXT, created_at INTEGER, updated_at INTEGER, sort_order INTEGER"},
            {"attachments", "id INTEGER PRIMARY KEY, name TEXT, url TEXT, large_content_url TEXT, content_content_type TEXT, duration INTEGER, content_meta TEXT"},
            {"attachments_categories", "attachment_id INTEGER, category_id INTEGER, UNIQUE (attachment_id, category_id)"},
            {"bookmarks", STATE + "notable_id INTEGER, notable_type TEXT, context_id INTEGER, context_type TEXT, "
                    + "UNIQUE (user_id, notable_id, notable_type, context_id, context_type)"},
            {"cards", "id INTEGER PRIMARY KEY, deck_id INTEGER, sort_order INTEGER, title TEXT, navigation_item_id INTEGER"},
            {"cases", "id INTEGER PRIMARY KEY, content TEXT, raw_content TEXT, button_text TEXT"},
            {"cases_images", "case_id INTEGER, image_id INTEGER, UNIQUE (case_id, image_id)"},
            {"categories", "id INTEGER PRIMARY KEY, name TEXT, number INTEGER, parent_category_id INTEGER, category_type_id INTEGER, "
                    + "randomize_answers INTEGER, scratchpad_enabled INTEGER, large_image_url TEXT, small_image_url TEXT, published INTEGER"},
            {"categories_mnemonics", "category_id INTEGER, mnemonic_id INTEGER, UNIQUE (category_id, mnemonic_id)"},
            {"categories_web_pages", "category_id INTEGER, web_page_id INTEGER, UNIQUE (category_id, web_page_id)"},
            {"category_states", STATE + "category_id INTEGER, category_status_id INTEGER, number INTEGER, longest_streak INTEGER, "
                    + "UNIQUE (user_id, category_id)"},
            {"category_statuses", "id INTEGER PRIMARY KEY, name TEXT"},
            {"category_types", "id INTEGER PRIMARY KEY, name TEXT, display_name_singular TEXT, display_name_plural TEXT"},
            {"ase_flashcards", "id INTEGER, user_certification_id INTEGER, question_type TEXT, delivery_date TEXT, UNIQUE (user_certification_id, id)"},
            {"certifications", "id INTEGER PRIMARY KEY, name TEXT, category_id INTEGER, certificate_number TEXT, maximum_questions INTEGER, "
                    + "minimum_credits_required INTEGER, questions_per_period INTEGER, lock_out_period INTEGER, days_in_period INTEGER, "
                    + "remedial_delay INTEGER, description_html TEXT, seconds_per_question INTEGER, sort_order INTEGER, is_trial INTEGER"},
            {"classifications", "id INTEGER PRIMARY KEY, name TEXT, display_name TEXT, preferred_purchase_order_id INTEGER"},
            {"cross_sells", "id INTEGER PRIMARY KEY, cta_link TEXT UNIQUE, app_icon_url TEXT, app_promotional_image_url TEXT"},
            {"dashboard_widgets", "id INTEGER PRIMARY KEY, name TEXT, navigation_group_id INTEGER, widget_type TEXT, question_id INTEGER, "
                    + "icon_attachment_id INTEGER, config TEXT"},
            {"dashboard_widgets_decks", "id INTEGER PRIMARY KEY, dashboard_widget_id INTEGER, deck_id INTEGER, sort_order INTEGER"},
            {"decks", "id INTEGER PRIMARY KEY, title TEXT, icon_id INTEGER, deck_type TEXT"},
            {"exam_strategies", "id INTEGER PRIMARY KEY, content TEXT, raw_content TEXT"},
            {"exhibits", "exhibit_item_id INTEGER PRIMARY KEY, name TEXT, exhibit_deleted INTEGER, exhibit_id INTEGER, title TEXT, content TEXT, "
                    + "raw_content TEXT, number INTEGER, exhibit_item_deleted INTEGER"},
            {"flashcard_states", STATE + "flashcard_id INTEGER, category_id INTEGER, flashcard_status_id INTEGER, raw_answer_data TEXT, "
                    + "image_id INTEGER, time_in_seconds INTEGER, image_to_upload INTEGER, correct INTEGER, last_reset_at INTEGER, "
                    + "UNIQUE (user_id, flashcard_id, category_id)"},
            {"flashcard_statuses", "id INTEGER PRIMARY KEY, name TEXT"},
            {"flashcards", "id INTEGER PRIMARY KEY, v2_flashcard_id INTEGER, question TEXT, rationale TEXT, case_id INTEGER, case_order INTEGER, "
                    + "question_type TEXT, blank_text_columns TEXT, exhibit_id INTEGER, seconds_per_question_delta INTEGER"},
            {"flashcards_attachments", "flashcard_id INTEGER, attachment_id INTEGER, UNIQUE (flashcard_id, attachment_id)"},
            {"flashcards_images", "flashcard_id INTEGER, image_id INTEGER, UNIQUE (flashcard_id, image_id)"},
            {"flashcards_mnemonics", "flashcard_id INTEGER, mnemonic_id INTEGER, UNIQUE (flashcard_id, mnemonic_id)"},
            {"groupings", "id INTEGER PRIMARY KEY, name TEXT, grouping_type TEXT, created_at INTEGER, updated_at INTEGER"},
            {"highlights", STATE + "highlight_text TEXT, occurrence INTEGER, section_id TEXT, resource_id INTEGER, resource_type TEXT"},
            {"hotspots", "id INTEGER PRIMARY KEY, v3_flashcard_id INTEGER, image_id INTEGER, x1 REAL, y1 REAL, x2 REAL, y2 REAL, width REAL"},
            {"images", "id INTEGER PRIMARY KEY, name TEXT, number TEXT, url TEXT"},
            {"learning_modules", "id INTEGER PRIMARY KEY, title TEXT, description TEXT, additional_information_html TEXT, "
                    + "completion_page_html TEXT, learning_module_type TEXT, featured_attachment_id INTEGER, created_at INTEGER, updated_at INTEGER"},
            {"mnemonic_subtopics", "id INTEGER PRIMARY KEY, number TEXT, title TEXT, raw_content TEXT, mnemonic_id INTEGER"},
            {"mnemonics", "id INTEGER PRIMARY KEY, number TEXT, mnemonic_type_id INTEGER, title TEXT, text TEXT, raw_content TEXT"},
            {"mnemonics_images", "mnemonic_id INTEGER, image_id INTEGER, UNIQUE (mnemonic_id, image_id)"},
            {"module_sections", "id INTEGER PRIMARY KEY, title TEXT, description TEXT, completion_page_html TEXT, learning_module_id INTEGER, "
                    + "sort_order INTEGER, created_at INTEGER, updated_at INTEGER"},
            {"monograph_drug_names", "name TEXT, monograph_id INTEGER, UNIQUE (name, monograph_id)"},
            {"monographs", "id INTEGER PRIMARY KEY, publisher_id TEXT, description TEXT, publisher_last_updated_at INTEGER, updated_at INTEGER, "
                    + "data_attributes TEXT, generic_name TEXT, trade_names TEXT, lrc_rating TEXT"},
            {"monographs_categories", "monograph_id INTEGER, category_id INTEGER, UNIQUE (monograph_id, category_id)"},
            {"navigation_groups", "id INTEGER PRIMARY KEY, name TEXT, created_at INTEGER, updated_at INTEGER"},
            {"navigation_icons", "id INTEGER PRIMARY KEY, filename TEXT, url TEXT, created_at INTEGER, updated_at INTEGER"},
            {"navigation_items", "id INTEGER PRIMARY KEY, name TEXT, active_name TEXT, navigation_icon_id INTEGER, active_navigation_icon_id INTEGER, "
                    + "resource_id INTEGER, navigation_destination TEXT, navigation_group_id INTEGER, sort_order INTEGER, created_at INTEGER, "
                    + "updated_at INTEGER, theme_color_key TEXT"},
            {"notes", STATE + "notable_id INTEGER, notable_type TEXT, context_id INTEGER, context_type TEXT, content TEXT, created_at INTEGER, "
                    + "updated_at INTEGER, UNIQUE (user_id, notable_id, notable_type, context_id, context_type)"},
            {"product_associations", "id INTEGER PRIMARY KEY, category_id INTEGER, asset_id INTEGER, asset_type TEXT, sort_order INTEGER, "
                    + "visibility INTEGER, created_at INTEGER, updated_at INTEGER"},
            {"product_var_types", "id INTEGER PRIMARY KEY, key TEXT"},
            {"product_vars", "id INTEGER PRIMARY KEY, product_var_type_id INTEGER, value TEXT"},
            {"purchase_order_types", "id INTEGER PRIMARY KEY, name TEXT"},
            {"purchase_orders", "id INTEGER PRIMARY KEY, app_id INTEGER, name TEXT, description TEXT, google_product_id TEXT, sort_order INTEGER, "
                    + "tagline TEXT, background_color_red INTEGER, background_color_green INTEGER, background_color_blue INTEGER, "
                    + "background_color_alpha REAL, number_of_questions INTEGER, number_of_quizzes INTEGER, purchase_order_type_id INTEGER, "
                    + "parent_id INTEGER, is_free INTEGER, tagline_html TEXT, description_html TEXT, upgrade_image_url TEXT, "
                    + "show_on_mobile INTEGER, user_classification TEXT"},
            {"purchase_orders_attachments", "purchase_order_id INTEGER, attachment_id INTEGER, UNIQUE (purchase_order_id, attachment_id)"},
            {"purchase_orders_categories", "purchase_order_id INTEGER, category_id INTEGER, UNIQUE (purchase_order_id, category_id)"},
            {"purchase_orders_features", "purchase_order_id INTEGER, feature TEXT, UNIQUE (purchase_order_id, feature)"},
            {"purchase_orders_learning_modules", "purchase_order_id INTEGER, learning_module_id INTEGER, UNIQUE (purchase_order_id, learning_module_id)"},
            {"purchase_orders_navigation_items", "purchase_order_id INTEGER, navigation_item_id INTEGER, UNIQUE (purchase_order_id, navigation_item_id)"},
            {"purchase_receipts", STATE + "purchase_order_id INTEGER, platform TEXT, platform_receipt TEXT, payment_method TEXT, "
                    + "purchased_price REAL, purchased_currency TEXT, purchased_at INTEGER, trial_mode INTEGER, starts_at INTEGER, "
                    + "expires_at INTEGER, subscription_data TEXT, auto_renew INTEGER, UNIQUE (user_id, purchase_order_id, platform_receipt)"},
            {"questions_answered_count_states", STATE + "date TEXT, count INTEGER, UNIQUE (user_id, date)"},
            {"study_strategies", "id INTEGER PRIMARY KEY, content TEXT, raw_content TEXT"},
            {"sync_history", "asset_type TEXT PRIMARY KEY, updated_at INTEGER"},
            {"themes", "id INTEGER PRIMARY KEY, name TEXT, content_css TEXT"},
            {"topic_states", STATE + "topic_id INTEGER, status TEXT, created_at INTEGER, updated_at INTEGER, UNIQUE (user_id, topic_id)"},
            {"topics", "id INTEGER PRIMARY KEY, parent_id INTEGER, title TEXT, content TEXT, sort_order INTEGER, path TEXT, topic_type TEXT, "
                    + "created_at INTEGER, updated_at INTEGER"},
            {"user_certifications", "id INTEGER PRIMARY KEY, certification_id INTEGER, number_of_earned_credits INTEGER, user_certification_state INTEGER"},
            {"user_profile_configuration", "id INTEGER PRIMARY KEY, classification_id INTEGER, user_profile_column_name TEXT, display_name TEXT, "
                    + "sort_order INTEGER, data_type TEXT"},
            {"user_profile_states", STATE + "key TEXT, value TEXT, UNIQUE (user_id, key)"},
            {"user_quizzes", STATE + "quiz_id INTEGER, quiz_name TEXT, category_id INTEGER, review_after_finish INTEGER, UNIQUE (user_id, quiz_id)"},
            {"user_states", STATE + "longest_streak INTEGER, UNIQUE (user_id)"},
            {"users", "id INTEGER PRIMARY KEY, email TEXT, authentication_token TEXT, facebook_authentication_token TEXT, first_name TEXT, "
                    + "phone TEXT, classification TEXT, last_forced_mobile_data_reset_at INTEGER, tester INTEGER, previewer INTEGER, "
                    + "ab_test_opt_out INTEGER"},
            {"web_pages", "id INTEGER PRIMARY KEY, title TEXT, content TEXT"},
    };

    /**
     * Per queried table: a table (or alias) that the query may name, and the join that brings it in, in join order.
     */
    private static final String[][] JOINS = {
            {"categories", "navigation_items", "LEFT JOIN navigation_items ON navigation_items.resource_id = categories.category_type_id"},
            {"categories_mnemonics", "mnemonics", "JOIN mnemonics ON mnemonics.id = categories_mnemonics.mnemonic_id"},
            {"categories_mnemonics", "categories", "JOIN categories ON categories.id = categories_mnemonics.category_id"},
            {"dashboard_widgets", "app_dashboards_dashboard_widgets", "JOIN app_dashboards_dashboard_widgets"
                    + " ON app_dashboards_dashboard_widgets.dashboard_widget_id = dashboard_widgets.id"},
            {"decks", "dashboard_widgets_decks", "JOIN dashboard_widgets_decks ON dashboard_widgets_decks.deck_id = decks.id"},
            {"decks", "attachments", "LEFT JOIN attachments ON attachments.id = decks.icon_id"},
            {"flashcards", "asset_associations", "JOIN asset_associations ON asset_associations.asset_b_id = flashcards.id"
                    + " AND asset_associations.asset_b_type = 'Flashcard'"},
            {"flashcard_states", "images", "LEFT JOIN images ON images.id = flashcard_states.image_id"},
            {"groupings", "asset_associations", "JOIN asset_associations ON asset_associations.asset_b_id = groupings.id"
                    + " AND asset_associations.asset_b_type = 'Grouping'"},
            {"learning_modules", "asset_associations", "LEFT JOIN asset_associations ON asset_associations.asset_a_id = learning_modules.id"
                    + " AND asset_associations.asset_a_type = 'LearningModule'"},
            {"learning_modules", "asset_association_states", "LEFT JOIN asset_association_states"
                    + " ON asset_association_states.asset_association_id = asset_associations.id AND asset_association_states.user_id IS :user"},
            {"product_vars", "product_var_types", "JOIN product_var_types ON product_var_types.id = product_vars.product_var_type_id"},
            {"purchase_orders", "purchase_order_types", "LEFT JOIN purchase_order_types ON purchase_order_types.id = purchase_orders.purchase_order_type_id"},
            {"purchase_receipts", "purchase_orders", "JOIN purchase_orders ON purchase_orders.id = purchase_receipts.purchase_order_id"},
            {"purchase_receipts", "purchase_order_types", "LEFT JOIN purchase_order_types ON purchase_order_types.id = purchase_orders.purchase_order_type_id"},
            {"topics", "asset_associations", "JOIN asset_associations ON asset_associations.asset_b_id = topics.id"
                    + " AND asset_associations.asset_b_type = 'Topic'"},
            {"user_profile_states", "user_profile_configuration", "LEFT JOIN user_profile_configuration"
                    + " ON user_profile_configuration.user_profile_column_name = user_profile_states.key"},
            {"user_profile_states", "classifications", "LEFT JOIN classifications ON classifications.id = user_profile_configuration.classification_id"},
            {"user_quizzes", "category_states", "LEFT JOIN category_states ON category_states.category_id = user_quizzes.category_id"
                    + " AND category_states.user_id = user_quizzes.user_id"},
    };

    /**
     * SQLiteOpenHelper opens or creates the database only on the first getReadableDatabase or
     * getWritableDatabase call, so creating the helper in onCreate does no disk work.
     */
    private DatabaseHelper mDatabaseHelper;

    @Override
    public boolean onCreate() {
        mDatabaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // The provider declares no MIME types; getType returns null for every URI.
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        // Target throws IllegalArgumentException for a table not in TABLES, before any SQL is
        // built.
        Target target = new Target(uri, selection);
        // The text searched for table names: the projection, the selection and the sort order. A
        // null selection or order adds the word "null", which names no table. For example, the
        // order "app_dashboards_dashboard_widgets.rowid" names the table joined to
        // dashboard_widgets.
        String named = TextUtils.join(",", projection == null ? new String[0] : projection) + " " + selection + " " + sortOrder;
        // The FROM clause starts as the bare table; each join is inserted right after the table's
        // name.
        StringBuilder from = new StringBuilder(target.table);
        // a joined state table holds the signed-in user's rows only
        String user = UserHelper.getActiveUser(getContext());
        // last join first, so that a join naming an earlier one's table brings that one in too
        for (int i = JOINS.length - 1; i >= 0; i--) {
            String[] join = JOINS[i];
            // Only joins listed under the queried table are tried. The pattern needs a word
            // boundary before the name and a dot after it, so "purchase_order_types." does not
            // count as naming purchase_orders, and a column name without a table prefix brings in
            // no join.
            if (join[0].equals(target.table) && Pattern.compile("\\b" + join[1] + "\\.").matcher(named).find()) {
                // Because the loop runs backwards and each join is inserted before those already
                // placed, the clause ends up in JOINS order. For purchase_receipts naming only
                // purchase_order_types.name, the LEFT JOIN goes in first; its text names
                // purchase_orders, so the JOIN of purchase_orders is then inserted before it.
                // :user becomes the quoted active user id, or NULL when no one is signed in, so
                // "IS NULL" matches only rows whose user_id is null.
                from.insert(target.table.length(), " " + join[2].replace(":user", user == null ? "NULL" : DatabaseUtils.sqlEscapeString(user)));
                // Adding the join's own text lets earlier entries match tables that only a join
                // mentions: for learning_modules, the asset_association_states join names
                // asset_associations.id, which brings in the asset_associations join ahead of it.
                named += " " + join[2];
            }
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The whole FROM text, joins included, is given as the tables, so the projection and
        // selection can name any joined table's columns.
        builder.setTables(from.toString());
        // The selection is Target's, which includes any row filter from the path. GROUP BY comes
        // from the URI's group_by query parameter, and no HAVING clause is used.
        Cursor cursor = builder.query(mDatabaseHelper.getReadableDatabase(), projection, target.selection, selectionArgs,
                uri.getQueryParameter(DatabaseContractHelper.GROUP_BY), null, sortOrder);
        // The cursor is registered for change notifications on the queried URI, so observers of
        // the cursor can learn when that data changes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Insert takes no selection, so Target is built with null; a row key in the path is
        // ignored.
        Target target = new Target(uri, null);
        // With CONFLICT_REPLACE, a row that collides on the primary key or on any UNIQUE
        // constraint is deleted and the new one inserted. For a state table this gives the row a
        // new _id unless the values carry one.
        long rowId = mDatabaseHelper.getWritableDatabase().insertWithOnConflict(target.table, null,
                target.withSynced(values), SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(target, uri);
        // The returned URI is the bare table URI with the row id appended, so the sync query
        // parameter and any child path are dropped. For a state table the row id is _id; for a
        // table with an INTEGER PRIMARY KEY it is that key.
        return ContentUris.withAppendedId(DatabaseContract.BASE_CONTENT_URI.buildUpon().appendPath(target.table).build(), rowId);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        Target target = new Target(uri, selection);
        // Rows are removed outright. With an empty selection and a one-segment URI, SQLite deletes
        // every row of the table; for example, URI "flashcards" with no selection empties
        // flashcards.
        int count = mDatabaseHelper.getWritableDatabase().delete(target.table, target.selection, selectionArgs);
        notifyChange(target, uri);
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        Target target = new Target(uri, selection);
        // Updates get the same synced stamp as inserts, so a user's edit of a state row marks it
        // as not yet synced again.
        int count = mDatabaseHelper.getWritableDatabase().update(target.table, target.withSynced(values), target.selection, selectionArgs);
        notifyChange(target, uri);
        return count;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // getWritableDatabase returns the same open database each time, so the insert, update and
        // delete calls below run inside this transaction.
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // super.applyBatch applies the operations in order through this provider. If any
            // operation throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // whole batch back.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The query is cleared so observers registered on the plain URI hear the change; for example,
     * a write to flashcards?caller_is_syncadapter=true notifies flashcards. The sync flag is
     * raised only when the user, not the sync, changed a state row.
     */
    private void notifyChange(Target target, Uri uri) {
        getContext().getContentResolver().notifyChange(uri.buildUpon().clearQuery().build(), null, target.isState && !target.fromSync);
    }

    /**
     * The table and row selection that a URI names.
     */
    private static final class Target {
        final String table;
        final String selection;
        final boolean isState;
        final boolean fromSync;

        /**
         * Parses the URI path into a table and a row selection, then checks the table against
         * TABLES.
         */
        Target(Uri uri, String selection) {
            List<String> segments = uri.getPathSegments();
            // The first path segment is the table; a URI with no path segments throws
            // IndexOutOfBoundsException here.
            String table = segments.get(0);
            String rowSelection = null;
            if (segments.size() == 2) {
                // Two segments are table/key. The key column is id, except for
                // monograph_drug_names, which has no id and is keyed by name. The value is quoted:
                // flashcards/42 selects id = '42'.
                rowSelection = ("monograph_drug_names".equals(table) ? "name" : "id") + " = " + DatabaseUtils.sqlEscapeString(segments.get(1));
            } else if (segments.size() == 3 && "ase_flashcards".equals(table)) {
                // ase_flashcards has no single key; its rows are unique by (user_certification_id,
                // id), so ase_flashcards/3/9 selects user_certification_id = '3' AND id = '9'.
                rowSelection = "user_certification_id = " + DatabaseUtils.sqlEscapeString(segments.get(1))
                        + " AND id = " + DatabaseUtils.sqlEscapeString(segments.get(2));
            } else if (segments.size() == 3) {
                // Three segments are parent/id/child and name the link table parent_child. For
                // flashcards/7/images the table is flashcards_images, and "flashcards" loses its
                // final s, giving flashcards_images.flashcard_id = '7'.
                table = table + "_" + segments.get(2);
                // the parent's rows only: categories/5/mnemonics is categories_mnemonics.category_id = 5
                rowSelection = table + "." + segments.get(0).replaceAll("ies$", "y").replaceAll("s$", "") + "_id = "
                        + DatabaseUtils.sqlEscapeString(segments.get(1));
            }
            // The composed name must also be in TABLES; flashcards/7/images works only because
            // flashcards_images is defined. A name listed twice in TABLES would take the flag of
            // its last definition.
            boolean known = false;
            boolean state = false;
            for (String[] definition : TABLES) {
                if (definition[0].equals(table)) {
                    known = true;
                    // A table holds user states when its column definition starts with STATE.
                    state = definition[1].startsWith(STATE);
                }
            }
            if (!known) {
                throw new IllegalArgumentException("Unknown uri: " + uri);
            }
            this.table = table;
            this.isState = state;
            // The sync marks its calls with the caller_is_syncadapter=true query parameter; any
            // other value or no parameter counts as the user's own call.
            this.fromSync = DatabaseContractHelper.isUriCalledFromSyncAdapter(uri);
            // The path's row filter stands alone when the caller gives no selection; otherwise the
            // caller's selection is wrapped in parentheses, so an OR inside it cannot escape the
            // filter: id = '5' AND (a = 1 OR b = 2).
            this.selection = rowSelection == null ? selection
                    : TextUtils.isEmpty(selection) ? rowSelection : rowSelection + " AND (" + selection + ")";
        }

        /** A user's own write of a state row is not synced yet; the sync's writes are. */
        ContentValues withSynced(ContentValues values) {
            // The values are copied so the caller's ContentValues is left unchanged; the boolean
            // is stored as 1 for a sync write and 0 for a user write. Server tables and null
            // values pass through untouched.
            if (isState && values != null) {
                values = new ContentValues(values);
                values.put("synced", fromSync);
            }
            return values;
        }
    }

    /**
     * Opens the database file and builds or rebuilds its tables from TABLES.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not yet exist, and creates every table in
            // TABLES order.
            Debug.v();
            for (String[] table : TABLES) {
                // Each definition becomes one statement, for example CREATE TABLE images (id
                // INTEGER PRIMARY KEY, name TEXT, number TEXT, url TEXT).
                db.execSQL("CREATE TABLE " + table[0] + " (" + table[1] + ")");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (String[] table : TABLES) {
                // IF EXISTS keeps the upgrade going when a table is absent from the old file.
                // Every row is discarded, including state rows with synced still 0.
                db.execSQL("DROP TABLE IF EXISTS " + table[0]);
            }
            // The tables are recreated empty from the current TABLES definitions.
            onCreate(db);
        }
    }
}
