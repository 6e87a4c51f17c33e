/*
 * Robolectric tests of SyncUtils against content served by ApiServer. A content sync asked for
 * with syncContent is run by hand through SyncAdapter and checked by counting rows through the
 * ContentResolver. Saved states go up with uploadStates and come back with downloadStates. A gzip
 * reply cut off mid-body must count as a failure. The tests share only the application Context and
 * its resolver, and each one starts ApiServer with its own content.
 */
package com.qualadex.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtilsTest;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import standin.ApiServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SyncUtilsTest {
    /**
     * Robolectric's application, so every query in these tests reaches the app's own content
     * provider.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mContentResolver = mContext.getContentResolver();

    @Test
    public void contentSyncFillsTheDatabaseOverPagesThenTakesChangesAndRemovals() throws Exception {
        // more categories than one page holds (CategoryAsset's limit is 200)
        JsonObject content = JsonParser.parseString(categories(250, "Category")).getAsJsonObject();
        // One flashcard, id 100, linked to attachment 7, so the first sync makes exactly one
        // attachment link row to watch after the second sync.
        content.add("flashcards", JsonParser.parseString("[{\"id\": 100, \"attachment_ids\": [7]}]"));
        ApiServer.start().content(content.toString());
        // The account must exist before syncing, because runRequestedSync looks it up by the
        // sync_account_type string and takes the first one.
        SyncUtils.setupSyncAccount(mContext);

        // syncContent only asks for a sync, which ShadowContentResolver records; runRequestedSync
        // then performs it.
        SyncUtils.syncContent();
        runRequestedSync();
        assertEquals(250, count(DatabaseContract.Categories.CONTENT_URI, null));
        Uri attachmentLinks = DatabaseContract.Flashcards.buildAttachmentsDirUri("100");
        assertEquals(1, count(attachmentLinks, null));

        // The second content holds categories 1 to 249 named "Renamed 1" and onward, and no
        // flashcards. Category 250 must go, the rest must be renamed, and flashcard 100 must be
        // removed.
        ApiServer.start().content(categories(249, "Renamed"));
        SyncUtils.syncContent();
        runRequestedSync();
        assertEquals(249, count(DatabaseContract.Categories.CONTENT_URI, null));
        // The LIKE count proves every remaining row was overwritten, not only that one row
        // disappeared.
        assertEquals(249, count(DatabaseContract.Categories.CONTENT_URI, "name LIKE 'Renamed%'"));
        assertEquals("the removed flashcard's attachment links go with it", 0, count(attachmentLinks, null));
    }

    @Test
    public void savedStateIsUploadedAndDownloadedOnAFreshInstall() {
        // System.nanoTime() makes the address new on each run, so signUp never meets an account
        // made earlier.
        String email = "states" + System.nanoTime() + "@example.org";
        UserAsset user = UserUtilsTest.signUp(email, "password1");
        NoteState note = new NoteState(100, "Flashcard", 0, null, "Kidneys clear creatinine", 1000L, 1000L, false);
        AssetHelper.saveState(mContext, note);

        // A successful upload must mark the note row synced=1.
        assertTrue(upload(user));
        assertEquals(1, count(DatabaseContract.Notes.CONTENT_URI, "synced=1"));

        // a fresh install: nothing kept here, the user signs in again
        for (Uri uri : new Uri[]{DatabaseContract.Notes.CONTENT_URI, DatabaseContract.User.CONTENT_URI, DatabaseContract.SyncHistory.CONTENT_URI}) {
            // Notes, the user row and the sync history are all cleared, so afterwards only the
            // server can supply the note.
            mContentResolver.delete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri), null, null);
        }
        // Clearing the active user and signing in again gives the state a new install starts from.
        UserHelper.setActiveUser(mContext, null);
        assertTrue(UserUtilsTest.signIn(email, "password1").successful);

        // The user passed in is the one loaded for the newly active id after sign-in.
        SyncUtils.downloadStates(mContext, AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)));
        try (Cursor cursor = mContentResolver.query(DatabaseContract.Notes.CONTENT_URI, NoteState.PROJECTION, "synced=1", null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Kidneys clear creatinine", new NoteState(cursor).getContent());
            // Exactly one row: the download brings the note back once, not twice.
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void requestWithoutTheTokenIsRefusedAndTheStateStaysToUpload() {
        UserAsset user = UserUtilsTest.signUp("token" + System.nanoTime() + "@example.org", "password1");
        AssetHelper.saveState(mContext, new NoteState(100, "Flashcard", 0, null, "note", 1000L, 1000L, false));
        // With a null selection, this clears authentication_token on every user row, so the upload
        // is sent without it.
        mContentResolver.update(DatabaseContract.User.CONTENT_URI, UserUtilsTest.values("authentication_token", null), null, null);

        // The user is reloaded from the database so that it carries the cleared token, not the one
        // signUp returned.
        assertFalse(upload(AssetHelper.loadUser(mContext, String.valueOf(user.getId()))));
        // A refused upload must leave the note at synced=0 so that a later upload sends it again.
        assertEquals(1, count(DatabaseContract.Notes.CONTENT_URI, "synced=0"));
    }

    @Test
    public void aProfileValueNotUploadedYetStaysToUpload() {
        UserAsset user = UserUtilsTest.signUp("profile" + System.nanoTime() + "@example.org", "password1");
        UserProfileStateEntry entry = new UserProfileStateEntry();
        entry.setKey("study_goal");
        entry.setValue("10");
        AssetHelper.saveState(mContext, entry);
        // The first value, "10", reaches the server.
        assertTrue(upload(user));

        // changed again while the upload of the second value is in flight
        entry.setValue("20");
        AssetHelper.saveState(mContext, entry);
        // The interceptor answers the next request with an empty user_profile. Before it replies,
        // it saves "30", which models an edit landing while the upload of "20" is under way.
        NetworkClient.getInstance(mContext).setInterceptor(new NetworkClient.Interceptor("{\"user_profile\":{}}") {
            @Override
            public String getMockedResponse() {
                entry.setValue("30");
                AssetHelper.saveState(mContext, entry);
                return super.getMockedResponse();
            }
        });
        assertTrue(upload(user));

        // the next start downloads the states: the server's 10 does not replace it
        SyncUtils.downloadStates(mContext, user);
        // After the download, the row must still hold 30 with synced=0. The upload reply must not
        // mark it synced, and the server's 10 must not overwrite it.
        assertEquals(1, count(DatabaseContract.UserProfileStateEntries.CONTENT_URI, "value='30' AND synced=0"));
    }

    @Test
    public void aReplyWhoseBodyBreaksOffIsAFailure() throws Exception {
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        // try-with-resources closes the stream, which writes the gzip trailer before the bytes are
        // read.
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write(categories(20, "Category").getBytes());
        }
        StandInServer.start().route("web-service.example", ApiServer.ROOT + "cut_off", request -> {
            // Only the first half of the compressed bytes is served, with status 200 and
            // Content-Encoding gzip. The status says success, but decompression runs out of input.
            StandInServer.Reply reply = new StandInServer.Reply(200, "application/json", Arrays.copyOf(gzip.toByteArray(), gzip.size() / 2));
            reply.headers.put("Content-Encoding", "gzip");
            return reply;
        });

        // The client must report failure despite the 200, because the body cannot be read in full.
        assertFalse(new NetworkClient.Builder(mContext).setUrl(SyncUtils.API_URL + "cut_off").buildAndRunSynchronously().successful);
    }

    /** What the system does with the sync asked for: runs it through the app's sync adapter. */
    private void runRequestedSync() {
        // Throws ArrayIndexOutOfBoundsException if no account of this type exists, that is, if
        // setupSyncAccount was never called.
        Account account = AccountManager.get(mContext).getAccountsByType(mContext.getString(R.string.sync_account_type))[0];
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, DatabaseContract.CONTENT_AUTHORITY);
        // Checks that a sync was really asked for, then resets the counter so the next call must
        // see a new request.
        assertTrue(status.syncRequests > 0);
        status.syncRequests = 0;

        SyncResult result = new SyncResult();
        // Runs the sync with the extras that the request carried and no provider client; any error
        // is collected in result.
        new SyncAdapter(mContext, true).onPerformSync(account, status.syncExtras, DatabaseContract.CONTENT_AUTHORITY, null, result);
        assertFalse(result.hasError());
    }

    private boolean upload(UserAsset user) {
        // uploadStates reports through a callback. The AtomicReference holds the outcome across
        // threads, and UserUtilsTest.await blocks until it is set.
        AtomicReference<Boolean> success = new AtomicReference<>();
        SyncUtils.uploadStates(mContext, user, false, success::set);
        return UserUtilsTest.await(success);
    }

    /**
     * Rows matched by selection, or all rows when it is null; try-with-resources closes the
     * cursor.
     */
    private int count(Uri uri, String selection) {
        try (Cursor cursor = mContentResolver.query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Builds {"categories": [...]} with ids 1 to count, a name of the given name plus the id, and
     * number equal to the id. For example, categories(2, "A") gives "A 1" and "A 2"; a count of 0
     * gives an empty array.
     */
    private static String categories(int count, String name) {
        JsonArray categories = new JsonArray();
        for (int id = 1; id <= count; id++) {
            JsonObject category = new JsonObject();
            category.addProperty("id", id);
            category.addProperty("name", name + " " + id);
            category.addProperty("number", id);
            categories.add(category);
        }
        JsonObject content = new JsonObject();
        content.add("categories", categories);
        return content.toString();
    }
}
