/*
 * Drives the signed-in home screen through navigation groups, asset lists and the paged detail
 * screens, checking what each shows and where taps lead. ApiServer is loaded with the JSON in
 * CONTENT, and setUp signs in and waits for that content to arrive. Each test then puts a
 * navigation item on home through FragmentFactory, reads the rows of the RecyclerView it shows,
 * and taps them. Taps that open a new activity are followed with Screens.next, and the text of the
 * current page is read with Screens.page. Purchase order 7 in CONTENT names the navigation item
 * and the module that are expected to show locked.
 */
package com.qualadex.android.activity;

import static com.qualadex.android.Screens.next;
import static com.qualadex.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Screens;
import com.qualadex.android.fragment.AssetListFragment;
import com.qualadex.android.fragment.NavigationFragment;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;
import standin.SdkApiStandIn;

/**
 * Navigation groups and the content pager, signed in, with content on the stand-in: topics, questions, mnemonics,
 * exhibits, cross-sells, learning modules and a quiz review.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationPagerTest {
    /**
     * The ids link the records: flashcard 100 points to exhibit 40, whose items 400 and 401 carry
     * numbers 1 and 2. Topic 202 is a child of 200. Learning module 500 holds flashcard 100 and
     * then topic 201 by association order, and purchase order 7 lists navigation item 52 and
     * module 501.
     */
    private static final String CONTENT = "{"
            + "\"apps\": [{\"id\": 965029791, \"product_name\": \"Qualadex\", \"purchase_order_type_name\": \"Subscription\"}],"
            + "\"category_types\": [{\"id\": 1, \"name\": \"Topics\"}],"
            + "\"categories\": [{\"id\": 10, \"category_type_id\": 1, \"name\": \"Basics\", \"published\": true}],"
            + "\"navigation_groups\": [{\"id\": 5, \"name\": \"study\"}],"
            + "\"navigation_items\": ["
            + "{\"id\": 50, \"name\": \"Topics\", \"navigation_group_id\": 5, \"navigation_destination\": \"topics\", \"resource_id\": 10, \"order\": 1},"
            + "{\"id\": 51, \"name\": \"Modules\", \"navigation_group_id\": 5, \"navigation_destination\": \"learning_modules\", \"resource_id\": 1, \"order\": 2},"
            + "{\"id\": 52, \"name\": \"Premium mnemonics\", \"navigation_group_id\": 5, \"navigation_destination\": \"mnemonic\", \"resource_id\": 300, \"order\": 3}],"
            + "\"purchase_order_types\": [{\"id\": 1, \"name\": \"Subscription\"}],"
            + "\"purchase_orders/all\": [{\"id\": 7, \"name\": \"Premium\", \"purchase_order_type_id\": 1, \"navigation_item_ids\": [52],"
            + " \"learning_module_ids\": [501], \"show_on_mobile\": true}],"
            + "\"topics\": ["
            + "{\"id\": 200, \"title\": \"Anatomy\", \"content\": \"<p>The structure of the body.</p>\", \"order\": 1},"
            + "{\"id\": 201, \"title\": \"Physiology\", \"content\": \"<p>How the body works.</p>\", \"order\": 2},"
            + "{\"id\": 202, \"parent_id\": 200, \"title\": \"Bones\", \"content\": \"<p>206 of them.</p>\", \"order\": 1}],"
            + "\"learning_modules\": [{\"id\": 500, \"title\": \"Cardiac basics\"}, {\"id\": 501, \"title\": \"Advanced ECG\"}],"
            + "\"asset_associations\": [{\"id\": 1, \"asset_a_id\": 500, \"asset_a_type\": \"LearningModule\", \"asset_b_id\": 100, \"asset_b_type\": \"Flashcard\", \"order\": 1},"
            + " {\"id\": 2, \"asset_a_id\": 500, \"asset_a_type\": \"LearningModule\", \"asset_b_id\": 201, \"asset_b_type\": \"Topic\", \"order\": 2}],"
            + "\"product_associations\": ["
            + "{\"id\": 1, \"category_id\": 10, \"asset_id\": 200, \"asset_type\": \"Topic\", \"order\": 1},"
            + "{\"id\": 2, \"category_id\": 10, \"asset_id\": 201, \"asset_type\": \"Topic\", \"order\": 2},"
            + "{\"id\": 3, \"category_id\": 10, \"asset_id\": 500, \"asset_type\": \"LearningModule\", \"order\": 1},"
            + "{\"id\": 4, \"category_id\": 10, \"asset_id\": 501, \"asset_type\": \"LearningModule\", \"order\": 2}],"
            + "\"flashcards\": [{\"id\": 100, \"question\": \"Which organ mainly clears creatinine?\", \"rationale\": \"The kidneys filter it.\","
            + " \"question_type\": \"Multiple Choice\", \"exhibit_id\": 40}],"
            + "\"answers\": [{\"id\": 1000, \"flashcard_id\": 100, \"text\": \"Kidneys\", \"correct\": true, \"sort_order\": 1},"
            + "{\"id\": 1001, \"flashcard_id\": 100, \"text\": \"Liver\", \"correct\": false, \"sort_order\": 2}],"
            + "\"exhibits\": [{\"id\": 400, \"exhibit_item_id\": 400, \"exhibit_id\": 40, \"title\": \"Lab values\", \"content\": \"<p>Creatinine 1.1 mg/dL</p>\", \"number\": 1},"
            + "{\"id\": 401, \"exhibit_item_id\": 401, \"exhibit_id\": 40, \"title\": \"History\", \"content\": \"<p>Diabetic for 10 years</p>\", \"number\": 2}],"
            + "\"mnemonics\": [{\"id\": 300, \"title\": \"ABCs\", \"text\": \"Airway, Breathing, Circulation\"}],"
            + "\"cross_sells\": [{\"id\": 1, \"cta_link\": \"https://play.example/app1\"}, {\"id\": 2, \"cta_link\": \"https://play.example/app2\"}]"
            + "}";

    private Activity mHome;

    @Before
    public void setUp() throws Exception {
        ApiServer.start().content(CONTENT);
        SdkApiStandIn.start();
        mHome = Screens.signedInHome();
        // Tests start only once loadFlashcard finds flashcard 100, which the tests take as a sign
        // that the content has arrived. Without this wait a test could read the screens before the
        // content is there.
        waitFor(() -> AssetHelper.loadFlashcard(mHome, 100, 10) != null);
    }

    @Test
    public void aNavigationGroupListsItsItemsWithTheLockedOnesMarkedAndATapOpensTheItem() throws Exception {
        RecyclerView list = open(Screens.item(NavigationDestination.NAVIGATION_GROUP, "Study", 5), NavigationFragment.class);
        assertEquals(List.of("Topics", "Modules", "Premium mnemonics"), rows(list));
        // Item 52 is the only one named in purchase order 7, so the third row alone is expected
        // locked.
        assertEquals(List.of(false, false, true), Screens.locks(list));

        tap(list, "Topics");
        Fragment shown = shown();
        assertTrue(shown instanceof AssetListFragment);
        RecyclerView topics = shown.getView().findViewById(R.id.recycler_view);
        // Bones has parent 200 and no product association, and it is expected to be absent here.
        // It shows on the Anatomy page instead.
        waitFor(() -> rows(topics).equals(List.of("Anatomy", "Physiology")));
    }

    @Test
    public void aLockedItemOpensTheUpgradeScreenInstead() throws Exception {
        RecyclerView list = open(Screens.item(NavigationDestination.NAVIGATION_GROUP, "Study", 5), NavigationFragment.class);
        // Clearing the log first keeps lines written while opening the group from matching the
        // checks below.
        ShadowLog.clear();
        tap(list, "Premium mnemonics");
        // The locked item is judged only by the destination the app logs: upgrade must appear, and
        // the item's own mnemonic destination must not.
        assertTrue(logged("destination: " + NavigationDestination.UPGRADE));
        assertFalse(logged("destination: " + NavigationDestination.MNEMONIC));
    }

    @Test
    public void aTopicOpensInThePagerAndPreviousAndNextMoveThroughTheTopics() throws Exception {
        RecyclerView topics = open(Screens.item(NavigationDestination.TOPICS, "Topics", 10), AssetListFragment.class);
        tap(topics, "Anatomy");
        Activity pager = next(mHome);
        assertTrue(pager instanceof ViewPagerActivity);
        // The first page holds Anatomy's content and its child topic Bones, and shows Next because
        // another topic follows. Physiology must not be on it yet.
        waitFor(() -> Screens.page(pager).containsAll(List.of("Anatomy", "The structure of the body.", "Bones", "Next")));
        assertFalse(Screens.page(pager).contains("Physiology"));

        Screens.clickInPage(pager, R.id.lbl_flip);
        // lbl_flip moves forward, and on the last topic the same label reads Done.
        waitFor(() -> Screens.page(pager).containsAll(List.of("Physiology", "How the body works.", "Done")));
        Screens.clickInPage(pager, R.id.btn_previous);
        waitFor(() -> Screens.page(pager).contains("Anatomy"));

        // Done on the last topic closes the pager
        Screens.clickInPage(pager, R.id.lbl_flip);
        // Waiting for Done makes sure the flip to the last page has finished before the label is
        // clicked again.
        waitFor(() -> Screens.page(pager).contains("Done"));
        Screens.clickInPage(pager, R.id.lbl_flip);
        assertTrue(pager.isFinishing());
    }

    @Test
    public void aQuestionPageShowsTheQuestionAndItsAnswersAndTakesAnAnswer() throws Exception {
        Activity pager = question();
        List<String> page = Screens.page(pager);
        assertTrue(page.toString(), page.containsAll(List.of("Which organ mainly clears creatinine?", "Kidneys", "Liver")));
        // The rationale stays hidden until an answer is given.
        assertFalse(page.contains("The kidneys filter it."));

        ViewGroup answers = Screens.currentPage(pager).findViewById(R.id.answers);
        // Child 1 is taken as Liver, the wrong answer, so the saved state below must record false.
        answers.getChildAt(1).performClick();
        // Idling lets the click's queued work finish before the saved flashcard is read.
        ShadowLooper.idleMainLooper();

        FlashcardAsset saved = AssetHelper.loadFlashcard(pager, 100, 10);
        assertEquals(Boolean.FALSE, saved.getFlashcardState().getCorrect());
        assertTrue(Screens.page(pager).contains("The kidneys filter it."));
        // After answering, each answer's icon tells correct or incorrect through its content
        // description, and the answers are disabled, which is checked on the first one.
        assertEquals("correct", answers.getChildAt(0).findViewById(R.id.status_icon).getContentDescription());
        assertEquals("incorrect", answers.getChildAt(1).findViewById(R.id.status_icon).getContentDescription());
        assertFalse(answers.getChildAt(0).isEnabled());
    }

    @Test
    public void aQuestionsExhibitShowsItsItemsAsTabs() throws Exception {
        Activity pager = question();
        // The exhibit button opens another pager activity, with one tab for each item of exhibit
        // 40.
        Screens.currentPage(pager).findViewById(R.id.exhibit).performClick();
        Activity exhibit = next(pager);
        assertTrue(exhibit instanceof ViewPagerActivity);
        TabLayout tabs = exhibit.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 2);
        // Tab 1 is History, the item with number 2, so the tabs are expected in number order.
        assertEquals("History", String.valueOf(((TextView) tabs.getTabAt(1).getCustomView()).getText()));
        waitFor(() -> Screens.page(exhibit).contains("Creatinine 1.1 mg/dL"));
    }

    @Test
    public void aMnemonicPageShowsItsContent() throws Exception {
        // A mnemonic destination opens a pager activity straight away instead of a fragment on
        // home, so the next started activity is read.
        FragmentFactory.setFragment(mHome, Screens.item(NavigationDestination.MNEMONIC, "Mnemonics", 300));
        Activity pager = next(mHome);
        waitFor(() -> Screens.page(pager).containsAll(List.of("ABCs", "Airway, Breathing, Circulation")));
    }

    @Test
    public void crossSellsListsTheSyncedAppsAndATapOpensAnAppsLink() throws Exception {
        RecyclerView list = open(Screens.item(NavigationDestination.CROSS_SELLS, "More apps", 0), AssetListFragment.class);
        // Both synced cross-sells must be rows before the layout is read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        Screens.layout(list);
        // Each row's image carries its link as its content description, and tapping row 1 should
        // start a view intent for the second link.
        assertEquals("https://play.example/app1", list.getChildAt(0).findViewById(R.id.image).getContentDescription());
        // Loading the cross-sells back must keep the server's ids, so the second one has id 2.
        assertEquals("kept with their ids", 2, AssetHelper.loadCrossSellAssets(mHome.getContentResolver()).get(1).getId());
        list.getChildAt(1).performClick();
        Intent started = Shadows.shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.example/app2", started.getDataString());
    }

    @Test
    public void learningModulesListsTheModulesWithTheLockedOnesMarkedAndAModuleOpensItsItems() throws Exception {
        RecyclerView list = open(Screens.item(NavigationDestination.LEARNING_MODULES, "Modules", 1), AssetListFragment.class);
        // Module 501 is in purchase order 7 and is expected locked. It is listed before 500 even
        // though its product association order is 2.
        waitFor(() -> rows(list).equals(List.of("Advanced ECG", "Cardiac basics")));
        assertEquals(List.of(true, false), Screens.locks(list));

        // the module's items in their order, each on the page of its kind
        tap(list, "Cardiac basics");
        // The module's pages follow its association order: flashcard 100 first as a question page,
        // then topic 201 as the last page, with Done.
        Activity pager = next(mHome);
        waitFor(() -> Screens.page(pager).containsAll(List.of("Which organ mainly clears creatinine?", "Kidneys", "Next")));
        Screens.clickInPage(pager, R.id.lbl_flip);
        waitFor(() -> Screens.page(pager).containsAll(List.of("Physiology", "How the body works.", "Done")));
    }

    @Test
    public void aQuizReviewListsTheAnsweredQuestionsAndOpensOne() throws Exception {
        Activity pager = question();
        ((ViewGroup) Screens.currentPage(pager).findViewById(R.id.answers)).getChildAt(0).performClick();

        // The answer clicked just above, child 0, gives the review exactly one answered question,
        // shown with the correct icon.
        RecyclerView list = open(Screens.item(NavigationDestination.QUIZ_REVIEW, "Review", 10), AssetListFragment.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        Screens.layout(list);
        View row = list.getChildAt(0);
        assertEquals("Which organ mainly clears creatinine?", Screens.texts(row).get(0));
        assertEquals("correct", row.findViewById(R.id.ic_correct_incorrect).getContentDescription());

        row.performClick();
        Activity review = next(mHome);
        // The review page is expected to show the rationale alongside the question.
        waitFor(() -> Screens.page(review).containsAll(List.of("Which organ mainly clears creatinine?", "The kidneys filter it.")));
    }

    // =============================================================================================
    // Helpers
    // =============================================================================================

    /** The question of the content opened in the pager as a quiz opens its questions. */
    private Activity question() throws Exception {
        // Screens.question opens flashcard 100 with 10 as the second argument, the same pair setUp
        // waits on.
        return Screens.question(mHome, 100, 10);
    }

    private RecyclerView open(NavigationItemAsset item, Class<? extends Fragment> type) throws Exception {
        // Idling after setFragment lets the fragment change run, so shown() finds the new
        // fragment.
        FragmentFactory.setFragment(mHome, item);
        ShadowLooper.idleMainLooper();
        assertTrue(type.isInstance(shown()));
        RecyclerView list = shown().getView().findViewById(R.id.recycler_view);
        // Waits only until some row exists. Callers wait again when they need particular rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private Fragment shown() {
        // The fragment home currently shows in its fragment container, or null if none is there.
        return ((FragmentActivity) mHome).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static boolean logged(String text) {
        // Matches the end of each message under that tag, so any prefix before the text is
        // allowed.
        return ShadowLog.getLogsForTag("Qualadex").stream().anyMatch(log -> log.msg.endsWith(text));
    }

    private static void tap(RecyclerView list, String name) {
        // Laying out first makes the rows exist as children. Only rows that are laid out can be
        // found, and a name that is missing fails the test.
        Screens.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).performClick();
                // Idling runs whatever the click queued, such as a fragment change, before the
                // caller looks.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static List<String> rows(RecyclerView list) {
        Screens.layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads each row's name label, in screen order, from the rows currently laid out.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return rows;
    }
}
