/*
 * Checks AssetHelper and the app's content provider under Robolectric, with user 7 active. Server
 * JSON is written through each model's insert operations, while receipts and user states are
 * written through saveState. The tests check the helpers' loads for order, ownership, expiry,
 * trial mode, per-user scoping and deletion flags. Later tests also run updates, deletes and
 * joined queries through the provider's URIs, and read App's product-var flags, which App.destroy
 * resets so that they are loaded again.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetHelperTest {

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        // States and counts below are stored for, and loaded as, the active user; switching to 8
        // shows that rows stay with their user.
        UserHelper.setActiveUser(mContext, "7");
    }

    /** Writes server JSON records as the sync does: the models' insert operations in one batch. */
    private <T extends BaseAsset> T sync(Class<T> assetClass, String json) throws Exception {
        // applyBatch runs all of the asset's insert operations in one batch, so a record and its
        // related rows, such as those from navigation_item_ids, are written together.
        T asset = AssetFactory.createAssetFromResponse(assetClass, json);
        mResolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, asset.createInsertDatabaseOperations());
        return asset;
    }

    private void purchaseOrders() throws Exception {
        // Both orders belong to type 1, Subscription. Order 10 sells item 2 and order 11 sells
        // item 3, which the navigation test relies on.
        sync(com.qualadex.android.model.PurchaseOrderTypeAsset.class, "{\"id\":1,\"name\":\"Subscription\"}");
        sync(PurchaseOrderAsset.class, "{\"id\":10,\"name\":\"Monthly\",\"purchase_order_type_id\":1,\"order\":1,\"navigation_item_ids\":[2]}");
        sync(PurchaseOrderAsset.class, "{\"id\":11,\"name\":\"Yearly\",\"purchase_order_type_id\":1,\"order\":2,\"navigation_item_ids\":[3]}");
    }

    private void receipt(int purchaseOrderId, long expiresAt, boolean trial) {
        PurchaseReceiptAsset receipt = new PurchaseReceiptAsset();
        receipt.setPurchaseOrderId(purchaseOrderId);
        receipt.setPlatformReceipt("token-" + purchaseOrderId);
        // expiresAt is in milliseconds, matching the System.currentTimeMillis offsets the tests
        // pass in.
        receipt.setExpiresAt(expiresAt);
        receipt.setTrialMode(trial);
        AssetHelper.saveState(mContext, receipt);
    }

    @Test
    public void navigationItemsOfAGroupComeBackInOrderWithOwnership() throws Exception {
        // Items are synced out of id order; they must come back sorted by their order field, not
        // by id.
        sync(NavigationItemAsset.class, "{\"id\":3,\"name\":\"Quiz\",\"navigation_group_id\":1,\"order\":1}");
        sync(NavigationItemAsset.class, "{\"id\":1,\"name\":\"Home\",\"navigation_group_id\":1,\"order\":2}");
        sync(NavigationItemAsset.class, "{\"id\":2,\"name\":\"Exams\",\"navigation_group_id\":1,\"order\":3}");
        sync(NavigationItemAsset.class, "{\"id\":4,\"name\":\"Notes\",\"navigation_group_id\":1,\"order\":4}");
        // Item 5 is in group 2, so it stays out of group 1's result.
        sync(NavigationItemAsset.class, "{\"id\":5,\"name\":\"Other\",\"navigation_group_id\":2,\"order\":0}");
        purchaseOrders();
        // Only order 11 has a receipt, valid for one more minute, so item 3 is owned and item 2,
        // sold only by order 10, is not.
        receipt(11, System.currentTimeMillis() + 60_000, false);

        // Item 4 is in the list passed to leave out, which is why four group 1 items yield three:
        // Quiz (3), Home (1) and Exams (2).
        ArrayList<NavigationItemAsset> items = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(mContext, 1, Collections.singletonList(4));

        assertEquals(3, items.size());
        assertEquals("Quiz", items.get(0).getName());
        assertTrue("owned through purchase order 11", items.get(0).isPurchased());
        // Home, item 1, is sold by no purchase order and so counts as purchased.
        assertTrue("sold by no purchase order", items.get(1).isPurchased());
        assertFalse("sold only by purchase order 10, not owned", items.get(2).isPurchased());
    }

    @Test
    public void purchaseOrdersOwnedAreThoseWithACurrentReceipt() throws Exception {
        purchaseOrders();
        long now = System.currentTimeMillis();
        // Order 10's receipt expired a minute ago, while order 11's is a trial that stays valid
        // for another minute.
        receipt(10, now - 60_000, false);
        receipt(11, now + 60_000, true);

        // With the trials flag on and expired receipts left out, only order 11 remains, with its
        // receipt attached.
        List<PurchaseOrderAsset> owned = AssetHelper.loadPurchaseOrdersOwned(mContext, "Subscription", false, true, false, false, false);
        assertEquals(1, owned.size());
        assertEquals(11, owned.get(0).getId());
        assertEquals("Yearly", owned.get(0).getName());
        assertTrue(owned.get(0).getPurchaseReceipt().isTrialMode());

        assertTrue("trials left out", AssetHelper.loadPurchaseOrdersOwned(mContext, "Subscription", false, false, false, false, false).isEmpty());
        // Also turning on the flag after it takes in expired receipts, so both orders count.
        assertEquals("expired ones too", 2, AssetHelper.loadPurchaseOrdersOwned(mContext, "Subscription", false, true, true, false, false).size());
        // A type name with no orders gives an empty list.
        assertTrue("other type", AssetHelper.loadPurchaseOrdersOwned(mContext, "Tiered Pricing", false, true, true, false, false).isEmpty());
    }

    @Test
    public void statesSavedWithSaveStateLoadBackUntilDeleted() throws Exception {
        TopicAsset topic = sync(TopicAsset.class, "{\"id\":5,\"title\":\"Cardiology\"}");

        assertNull(AssetHelper.loadNoteState(mContext, topic, null));
        NoteState note = AssetHelper.createNoteState(topic, null, "first");
        // The second save of the same object writes over its own row instead of adding another, as
        // the row count below shows.
        AssetHelper.saveState(mContext, note);
        note.setContent("second");
        AssetHelper.saveState(mContext, note);

        NoteState loaded = AssetHelper.loadNoteState(mContext, topic, null);
        assertEquals("second", loaded.getContent());
        assertEquals("Topic", loaded.getNotableType());
        try (Cursor cursor = mResolver.query(DatabaseContract.Notes.CONTENT_URI, new String[]{"user_id", "synced"}, null, null, null)) {
            assertEquals("saved over its own row", 1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("7", cursor.getString(0));
            // A save from the app leaves synced at 0, which marks the row for upload.
            assertEquals("to be uploaded", 0, cursor.getInt(1));
        }

        // The same values inserted through a URI marked as coming from the sync adapter are stored
        // with synced 1, so the provider sets that column according to who writes.
        mResolver.insert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Notes.CONTENT_URI), loaded.getContentValues());
        try (Cursor cursor = mResolver.query(DatabaseContract.Notes.CONTENT_URI, new String[]{"synced"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("written by the sync", 1, cursor.getInt(0));
        }

        // Deleting is a flag on the state: after saving a state marked deleted, loadNoteState
        // returns null.
        loaded.setDeleted(true);
        AssetHelper.saveState(mContext, loaded);
        assertNull(AssetHelper.loadNoteState(mContext, topic, null));

        // With no row, loadBookmarkState returns a state marked deleted rather than null.
        assertTrue("no bookmark yet", AssetHelper.loadBookmarkState(mContext, topic, null).isDeleted());
        // Passing false leaves the bookmark not deleted, as the next check shows.
        AssetHelper.updateBookmarkState(mContext, topic, null, false);
        BookmarkState bookmark = AssetHelper.loadBookmarkState(mContext, topic, null);
        assertFalse(bookmark.isDeleted());
        // Two answers for user 7, then one for user 8; back as user 7, today's count is 2, so
        // counts are kept per user and keyed by the formatted date.
        AssetHelper.countQuestionAnswered(mContext);
        AssetHelper.countQuestionAnswered(mContext);
        UserHelper.setActiveUser(mContext, "8");
        assertTrue("another user's bookmark", AssetHelper.loadBookmarkState(mContext, topic, null).isDeleted());
        AssetHelper.countQuestionAnswered(mContext);
        UserHelper.setActiveUser(mContext, "7");
        assertEquals("the signed-in user's count", Collections.singletonMap(QuestionsAnsweredCountState.getFormattedDate(Calendar.getInstance()), 2),
                AssetHelper.loadQuestionsAnsweredCounts(mContext, null));
    }

    @Test
    public void userSavedLoadsBackForTheActiveUid() {
        UserAsset user = AssetFactory.createAssetFromResponse(UserAsset.class,
                "{\"id\":7,\"email\":\"ann@example.com\",\"authentication_token\":\"tok\",\"classification\":\"RN\",\"tester\":true}");
        // Saving the same user twice updates one record, and the phone set between the saves is
        // what loads back.
        AssetHelper.saveUser(mContext, user);
        user.setPhone("555-0100");
        AssetHelper.saveUser(mContext, user);

        UserAsset loaded = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        assertEquals("ann@example.com", loaded.getEmail());
        assertEquals("tok", loaded.getAuthenticationToken());
        assertEquals("555-0100", loaded.getPhone());
        assertTrue(loaded.isTester());
        // A null uid, as when signed out, loads no user.
        assertNull("signed out", AssetHelper.loadUser(mContext, null));
    }

    @Test
    public void updateAndDeleteThroughTheProvider() throws Exception {
        TopicAsset topic = sync(TopicAsset.class, "{\"id\":5,\"title\":\"Old\",\"parent_id\":0}");
        sync(TopicAsset.class, "{\"id\":6,\"title\":\"Child\",\"parent_id\":5,\"order\":1}");
        // Topic 6 is synced twice, and the second insert replaces the first row.
        sync(TopicAsset.class, "{\"id\":6,\"title\":\"Child again\",\"parent_id\":5,\"order\":1}");

        ContentValues values = new ContentValues();
        values.put("title", "New");
        // update returns the number of rows changed, here only the row with id 5.
        assertEquals(1, mResolver.update(DatabaseContract.Topics.CONTENT_URI, values, "id=?", new String[]{"5"}));
        ArrayList<TopicAsset> children = AssetHelper.loadTopicAssetSubtopics(mContext, 5);
        assertEquals("an insert of the same id replaces the row", 1, children.size());
        assertEquals("Child again", children.get(0).getTitle());

        // Topic 5's delete operations remove it but leave its child, topic 6, as the only row.
        ArrayList<ContentProviderOperation> delete = topic.createDeleteDatabaseOperations();
        mResolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, delete);
        try (Cursor cursor = mResolver.query(DatabaseContract.Topics.CONTENT_URI, new String[]{"id", "title"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(6, cursor.getInt(0));
        }

        sync(com.qualadex.android.model.CertificationAsset.class, "{\"id\":9,\"name\":\"Cert\"}");
        // An item URI deletes only the row with that id.
        assertEquals("delete by item uri", 1, mResolver.delete(DatabaseContract.Certifications.buildCertificationUri("9"), null, null));

        sync(com.qualadex.android.model.MnemonicAsset.class, "{\"id\":1,\"title\":\"A\",\"category_ids\":[1,2]}");
        sync(com.qualadex.android.model.MnemonicAsset.class, "{\"id\":2,\"title\":\"B\",\"category_ids\":[2]}");
        // Both mnemonics link to category 2, so its mnemonics URI joins to two rows. Category 1
        // links only mnemonic 1, so deleting through its URI removes one row.
        try (Cursor cursor = mResolver.query(DatabaseContract.Categories.buildMnemonicsDirUri("2"), new String[]{"mnemonics.title"}, null, null, null)) {
            assertEquals("one category's mnemonics", 2, cursor.getCount());
        }
        assertEquals("delete by parent uri", 1, mResolver.delete(DatabaseContract.Categories.buildMnemonicsDirUri("1"), null, null));

        // a module's one item, viewed by this user and by another on the device
        sync(com.qualadex.android.model.LearningModuleAsset.class, "{\"id\":3,\"title\":\"Module\"}");
        values = new ContentValues();
        values.put("id", 40);
        values.put("asset_a_id", 3);
        values.put("asset_a_type", "LearningModule");
        // Association 40 ties the module to one item, and both users then mark that item viewed.
        mResolver.insert(DatabaseContract.AssetAssociations.CONTENT_URI, values);
        for (String user : new String[]{"7", "8"}) {
            values = new ContentValues();
            values.put("user_id", user);
            values.put("asset_association_id", 40);
            values.put("state", "viewed");
            mResolver.insert(DatabaseContract.AssetAssociationStates.CONTENT_URI, values);
        }
        // GROUP_BY in the URI groups the joined rows by module, so a single row comes back despite
        // the two state rows.
        try (Cursor cursor = mResolver.query(DatabaseContract.LearningModules.CONTENT_URI.buildUpon()
                        .appendQueryParameter(DatabaseContractHelper.GROUP_BY, "learning_modules.id").build(),
                com.qualadex.android.model.LearningModuleAsset.PROJECTION_SIMPLE, null, null, null)) {
            assertTrue("a join that rests on an earlier one brings it in", cursor.moveToFirst());
            // total_items counts the one association, and viewed_items counts only user 7's view,
            // giving 1 1 even though two users viewed it.
            assertEquals("its items, and the signed-in user's views of them", "1 1",
                    cursor.getInt(cursor.getColumnIndex("total_items")) + " " + cursor.getInt(cursor.getColumnIndex("viewed_items")));
        }
    }

    @Test
    public void appFlagsComeFromProductVars() throws Exception {
        // App keeps its flags once loaded, so destroy comes before each read to reload them, and
        // again at the end so later tests start fresh.
        App.destroy();
        // With no product var row, isMasteryApp is false.
        assertFalse("no product var", App.getInstance(mContext).isMasteryApp());

        sync(com.qualadex.android.model.ProductVarTypeAsset.class, "{\"id\":1,\"key\":\"is_mastery_app\"}");
        sync(com.qualadex.android.model.ProductVarAsset.class, "{\"id\":2,\"product_var_type_id\":1,\"value\":\"1\"}");
        App.destroy();
        assertTrue(App.getInstance(mContext).isMasteryApp());
        // The stored value comes back as the Integer 1; the default 0 is not returned because the
        // var exists.
        assertEquals(Integer.valueOf(1), AssetHelper.loadProductVar(mContext, "is_mastery_app", 0));
        App.destroy();
    }
}
