/*
 * Runs the app's sync with the server, on the thread that calls it or on one shared background
 * thread. setupSyncAccount makes the single cached account, and it must run before syncContent,
 * which uses that account directly. When the system runs a sync, performSync first uploads the
 * active user's unsynced states and then, unless the sync is upload-only, downloads each CONTENT
 * model in turn. Each model is fetched page by page, and all its database operations are applied
 * in one batch. A sync-history table keeps the server time of each download. Its key is the bare
 * API path for content, or the user id plus the path for a user's states. The sSyncRunning flag is
 * set for as long as performSync runs, and isSyncRunning reads it.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TopicsMigrationHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.mathml.MathmlImage;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatusAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.CertificationAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetsDeckAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.ExamStrategyAsset;
import com.qualadex.android.model.ExhibitAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.FlashcardStatusAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.MnemonicAsset;
import com.qualadex.android.model.MnemonicSubtopicAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.ResponseAssetDeserializer;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.StudyStrategyAsset;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserCertificationAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileState;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.model.WebPageAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

////////////////////////////////////////////////////////////////////////////////////////////////////
/// SyncUtils class
///
/// The sync with the server: the sync account and its syncs (run by the system through SyncAdapter),
/// the content sync of every @Api model, and the upload and download of the user's states.
////////////////////////////////////////////////////////////////////////////////////////////////////
public final class SyncUtils {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Constants
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String API_URL = "https://web-service.example/api/v3/";

    /** Broadcast (local) when a content sync has ended. */
    public static final String ACTION_SYNC_CONTENT_COMPLETED = "com.qualadex.android.action.SYNC_CONTENT_COMPLETED";

    /** The server content the app keeps, in the order it is synced. */
    @SuppressWarnings("unchecked")
    static final Class<? extends BaseAsset>[] CONTENT = new Class[]{AppAsset.class, AnnotationAsset.class, AnswerAsset.class,
            AssetAssociation.class, AttachmentAsset.class, CardAsset.class, CaseAsset.class, CategoryAsset.class,
            CategoryStatusAsset.class, CategoryTypeAsset.class, CertificationAsset.class, ClassificationAsset.class, CrossSellAsset.class,
            DashboardWidgetAsset.class, DashboardWidgetsDeckAsset.class, DeckAsset.class, ExamStrategyAsset.class,
            ExhibitAsset.class, FlashcardAsset.class, FlashcardStatusAsset.class, GroupingAsset.class, HotspotAsset.class,
            ImageAsset.class, LearningModuleAsset.class, MnemonicAsset.class, MnemonicSubtopicAsset.class,
            ModuleSectionAsset.class, MonographAsset.class, NavigationGroupAsset.class, NavigationIconAsset.class,
            NavigationItemAsset.class, ProductAssociation.class, ProductVarAsset.class, ProductVarTypeAsset.class,
            PurchaseOrderAsset.class, PurchaseOrderTypeAsset.class, StudyStrategyAsset.class, ThemeAsset.class,
            TopicAsset.class, UserCertificationAsset.class, UserProfileConfigurationAsset.class, WebPageAsset.class};

    /** The user's own states (the profile states go apart, as one map). */
    @SuppressWarnings("unchecked")
    static final Class<? extends BaseState>[] STATES = new Class[]{FlashcardState.class, CategoryState.class,
            TopicState.class, AssetAssociationState.class, NoteState.class, HighlightState.class, BookmarkState.class,
            UserQuizAsset.class, UserState.class, PurchaseReceiptAsset.class, QuestionsAnsweredCountState.class};

    /**
     * Held in seconds because addPeriodicSync takes its period in seconds: 86400 for a day.
     */
    private static final long SYNC_FREQUENCY = TimeUnit.DAYS.toSeconds(1);
    /**
     * 3600 seconds, the period used for testers and previewers.
     */
    private static final long SYNC_FREQUENCY_PREVIEW = TimeUnit.HOURS.toSeconds(1);

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Static
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static Account sAccount = null;
    /**
     * Atomic because performSync sets and clears it on the sync thread while isSyncRunning may
     * read it from any thread.
     */
    private static final AtomicBoolean sSyncRunning = new AtomicBoolean(false);
    /**
     * Holds one thread, so uploads queued by uploadStates, uploadPurchaseReceipts and
     * uploadUserProfileStates run one at a time, in the order they were submitted.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static final Gson sGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Interfaces
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public interface Callback {
        /**
         * uploadStates posts this to the main looper; success is true only if every state type and
         * the profile map were uploaded or had nothing to send.
         */
        void onFinished(boolean success);
    }

    /**
     * Everything here is static, so no instances are made.
     */
    private SyncUtils() {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Sync account
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Makes the sync account (once) whose syncs the system runs through {@link SyncAdapter}. */
    public static void setupSyncAccount(@NonNull Context context) {
        // The name and type come from resources, so every call builds an Account equal to the one
        // already registered.
        Account account = new Account(context.getString(R.string.sync_account_name), context.getString(R.string.sync_account_type));

        // addAccountExplicitly returns false when the account already exists, so the account is
        // marked syncable only the first time it is created.
        if (AccountManager.get(context).addAccountExplicitly(account, null, null)) {
            Debug.v("account created");
            ContentResolver.setIsSyncable(account, DatabaseContract.CONTENT_AUTHORITY, 1);
        }

        // Cached whether the account was just made or already existed; syncContent and
        // isSyncRunning read it.
        sAccount = account;
    }

    /** Sets the automatic and periodic content syncs for the signed-in user: hourly for testers and previewers. */
    public static void updateSyncLogic(@NonNull Context context, @NonNull UserAsset user) {
        // Makes the account first if this process has not done so yet.
        if (sAccount == null) {
            setupSyncAccount(context);
        }

        // The periodic sync below passes empty extras, so SYNC_EXTRAS_UPLOAD reads false in
        // SyncAdapter and each periodic run is a full sync: upload, then content.
        ContentResolver.setSyncAutomatically(sAccount, DatabaseContract.CONTENT_AUTHORITY, true);
        // A periodic sync with the same account, authority and extras is updated rather than added
        // again, so calling this again after the user's role changes just changes the period, for
        // example from 86400 to 3600.
        ContentResolver.addPeriodicSync(sAccount, DatabaseContract.CONTENT_AUTHORITY, Bundle.EMPTY,
                user.isTester() || user.isPreviewer() ? SYNC_FREQUENCY_PREVIEW : SYNC_FREQUENCY);
    }

    /** Asks the system for a content sync now. */
    public static void syncContent() {
        // A manual, expedited request is run ahead of other pending syncs and without waiting for
        // the periodic schedule; it carries no upload flag, so it is a full sync.
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        // sAccount must already have been set by setupSyncAccount or updateSyncLogic; this method
        // does not set it up.
        ContentResolver.requestSync(sAccount, DatabaseContract.CONTENT_AUTHORITY, extras);
    }

    public static boolean isSyncRunning() {
        // True while performSync runs in this process, or while the system reports a sync active
        // for the account; the second check is skipped when no account is cached.
        return sSyncRunning.get() || (sAccount != null && ContentResolver.isSyncActive(sAccount, DatabaseContract.CONTENT_AUTHORITY));
    }

    /**
     * The work of a sync (SyncAdapter): the user's unsynced states go up, then, unless only an upload was
     * asked for, the content comes down.
     *
     * @return whether every request succeeded
     */
    @WorkerThread
    static boolean performSync(@NonNull Context context, boolean uploadOnly) {
        // Set before any work, so isSyncRunning reports true even during the upload phase.
        sSyncRunning.set(true);

        try {
            // user is null when there is no active user or it cannot be loaded; the upload is then
            // skipped, counting as success, and content is requested without a user.
            UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            boolean success = user == null || uploadStatesSynchronously(context, user, false);

            // A content sync tries every model even after one fails, because &= always evaluates
            // its right side; the result is false if any model failed.
            if (!uploadOnly) {
                for (Class<? extends BaseAsset> type : CONTENT) {
                    success &= syncContent(context, user, type);
                }
                // the settings that the splash read follow the new content; the trial period is billing's, not the content's
                int trialPeriod = App.getInstance(context).getSubscriptionTrialPeriod();
                // The trial period is read before the app settings are destroyed, then set on the
                // fresh instance so the new content does not reset it.
                App.destroy();
                App.getInstance(context).setSubscriptionTrialPeriod(trialPeriod);
                FlashcardStatus.destroy();
                TopicsMigrationHelper.getInstance().init(context);
            }

            return success;
        } finally {
            // Cleared in finally so that an exception cannot leave the flag stuck on.
            sSyncRunning.set(false);

            if (!uploadOnly) {
                // Sent for every content sync, failed ones included, so listeners waiting on the
                // sync always hear back; upload-only syncs send nothing.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SYNC_CONTENT_COMPLETED));
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Content
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Downloads the records of one model, page by page: with deltas only those changed since its last sync
     * (removed ones come as tombstones), else all of them, replacing what is kept.
     */
    @WorkerThread
    private static boolean syncContent(@NonNull Context context, @Nullable UserAsset user, @NonNull Class<? extends BaseAsset> type) {
        // Every CONTENT class must carry @Api; its path, limit, params and deltas flag drive the
        // request below.
        Api api = type.getAnnotation(Api.class);
        ContentResolver contentResolver = context.getContentResolver();
        // Content history is keyed by the bare path, while user-state keys are prefixed with the
        // user id, so the two never collide.
        String historyKey = api.path();
        // Null when the model has no deltas; a stored 0 or a missing row also sends no timestamp,
        // which means a full download.
        Long lastUpdatedAt = api.deltas() ? loadLastUpdatedAt(contentResolver, historyKey) : null;

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (!api.deltas()) {
            // Without deltas the table's delete goes first in the batch, so the table is emptied
            // before the new rows go in; if any request fails, the batch is never applied and the
            // old rows stay.
            operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(newInstance(type).getDatabaseUri())).build());
        }

        // The time comes from the first page only, so records changed while later pages were
        // loading are fetched again on the next sync.
        long time = 0;
        int received = 0;
        ResponseData<? extends BaseAsset> data;
        // Pages are numbered from 1.
        int page = 1;
        do {
            // With path "decks", limit 100, page 2 and no params, the URL is API_URL +
            // "decks?limit=100&page=2".
            Response response = new NetworkClient.Builder(context)
                    .setUrl(API_URL + api.path() + "?limit=" + api.limit() + "&page=" + page + (TextUtils.isEmpty(api.params()) ? "" : "&" + api.params()))
                    .setUserAsset(user)
                    .setLastUpdatedAt(lastUpdatedAt != null && lastUpdatedAt > 0 ? lastUpdatedAt : null)
                    .buildAndRunSynchronously();

            // One failed page abandons the whole model: the operations gathered so far are dropped
            // and no history is saved, so the next sync starts again from the old time.
            if (!response.successful) {
                Debug.w("%s: %s", api.path(), response.status);
                return false;
            }

            if (page == 1) {
                time = response.time;
            }

            data = parse(response.content, type);
            for (BaseAsset asset : data.assets) {
                // Tombstones produce delete operations and all other records produce insert
                // operations; each asset builds its own.
                operations.addAll(asset.isDeleted() ? asset.createDeleteDatabaseOperations() : asset.createInsertDatabaseOperations());
                if (!asset.isDeleted()) {
                    // Images are fetched while paging, before the batch is applied, so they are
                    // kept even if the batch later fails.
                    saveMathmlImages(context, asset);
                }
            }

            // The loop ends on an empty page or once totalRecords have arrived. With totalRecords
            // 250 and limit 100, pages 1 to 3 bring 100, 100 and 50 records, received reaches 250,
            // and the loop stops.
            received += data.assets.size();
            page++;
        } while (!data.assets.isEmpty() && received < data.totalRecords);

        try {
            // All the model's operations go to the provider in a single applyBatch call.
            contentResolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, operations);
        } catch (Exception e) {
            Debug.e(e);
            return false;
        }

        // Saved only after the batch has been applied, so a failed apply leaves the old time and
        // the same changes come again.
        saveLastUpdatedAt(contentResolver, historyKey, time);
        Debug.v("%s: %d records", api.path(), received);

        return true;
    }

    /**
     * Keeps the image of each MathML equation in the asset's content: those not kept yet are rendered by the MathML
     * service. An image that cannot be had leaves its equation as it is.
     */
    @WorkerThread
    private static void saveMathmlImages(@NonNull Context context, @NonNull BaseAsset asset) {
        // Builds a new map from the asset's content values, which is the form that MathmlUtils
        // reads.
        Map<String, Object> content = new HashMap<>();
        for (Map.Entry<String, Object> entry : asset.getContentValues().valueSet()) {
            content.put(entry.getKey(), entry.getValue());
        }
        try {
            for (MathmlImage mathmlImage : MathmlUtils.processContentForMathmlImages(content)) {
                File file = MathmlUtils.getImageFile(context, mathmlImage.name);
                // Images are cached by name, so an equation already rendered costs no request.
                if (file.exists()) {
                    continue;
                }
                Response response = new NetworkClient.Builder(context)
                        .setUrl(MathmlUtils.getMathmlServerUrl("production") + "?mathml=" + mathmlImage.url_content)
                        .buildAndRunSynchronously();
                Debug.v("mathml %s: %d", mathmlImage.name, response.status);
                // Written only if the request succeeded, the body is present and the directory
                // exists or can be made; otherwise the file stays missing and the next sync tries
                // again.
                if (response.successful && response.content != null && (file.getParentFile().isDirectory() || file.getParentFile().mkdirs())) {
                    Files.write(file.toPath(), response.content.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            // A write error stops the remaining equations of this asset, but the content sync goes
            // on.
            Debug.e(e);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// States
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Downloads the user, the user's states changed since their last download, and the profile states. */
    @WorkerThread
    public static void downloadStates(@NonNull Context context, @NonNull UserAsset user) {
        ContentResolver contentResolver = context.getContentResolver();
        String userUid = String.valueOf(user.getId());

        // The user record is fetched first and saved from the first asset in the response.
        Response response = request(context, user, UserAsset.class, NetworkClient.Method.GET, null, null);
        if (response.successful) {
            AssetHelper.saveUser(context, parse(response.content, UserAsset.class).assets.get(0));
        }

        // Tracks the user request and each state type; together with the profile request, it
        // decides whether the user's own history entry is saved at the end.
        boolean success = response.successful;
        for (Class<? extends BaseState> type : STATES) {
            long lastUpdatedAt = getLastUpdateAtForUserStates(context, user, type);
            // A time of 0, meaning never downloaded, sends no timestamp, so the first download
            // fetches every state of that type.
            response = request(context, user, type, NetworkClient.Method.GET, null, lastUpdatedAt > 0 ? lastUpdatedAt : null);
            if (!response.successful) {
                success = false;
                continue;
            }

            for (BaseState state : parse(response.content, type).assets) {
                Uri uri = state.getDatabaseUri();
                // A state is matched by user id and mobile_created_at, not by row id.
                String[] key = {userUid, String.valueOf(state.getMobileCreatedAt())};
                // a local change not uploaded yet wins over the server's copy
                try (Cursor cursor = contentResolver.query(uri, null, "user_id=? AND mobile_created_at=? AND synced=0", key, null)) {
                    if (cursor != null && cursor.getCount() > 0) {
                        continue;
                    }
                }
                // The existing row is deleted and the server copy inserted, so a synced local row
                // is replaced and a new one is added.
                state.setUserId(userUid);
                contentResolver.delete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri), "user_id=? AND mobile_created_at=?", key);
                contentResolver.insert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri), state.getContentValues());
            }
            // Saved per type once its rows are written, using the server's response time; a failed
            // type keeps its old time and is fetched again next time.
            saveLastUpdatedAt(contentResolver, historyKey(user, type), response.time);
        }

        // Profile states are sent with no timestamp, so the whole map is fetched every time.
        response = request(context, user, UserProfileState.class, NetworkClient.Method.GET, null, null);
        if (response.successful) {
            JsonElement profile = JsonParser.parseString(response.content).getAsJsonObject().get("user_profile");
            // A response with no user_profile object is treated as an empty map.
            for (Map.Entry<String, JsonElement> entry : profile == null ? new JsonObject().entrySet() : profile.getAsJsonObject().entrySet()) {
                // a local value not uploaded yet wins over the server's, as with the states
                try (Cursor cursor = contentResolver.query(DatabaseContract.UserProfileStateEntries.CONTENT_URI, null,
                        "user_id=? AND key=? AND synced=0", new String[]{userUid, entry.getKey()}, null)) {
                    if (cursor != null && cursor.getCount() > 0) {
                        continue;
                    }
                }
                ContentValues values = new ContentValues();
                values.put("user_id", userUid);
                values.put("key", entry.getKey());
                // A JSON null is stored as SQL NULL; any other value is stored as its string form.
                values.put("value", entry.getValue().isJsonNull() ? null : entry.getValue().getAsString());
                contentResolver.insert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.UserProfileStateEntries.CONTENT_URI), values);
            }
        }

        // response now holds the profile request, so the user's history entry takes the profile
        // response time, and it is saved only if every request here succeeded.
        if (success && response.successful) {
            saveLastUpdatedAt(contentResolver, historyKey(user, UserAsset.class), response.time);
        }
    }

    /** Uploads the user's unsynced states (all of them when forced), then calls back on the main thread. */
    public static void uploadStates(@NonNull Context context, @NonNull UserAsset user, boolean force, @Nullable Callback callback) {
        // The application context is captured so the queued task holds no reference to the
        // caller's context.
        Context appContext = context.getApplicationContext();

        // Queued behind any earlier upload on the single executor.
        sExecutor.execute(() -> {
            boolean success = uploadStatesSynchronously(appContext, user, force);

            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onFinished(success));
            }
        });
    }

    /** Uploads the active user's unsynced purchase receipts. */
    public static void uploadPurchaseReceipts(@NonNull Context context) {
        Context appContext = context.getApplicationContext();

        sExecutor.execute(() -> {
            UserAsset user = AssetHelper.loadUser(appContext, UserHelper.getActiveUser(appContext));
            if (user != null) {
                // Only the purchase-receipt type is uploaded, and only its unsynced rows.
                uploadStates(appContext, user, PurchaseReceiptAsset.class, false);
            }
        });
    }

    /** Uploads the active user's unsynced profile states, as one map. */
    public static void uploadUserProfileStates(@NonNull Context context) {
        Context appContext = context.getApplicationContext();

        sExecutor.execute(() -> {
            UserAsset user = AssetHelper.loadUser(appContext, UserHelper.getActiveUser(appContext));
            if (user != null) {
                uploadUserProfileStates(appContext, user);
            }
        });
    }

    /** @return when (epoch seconds) the user's states of this type were last downloaded; 0 if never */
    public static long getLastUpdateAtForUserStates(@NonNull Context context, @NonNull UserAsset user, @NonNull Class<? extends Asset> type) {
        // Reads the user-specific key written by downloadStates.
        Long lastUpdatedAt = loadLastUpdatedAt(context.getContentResolver(), historyKey(user, type));
        // A missing history row becomes 0, so callers get a plain number.
        return lastUpdatedAt == null ? 0 : lastUpdatedAt;
    }

    /**
     * Uploads each type in STATES, then the profile map. The single & makes the profile upload run
     * even after a state type has failed, and the result is false if any part failed.
     */
    @WorkerThread
    private static boolean uploadStatesSynchronously(@NonNull Context context, @NonNull UserAsset user, boolean force) {
        boolean success = true;
        for (Class<? extends BaseState> type : STATES) {
            success &= uploadStates(context, user, type, force);
        }
        return success & uploadUserProfileStates(context, user);
    }

    /**
     * Sends one type's rows in a single POST. With force, every row of the user is sent, not just
     * the unsynced ones; on success, the rows sent are marked synced by their _id.
     */
    @WorkerThread
    private static boolean uploadStates(@NonNull Context context, @NonNull UserAsset user, @NonNull Class<? extends BaseState> type, boolean force) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = newInstance(type).getDatabaseUri();
        String[] userUid = {String.valueOf(user.getId())};

        List<BaseState> states = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        try (Cursor cursor = contentResolver.query(uri, null, "user_id=?" + (force ? "" : " AND synced=0"), userUid, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Each state class needs a public constructor that takes a Cursor; without one,
                // the reflective call fails and is rethrown as IllegalStateException.
                BaseState state = type.getConstructor(Cursor.class).newInstance(cursor);
                states.add(state);
                ids.add(String.valueOf(state.getId()));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // With nothing to send, no request is made and the type counts as uploaded.
        if (states.isEmpty()) {
            return true;
        }

        JsonObject body = new JsonObject();
        // The body is one object whose single member is named by the type's API path and holds the
        // array of states, each carrying only its @Expose fields.
        body.add(type.getAnnotation(Api.class).path(), sGson.toJsonTree(states));
        Response response = request(context, user, type, NetworkClient.Method.POST, body.toString(), null);
        if (response.successful) {
            contentResolver.update(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri), synced(),
                    "_id IN (" + TextUtils.join(",", ids) + ")", null);
        }
        Debug.v("%s: %d states, %b", type.getSimpleName(), states.size(), response.successful);

        return response.successful;
    }

    /**
     * Sends every unsynced key and value of the user in one PUT. Keys and values are read as
     * strings from the user_profile_states columns.
     */
    @WorkerThread
    private static boolean uploadUserProfileStates(@NonNull Context context, @NonNull UserAsset user) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DatabaseContract.UserProfileStateEntries.CONTENT_URI;
        String[] userUid = {String.valueOf(user.getId())};

        UserProfileState userProfileState = new UserProfileState();
        userProfileState.user_profile = new HashMap<>();
        try (Cursor cursor = contentResolver.query(uri, new String[]{"user_profile_states.key", "user_profile_states.value"},
                "user_profile_states.user_id=? AND user_profile_states.synced=0", userUid, null)) {
            while (cursor != null && cursor.moveToNext()) {
                userProfileState.user_profile.put(cursor.getString(0), cursor.getString(1));
            }
        }
        // An empty map sends no request and counts as success.
        if (userProfileState.user_profile.isEmpty()) {
            return true;
        }

        Response response = request(context, user, UserProfileState.class, NetworkClient.Method.PUT, sGson.toJson(userProfileState), null);
        if (response.successful) {
            // only the values sent: one changed meanwhile is still to be uploaded
            for (Map.Entry<String, String> entry : userProfileState.user_profile.entrySet()) {
                contentResolver.update(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri), synced(),
                        "user_id=? AND synced=0 AND key=? AND value IS ?", new String[]{userUid[0], entry.getKey(), entry.getValue()});
            }
        }

        return response.successful;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Helpers
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static Response request(@NonNull Context context, @NonNull UserAsset user, @NonNull Class<? extends Asset> type,
                                   @NonNull NetworkClient.Method method, @Nullable String body, @Nullable Long lastUpdatedAt) {
        // The URL is the base plus the type's path, with no paging; a null body is sent as an
        // empty string, and a null lastUpdatedAt sends no timestamp.
        return new NetworkClient.Builder(context)
                .setUrl(API_URL + type.getAnnotation(Api.class).path())
                .setMethod(method)
                .setRequestBody(body == null ? "" : body)
                .setUserAsset(user)
                .setLastUpdatedAt(lastUpdatedAt)
                .buildAndRunSynchronously();
    }

    /**
     * Deserializes a response into ResponseData holding assets of the given type.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Asset> ResponseData<T> parse(String content, Class<T> type) {
        // the monographs' drug names come nested in their data attributes
        JsonElement mapping = type == MonographAsset.class ? JsonParser.parseString("{\"generic_name\": \"data_attributes.generic_name\","
                + " \"trade_names\": \"data_attributes.trade_names\", \"lrc_rating\": \"data_attributes.lrc_rating\"}") : null;

        // A new Gson is built on each call because the registered deserializer carries this call's
        // type and mapping.
        return new GsonBuilder()
                .registerTypeAdapter(ResponseData.class, new ResponseAssetDeserializer(type, mapping))
                .create()
                .fromJson(content, ResponseData.class);
    }

    private static ContentValues synced() {
        ContentValues values = new ContentValues();
        // The boolean is stored as 1, which the queries testing synced=0 then exclude.
        values.put("synced", true);
        return values;
    }

    /** An empty model, to ask it for its table (not every model has a no-argument constructor). */
    public static <T> T newInstance(Class<T> type) {
        // Gson can create an object without calling a constructor, so parsing "{}" gives an
        // instance with default field values.
        return sGson.fromJson("{}", type);
    }

    private static String historyKey(@NonNull UserAsset user, @NonNull Class<? extends Asset> type) {
        // A user with id 42 and the path "flashcard_states" gives the key "42/flashcard_states".
        return user.getId() + "/" + type.getAnnotation(Api.class).path();
    }

    @Nullable
    private static Long loadLastUpdatedAt(@NonNull ContentResolver contentResolver, @NonNull String key) {
        // Only the first matching row is read; with no row, or no cursor, the result is null.
        try (Cursor cursor = contentResolver.query(DatabaseContract.SyncHistory.CONTENT_URI, new String[]{"updated_at"}, "asset_type=?", new String[]{key}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : null;
        }
    }

    private static void saveLastUpdatedAt(@NonNull ContentResolver contentResolver, @NonNull String key, long time) {
        ContentValues values = new ContentValues();
        values.put("asset_type", key);
        values.put("updated_at", time);
        // Written through the sync-adapter form of the URI, as all other writes in this class are.
        contentResolver.insert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.SyncHistory.CONTENT_URI), values);
    }
}
