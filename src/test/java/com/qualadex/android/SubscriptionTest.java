/*
 * Checks the upgrade screen, Google Play purchases handed straight to the upgrade fragment, and
 * the trial status and countdown. Two RSA key pairs are made once per class. The public half of
 * KEYS goes into the served content as the app's base_64_encoded_public_key product var. A
 * purchase signed with KEYS is therefore accepted, while one signed with OTHER_KEYS must be
 * refused. Purchase tests sign up, open the upgrade screen through FragmentFactory and feed
 * onPurchasesUpdated, then read PurchaseReceipts, toasts and ownership of navigation item 2. Trial
 * tests skip the server: they insert purchase orders and receipts directly and ask UserHelper for
 * the status.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.fragment.BaseUpgradeFragment;
import com.qualadex.android.fragment.DrugListFragment;
import com.qualadex.android.fragment.SubscriptionFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.qualadex.android.ui.TrialTimer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.ApiServer;
import standin.DrugDataServer;

/**
 * The upgrade screen, purchases (handed in by the test, signed with its own key pair) and the trial.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * A 2048-bit RSA pair made at class load; a failure there becomes an IllegalStateException.
     */
    private static final KeyPair KEYS = keyPair();
    /**
     * Used only to make signatures that the app must reject.
     */
    private static final KeyPair OTHER_KEYS = keyPair();

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The content embeds this Base64 public key, which is how the app learns which key signs
        // valid purchases.
        ApiServer.start().content(content(Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded())));
        App.destroy();
    }

    @Test
    public void theUpgradeScreenListsThePurchaseOrdersWithTheirTexts() throws Exception {
        Activity upgrade = upgradeScreen(Screens.signedInHome());

        assertTrue(fragment(upgrade) instanceof SubscriptionFragment);
        // Two purchase orders, Monthly and Yearly, are both marked show_on_mobile in the content.
        assertEquals(2, options(upgrade).getAdapter().getItemCount());
        // the description of the highest purchase order
        assertEquals("<p>All of Qualadex for a year</p>",
                Shadows.shadowOf((WebView) upgrade.findViewById(R.id.description_html)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void buyingAnswersThatBillingIsUnavailable() throws Exception {
        Activity upgrade = upgradeScreen(Screens.signedInHome());
        RecyclerView options = options(upgrade);

        // the Play Store is not here: the billing client answers unavailable and no option can be bought
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            assertFalse(option.isEnabled());
            assertEquals("Not available", ((TextView) option.findViewById(R.id.price)).getText().toString());
            // Each option is tapped even though it is disabled. Idling the looper afterwards runs
            // anything a tap posted, before the receipt count is checked.
            option.performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(0, count(DatabaseContract.PurchaseReceipts.CONTENT_URI));
        assertFalse(upgrade.isFinishing());
    }

    @Test
    public void aSignedPurchaseIsSavedUploadedAndUnlocksItsContent() throws Exception {
        Activity upgrade = upgradeScreen(Screens.signedInHome());
        assertFalse(drugDatabaseItem().isPurchased());

        // A purchased state-0 purchase signed with the app's key arrives with an OK result, just
        // as the billing client would deliver it.
        fragment(upgrade).onPurchasesUpdated(ok(), List.of(purchase(KEYS.getPrivate(), 0)));

        assertEquals("Purchase completed", ShadowToast.getTextOfLatestToast());
        assertTrue(upgrade.isFinishing());
        // The wait is needed because the upload finishes asynchronously. Order 2 is the Yearly
        // order, whose google_product_id qualadex_yearly is the purchase's productId; GPA.1 is the
        // purchase's orderId.
        Screens.waitFor(() -> count(DatabaseContract.PurchaseReceipts.CONTENT_URI, "purchase_order_id=2 AND platform_receipt='GPA.1' AND synced=1") == 1);
        // The Yearly order lists navigation_item_ids [2], the Drug database item, so buying it
        // unlocks that item.
        assertTrue(drugDatabaseItem().isPurchased());
        // Yearly is the highest order, so once it is bought there is nothing left to upgrade to.
        assertEquals(UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE, UserHelper.getUpgradeStatus(mContext).status);
    }

    @Test
    public void aPurchaseWithABadSignatureOrPendingIsRefused() throws Exception {
        Activity upgrade = upgradeScreen(Screens.signedInHome());
        BaseUpgradeFragment fragment = fragment(upgrade);

        // Three refusals: a valid signature from the wrong key, a pending purchase (state 4) with
        // the right key, and signature text that is not Base64 RSA.
        fragment.onPurchasesUpdated(ok(), List.of(purchase(OTHER_KEYS.getPrivate(), 0)));
        fragment.onPurchasesUpdated(ok(), List.of(purchase(KEYS.getPrivate(), 4)));
        fragment.onPurchasesUpdated(ok(), List.of(new Purchase(json(0), "not a signature")));

        assertEquals(0, count(DatabaseContract.PurchaseReceipts.CONTENT_URI));
        // Not even a failure toast is shown for any of them.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(upgrade.isFinishing());
        assertFalse(drugDatabaseItem().isPurchased());
    }

    @Test
    public void rightAfterSignUpALockedItemAndTheDrugListLeadToTheUpgradeScreen() throws Exception {
        // One drug, so the drug list has a row reading "ibuprofen".
        DrugDataServer.start("{\"generic_drugs\": [{\"id\": 1, \"genericNames\": [{\"value\": \"ibuprofen\"}], \"brandNames\": [{\"value\": \"Advil\"}]}]}");
        Activity home = Screens.signedInHome();
        tap(home, "Drug database");
        // Screens.next also consumes the started intent, so the next call waits for a new start.
        assertTrue(Screens.next(home) instanceof UpgradeActivity);

        // The Featured block's card navigates to item 2. It opens in home, where tapping the
        // drug's row leads again to the upgrade screen.
        tap(home, "Look up a drug");
        tap(home, "ibuprofen");
        assertTrue(Screens.next(home) instanceof UpgradeActivity);
    }

    @Test
    public void aPurchaseBelongsToTheAccountThatMadeIt() throws Exception {
        Activity home = Screens.signedInHome();
        // The buyer's email is read while the buyer is still the active user, before signing out.
        String buyer = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)).getEmail();
        fragment(upgradeScreen(home)).onPurchasesUpdated(ok(), List.of(purchase(KEYS.getPrivate(), 0)));
        // Waits for the upload so the server holds the receipt that the later sign-in brings back
        // down.
        Screens.waitFor(() -> count(DatabaseContract.PurchaseReceipts.CONTENT_URI, "synced=1") == 1);

        // after sign-out another account on this device finds the pass's content locked
        signOut(home);
        Activity other = Screens.signedInHome();
        tap(other, "Drug database");
        assertTrue(Screens.next(other) instanceof UpgradeActivity);

        // the buyer signs in again: his receipt comes down from the server and unlocks it
        signOut(other);
        // Signs in directly, then launches the app so that its splash syncs and hands over to
        // home.
        assertTrue(UserUtilsTest.signIn(buyer, "password1").successful);
        FragmentActivity again = (FragmentActivity) Screens.next(Screens.launch().get());
        tap(again, "Drug database");
        // The drug list taking home's container, rather than the upgrade screen opening, shows
        // that the item is unlocked.
        Screens.waitFor(() -> again.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DrugListFragment);
    }

    @Test
    public void securityAcceptsOnlyTheDataSignedWithTheAppsKey() throws Exception {
        String key = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
        String json = json(0);

        assertTrue(Security.verifyPurchase(key, json, sign(KEYS.getPrivate(), json)));
        // Changed data with the old signature, a signature from the other key, an empty signature
        // and a null key must each fail verification.
        assertFalse(Security.verifyPurchase(key, json.replace("GPA.1", "GPA.2"), sign(KEYS.getPrivate(), json)));
        assertFalse(Security.verifyPurchase(key, json, sign(OTHER_KEYS.getPrivate(), json)));
        assertFalse(Security.verifyPurchase(key, json, ""));
        assertFalse(Security.verifyPurchase(null, json, sign(KEYS.getPrivate(), json)));
    }

    @Test
    public void trialCountdownFollowsTheTrialDates() throws Exception {
        insertPurchaseOrders();
        // The timer is attached to a bare FragmentActivity, so no server content is needed.
        TrialTimer timer = new TrialTimer(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        long now = System.currentTimeMillis();
        // Expiry is now + 150 min + 10.9 s, that is 2 h 30 min 10.9 s ahead. After the first idle
        // and a few milliseconds, the rings read 2 hours, 30 mins, 10 secs. The start a day ago
        // makes the trial active.
        saveReceipt(1, true, now - TimeUnit.DAYS.toMillis(1), now + TimeUnit.MINUTES.toMillis(150) + 10_900);
        UserHelper.UpgradeStatus status = UserHelper.getUpgradeStatus(mContext);
        assertEquals(UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE, status.status);

        AtomicBoolean finished = new AtomicBoolean();
        timer.setOnFinishedListener(() -> finished.set(true));
        timer.startCountDownTimer(status.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt());
        ShadowLooper mainLooper = Shadows.shadowOf(Looper.getMainLooper());
        mainLooper.idle();
        assertEquals(List.of("2", "hours", "30", "mins", "10", "secs"), rings(timer));

        // 2:30:10.9 minus 1:29:09 leaves about 1:01:01.9, shown as 1 hour, 1 min, 1 sec with
        // singular units.
        mainLooper.idleFor(Duration.ofMinutes(89).plusSeconds(9));
        assertEquals(List.of("1", "hour", "1", "min", "1", "sec"), rings(timer));
        assertFalse(finished.get());

        // Another 62 minutes passes the remaining ~61, so the countdown ends and calls the
        // listener.
        mainLooper.idleFor(Duration.ofMinutes(62));
        assertTrue(finished.get());
    }

    @Test
    public void trialStatusRules() {
        insertPurchaseOrders();
        long now = System.currentTimeMillis();
        long day = TimeUnit.DAYS.toMillis(1);
        // With purchase orders but no receipts at all, an upgrade is available.
        assertEquals(UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE, UserHelper.getUpgradeStatus(mContext).status);

        // the trial that ended last counts
        saveReceipt(1, true, now - 9 * day, now - 2 * day);
        // Order 2's trial ended one day ago, later than order 1's two days ago, so order 2 is the
        // latest expired trial.
        saveReceipt(2, true, now - 8 * day, now - day);
        UserHelper.UpgradeStatus status = UserHelper.getUpgradeStatus(mContext);
        assertEquals(UserHelper.UpgradeStatus.Status.TRIAL_EXPIRED, status.status);
        assertEquals(2, status.latestTrialExpiredPurchaseOrder.getId());

        // a running trial comes before an ended one
        saveReceipt(1, true, now - day, now + day);
        assertEquals(UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE, UserHelper.getUpgradeStatus(mContext).status);

        // paying for a lower purchase order ends the trial status, a higher one is still there to buy
        saveReceipt(1, false, now, 0);
        assertEquals(UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE, UserHelper.getUpgradeStatus(mContext).status);

        // paying for the highest leaves nothing to upgrade to
        saveReceipt(2, false, now, now + day);
        assertEquals(UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE, UserHelper.getUpgradeStatus(mContext).status);
    }

    // =============================================================================================
    // Helpers
    // =============================================================================================

    /** Opens the upgrade screen from home as the app does. */
    private static Activity upgradeScreen(Activity home) throws Exception {
        // Waits until the synced content gives both Subscription purchase orders, so the screen
        // has its options to list.
        Screens.waitFor(() -> AssetHelper.loadAllPurchaseOrders(home.getContentResolver(), "Subscription").size() == 2);
        FragmentFactory.showUpgradeScreen(home);
        Activity upgrade = Screens.next(home);
        assertTrue(upgrade instanceof UpgradeActivity);
        Screens.waitFor(() -> options(upgrade).getAdapter().getItemCount() > 0);
        RecyclerView options = options(upgrade);
        // Measuring and laying the list out on a 2000 x 1000 area makes it create its row views,
        // which options.getChildAt reads.
        options.measure(0, 0);
        options.layout(0, 0, 2000, 1000);
        return upgrade;
    }

    /** Taps the item that shows the text, once home shows it. */
    private static void tap(Activity home, String text) throws Exception {
        Screens.waitFor(() -> Screens.texts(home).contains(text));
        Screens.click(home.getWindow().getDecorView(), text);
    }

    /** Signs out from the profile, opened from the home toolbar, and waits for the sign-in screen. */
    private static void signOut(Activity home) throws Exception {
        // Opens the profile from the toolbar's user_account item, taps "Sign Out" and confirms
        // with the dialog's positive button. That start leads to a second one, and the two calls
        // to Screens.next follow both to the account screen.
        Shadows.shadowOf(home).clickMenuItem(R.id.user_account);
        Activity profile = Screens.next(home);
        Screens.waitFor(() -> Screens.texts(profile).contains("Sign Out"));
        Screens.click(profile.getWindow().getDecorView(), "Sign Out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.next(Screens.next(profile)) instanceof UserAccountActivity);
    }

    /**
     * Gives six strings in a fixed order: value and units of the hours ring, then the minutes
     * ring, then the seconds ring.
     */
    private static List<String> rings(TrialTimer timer) {
        List<String> texts = new ArrayList<>();
        for (int ring : new int[]{R.id.timer_ring_hours, R.id.timer_ring_minutes, R.id.timer_ring_seconds}) {
            for (int text : new int[]{R.id.value, R.id.units}) {
                texts.add(((TextView) timer.findViewById(ring).findViewById(text)).getText().toString());
            }
        }
        return texts;
    }

    private static BaseUpgradeFragment fragment(Activity activity) {
        return (BaseUpgradeFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static RecyclerView options(Activity upgrade) {
        return upgrade.findViewById(R.id.purchase_orders_holder);
    }

    private NavigationItemAsset drugDatabaseItem() {
        // Index 1 of group 1's items by order is the second item, Drug database (order 2), read
        // with its ownership flags.
        return AssetHelper.loadNavigationItemsByGroupIdWithOwnership(mContext, 1, null).get(1);
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    /** A purchase of the yearly subscription as Google Play would hand it in (state 0 purchased, 4 pending). */
    private static Purchase purchase(PrivateKey key, int state) throws Exception {
        String json = json(state);
        return new Purchase(json, sign(key, json));
    }

    /**
     * purchaseTime is the current time; orderId GPA.1 and productId qualadex_yearly are what the
     * receipt assertions match against.
     */
    private static String json(int state) {
        return "{\"orderId\":\"GPA.1\",\"packageName\":\"com.qualadex.android\",\"productId\":\"qualadex_yearly\",\"purchaseTime\":"
                + System.currentTimeMillis() + ",\"purchaseState\":" + state + ",\"purchaseToken\":\"token-1\",\"acknowledged\":false}";
    }

    private static String sign(PrivateKey key, String data) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, Base64-encoded;
        // securityAcceptsOnlyTheDataSignedWithTheAppsKey shows that Security.verifyPurchase
        // accepts exactly this form.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app id and type name match the content's app, and the sort orders 1 and 2 make Yearly
     * the highest order.
     */
    private void insertPurchaseOrders() {
        insert(DatabaseContract.Apps.CONTENT_URI, "id", 965029791, "purchase_order_type_name", "Subscription");
        insert(DatabaseContract.PurchaseOrderTypes.CONTENT_URI, "id", 1, "name", "Subscription");
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 1, "name", "Monthly", "purchase_order_type_id", 1, "sort_order", 1);
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 2, "name", "Yearly", "purchase_order_type_id", 1, "sort_order", 2);
    }

    private void saveReceipt(int purchaseOrderId, boolean trial, long startsAt, long expiresAt) {
        PurchaseReceiptAsset receipt = new PurchaseReceiptAsset();
        receipt.setPurchaseOrderId(purchaseOrderId);
        receipt.setTrialMode(trial);
        receipt.setStartsAt(startsAt);
        receipt.setExpiresAt(expiresAt);
        AssetHelper.saveState(mContext, receipt);
    }

    /**
     * Arguments alternate key, value, key, value; each value is stored as its String.valueOf text.
     * An odd-length array throws on the last key.
     */
    private void insert(Uri uri, Object... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        // Inserts through the URI marked as called from the sync adapter.
        mContext.getContentResolver().insert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri), values);
    }

    private int count(Uri uri) {
        return count(uri, null);
    }

    private int count(Uri uri, String selection) {
        // try-with-resources closes the cursor once its row count has been read.
        try (Cursor cursor = mContext.getContentResolver().query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    /** Two subscriptions; the yearly one unlocks the drug database, which home recommends and a card of it opens. */
    private static String content(String publicKey) {
        // Besides the two orders, the content has a recommended question whose answer links to
        // item 2, and a Featured block whose card "Look up a drug" also opens item 2. The public
        // key is carried in product_vars.
        return "{\"apps\": [{\"id\": 965029791, \"product_name\": \"Qualadex\", \"purchase_order_type_name\": \"Subscription\", \"default_trial_duration\": 7}],"
                + "\"purchase_order_types\": [{\"id\": 1, \"name\": \"Subscription\"}],"
                + "\"purchase_orders/all\": ["
                + "{\"id\": 1, \"name\": \"Monthly\", \"google_product_id\": \"qualadex_monthly\", \"order\": 1, \"purchase_order_type_id\": 1,"
                + " \"show_on_mobile\": true, \"description_html\": \"<p>Qualadex for a month</p>\"},"
                + "{\"id\": 2, \"name\": \"Yearly\", \"google_product_id\": \"qualadex_yearly\", \"order\": 2, \"purchase_order_type_id\": 1,"
                + " \"show_on_mobile\": true, \"description_html\": \"<p>All of Qualadex for a year</p>\", \"navigation_item_ids\": [2]}],"
                + "\"navigation_groups\": [{\"id\": 1, \"name\": \"home\"}],"
                + "\"dashboard_widgets\": [{\"id\": 1, \"name\": \"Recommended\", \"widget_type\": \"recommended_queue\", \"question_id\": 500},"
                + " {\"id\": 2, \"name\": \"Featured\", \"widget_type\": \"block\"}],"
                + "\"answers\": [{\"id\": 1000, \"flashcard_id\": 500, \"text\": \"Nurse\", \"sort_order\": 1, \"navigation_item\": 2}],"
                + "\"decks\": [{\"id\": 1, \"title\": \"Start here\", \"deck_type\": \"standard\"}],"
                + "\"dashboard_widgets_decks\": [{\"id\": 1, \"dashboard_widget_id\": 2, \"deck_id\": 1, \"order\": 1}],"
                + "\"cards\": [{\"id\": 1, \"deck_id\": 1, \"order\": 1, \"title\": \"Look up a drug\", \"navigation_item_id\": 2}],"
                + "\"navigation_items\": [{\"id\": 1, \"name\": \"Practice\", \"navigation_group_id\": 1, \"navigation_destination\": \"categories\", \"order\": 1},"
                + "{\"id\": 2, \"name\": \"Drug database\", \"navigation_group_id\": 1, \"navigation_destination\": \"fdb\", \"order\": 2}],"
                + "\"product_var_types\": [{\"id\": 1, \"key\": \"base_64_encoded_public_key\"}],"
                + "\"product_vars\": [{\"id\": 1, \"product_var_type_id\": 1, \"value\": \"" + publicKey + "\"}]}";
    }
}
