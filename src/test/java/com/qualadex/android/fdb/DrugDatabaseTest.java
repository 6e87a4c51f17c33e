/*
 * Robolectric tests that check how the drug database is built from the drug JSON that
 * DrugDataServer serves, how it is searched, and how the home screen lists and opens drugs; one
 * more test checks the search pager's tabs. setUp starts StandInServer and DrugDataServer before
 * each test and then calls App.destroy(). Most tests first call buildDatabase, which runs FdbData
 * initialization and FdbUtils.createDatabase on a separate thread and joins it, so the data exists
 * before a HomeActivity is built. The helpers lay out each RecyclerView by hand and then read its
 * rows' text and typeface. insert writes provider rows through a URI passed through
 * DatabaseContractHelper.setUriAsCalledFromSyncAdapter.
 */
package com.qualadex.android.fdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Screens;
import com.qualadex.android.UserUtilsTest;
import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.fdb.model.DrugSearch;
import com.qualadex.android.fdb.model.Route;
import com.qualadex.android.fragment.FdbDrugFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.DrugDataServer;
import standin.StandInServer;

/**
 * The drug database: built from the drug data stand-in at the start, searched by name, a drug opened.
 */
@RunWith(RobolectricTestRunner.class)
public class DrugDatabaseTest {
    /**
     * Two generic drugs and one route. Drug 2 has two brand names in the order Advil, Motrin,
     * which is why getDrug(2) brand index 1 reads Motrin. A search for "i" matches acetaminophen,
     * so its brand Tylenol is also returned, even though "Tylenol" itself has no "i".
     */
    private static final String DRUGS = "{\"generic_drugs\": ["
            + "{\"id\": 1, \"genericNames\": [{\"value\": \"acetaminophen\"}], \"brandNames\": [{\"value\": \"Tylenol\"}]},"
            + "{\"id\": 2, \"genericNames\": [{\"value\": \"ibuprofen\"}], \"brandNames\": [{\"value\": \"Advil\"}, {\"value\": \"Motrin\"}]}],"
            + "\"routes\": [{\"id\": 1, \"short_description\": \"oral\"}]}";

    /**
     * The application context that insert and buildDatabase use; each insert goes to the app's own
     * content provider.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Both servers start before App.destroy() runs, and DrugDataServer is given DRUGS as the
        // body it serves.
        StandInServer.start();
        DrugDataServer.start(DRUGS);
        App.destroy();
    }

    @Test
    public void theStartDownloadsAndBuildsTheDrugDatabase() throws Exception {
        // System.nanoTime() in the address gives each run a new account, so a repeated sign-up
        // cannot collide with an earlier one.
        UserUtilsTest.signUp("fdb" + System.nanoTime() + "@example.org", "password1");
        Activity splash = Screens.launch().get();
        // The splash starts its next activity only after its startup work is done; waitFor idles
        // the main looper until that happens or 30 s pass.
        waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(Screens.current(splash) instanceof HomeActivity);

        assertEquals("Motrin", FdbData.getInstance().getDrug(2).realmGet$brandNames().get(1).realmGet$value());
        assertEquals(1, FdbData.getInstance().getRealmInstance().where(Route.class).count());
        // Every name of each matching drug comes back, sorted without regard to case. "i" matches
        // drug 1 through acetaminophen and drug 2 through all three of its names, giving five
        // entries.
        assertEquals(List.of("acetaminophen", "Advil", "ibuprofen", "Motrin", "Tylenol"), names(FdbData.getInstance().searchDrug("i")));
    }

    @Test
    public void searchMatchesAnyNameOfADrugInAnyCaseAndAnEmptyQueryListsTheGenerics() throws Exception {
        buildDatabase();
        FdbData fdbData = FdbData.getInstance();

        // a brand name finds every name of its drug; only the generic name is generic
        List<DrugSearch> advil = fdbData.searchDrug("ADVIL");
        // "ADVIL" finds drug 2 regardless of case, and the result holds all of its names sorted
        // case-insensitively: Advil, ibuprofen, Motrin.
        assertEquals(List.of("Advil", "ibuprofen", "Motrin"), names(advil));
        // is_generic is true only for the entry taken from genericNames; brand entries are false.
        assertEquals(List.of(false, true, false), generic(advil));
        assertEquals(names(advil), names(fdbData.searchDrug("advil")));
        // A partial, mixed-case fragment of the generic name gives the same three names as the
        // brand search.
        assertEquals(names(advil), names(fdbData.searchDrug("Ibu")));

        // An empty query returns only the generic name of each drug, not the brands.
        assertEquals(List.of("acetaminophen", "ibuprofen"), names(fdbData.searchDrug("")));
        // A query that matches no name yields an empty list, not null.
        assertEquals(List.of(), names(fdbData.searchDrug("aspirin")));
    }

    @Test
    public void typingANameListsItsDrugsWithTheGenericsInBold() throws Exception {
        // Before anything is typed, the list behaves like the empty query and shows the two
        // generic names.
        RecyclerView list = drugList(home());
        assertEquals(List.of("acetaminophen", "ibuprofen"), rows(list));

        // Typing "motrin" lists every name of drug 2.
        search(list, "motrin");
        assertEquals(List.of("Advil", "ibuprofen", "Motrin"), rows(list));
        // boldRows reads the rows that the rows(list) call just above laid out; a row is bold
        // exactly when its entry is generic.
        assertEquals(List.of(false, true, false), boldRows(list));
    }

    @Test
    public void tappingADrugWithAccessOpensItsDrugScreen() throws Exception {
        HomeActivity home = home();
        RecyclerView list = drugList(home);
        // The search narrows the list so that the tap helper can find the "Advil" row among the
        // laid-out children.
        search(list, "advil");
        tap(list, "Advil");

        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof FdbDrugFragment);
        // The assertion message prints every text on screen, so a failure shows what was
        // displayed. The drug screen shows the generic name and joins the brand names with ", ".
        assertTrue(Screens.texts(home).toString(), Screens.texts(home).containsAll(List.of("ibuprofen", "Brand names: Advil, Motrin")));
    }

    @Test
    public void tappingADrugWithoutAccessGoesToTheUpgradeNotTheDrugScreen() throws Exception {
        // an upgrade is available: the app's purchase order type has a purchase order the user does not own
        insert(DatabaseContract.Apps.CONTENT_URI, "id", 965029791, "purchase_order_type_name", "Subscription");
        insert(DatabaseContract.PurchaseOrderTypes.CONTENT_URI, "id", 1, "name", "Subscription");
        insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 1, "purchase_order_type_id", 1, "sort_order", 1);
        HomeActivity home = home();
        RecyclerView list = drugList(home);
        search(list, "advil");
        tap(list, "Advil");

        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The container must not hold the drug screen; UpgradeActivity is expected instead.
        assertFalse(shown instanceof FdbDrugFragment);
        assertTrue(Screens.current(home) instanceof UpgradeActivity);
    }

    @Test
    public void theSearchPagerShowsATabPerItemOfTheSearchGroup() throws Exception {
        // Navigation group 7, named "search", holds the two items that become the pager's tabs,
        // ordered by sort_order.
        insert(DatabaseContract.NavigationGroups.CONTENT_URI, "id", 7, "name", "search");
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 70, "name", "Medications", "navigation_group_id", 7,
                "navigation_destination", "monographs", "sort_order", 1);
        // The Topics item's resource_id 5 is matched by the product association's category_id 5,
        // which links topic 1 (Anemia). Burns has no association, so it must not be listed.
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 71, "name", "Topics", "navigation_group_id", 7,
                "navigation_destination", "topics", "resource_id", 5, "sort_order", 2);
        insert(DatabaseContract.Topics.CONTENT_URI, "id", 1, "title", "Anemia");
        insert(DatabaseContract.Topics.CONTENT_URI, "id", 2, "title", "Burns");
        insert(DatabaseContract.ProductAssociations.CONTENT_URI, "id", 1, "category_id", 5, "asset_id", 1, "asset_type", "Topic");
        // The two monographs are expected back sorted without regard to case: Heparin comes before
        // warfarin.
        insert(DatabaseContract.Monographs.CONTENT_URI, "id", 1, "generic_name", "warfarin");
        insert(DatabaseContract.Monographs.CONTENT_URI, "id", 2, "generic_name", "Heparin");
        // This test never calls buildDatabase; the pager's rows come only from the provider rows
        // inserted above.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        Shadows.shadowOf(home).clickMenuItem(R.id.action_search);
        // Idling the main looper lets the fragment transaction started by the menu click run
        // before the views are looked up.
        ShadowLooper.idleMainLooper();

        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Medications", String.valueOf(tabs.getTabAt(0).getText()));
        // The first tab's label is read from the tab text, while the second tab's label is read
        // from its custom view.
        assertEquals("Topics", String.valueOf(((TextView) tabs.getTabAt(1).getCustomView()).getText()));
        assertEquals(List.of("Heparin", "warfarin"), rows(home.findViewById(R.id.recycler_view)));
        // the topics tab lists the topics of its category
        assertEquals(List.of("Anemia"), rows(((ViewGroup) home.findViewById(R.id.view_pager)).getChildAt(1).findViewById(R.id.recycler_view)));
    }

    // =============================================================================================
    // Helpers
    // =============================================================================================

    /** Builds the drug database as the start does, off the main thread. */
    private void buildDatabase() throws Exception {
        // initialize must run before createDatabase on the same thread; join blocks until both
        // have returned.
        Thread thread = new Thread(() -> {
            FdbData.getInstance().initialize(mContext);
            FdbUtils.createDatabase(mContext);
        });
        thread.start();
        thread.join();
    }

    private HomeActivity home() throws Exception {
        buildDatabase();
        // The database is built before the activity is created, so the activity can read drug data
        // as soon as it starts.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The drug list is shown by giving FragmentFactory a navigation item whose destination is FDB.
     * Idling the main looper then commits the fragment so its RecyclerView can be found.
     */
    private static RecyclerView drugList(FragmentActivity home) {
        NavigationItemAsset fdb = new NavigationItemAsset();
        fdb.setNavigationDestination(NavigationDestination.FDB);
        FragmentFactory.setFragment(home, fdb);
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        layout(list);
        return list;
    }

    private static void search(RecyclerView list, String query) {
        ((SearchView) ((View) list.getParent()).findViewById(R.id.search)).setQuery(query, false);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only laid-out children are scanned, so a row beyond the laid-out area is reported as not
     * listed.
     */
    private static void tap(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (name.contentEquals(row.getText())) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test when no row's text equals the name exactly.
        throw new AssertionError(name + " not listed");
    }

    /**
     * A RecyclerView creates child views only after measure and layout. Without this call
     * getChildCount() stays 0, and the 1000 x 5000 layout leaves room for every row of these short
     * lists.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
    }

    private static List<String> rows(RecyclerView list) {
        // Laying out again here picks up adapter changes made since the last layout, for example
        // after a search.
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private static List<Boolean> boldRows(RecyclerView list) {
        List<Boolean> bold = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            // A null typeface counts as not bold; otherwise the BOLD bit of the style decides.
            bold.add(row.getTypeface() != null && (row.getTypeface().getStyle() & Typeface.BOLD) != 0);
        }
        return bold;
    }

    private static List<String> names(List<DrugSearch> drugs) {
        List<String> names = new ArrayList<>();
        drugs.forEach(drug -> names.add(drug.realmGet$name()));
        return names;
    }

    private static List<Boolean> generic(List<DrugSearch> drugs) {
        List<Boolean> generic = new ArrayList<>();
        drugs.forEach(drug -> generic.add(drug.realmGet$is_generic()));
        return generic;
    }

    /**
     * Keys and values alternate, and String.valueOf turns every value, numbers included, into
     * text. An odd-length array throws ArrayIndexOutOfBoundsException on the last key.
     */
    private void insert(Uri uri, Object... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        mContext.getContentResolver().insert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri), values);
    }

    /**
     * A single-method check that waitFor can call repeatedly as a lambda.
     */
    private interface Condition {
        boolean met();
    }

    /**
     * Polls the condition with a 30 s deadline. Between checks it idles the main looper and sleeps
     * 20 ms. A condition that is already true returns at once without idling; one still false
     * after the deadline fails the "timed out" assertion.
     */
    private static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
